/*
 * End-to-end tests of the logged-in library run under Robolectric against the backend at URI.www:
 * the Playlist and History tabs, adding songs to playlists from song menus and the player, the
 * history lists, and clearing history and favourites in Settings. Most tests begin with login,
 * which signs a new Google user in under a random email, so each test starts with an account
 * holding just the Favourite playlist. Data is seeded and checked straight against the backend
 * with api, using the token Session stores, while the screens are driven by tapping views and
 * polled with Host.await until lists reach the expected counts. Popups and toasts are read from
 * Robolectric's record of the latest one shown, so each popup must be read right after the click
 * that opens it.
 */
package com.Player.whatsthesongdevelopment;

import static com.Player.whatsthesongdevelopment.Host.await;
import static com.Player.whatsthesongdevelopment.Host.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.Player.whatsthesongdevelopment.Activity.AllAuddSongs;
import com.Player.whatsthesongdevelopment.Activity.AllDefaultPlaylist;
import com.Player.whatsthesongdevelopment.Activity.MainActivity;
import com.Player.whatsthesongdevelopment.Activity.MusicPlayerActivity;
import com.Player.whatsthesongdevelopment.Activity.SettingActivity;
import com.Player.whatsthesongdevelopment.Activity.SongPlaylist;
import com.Player.whatsthesongdevelopment.Activity.SongResultActivity;
import com.Player.whatsthesongdevelopment.Activity.UserPlaylists;
import com.Player.whatsthesongdevelopment.Fragment.History;
import com.Player.whatsthesongdevelopment.Fragment.Home;
import com.Player.whatsthesongdevelopment.Fragment.Playlist;
import com.Player.whatsthesongdevelopment.Utils.WebResources.URI;
import com.Talrolio.FreeMusic.MusicPlayer.NewSongs.Music.Player.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/** J26-J34: my playlists, adding to and removing from them, history, and clearing it in Settings. */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

    @Test
    public void playlistTabListsMyPlaylistsAndTrendingSongs() throws Exception {
        MainActivity main = login("j26").get();
        View tab = tab(main, R.id.layout_playlist, Playlist.class);
        RecyclerView mine = tab.findViewById(R.id.recycler_playlist), trending = tab.findViewById(R.id.recycler_trending);
        // A new account has just the Favourite playlist, and the trending list holds 10 songs;
        // both lists fill only after the backend answers, so the test waits for the counts.
        await("my playlists and trending", () -> mine.getAdapter().getItemCount() == 1 && trending.getAdapter().getItemCount() == 10);
        // Logged in, the data panel shows and the login panel is hidden; the guest test checks the
        // reverse.
        assertEquals(View.VISIBLE, tab.findViewById(R.id.layout_data).getVisibility());
        assertEquals(View.GONE, tab.findViewById(R.id.layout_login).getVisibility());
        assertEquals(Arrays.asList("Favourite"), texts(mine, R.id.tv_playlist_name));
        assertEquals("Runaway Train Song", texts(trending, R.id.tv_song_name).get(0));
    }

    @Test
    public void guestSeesLoginPanelsAndClearRowsAskToLogIn() throws Exception {
        Activity intro = Host.launch();
        click(intro.findViewById(R.id.tv_guest));
        MainActivity main = Host.follow(MainActivity.class);
        View playlists = tab(main, R.id.layout_playlist, Playlist.class), history = tab(main, R.id.layout_history, History.class);
        // Both tabs show the login panel in place of their data for a guest.
        for (View tab : new View[]{playlists, history}) {
            assertEquals(View.VISIBLE, tab.findViewById(R.id.layout_login).getVisibility());
            assertEquals(View.GONE, tab.findViewById(R.id.layout_data).getVisibility());
        }
        click(history.findViewById(R.id.tv_setting));
        SettingActivity settings = Host.follow(SettingActivity.class);
        // For a guest, each clear row opens the login popup with both sign-in buttons rather than
        // a confirm dialog; it is dismissed before the next row is tapped so only one popup is
        // open at a time.
        for (int row : new int[]{R.id.layout_clear_search, R.id.layout_clear_favourite}) {
            click(settings.findViewById(row));
            assertNotNull(popup().findViewById(R.id.google));
            assertNotNull(popup().findViewById(R.id.facebook));
            shadowOf(Host.app()).getLatestPopupWindow().dismiss();
        }
    }

    @Test
    public void myPlaylistListsItsSongsAndRemovesThemByMenuAndSwipe() throws Exception {
        ActivityController<MainActivity> main = login("j27");
        String favourite = playlistId("Favourite");
        // Three songs are put into Favourite through the backend, so the screen must load them
        // from the server.
        for (String song : new String[]{"s01", "s02", "s03"})
            api("POST", "api/playlists/user/songs", new JSONObject().put("playlist_ids", favourite).put("song_id", song));
        UserPlaylists screen = open(main.get(), "Favourite", 3);
        assertEquals("Favourite", ((TextView) screen.findViewById(R.id.tv_header_name)).getText().toString());
        RecyclerView songs = screen.findViewById(R.id.recycler_playlist_songs);
        // The songs are listed in the order they were added.
        assertEquals(Arrays.asList("Midnight Signals", "Paper Hearts", "Golden Static"), texts(songs, R.id.title));

        // Row 1's menu offers Remove; the list must drop that row and show the removal toast.
        click(row(songs, 1).findViewById(R.id.tv_dot));
        click(popup().findViewById(R.id.tv_remove));
        await("list without Paper Hearts", () -> songs.getAdapter().getItemCount() == 2);
        assertEquals("Removed from Playlist", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("Midnight Signals", "Golden Static"), texts(songs, R.id.title));

        // Row 0 is removed through its trash icon this time.
        click(row(songs, 0).findViewById(R.id.trash));
        await("list without Midnight Signals", () -> songs.getAdapter().getItemCount() == 1);
        assertEquals(Arrays.asList("Golden Static"), texts(songs, R.id.title));
        // The backend confirms that both removals reached the server, not just the adapter.
        assertEquals(1, api("GET", "api/playlists/songs?content_type=userplaylist&object_id=" + favourite, null).length());
    }

    @Test
    public void songMenuAddsTheSongToEveryPickedPlaylist() throws Exception {
        ActivityController<MainActivity> main = login("j28");
        // A second playlist is made so the picker lists two rows.
        api("POST", "api/playlists/user/", new JSONObject().put("name", "Gym"));
        View add = picker(main.get(), 2);
        RecyclerView picks = add.findViewById(R.id.recycler_playlist);
        // Confirming with nothing picked is refused with a toast.
        click(add.findViewById(R.id.tv_add_to_playlist));
        assertEquals("Select atleast 1 playlist.", ShadowToast.getTextOfLatestToast());
        click(row(picks, 0).findViewById(R.id.layout));
        // Tapping the same row twice toggles it back off, so nothing is picked again.
        click(row(picks, 0).findViewById(R.id.layout));
        // Clearing the recorded toasts makes the next assertion see a new toast rather than the
        // one from the first refusal.
        ShadowToast.reset();
        click(add.findViewById(R.id.tv_add_to_playlist));
        assertEquals("Select atleast 1 playlist.", ShadowToast.getTextOfLatestToast());

        click(row(picks, 0).findViewById(R.id.layout));
        // Both rows are picked now, so the song must be added to each playlist.
        click(row(picks, 1).findViewById(R.id.layout));
        click(add.findViewById(R.id.tv_add_to_playlist));
        await("added", () -> "Added to Playlist".equals(ShadowToast.getTextOfLatestToast()));
        // Pausing and resuming makes the main screen reload, so the playlist screens read the new
        // songs from the backend.
        main.pause().resume();
        for (String name : new String[]{"Favourite", "Gym"})
            assertEquals(Arrays.asList("Runaway Train Song"), texts(open(main.get(), name, 1).findViewById(R.id.recycler_playlist_songs), R.id.title));
    }

    @Test
    public void pickerScrolledShowsOnlyThePickedPlaylistCheckedAndAddsToItAlone() throws Exception {
        ActivityController<MainActivity> main = login("j28scroll");
        // 24 extra playlists plus Favourite make 25 picker rows.
        for (int i = 1; i <= 24; i++) api("POST", "api/playlists/user/", new JSONObject().put("name", "List " + i));
        View add = picker(main.get(), 25);
        RecyclerView picks = add.findViewById(R.id.recycler_playlist);
        // Laid out on the screen, where only some of the 25 rows fit.
        DisplayMetrics screen = add.getResources().getDisplayMetrics();
        // Measured to the real screen size, unlike row's 10000-pixel layout, so not every row is
        // bound and scrolling reuses row views for other positions.
        picks.measure(View.MeasureSpec.makeMeasureSpec(screen.widthPixels, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(screen.heightPixels, View.MeasureSpec.EXACTLY));
        picks.layout(0, 0, screen.widthPixels, screen.heightPixels);
        // Confirms the list really overflows, otherwise the scroll loop below would test nothing.
        assertTrue(picks.canScrollVertically(1));
        View first = picks.findViewHolderForAdapterPosition(0).itemView;
        String picked = ((TextView) first.findViewById(R.id.tv_playlist_name)).getText().toString();
        click(first.findViewById(R.id.layout));
        // Every attached row's checkbox must be ticked exactly when its name is the picked one;
        // the row name is the failure message.
        Runnable onlyPickedChecked = () -> {
            for (int i = 0; i < picks.getChildCount(); i++) {
                String name = ((TextView) picks.getChildAt(i).findViewById(R.id.tv_playlist_name)).getText().toString();
                assertEquals(name, name.equals(picked), ((CheckBox) picks.getChildAt(i).findViewById(R.id.checkbox)).isChecked());
            }
        };
        // Scrolling in 40-pixel steps and checking after each step catches a reused row view that
        // carries the picked tick to another playlist.
        for (int dir : new int[]{1, -1}) // down to the last row and back up, as a finger drags it
            while (picks.canScrollVertically(dir)) {
                picks.scrollBy(0, dir * 40);
                onlyPickedChecked.run();
            }
        // After scrolling back to the top, the picked row is still ticked.
        assertTrue(((CheckBox) picks.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.checkbox)).isChecked());

        click(add.findViewById(R.id.tv_add_to_playlist));
        await("added", () -> "Added to Playlist".equals(ShadowToast.getTextOfLatestToast()));
        JSONArray mine = api("GET", "api/playlists/user/", null);
        // Server-side, only the picked playlist gained a song: 1 song for it and 0 for each of the
        // others.
        for (int i = 0; i < mine.length(); i++) {
            String name = mine.getJSONObject(i).getString("name");
            assertEquals(name, name.equals(picked) ? 1 : 0,
                    api("GET", "api/playlists/songs?content_type=userplaylist&object_id=" + mine.getJSONObject(i).getString("id"), null).length());
        }
    }

    @Test
    public void playerAddPopupCreatesANamedPlaylistWithTheSong() throws Exception {
        ActivityController<MainActivity> main = login("j29");
        View tab = tab(main.get(), R.id.layout_playlist, Playlist.class);
        RecyclerView trending = tab.findViewById(R.id.recycler_trending);
        await("trending", () -> trending.getAdapter().getItemCount() == 10);
        // The player is opened from trending row 1, so the song added below is that row's song.
        click(row(trending, 1).findViewById(R.id.layout));
        MusicPlayerActivity player = Host.follow(MusicPlayerActivity.class);
        // Each pass reopens the add popup; "" and "R" are shorter than two characters and must be
        // refused with a field error, and only "Road Trip" is created.
        for (String name : new String[]{"", "R", "Road Trip"}) {
            click(player.findViewById(R.id.layout_add_playlist));
            click(popup().findViewById(R.id.tv_add_new));
            EditText field = popup().findViewById(R.id.et_playlist_name);
            field.setText(name);
            click(popup().findViewById(R.id.tv_create_playlist));
            if (name.length() < 2) assertEquals("Enter valid name", String.valueOf(field.getError()));
        }
        await("created and added", () -> "Added to Playlist".equals(ShadowToast.getTextOfLatestToast()));
        // showedToast searches every recorded toast, because the latest one is now "Added to
        // Playlist".
        assertTrue(ShadowToast.showedToast("Playlist created"));
        assertNotNull(popup().findViewById(R.id.rating)); // asked to rate, not having rated yet
        main.pause().resume();
        RecyclerView mine = tab.findViewById(R.id.recycler_playlist);
        // After the reload the Playlist tab shows two playlists, the new one after Favourite.
        await("new playlist listed", () -> mine.getAdapter().getItemCount() == 2);
        assertEquals(Arrays.asList("Favourite", "Road Trip"), texts(mine, R.id.tv_playlist_name));
        assertEquals(Arrays.asList("Lost in the City"), texts(open(main.get(), "Road Trip", 1).findViewById(R.id.recycler_playlist_songs), R.id.title));
    }

    @Test
    public void playlistMadeFromAChartAsksAUserWhoHasNotRatedToRate() throws Exception {
        ActivityController<MainActivity> main = login("j29r");
        // The same create-and-add flow, reached from the first chart on the Home tab rather than
        // from the player.
        RecyclerView charts = tab(main.get(), R.id.layout_home, Home.class).findViewById(R.id.recycler_charts);
        await("charts", () -> charts.getAdapter().getItemCount() > 0);
        click(row(charts, 0).findViewById(R.id.layout));
        RecyclerView songs = Host.follow(SongPlaylist.class).findViewById(R.id.recycler_playlist_songs);
        await("chart songs", () -> songs.getAdapter().getItemCount() > 0);
        click(row(songs, 0).findViewById(R.id.tv_dot));
        click(popup().findViewById(R.id.tv_add_playlist));
        click(popup().findViewById(R.id.tv_add_new));
        ((EditText) popup().findViewById(R.id.et_playlist_name)).setText("Chill");
        click(popup().findViewById(R.id.tv_create_playlist));
        await("created and added", () -> "Added to Playlist".equals(ShadowToast.getTextOfLatestToast()));
        // A user who has not rated must get the rating popup after the playlist is made.
        assertNotNull("no rating popup", popup().findViewById(R.id.rating));
    }

    @Test
    public void historyTabShowsDiscoveredAndPlayedSongs() throws Exception {
        ActivityController<MainActivity> main = login("j31");
        // Starts the result screen as an identification would, which saves an identified-song
        // history entry.
        identifyMidnightSignals();
        RecyclerView feed = tab(main.get(), R.id.layout_home, Home.class).findViewById(R.id.recycler_trending);
        await("home feed", () -> feed.getAdapter().getItemCount() > 0);
        // Playing the first Home feed song saves a played-song history entry.
        click(row(feed, 0).findViewById(R.id.layout));
        Host.follow(MusicPlayerActivity.class);
        // Both history types are polled on the backend before the History tab is opened, so the
        // tab's load sees them.
        awaitSaved("recently_played");
        awaitSaved("audd_searched_song");
        View history = tab(main.get(), R.id.layout_history, History.class);
        RecyclerView found = history.findViewById(R.id.recycler_recently_discovered), played = history.findViewById(R.id.recycler_recently_played);
        await("history", () -> found.getAdapter().getItemCount() == 1 && played.getAdapter().getItemCount() == 1);
        assertEquals(Arrays.asList("Midnight Signals"), texts(found, R.id.tv_song_name));
        // Played rows show both title and artist, taken from the saved entry.
        assertEquals(Arrays.asList("Runaway Train Song"), texts(played, R.id.title));
        assertEquals(Arrays.asList("Willow Creek Band"), texts(played, R.id.tv_artist));
    }

    @Test
    public void homeCardPlaysTheLatestPlayedSongWithItsSavedArtistPicture() throws Exception {
        ActivityController<MainActivity> main = login("j31card");
        RecyclerView trending = tab(main.get(), R.id.layout_playlist, Playlist.class).findViewById(R.id.recycler_trending);
        await("trending", () -> trending.getAdapter().getItemCount() == 10);
        // This first play saves the first played-song entry.
        click(row(trending, 0).findViewById(R.id.layout));
        Host.follow(MusicPlayerActivity.class);
        awaitSaved("recently_played");
        // Played later, saved through the backend in the shape MusicPlayerActivity.save_history sends, with an artist picture.
        String picture = "http://localhost:8000/img/a01.png";
        api("POST", "api/playlists/user/history", new JSONObject().put("url", "https://www.youtube.com/watch?v=GJMuHbEL31I")
                .put("name", "Midnight Signals").put("type_of_history", "recently_played")
                .put("song_info", new JSONObject().put("artist_name", "Nova Lane").put("artist_image", picture)
                        .put("content_url", "http://localhost:8000/img/s01.png").put("song_id", "s01")));
        // The reload makes Home fetch history again; the card must now show the later entry, not
        // the first song played.
        main.pause().resume();
        View home = tab(main.get(), R.id.layout_home, Home.class);
        await("recently played card", () -> home.findViewById(R.id.card_recently_played).getVisibility() == View.VISIBLE);
        assertEquals("Midnight Signals", ((TextView) home.findViewById(R.id.tv_recently_played_title)).getText().toString());
        assertEquals("Nova Lane", ((TextView) home.findViewById(R.id.tv_recently_played_artist)).getText().toString());
        click(home.findViewById(R.id.card_recently_played));
        // Tapping the card starts the player with the artist picture, artist name and song id from
        // the entry's song_info.
        Intent play = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(MusicPlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(picture, play.getStringExtra("Song_Artist_image"));
        assertEquals("Nova Lane", play.getStringExtra("Song_Artist"));
        assertEquals("s01", play.getStringExtra("songId"));
    }

    @Test
    public void seeAllListsIdentifiedSongsAndNothingOnceLoggedOut() throws Exception {
        ActivityController<MainActivity> main = login("j32");
        identifyMidnightSignals();
        awaitSaved("audd_searched_song");
        View history = tab(main.get(), R.id.layout_history, History.class);
        RecyclerView found = history.findViewById(R.id.recycler_recently_discovered);
        await("history", () -> found.getAdapter().getItemCount() == 1);
        click(history.findViewById(R.id.tv_recently_discovered_see_all));
        AllAuddSongs all = Host.follow(AllAuddSongs.class);
        RecyclerView songs = all.findViewById(R.id.recycler_audd_songs);
        await("identified songs", () -> songs.getAdapter().getItemCount() == 1);
        assertEquals(Arrays.asList("Midnight Signals"), texts(songs, R.id.title));
        assertEquals(Arrays.asList("Nova Lane"), texts(songs, R.id.tv_artist));

        // Logged out, the same library request goes without a token and is refused: the list stays empty.
        click(history.findViewById(R.id.tv_setting));
        SettingActivity settings = Host.follow(SettingActivity.class);
        TextView count = settings.findViewById(R.id.tv_songs_count);
        // Settings counts the one identified song before logging out.
        await("count", () -> count.getText().toString().equals("1 Songs Discovered"));
        click(settings.findViewById(R.id.tv_logout));
        // Confirming logout in the popup clears the session, so the new screen's request carries
        // no valid token.
        click(popup().findViewById(R.id.yes));
        AllAuddSongs again = Host.start(AllAuddSongs.class, new Intent(main.get(), AllAuddSongs.class));
        // Waits for the loading dialog to go so the count is read only after the request has
        // finished.
        awaitLoaded();
        assertEquals(0, ((RecyclerView) again.findViewById(R.id.recycler_audd_songs)).getAdapter().getItemCount());
    }

    @Test
    public void clearingSearchHistoryDropsPlayedSongsAndKeepsIdentifiedOnes() throws Exception {
        ActivityController<MainActivity> main = login("j33");
        RecyclerView trending = tab(main.get(), R.id.layout_playlist, Playlist.class).findViewById(R.id.recycler_trending);
        await("trending", () -> trending.getAdapter().getItemCount() == 10);
        click(row(trending, 0).findViewById(R.id.layout));
        Host.follow(MusicPlayerActivity.class);
        // An identification saved through the backend, in the shape SongResultActivity sends.
        api("POST", "api/playlists/user/history", new JSONObject().put("url", "https://www.youtube.com/watch?v=GJMuHbEL31I")
                .put("name", "Midnight Signals").put("type_of_history", "audd_searched_song")
                .put("song_info", new JSONObject().put("artist_name", "Nova Lane")));
        // Waited for only after the post, so both history types exist before the History tab
        // loads.
        awaitSaved("recently_played");
        View history = tab(main.get(), R.id.layout_history, History.class);
        RecyclerView found = history.findViewById(R.id.recycler_recently_discovered), played = history.findViewById(R.id.recycler_recently_played);
        await("history", () -> found.getAdapter().getItemCount() == 1 && played.getAdapter().getItemCount() == 1);

        click(history.findViewById(R.id.tv_setting));
        click(Host.follow(SettingActivity.class).findViewById(R.id.layout_clear_search));
        click(popup().findViewById(R.id.yes));
        await("cleared", () -> "Search History Cleared".equals(ShadowToast.getTextOfLatestToast()));
        main.pause().resume();
        // Clearing search history empties the played list after a reload, while the identified
        // list keeps its entry.
        await("history reloaded", () -> played.getAdapter().getItemCount() == 0);
        assertEquals(Arrays.asList("Midnight Signals"), texts(found, R.id.tv_song_name));
    }

    @Test
    public void clearingSearchHistoryFromHomeHidesTheRecentlyPlayedCard() throws Exception {
        ActivityController<MainActivity> main = login("j33home");
        View home = tab(main.get(), R.id.layout_home, Home.class);
        RecyclerView feed = home.findViewById(R.id.recycler_trending);
        await("home feed", () -> feed.getAdapter().getItemCount() > 0);
        click(row(feed, 0).findViewById(R.id.layout));
        Host.follow(MusicPlayerActivity.class);
        awaitSaved("recently_played");
        main.pause().resume();
        // The card shows only once a played song is saved and Home has reloaded.
        await("recently played card", () -> home.findViewById(R.id.card_recently_played).getVisibility() == View.VISIBLE);

        click(home.findViewById(R.id.setting));
        click(Host.follow(SettingActivity.class).findViewById(R.id.layout_clear_search));
        click(popup().findViewById(R.id.yes));
        await("cleared", () -> "Search History Cleared".equals(ShadowToast.getTextOfLatestToast()));
        main.pause().resume();
        await("card hidden", () -> home.findViewById(R.id.card_recently_played).getVisibility() == View.GONE);
        // The heading above the card is hidden along with it.
        assertEquals(View.GONE, home.findViewById(R.id.tv_recently_played).getVisibility());
    }

    @Test
    public void clearingFavouritesEmptiesTheFavouritePlaylist() throws Exception {
        ActivityController<MainActivity> main = login("j34");
        // Favourite holds one song before clearing, so an empty result proves the clear.
        api("POST", "api/playlists/user/songs", new JSONObject().put("playlist_ids", playlistId("Favourite")).put("song_id", "s02"));
        click(tab(main.get(), R.id.layout_home, Home.class).findViewById(R.id.setting));
        click(Host.follow(SettingActivity.class).findViewById(R.id.layout_clear_favourite));
        click(popup().findViewById(R.id.yes));
        await("cleared", () -> "Favourites Cleared".equals(ShadowToast.getTextOfLatestToast()));
        // The backend, not just the screen, must report Favourite as empty.
        assertEquals(0, api("GET", "api/playlists/songs?content_type=userplaylist&object_id=" + playlistId("Favourite"), null).length());
    }

    // ---- helpers ----

    /** Logs in with Google from the intro as a new user, and opens the main screen the intro starts. */
    private static ActivityController<MainActivity> login(String prefix) throws Exception {
        // Each call starts a new launcher, so the session written by this sign-in belongs to the
        // new user.
        Activity intro = Host.launch();
        click(intro.findViewById(R.id.google));
        // The prefix plus eight characters of a random UUID, e.g. "j26-" followed by eight hex
        // characters and "@example.com", gives each test and run its own account.
        Host.signIn(intro, prefix + "-" + UUID.randomUUID().toString().substring(0, 8) + "@example.com");
        Session session = new Session(intro);
        await("login", session::getLoggedIn);
        // The intro's started intent is built into a controller here, so tests hold it and can
        // pause and resume MainActivity to reload.
        Intent started = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, started).setup();
        Host.idle();
        return main;
    }

    /**
     * Taps a bottom-bar button and returns the root view of the first attached fragment of the
     * given class; it fails if none is attached.
     */
    private static View tab(MainActivity main, int button, Class<? extends Fragment> cls) {
        click(main.findViewById(button));
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (cls.isInstance(f)) return f.getView();
        throw new AssertionError(cls.getSimpleName() + " not shown");
    }

    /** Opens one of my playlists from the Playlist tab, as the user taps it, and waits for its songs. */
    private static UserPlaylists open(MainActivity main, String name, int songs) {
        RecyclerView mine = tab(main, R.id.layout_playlist, Playlist.class).findViewById(R.id.recycler_playlist);
        // Matches by name with indexOf, so with duplicate names the first one is opened.
        await(name + " listed", () -> texts(mine, R.id.tv_playlist_name).contains(name));
        click(row(mine, texts(mine, R.id.tv_playlist_name).indexOf(name)).findViewById(R.id.layout));
        UserPlaylists screen = Host.follow(UserPlaylists.class);
        RecyclerView list = screen.findViewById(R.id.recycler_playlist_songs);
        // Returns only once the playlist screen lists the expected number of songs.
        await(name + " songs", () -> list.getAdapter().getItemCount() == songs);
        return screen;
    }

    /** Opens the result screen with the intent SongIdentifyActivity builds when AudD recognises s01.3gp. */
    private static void identifyMidnightSignals() throws Exception {
        // The media extra is a JSON array string of provider and url objects, the form the result
        // screen reads.
        String media = new JSONArray().put(new JSONObject().put("provider", "youtube").put("url", "https://www.youtube.com/watch?v=GJMuHbEL31I")).toString();
        Host.start(SongResultActivity.class, new Intent(Host.app(), SongResultActivity.class)
                .putExtra("has_artist", true).putExtra("artist_name", "Nova Lane")
                .putExtra("has_title", true).putExtra("title", "Midnight Signals")
                .putExtra("has_album", true).putExtra("album", "Afterglow")
                .putExtra("has_release_date", true).putExtra("release_date", "1992-07-21")
                .putExtra("artist_picture_big", "http://localhost:8000/img/a01.png").putExtra("cover_medium", "http://localhost:8000/img/s01.png")
                .putExtra("has_lyrics", true).putExtra("lyrics", "Midnight Signals, Midnight Signals")
                .putExtra("has_media_string", true).putExtra("media_string", media));
    }

    private static void awaitLoaded() {
        await("loading hidden", () -> {
            // Loaded means the latest dialog is gone or dismissed; this assumes the loading
            // indicator is the most recent dialog shown.
            Dialog d = ShadowDialog.getLatestDialog();
            return d == null || !d.isShowing();
        });
    }

    private static void awaitSaved(String type) {
        await(type + " saved", () -> {
            try {
                // Polls the backend until at least one history entry of that type exists.
                return api("GET", "api/playlists/user/history/get?type_of_history=" + type, null).length() > 0;
            } catch (Exception e) {
                // Checked exceptions from api are rethrown unchecked so they fit in the condition
                // lambda.
                throw new RuntimeException(e);
            }
        });
    }

    /** Opens the add-to-playlist picker from the first trending song's menu, once it lists `playlists` playlists. */
    private static View picker(MainActivity main, int playlists) {
        // Goes through the full trending list screen and the first song's menu to reach the
        // add-to-playlist popup.
        click(tab(main, R.id.layout_home, Home.class).findViewById(R.id.tv_see_trending_songs));
        RecyclerView songs = Host.follow(AllDefaultPlaylist.class).findViewById(R.id.recycler_playlist_songs);
        await("trending songs", () -> songs.getAdapter().getItemCount() > 0);
        click(row(songs, 0).findViewById(R.id.tv_dot));
        click(popup().findViewById(R.id.tv_add_playlist));
        View add = popup();
        RecyclerView picks = add.findViewById(R.id.recycler_playlist);
        // Waits until the popup lists the expected count, so playlists just made through the
        // backend are known to be loaded.
        await("my playlists in the popup", () -> picks.getAdapter().getItemCount() == playlists);
        return add;
    }

    private static View popup() {
        // Returns the content of the most recently shown popup window, whatever opened it.
        return shadowOf(Host.app()).getLatestPopupWindow().getContentView();
    }

    private static View row(RecyclerView list, int position) {
        // A 1080 by 10000 pixel layout binds enough rows that findViewHolderForAdapterPosition
        // finds a holder; for a row not laid out it returns null and the next call throws.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(10000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 10000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Collects the text of one view for every adapter position in order, laying the list out
     * through row each time; an empty adapter gives an empty list.
     */
    private static List<String> texts(RecyclerView list, int id) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++)
            out.add(((TextView) row(list, i).findViewById(id)).getText().toString());
        return out;
    }

    /**
     * Returns the id of the first of the current user's playlists with that name, and fails the
     * test if none matches.
     */
    private static String playlistId(String name) throws Exception {
        JSONArray mine = api("GET", "api/playlists/user/", null);
        for (int i = 0; i < mine.length(); i++)
            if (mine.getJSONObject(i).getString("name").equals(name)) return mine.getJSONObject(i).getString("id");
        throw new AssertionError("no playlist " + name);
    }

    /** The backend as the logged-in user, for putting data in place and reading it back; a reply that is an object comes back wrapped. */
    private static JSONArray api(String method, String path, JSONObject body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(URI.www + path).openConnection();
        c.setRequestMethod(method);
        // Authenticates as whoever Session holds, so after logout or before login this carries
        // that token.
        c.setRequestProperty("Authorization", "Token " + new Session(Host.app()).gettoken());
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            // The body is written as UTF-8 JSON only when one is given; GET calls pass null.
            c.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        // Any non-2xx reply fails the test with the path and code in the message: 201 / 100 is 2
        // and passes, 404 / 100 is 4 and fails.
        assertTrue(path + " -> " + c.getResponseCode(), c.getResponseCode() / 100 == 2);
        String reply = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
        // Callers rely on length(): for a list reply it is the element count, and for an object
        // reply it is always 1.
        return reply.startsWith("[") ? new JSONArray(reply) : new JSONArray().put(new JSONObject(reply));
    }
}
