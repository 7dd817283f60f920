/*
 * Keeps login state, profile fields, a token and usage counters in the app's default
 * SharedPreferences. Each setter writes one key and commits it at once, and each getter reads the
 * same key. When a key was never written, the getter falls back to false, an empty string or 0. An
 * instance holds no other state, so any number of Session objects see the same values.
 */
package com.Player.whatsthesongdevelopment;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class Session {

    private SharedPreferences prefs;

    public Session(Context cntx) {
        // The default preferences file belongs to the whole app, so these key names share it with
        // any other code that uses that file.
        prefs = PreferenceManager.getDefaultSharedPreferences(cntx);

    }

    public void setIsIntroDone(boolean IsIntroDone) {
        // commit writes synchronously on the calling thread, and its boolean result is not
        // checked.
        prefs.edit().putBoolean("IsIntroDone", IsIntroDone).commit();
    }

    public void setLoggedIn(boolean loggedIn) {
        prefs.edit().putBoolean("LoggedIn", loggedIn).commit();
    }

    public void setis_rated(boolean is_rated) {
        prefs.edit().putBoolean("is_rated", is_rated).commit();
    }

    public void settoken(String token) {
        prefs.edit().putString("token", token).commit();
    }

    public void setemail(String email) {
        prefs.edit().putString("email", email).commit();
    }

    public void setusername(String username) {
        prefs.edit().putString("username", username).commit();
    }

    public void setsocial_thumb(String social_thumb) {
        prefs.edit().putString("social_thumb", social_thumb).commit();
    }

    public void setsongs_discovered(String songs_discovered) {
        prefs.edit().putString("songs_discovered", songs_discovered).commit();
    }


    public void setSearchCount(int SearchCount) {
        // The counters have no increment method here; changing one means a get followed by a set.
        prefs.edit().putInt("search_count", SearchCount).commit();
    }

    public void setOpenCount(int OpenCount) {
        prefs.edit().putInt("open_count", OpenCount).commit();
    }
    public void setFreeCount(int FreeCount) {
        prefs.edit().putInt("free_count", FreeCount).commit();
    }




    /**
     * Reads false until setLoggedIn has stored a value.
     */
    public boolean getLoggedIn() {
        return prefs.getBoolean("LoggedIn", false);
    }

    public String gettoken() {
        // Returns an empty string when no token has been stored.
        return prefs.getString("token", "");
    }

    public String getemail() {
        return prefs.getString("email", "");
    }

    public String getsocial_thumb() {
        return prefs.getString("social_thumb", "");
    }

    public String getusername() {
        return prefs.getString("username", "");
    }

    public String getsongs_discovered() {
        return prefs.getString("songs_discovered", "");
    }

    public boolean getIsIntroDone() {
        return prefs.getBoolean("IsIntroDone", false);
    }

    public boolean getis_rated() {
        return prefs.getBoolean("is_rated", false);
    }

    public int getSearchCount() {
        // Each counter reads 0 until its setter has run.
        return prefs.getInt("search_count",0);
    }
    public int getOpenCount() {
        return prefs.getInt("open_count",0);
    }
    public int getFreeCount() {
        return prefs.getInt("free_count",0);
    }



}
