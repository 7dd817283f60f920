/*
 * Draws one indicator dot per entry of a caller-supplied list, using the list only for its size.
 * Each bind picks the filled or the plain dot image depending on whether the dot's ImageView holds
 * focus right after requesting it.
 */
package com.Player.whatsthesongdevelopment.Adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.Talrolio.FreeMusic.MusicPlayer.NewSongs.Music.Player.R;
import com.Player.whatsthesongdevelopment.Model.Video;

import java.util.List;

public class SliderImageHelperAdapter extends RecyclerView.Adapter<SliderImageHelperAdapter.MyViewHolder> {

    private List<Video> videoList;
    private Activity activity;

    public SliderImageHelperAdapter(List<Video> videoList, Activity activity) {
        this.videoList = videoList;
        this.activity = activity;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_slider_helper, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        // requestFocus can fail, for example when the view is not focusable, so the filled image
        // depends on the view's focus settings and not on position, which is unused here.
        holder.image_dot_filled.requestFocus();
        if (holder.image_dot_filled.isFocused()) {
            holder.image_dot_filled.setImageResource(R.drawable.ic_intro_dot_filled);
        } else {
            holder.image_dot_filled.setImageResource(R.drawable.ic_intro_dot);
        }
    }

    @Override
    public int getItemCount() {
        // Dot count equals the list size; the Video contents are never read.
        return videoList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        View view;
        private ImageView image_dot_filled;

        /**
         * The dot view is looked up once per inflated item.
         */
        public MyViewHolder(View view) {
            super(view);
            this.view = view;
            image_dot_filled = itemView.findViewById(R.id.image_dot_filled);
        }

        public void setOnClickListener(View.OnClickListener listener) {
            view.setOnClickListener(listener);
        }
    }
}
