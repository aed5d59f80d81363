package com.peldalix.video.player.videoplayer.adapters;

import android.app.Activity;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.peldalix.video.player.videoplayer.MainActivity2;
import com.peldalix.video.player.videoplayer.R;
import com.peldalix.video.player.videoplayer.activites.VideoListActivity;
import com.peldalix.video.player.videoplayer.customview.FontText;
import com.bumptech.glide.Glide;
import com.jiajunhui.xapp.medialoader.bean.VideoItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the videos of one folder as list or grid rows, with name filtering and multi-selection.
 * videoItemsFilter is what is shown and is the caller's own list, so the positions the rows report
 * index the caller's list too; videoItemsFull is the source for filtering.
 */
public class VideoListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {
    Listener callback;
    RefreshList refreshList;
    /**
     * A copy, so filtering the shown list does not shrink it.
     */
    private List<VideoItem> videoItemsFull = new ArrayList<>();
    /**
     * Holds the very list given to the constructor or AddAll, so publishResults changes the
     * caller's list as well.
     */
    private List<VideoItem> videoItemsFilter = new ArrayList<>();
    /**
     * Membership uses List.contains, so it depends on VideoItem equality (identity, as VideoItem
     * does not override equals).
     */
    private List<VideoItem> selectedItems = new ArrayList<>();
    Activity activity;

    public interface RefreshList {
        void onRefreshList();
    }

    public void setListener(Listener callback) {
        this.callback = callback;
    }

    /**
     * Shows videoItems as they are and tells the RefreshList. It does not call the Listener, since
     * it runs from sortList before the caller's bottom menu is bound.
     */
    public void AddAll(List<VideoItem> videoItems) {
        this.videoItemsFilter = videoItems;
        this.videoItemsFull = new ArrayList<>(videoItems);

        notifyDataSetChanged();
        if (refreshList != null) {
            refreshList.onRefreshList();
        }
    }

    public void toggleSelected(int index) {
        // index is a shown position, so it is read against the shown list.
        if (selectedItems.contains(videoItemsFilter.get(index))) {
            selectedItems.remove(videoItemsFilter.get(index));
        } else {
            selectedItems.add(videoItemsFilter.get(index));
        }
        notifyItemChanged(index);
        if (callback != null) {
            callback.onSelectionChanged(selectedItems.size());
        }
    }

    public void toggleSelectedAll() {
        selectedItems = new ArrayList<>(videoItemsFilter);
        notifyDataSetChanged();
        if (callback != null) {
            callback.onSelectionChanged(selectedItems.size());
        }
    }

    public int getSelectedCount() {
        return selectedItems.size();
    }

    public List<VideoItem> getSelectedItem() {
        // Returns the live list; toggleSelected changes it in place until it is replaced.
        return selectedItems;
    }

    public void clearSelectedItem() {
        selectedItems = new ArrayList<>();
        notifyDataSetChanged();
    }

    public VideoListAdapter(Activity activity, List<VideoItem> videoItems, RefreshList refreshList) {
        this.videoItemsFilter = videoItems;
        this.videoItemsFull = new ArrayList<>(videoItems);
        this.activity = activity;
        this.refreshList = refreshList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The static flag is read only when a holder is created, so switching layout needs new
        // holders. A null root means the row's own layout params are ignored.
        View view = LayoutInflater.from(parent.getContext()).inflate(MainActivity2.isViewWithCatalog ? R.layout.row_video_list : R.layout.row_video_grid, null);
        return new VideoListAdapter.MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        final VideoItem videoItem = videoItemsFilter.get(position);
        MyViewHolder holder = (MyViewHolder) viewHolder;

        // Read at bind time; toggling the flag needs a rebind before check marks show or hide.
        if (VideoListActivity.isMultiSelected) {
            holder.iv_check.setVisibility(View.VISIBLE);
            if (selectedItems.contains(videoItem)) {
                holder.iv_check.setImageResource(R.drawable.ic_check_selected);
            } else {
                holder.iv_check.setImageResource(R.drawable.ic_check_unchek);
            }
        } else {
            holder.iv_check.setVisibility(View.GONE);
        }
        holder.name.setText(videoItem.getDisplayName());
        holder.size.setText(Formatter.formatFileSize(activity, videoItem.getSize()));
        Glide.with(activity).load(videoItem.getPath()).placeholder(R.drawable.ic_plachholder).error(R.drawable.ic_plachholder).into(holder.thumb);
    }

    @Override
    public int getItemCount() {
        return videoItemsFilter.size();
    }

    @Override
    public Filter getFilter() {
        return nameFilter;
    }

    /**
     * performFiltering runs on a worker thread and publishResults on the UI thread. Matching is a
     * case-insensitive substring test on the display name after trimming.
     */
    private Filter nameFilter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            List<VideoItem> filteredList = new ArrayList<>();
            if (constraint == null || constraint.length() == 0) {
                filteredList.addAll(videoItemsFull);
            } else {
                String filterPattern = constraint.toString().toLowerCase().trim();
                for (VideoItem item : videoItemsFull) {
                    if (item.getDisplayName() != null && item.getDisplayName().toLowerCase().contains(filterPattern)) {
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
            // Clears and refills the same list object instead of assigning a new one, because it
            // is the caller's list.
            videoItemsFilter.clear();
            videoItemsFilter.addAll((List) results.values);
            notifyDataSetChanged();
        }
    };

    /**
     * Click callbacks pass getAdapterPosition unchanged, which is NO_POSITION (-1) while the row
     * is being removed or rebound.
     */
    class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        ImageView thumb, iv_check;
        FontText name, size;

        public MyViewHolder(View itemView) {
            super(itemView);
            thumb = itemView.findViewById(R.id.thumb);
            name = itemView.findViewById(R.id.name);
            size = itemView.findViewById(R.id.size);
            iv_check = itemView.findViewById(R.id.iv_check);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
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
            // Returning true consumes the long press so no click follows it.
            return true;
        }
    }
}
