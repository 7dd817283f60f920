/*
 * Exercises the song player screen, the mini player service FloatingWindow and the larger overlay
 * service MusicPlayerActivity_2 against a local server, under Robolectric. Tests reach the player
 * from Home or a chart list. They advance virtual time with seconds() to make songs end, and they
 * read state from text views, background drawables and the windows a service added. Services are
 * not run by the framework here: service() takes the recorded start, Host.followService creates
 * the object, and later starts and onDestroy calls are delivered by hand. Server state, such as
 * the recently played history, is read back over HTTP with get().
 */
package com.Player.whatsthesongdevelopment;

import static com.Player.whatsthesongdevelopment.Host.await;
import static com.Player.whatsthesongdevelopment.Host.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.Player.whatsthesongdevelopment.Activity.AllDefaultPlaylist;
import com.Player.whatsthesongdevelopment.Activity.FloatingWindow;
import com.Player.whatsthesongdevelopment.Activity.MainActivity;
import com.Player.whatsthesongdevelopment.Activity.MusicPlayerActivity;
import com.Player.whatsthesongdevelopment.Activity.MusicPlayerActivity_2;
import com.Player.whatsthesongdevelopment.Activity.SongPlaylist;
import com.Player.whatsthesongdevelopment.Activity.TrendingSongPlaylist;
import com.Player.whatsthesongdevelopment.Fragment.Home;
import com.Player.whatsthesongdevelopment.Fragment.Trending;
import com.Player.whatsthesongdevelopment.Model.Video;
import com.Talrolio.FreeMusic.MusicPlayer.NewSongs.Music.Player.R;
import com.pierfrancescosoffritti.youtubeplayer.player.YouTubePlayerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Scanner;
import java.util.UUID;

/** J19-J24 and J39: the player, its controls, the mini player and the overlay player service. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    /**
     * The overlay services answer "ping" through the process-wide LocalBroadcastManager until they
     * are destroyed; a test process outlives each test's services, so each test starts with none.
     */
    @Before
    @After
    public void forgetRunningServices() throws Exception {
        // Clearing the private static singleton makes the next getInstance build a new manager.
        // That drops receivers left by one test's services, so they never answer broadcasts in
        // another test; running both before and after covers either order.
        Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void songFromHomePlaysQueuesSavesHistoryAndAdvances() throws Exception {
        // A random account keeps songs that earlier runs saved to recently played from satisfying
        // this test's history checks.
        MainActivity main = main("j19-" + UUID.randomUUID().toString().substring(0, 8) + "@example.com");
        MusicPlayerActivity player = playFromHome(main, 2);
        RecyclerView queue = player.findViewById(R.id.recycler_playlist_songs);
        // The queue holds Home's ten trending rows, and the player shows row 2's title and artist.
        assertEquals(10, queue.getAdapter().getItemCount());
        assertEquals(title(queue, 2), text(player, R.id.tv_song_name));
        assertEquals(text(row(queue, 2), R.id.tv_artist), text(player, R.id.tv_song_artist));
        String token = new Session(main).gettoken();
        // await polls the server's recently played list with the session token until it holds the
        // song's name as a JSON field.
        await("recently played saved", () -> played(token).contains("\"name\":\"" + title(queue, 2) + "\""));
        // each end plays the first song not played yet: 0, 1, then 3 (2 was played)
        for (int next : new int[]{0, 1, 3}) {
            // Thirty seconds of virtual time is enough for the playing song to end and the player
            // to move on.
            seconds(30);
            assertEquals(title(queue, next), text(player, R.id.tv_song_name));
            assertEquals(text(row(queue, next), R.id.tv_artist), text(player, R.id.tv_song_artist));
        }
        // A song reached by an end is saved to history as well, not only the tapped one.
        await("advanced song saved", () -> played(token).contains("\"name\":\"" + title(queue, 3) + "\""));
    }

    @Test
    public void playAllAndShufflePlayTheWholePlaylist() throws Exception {
        SongPlaylist list = songPlaylist();
        RecyclerView songs = list.findViewById(R.id.recycler_playlist_songs);
        List<String> names = new ArrayList<>();
        // The list's row order, read before anything plays, is the reference order.
        for (int i = 0; i < songs.getAdapter().getItemCount(); i++) names.add(title(songs, i));
        click(list.findViewById(R.id.layout_play));
        MusicPlayerActivity player = Host.follow(MusicPlayerActivity.class);
        RecyclerView queue = player.findViewById(R.id.recycler_playlist_songs);
        assertEquals(names.size(), queue.getAdapter().getItemCount());
        assertEquals(names.get(0), text(player, R.id.tv_song_name));

        click(list.findViewById(R.id.tv_shuffle));
        player = Host.follow(MusicPlayerActivity.class);
        queue = player.findViewById(R.id.recycler_playlist_songs);
        List<String> shuffled = new ArrayList<>();
        for (int i = 0; i < queue.getAdapter().getItemCount(); i++) shuffled.add(title(queue, i));
        assertEquals(new HashSet<>(names), new HashSet<>(shuffled));
        // The shuffled queue holds the same titles in another order and opens at its own first
        // song.
        assertNotEquals(names, shuffled);
        assertEquals(shuffled.get(0), text(player, R.id.tv_song_name));

        // back on the list, whose rows keep their order: a tapped row plays on from its place in the shuffled queue
        int r = 0;
        while (shuffled.indexOf(title(songs, r)) == r || shuffled.indexOf(title(songs, r)) == shuffled.size() - 1) r++;
        // The loop picked the first list row whose shuffled position differs from its list
        // position and is not last. For example, list A, B, C shuffled to C, A, B gives r = 0, so
        // A is tapped and next must give B. Tapping and then pressing next therefore tells the
        // shuffled queue apart from list order.
        String tapped = title(songs, r);
        click(row(songs, r).findViewById(R.id.layout));
        player = Host.follow(MusicPlayerActivity.class);
        assertEquals(tapped, text(player, R.id.tv_song_name));
        click(player.findViewById(R.id.tv_next));
        assertEquals(shuffled.get(shuffled.indexOf(tapped) + 1), text(player, R.id.tv_song_name));
    }

    @Test
    public void playerControlsAndTheListEnds() throws Exception {
        MusicPlayerActivity player = playFromHome(main(null), 9);
        RecyclerView queue = player.findViewById(R.id.recycler_playlist_songs);
        View playPause = player.findViewById(R.id.tv_play_pause);
        // icon() reads the button's background resource: pause while playing, play while paused.
        assertEquals(R.drawable.ic_pause, icon(playPause));
        click(playPause);
        assertEquals(R.drawable.ic_play, icon(playPause));
        click(playPause);
        assertEquals(R.drawable.ic_pause, icon(playPause));

        // Row 9 is the last of ten, so next only toasts and the song stays.
        click(player.findViewById(R.id.tv_next));
        assertEquals("Last song in list", ShadowToast.getTextOfLatestToast());
        assertEquals(title(queue, 9), text(player, R.id.tv_song_name));
        click(player.findViewById(R.id.tv_previous));
        assertEquals(title(queue, 8), text(player, R.id.tv_song_name));

        click(row(queue, 0).findViewById(R.id.layout));
        assertEquals(title(queue, 0), text(player, R.id.tv_song_name));
        assertEquals(text(row(queue, 0), R.id.tv_artist), text(player, R.id.tv_song_artist));
        // From row 0, previous toasts instead of wrapping around to the end.
        click(player.findViewById(R.id.tv_previous));
        assertEquals("First song in list", ShadowToast.getTextOfLatestToast());
        click(player.findViewById(R.id.tv_next));
        assertEquals(title(queue, 1), text(player, R.id.tv_song_name));

        // Shuffling puts queue row 0 on screen. title re-reads the row, so the comparison uses the
        // queue as it stands after the shuffle.
        click(player.findViewById(R.id.layout_shuffle));
        assertEquals(title(queue, 0), text(player, R.id.tv_song_name));

        YouTubePlayerView video = player.findViewById(R.id.youtube_player_view);
        video.enterFullScreen(); // as the player's own full-screen button does
        assertEquals(View.GONE, player.findViewById(R.id.card_player_controls).getVisibility());
        assertEquals(View.GONE, player.findViewById(R.id.tv_pip).getVisibility());
        // Full screen hides the controls and the picture-in-picture button and requests
        // orientation 0, the platform's landscape value. Leaving full screen restores the controls
        // and orientation 1, portrait.
        assertEquals(0, player.getRequestedOrientation());
        video.exitFullScreen();
        assertEquals(View.VISIBLE, player.findViewById(R.id.card_player_controls).getVisibility());
        assertEquals(1, player.getRequestedOrientation());

        click(player.findViewById(R.id.tv_close));
        assertTrue(player.isFinishing());
    }

    @Test
    public void playerOpenedWithoutASongOpensAndCloses() {
        // Built straight from an intent with no extras, the player must still open and close.
        MusicPlayerActivity player = Robolectric.buildActivity(MusicPlayerActivity.class, new Intent(Host.app(), MusicPlayerActivity.class)).setup().get();
        click(player.findViewById(R.id.tv_close));
        assertTrue(player.isFinishing());
    }

    @Test
    public void playNextOpensThePlayerOrQueuesInTheMiniPlayerWhileItRuns() throws Exception {
        SongPlaylist list = songPlaylist();
        RecyclerView songs = list.findViewById(R.id.recycler_playlist_songs);
        // With no mini player running, Play next from a row's menu opens the player on that song.
        menu(songs, 5, R.id.tv_next);
        MusicPlayerActivity player = Host.follow(MusicPlayerActivity.class);
        assertEquals(title(songs, 5), text(player, R.id.tv_song_name));
        // LocalBroadcastManager.sendBroadcast returns false when no receiver matches, so this
        // proves the list did not leave its "pong" listener registered.
        assertFalse("pong receiver left registered", LocalBroadcastManager.getInstance(Host.app()).sendBroadcast(new Intent("pong")));

        // With the overlay permission granted, the picture-in-picture button starts FloatingWindow
        // instead of asking for the permission.
        ShadowSettings.setCanDrawOverlays(true);
        click(player.findViewById(R.id.tv_pip));
        FloatingWindow mini = service(FloatingWindow.class);
        View window = overlay(mini);
        assertEquals(title(songs, 5), text(window, R.id.tv_song_title));

        menu(songs, 7, R.id.tv_next);
        // While the mini player runs, Play next starts no screen; it sends a start to
        // FloatingWindow instead.
        assertNull(shadowOf(Host.app()).getNextStartedActivity());
        Intent queued = shadowOf(Host.app()).getNextStartedService();
        assertEquals(FloatingWindow.class.getName(), queued.getComponent().getClassName());
        mini.onStartCommand(queued, 0, 2); // the running service gets the start
        // After 30 s the mini player's current song has ended, and the queued row 7 takes its
        // place.
        seconds(30);
        assertEquals(title(songs, 7), text(window, R.id.tv_song_title));

        click(window.findViewById(R.id.tv_close));
        assertTrue(shadowOf(mini).isStoppedBySelf());
        mini.onDestroy(); // as Android does once the service has stopped itself
        // Once the service is destroyed, Play next goes back to opening the player.
        menu(songs, 8, R.id.tv_next);
        player = Host.follow(MusicPlayerActivity.class);
        assertEquals(title(songs, 8), text(player, R.id.tv_song_name));
    }

    /** J22 from Home's recently-played card: queued while the mini player runs, the player once it is closed, no "pong" receiver left. */
    @Test
    public void playNextFromHomesCardFollowsTheMiniPlayerAndLeavesNoReceiver() throws Exception {
        Activity intro = Host.launch();
        click(intro.findViewById(R.id.google));
        Host.signIn(intro, "j22-" + UUID.randomUUID().toString().substring(0, 8) + "@example.com");
        await("login", new Session(intro)::getLoggedIn);
        // The main screen is built from the intent the intro started, not followed, so the test
        // holds its controller and can pause and resume it later.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, shadowOf(Host.app()).getNextStartedActivity()).setup();
        MusicPlayerActivity player = playFromHome(main.get(), 2);
        String token = new Session(player).gettoken(), song = text(player, R.id.tv_song_name);
        // Home shows the recently played card only after the server holds a song for this account.
        await("recently played saved", () -> played(token).contains("\"name\":\"" + song + "\""));
        ShadowSettings.setCanDrawOverlays(true);
        click(player.findViewById(R.id.tv_pip));
        FloatingWindow mini = service(FloatingWindow.class);
        main.pause().resume(); // back on the main screen, Home shows the card
        View home = main.get().getSupportFragmentManager().getFragments().get(0).getView();
        await("recently played card", () -> home.findViewById(R.id.card_recently_played).getVisibility() == View.VISIBLE);

        shadowOf(Host.app()).clearNextStartedActivities(); // the intro's sign-in screen is still listed
        click(home.findViewById(R.id.dot));
        // The card's dot menu offers Play next. While the mini player runs, it must queue the song
        // to FloatingWindow rather than open the player.
        click(shadowOf(Host.app()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_next));
        assertNull(shadowOf(Host.app()).getNextStartedActivity());
        assertEquals(FloatingWindow.class.getName(), nextService().getComponent().getClassName());

        click(overlay(mini).findViewById(R.id.tv_close));
        mini.onDestroy(); // as Android does once the service has stopped itself
        click(home.findViewById(R.id.dot));
        click(shadowOf(Host.app()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_next));
        // After the mini player closes, the same menu opens the player on the card's song, the one
        // saved earlier.
        assertEquals(song, Host.follow(MusicPlayerActivity.class).<TextView>findViewById(R.id.tv_song_name).getText().toString());
        assertFalse("a pong receiver is still registered", LocalBroadcastManager.getInstance(Host.app()).sendBroadcast(new Intent("pong")));
    }

    @Test
    public void playNextFromTheBuiltInAndGenreListsLeavesNoReceiverBehind() throws Exception {
        MainActivity main = main(null);
        // The built-in trending list and the first genre's list are both opened first, and then
        // each is checked the same way.
        List<Activity> lists = new ArrayList<>();
        click(fragment(main, Home.class).findViewById(R.id.tv_see_trending_songs));
        lists.add(Host.follow(AllDefaultPlaylist.class));
        click(main.findViewById(R.id.layout_trending));
        RecyclerView genres = fragment(main, Trending.class).findViewById(R.id.recycler_genres);
        // await polls until the trending tab's genre feed has rows to tap.
        await("trending feed", () -> genres.getAdapter().getItemCount() > 0);
        click(row(genres, 0).findViewById(R.id.layout));
        lists.add(Host.follow(TrendingSongPlaylist.class));
        for (Activity list : lists) {
            RecyclerView songs = list.findViewById(R.id.recycler_playlist_songs);
            await("songs", () -> songs.getAdapter().getItemCount() > 0);
            menu(songs, 1, R.id.tv_next);
            assertEquals(title(songs, 1), text(Host.follow(MusicPlayerActivity.class), R.id.tv_song_name));
            // Each list must remove its "pong" receiver once the player opens.
            assertFalse(list + " left its pong receiver", LocalBroadcastManager.getInstance(Host.app()).sendBroadcast(new Intent("pong")));
        }
    }

    @Test
    public void miniPlayerPlaysOnAndExpandsBackAtTheSameSong() throws Exception {
        MusicPlayerActivity player = playFromHome(main(null), 0);
        RecyclerView queue = player.findViewById(R.id.recycler_playlist_songs);
        String second = title(queue, 1), secondArtist = text(row(queue, 1), R.id.tv_artist);
        // Ten seconds into the song, it is handed to the mini player and the player screen
        // finishes.
        seconds(10);
        ShadowSettings.setCanDrawOverlays(true);
        click(player.findViewById(R.id.tv_pip));
        assertTrue(player.isFinishing());
        FloatingWindow mini = service(FloatingWindow.class);
        View window = overlay(mini);
        assertEquals(title(queue, 0), text(window, R.id.tv_song_title));

        View playPause = window.findViewById(R.id.tv_play_pause);
        assertEquals(R.drawable.ic_pause, icon(playPause)); // the window opens playing
        click(playPause);
        assertEquals(R.drawable.ic_play, icon(playPause));
        click(playPause);
        assertEquals(R.drawable.ic_pause, icon(playPause));

        Thread.sleep(350); // the drag listener ignores the first 300 ms
        View top = window.findViewById(R.id.layout_top);
        WindowManager.LayoutParams at = (WindowManager.LayoutParams) window.getLayoutParams();
        int x = at.x, y = at.y;
        // A drag from (100, 20) to (160, 50) on the top bar must move the window by the same 60
        // and 30 pixels.
        top.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 20, 0));
        top.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 160, 50, 0));
        top.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 160, 50, 0));
        at = (WindowManager.LayoutParams) window.getLayoutParams();
        assertEquals(x + 60, at.x);
        assertEquals(y + 30, at.y);
        // Dragging must not stop the service.
        assertFalse(shadowOf(mini).isStoppedBySelf());

        // handed over at 10 s, the song ends 20 s later and the mini player goes on
        seconds(19);
        // 10 + 19 = 29 s is still inside the song. Two more seconds reach 31 s, past its end, so
        // row 1 plays.
        assertEquals(title(queue, 0), text(window, R.id.tv_song_title));
        seconds(2);
        assertEquals(second, text(window, R.id.tv_song_title));

        // Expand stops the service and reopens the player on the mini player's song and artist.
        click(window.findViewById(R.id.tv_expand));
        assertTrue(shadowOf(mini).isStoppedBySelf());
        MusicPlayerActivity back = Host.follow(MusicPlayerActivity.class);
        assertEquals(second, text(back, R.id.tv_song_name));
        assertEquals(secondArtist, text(back, R.id.tv_song_artist));
        click(back.findViewById(R.id.tv_next));
        assertEquals(title(queue, 2), text(back, R.id.tv_song_name));
        // the next song after an end starts from 0, not from the handed-over second
        seconds(30);
        assertEquals(title(queue, 0), text(back, R.id.tv_song_name));
        // Row 0 still plays at 35 s; a start taken from the handed-over second would have ended it
        // sooner.
        seconds(5);
        assertEquals(title(queue, 0), text(back, R.id.tv_song_name));
        // so does a tapped row
        click(row(back.findViewById(R.id.recycler_playlist_songs), 4).findViewById(R.id.layout));
        // Row 4 still plays 27 s after the tap; started from an earlier offset, it would already
        // have ended.
        seconds(27);
        assertEquals(title(queue, 4), text(back, R.id.tv_song_name));
    }

    @Test
    public void pictureInPictureAsksForTheOverlayPermission() throws Exception {
        MusicPlayerActivity player = playFromHome(main(null), 4);
        String song = text(player, R.id.tv_song_name);
        click(player.findViewById(R.id.tv_pip));
        // Without the permission, the button asks with startActivityForResult for the overlay
        // settings screen for this package.
        Intent asked = shadowOf(player).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, asked.getAction());
        assertEquals(Uri.parse("package:" + Host.app().getPackageName()), asked.getData());
        // A cancelled answer while the permission is still missing starts no service and keeps the
        // screen open.
        shadowOf(player).receiveResult(asked, Activity.RESULT_CANCELED, null);
        assertNull(nextService());
        assertFalse(player.isFinishing());

        click(player.findViewById(R.id.tv_pip));
        asked = shadowOf(player).getNextStartedActivityForResult().intent;
        ShadowSettings.setCanDrawOverlays(true);
        // The result code is CANCELED both times, so the permission check itself is what moves the
        // song to the overlay.
        shadowOf(player).receiveResult(asked, Activity.RESULT_CANCELED, null);
        Host.idle();
        assertTrue(player.isFinishing());
        assertEquals(song, text(overlay(service(FloatingWindow.class)), R.id.tv_song_title));
    }

    @Test
    public void backWhilePlayingMovesToTheMiniPlayer() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        MainActivity main = main(null);
        MusicPlayerActivity paused = playFromHome(main, 1);
        // A paused player goes back normally; only a playing one hands its song to the mini
        // player.
        click(paused.findViewById(R.id.tv_play_pause));
        paused.onBackPressed();
        Host.idle();
        assertTrue(paused.isFinishing());
        assertNull(nextService());

        MusicPlayerActivity playing = playFromHome(main, 3);
        String song = text(playing, R.id.tv_song_name);
        playing.onBackPressed();
        Host.idle();
        assertTrue(playing.isFinishing());
        assertEquals(song, text(overlay(service(FloatingWindow.class)), R.id.tv_song_title));
    }

    @Test
    public void backWhilePlayingWithoutThePermissionAsksForItAndThenMoves() throws Exception {
        MusicPlayerActivity playing = playFromHome(main(null), 3);
        String song = text(playing, R.id.tv_song_name);
        playing.onBackPressed();
        // Back without the permission asks for it the same way the button does.
        Intent asked = shadowOf(playing).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, asked.getAction());
        assertFalse(playing.isFinishing()); // the screen waits for the answer
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(playing).receiveResult(asked, Activity.RESULT_CANCELED, null);
        Host.idle();
        assertTrue(playing.isFinishing());
        assertEquals(song, text(overlay(service(FloatingWindow.class)), R.id.tv_song_title));
    }

    @Test
    public void shareFromTheSongMenuAndThePlayer() throws Exception {
        SongPlaylist list = songPlaylist();
        // The chart's song URLs are read from the server so the shared text can be matched: index
        // 0 for the first song, 3 for the fourth.
        JSONArray chart = new JSONObject(get("api/playlists/songs?content_type=chart&object_id=ch1&limit=50", "")).getJSONArray("results");
        String first = chart.getJSONObject(0).getString("url"), fourth = chart.getJSONObject(3).getString("url");
        menu(list.findViewById(R.id.recycler_playlist_songs), 3, R.id.tv_share);
        assertTrue(sharedText().contains(fourth));

        click(list.findViewById(R.id.layout_play));
        MusicPlayerActivity player = Host.follow(MusicPlayerActivity.class);
        // The player's share button shares the playing song, which is row 0 after Play all.
        click(player.findViewById(R.id.layout_share));
        assertTrue(sharedText().contains(first));
        menu(player.findViewById(R.id.recycler_playlist_songs), 3, R.id.tv_share);
        assertTrue(sharedText().contains(fourth));
    }

    @Test
    public void overlayPlayerServiceShowsFullAndSmallViews() throws Exception {
        Host.launch();
        // Nothing in the app calls Home.checkDrawOverlayPermission, so the service is started
        // with the intent Home.openFloatingWindow builds, for the first trending song.
        JSONArray feed = new JSONObject(get("api/playlists/home", "")).getJSONArray("trending_songs");
        // Builds the same Video list that homeSongs builds from Home's trending feed.
        ArrayList<Video> songs = new ArrayList<>();
        for (int i = 0; i < feed.length(); i++) {
            Video song = new Video();
            song.setId(feed.getJSONObject(i).getString("id"));
            song.setSong_name(feed.getJSONObject(i).getString("name"));
            song.setSong_url(feed.getJSONObject(i).getString("url"));
            song.setSong_image(feed.getJSONObject(i).getString("thumb_nail"));
            songs.add(song);
        }
        Intent intent = new Intent(Host.app(), MusicPlayerActivity_2.class);
        intent.putExtra("songName", songs.get(0).getSong_name());
        intent.putExtra("songId", songs.get(0).getId());
        intent.putExtra("song_url", songs.get(0).getSong_url());
        intent.putExtra("song_time", "0");
        intent.putExtra("Song_image", songs.get(0).getSong_image());
        intent.putParcelableArrayListExtra("song_list", songs);
        intent.putExtra("is_song", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Host.app().startService(intent);
        // service() consumes the start that startService recorded and has Host.followService
        // create and start the service object.
        MusicPlayerActivity_2 service = service(MusicPlayerActivity_2.class);

        View window = overlay(service);
        RecyclerView queue = window.findViewById(R.id.recycler_playlist_songs);
        assertEquals(songs.size(), queue.getAdapter().getItemCount());
        assertEquals(songs.get(0).getSong_name(), text(window, R.id.tv_song_name));
        // The service opens in its full view, with song info shown and the bottom bar hidden. Its
        // width is kept for comparison after shrinking.
        assertEquals(View.VISIBLE, window.findViewById(R.id.layout_song_info).getVisibility());
        assertEquals(View.GONE, window.findViewById(R.id.layout_bottom).getVisibility());
        int fullWidth = window.getLayoutParams().width;
        click(window.findViewById(R.id.tv_next));
        assertEquals(songs.get(1).getSong_name(), text(window, R.id.tv_song_name));

        click(window.findViewById(R.id.tv_pip));
        assertEquals(View.GONE, window.findViewById(R.id.layout_song_info).getVisibility());
        assertEquals(View.VISIBLE, window.findViewById(R.id.layout_bottom).getVisibility());
        assertEquals(songs.get(1).getSong_name(), text(window, R.id.tv_song_title));
        // The small view is 40 % of the full width, truncated to an int; for example, a full width
        // of 1000 gives 400.
        assertEquals((int) (fullWidth * 0.4f), overlay(service).getLayoutParams().width);

        click(window.findViewById(R.id.tv_expand));
        // Expand opens the main screen and restores the full view and width.
        assertEquals(MainActivity.class.getName(), shadowOf(Host.app()).getNextStartedActivity().getComponent().getClassName());
        assertEquals(View.VISIBLE, window.findViewById(R.id.layout_song_info).getVisibility());
        assertEquals(fullWidth, overlay(service).getLayoutParams().width);

        // a tapped row plays from 0 and becomes the position next counts from
        seconds(10);
        // The tap comes 10 s into song 1. Song 4 still playing 27 s later shows it started from 0,
        // since a kept 10 s offset would put it at 37 s, past its end.
        click(row(queue, 4).findViewById(R.id.layout));
        seconds(27);
        assertEquals(songs.get(4).getSong_name(), text(window, R.id.tv_song_name));
        click(window.findViewById(R.id.tv_next));
        assertEquals(songs.get(5).getSong_name(), text(window, R.id.tv_song_name));
        // so does the song an end moves on to (0, 1, 4 and 5 were played)
        seconds(31);
        // 31 s ends song 5. Songs 0, 1, 4 and 5 were played, so the first unplayed song is 2, and
        // next then moves to 3.
        assertEquals(songs.get(2).getSong_name(), text(window, R.id.tv_song_name));
        click(window.findViewById(R.id.tv_next));
        assertEquals(songs.get(3).getSong_name(), text(window, R.id.tv_song_name));

        service.onDestroy(); // as Android does once the service is stopped
        // After onDestroy the "ping" receiver is gone, so sendBroadcast finds no match.
        assertFalse(LocalBroadcastManager.getInstance(Host.app()).sendBroadcast(new Intent("ping")));
    }

    @Test
    public void overlayServicesRestartedWithoutAnIntentStop() {
        for (Class<? extends Service> cls : Arrays.asList(FloatingWindow.class, MusicPlayerActivity_2.class)) {
            // Each overlay service is created without a start and then given a null intent.
            Service restarted = Robolectric.buildService(cls).create().get();
            restarted.onStartCommand(null, 0, 1); // as Android restarts a sticky service after killing its process
            assertTrue(shadowOf(restarted).isStoppedBySelf());
        }
    }

    @Test
    public void aSecondSongReplacesTheOverlayAndReleasesItsPlayer() throws Exception {
        ArrayList<Video> songs = homeSongs();
        for (Class<? extends Service> cls : Arrays.asList(FloatingWindow.class, MusicPlayerActivity_2.class)) {
            Host.app().startService(songStart(cls, songs, 0));
            Service service = service(cls);
            View first = overlay(service);
            seconds(10);
            // A second start, 10 s into song 0, must remove the first overlay window from the
            // window manager.
            service.onStartCommand(songStart(cls, songs, 1), 0, 2);
            Host.idle();
            ShadowWindowManagerImpl windows = Shadow.extract(service.getSystemService(Context.WINDOW_SERVICE));
            assertFalse(windows.getViews().contains(first));
            // the first song would have ended 20 s later and moved the queue on
            seconds(25);
            // Another 25 s puts song 0 at 35 s, past its end, while song 1 is only at 25 s. Song 1
            // still showing means the first song's player no longer moves the queue.
            assertEquals(songs.get(1).getSong_name(), text(overlay(service), R.id.tv_song_title));
            service.onDestroy();
        }
    }

    @Test
    public void overlayQueuesTakeAddsWithoutSongs() throws Exception {
        ArrayList<Video> songs = homeSongs();
        for (Class<? extends Service> cls : Arrays.asList(FloatingWindow.class, MusicPlayerActivity_2.class)) {
            Host.app().startService(songStart(cls, songs, 0));
            Service service = service(cls);
            // Adds that carry no song_list arrive twice, with different start ids, and must leave
            // the queue as it was; the third add carries only song 5.
            Intent none = new Intent(Host.app(), cls).putExtra("is_song_add", true).putExtra("is_song", false);
            service.onStartCommand(none, 0, 2);
            service.onStartCommand(none, 0, 3);
            ArrayList<Video> next = new ArrayList<>(songs.subList(5, 6));
            service.onStartCommand(new Intent(none).putParcelableArrayListExtra("song_list", next), 0, 4);
            seconds(31); // the first song ends and the added one plays
            assertEquals(songs.get(5).getSong_name(), text(overlay(service), R.id.tv_song_title));
            service.onDestroy();
        }
    }

    // ---- helpers

    private static MainActivity main(String account) throws Exception {
        // With no account the guest button is used. Otherwise the Google button and Host.signIn
        // run, and the helper waits for the session to report a login before following to the main
        // screen.
        Activity intro = Host.launch();
        if (account == null) {
            click(intro.findViewById(R.id.tv_guest));
        } else {
            click(intro.findViewById(R.id.google));
            Host.signIn(intro, account);
            Session session = new Session(intro);
            await("login", session::getLoggedIn);
        }
        return Host.follow(MainActivity.class);
    }

    private static View fragment(MainActivity main, Class<? extends Fragment> cls) {
        // Returns the view of the first fragment of that class and fails the test if none is
        // attached.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) if (cls.isInstance(f)) return f.getView();
        throw new AssertionError("no tab " + cls.getSimpleName());
    }

    /** Taps Home's trending row i and opens the player it starts. */
    private static MusicPlayerActivity playFromHome(MainActivity main, int i) {
        View home = null;
        // If no Home fragment is attached, home stays null and the next line throws.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) if (f instanceof Home) home = f.getView();
        RecyclerView trending = home.findViewById(R.id.recycler_trending);
        // Rows come from the server, so the tap waits until the adapter holds at least one.
        await("home feed", () -> trending.getAdapter().getItemCount() > 0);
        click(row(trending, i).findViewById(R.id.layout));
        return Host.follow(MusicPlayerActivity.class);
    }

    /** A guest opens Home's first chart (SongPlaylist) and waits for its songs. */
    private static SongPlaylist songPlaylist() throws Exception {
        View home = null;
        MainActivity main = main(null);
        for (Fragment f : main.getSupportFragmentManager().getFragments()) if (f instanceof Home) home = f.getView();
        RecyclerView charts = home.findViewById(R.id.recycler_charts);
        await("home feed", () -> charts.getAdapter().getItemCount() > 0);
        click(row(charts, 0).findViewById(R.id.layout));
        SongPlaylist list = Host.follow(SongPlaylist.class);
        RecyclerView songs = list.findViewById(R.id.recycler_playlist_songs);
        await("songs", () -> songs.getAdapter().getItemCount() > 0);
        return list;
    }

    private static void menu(RecyclerView list, int i, int item) {
        click(row(list, i).findViewById(R.id.tv_dot));
        click(shadowOf(Host.app()).getLatestPopupWindow().getContentView().findViewById(item));
    }

    private static View row(RecyclerView list, int i) {
        // RecyclerView creates rows only when measured and laid out. A pass 1080 wide and up to
        // 100000 high binds rows well past one screen, so findViewHolderForAdapterPosition can
        // return them.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, list.getMeasuredWidth(), list.getMeasuredHeight());
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
        // A position with no bound holder fails with its index.
        assertNotNull("no row " + i, holder);
        return holder.itemView;
    }

    private static String title(RecyclerView list, int i) {
        View r = row(list, i);
        // List rows name their title view either title or tv_song_name; title is used when the row
        // has it.
        return text(r, r.findViewById(R.id.title) != null ? R.id.title : R.id.tv_song_name);
    }

    private static String text(Object in, int id) {
        // Accepts either an Activity or a View as the root of the lookup.
        TextView v = in instanceof Activity ? ((Activity) in).findViewById(id) : ((View) in).findViewById(id);
        return v.getText().toString();
    }

    private static int icon(View v) {
        // Idles first so posted icon changes apply before the background's resource id is read.
        Host.idle();
        return shadowOf(v.getBackground()).getCreatedFromResId();
    }

    private static void seconds(int n) {
        // Advances the main looper's clock by n seconds and runs every task due within that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(n));
    }

    /** The text of the ACTION_SEND inside the chooser the app started last. */
    private static String sharedText() {
        Intent chooser = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send.getStringExtra(Intent.EXTRA_TEXT);
    }

    /** The next service the app started, past the ones the sign-in SDKs start by action. */
    private static Intent nextService() {
        Intent next;
        // Started services without a component were started by action; they are consumed and
        // skipped. The first start with a component is only peeked, so it stays queued for
        // Host.followService.
        while ((next = shadowOf(Host.app()).peekNextStartedService()) != null && next.getComponent() == null)
            shadowOf(Host.app()).getNextStartedService();
        return next;
    }

    private static <T extends Service> T service(Class<T> cls) {
        // Fails when no start aimed at a component is queued.
        assertNotNull("no service started", nextService());
        return Host.followService(cls);
    }

    /** The overlay window the service added last. */
    private static View overlay(Service service) {
        View found = null;
        ShadowWindowManagerImpl windows = Shadow.extract(service.getSystemService(Context.WINDOW_SERVICE));
        for (View v : windows.getViews())
            if (((WindowManager.LayoutParams) v.getLayoutParams()).type == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY) found = v;
        assertNotNull("no overlay window", found);
        return found;
    }

    /** Home's trending songs, as the app's lists hold them. */
    private static ArrayList<Video> homeSongs() throws Exception {
        // Reads the home feed from the server and keeps each song's id, name, URL and thumbnail.
        JSONArray feed = new JSONObject(get("api/playlists/home", "")).getJSONArray("trending_songs");
        ArrayList<Video> songs = new ArrayList<>();
        for (int i = 0; i < feed.length(); i++) {
            Video song = new Video();
            song.setId(feed.getJSONObject(i).getString("id"));
            song.setSong_name(feed.getJSONObject(i).getString("name"));
            song.setSong_url(feed.getJSONObject(i).getString("url"));
            song.setSong_image(feed.getJSONObject(i).getString("thumb_nail"));
            songs.add(song);
        }
        return songs;
    }

    /** The start an overlay service gets from the player or Home: song i of the list, from 0. */
    private static Intent songStart(Class<? extends Service> cls, ArrayList<Video> songs, int i) {
        // Mirrors the start intent that the overlay test builds by hand, with song i in place of
        // song 0.
        Intent intent = new Intent(Host.app(), cls);
        intent.putExtra("songName", songs.get(i).getSong_name());
        intent.putExtra("songId", songs.get(i).getId());
        intent.putExtra("song_url", songs.get(i).getSong_url());
        intent.putExtra("song_time", "0");
        intent.putExtra("Song_image", songs.get(i).getSong_image());
        intent.putParcelableArrayListExtra("song_list", new ArrayList<>(songs)); // a copy, as a parcel would give
        intent.putExtra("is_song", true);
        return intent;
    }

    private static String played(String token) {
        try {
            // Wraps the checked exception so this can run inside await's lambda.
            return get("api/playlists/user/history/get/recently_played", token);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static String get(String path, String token) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:8000/" + path).openConnection();
        // Sends the session token in the Authorization header; the public feeds are fetched with
        // an empty token.
        c.setRequestProperty("Authorization", "Token " + token);
        // The \A delimiter makes next() return the whole body, and an empty body gives "".
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in).useDelimiter("\\A")) {
            return s.hasNext() ? s.next() : "";
        }
    }
}
