/*
 * Shows playlist cards built from a caller-supplied list of Video items, each card with its name
 * and an image loaded by Picasso. Rows are bound from the shared list by position. A tap on a card
 * hands its Video to the onItemClickListener given at construction.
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

public class GenresAdapter extends RecyclerView.Adapter<GenresAdapter.MyViewHolder> {

    /**
     * Shared with the caller and neither copied nor changed here, so the caller must notify the
     * adapter after changing it.
     */
    private List<Video> videoList;
    private Activity activity;
    private final onItemClickListener onItemClick;

    public GenresAdapter(List<Video> videoList, Activity activity, onItemClickListener onItemClick){
        this.videoList = videoList;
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


    @Override
    public GenresAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_chart, parent, false);
        return new GenresAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(GenresAdapter.MyViewHolder holder, int position) {

        final Video video = videoList.get(position);

        // Shows the name as stored, while the paged genre list upper-cases its first letter.
        holder.tv_song_name.setText(video.getPlaylist_name());

        // Any exception from this call is swallowed, and the image view is cleared.
        try {
            Picasso.get().load(video.getPlaylist_image()).into(holder.image_song);
        }catch (Exception e){
            // Cancelling any pending request for this view keeps an earlier load for a recycled
            // row from landing after the image is cleared.
            Picasso.get().cancelRequest(holder.image_song);
            holder.image_song.setImageDrawable(null);
        }

        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The Video was captured when the row was bound, so the callback receives the item
                // shown at that time.
                onItemClick.OnClick(video);
            }
        });

    }

    @Override
    public int getItemCount() {
        // The row count is the current list size, so the list must not be null.
        return videoList.size();
    }

}
