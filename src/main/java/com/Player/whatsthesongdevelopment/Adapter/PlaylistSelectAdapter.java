/*
 * Shows playlists with a checkbox on each row so several can be picked, and keeps the picked ids
 * in the adapter. Tapping anywhere on a row flips its checkbox. The checkbox listener then records
 * the change in checkedIds and reports it through OnChecked or OnUnchecked. Binding restores each
 * checkbox from checkedIds, and OnClick on the listener interface is not called by the shown code.
 */
package com.Player.whatsthesongdevelopment.Adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Talrolio.FreeMusic.MusicPlayer.NewSongs.Music.Player.R;
import com.Player.whatsthesongdevelopment.Model.Video;

import java.util.ArrayList;
import java.util.List;

public class PlaylistSelectAdapter extends RecyclerView.Adapter<PlaylistSelectAdapter.MyViewHolder> {

    private List<Video> videoList;
    private Activity activity;
    private final onItemClickListener onItemClick;
    /**
     * Ids of the playlists currently checked; they outlive the rows, which lets a recycled row
     * show the right state.
     */
    private List<String> checkedIds = new ArrayList<>();

    public PlaylistSelectAdapter(List<Video> videoList, Activity activity, onItemClickListener onItemClick){
        this.videoList = videoList;
        this.activity=activity;
        this.onItemClick = onItemClick;
    }

    public interface onItemClickListener {
        void OnClick(Video model);
        void OnChecked(String id);
        void OnUnchecked(String id);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        private TextView tv_playlist_name;
        private CheckBox checkbox;
        private RelativeLayout layout;
        View view;

        public MyViewHolder(View view) {
            super(view);
            tv_playlist_name = view.findViewById(R.id.tv_playlist_name);
            checkbox = view.findViewById(R.id.checkbox);
            layout = view.findViewById(R.id.layout);
        }

        public void setOnClickListener(View.OnClickListener listener){
            view.setOnClickListener(listener);
        }
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_playlist_popup, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {

        final Video video = videoList.get(position);

        holder.tv_playlist_name.setText(video.getPlaylist_name());

        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The layout only toggles the checkbox; the bookkeeping and callbacks happen in
                // the checkbox listener below, so a tap on the box and a tap on the row take the
                // same path.
                if (holder.checkbox.isChecked()){
                    holder.checkbox.setChecked(false);
                }else {
                    holder.checkbox.setChecked(true);
                }
            }
        });

        // A recycled holder still shows the check of the row it held before, so the check comes
        // from the ids checked here, set while no listener is there to report it.
        holder.checkbox.setOnCheckedChangeListener(null);
        holder.checkbox.setChecked(checkedIds.contains(video.getId()));

        holder.checkbox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    // The listener fires only when the checked state actually changes, so checking
                    // a row adds its id once.
                    checkedIds.add(video.getId());
                    onItemClick.OnChecked(video.getId());
                }else {
                    // List.remove takes the id as an Object here, so it removes the first equal
                    // string, not an index.
                    checkedIds.remove(video.getId());
                    onItemClick.OnUnchecked(video.getId());
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return videoList.size();
    }

}
