/*
 * Holds the folders in two lists: the shown list, which the constructor takes from the caller by
 * reference, and a private copy that the name filter reads to rebuild the shown list in place.
 * Selection is a third list of folders matched by equality, so it survives filtering and
 * reordering. Rows report taps and long presses as positions through Listener, and each selection
 * toggle reports the new count there too. Static flags on MainActivity2 choose list or grid rows
 * and whether the check icons show.
 */
package com.peldalix.video.player.videoplayer.adapters;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.peldalix.video.player.videoplayer.MainActivity2;
import com.peldalix.video.player.videoplayer.R;
import com.peldalix.video.player.videoplayer.customview.FontText;
import com.peldalix.video.player.videoplayer.dragdrop.DragItemTouchHelperNew;
import com.bumptech.glide.Glide;
import com.jiajunhui.xapp.medialoader.bean.BaseFolder;
import com.jiajunhui.xapp.medialoader.bean.VideoFolder;
import com.jiajunhui.xapp.medialoader.bean.VideoItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Shows video folders as list or grid rows, or ad rows by view type, with name filtering,
 * multi-selection and drag reordering. videoFoldersFilter is what is shown, and positions index
 * it; videoFoldersFull is the source for filtering.
 */
public class FolderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable, DragItemTouchHelperNew.MoveHelperAdapter {
    /**
     * Receives row taps, long presses and selection counts; every call site checks it for null, so
     * the adapter also works without one.
     */
    Listener callback;
    private OnItemClickListener mOnItemClickListener;
    private List<VideoFolder> videoFoldersFull = new ArrayList<>();
    private List<VideoFolder> videoFoldersFilter = new ArrayList<>();
    /**
     * Membership uses List.contains, so it depends on VideoFolder equality.
     */
    private List<VideoFolder> selectedItems = new ArrayList<>();
    Activity activity;
    private OnStartDragListener mDragStartListener = null;

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // Swaps only in the shown list, so the filter source keeps its old order and the next
        // filtering brings that order back.
        Collections.swap(videoFoldersFilter, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
        Log.e("TAG", "onItemMove: " + fromPosition + " >> " + toPosition);
        return true;
    }

    public void setDragListener(OnStartDragListener dragStartListener) {
        mDragStartListener = dragStartListener;
    }

    public interface OnStartDragListener {
        void onStartDrag(RecyclerView.ViewHolder viewHolder);
    }

    public void setListener(Listener callback) {
        this.callback = callback;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, VideoFolder obj, int position);
    }


    /**
     * Replaces only the filter source; the shown rows stay the same until the next filtering
     * copies these folders in through publishResults.
     */
    public void AddAll(List<VideoFolder> videoFolders) {
        this.videoFoldersFull = new ArrayList<>();
        videoFoldersFull.addAll(videoFolders);

        notifyDataSetChanged();
    }

    public void toggleSelected(int index) {
        // index is a shown position, so it is read against the filtered list.
        if (selectedItems.contains(videoFoldersFilter.get(index))) {
            selectedItems.remove(videoFoldersFilter.get(index));
        } else {
            selectedItems.add(videoFoldersFilter.get(index));
        }
        if (selectedItems.size() == 0) {
            selectedItems = new ArrayList<>();
        }
        // Only this row is rebound, since only its check icon changed, and the listener then gets
        // the new count.
        notifyItemChanged(index);
        if (callback != null) {
            callback.onSelectionChanged(selectedItems.size());
        }
    }

    public void toggleSelectedAll() {
        // Starting from an empty list drops selections hidden by the current filter: with 5 of 20
        // folders shown, the count becomes 5.
        selectedItems = new ArrayList<>();
        // Selects the shown rows only.
        for (int i = 0; i < getItemCount(); i++) {
            selectedItems.add(videoFoldersFilter.get(i));
        }
        notifyDataSetChanged();
        if (callback != null) {
            callback.onSelectionChanged(selectedItems.size());
        }
    }

    public int getSelectedCount() {
        return selectedItems.size();
    }

    /**
     * Returns the live list, not a copy: toggleSelected changes it in place, but toggleSelectedAll
     * and clearSelectedItem replace it, so a list the caller keeps stops tracking after those.
     */
    public List<VideoFolder> getSelectedItem() {
        return selectedItems;
    }

    public void clearSelectedItem() {
        // The listener is not called here, so a count shown by the caller has to be reset by the
        // caller.
        selectedItems = new ArrayList<>();
        notifyDataSetChanged();
    }

    public FolderAdapter(Activity activity, List<VideoFolder> videoFolders) {
        // The caller's list becomes the shown list itself, so publishResults clearing and
        // refilling it also changes the caller's list; the filter source is a separate copy.
        this.videoFoldersFilter = videoFolders;
        this.videoFoldersFull = new ArrayList<>(videoFolders);
        this.activity = activity;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == BaseFolder.TYPE_MAIN) {
            // The layout is fixed when the holder is created, from
            // MainActivity2.isViewWithCatalog: list rows when true, grid rows otherwise.
            View view = LayoutInflater.from(parent.getContext()).inflate(MainActivity2.isViewWithCatalog ? R.layout.row_folder_album_list : R.layout.row_folder_album_grid, null);
            return new FolderAdapter.MyViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_item_ad_view, parent, false);
            return new AdHolder(view);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Each folder carries its own view type; TYPE_MAIN gets a folder row and any other value
        // an ad row, which onBindViewHolder leaves unbound.
        return videoFoldersFilter.get(position).getViewType();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        if (holder.getItemViewType() == BaseFolder.TYPE_MAIN) {
            final VideoFolder videoFolder = videoFoldersFilter.get(position);
            MyViewHolder myViewHolder = (MyViewHolder) holder;

            // The icon is set on every bind, shown or hidden, because holders are recycled and
            // would otherwise keep a previous row's state.
            if (MainActivity2.isMultiSelected) {
                myViewHolder.iv_check.setVisibility(View.VISIBLE);
                myViewHolder.iv_check.setImageResource(R.drawable.ic_check_unchek);
                if (selectedItems.contains(videoFolder)) {
                    myViewHolder.iv_check.setImageResource(R.drawable.ic_check_selected);
                } else {
                    myViewHolder.iv_check.setImageResource(R.drawable.ic_check_unchek);

                }

            } else {
                myViewHolder.iv_check.setVisibility(View.GONE);
            }
            myViewHolder.name.setText(videoFolder.getName());
            myViewHolder.videos.setText(videoFolder.getItems().size() + "");
            // The first video's file path is the thumbnail source; Glide shows the placeholder
            // while loading and when loading fails.
            Glide.with(activity).load(videoFolder.getItems().get(0).getPath()).placeholder(R.drawable.ic_plachholder).error(R.drawable.ic_plachholder).into(myViewHolder.thumb);

        }

    }

    @Override
    public int getItemCount() {
        return videoFoldersFilter.size();
    }

    /**
     * Adds up getSize over the folder's videos, for example 100 and 250 give 350; an empty list
     * gives 0.
     */
    private long folderSize(List<VideoItem> videoItems) {
        long size = 0;
        for (VideoItem videoItem : videoItems) {
            size += videoItem.getSize();
        }
        return size;
    }


    @Override
    public Filter getFilter() {
        return nameFilter;
    }

    private Filter nameFilter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            List<VideoFolder> filteredList = new ArrayList<>();
            // No text, null or empty, restores every folder in the stored order.
            if (constraint == null || constraint.length() == 0) {
                filteredList.addAll(videoFoldersFull);
            } else {
                // The query is lowercased and trimmed but names are only lowercased, so " Cam "
                // becomes "cam" and matches both "Camera" and "WebCam" as a substring.
                String filterPattern = constraint.toString().toLowerCase().trim();
                for (VideoFolder item : videoFoldersFull) {
                    if (item.getName().toLowerCase().contains(filterPattern)) {
                        filteredList.add(item);
                    }
                }

            }

            FilterResults results = new FilterResults();
            results.values = filteredList;
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Clears and refills the shown list instead of replacing it, so the list object shared
            // with the caller stays the one on screen.
            videoFoldersFilter.clear();
            videoFoldersFilter.addAll((List) results.values);
            notifyDataSetChanged();
        }
    };

    /**
     * Folder row holder; both kinds of click pass the holder's adapter position, read at click
     * time so it follows moves.
     */
    class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        ImageView thumb, extra, iv_check;
        LinearLayout parentLayout;
        CardView cardView;
        FontText name, videos;

        public MyViewHolder(View itemView) {
            super(itemView);
            parentLayout = itemView.findViewById(R.id.parentLayout);
            cardView = itemView.findViewById(R.id.cardView);
            thumb = itemView.findViewById(R.id.thumb);
            name = itemView.findViewById(R.id.name);
            iv_check = itemView.findViewById(R.id.iv_check);
            videos = itemView.findViewById(R.id.videos);
            extra = itemView.findViewById(R.id.extra);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
            itemView.setTag(itemView);

        }

        @Override
        public void onClick(View view) {
            if (callback != null) {
                callback.onClick(getAdapterPosition());
            }

        }

        @Override
        public boolean onLongClick(View view) {
            if (callback != null) {
                callback.onLongClick(getAdapterPosition());
            }
            // Returning true consumes the long press, so no tap is delivered for the same touch.
            return true;
        }
    }

    /**
     * Ad row holder; nothing in this adapter binds data to it.
     */
    class AdHolder extends RecyclerView.ViewHolder {
        RelativeLayout relativeLayout;

        AdHolder(View itemView) {
            super(itemView);
            relativeLayout = itemView.findViewById(R.id.mainlayout);
        }
    }


}
