/*
 * Lists a caller-supplied set of songs, each row with the song title and picture, and hands the
 * tapped song to a listener. When the picture call throws, the row shows an avatar built from the
 * song title instead. The list is held by reference and changes are not notified here.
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

import me.fahmisdk6.avatarview.AvatarView;

public class SongByArtistAdapter extends RecyclerView.Adapter<SongByArtistAdapter.MyViewHolder> {

    private final onItemClickListener onItemClick;
    /**
     * Must be non-null, since getItemCount calls size() directly.
     */
    private List<Video> videoList;
    private Activity activity;

    public SongByArtistAdapter(List<Video> videoList, Activity activity, onItemClickListener onItemClick) {
        this.videoList = videoList;
        this.activity = activity;
        this.onItemClick = onItemClick;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_songs, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final Video video = videoList.get(position);
        holder.tv_song_name.setText(video.getSong_name());
        // Hidden on each bind so a recycled row that showed the avatar fallback shows the picture
        // again.
        holder.avatarView.setVisibility(View.GONE);
        // The picture loads in the background; only an exception thrown by the call itself
        // switches to the avatar, not a failed download.
        try {
            Picasso.get().load(video.getSong_image()).into(holder.image_song);
        } catch (Exception e) {
            holder.avatarView.setVisibility(View.VISIBLE);
            // The avatar gets the song title and no image source.
            holder.avatarView.bind(video.getSong_name(), "");
        }


        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the Video captured for this bind.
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
        private AvatarView avatarView;
        private RelativeLayout layout;

        public MyViewHolder(View view) {
            super(view);
            this.view = view;
            tv_song_name = itemView.findViewById(R.id.tv_song_name);
            image_song = itemView.findViewById(R.id.image_song);
            avatarView = itemView.findViewById(R.id.avatarView);
            layout = itemView.findViewById(R.id.layout);

        }

        /**
         * Sets the listener on the root view, not on the layout child used in onBindViewHolder.
         */
        public void setOnClickListener(View.OnClickListener listener) {
            view.setOnClickListener(listener);
        }
    }
}
