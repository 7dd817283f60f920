/*
 * Paged list of chart playlists kept in the adapter's own ArrayList. Item rows use card_songs and
 * the loading row uses card_loading. addLoadingFooter appends an empty Video and sets
 * isLoadingAdded, and getItemViewType then types only the last position as LOADING.
 * removeLoadingFooter must be called before the next batch goes in through add or addAll;
 * otherwise the newest element becomes the footer and the placeholder is drawn as a normal card.
 * Every add and remove sends a single-position notification, and tapping an item card reports its
 * Video to the listener.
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

public class ChartsFullAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final onItemClickListener onItemClick;

    /**
     * Filled only through add, addAll, remove and clear, which keep the RecyclerView notified.
     */
    private List<Video> videoList = new ArrayList<>();
    private Activity activity;

    private static final int ITEM = 0;
    private static final int LOADING = 1;

    /**
     * True only between addLoadingFooter and removeLoadingFooter or clear.
     */
    private boolean isLoadingAdded = false;


    public ChartsFullAdapter(Activity activity, onItemClickListener onItemClick) {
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
                // Never reached, because getItemViewType returns only ITEM or LOADING.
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

        // Fetched before the type check, so the footer row also reads its unused placeholder
        // Video.
        final Video video = videoList.get(position);
        switch (getItemViewType(position)) {

            case ITEM:
                final MyViewHolder mainHolder = (MyViewHolder) holder;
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
                // The loading row is displayed exactly as inflated, with nothing to bind.
                final FooterHolder footerHolder = (FooterHolder) holder;
                break;
        }
    }


    @Override
    public int getItemCount() {
        return videoList == null ? 0 : videoList.size();
    }


    /**
     * LOADING is reported only for the last position while the footer flag is on, even when it
     * is position 0. Example: size 3 with the footer gives ITEM for 0 and 1 and LOADING for 2.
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
     * The loop runs over the argument, which hides the field, and adds each element one at a time.
     * For example, three videos added to an empty list give inserts at 0, 1 and 2.
     */
    public void addAll(List<Video> videoList) {
        for (Video result : videoList) {
            add(result);
        }
    }


    public void remove(Video model) {
        // Uses Video.equals to find the first match. A missing model makes this a no-op.
        int position = videoList.indexOf(model);
        if (position > -1) {
            videoList.remove(position);
            notifyItemRemoved(position);
        }
    }



    public void clear() {
        // The flag is reset before the loop, so the placeholder is removed like any other row.
        // Removal always takes index 0 until the count reaches zero.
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

        // The placeholder is expected as the last element. An empty list gives -1 here and getItem
        // throws.
        int position = videoList.size() - 1;
        Video result = getItem(position);

        if (result != null) {
            videoList.remove(position);
            notifyItemRemoved(position);
        }
    }


    /**
     * Throws IndexOutOfBoundsException for positions outside the list.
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
