/*
 * Lists trending artists from Video items, reusing the card_songs row layout but filling it with
 * the artist name and artist image instead of the song fields. Each row shows either the
 * Picasso-loaded image or an AvatarView, which is hidden by default and revealed only when the
 * load call throws. Tapping a row's layout passes its Video to onItemClickListener.OnClick without
 * a position.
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

public class TrendingArtistAdapter extends RecyclerView.Adapter<TrendingArtistAdapter.MyViewHolder> {

    private List<Video> videoList;
    private final onItemClickListener onItemClick;
    private Activity activity;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_song_name;
     private ImageView image_song;
private AvatarView avatarView;
        private RelativeLayout layout;
        View view;

        public MyViewHolder(View view) {
            super(view);
            this.view = view;
            tv_song_name = view.findViewById(R.id.tv_song_name);
            image_song = view.findViewById(R.id.image_song);
            // avatarView is looked up in card_songs, the layout shared with TrendingAdapter, which
            // does not use this view.
            avatarView = view.findViewById(R.id.avatarView);
            layout = view.findViewById(R.id.layout);

        }

        public void setOnClickListener(View.OnClickListener listener) {
            view.setOnClickListener(listener);
        }

    }

    public TrendingArtistAdapter(List<Video> videoList, Activity activity, onItemClickListener onItemClick) {
        this.videoList = videoList;
        this.activity = activity;
        this.onItemClick = onItemClick;

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_songs, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        final Video video = videoList.get(position);

        holder.tv_song_name.setText(video.getArtist_name());
        // This is reset on each bind because a recycled holder may still show the avatar from an
        // earlier artist whose image failed.
        holder.avatarView.setVisibility(View.GONE);
        try {
            // An empty artist image path makes Picasso.load throw, which sends control to the
            // catch block.
            Picasso.get().load(video.getArtist_image()).into(holder.image_song);


        }catch (Exception e){
            // Fall back to a letter avatar when the image can't be loaded
            holder.avatarView.setVisibility(View.VISIBLE);
            // The avatar receives the same name and image path that failed to load.
            holder.avatarView.bind(video.getArtist_name(),video.getArtist_image());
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
     * The callback gets only the Video. Unlike in TrendingAdapter, no position is passed.
     */
    public interface onItemClickListener {
        void OnClick(Video video);

    }
}
