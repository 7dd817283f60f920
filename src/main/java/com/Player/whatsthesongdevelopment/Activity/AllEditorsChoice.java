/*
 * Shows a one-column list of twenty locally built song entries and opens a chain of popups from
 * each row's dot button. onCreate attaches the adapter to the shared videoList, and only then does
 * getEditorsChoice fill that list and notify the adapter. The dot opens the options popup. Its
 * add-to-playlist item opens the add-playlist popup, whose add-new item opens the centred
 * new-playlist popup. Each popup dims the window root before it is shown and clears the dim in its
 * dismiss listener.
 */
package com.Player.whatsthesongdevelopment.Activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.Talrolio.FreeMusic.MusicPlayer.NewSongs.Music.Player.R;
import com.Player.whatsthesongdevelopment.Adapter.SongsFullAdapter;
import com.Player.whatsthesongdevelopment.Model.Video;
import com.Player.whatsthesongdevelopment.Utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class AllEditorsChoice extends AppCompatActivity {

    private RecyclerView recycler_editors_choice;
    private SongsFullAdapter songsFullAdapter;
    /**
     * Handed to the adapter at construction; getEditorsChoice clears and refills this same
     * instance rather than assigning a new list.
     */
    private List<Video> videoList = new ArrayList<>();
    private TextView back;
    /**
     * Each popup method builds a new window and overwrites its field on every call, so the click
     * handlers dismiss the popup created last of that kind.
     */
    private PopupWindow popup_menu_options,popup_new_playlist,popup_add_playlist;
    private TextView tv_next,tv_add_playlist,tv_share,tv_close,tv_create_playlist,tv_add_new,tv_add_to_playlist;
    private EditText et_playlist_name;
    private RecyclerView recycler_playlist;
    /**
     * Window decor root; it is dimmed behind every popup and undimmed when the popup closes.
     */
    private ViewGroup root;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_editors_choice);

        //Initialisations
        root = (ViewGroup) getWindow().getDecorView().getRootView();
        back = findViewById(R.id.back);
        recycler_editors_choice = findViewById(R.id.recycler_editors_choice);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The adapter must exist before getEditorsChoice runs below, because that method calls
        // notifyDataSetChanged on it.
        songsFullAdapter = new SongsFullAdapter(videoList, new SongsFullAdapter.onItemClickListener() {
            @Override
            public void onItemClick(Video item, int position) {

            }

            @Override
            public void onDotClick(Video item) {
                dot_menu_popup();
            }
        });
        // A span count of 1 gives a single vertical column, laid out like a linear list.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this,1, LinearLayoutManager.VERTICAL,false);
        recycler_editors_choice.setItemAnimator(new DefaultItemAnimator());
        recycler_editors_choice.setLayoutManager(gridLayoutManager);
        recycler_editors_choice.setAdapter(songsFullAdapter);
        getEditorsChoice();

    }

    /**
     * Inflates a fresh options layout on each call, so no state carries over from an earlier
     * popup.
     */
    public void dot_menu_popup(){
        LayoutInflater inflater = (LayoutInflater) getBaseContext()
                .getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.popup_menu_options, null, false);
        // The popup is focusable and does not close on outside touch, so it closes only through
        // one of its three items.
        popup_menu_options = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup_menu_options.setTouchable(true);
        popup_menu_options.setFocusable(true);
        popup_menu_options.setOutsideTouchable(false);
        //initializations
        tv_next = layout.findViewById(R.id.tv_next);
        tv_add_playlist = layout.findViewById(R.id.tv_add_playlist);
        tv_share = layout.findViewById(R.id.tv_share);

        // dim background
        Utils.applyDim(root,0.7f);
        popup_menu_options.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Utils.clearDim(root);
            }
        });

        tv_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup_menu_options.dismiss();
                Utils.showToast(AllEditorsChoice.this,"Next Song");
            }
        });

        tv_add_playlist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first runs the dismiss listener's clearDim before add_playlist_popup
                // applies its own dim; in the reverse order the late clearDim would undim the new
                // popup.
                popup_menu_options.dismiss();
                Utils.showToast(AllEditorsChoice.this,"Added to Playlist");
                add_playlist_popup();
            }
        });

        tv_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup_menu_options.dismiss();
                Utils.showToast(AllEditorsChoice.this,"Song Shared");
            }
        });

        // Bottom gravity with zero offsets plus MATCH_PARENT width places the popup across the
        // bottom edge of the window.
        popup_menu_options.showAtLocation(layout, Gravity.BOTTOM, 0, 0);

    }

    /**
     * Built the same way as the options popup; its add-new item leads on to the new-playlist
     * popup.
     */
    public void add_playlist_popup(){
        LayoutInflater inflater = (LayoutInflater) getBaseContext()
                .getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.popup_add_playlist, null, false);
        popup_add_playlist = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT, true);

        popup_add_playlist.setTouchable(true);
        popup_add_playlist.setFocusable(true);
        popup_add_playlist.setOutsideTouchable(false);

        tv_add_new = layout.findViewById(R.id.tv_add_new);
        tv_add_to_playlist = layout.findViewById(R.id.tv_add_to_playlist);
        // This shared field is also assigned in popup_new_playlist, so it refers to whichever of
        // the two popups was opened last.
        recycler_playlist = layout.findViewById(R.id.recycler_playlist);

        // dim background
        Utils.applyDim(root,0.7f);
        popup_add_playlist.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Utils.clearDim(root);
            }
        });

        tv_add_new.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup_add_playlist.dismiss();
                Utils.showToast(AllEditorsChoice.this,"Next Song");
                popup_new_playlist();
            }
        });

        tv_add_to_playlist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup_add_playlist.dismiss();
                Utils.showToast(AllEditorsChoice.this,"Added to Playlist");
            }
        });

        popup_add_playlist.showAtLocation(layout, Gravity.BOTTOM, 0, 0);

    }

    public void popup_new_playlist(){
        LayoutInflater inflater = (LayoutInflater) getBaseContext()
                .getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.popup_new_playlist, null, false);
        // Unlike the other two popups, both sizes wrap content, and the popup is centred below, so
        // it appears as a small box rather than a bottom sheet.
        popup_new_playlist = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup_new_playlist.setTouchable(true);
        popup_new_playlist.setFocusable(true);
        popup_new_playlist.setOutsideTouchable(false);
        //initializations
        tv_close = layout.findViewById(R.id.tv_close);
        et_playlist_name = layout.findViewById(R.id.et_playlist_name);
        tv_create_playlist = layout.findViewById(R.id.tv_create_playlist);
        recycler_playlist = layout.findViewById(R.id.recycler_playlist);

        // dim background
        Utils.applyDim(root,0.7f);
        popup_new_playlist.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Utils.clearDim(root);
            }
        });

        tv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup_new_playlist.dismiss();
            }
        });

        tv_create_playlist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup_new_playlist.dismiss();
                Utils.showToast(AllEditorsChoice.this,"Added to Playlist");
            }
        });

        popup_new_playlist.showAtLocation(layout, Gravity.CENTER, 0, 0);
    }

    /**
     * Clearing first keeps repeated calls from stacking entries; the loop yields "Song 0".."Song
     * 19" with "Name 0".."Name 19", all sharing one image.
     */
    public void getEditorsChoice(){
        videoList.clear();
        for (int i=0;i<20;i++){
            Video song = new Video();
            song.setSong_image("https://images-na.ssl-images-amazon.com/images/I/51oYfMKJbhL._SY445_.jpg");
            song.setSong_name("Song " + String.valueOf(i));
            song.setArtist_name("Name " + String.valueOf(i));
            videoList.add(song);
        }
        songsFullAdapter.notifyDataSetChanged();
    }

    /**
     * Only delegates to the superclass; no popup or list state is saved here.
     */
    @Override
    protected void onPause() {

        super.onPause();
    }
}
