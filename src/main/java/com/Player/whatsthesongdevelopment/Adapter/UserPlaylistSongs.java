/*
 * Shows the songs of a user playlist, one card_user_playlist_songs row per Video, with the song
 * name, a fixed artist label and the song image loaded by Picasso. Each row wraps its content in a
 * SwipeLayout whose right-edge drag reveals a trash control. Three actions go to
 * onItemClickListener: tapping the row layout, tapping the dot view, and tapping trash after a
 * swipe. The adapter never changes videoList itself, so removing a song after onDeleteSwipe is
 * left to the listener, which must then notify the adapter so the row count matches the list.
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
import com.daimajia.swipe.SwipeLayout;
import com.squareup.picasso.Picasso;

import java.util.List;

public class UserPlaylistSongs extends RecyclerView.Adapter<UserPlaylistSongs.MyViewHolder> {

    private List<Video> videoList;
    private final onItemClickListener onItemClick;
    private Activity activity;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_song_name , tv_artist, tv_dot;
     private ImageView image_song;
        private RelativeLayout layout;
        private SwipeLayout swipeLayout;

        View view;

        public MyViewHolder(View view) {
            super(view);
            this.view = view;
            tv_song_name = view.findViewById(R.id.title);
            tv_artist = view.findViewById(R.id.tv_artist);
            tv_dot = view.findViewById(R.id.tv_dot);
            image_song = view.findViewById(R.id.image);
            layout = view.findViewById(R.id.layout);
            swipeLayout = view.findViewById(R.id.swipeLayout);

        }

        public void setOnClickListener(View.OnClickListener listener) {
            view.setOnClickListener(listener);
        }

    }

    public UserPlaylistSongs(List<Video> videoList, Activity activity, onItemClickListener onItemClick) {
        this.videoList = videoList;
        this.activity = activity;
        this.onItemClick = onItemClick;

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_user_playlist_songs, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        final  Video video = videoList.get(position);

        // LayDown keeps the revealed bottom view fixed underneath while the surface slides over
        // it.
        holder.swipeLayout.setShowMode(SwipeLayout.ShowMode.LayDown);
        // The bottom view is found by its tag, Bottom2, inside the row, and dragging from the
        // right edge exposes it.
        holder.swipeLayout.addDrag(SwipeLayout.DragEdge.Right, holder.swipeLayout.findViewWithTag("Bottom2"));
        // The delete callback gets the Video bound now, so a recycled row reports its current song
        // rather than an earlier one.
        holder.swipeLayout.findViewById(R.id.trash).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClick.onDeleteSwipe(video);
            }
        });

        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the item click carries a position, the one passed to this bind.
                onItemClick.onItemClick(video, position);
            }
        });

        holder.tv_dot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClick.onDotClick(video);
            }
        });
        holder.tv_song_name.setText(video.getSong_name());
        // The artist text is the same literal for every row, and no Video field is read for it.
        holder.tv_artist.setText("Artist Name");
        try {
            Picasso.get().load(video.getSong_image()).into(holder.image_song);
        }catch (Exception e){
            // A failed load is only logged. The listeners and the song name are already set above,
            // so the row stays usable.
            e.printStackTrace();
        }


    }

    @Override
    public int getItemCount() {
        return videoList.size();
    }

    public interface onItemClickListener {
        void onItemClick(Video video, int position);
        void onDotClick(Video model);
        void onDeleteSwipe(Video model);

    }
}
