/*
 * Shows playlist cards in a paged list that can end with a loading footer. Callers append pages
 * with add or addAll, call addLoadingFooter while more items are fetched, and call
 * removeLoadingFooter once they arrive. The footer is a blank Video kept in the same list as real
 * entries, and the isLoadingAdded flag tells getItemViewType to treat the final position as the
 * footer. Each change is reported as a single insert or remove so the RecyclerView can animate it,
 * and a tap on a card hands its Video to the supplied listener.
 */
package com.Player.whatsthesongdevelopment.Adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Talrolio.FreeMusic.MusicPlayer.NewSongs.Music.Player.R;
import com.Player.whatsthesongdevelopment.Model.Video;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class GenreFullAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Owned by the adapter and starts empty; entries arrive only through add, addAll and
     * addLoadingFooter.
     */
    private List<Video> videoList = new ArrayList<>();
    private Activity activity;
    /**
     * Called with the Video bound to a card when that card is tapped.
     */
    private final onItemClickListener onItemClick;

    /**
     * True while the last entry in the list is the footer placeholder rather than a real playlist.
     */
    private boolean isLoadingAdded = false;
    private static final int ITEM = 0;
    private static final int LOADING = 1;

    public GenreFullAdapter(Activity activity, onItemClickListener onItemClick){
        this.activity=activity;
        this.onItemClick = onItemClick;
    }

    public interface onItemClickListener {
        void OnClick(Video model);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        private TextView tv_song_name;
        private ImageView image_song;
        private RelativeLayout layout;
        View view;

        public MyViewHolder(View view) {
            super(view);
            tv_song_name = view.findViewById(R.id.tv_song_name);
            image_song = view.findViewById(R.id.image_song);
            layout = view.findViewById(R.id.layout);
        }

        public void setOnClickListener(View.OnClickListener listener){
            view.setOnClickListener(listener);
        }
    }

    public class FooterHolder extends RecyclerView.ViewHolder  {
        public FooterHolder(View itemView) {
            super(itemView);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // getItemViewType returns only ITEM or LOADING, so each call ends with one of the two
        // holders.
        RecyclerView.ViewHolder viewHolder = null;
        switch (viewType) {
            case ITEM:
                View itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.card_songs, parent, false);
                viewHolder = new MyViewHolder(itemView);
                break;
            case LOADING:
                View footer_view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.card_loading, parent, false);
                viewHolder = new FooterHolder(footer_view);
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The footer placeholder is read here as well, but only the ITEM branch uses the value.
        final Video video = videoList.get(position);

        switch (getItemViewType(position)) {
            case ITEM:
                final MyViewHolder viewHolder = (MyViewHolder) holder;

                // Upper-cases only the first letter and keeps the rest, e.g. "rock ballads"
                // becomes "Rock ballads"; the name must have at least one character.
                String name = video.getPlaylist_name().substring(0,1).toUpperCase() + video.getPlaylist_name().substring(1);
                viewHolder.tv_song_name.setText(name);

                // If starting the load throws, the trace is printed and the view keeps whatever
                // image it already had.
                try {
                    Picasso.get().load(video.getPlaylist_image()).into(viewHolder.image_song);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                viewHolder.layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onItemClick.OnClick(video);
                    }
                });

                break;

            case LOADING:
                FooterHolder footerHolder = (FooterHolder) holder;
                break;
        }
    }

    @Override
    public int getItemCount() {
        return videoList == null ? 0 : videoList.size();
    }

    // The last row is the loading footer while one has been added
    @Override
    public int getItemViewType(int position) {
        // With five playlists and a footer the list holds six entries, so position 5 is LOADING
        // and positions 0 to 4 are ITEM; without the flag every position is ITEM.
        return (position == videoList.size() - 1) && isLoadingAdded ? LOADING : ITEM;
    }

    public void add(Video video) {
        videoList.add(video);
        // The new entry is reported at its index, which is size minus one after the add.
        notifyItemInserted(videoList.size() - 1);
    }

    public void addAll(List<Video> list) {
        // Adds one entry at a time, so a page of n items produces n separate insert notifications.
        for (Video result : list) {
            add(result);
        }
    }

    public void remove(Video video) {
        // indexOf compares with equals, so the first matching entry is removed; an entry not in
        // the list is ignored.
        int position = videoList.indexOf(video);
        if (position > -1) {
            videoList.remove(position);
            notifyItemRemoved(position);
        }
    }

    public void clear() {
        // The flag is cleared first so that getItemViewType does not mark a row as the footer
        // while the list shrinks.
        isLoadingAdded = false;
        // Removes entries from the front until the list is empty, with one remove notification per
        // row.
        while (getItemCount() > 0) {
            remove(getItem(0));
        }
    }

    public boolean isEmpty() {
        return getItemCount() == 0;
    }

    public void addLoadingFooter() {
        isLoadingAdded = true;
        // The placeholder Video only fills the last slot; its fields are never shown.
        add(new Video());
    }

    public void removeLoadingFooter() {
        isLoadingAdded = false;
        // Expects the footer to be the last entry, so this should follow addLoadingFooter, and the
        // list must not be empty.
        int position = videoList.size() - 1;
        Video result = getItem(position);
        if (result != null) {
            videoList.remove(position);
            notifyItemRemoved(position);
        }
    }

    Video getItem(int position) {
        return videoList.get(position);
    }
}
