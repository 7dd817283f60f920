/*
 * Drives the app under Robolectric from the guest entry through Home into search, then into the
 * search player and its floating window, checking views, toasts and the extras each screen hands
 * the next. Queries go in through the SearchView, and the test waits on adapter counts because
 * suggestions and results arrive asynchronously. Time moves only when the main looper is idled, so
 * the playback positions asserted later, such as "8.0" and "10.0", are sums of the seconds idled
 * before them. The floating window is a service whose view lives in the WindowManager, so it is
 * looked up there rather than in an activity.
 */
package com.Player.whatsthesongdevelopment;

import static com.Player.whatsthesongdevelopment.Host.await;
import static com.Player.whatsthesongdevelopment.Host.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.Player.whatsthesongdevelopment.Activity.FloatingWindowSearch;
import com.Player.whatsthesongdevelopment.Activity.MainActivity;
import com.Player.whatsthesongdevelopment.Activity.SearchActivity;
import com.Player.whatsthesongdevelopment.Activity.SearchPlayerActivity;
import com.Player.whatsthesongdevelopment.Model.YtVideo;
import com.Talrolio.FreeMusic.MusicPlayer.NewSongs.Music.Player.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import java.net.InetSocketAddress;
import java.net.ProxySelector;
import java.time.Duration;
import java.util.ArrayList;

/** J25: search from Home, suggestions, results, the search player and its floating window. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    /**
     * Enters as a guest from the launch screen, follows to MainActivity and taps tv_search; each
     * Host.follow returns the activity that the previous click started.
     */
    private static SearchActivity openSearch() throws Exception {
        Activity intro = Host.launch();
        click(intro.findViewById(R.id.tv_guest));
        MainActivity main = Host.follow(MainActivity.class);
        click(main.findViewById(R.id.tv_search));
        return Host.follow(SearchActivity.class);
    }

    /**
     * RecyclerView creates row views only during layout, so the list is measured with an
     * unspecified spec and laid out 5000 px tall before child i is read; i counts on-screen rows,
     * which match adapter positions only while the list is unscrolled.
     */
    private static String row(RecyclerView list, int i, int id) {
        list.measure(0, 0);
        list.layout(0, 0, 1080, 5000);
        return ((TextView) list.getChildAt(i).findViewById(id)).getText().toString();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Advances the main looper's clock by n seconds and runs every task due within that span; the
     * asserted playback times depend on these calls.
     */
    private static void seconds(int n) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(n));
    }

    @Test
    public void searchPlaysResultsAndHandsOverToTheFloatingWindow() throws Exception {
        SearchActivity search = openSearch();
        SearchView bar = search.findViewById(R.id.search_bar);
        RecyclerView suggestions = search.findViewById(R.id.suggestions);
        // Submit false fires only the text-change listener, so this asks for suggestions, not
        // results.
        bar.setQuery("nova", false);
        await("suggestions", () -> suggestions.getAdapter().getItemCount() > 0);
        assertEquals(View.VISIBLE, search.findViewById(R.id.layout_suggestion).getVisibility());
        assertEquals("Nova Lane", row(suggestions, 0, R.id.text));

        // Tapping a suggestion runs the search itself, and the results panel replaces the
        // suggestion panel, which must now be GONE.
        click(suggestions.getChildAt(0).findViewById(R.id.text));
        RecyclerView results = search.findViewById(R.id.recycler_result);
        await("results", () -> results.getAdapter().getItemCount() == 2);
        assertEquals(View.VISIBLE, search.findViewById(R.id.layout_result).getVisibility());
        assertEquals(View.GONE, search.findViewById(R.id.layout_suggestion).getVisibility());
        // Row 1 is the second of the two results, so opening it puts the player at the end of the
        // list, which the next and previous checks below rely on.
        assertEquals("Nova Lane - Chasing Daylight", row(results, 1, R.id.title));
        assertEquals("Nova Lane", row(results, 1, R.id.tv_artist));

        click(results.getChildAt(1).findViewById(R.id.layout));
        SearchPlayerActivity player = Host.follow(SearchPlayerActivity.class);
        assertEquals("Nova Lane - Chasing Daylight", text(player, R.id.tv_song_name));
        // At the last result, next only toasts; previous moves to row 0, and a second previous at
        // the first row only toasts.
        click(player.findViewById(R.id.tv_next));
        assertEquals("Last song in list", ShadowToast.getTextOfLatestToast());
        click(player.findViewById(R.id.tv_previous));
        assertEquals("Nova Lane - Midnight Signals", text(player, R.id.tv_song_name));
        click(player.findViewById(R.id.tv_previous));
        assertEquals("First song in list", ShadowToast.getTextOfLatestToast());
        // The state is read from the resource the background was created from; two clicks leave it
        // playing, so the following five idle seconds count as playback.
        TextView playPause = player.findViewById(R.id.tv_play_pause);
        click(playPause);
        assertEquals(R.drawable.ic_play, shadowOf(playPause.getBackground()).getCreatedFromResId());
        click(playPause);
        assertEquals(R.drawable.ic_pause, shadowOf(playPause.getBackground()).getCreatedFromResId());
        seconds(5);

        // tv_pip asks for the overlay permission; the user grants it and comes back.
        shadowOf(Host.app()).clearStartedServices();
        click(player.findViewById(R.id.tv_pip));
        // The permission screen is started for a result; canDrawOverlays is granted before that
        // intent's result is delivered, so the grant is in place when the player handles it.
        Intent ask = shadowOf(player).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, ask.getAction());
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(player).receiveResult(ask, Activity.RESULT_OK, null);
        Host.followService(FloatingWindowSearch.class);
        View overlay = overlay();
        // The overlay opens on the song the player was on, row 0, not the one first tapped.
        assertEquals("Nova Lane - Midnight Signals", ((TextView) overlay.findViewById(R.id.tv_song_title)).getText().toString());
        seconds(3);

        click(overlay.findViewById(R.id.tv_expand));
        Intent expand = shadowOf(Host.app()).getNextStartedActivity();
        // 8.0 is the five seconds idled in the player plus the three idled in the overlay, so the
        // position survived both hand-overs.
        assertEquals("8.0", expand.getStringExtra("song_time"));
        // The expand intent is started from the service, so it is read from the application's
        // shadow and replayed into a new SearchPlayerActivity.
        SearchPlayerActivity back = Host.start(SearchPlayerActivity.class, expand);
        assertEquals("Nova Lane - Midnight Signals", text(back, R.id.tv_song_name));
        seconds(2);

        // Back while playing hands the video over again, going on from the second it reached.
        back.onBackPressed();
        Host.idle();
        Intent again = shadowOf(Host.app()).getNextStartedService();
        assertEquals(FloatingWindowSearch.class.getName(), again.getComponent().getClassName());
        // The song id is that of row 0, and 10.0 is the 8.0 the player was reopened at plus the
        // two seconds idled since.
        assertEquals("GJMuHbEL31I", again.getStringExtra("songId"));
        assertEquals("10.0", again.getStringExtra("song_time"));
    }

    @Test
    public void floatingWindowTakesARestartASecondVideoAndAddsWithoutVideos() throws Exception {
        // Built and created but never given an intent; the null intent below must make the service
        // stop itself instead of failing on absent extras.
        Service restarted = Robolectric.buildService(FloatingWindowSearch.class).create().get();
        restarted.onStartCommand(null, 0, 1); // as Android restarts a sticky service after killing its process
        assertTrue(shadowOf(restarted).isStoppedBySelf());
        restarted.onDestroy();

        // Only ids, titles and channel titles are set, which is all videoStart copies into a start
        // intent.
        ArrayList<YtVideo> videos = new ArrayList<>();
        for (String id : new String[]{"GJMuHbEL31I", "kXYiU_JCYtU", "hTWKbfoikeg"}) {
            YtVideo video = new YtVideo();
            video.setId(id);
            video.setTitle("Video " + id);
            video.setYtchannelTitle("Channel " + id);
            videos.add(video);
        }
        FloatingWindowSearch window = Robolectric.buildService(FloatingWindowSearch.class, videoStart(videos, 0)).create().startCommand(0, 1).get();
        Host.idle();
        // The first window is kept so the test can show it left the WindowManager after the second
        // start.
        View first = overlay();
        seconds(10);
        // a second video replaces the window; the first one's player would have ended 20 s later
        window.onStartCommand(videoStart(videos, 1), 0, 2);
        Host.idle();
        ShadowWindowManagerImpl windows = Shadow.extract(Host.app().getSystemService(Context.WINDOW_SERVICE));
        assertFalse(windows.getViews().contains(first));
        // The first video would have ended 20 s after the swap, inside these 25 s, so the title
        // check shows its end did not touch the second window.
        seconds(25);
        assertEquals("Video kXYiU_JCYtU", ((TextView) overlay().findViewById(R.id.tv_song_title)).getText().toString());

        // Two starts with is_song false and no song_list, the second a duplicate, are called
        // directly on the service and so must not throw; the third then adds a one-video list.
        Intent none = new Intent(Host.app(), FloatingWindowSearch.class).putExtra("is_song", false);
        window.onStartCommand(none, 0, 3);
        window.onStartCommand(none, 0, 4);
        ArrayList<YtVideo> next = new ArrayList<>(videos.subList(2, 3));
        window.onStartCommand(new Intent(none).putParcelableArrayListExtra("song_list", next), 0, 5);
        seconds(6);
        assertEquals("Video hTWKbfoikeg", ((TextView) overlay().findViewById(R.id.tv_song_title)).getText().toString());
        click(overlay().findViewById(R.id.tv_expand));
        // The last start carried no Song_Artist, so this value comes from the channel title of the
        // video in the list.
        assertEquals("Channel hTWKbfoikeg", shadowOf(Host.app()).getNextStartedActivity().getStringExtra("Song_Artist"));
        window.onDestroy();
    }

    /** The start SearchPlayerActivity gives FloatingWindowSearch: video i of the list, from 0. */
    private static Intent videoStart(ArrayList<YtVideo> videos, int i) {
        // song_url and songId both carry the video id, and song_time starts at 0.
        return new Intent(Host.app(), FloatingWindowSearch.class).putExtra("is_song", true)
                .putExtra("song_url", videos.get(i).getId()).putExtra("songId", videos.get(i).getId())
                .putExtra("songName", videos.get(i).getTitle()).putExtra("Song_Artist", videos.get(i).getChannel()).putExtra("song_time", "0")
                .putParcelableArrayListExtra("song_list", new ArrayList<>(videos)); // a copy, as a parcel would give
    }

    private static View overlay() {
        WindowManager wm = (WindowManager) Host.app().getSystemService(Context.WINDOW_SERVICE);
        ShadowWindowManagerImpl shadow = Shadow.extract(wm);
        // The floating window is told apart by having tv_expand without tv_pip, which excludes the
        // player screen; no match fails the test.
        for (View v : shadow.getViews()) if (v.findViewById(R.id.tv_expand) != null && v.findViewById(R.id.tv_pip) == null) return v;
        throw new AssertionError("no overlay window");
    }

    /** A search whose request fails ends its loading and says so, and shows no earlier reply as its own. */
    @Test
    public void aFailedSearchEndsItsLoadingAndSaysSo() throws Exception {
        SearchActivity search = openSearch();
        SearchView bar = search.findViewById(R.id.search_bar);
        RecyclerView results = search.findViewById(R.id.recycler_result);
        // A first, working search leaves two results that the failed search's outcome is compared
        // against.
        bar.setQuery("nova", true);
        await("results", () -> results.getAdapter().getItemCount() == 2);
        // The default selector is kept so finally can restore it, since leaving the refusing proxy
        // set would break later requests in the same JVM.
        ProxySelector normal = ProxySelector.getDefault();
        ProxySelector.setDefault(ProxySelector.of(new InetSocketAddress("localhost", 9))); // the network is gone
        try {
            bar.setQuery("orion", true);
            // The latest dialog is the loading dialog of the orion search, and the wait ends once
            // it is dismissed.
            await("the loading to end", () -> !ShadowDialog.getLatestDialog().isShowing());
        } finally {
            ProxySelector.setDefault(normal);
        }
        assertEquals("Something went wrong, please try again", ShadowToast.getTextOfLatestToast());
        // The two nova results remain, so the failed reply neither replaced nor cleared them.
        assertEquals(2, results.getAdapter().getItemCount());
    }

    @Test
    public void searchWithoutConnectionOnlyToasts() throws Exception {
        SearchActivity search = openSearch();
        ConnectivityManager cm = (ConnectivityManager) search.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info, the app treats the device as offline before making any
        // request.
        shadowOf(cm).setActiveNetworkInfo(null);
        SearchView bar = search.findViewById(R.id.search_bar);
        bar.setQuery("Nova Lane", true);
        Host.idle();
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, search.findViewById(R.id.layout_result).getVisibility());
        assertEquals(View.GONE, search.findViewById(R.id.layout_suggestion).getVisibility());
        // No loading dialog was ever created, so the offline check comes before any request
        // starts.
        assertNull(ShadowDialog.getLatestDialog());
    }
}
