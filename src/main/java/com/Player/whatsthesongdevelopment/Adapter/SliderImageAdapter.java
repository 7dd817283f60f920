/*
 * Shows a caller-supplied list of songs as slider cards with title and picture, reporting taps
 * with the song and its position. The list is held by reference and the adapter never notifies
 * changes itself.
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

public class SliderImageAdapter extends RecyclerView.Adapter<SliderImageAdapter.MyViewHolder> {

    private final onItemClickListener onItemClick;
    /**
     * Read without a null check in getItemCount and onBindViewHolder, so it must be set.
     */
    private List<Video> videoList;
    private Activity activity;

    public SliderImageAdapter(List<Video> videoList, Activity activity, onItemClickListener onItemClick) {
        this.videoList = videoList;
        this.activity = activity;
        this.onItemClick = onItemClick;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_slider, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        final Video video = videoList.get(position);
        holder.tv_song_title.setText(video.getSong_name());
        try {
            // Exceptions thrown by the call are swallowed without logging; the image is cleared
            // and the title stays set.
            Picasso.get().load(video.getSong_image()).into(holder.image_song);
        } catch (Exception e) {
            // Cancelling any pending request for this ImageView and clearing it keeps a recycled
            // card from showing or later receiving another song's picture.
            Picasso.get().cancelRequest(holder.image_song);
            holder.image_song.setImageDrawable(null);
        }

        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reports the position as of this bind; it is not re-read at tap time.
                onItemClick.OnClick(video, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return videoList.size();
    }

    public interface onItemClickListener {
        /**
         * position is the adapter index at bind time.
         */
        void OnClick(Video song, int position);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        View view;
        private TextView tv_song_title;
        private ImageView image_song;
        private RelativeLayout layout;

        /**
         * Child views are looked up once per inflated card.
         */
        public MyViewHolder(View view) {
            super(view);
            this.view = view;
            tv_song_title = itemView.findViewById(R.id.tv_song_title);
            image_song = itemView.findViewById(R.id.image_song);
            layout = itemView.findViewById(R.id.layout);
        }

        /**
         * Targets the root view rather than the layout child used in onBindViewHolder.
         */
        public void setOnClickListener(View.OnClickListener listener) {
            view.setOnClickListener(listener);
        }
    }
}
