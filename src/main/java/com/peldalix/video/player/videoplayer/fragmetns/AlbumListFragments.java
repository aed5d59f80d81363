package com.peldalix.video.player.videoplayer.fragmetns;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.peldalix.video.player.videoplayer.MainActivity2;
import com.peldalix.video.player.videoplayer.R;

/**
 * The album list as a fragment; its host forwards the menu's Edit item to it.
 */
public class AlbumListFragments extends Fragment {

    /**
     * Puts the albums into edit mode with nothing selected, as the popup's Edit item does. The
     * host must have its albums loaded.
     */
    public void menuEditClick() {
        MainActivity2.isMultiSelected = true;
        if (getActivity() instanceof MainActivity2) {
            // The rows are redrawn so that their check marks show.
            RecyclerView albums = getActivity().findViewById(R.id.album_recyclerview);
            albums.getAdapter().notifyDataSetChanged();
            ((MainActivity2) getActivity()).setTitaltest();
        }
    }
}
