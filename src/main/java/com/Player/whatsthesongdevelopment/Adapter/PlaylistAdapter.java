/*
 * Shows the user's playlists as text-only cards built from a caller-supplied list of Video items,
 * using only each playlist's name. A tap on a card passes its Video to the onItemClickListener
 * given at construction. The adapter keeps the list by reference and reads it on each bind and
 * count, so any change to the list is the caller's to report.
 */
package com.Player.whatsthesongdevelopment.Adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Talrolio.FreeMusic.MusicPlayer.NewSongs.Music.Player.R;
import com.Player.whatsthesongdevelopment.Model.Video;

import java.util.List;

public class PlaylistAdapter extends RecyclerView.Adapter<PlaylistAdapter.MyViewHolder> {

    private List<Video> videoList;
    private Activity activity;
    private final onItemClickListener onItemClick;

    public PlaylistAdapter(List<Video> videoList, Activity activity, onItemClickListener onItemClick){
        this.videoList = videoList;
        this.activity=activity;
        this.onItemClick = onItemClick;
    }

    public interface onItemClickListener {
        void OnClick(Video model);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        /**
         * Only the name and the tappable layout are used; this card has no image.
         */
        private TextView tv_playlist_name;
        private RelativeLayout layout;
        View view;

        public MyViewHolder(View view) {
            super(view);
            tv_playlist_name = view.findViewById(R.id.tv_playlist_name);
            layout = view.findViewById(R.id.layout);
        }

        public void setOnClickListener(View.OnClickListener listener){
            view.setOnClickListener(listener);
        }
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_playlist, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        final Video video = videoList.get(position);

        holder.tv_playlist_name.setText(video.getPlaylist_name());

        // A new listener is set on each bind so that a recycled card reports the Video it now
        // shows, not the one it showed before.
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onItemClick.OnClick(video);
            }
        });

    }

    @Override
    public int getItemCount() {
        // The row count follows the shared list, which must not be null.
        return videoList.size();
    }

}
