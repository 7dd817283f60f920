/*
 * Lists a caller-supplied set of songs with title, artist and picture per row, and reports two
 * kinds of tap to one listener: the row itself, with song and position, and a dot control, with
 * the song only. The adapter holds the list by reference and sends no change notifications, so
 * callers that edit it must notify.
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

public class SongsFullAdapter extends RecyclerView.Adapter<SongsFullAdapter.MyViewHolder> {

    private final onItemClickListener onItemClick;
    /**
     * Must be non-null; getItemCount calls size() without a check.
     */
    private List<Video> videoList;
    private Activity activity;

    public SongsFullAdapter(List<Video> videoList, onItemClickListener onItemClick) {
        this.videoList = videoList;
        this.onItemClick = onItemClick;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_video, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        final Video video = videoList.get(position);

        // Both listeners are replaced on every bind, so a recycled row reports only its current
        // song.
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // position is the index at bind time, not re-read at tap time.
                onItemClick.onItemClick(video, position);
            }
        });

        holder.tv_dot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onItemClick.onDotClick(video);
            }
        });

        holder.tv_song_name.setText(video.getSong_name());
        holder.tv_artist.setText(video.getArtist_name());
        // Only exceptions from the call itself are caught and logged; the background download can
        // fail without reaching here, and the text stays set.
        try {
            Picasso.get().load(video.getSong_image()).into(holder.image_song);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return videoList.size();
    }

    public interface onItemClickListener {
        void onDotClick(Video song);

        /**
         * Row tap; position is the adapter index when the row was bound.
         */
        void onItemClick(Video song, int position);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        View view;
        private TextView tv_song_name;
        private TextView tv_artist;
        private TextView tv_dot;
        private ImageView image_song;
        private RelativeLayout layout;

        public MyViewHolder(View view) {
            super(view);
            this.view = view;
            tv_song_name = itemView.findViewById(R.id.title);
            tv_artist = itemView.findViewById(R.id.tv_artist);
            tv_dot = itemView.findViewById(R.id.tv_dot);
            image_song = itemView.findViewById(R.id.image);
            layout = itemView.findViewById(R.id.layout);
        }

        public void setOnClickListener(View.OnClickListener listener) {
            view.setOnClickListener(listener);
        }
    }
}
