/*
 * Holds the nine strings of one search result and flattens them into a Parcel, so a list of
 * results can ride in an intent to the player screens. writeToParcel and the Parcel constructor
 * must keep the same field order, and CREATOR is how Android rebuilds objects and arrays on the
 * other side.
 */
package com.Player.whatsthesongdevelopment.Model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A YouTube search result; lists of them travel in intents as "song_list".
 */
public class YtVideo implements Parcelable {

    private String id;
    private String title;
    private String description;
    private String publishedAt;
    private String ytchannelTitle;
    private String duration;
    private String thumbnails;
    private String ytviewCount;
    private String type;

    public YtVideo() {
    }

    /**
     * Reads in the order writeToParcel writes, id first and type last; a field written as null
     * comes back null.
     */
    protected YtVideo(Parcel in) {
        id = in.readString();
        title = in.readString();
        description = in.readString();
        publishedAt = in.readString();
        ytchannelTitle = in.readString();
        duration = in.readString();
        thumbnails = in.readString();
        ytviewCount = in.readString();
        type = in.readString();
    }

    /**
     * Android looks this field up by the name CREATOR, so the name and the public static modifiers
     * must stay as they are.
     */
    public static final Creator<YtVideo> CREATOR = new Creator<YtVideo>() {
        @Override
        public YtVideo createFromParcel(Parcel in) {
            return new YtVideo(in);
        }

        @Override
        public YtVideo[] newArray(int size) {
            return new YtVideo[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because only strings are written and no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(publishedAt);
        dest.writeString(ytchannelTitle);
        dest.writeString(duration);
        dest.writeString(thumbnails);
        dest.writeString(ytviewCount);
        dest.writeString(type);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setPublishedAt(String publishedAt) {
        this.publishedAt = publishedAt;
    }

    public void setYtchannelTitle(String ytchannelTitle) {
        this.ytchannelTitle = ytchannelTitle;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getThumbnails() {
        return thumbnails;
    }

    public void setThumbnails(String thumbnails) {
        this.thumbnails = thumbnails;
    }

    public void setYtviewCount(String ytviewCount) {
        this.ytviewCount = ytviewCount;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * The channel that published the video, as set by setYtchannelTitle.
     */
    public String getChannel() {
        return ytchannelTitle;
    }
}
