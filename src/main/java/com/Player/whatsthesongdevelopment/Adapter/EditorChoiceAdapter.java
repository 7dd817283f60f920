/*
 * Shows a caller-supplied list of Video entries as large song cards inflated from card_big_song.
 * Unlike the playlist adapters, each card shows the song name and song image rather than playlist
 * fields. The list reference is kept as given, so the caller must send notify calls after changing
 * it. A tap on a card passes both the bound Video and the position it was bound at to the listener
 * given at construction.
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

public class EditorChoiceAdapter extends RecyclerView.Adapter<EditorChoiceAdapter.MyViewHolder> {
    /**
     * The caller's list, held without copying. A null list would make getItemCount throw.
     */
    private List<Video> videoList;
    private Activity activity;
    private final onItemClickListener onItemClick;


    public EditorChoiceAdapter(List<Video> videoList, Activity activity, onItemClickListener onItemClick) {
        this.videoList = videoList;
        this.activity = activity;
        this.onItemClick = onItemClick;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_big_song, parent, false);
        return new MyViewHolder(view);
    }


    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        // Final so the listener can capture it. Each bind replaces the listener on a recycled
        // holder, so the reported Video matches the latest bind.
        final Video video = videoList.get(position);
        holder.tv_song_name.setText(video.getSong_name());

        // A failure to start the image load is printed, and the row still gets its click listener.
        try {
            Picasso.get().load(video.getSong_image()).into(holder.image_song);
        } catch (Exception e) {
            e.printStackTrace();
        }

        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is the value captured when this row was last bound.
                onItemClick.OnClick(video, position);
            }
        });
    }


    @Override
    public int getItemCount() {
        return videoList.size();
    }


    /**
     * Caches the title, image and tappable layout found in each inflated card_big_song view.
     */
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

    /**
     * Receives the tapped Video along with the position it was bound at.
     */
    public interface onItemClickListener {
        void OnClick(Video video, int position);
    }

}
