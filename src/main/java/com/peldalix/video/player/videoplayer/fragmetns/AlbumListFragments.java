package com.peldalix.video.player.videoplayer.fragmetns;

import androidx.fragment.app.Fragment;

import com.peldalix.video.player.videoplayer.MainActivity2;

/**
 * The album list as a fragment; its host forwards the menu's Edit item to it.
 */
public class AlbumListFragments extends Fragment {

    /**
     * Puts the albums into edit mode with nothing selected, as the popup's Edit item does.
     */
    public void menuEditClick() {
        MainActivity2.isMultiSelected = true;
        if (getActivity() instanceof MainActivity2) {
            ((MainActivity2) getActivity()).setTitaltest();
        }
    }
}
