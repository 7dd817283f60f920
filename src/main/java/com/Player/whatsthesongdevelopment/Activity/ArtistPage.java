/*
 * Shows the artist page layout and nothing more; it looks up no views, sets no listeners and loads
 * no data.
 */
package com.Player.whatsthesongdevelopment.Activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.Talrolio.FreeMusic.MusicPlayer.NewSongs.Music.Player.R;

public class ArtistPage extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_artist_page);
    }
}
