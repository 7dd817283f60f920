/*
 * Fills a list of trending songs from Video items, inflating card_songs for each row and showing
 * the song name and, through Picasso, the song image. Tapping a row's layout reports the Video and
 * its position to onItemClickListener.OnClick. The list is held by reference from the constructor,
 * so the row count and content follow whatever the caller puts in it.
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

public class TrendingAdapter extends RecyclerView.Adapter<TrendingAdapter.MyViewHolder> {

    private List<Video> videoList;
    private final onItemClickListener onItemClick;
    private Activity activity;

    /**
     * Views are found once per holder. tv_song_name, image_song and layout must exist in
     * card_songs, or binding fails with a null view.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_song_name;
     private ImageView image_song;
        private RelativeLayout layout;
        View view;

        public MyViewHolder(View view) {
            super(view);
            this.view = view;
            tv_song_name = view.findViewById(R.id.tv_song_name);
            image_song = view.findViewById(R.id.image_song);
          layout = view.findViewById(R.id.layout);

        }

        public void setOnClickListener(View.OnClickListener listener) {
            view.setOnClickListener(listener);
        }

    }

    public TrendingAdapter(List<Video> videoList, Activity activity, onItemClickListener onItemClick) {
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
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        final Video video = videoList.get(position);

        holder.tv_song_name.setText(video.getSong_name());
        // Picasso.load throws on an empty path. The exception is logged and the image cleared, so
        // the row still gets its name and click handler.
        try {
            Picasso.get().load(video.getSong_image()).into(holder.image_song);
        }catch (Exception e){
            e.printStackTrace();
            // Cancels any request still pending for this recycled ImageView from an earlier bind,
            // so a late result cannot refill the image that was just cleared.
            Picasso.get().cancelRequest(holder.image_song);
            holder.image_song.setImageDrawable(null);
        }


holder.layout.setOnClickListener(new View.OnClickListener() {
    @Override
    public void onClick(View v) {
        // The listener gets both the Video and the position captured at bind time. For example,
        // binding the third item sends position 2.
        onItemClick.OnClick(video, position);
    }
});
    }

    @Override
    public int getItemCount() {
        return videoList.size();
    }

    /**
     * The caller supplies this single-method callback when building the adapter. It is stored
     * final and never replaced.
     */
    public interface onItemClickListener {
        void OnClick(Video video, int position);

    }
}
