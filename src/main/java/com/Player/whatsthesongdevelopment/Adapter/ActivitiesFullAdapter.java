/*
 * Paged list of song cards that owns its own ArrayList and grows it only through add and addAll.
 * Each added element raises a single-item insert notification. While another page loads,
 * addLoadingFooter appends an empty Video placeholder and sets isLoadingAdded. getItemViewType
 * then reports the last position as LOADING, so that row inflates card_loading instead of
 * card_songs. removeLoadingFooter drops the placeholder and must run before the next page is
 * added; otherwise the newly appended last element would be typed LOADING. Taps on item cards pass
 * the bound Video to the listener.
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

public class ActivitiesFullAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final onItemClickListener onItemClick;

    /**
     * Starts empty and is changed only through this adapter's methods, so every change is matched
     * by a notify call.
     */
    private List<Video> videoList = new ArrayList<>();
    private Activity activity;

    /**
     * View type ids.
     */
    private static final int ITEM = 0;
    private static final int LOADING = 1;

    /**
     * Set only between addLoadingFooter and removeLoadingFooter or clear. It decides whether the
     * last position is drawn as the footer.
     */
    private boolean isLoadingAdded = false;


    public ActivitiesFullAdapter(Activity activity, onItemClickListener onItemClick) {
        this.activity = activity;
        this.onItemClick = onItemClick;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case ITEM:
                return new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.card_songs, parent, false));
            case LOADING:
                return new FooterHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.card_loading, parent, false));
            default:
                // getItemViewType only ever returns ITEM or LOADING, so this branch is not
                // reached.
                return null;
        }
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        View view;
        private TextView tv_song_name;
        private ImageView image_song;
        private RelativeLayout layout;

        public MyViewHolder(View view) {
            super(view);

            tv_song_name = view.findViewById(R.id.tv_song_name);
            image_song = view.findViewById(R.id.image_song);
            layout = view.findViewById(R.id.layout);
        }

        public void setOnClickListener(View.OnClickListener onClickListener) {
            view.setOnClickListener(onClickListener);
        }

    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

        // The Video is read before the type switch, so a footer row also fetches its placeholder,
        // which nothing uses.
        final Video video = videoList.get(position);
        switch (getItemViewType(position)) {

            case ITEM:
                final MyViewHolder mainHolder = (MyViewHolder) holder;
                mainHolder.tv_song_name.setText(video.getArtist_name());
                // This second setText replaces the artist name set just above, so the card shows
                // the playlist name.
                mainHolder.tv_song_name.setText(video.getPlaylist_name());
                try {
                    Picasso.get().load(video.getPlaylist_image()).into(mainHolder.image_song);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mainHolder.layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onItemClick.OnClick(video);
                    }
                });
                break;

            case LOADING:
                // The footer needs no data. The card_loading layout is shown as inflated.
                final FooterHolder footerHolder = (FooterHolder) holder;
                break;
        }
    }


    @Override
    public int getItemCount() {
        return videoList == null ? 0 : videoList.size();
    }


    /**
     * The last position is LOADING only while the footer flag is set, even when it is position 0.
     * Example: size 5 with the footer gives ITEM for 0 to 3 and LOADING for 4.
     */
    @Override
    public int getItemViewType(int position) {
        return (position == videoList.size() - 1 && isLoadingAdded) ? LOADING : ITEM;
    }


    public void add(Video model) {
        videoList.add(model);
        notifyItemInserted(videoList.size() - 1);
    }


    /**
     * The parameter hides the field, so the loop walks the argument and appends each element in
     * order. For example, two videos added to a list of size 3 give insert notifications at 3 and
     * then 4.
     */
    public void addAll(List<Video> videoList) {
        for (Video result : videoList) {
            add(result);
        }
    }


    public void remove(Video model) {
        // indexOf compares with Video.equals and finds the first equal element. A model that is
        // not in the list leaves everything unchanged.
        int position = videoList.indexOf(model);
        if (position > -1) {
            videoList.remove(position);
            notifyItemRemoved(position);
        }
    }



    public void clear() {
        // The flag is cleared first so the placeholder counts as a plain row while rows are taken
        // off. Rows are removed one by one from index 0, each with its own removal notification.
        isLoadingAdded = false;
        while (getItemCount() > 0) {
            remove(getItem(0));
        }
    }


    public boolean isEmpty() {
        return (getItemCount() == 0);
    }




    public void addLoadingFooter() {
        isLoadingAdded = true;
        add(new Video());
    }

    public void removeLoadingFooter() {
        isLoadingAdded = false;

        // Assumes the placeholder is the last element. On an empty list the position is -1 and
        // getItem throws. The null check skips the removal only if a null was stored there.
        int position = videoList.size() - 1;
        Video result = getItem(position);

        if (result != null) {
            videoList.remove(position);
            notifyItemRemoved(position);
        }
    }


    /**
     * Package-private lookup that throws for a position outside the list.
     */
    Video getItem(int position) {
        return videoList.get(position);
    }


    public interface onItemClickListener {
        void OnClick(Video video);
    }

    public class FooterHolder extends RecyclerView.ViewHolder {

        public FooterHolder(View itemView) {
            super(itemView);
        }
    }

}
