/*
 * Drives the app's song-identify flow end to end on a Robolectric host: each test launches the
 * app, reaches Home as a guest or a signed-in user, feeds a recorded clip from the stub server's
 * data to the identify screen, and checks the result screen, its player, links, shares and what
 * the server saved. The app's AsyncTasks go through an executor wrapper that counts tasks not yet
 * finished, and `settle` waits on that count while running the main looper, because a reply shown
 * on the main thread may start further requests. Time on the identify screen advances only through
 * `listen`, which moves the looper clock and then settles. Server state is read back over plain
 * HTTP to check guest counts and saved history.
 */
package com.Player.whatsthesongdevelopment;

import static com.Player.whatsthesongdevelopment.Host.await;
import static com.Player.whatsthesongdevelopment.Host.click;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.Player.whatsthesongdevelopment.Activity.MainActivity;
import com.Player.whatsthesongdevelopment.Activity.SongIdentifyActivity;
import com.Player.whatsthesongdevelopment.Activity.SongResultActivity;
import com.Player.whatsthesongdevelopment.Utils.Utils;
import com.Player.whatsthesongdevelopment.Utils.WebResources.URI;
import com.Talrolio.FreeMusic.MusicPlayer.NewSongs.Music.Player.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

/** J9-J13: identify a song from a recording, the result screen, its player, the artist's songs, sharing. */
@RunWith(RobolectricTestRunner.class)
public class IdentifyTest {

    /** Requests on their way to the server (the app's AsyncTasks, run in their usual order). */
    private static final AtomicInteger pending = new AtomicInteger();

    /**
     * Runs before every test, so each one starts with animations at zero duration and every
     * AsyncTask counted.
     */
    @Before
    public void animationsOffAndRequestsCounted() {
        // The device's "animator duration scale: off" (Robolectric restores it after each test): the listening
        // ripple never ends, and its frames would otherwise run the host's clock ahead on every idle, past the
        // app's 5 s and 10 s timers.
        ReflectionHelpers.callStaticMethod(ValueAnimator.class, "setDurationScale", ClassParameter.from(float.class, 0f));
        // Every task the app executes, from any test, passes through here; the count rises before
        // the task is queued, so `settle` never sees zero between a submit and its start.
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            // Incremented on the calling thread, before the task reaches the executor.
            pending.incrementAndGet();
            // The serial executor runs the tasks one at a time in submission order, as the app's
            // AsyncTasks would run by default.
            AsyncTask.SERIAL_EXECUTOR.execute(() -> {
                try {
                    task.run();
                } finally {
                    // In `finally`, so a task that throws still lowers the count and `settle` does
                    // not wait out its full timeout.
                    pending.decrementAndGet();
                }
            });
        });
    }

    /**
     * Uses the bottom bar's button (layout_search_song), in contrast to the Home search button in
     * the next test.
     */
    @Test
    public void guestIdentifiesFromTheBottomBarThroughTheMediaLinks() throws Exception {
        MainActivity main = guest();
        // Checked before identifying, so the later count of 1 shows that this identification alone
        // raised it.
        assertEquals(0, guestCount(main));
        SongResultActivity result = identify(main, R.id.layout_search_song, "s01.3gp");
        assertEquals("Midnight Signals", text(result, R.id.tv_song_title));
        assertEquals("Nova Lane", text(result, R.id.tv_song_artist));
        assertEquals(View.VISIBLE, result.findViewById(R.id.layout_player).getVisibility());
        for (int row : new int[]{R.id.layout_youtube, R.id.layout_apple_music, R.id.layout_spotify, R.id.layout_soundcloud})
            assertEquals(View.VISIBLE, result.findViewById(row).getVisibility());
        // `shared` consumes the next started activity, so it runs after the visibility checks and
        // before anything else is started.
        assertTrue(shared(result).contains("https://www.youtube.com/watch?v=GJMuHbEL31I\n"));
        // Polled rather than asserted at once, because the count is read back from the server and
        // may change only after the result screen is shown.
        await("the guest count to rise", () -> guestCount(main) == 1);
    }

    @Test
    public void withoutLinksHomeSearchFindsTheVideoOnYouTube() throws Exception {
        MainActivity main = guest();
        // Home's own search button; this clip's result carries no lyrics and no music-service
        // links, so the card checks below expect GONE while the player and the YouTube link are
        // still present.
        SongResultActivity result = identify(main, R.id.layout_song_search, "s27.3gp");
        assertEquals("Kingdom of Dust", text(result, R.id.tv_song_title));
        assertEquals("Golden Hour Club", text(result, R.id.tv_song_artist));
        assertEquals(View.GONE, result.findViewById(R.id.card_lyrics).getVisibility());
        assertEquals(View.GONE, result.findViewById(R.id.card_providers).getVisibility());
        assertEquals(View.VISIBLE, result.findViewById(R.id.layout_player).getVisibility());
        assertTrue(shared(result).contains("https://www.youtube.com/watch?v=uqpfEnbtXAq\n"));
        await("the guest count to rise", () -> guestCount(main) == 1);
    }

    /**
     * The recording holds text rather than audio, so the server recognises nothing and the
     * screen's timers decide what is shown.
     */
    @Test
    public void anUnknownRecordingIsRetriedOnceThenNotFoundAndTryAgainListensAgain() throws Exception {
        MainActivity main = guest();
        SongIdentifyActivity identify = openIdentify(main, R.id.layout_search_song);
        answerMicrophone(identify, PackageManager.PERMISSION_GRANTED);
        // Overwrites the file the app will upload, after permission is granted and before the
        // first timer fires.
        Files.write(recording(identify).toPath(), "street noise".getBytes(StandardCharsets.UTF_8));
        View searching = identify.findViewById(R.id.layout_searching), notFound = identify.findViewById(R.id.layout_not_found);

        // At 5 s the first attempt has gone out and failed, yet the searching layout is still up.
        listen(5);
        assertEquals(View.VISIBLE, searching.getVisibility());
        assertEquals(View.GONE, notFound.getVisibility());
        // At 14 s, 5 + 9, "not found" is still hidden; one more second, at 15 s, brings it up,
        // which pins the moment to exactly 15 s of listening.
        listen(9);
        assertEquals(View.GONE, notFound.getVisibility());
        listen(1);
        assertEquals(View.VISIBLE, notFound.getVisibility());
        assertEquals(View.GONE, searching.getVisibility());

        // "Try again" must return to searching at once, before any time passes.
        click(identify.findViewById(R.id.tv_try_again));
        assertEquals(View.VISIBLE, searching.getVisibility());
        assertEquals(View.GONE, notFound.getVisibility());
        listen(5);
        assertEquals(View.GONE, notFound.getVisibility());
        // The second round takes the same 15 s, 5 + 10, before "not found" shows again.
        listen(10);
        assertEquals(View.VISIBLE, notFound.getVisibility());
        // No result screen was started and no guest count recorded across both rounds.
        assertNull(shadowOf(Host.app()).getNextStartedActivity());
        assertEquals(0, guestCount(main));
    }

    @Test
    public void aDeniedMicrophoneClosesTheScreen() throws Exception {
        MainActivity main = guest();
        SongIdentifyActivity identify = openIdentify(main, R.id.layout_search_song);
        // Denial is delivered through `onRequestPermissionsResult`, and the screen is expected to
        // finish right then, with no further idling.
        answerMicrophone(identify, PackageManager.PERMISSION_DENIED);
        assertTrue(identify.isFinishing());
    }

    /** Close while listening drops the recording: nothing is uploaded and no result opens. */
    @Test
    public void closeWhileListeningUploadsNothing() throws Exception {
        // Closes at 2 s, before the 5 s point at which an upload would go out.
        MainActivity main = guest();
        ActivityController<SongIdentifyActivity> listening = listening(main, "s01.3gp");
        listen(2);
        click(listening.get().findViewById(R.id.close));
        assertTrue(listening.get().isFinishing());
        // Drives the rest of the lifecycle so that no timer left from the closed screen can still
        // act on it.
        listening.pause().stop().destroy();
        // Lets the 5 s mark pass; nothing may start even then.
        listen(5);
        assertNull(shadowOf(Host.app()).getNextStartedActivity());
        assertEquals(0, guestCount(main));
    }

    /** Leaving while listening drops the recording; back on the screen, "try again" listens anew. */
    @Test
    public void leavingWhileListeningOffersTryAgainOnReturn() throws Exception {
        ActivityController<SongIdentifyActivity> listening = listening(guest(), "s01.3gp");
        listen(2);
        // Stopped at 2 s, so the recording is dropped while the activity stays alive.
        listening.pause().stop();
        listen(5);
        // Back to the foreground through restart, the same controller and activity instance, which
        // now has to show "not found".
        listening.restart().start().resume();
        SongIdentifyActivity identify = listening.get();
        assertEquals(View.VISIBLE, identify.findViewById(R.id.layout_not_found).getVisibility());
        assertEquals(View.GONE, identify.findViewById(R.id.layout_searching).getVisibility());
        click(identify.findViewById(R.id.tv_try_again));
        // The clip file is still in place, so the fresh listen uploads it and the result opens
        // after 5 s.
        listen(5);
        assertEquals("Midnight Signals", text(Host.follow(SongResultActivity.class), R.id.tv_song_title));
    }

    /** A recognised song that YouTube has no video for leaves the searching screen for "try again". */
    @Test
    public void aRecognisedSongWithoutAVideoOffersTryAgain() throws Exception {
        // The clip is never uploaded: the reply is handed to the screen directly before the 5 s
        // timer fires.
        SongIdentifyActivity identify = listening(guest(), "s01.3gp").get();
        // A success reply for an upload (`AudioUpload`, status 200) naming a song the server's
        // video search has nothing for.
        identify.getWebResponse(new JSONObject().put("status", "success").put("result", new JSONObject()
                .put("artist", "Nobody Known").put("title", "Unheard Tune")).toString(), Utils.TYPE.AudioUpload, 200);
        // Lets any follow-up request the reply started be answered before the screen is checked.
        settle();
        assertEquals(View.VISIBLE, identify.findViewById(R.id.layout_not_found).getVisibility());
        assertEquals(View.GONE, identify.findViewById(R.id.layout_searching).getVisibility());
        assertNull(shadowOf(Host.app()).getNextStartedActivity());
    }

    @Test
    public void theResultShowsTheSongAndIsSavedForALoggedInUser() throws Exception {
        Activity intro = Host.launch();
        // A unique account per run, so the server's history for it starts empty and exactly one
        // saved song is expected below.
        String account = "j10-" + System.nanoTime() + "@example.com";
        click(intro.findViewById(R.id.google));
        Host.signIn(intro, account);
        // Read from the intro activity's context; it reports the login once the sign-in reply has
        // been processed.
        Session session = new Session(intro);
        await("login", session::getLoggedIn);
        MainActivity main = Host.follow(MainActivity.class);

        // Clip s14 is the one whose result has album, release date and lyrics, so every field of
        // the result card is checked here.
        SongResultActivity result = identify(main, R.id.layout_search_song, "s14.3gp");
        assertEquals("Silver Lining Road", text(result, R.id.tv_song_title));
        assertEquals("Silver Lining Road", text(result, R.id.tv_song_name));
        assertEquals("Orion Blake", text(result, R.id.tv_song_artist));
        assertEquals("Orion Blake", text(result, R.id.tv_artist_name));
        assertEquals("Constellations", text(result, R.id.tv_album_name));
        assertEquals("Released on 2013-11-03", text(result, R.id.tv_song_release_date));
        assertTrue(text(result, R.id.tv_lyrics).startsWith(" Silver Lining Road, Silver Lining Road\nI hear it"));
        ImageView picture = result.findViewById(R.id.image_artist);
        await("the artist's picture", () -> { // Picasso hands pictures on in batches, 200 ms of the clock apart
            // Each poll also moves the looper clock, so image loads scheduled on it are delivered;
            // the picture counts as loaded once it is no longer the placeholder resource.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return shadowOf(picture.getDrawable()).getCreatedFromResId() != R.drawable.dummy_image;
        });

        TextView lyrics = result.findViewById(R.id.tv_lyrics), readMore = result.findViewById(R.id.tv_read_lyrics);
        // The lyrics toggle between 5 and 15 visible lines, with the label switching between "Read
        // More" and "Read Less".
        assertEquals(5, lyrics.getMaxLines());
        assertEquals("Read More", readMore.getText().toString());
        click(readMore);
        assertEquals(15, lyrics.getMaxLines());
        assertEquals("Read Less", readMore.getText().toString());
        click(readMore);
        assertEquals(5, lyrics.getMaxLines());
        assertEquals("Read More", readMore.getText().toString());

        // Saving history is a request of its own, so it must be answered before the server is
        // queried.
        settle();
        // Read back with the user's token, since the history endpoint is per user.
        JSONArray saved = new JSONArray(server("api/playlists/user/history/get?type_of_history=audd_searched_song", session.gettoken()));
        assertEquals(1, saved.length());
        JSONObject song = saved.getJSONObject(0);
        assertEquals("Silver Lining Road", song.getString("name"));
        assertEquals("https://www.youtube.com/watch?v=PxZ9W3qLy7z", song.getString("url"));
        assertEquals("Orion Blake", song.getJSONObject("song_info").getString("artist_name"));
    }

    @Test
    public void theSongPlaysAndOpensInTheMusicServices() throws Exception {
        SongResultActivity result = identify(guest(), R.id.layout_search_song, "s01.3gp");
        TextView playPause = result.findViewById(R.id.tv_play_pause), repeat = result.findViewById(R.id.tv_add_playlist);
        // The icon is the view's background resource, so pause showing means the player started on
        // its own.
        assertEquals(R.drawable.ic_pause, icon(playPause));
        click(playPause);
        assertEquals(R.drawable.ic_play, icon(playPause));
        click(playPause);
        assertEquals(R.drawable.ic_pause, icon(playPause));

        click(repeat);
        assertEquals("Repeating On", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_repeat_one, icon(repeat));
        // Advances 31 s of the looper clock with repeat on; pausing afterwards works only because
        // playback restarted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        click(playPause); // the ended song started again, so it can be paused
        assertEquals(R.drawable.ic_play, icon(playPause));
        click(repeat);
        assertEquals("Repeat Off", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_repeat, icon(repeat));

        // Each call taps a row and takes the view intent it starts; the YouTube row opens a
        // `vnd.youtube:` URI, and the other rows open web links.
        assertEquals("vnd.youtube:GJMuHbEL31I", opened(result, R.id.layout_youtube));
        assertEquals("https://music.apple.com/us/song/nova-lane-midnight-signals/s01", opened(result, R.id.layout_apple_music));
        assertEquals("https://open.spotify.com/track/GJMuHbEL31I", opened(result, R.id.layout_spotify));
        assertEquals("https://soundcloud.com/nova-lane-midnight-signals", opened(result, R.id.layout_soundcloud));
    }

    /** The first song played asks an unrated user for a rating; a user who has rated is not asked. */
    @Test
    public void theFirstResultAsksForARatingUntilTheAppIsRated() throws Exception {
        SongResultActivity result = identify(guest(), R.id.layout_search_song, "s01.3gp");
        // The rating popup is already up once the first result has loaded.
        PopupWindow asked = shadowOf(Host.app()).getLatestPopupWindow();
        assertTrue(asked.isShowing());
        click(asked.getContentView().findViewById(R.id.not_now));
        // Sets the rated flag in the stored session, which the second play reads.
        new Session(result).setis_rated(true);
        RecyclerView grid = result.findViewById(R.id.recycler_top_songs);
        // Waits for the artist's two songs to load into the grid, so that child 1 exists.
        await("the artist's songs", () -> grid.getAdapter().getItemCount() == 2);
        click(grid.getChildAt(1)); // the second song played, which asks an unrated user again
        // The same popup object, not showing, means the rated user was not asked again.
        assertSame(asked, shadowOf(Host.app()).getLatestPopupWindow());
        assertFalse(asked.isShowing());
    }

    /** Play/pause tapped before the player is ready does nothing. */
    @Test
    public void playPauseBeforeThePlayerIsReadyDoesNothing() throws Exception {
        // Only `create()`, never started or resumed, and no idling, so the player has not been
        // prepared when the button is tapped.
        SongResultActivity result = Robolectric.buildActivity(SongResultActivity.class, new Intent(Host.app(), SongResultActivity.class)
                .putExtra("has_title", true).putExtra("title", "Midnight Signals").putExtra("yt_url", "GJMuHbEL31I")).create().get();
        TextView playPause = result.findViewById(R.id.tv_play_pause);
        int shown = icon(playPause);
        // A direct `performClick` without `click`, so no looper work can prepare the player
        // between the tap and the check.
        playPause.performClick();
        assertEquals(shown, icon(playPause));
    }

    @Test
    public void theArtistsSongsFillTheGridAndATilePlays() throws Exception {
        SongResultActivity result = identify(guest(), R.id.layout_search_song, "s01.3gp");
        assertEquals("by Nova Lane", text(result, R.id.tv_top_song_artist));
        RecyclerView grid = result.findViewById(R.id.recycler_top_songs);
        // The grid fills from a request of its own after the result shows, hence the wait.
        await("the artist's songs", () -> grid.getAdapter().getItemCount() == 2);
        assertEquals(View.VISIBLE, result.findViewById(R.id.layout_top_songs).getVisibility());
        assertEquals("Midnight Signals", ((TextView) grid.getChildAt(0).findViewById(R.id.tv_song_name)).getText().toString());
        assertEquals("Chasing Daylight", ((TextView) grid.getChildAt(1).findViewById(R.id.tv_song_name)).getText().toString());

        // Tapping a tile replaces the shown song; the share text and the service links follow the
        // new song.
        click(grid.getChildAt(1));
        assertEquals("Chasing Daylight", text(result, R.id.tv_song_name));
        assertEquals(View.GONE, result.findViewById(R.id.card_lyrics).getVisibility());
        assertTrue(shared(result).contains("https://www.youtube.com/watch?v=nK8Cl6J5ixa\n"));
        assertEquals("https://open.spotify.com/track/nK8Cl6J5ixa", opened(result, R.id.layout_spotify));
    }

    @Test
    public void theSongIsSharedEachWay() throws Exception {
        SongResultActivity result = identify(guest(), R.id.layout_search_song, "s01.3gp");
        // The app's link string is read from resources, so the check does not depend on its value.
        String message = "Check out this song\nhttps://www.youtube.com/watch?v=GJMuHbEL31I\nDiscovered with Music Player\n"
                + result.getString(R.string.app_link);
        ShadowActivity shadow = shadowOf(result);

        // Each share button is tapped in turn and its intent is taken at once, because
        // `getNextStartedActivity` returns started intents in order.
        click(result.findViewById(R.id.layout_share_message));
        Intent sms = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sms.getAction());
        assertEquals(message, sms.getStringExtra(Intent.EXTRA_TEXT));

        click(result.findViewById(R.id.layout_share_mail));
        Intent mail = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, mail.getAction());
        Intent mailed = mail.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("What's the song ", mailed.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(message, mailed.getStringExtra(Intent.EXTRA_TEXT));
        // The mail button started only its chooser.
        assertNull(shadow.getNextStartedActivity());

        click(result.findViewById(R.id.layout_share_twitter));
        Intent tweet = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, tweet.getAction());
        assertTrue(tweet.getDataString().startsWith("https://twitter.com/intent/tweet?text=Check+out+this+song%0Ahttps"));
        // The tweet intent is still started, and the toast reports that the app is missing, as no
        // activity resolves it on this host.
        assertEquals("Twitter app isn't found", ShadowToast.getTextOfLatestToast());

        click(result.findViewById(R.id.layout_share_whatsapp));
        Intent whatsapp = shadow.getNextStartedActivity();
        assertEquals("com.whatsapp", whatsapp.getPackage());
        assertEquals(message, whatsapp.getStringExtra(Intent.EXTRA_TEXT));

        // The generic share chooser carries the same message as the direct shares.
        assertEquals(message, shared(result));

        // The Facebook share checks this permission before it starts its activity.
        shadowOf(Host.app()).grantPermissions(Manifest.permission.INTERNET); // given at install on a device
        click(result.findViewById(R.id.layout_share_fb));
        Intent facebook = shadow.getNextStartedActivity();
        assertEquals("com.facebook.FacebookActivity", facebook.getComponent().getClassName());
        assertEquals("https://www.youtube.com/watch?v=GJMuHbEL31I", facebook.getBundleExtra("com.facebook.platform.protocol.METHOD_ARGS")
                .getBundle("params").getString("link"));
    }

    // --- helpers ---

    private static MainActivity guest() throws Exception {
        // Each call is a new device, so a guest's server count starts at zero.
        Activity intro = Host.launch();
        click(intro.findViewById(R.id.tv_guest));
        MainActivity main = Host.follow(MainActivity.class);
        // Lets Home's own startup requests be answered before the test goes on.
        settle();
        return main;
    }

    /** Taps the screen's identify button, lets the app listen to the clip and opens the result screen it starts. */
    private static SongResultActivity identify(Activity screen, int button, String clip) throws Exception {
        // The button opens the identify screen, which at once asks for the microphone.
        SongIdentifyActivity identify = openIdentify(screen, button);
        answerMicrophone(identify, PackageManager.PERMISSION_GRANTED);
        // Replaces the recording with the clip, so the upload at 5 s sends known audio.
        Files.copy(Paths.get("stubs/server/data/clips", clip), recording(identify).toPath(), StandardCopyOption.REPLACE_EXISTING);
        // Five seconds is when the screen stops listening and uploads; `settle` then waits for the
        // reply that starts the result screen.
        listen(5);
        // The identify screen closes as it hands over to the result.
        assertTrue(identify.isFinishing());
        SongResultActivity result = Host.follow(SongResultActivity.class);
        // The result screen's own requests (lyrics, grid, history) are answered before any checks.
        settle();
        return result;
    }

    /** Opens the identify screen from Home's button as Android would, keeping its controller, and lets it listen to the clip. */
    private static ActivityController<SongIdentifyActivity> listening(Activity screen, String clip) throws Exception {
        // Unlike `openIdentify`, this builds the activity itself and keeps the controller, so
        // tests can pause, stop, restart or destroy it.
        click(screen.findViewById(R.id.layout_search_song));
        ActivityController<SongIdentifyActivity> controller = Robolectric.buildActivity(SongIdentifyActivity.class,
                shadowOf(Host.app()).getNextStartedActivity()).setup();
        // Runs work posted during setup before the permission is answered.
        Host.idle();
        answerMicrophone(controller.get(), PackageManager.PERMISSION_GRANTED);
        // No `listen` call here; the caller decides how much time passes.
        Files.copy(Paths.get("stubs/server/data/clips", clip), recording(controller.get()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        return controller;
    }

    /**
     * Taps the button and opens the identify activity the tap started, failing if a different
     * activity was started.
     */
    private static SongIdentifyActivity openIdentify(Activity screen, int button) {
        click(screen.findViewById(button));
        return Host.follow(SongIdentifyActivity.class);
    }

    /** The system's answer to the app's RECORD_AUDIO request, as the user gave it. */
    private static void answerMicrophone(Activity identify, int answer) {
        // The screen must have asked for the microphone alone; any other request fails the array
        // check.
        ShadowActivity.PermissionsRequest asked = shadowOf(identify).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO}, asked.requestedPermissions);
        // The permission is set on the application as well, so later checks by the app agree with
        // the answer given.
        if (answer == PackageManager.PERMISSION_GRANTED) shadowOf(Host.app()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        else shadowOf(Host.app()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        // Removes the permission dialog's intent from the started queue, so later
        // `getNextStartedActivity` calls see only the app's own screens.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(identify).getNextStartedActivity().getAction());
        // Answers with the request code the activity used, so the activity handles this result as
        // the reply to its own request.
        identify.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{answer});
        Host.idle();
    }

    /** Where the microphone's recording goes (MediaRecorder writes nothing on this host). */
    private static File recording(Activity identify) {
        // Inside the activity's external cache directory; the test writes this file before the 5 s
        // upload reads it.
        return new File(identify.getExternalCacheDir(), "audiorecordtest.3gp");
    }

    /** Lets `seconds` of the app's time pass, then waits for the requests that started to be answered. */
    private static void listen(int seconds) {
        // Only the main looper's clock moves; background requests take real time, which `settle`
        // then waits for.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        settle();
    }

    /** Waits until the requests on their way are answered and their replies shown (a reply may send more). */
    private static void settle() {
        // Loops because `idle` may deliver a reply that starts another request; it ends only when
        // a full idle leaves no request pending.
        do {
            // Fails after `Host.await`'s 20 s limit if a request never completes.
            await("the server's replies", () -> pending.get() == 0);
            Host.idle();
        } while (pending.get() > 0);
    }

    /**
     * Fails with a class cast if the view is not a TextView.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Compares resource ids rather than drawables, so a play/pause or repeat state is read by
     * which drawable was set.
     */
    private static int icon(View view) {
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    /** The link a music-service row opens. */
    private static String opened(Activity activity, int row) {
        // Taps the row and takes the intent it started, which must be a plain view intent.
        click(activity.findViewById(row));
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        return view.getDataString();
    }

    /** The text the generic share chooser (tv_share) hands on. */
    private static String shared(Activity activity) {
        // Expects a chooser wrapping a send intent and returns the message inside it.
        click(activity.findViewById(R.id.tv_share));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send.getStringExtra(Intent.EXTRA_TEXT);
    }

    /**
     * Wraps checked exceptions because this runs inside `BooleanSupplier` lambdas passed to
     * `await`.
     */
    private static int guestCount(Activity activity) {
        try {
            // The guest count is kept per device id, which `Host.launch` makes fresh for each
            // test.
            return new JSONObject(server("api/users/get/gest_user/count/" + Utils.deviceID(activity), null)).getInt("count");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Issues a plain GET against the app's own server base and returns the body decoded as UTF-8.
     */
    private static String server(String path, String token) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(URI.www + path).openConnection();
        // The header is sent only when a token is given; guest endpoints are read without one.
        if (token != null) connection.setRequestProperty("Authorization", "Token " + token);
        // `getInputStream` throws on an error status, which fails the test; the stream is closed
        // after reading.
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
