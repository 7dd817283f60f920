/*
 * Shows a caller-provided list of Video entries as decade cards inflated from card_decades. Each
 * card shows the playlist name over its Picasso-loaded playlist image and has an overlay layout
 * that is made visible on every bind. The adapter keeps the caller's list reference, so after
 * changing the list the caller must send the matching notify call. Tapping a card's layout passes
 * its Video to the listener supplied at construction.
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

import java.util.List;

public class DecadesAdapter extends RecyclerView.Adapter<DecadesAdapter.MyViewHolder> {
    /**
     * Not copied and not null-checked. getItemCount calls size on it directly.
     */
    private List<Video> videoList;
    private Activity activity;
    private final onItemClickListener onItemClick;


    public DecadesAdapter(List<Video> videoList, Activity activity, onItemClickListener onItemClick) {
        this.videoList = videoList;
        this.activity = activity;
        this.onItemClick = onItemClick;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_decades, parent, false);
        return new MyViewHolder(view);
    }


    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        // Final so the listener can capture it. A recycled holder gets a new listener on each
        // bind, which reports the Video of that bind.
        final Video video = videoList.get(position);
        holder.tv_song_name.setText(video.getPlaylist_name());
        // Set on every bind, so a recycled card always shows the overlay regardless of its earlier
        // state.
        holder.layout_opacity.setVisibility(View.VISIBLE);

        // An exception from starting the image load is swallowed, and the row still receives its
        // click listener.
        try {
            Picasso.get().load(video.getPlaylist_image()).into(holder.image_song);
        } catch (Exception ignored) {
        }

        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClick.OnClick(video);
            }
        });
    }


    @Override
    public int getItemCount() {
        return videoList.size();
    }


    /**
     * Besides the title, image and click layout, this holder keeps layout_opacity, the overlay
     * that binding makes visible.
     */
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

    /**
     * Receives the Video of the tapped decade card.
     */
    public interface onItemClickListener {
        void OnClick(Video video);
    }

}
