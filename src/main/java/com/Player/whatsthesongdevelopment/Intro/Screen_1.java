package com.Player.whatsthesongdevelopment.Intro;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.Talrolio.FreeMusic.MusicPlayer.NewSongs.Music.Player.R;

/**
 * Intro page 1 of 3: a picture and one line of text, shown by IntroActivity's pager.
 */
public class Screen_1 extends Fragment {

    public Screen_1() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.intro_screen_1, container, false);
    }
}
