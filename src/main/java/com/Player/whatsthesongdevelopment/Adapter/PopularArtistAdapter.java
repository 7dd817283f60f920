/*
 * Shows artists as cards with the artist's name and picture, using the artist fields of each Video
 * in a caller-supplied list. Every bind first hides the avatar view and tries to load the picture
 * with Picasso. Only if that call throws does the card show the avatar view, bound with the
 * artist's name and image. A tap on a card hands its Video to the onItemClickListener given at
 * construction.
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

public class PopularArtistAdapter extends RecyclerView.Adapter<PopularArtistAdapter.MyViewHolder> {

    private List<Video> videoList;
    private Activity activity;
    private final onItemClickListener onItemClick;

    public PopularArtistAdapter(List<Video> videoList, Activity activity, onItemClickListener onItemClick){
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
        private AvatarView avatarView;
        View view;

        public MyViewHolder(View view) {
            super(view);
            tv_song_name = view.findViewById(R.id.tv_song_name);
            image_song = view.findViewById(R.id.image_song);
            layout = view.findViewById(R.id.layout);
            avatarView = view.findViewById(R.id.avatarView);
        }

        public void setOnClickListener(View.OnClickListener listener){
            view.setOnClickListener(listener);
        }
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_popular_artist, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        final Video video = videoList.get(position);

        holder.tv_song_name.setText(video.getArtist_name());
        // The avatar is hidden on every bind so that a recycled card that used it does not keep
        // showing it for an artist whose image loads.
        holder.avatarView.setVisibility(View.GONE);

        // Only an exception thrown at once by load or into reaches the catch; a load that fails
        // later, during Picasso's own download, leaves the avatar hidden.
        try {
            Picasso.get().load(video.getArtist_image()).into(holder.image_song);
        }catch (Exception e){
            holder.avatarView.setVisibility(View.VISIBLE);
            // The avatar receives the same name and image as the card and handles the fallback
            // display itself.
            holder.avatarView.bind(video.getArtist_name(), video.getArtist_image());
        }

        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onItemClick.OnClick(video);
            }
        });

    }

    @Override
    public int getItemCount() {
        // The row count is the size of the shared list.
        return videoList.size();
    }

}
