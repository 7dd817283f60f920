/*
 * Lists songs as cards showing the song name and cover image, read from a list supplied by the
 * caller. Binding fills each card and sets a click listener that reports both the Video and its
 * position to the onItemClickListener, so the caller can find the item in its own list. Image load
 * failures are only printed, so a card still shows its name without a picture.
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

public class MostSearchedAdapter extends RecyclerView.Adapter<MostSearchedAdapter.MyViewHolder> {

    private List<Video> videoList;
    private Activity activity;
    private final onItemClickListener onItemClick;

    public MostSearchedAdapter(List<Video> videoList, Activity activity, onItemClickListener onItemClick){
        this.videoList = videoList;
        this.activity=activity;
        this.onItemClick = onItemClick;
    }

    public interface onItemClickListener {
        /**
         * The position is the row's index in the adapter's list at the time the row was bound.
         */
        void OnClick(Video model, int position);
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
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_songs, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        final Video video = videoList.get(position);

        // Uses the song fields of Video, while the genre and playlist adapters show its playlist
        // fields.
        holder.tv_song_name.setText(video.getSong_name());

        try {
            Picasso.get().load(video.getSong_image()).into(holder.image_song);
        }catch (Exception e){
            // The row then keeps whatever image its recycled view held before.
            e.printStackTrace();
        }

        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // position is fixed when the row is bound, so a caller that changes the list must
                // notify the adapter for the reported value to follow.
                onItemClick.OnClick(video, position);
            }
        });

    }

    @Override
    public int getItemCount() {
        return videoList.size();
    }

}
