/*
 * Defines the app's C2D_MESSAGE permission name as a string constant.
 */
package com.Talrolio.FreeMusic.MusicPlayer.NewSongs.Music.Player;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.Talrolio.FreeMusic.MusicPlayer.NewSongs.Music.Player.permission.C2D_MESSAGE";
    }
}
