/*
 * Records a short microphone sample, uploads it to a song-recognition endpoint and passes what
 * comes back to SongResultActivity as Intent extras. Once record access is granted, start records
 * for five seconds, a delayed runnable calls onRecord(false), and stop hands the file to
 * uploadAudio, whose reply arrives in getWebResponse. If the recognition result is empty,
 * start_long records once more for ten seconds, and a second empty result shows the not-found
 * layout with its try-again button. When the reply has no usable media string, the YouTube Data
 * API is searched by title and artist, and the first video id is added before the result screen
 * opens. The recorder, intent, title, artist and isSecondTime fields are shared across these
 * callbacks, so the steps depend on running in this order.
 */
package com.Player.whatsthesongdevelopment.Activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Talrolio.FreeMusic.MusicPlayer.NewSongs.Music.Player.R;
import com.Player.whatsthesongdevelopment.Model.YtVideo;
import com.Player.whatsthesongdevelopment.Session;
import com.Player.whatsthesongdevelopment.Utils.Utils;
import com.Player.whatsthesongdevelopment.Utils.WebResources.NetworkUtils;
import com.Player.whatsthesongdevelopment.Utils.WebResources.POST;
import com.Player.whatsthesongdevelopment.Utils.WebResources.POST_UPLOAD;
import com.Player.whatsthesongdevelopment.Utils.WebResources.Result;
import com.Player.whatsthesongdevelopment.Utils.WebResources.URI;
import com.airbnb.lottie.LottieAnimationView;
import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.SearchListResponse;
import com.google.api.services.youtube.model.SearchResult;
import com.skyfishjy.library.RippleBackground;

import java.io.IOException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Is passed as the Result callback to POST and POST_UPLOAD, so their replies reach getWebResponse
 * tagged with the TYPE given at the call.
 */
public class SongIdentifyActivity extends AppCompatActivity implements Result {

    private static final String TAG = "AudioRecord";
    /**
     * Request code sent with the permission request and checked in onRequestPermissionsResult.
     */
    private static final int REQUEST_RECORD_AUDIO_PERMISSION = 200;
    /**
     * Absolute path of the single sample file in the external cache, set in onCreate. Every
     * recording, including the longer retry, overwrites this file before it is uploaded.
     */
    private static String fileName;
    /**
     * Sent as maxResults to the search, but onPostExecute reads only the first item.
     */
    private static final long NUMBER_OF_VIDEOS_RETURNED = 3;
    /**
     * Rebuilt on every search in doInBackground rather than created once.
     */
    private static YouTube youtube;
    public String API_KEY;
    private boolean permissionToRecordAccepted = false;
    private String[] permissions = {Manifest.permission.RECORD_AUDIO};
    private MediaRecorder recorder;
    private Vibrator vib;
    /**
     * Direction flag for onRecord: true starts a five-second recording, false stops and uploads.
     */
    boolean mStartRecording = false;
    /**
     * Result list in string form, written on the background thread and returned to onPostExecute.
     * It is only overwritten by a successful search that has items, so a failed first search
     * leaves the empty string, which the JSON parse then rejects.
     */
    private String output = "";
    private RippleBackground rippleBackground;
    /**
     * Built and filled in getWebResponse when a song is recognised. The search task adds the video
     * extras to this same object before starting it.
     */
    private Intent intent;
    private TextView tv_try_again;
    private TextView close;
    private RelativeLayout layout_not_found;
    private RelativeLayout layout_searching;
    private Session session;
    private String yt_url;
    /**
     * Copied from the recognition result and used as the search query. If a key is missing from
     * the result, the field stays null, and string concatenation puts the word null into the
     * query.
     */
    private String title;
    private String artist;
    private LottieAnimationView lottie_animation_listening;
    private LottieAnimationView lottie_animation_not_found;
    /**
     * True while the ten-second retry runs, and decides whether an empty result retries or shows
     * not-found.
     */
    private boolean isSecondTime = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_song_identify);

        session = new Session(SongIdentifyActivity.this);
        // The YouTube key is stored split across four string resources
        API_KEY = getResources().getString(R.string.YOUTUBE_API_KEY_1) +
                getResources().getString(R.string.YOUTUBE_API_KEY_2) +
                getResources().getString(R.string.YOUTUBE_API_KEY_3) +
                getResources().getString(R.string.YOUTUBE_API_KEY_4);
        rippleBackground = findViewById(R.id.rippleBackground);
        layout_not_found = findViewById(R.id.layout_not_found);
        layout_searching = findViewById(R.id.layout_searching);
        lottie_animation_listening = findViewById(R.id.lottie_animation_listening);
        lottie_animation_not_found = findViewById(R.id.lottie_animation_not_found);
        close = findViewById(R.id.close);
        tv_try_again = findViewById(R.id.tv_try_again);

        fileName = getExternalCacheDir().getAbsolutePath();
        fileName += "/audiorecordtest.3gp";
        // Nothing is recorded until the user answers this request, because recording starts only
        // in onRequestPermissionsResult.
        ActivityCompat.requestPermissions(this, permissions, REQUEST_RECORD_AUDIO_PERMISSION);

        tv_try_again.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starts a fresh five-second attempt, using the same path as the permission grant.
                mStartRecording = true;
                onRecord(mStartRecording);
            }
        });

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A running recording is dropped, not uploaded: onStop releases it.
                finish();
            }
        });

    }

    /**
     * Switches the screen to the searching state, then records from the default source into
     * fileName. After five seconds the posted runnable calls onRecord(false), which stops the
     * recorder and uploads the sample.
     */
    public void start() {
        layout_not_found.setVisibility(View.GONE);
        layout_searching.setVisibility(View.VISIBLE);
        lottie_animation_listening.setVisibility(View.VISIBLE);
        Log.e(TAG,"Start Listening");
        rippleBackground.startRippleAnimation();
        recorder = new MediaRecorder();
        // MediaRecorder needs this order: source, then output format, then file and encoder, and
        // all of them before prepare.
        recorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        recorder.setOutputFile(fileName);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

        try {
            recorder.prepare();
        } catch (IOException e) {
            Log.e(TAG, "prepare() failed");
            // Nothing can be recorded: the recorder is dropped and "try again" is offered.
            dropRecording();
            return;
        }
        recorder.start();
        // Created on the UI thread, so the delayed stop also runs there, 5000 ms after recording
        // begins.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                Log.e(TAG, "Completed 5 Secs");
                mStartRecording = false;
                onRecord(mStartRecording);
            }
        }, 5000);
    }

    // Second, longer attempt after the first sample was not recognised
    public void start_long() {
        // The flag is set first, so that an empty reply to this upload ends in the not-found
        // layout instead of a third attempt. Unlike start, this leaves the layouts as they are,
        // because it is only called while the searching layout is still shown.
        isSecondTime = true;
        lottie_animation_listening.setVisibility(View.VISIBLE);
        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        recorder.setOutputFile(fileName);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

        try {
            recorder.prepare();
        } catch (IOException e) {
            Log.e(TAG, "prepare() failed");
            // Nothing can be recorded: the recorder is dropped and "try again" is offered.
            dropRecording();
            return;
        }
        recorder.start();
        Handler handler = new Handler();
        // Twice the first duration: 10000 ms pass before onRecord(false) uploads the longer
        // sample.
        handler.postDelayed(new Runnable() {
            public void run() {
                Log.e(TAG,"Completed 10 Secs");
                mStartRecording = false;
                onRecord(mStartRecording);
            }
        }, 10000);
    }

    /**
     * The null check makes a call after dropRecording, or a repeated call, do nothing. Only a live
     * recording is stopped, released and uploaded, and stopping it finalises the file before
     * uploadAudio reads it.
     */
    public void stop() {
        if (recorder != null) {
            recorder.stop();
            recorder.release();
            recorder = null;
            Log.e(TAG,"Completed Listening");
            uploadAudio(fileName);
        }
    }

    /**
     * Single entry point used by the permission callback, the try-again button and both timers.
     */
    private void onRecord(boolean start) {
        Log.e(TAG, "onRecord " + String.valueOf(start));
        if (start) {
            start();
        } else {
            stop();
        }
    }

    /**
     * Runs the YouTube search off the UI thread. doInBackground returns the shared output string,
     * and onPostExecute either opens the result screen or falls back to the not-found layout.
     */
    private class YoutubeSearchAPI extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... voids) {
            try {
                Log.e("Title N Artist", title+" "+artist);
                // The initializer adds nothing to requests, because the API key is set on the
                // search itself.
                youtube = new YouTube.Builder(new NetHttpTransport(), new JacksonFactory(), new HttpRequestInitializer() {
                    public void initialize(HttpRequest request) throws IOException {
                    }
                }).setApplicationName("VideoStoreAdmin").build();

                YouTube.Search.List search = youtube.search().list("id,snippet");
                search.setKey(API_KEY);
                search.setQ(title+" "+artist);
                search.setType("video");
                // The fields mask limits the reply to the video id and a few snippet values. The
                // id comes back as a nested object, which onPostExecute reads back from its string
                // form.
                search.setFields("items(snippet/title,snippet/publishedAt,snippet/channelTitle,snippet/thumbnails/high,id/videoId),nextPageToken");
                search.setMaxResults(NUMBER_OF_VIDEOS_RETURNED);
                SearchListResponse searchResponse = search.execute();
                List<SearchResult> searchResultList = searchResponse.getItems();
                if (searchResultList != null) {
                    // onPostExecute parses this string form of the list as a JSON array.
                    output = searchResultList.toString();
                }
            } catch (GoogleJsonResponseException e) {
                Log.e("ERROR", "There was a service error: " + e.getDetails().getCode() + " : " + e.getDetails().getMessage());
            } catch (IOException e) {
                Log.e("ERROR", "There was an IO error: " + e.getCause() + " : " + e.getMessage());
            } catch (Throwable t) {
                t.printStackTrace();
            }
            return output;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            Log.e("final_result", s);
            // Hides the loading indicator that getWebResponse showed when it started this search.
            Utils.hideLoading();
            JSONArray jsonArray;
            try {
                jsonArray = new JSONArray(s);
                // Only index 0 is read, so at most one video is used. An empty array makes
                // getJSONObject throw, which lands in the not-found catch.
                for (int i = 0; i < 1; i++) {
                    YtVideo ytVideo = new YtVideo();
                    ytVideo.setType("YouTube");
                    JSONObject jobj_parent = jsonArray.getJSONObject(i);
                    // The id string is parsed again into an object that holds videoId.
                    JSONObject jobj_id = new JSONObject((jobj_parent.getString("id")));
                    JSONObject jobj_snippet = jobj_parent.getJSONObject("snippet");
                    yt_url = jobj_id.getString("videoId");
                    if (jobj_snippet.has("thumbnails")) {
                        ytVideo.setThumbnails(jobj_snippet.getJSONObject("thumbnails").getJSONObject("high").getString("url"));
                        // Replaces any cover_medium extra that was put in earlier from the
                        // recognition result.
                        intent.putExtra("cover_medium", jobj_snippet.getJSONObject("thumbnails").getJSONObject("high").getString("url"));
                        intent.putExtra("has_cover_medium", true);
                    }
                    intent.putExtra("yt_url", yt_url);
                    // For guests, a count request is fired before the result opens. Its FreeCount
                    // reply has no case in getWebResponse.
                    if(!session.getLoggedIn()){
                        setfreecount();
                    }
                    vibrate();
                    // finish removes the listening screen, so going back from the result does not
                    // return here.
                    startActivity(intent);
                    finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
                // No video was found for the song: "try again" is offered.
                layout_not_found.setVisibility(View.VISIBLE);
                layout_searching.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A repeat index of -1 plays the pattern once: 500 ms off, then 500 ms of vibration. Android O
     * and later take it as a VibrationEffect, and older versions use the overload that takes the
     * array directly. vib is kept so onStop can cancel it.
     */
    public void vibrate() {
        long[] pattern = {500, 500};
        vib = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        if (vib != null) {
            Log.e("Vibrate", "yes");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Log.e("Vibrate", "Android O+");
                vib.vibrate(VibrationEffect.createWaveform(pattern, -1));
            } else {
                Log.e("Vibrate", "Android O-");
                vib.vibrate(pattern, -1);
            }
        } else {
            Log.e("Vibrate", "no");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_RECORD_AUDIO_PERMISSION:
                // An empty grantResults array, as when the request is interrupted, counts as
                // refused.
                permissionToRecordAccepted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
                if (permissionToRecordAccepted) {
                    mStartRecording = true;
                    onRecord(mStartRecording);
                }
                break;
        }
        // Runs for every request code, and closes the screen whenever record access is not held,
        // since nothing here works without it.
        if (!permissionToRecordAccepted) finish();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Releases without stop(), so no upload follows. The timer's later stop() finds null, and
        // "try again" is offered when the user comes back.
        if (recorder != null) {
            dropRecording();
        }
        if(vib != null) {
            vib.cancel();
        }
    }

    /** Releases the recorder without an upload and shows the "try again" layout. */
    private void dropRecording() {
        // Every caller has a non-null recorder at this point. stop is never called here, so no
        // upload follows.
        recorder.release();
        recorder = null;
        layout_not_found.setVisibility(View.VISIBLE);
        layout_searching.setVisibility(View.GONE);
    }

    /**
     * Posts the sample file to the recognition URL. The query asks for the two extra data sets
     * that getWebResponse reads under their own keys, and the reply comes back tagged AudioUpload.
     * When offline, only a toast is shown and the searching layout stays on screen.
     */
    private void uploadAudio(String file) {
        try {
            Log.e(TAG,"Uploading Song");
            if (NetworkUtils.getInstance(SongIdentifyActivity.this).isConnectedToInternet()) {
                new POST_UPLOAD(SongIdentifyActivity.this, URI.audd + "?&return=deezer%2Clyrics&method=recognize",
                        Utils.TYPE.AudioUpload, this, file).execute();
            } else {
                Utils.showToast(this, getResources().getString(R.string.no_internet));
            }
        } catch (Exception e) {
            Utils.hideLoading();
            Utils.showToast(this, getResources().getString(R.string.something_wrong));
            e.printStackTrace();
            Log.e("Exception", e.getMessage());
        }
    }

    /**
     * Posts this device's id to the guest-count endpoint. It is called only for sessions that are
     * not logged in, just before a result screen opens.
     */
    private void setfreecount() {
        try {
            JSONObject postData = new JSONObject();
            postData.put("device_id", Utils.deviceID(this));
            if (NetworkUtils.getInstance(SongIdentifyActivity.this).isConnectedToInternet()) {
                new POST(SongIdentifyActivity.this, URI.www + "api/users/update/gest_user/count",
                        postData, Utils.TYPE.FreeCount, this).execute();
            } else {
                Utils.showToast(this, getResources().getString(R.string.no_internet));
            }
        } catch (Exception e) {
            Utils.hideLoading();
            Utils.showToast(this, getResources().getString(R.string.something_wrong));
            e.printStackTrace();
            Log.e("Exception", e.getMessage());
        }
    }

    /**
     * Handles only AudioUpload replies, and within those acts only on status 200, so any other
     * type or status leaves the screen as it is. A non-null result builds the Intent for
     * SongResultActivity, with a has_ flag for each optional field so the receiver can tell absent
     * values apart. A null result records again once through start_long.
     */
    @Override
    public void getWebResponse(String result, Utils.TYPE type, int statusCode) {
        switch (type) {
            case AudioUpload:
                try {
                    // A reply that is not JSON throws here and is only logged, which leaves the
                    // searching layout visible.
                    JSONObject jsonObject = new JSONObject(result);
                    lottie_animation_listening.setVisibility(View.GONE);
                    if (statusCode == 200) {
                        if (!jsonObject.isNull("result")) {
                            JSONObject jsonObject_result = jsonObject.getJSONObject("result");
                            rippleBackground.stopRippleAnimation();

                            // Kept in the field because the YouTube task adds extras to it later.
                            intent = new Intent(SongIdentifyActivity.this, SongResultActivity.class);
                            if (jsonObject_result.has("artist")) {
                                intent.putExtra("artist_name", jsonObject_result.getString("artist"));
                                intent.putExtra("has_artist", true);
                                artist = jsonObject_result.getString("artist");
                            } else {
                                intent.putExtra("has_artist", false);
                            }

                            if (jsonObject_result.has("title")) {
                                intent.putExtra("title", jsonObject_result.getString("title"));
                                intent.putExtra("has_title", true);
                                title = jsonObject_result.getString("title");
                            } else {
                                intent.putExtra("has_title", false);
                            }

                            if (jsonObject_result.has("album")) {
                                intent.putExtra("album", jsonObject_result.getString("album"));
                                intent.putExtra("has_album", true);
                            } else {
                                intent.putExtra("has_album", false);
                            }

                            if (jsonObject_result.has("release_date")) {
                                intent.putExtra("release_date", jsonObject_result.getString("release_date"));
                                intent.putExtra("has_release_date", true);
                            } else {
                                intent.putExtra("has_release_date", false);
                            }

                            // This nested object sets has_artist to true even when the top-level
                            // artist is missing, and supplies the picture and cover. Its artist
                            // and album objects must both be present, or getJSONObject throws and
                            // the outer catch drops the whole reply.
                            if (jsonObject_result.has("deezer")) {
                                Log.e("deezer", String.valueOf(jsonObject_result.getJSONObject("deezer")));
                                JSONObject jsonObject_deezer = jsonObject_result.getJSONObject("deezer");
                                JSONObject jsonObject_deezer_artist = jsonObject_deezer.getJSONObject("artist");
                                JSONObject jsonObject_deezer_album = jsonObject_deezer.getJSONObject("album");
                                intent.putExtra("artist_picture_big", jsonObject_deezer_artist.getString("picture_big"));
                                intent.putExtra("cover_medium", jsonObject_deezer_album.getString("cover_medium"));
                                intent.putExtra("has_artist", true);
                            }

                            if (jsonObject_result.has("lyrics")) {
                                Log.e("has_lyrics", "true");
                                JSONObject jsonObject_lyrics = jsonObject_result.getJSONObject("lyrics");
                                // An empty lyrics string is handled like missing lyrics, which
                                // leads to the YouTube search.
                                if (!jsonObject_lyrics.getString("lyrics").equalsIgnoreCase("")) {
                                    intent.putExtra("lyrics", jsonObject_lyrics.getString("lyrics"));
                                    intent.putExtra("has_lyrics", true);
                                    Log.e("has_lyrics_inside", "true");
                                    // The media string is forwarded only when it is present,
                                    // non-empty, not "[]" and longer than 5 characters. Any other
                                    // value falls through to the YouTube search.
                                    if (jsonObject_lyrics.has("media") && !jsonObject_lyrics.getString("media").equalsIgnoreCase("") && !jsonObject_lyrics.getString("media").equalsIgnoreCase("[]") && jsonObject_lyrics.getString("media").length() > 5) {
                                        // The guest count is posted here and in the search task,
                                        // each time just before the result screen opens.
                                        if(!session.getLoggedIn()){
                                            setfreecount();
                                        }
                                        String media = jsonObject_lyrics.getString("media");
                                        intent.putExtra("has_media_string", true);
                                        intent.putExtra("media_string", media);
                                        // On this path the result opens at once, without any
                                        // YouTube search.
                                        vibrate();
                                        startActivity(intent);
                                        finish();
                                    } else {
                                        // No usable media link, look the song up on YouTube instead
                                        intent.putExtra("has_media_string", false);
                                        YoutubeSearchAPI youtubeSearchAPI = new YoutubeSearchAPI();
                                        youtubeSearchAPI.execute();
                                        // Loading is shown once execute has been called, and
                                        // onPostExecute hides it again.
                                        Utils.showLoading(SongIdentifyActivity.this, false);
                                    }
                                } else {
                                    Log.e("has_lyrics_inside", "false");
                                    intent.putExtra("has_lyrics", false);
                                    intent.putExtra("has_media_string", false);
                                    YoutubeSearchAPI youtubeSearchAPI = new YoutubeSearchAPI();
                                    youtubeSearchAPI.execute();
                                    Utils.showLoading(SongIdentifyActivity.this, false);
                                }
                            } else {
                                intent.putExtra("has_lyrics", false);
                                intent.putExtra("has_media_string", false);
                                YoutubeSearchAPI youtubeSearchAPI = new YoutubeSearchAPI();
                                youtubeSearchAPI.execute();
                                Utils.showLoading(SongIdentifyActivity.this, false);
                            }
                        } else {
                            // On a null result, the first miss records again for ten seconds. The
                            // second miss resets the flag, so a later try-again gets its own
                            // retry, and plays the not-found animation.
                            if (isSecondTime) {
                                isSecondTime = false;
                                layout_not_found.setVisibility(View.VISIBLE);
                                layout_searching.setVisibility(View.GONE);
                                lottie_animation_not_found.playAnimation();
                            } else {
                                start_long();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }
}
