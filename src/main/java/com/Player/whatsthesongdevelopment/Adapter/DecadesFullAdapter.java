/*
 * Paged grid of decade playlists held in the adapter's own ArrayList. Item rows use
 * card_decades_all with their overlay made visible, and the loading row uses card_loading.
 * addLoadingFooter appends an empty placeholder Video and sets isLoadingAdded, so getItemViewType
 * types only the last position as LOADING. removeLoadingFooter removes that placeholder and must
 * come before the next page is added; otherwise a newly added decade would take the footer type.
 * Each add and remove sends its own single-position notification, and taps on item cards report
 * their Video to the listener.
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

public class DecadesFullAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final onItemClickListener onItemClick;

    /**
     * Changed only through this adapter's add, addAll, remove and clear, so every change is
     * followed by a notify call.
     */
    private List<Video> videoList = new ArrayList<>();
    private Activity activity;

    private static final int ITEM = 0;
    private static final int LOADING = 1;

    /**
     * True between addLoadingFooter and removeLoadingFooter or clear. It is the only thing that
     * makes the last row a footer.
     */
    private boolean isLoadingAdded = false;


    public DecadesFullAdapter(Activity activity, onItemClickListener onItemClick) {
        this.activity = activity;
        this.onItemClick = onItemClick;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case ITEM:
                return new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.card_decades_all, parent, false));
            case LOADING:
                return new FooterHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.card_loading, parent, false));
            default:
                // getItemViewType yields only ITEM or LOADING, so this null is not returned.
                return null;
        }
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        View view;
        private TextView tv_song_name;
        private ImageView image_song;
        private RelativeLayout layout_opacity;
        private RelativeLayout layout;

        public MyViewHolder(View view) {
            super(view);

            tv_song_name = view.findViewById(R.id.tv_song_name);
            image_song = view.findViewById(R.id.image_song);
            layout_opacity = view.findViewById(R.id.layout_opacity);
            layout = view.findViewById(R.id.layout);
        }

        public void setOnClickListener(View.OnClickListener onClickListener) {
            view.setOnClickListener(onClickListener);
        }

    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

        // Read before the type switch. For the footer row this is the placeholder, and it is
        // ignored.
        final Video video = videoList.get(position);
        switch (getItemViewType(position)) {

            case ITEM:
                final MyViewHolder mainHolder = (MyViewHolder) holder;
                mainHolder.tv_song_name.setText(video.getPlaylist_name());
                // Set on each bind, so a recycled card always shows the overlay.
                mainHolder.layout_opacity.setVisibility(View.VISIBLE);
                try {
                    // Exceptions from starting the image load are printed and the bind carries on.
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
                // No binding is needed for the loading row.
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
     * Example: size 6 with the footer gives ITEM for 0 to 4 and LOADING for 5.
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
     * Iterates the argument, which hides the field, adding one element at a time. For example,
     * four decades added after two existing rows are inserted at 2, 3, 4 and 5.
     */
    public void addAll(List<Video> videoList) {
        for (Video result : videoList) {
            add(result);
        }
    }


    public void remove(Video model) {
        // The first element equal under Video.equals is removed. A model that is not found changes
        // nothing.
        int position = videoList.indexOf(model);
        if (position > -1) {
            videoList.remove(position);
            notifyItemRemoved(position);
        }
    }



    public void clear() {
        // The flag is dropped first so the placeholder is treated as a normal row. The loop then
        // keeps removing index 0 until getItemCount reaches 0.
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

        // Expects the placeholder at the end. With an empty list the position is -1 and getItem
        // throws.
        int position = videoList.size() - 1;
        Video result = getItem(position);

        if (result != null) {
            videoList.remove(position);
            notifyItemRemoved(position);
        }
    }


    /**
     * Throws for any position outside 0 to size minus 1.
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
