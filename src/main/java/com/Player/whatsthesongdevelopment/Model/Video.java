/*
 * Carries one list entry's strings so it can travel in an intent as a Parcelable. The Parcel
 * constructor reads the eleven fields in exactly the order writeToParcel writes them, and Android
 * rebuilds single objects and arrays through CREATOR when a list is taken back out of an intent. A
 * new field must go in at the same position in both methods, or every later field comes back
 * shifted.
 */
package com.Player.whatsthesongdevelopment.Model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A song or a playlist (chart, decade, genre, artist, mood) as the lists show it; lists of them travel in intents as "song_list".
 */
public class Video implements Parcelable {

    private String id;
    private String song_name;
    private String song_url;
    private String song_image;
    private String artist_name;
    private String artist_image;
    private String playlist_name;
    private String playlist_image;
    private String content_type;
    private String lyrics;
    private String media_string;

    /**
     * Used by code that fills the fields one at a time through the setters.
     */
    public Video() {
    }

    /**
     * Only CREATOR and subclasses rebuild from a parcel. A field written as null reads back as
     * null, since writeString and readString keep nulls.
     */
    protected Video(Parcel in) {
        id = in.readString();
        song_name = in.readString();
        song_url = in.readString();
        song_image = in.readString();
        artist_name = in.readString();
        artist_image = in.readString();
        playlist_name = in.readString();
        playlist_image = in.readString();
        content_type = in.readString();
        lyrics = in.readString();
        media_string = in.readString();
    }

    /**
     * Android finds this field by the name CREATOR through reflection, so it must stay public,
     * static and final.
     */
    public static final Creator<Video> CREATOR = new Creator<Video>() {
        @Override
        public Video createFromParcel(Parcel in) {
            return new Video(in);
        }

        @Override
        public Video[] newArray(int size) {
            return new Video[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because the parcel holds only strings and no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here is the contract with the Parcel constructor: id first, media_string last.
        dest.writeString(id);
        dest.writeString(song_name);
        dest.writeString(song_url);
        dest.writeString(song_image);
        dest.writeString(artist_name);
        dest.writeString(artist_image);
        dest.writeString(playlist_name);
        dest.writeString(playlist_image);
        dest.writeString(content_type);
        dest.writeString(lyrics);
        dest.writeString(media_string);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSong_name() {
        return song_name;
    }

    public void setSong_name(String song_name) {
        this.song_name = song_name;
    }

    public String getSong_url() {
        return song_url;
    }

    public void setSong_url(String song_url) {
        this.song_url = song_url;
    }

    public String getSong_image() {
        return song_image;
    }

    public void setSong_image(String song_image) {
        this.song_image = song_image;
    }

    public String getArtist_name() {
        return artist_name;
    }

    public void setArtist_name(String artist_name) {
        this.artist_name = artist_name;
    }

    public String getArtist_image() {
        return artist_image;
    }

    public void setArtist_image(String artist_image) {
        this.artist_image = artist_image;
    }

    public String getPlaylist_name() {
        return playlist_name;
    }

    public void setPlaylist_name(String playlist_name) {
        this.playlist_name = playlist_name;
    }

    public String getPlaylist_image() {
        return playlist_image;
    }

    public void setPlaylist_image(String playlist_image) {
        this.playlist_image = playlist_image;
    }

    public String getContent_type() {
        return content_type;
    }

    public void setContent_type(String content_type) {
        this.content_type = content_type;
    }

    public void setLyrics(String lyrics) {
        this.lyrics = lyrics;
    }

    public String getMedia_string() {
        return media_string;
    }

    public void setMedia_string(String media_string) {
        this.media_string = media_string;
    }
}
