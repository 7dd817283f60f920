/*
 * Shows a caller-supplied list of songs as large cards with title and picture and passes the
 * tapped song to a listener. The adapter keeps the list reference it is given and sends no change
 * notifications, so a caller that edits that list must notify the adapter itself.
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

public class RecentlyDiscoveredAdapter extends RecyclerView.Adapter<RecentlyDiscoveredAdapter.MyViewHolder> {

    private final onItemClickListener onItemClick;
    /**
     * Must be non-null: getItemCount calls size() without a check.
     */
    private List<Video> videoList;
    private Activity activity;

    public RecentlyDiscoveredAdapter(List<Video> videoList, Activity activity, onItemClickListener onItemClick) {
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
        final Video video = videoList.get(position);
        holder.tv_song_name.setText(video.getSong_name());
        // Picasso loads in the background, so this catch sees only exceptions from the call
        // itself; it logs them and leaves the title set.
        try {
            Picasso.get().load(video.getSong_image()).into(holder.image_song);
        } catch (Exception e) {
            e.printStackTrace();

        }


        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends the Video captured at this bind; rebinding the holder replaces the
                // listener.
                onItemClick.OnClick(video);
            }
        });
    }

    @Override
    public int getItemCount() {
        return videoList.size();
    }

    public interface onItemClickListener {
        void OnClick(Video song);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        View view;
        private TextView tv_song_name;
        private ImageView image_song;
        private RelativeLayout layout;

        /**
         * Child views are looked up once per inflated card and reused on every bind.
         */
        public MyViewHolder(View view) {
            super(view);
            this.view = view;
            tv_song_name = itemView.findViewById(R.id.tv_song_name);
            image_song = itemView.findViewById(R.id.image_song);
            layout = itemView.findViewById(R.id.layout);

        }

        /**
         * Sets the listener on the root view, not on the layout child that onBindViewHolder uses.
         */
        public void setOnClickListener(View.OnClickListener listener) {
            view.setOnClickListener(listener);
        }
    }
}
