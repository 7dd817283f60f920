/*
 * Drives the Home and Trending feeds and the screens their tiles and "see all" entries open, and
 * checks list sizes and first rows against the data the backend serves. Most tests enter as a
 * guest and find a tab's view with tab. They read rows through row, which creates and binds a
 * holder directly, so a row need not be on screen. Paging is driven by scrollToEnd, which lays a
 * list out at a fixed 1080x1920 and scrolls to its last row so the screen sees the list's end. The
 * screens' private paging flags are read by reflection with field. Going offline means setting the
 * shadow ConnectivityManager's active network to null.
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
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.Player.whatsthesongdevelopment.Activity.AllActivities;
import com.Player.whatsthesongdevelopment.Activity.AllCharts;
import com.Player.whatsthesongdevelopment.Activity.AllDecades;
import com.Player.whatsthesongdevelopment.Activity.AllDefaultPlaylist;
import com.Player.whatsthesongdevelopment.Activity.AllEditorsChoice;
import com.Player.whatsthesongdevelopment.Activity.AllGenre;
import com.Player.whatsthesongdevelopment.Activity.AllMostSearched;
import com.Player.whatsthesongdevelopment.Activity.AllPopularArtist;
import com.Player.whatsthesongdevelopment.Activity.AllTrendingSongs;
import com.Player.whatsthesongdevelopment.Activity.ArtistPage;
import com.Player.whatsthesongdevelopment.Activity.MainActivity;
import com.Player.whatsthesongdevelopment.Activity.MusicPlayerActivity;
import com.Player.whatsthesongdevelopment.Activity.SongPlaylist;
import com.Player.whatsthesongdevelopment.Activity.TrendingSongPlaylist;
import com.Player.whatsthesongdevelopment.Fragment.Home;
import com.Player.whatsthesongdevelopment.Fragment.Trending;
import com.Talrolio.FreeMusic.MusicPlayer.NewSongs.Music.Player.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** J14-J18 and J40: the Home and Trending feeds, the full catalogues and the playlist screens. */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

    /** J14, and J18's SongPlaylist from a Home chart and artist tile. */
    @Test
    public void homeFeedFillsItsSectionsAndTilesOpenTheirPlaylists() throws Exception {
        MainActivity main = guestMain();
        View home = tab(main, Home.class);
        RecyclerView trending = home.findViewById(R.id.recycler_trending);
        // Only the trending list is awaited; the other sections are checked right after, so they
        // must have arrived with the same feed.
        await("home feed", () -> count(trending) > 0);
        int[] lists = {R.id.recycler_trending, R.id.recycler_editor_choice, R.id.recycler_charts, R.id.recycler_decades,
                R.id.recycler_most_searched, R.id.recycler_popular_artist};
        // sizes and first run parallel to lists: the charts list, for example, has 5 rows, the
        // first being "Top 40 Global".
        int[] sizes = {10, 10, 5, 6, 10, 10};
        String[] first = {"Runaway Train Song", "River of Neon", "Top 40 Global", "1970s", "Wildfire Letters", "Nova Lane"};
        for (int i = 0; i < lists.length; i++) {
            RecyclerView list = home.findViewById(lists[i]);
            assertEquals(sizes[i], count(list));
            assertEquals(first[i], text(row(list, 0), R.id.tv_song_name));
        }

        // The row is a holder bound at position 1 off screen, so clicking its layout still runs
        // the click handler the adapter bound for that position.
        click(row(trending, 1).findViewById(R.id.layout));
        Intent play = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(MusicPlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(text(row(trending, 1), R.id.tv_song_name), play.getStringExtra("Song_name"));
        assertEquals(1, play.getIntExtra("songPosition", -1));
        // The player gets the whole list of 10 songs and the index 1 of the tapped one, not just
        // that song.
        assertEquals(10, play.getParcelableArrayListExtra("song_list").size());

        click(row(home.findViewById(R.id.recycler_charts), 0).findViewById(R.id.layout));
        // follow picks up the SongPlaylist screen the tile click started.
        SongPlaylist chart = Host.follow(SongPlaylist.class);
        RecyclerView songs = chart.findViewById(R.id.recycler_playlist_songs);
        await("chart songs", () -> count(songs) > 0);
        assertEquals("Top 40 Global", text(chart, R.id.tv_header_name));
        // The chart's playlist holds 40 songs, more than the Home tile list shows.
        assertEquals(40, count(songs));
        assertEquals("Sunday Morning Rain", text(row(songs, 1), R.id.title));

        click(row(home.findViewById(R.id.recycler_popular_artist), 0).findViewById(R.id.layout));
        SongPlaylist artist = Host.follow(SongPlaylist.class);
        RecyclerView artistSongs = artist.findViewById(R.id.recycler_playlist_songs);
        await("artist songs", () -> count(artistSongs) > 0);
        assertEquals("Nova Lane", text(artist, R.id.tv_playlist_name));
        // The artist's playlist has 2 songs, and the first row names the artist.
        assertEquals(2, count(artistSongs));
        assertEquals("Nova Lane", text(row(artistSongs, 0), R.id.tv_artist));
    }

    /** J15, and J18's TrendingSongPlaylist from a Trending tile. */
    @Test
    public void trendingTabFillsSliderAndGridsAndOpensTiles() throws Exception {
        MainActivity main = guestMain();
        // The Trending tab is clicked first so the pager creates that page before tab looks it up.
        click(main.findViewById(R.id.layout_trending));
        View trending = tab(main, Trending.class);
        RecyclerView slider = trending.findViewById(R.id.recycler_image_slider);
        await("trending feed", () -> count(slider) > 0);
        assertEquals(5, count(slider));
        assertEquals(5, count(trending.findViewById(R.id.recycler_image_slider_helper)));
        assertEquals("Runaway Train Song", text(row(slider, 0), R.id.tv_song_title));
        int[] grids = {R.id.recycler_charts, R.id.recycler_genres, R.id.recycler_artist, R.id.recycler_activities};
        int[] sizes = {4, 8, 10, 7};
        String[] first = {"Top 40 Global", "Pop", "The Night Cartographers", "Workout"};
        for (int i = 0; i < grids.length; i++) {
            RecyclerView grid = trending.findViewById(grids[i]);
            assertEquals(sizes[i], count(grid));
            assertEquals(first[i], text(row(grid, 0), R.id.tv_song_name));
        }

        int width = trending.getWidth(); // the screen's width: a slide is 280dp, so the next one is off screen
        // EXACTLY specs of the screen's width and 600 px give the slider a real size, so its
        // scroll offset can change.
        slider.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        slider.layout(0, 0, width, 600);
        // The offset starts at 0, so any later offset above 0 comes from the slider's own
        // scrolling.
        assertEquals(0, slider.computeHorizontalScrollOffset());
        for (int t = 0; t < 250; t++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16)); // 4 s of frames
        assertTrue("slider did not scroll by itself", slider.computeHorizontalScrollOffset() > 0);

        // Slide 2 opens the player with position 2 and that slide's title.
        click(row(slider, 2).findViewById(R.id.layout));
        Intent play = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(MusicPlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(2, play.getIntExtra("songPosition", -1));
        assertEquals(text(row(slider, 2), R.id.tv_song_title), play.getStringExtra("Song_name"));

        // The second genre tile is "Rock", whose playlist has 9 songs.
        click(row(trending.findViewById(R.id.recycler_genres), 1).findViewById(R.id.layout));
        TrendingSongPlaylist genre = Host.follow(TrendingSongPlaylist.class);
        RecyclerView songs = genre.findViewById(R.id.recycler_playlist_songs);
        await("genre songs", () -> count(songs) > 0);
        assertEquals("Rock", text(genre, R.id.tv_header_name));
        assertEquals(9, count(songs));
    }

    /** J15: the slider runs one scroll loop however often the tab reloads, and none once the tab's view is gone. */
    @Test
    public void trendingSliderScrollsInOneLoopWhileItsViewLives() throws Exception {
        Activity intro = Host.launch();
        click(intro.findViewById(R.id.tv_guest));
        // An ActivityController is built instead of using follow, so the test can pause and resume
        // MainActivity itself.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, shadowOf(Host.app()).getNextStartedActivity()).setup();
        click(main.get().findViewById(R.id.layout_trending));
        // FragmentPagerAdapter tags its page fragments "android:switcher:<pager id>:<index>", so
        // index 2 finds the Trending page.
        Fragment page = main.get().getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":2");
        List<Integer> steps = new ArrayList<>();
        // recordSteps swaps the layout manager, so each scroll request is recorded instead of
        // being carried out.
        RecyclerView slider = recordSteps(page.getView(), steps);
        int[] loads = {0};
        // The observer counts whole-list change notifications, one for each feed reload.
        slider.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                loads[0]++;
            }
        });
        main.pause().resume(); // back from another screen: the feed loads again
        await("feed reloaded", () -> loads[0] == 1);
        // Steps recorded before the reload are cleared so only the new timing is checked.
        steps.clear();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7)); // steps 3 s and 6 s after the reload
        // One loop asks for positions 1 and 2; a second loop left running would add more steps.
        assertEquals(Arrays.asList(1, 2), steps);

        click(main.get().findViewById(R.id.layout_home)); // the pager lets the Trending page go
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        main.get().findViewById(R.id.viewpager).computeScroll();
        Host.idle();
        // A null view shows the pager really destroyed the page's view before the silence is
        // checked.
        assertNull(page.getView());
        steps.clear();
        // 6 s would have held two steps at the 3 s rate if a loop had outlived the view.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(new ArrayList<Integer>(), steps);

        click(main.get().findViewById(R.id.layout_trending)); // back on the tab, the new view scrolls
        // page.getView() is now the new view, so its slider gets a fresh recording layout manager.
        recordSteps(page.getView(), steps);
        // Each poll idles 100 ms more until the new view has asked for exactly one step.
        await("new view scrolls", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return steps.equals(Arrays.asList(1));
        });
    }

    /** J16: the four built-in lists open AllDefaultPlaylist; Trending pages through `next` to its end. */
    @Test
    public void builtInListsOpenAndPageToTheEnd() throws Exception {
        MainActivity main = guestMain();
        View home = tab(main, Home.class);
        // Three openers are checked in one loop; the trending list is checked apart because it
        // pages.
        int[] opener = {R.id.layout_weekly_music, R.id.tv_editor_choice_see_all, R.id.tv_most_searched_see_all};
        String[] names = {"New Music this Week", "Editors Choice", "Most Searched"};
        int[] sizes = {20, 15, 15};
        for (int i = 0; i < opener.length; i++) {
            click(home.findViewById(opener[i]));
            AllDefaultPlaylist list = Host.follow(AllDefaultPlaylist.class);
            RecyclerView songs = list.findViewById(R.id.recycler_playlist_songs);
            await(names[i], () -> count(songs) > 0);
            assertEquals(names[i], text(list, R.id.tv_header_name));
            assertEquals(sizes[i], count(songs));
        }

        click(home.findViewById(R.id.tv_see_trending_songs));
        AllDefaultPlaylist list = Host.follow(AllDefaultPlaylist.class);
        RecyclerView songs = list.findViewById(R.id.recycler_playlist_songs);
        await("first page", () -> count(songs) > 0);
        assertEquals("Trending Songs", text(list, R.id.tv_header_name));
        assertEquals(51, count(songs)); // 50 songs and the loading footer
        // field reads the screen's private flag: after the first page more remain.
        assertFalse((Boolean) field(list, "isLastPage"));
        scrollToEnd(songs);
        await("second page", () -> !(Boolean) field(list, "isLoading"));
        // 56 is 50 + 6 songs with the loading footer gone, because the second page was the last
        // one.
        assertEquals(56, count(songs));
        assertEquals("Satellite Love", text(row(songs, 55), R.id.title));
        assertEquals("Heartbeat Avenue", text(row(songs, 49), R.id.title));
        assertTrue((Boolean) field(list, "isLastPage"));
        assertFalse((Boolean) field(list, "hasNext"));
        // A scroll to the end past the last page must start no load and add no rows.
        scrollToEnd(songs);
        assertFalse((Boolean) field(list, "isLoading"));
        assertEquals(56, count(songs));
    }

    /** J17: each full catalogue opened from Home as the app opens it; artists page through `next`. */
    @Test
    public void fullCataloguesOpenFromHomeAndPage() throws Exception {
        MainActivity main = guestMain();
        View home = tab(main, Home.class);
        // Each row holds the opener id, the screen class, the grid id, the expected row count and
        // the first row's name.
        Object[][] screens = {{R.id.tv_charts_see_all, AllCharts.class, R.id.recycler_charts, 5, "Top 40 Global"},
                {R.id.tv_decades_see_all, AllDecades.class, R.id.recycler_decades, 6, "1970s"},
                {R.id.layout_genres, AllGenre.class, R.id.recycler_genres, 8, "Pop"},
                {R.id.layout_activities, AllActivities.class, R.id.recycler_activities, 7, "Workout"}};
        for (Object[] s : screens) {
            click(home.findViewById((Integer) s[0]));
            @SuppressWarnings("unchecked")
            Activity all = Host.follow((Class<? extends Activity>) s[1]);
            RecyclerView grid = all.findViewById((Integer) s[2]);
            // The screen's class name labels the await, so a timeout names the screen that failed
            // to load.
            await(s[1] + " list", () -> count(grid) > 0);
            assertEquals(s[4], text(row(grid, 0), R.id.tv_song_name));
            assertEquals(s[3], count(grid));
        }

        click(home.findViewById(R.id.tv_popular_artist_see_all));
        AllPopularArtist artists = Host.follow(AllPopularArtist.class);
        RecyclerView grid = artists.findViewById(R.id.recycler_popular_artist);
        await("artists", () -> count(grid) > 0);
        assertEquals(31, count(grid)); // 30 and the loading footer
        scrollToEnd(grid);
        await("more artists", () -> (Boolean) field(artists, "isLastPage"));
        // 32 is 30 + 2 artists with the footer dropped once the last page came.
        assertEquals(32, count(grid));
        assertEquals("Zara Bloom", text(row(grid, 31), R.id.tv_song_name));
        // The last artist's tile opens a SongPlaylist titled with that artist's name.
        click(row(grid, 31).findViewById(R.id.layout));
        SongPlaylist playlist = Host.follow(SongPlaylist.class);
        await("artist songs", () -> count(playlist.findViewById(R.id.recycler_playlist_songs)) > 0);
        assertEquals("Zara Bloom", text(playlist, R.id.tv_header_name));
    }

    /** J17: a catalogue given its loading row before any page has arrived shows it as the loading row. */
    @Test
    public void loadingRowOfAnEmptyCatalogueIsTheLoadingView() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) Host.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null); // no page arrives
        Object[][] screens = {{AllCharts.class, R.id.recycler_charts}, {AllDecades.class, R.id.recycler_decades},
                {AllGenre.class, R.id.recycler_genres}, {AllActivities.class, R.id.recycler_activities},
                {AllPopularArtist.class, R.id.recycler_popular_artist}};
        for (Object[] s : screens) {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) s[0];
            RecyclerView grid = Host.start(cls, new Intent(Host.app(), cls)).findViewById((Integer) s[1]);
            // addLoadingFooter is called by reflection because each screen has its own adapter
            // class with no shared type in view.
            grid.getAdapter().getClass().getMethod("addLoadingFooter").invoke(grid.getAdapter());
            assertEquals(1, count(grid));
            // The only row has no tv_song_name, which shows it was bound with the loading row's
            // layout and not a tile layout.
            assertNull(cls.getSimpleName(), row(grid, 0).findViewById(R.id.tv_song_name));
        }
    }

    /** A next page that could not be asked for (offline) is asked for when the list is scrolled again. */
    @Test
    public void failedLoadMoreLoadsWhenScrolledAgain() throws Exception {
        MainActivity main = guestMain();
        click(tab(main, Home.class).findViewById(R.id.tv_popular_artist_see_all));
        AllPopularArtist artists = Host.follow(AllPopularArtist.class);
        RecyclerView grid = artists.findViewById(R.id.recycler_popular_artist);
        await("artists", () -> count(grid) > 0);
        ConnectivityManager cm = (ConnectivityManager) Host.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The online network info is kept so it can be put back after the offline scroll.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        scrollToEnd(grid);
        assertEquals(artists.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());
        // 31 is the first page's 30 and the footer, so nothing was added while offline.
        assertEquals(31, count(grid));

        shadowOf(cm).setActiveNetworkInfo(online);
        // The list goes back to the top so the next scrollToEnd is a new scroll to the end.
        grid.scrollToPosition(0);
        scrollToEnd(grid);
        await("more artists", () -> (Boolean) field(artists, "isLastPage"));
        assertEquals(32, count(grid));
        assertEquals("Zara Bloom", text(row(grid, 31), R.id.tv_song_name));
    }

    /** No connection: the feeds and openers show no_internet and load nothing. */
    @Test
    public void withoutConnectionNothingLoadsAndNothingOpens() throws Exception {
        Activity intro = Host.launch();
        ConnectivityManager cm = (ConnectivityManager) Host.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The connection is cut before the guest click, so MainActivity's first loads already see
        // no network.
        shadowOf(cm).setActiveNetworkInfo(null);
        click(intro.findViewById(R.id.tv_guest));
        MainActivity main = Host.follow(MainActivity.class);
        String noInternet = main.getString(R.string.no_internet);
        View home = tab(main, Home.class);
        assertEquals(noInternet, ShadowToast.getTextOfLatestToast());
        // The toast record is cleared so the next assertion sees only the toast the next action
        // shows.
        ShadowToast.reset();
        click(home.findViewById(R.id.tv_charts_see_all));
        assertEquals(noInternet, ShadowToast.getTextOfLatestToast());
        // The charts opener shows the toast and starts no screen.
        assertNull(shadowOf(Host.app()).getNextStartedActivity());
        ShadowToast.reset();
        click(main.findViewById(R.id.layout_trending));
        assertEquals(noInternet, ShadowToast.getTextOfLatestToast());
        // The sleep and idle give any background load time to land, so the zero counts below mean
        // nothing was loaded.
        Thread.sleep(500);
        Host.idle();
        assertEquals(0, count(home.findViewById(R.id.recycler_trending)));
        assertEquals(0, count(tab(main, Trending.class).findViewById(R.id.recycler_image_slider)));
    }

    /** J40: the screens nothing opens still open and show their lists. */
    @Test
    public void unopenedScreensStillShowTheirLists() {
        // Each row holds a screen class and the id of its list.
        Object[][] screens = {{AllMostSearched.class, R.id.recycler_most_searched},
                {AllEditorsChoice.class, R.id.recycler_editors_choice}, {AllTrendingSongs.class, R.id.recycler_trending_songs}};
        for (Object[] s : screens) {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) s[0];
            Activity screen = Host.start(cls, new Intent(Host.app(), cls));
            RecyclerView list = screen.findViewById((Integer) s[1]);
            // Each screen opened directly shows 20 rows, starting with "Song 0".
            assertEquals(20, count(list));
            assertEquals("Song 0", text(row(list, 0), R.id.title));
        }
        // ArtistPage is started with a bare intent and must not finish itself.
        assertFalse(Host.start(ArtistPage.class, new Intent(Host.app(), ArtistPage.class)).isFinishing());
    }

    // ---- helpers

    private static MainActivity guestMain() throws Exception {
        Activity intro = Host.launch();
        click(intro.findViewById(R.id.tv_guest));
        return Host.follow(MainActivity.class);
    }

    private static View tab(MainActivity main, Class<? extends Fragment> cls) {
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (cls.isInstance(f)) return f.getView();
        throw new AssertionError("no tab " + cls.getSimpleName());
    }

    /** Waits for the tab's slider to fill, then records the positions it is asked to scroll to. */
    private static RecyclerView recordSteps(View trending, List<Integer> steps) {
        RecyclerView slider = trending.findViewById(R.id.recycler_image_slider);
        // The slider must hold rows first; once the layout manager is swapped, scroll requests
        // only add positions to steps.
        await("trending feed", () -> count(slider) > 0);
        slider.setLayoutManager(new LinearLayoutManager(trending.getContext(), LinearLayoutManager.HORIZONTAL, false) {
            @Override
            public void smoothScrollToPosition(RecyclerView view, RecyclerView.State state, int position) {
                steps.add(position);
            }
        });
        return slider;
    }

    private static int count(RecyclerView list) {
        return list.getAdapter().getItemCount();
    }

    /** The row at position i as the list binds it. */
    @SuppressWarnings("unchecked")
    private static View row(RecyclerView list, int i) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        // The holder is made for the row's own view type, so a loading footer gets its footer
        // layout.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
        adapter.bindViewHolder(holder, i);
        return holder.itemView;
    }

    private static String text(Object in, int id) {
        // An Activity or a View may be passed; both are searched the same way by id.
        TextView v = in instanceof Activity ? ((Activity) in).findViewById(id) : ((View) in).findViewById(id);
        return v.getText().toString();
    }

    /** Lays the list out and scrolls it to its last row, as the user's fling does. */
    private static void scrollToEnd(RecyclerView list) {
        // Fixed 1080x1920 EXACTLY specs give the list a real size even when it is not on screen.
        int w = View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY);
        int h = View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY);
        list.measure(w, h);
        list.layout(0, 0, 1080, 1920);
        // scrollToPosition only takes effect on the next layout, so the list is measured and laid
        // out again after it.
        list.scrollToPosition(count(list) - 1);
        list.measure(w, h);
        list.layout(0, 0, 1080, 1920);
        // Host.idle runs the work the scroll posted, such as a next-page request.
        Host.idle();
    }

    private static Object field(Object o, String name) {
        try {
            // getDeclaredField looks only in the object's own class, not its superclasses.
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            // A missing or unreadable field fails the test as an AssertionError.
            throw new AssertionError(e);
        }
    }
}
