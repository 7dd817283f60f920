/*
 * Lists video results from YtVideo items, inflating card_video per row and showing the title,
 * channel name and a Picasso-loaded thumbnail. Tapping the row layout sends the item to
 * onItemClickListener.onItemClick. A dot view also has a handler that passes itself and the item
 * to onDotClick, but the dot is hidden on every bind. Clicks go through the final onItemClick
 * field set by the constructor.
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
import com.Player.whatsthesongdevelopment.Model.YtVideo;
import com.squareup.picasso.Picasso;

import java.util.List;

public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.MyViewHolder> {

    private List<YtVideo> videoList;
    public onItemClickListener onItemClickListener;
    private final onItemClickListener onItemClick;
    private Activity activity;

    /**
     * In card_video, the tv_artist view carries the channel name for this adapter.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView title,tv_artist, dot;
        public ImageView imageView;
        View view;
           public RelativeLayout layout;
        public MyViewHolder(View view) {
            super(view);
            this.view = view;
            title = view.findViewById(R.id.title);
            tv_artist = view.findViewById(R.id.tv_artist);
            imageView = view.findViewById(R.id.image);
            dot = view.findViewById(R.id.tv_dot);
            layout = view.findViewById(R.id.layout);
        }

        public void setOnClickListener(View.OnClickListener listener) {
            view.setOnClickListener(listener);
        }

    }

    public VideoAdapter(List<YtVideo> videoList, Activity activity, onItemClickListener onItemClick) {
        this.videoList = videoList;
        this.onItemClick = onItemClick;
        this.activity = activity;

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_video, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        final YtVideo ytVideo = videoList.get(position);
        holder.title.setText(ytVideo.getTitle());
        // The channel name fills the artist slot of the row.
        holder.tv_artist.setText(ytVideo.getChannel());
try {
    Picasso.get().load(ytVideo.getThumbnails()).into(holder.imageView);
}catch (Exception e){
    e.printStackTrace();
}

holder.layout.setOnClickListener(new View.OnClickListener() {
    @Override
    public void onClick(View v) {
        onItemClick.onItemClick(ytVideo);
    }
});

        // The dot is hidden on each bind, so its listener below fires only if other code makes the
        // view visible again.
        holder.dot.setVisibility(View.GONE);
        holder.dot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            // Passes the dot view itself along with the item, so the callee has the tapped view.
            onItemClick.onDotClick(holder.dot, ytVideo);

            }
        });

    }

    @Override
    public int getItemCount() {
        return videoList.size();
    }

    /**
     * Both callbacks receive the YtVideo captured at bind time for the tapped row.
     */
    public interface onItemClickListener {

        void onItemClick(YtVideo ytVideo);
        void onDotClick(View v, YtVideo ytVideo);

    }
}
