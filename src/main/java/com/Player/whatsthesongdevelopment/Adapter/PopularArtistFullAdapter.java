/*
 * Shows a paged list of artists, each row with the artist's name and picture, and a spinner row at
 * the end while more data loads. Callers fill it with add or addAll, call addLoadingFooter before
 * a fetch and removeLoadingFooter after it; the flag and the trailing placeholder must change
 * together, since getItemViewType reads both. Taps on an artist row go to the listener passed to
 * the constructor.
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

import me.fahmisdk6.avatarview.AvatarView;

public class PopularArtistFullAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int ITEM = 0;
    private static final int LOADING = 1;
    private final onItemClickListener onItemClick;
    /**
     * Starts empty and changes only through the methods below, each of which notifies the
     * RecyclerView.
     */
    private List<Video> videoList = new ArrayList<>();
    private Activity activity;
    /**
     * True from addLoadingFooter until removeLoadingFooter or clear.
     */
    private boolean isLoadingAdded = false;

    public PopularArtistFullAdapter(Activity activity, onItemClickListener onItemClick) {
        this.activity = activity;
        this.onItemClick = onItemClick;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        switch (viewType) {
            case ITEM:
                View v1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_songs, parent, false);
                viewHolder = new MyViewHolder(v1);
                break;
            case LOADING:
                View v2 = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_loading, parent, false);
                viewHolder = new FooterHolder(v2);
                break;
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Read before the type check, so for the footer the placeholder is fetched and left
        // unused.
        final Video video = videoList.get(position);

        switch (getItemViewType(position)) {
            case ITEM:
                final MyViewHolder myViewHolder = (MyViewHolder) holder;
                myViewHolder.tv_song_name.setText(video.getArtist_name());
                // Hidden on each bind so a recycled row that showed the avatar for an earlier
                // artist shows the picture again.
                myViewHolder.avatarView.setVisibility(View.GONE);
                // into() loads in the background, so only an exception thrown by the call itself
                // reaches the catch; a failed download leaves the avatar hidden.
                try {
                    Picasso.get().load(video.getArtist_image()).into(myViewHolder.image_song);
                } catch (Exception e) {
                    myViewHolder.avatarView.setVisibility(View.VISIBLE);
                    myViewHolder.avatarView.bind(video.getArtist_name(), video.getArtist_image());
                }

                myViewHolder.layout.setOnClickListener(new View.OnClickListener() {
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

    @Override
    public int getItemViewType(int position) {
        // Only the last entry is LOADING, and only while the flag is set, so a footer that is the
        // only entry is the loading view too.
        return (position == videoList.size() - 1 && isLoadingAdded) ? LOADING : ITEM;
    }

    public void add(Video song) {
        videoList.add(song);
        notifyItemInserted(videoList.size() - 1);
    }

    public void addAll(List<Video> songs) {
        for (Video song : songs) {
            add(song);
        }
    }

    public void remove(Video song) {
        // indexOf matches by equals and takes the first match only, so a duplicate stays; an
        // unknown song is ignored.
        int position = videoList.indexOf(song);
        if (position > -1) {
            videoList.remove(position);
            notifyItemRemoved(position);
        }
    }

    public void clear() {
        isLoadingAdded = false;
        // Each pass removes position 0 with its own notification; 3 entries give three
        // notifyItemRemoved(0) calls.
        while (getItemCount() > 0) {
            remove(getItem(0));
        }
    }

    public boolean isEmpty() {
        return getItemCount() == 0;
    }

    public void addLoadingFooter() {
        // Set before add so the new last position is already LOADING when bound. Add items only
        // after removeLoadingFooter, or the newest item becomes last and renders as the spinner.
        isLoadingAdded = true;
        add(new Video());
    }

    public void removeLoadingFooter() {
        isLoadingAdded = false;

        // Takes whatever is last, not a checked placeholder; on an empty list the index is -1 and
        // getItem throws.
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

    public interface onItemClickListener {
        void OnClick(Video song);
    }

    public class FooterHolder extends RecyclerView.ViewHolder {
        public FooterHolder(View itemView) {
            super(itemView);
        }
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        View view;
        private TextView tv_song_name;
        private ImageView image_song;
        private AvatarView avatarView;
        private RelativeLayout layout;

        public MyViewHolder(View view) {
            super(view);
            this.view = view;
            tv_song_name = itemView.findViewById(R.id.tv_song_name);
            image_song = itemView.findViewById(R.id.image_song);
            avatarView = itemView.findViewById(R.id.avatarView);
            layout = itemView.findViewById(R.id.layout);

        }

        /**
         * Sets the listener on the root item view, while onBindViewHolder uses the layout child.
         */
        public void setOnClickListener(View.OnClickListener listener) {
            view.setOnClickListener(listener);
        }
    }
}
