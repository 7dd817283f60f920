/*
 * Drives the app's login, logout, settings profile, free-limit and back-press paths through
 * Robolectric, and reaches the backend over HTTP to set up data. Every test begins with guestMain
 * or loggedInMain. It then moves through MainActivity's tabs with tab and frag, and clicks the
 * entry that shows a login popup or login buttons. google or facebook hand the account choice to
 * Host.signIn, and the test checks the logged-in panels and the values Session stores. A guest's
 * server-side identification count is posted through call before the guest button is pressed, so
 * the app starts with that count already in place. Views change after asynchronous replies, so
 * checks go through Host.await, which polls until a condition holds.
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
import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.Player.whatsthesongdevelopment.Activity.MainActivity;
import com.Player.whatsthesongdevelopment.Activity.SettingActivity;
import com.Player.whatsthesongdevelopment.Activity.SongIdentifyActivity;
import com.Player.whatsthesongdevelopment.Fragment.History;
import com.Player.whatsthesongdevelopment.Fragment.Home;
import com.Player.whatsthesongdevelopment.Fragment.Playlist;
import com.Player.whatsthesongdevelopment.Fragment.Trending;
import com.Player.whatsthesongdevelopment.Utils.Utils;
import com.Player.whatsthesongdevelopment.Utils.WebResources.URI;
import com.Talrolio.FreeMusic.MusicPlayer.NewSongs.Music.Player.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.UUID;

/**
 * J3/J4 from every screen but the intro (IntroTest has that one), J5 log out, J6 the profile in
 * Settings, J8 leaving; the guest free limit and a refused Google token step.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    // ---- J3 / J4: the Home tab's tv_login popup ----

    @Test
    public void homeLoginPopupGoogle() throws Exception {
        // A count of 0 keeps the guest under the free limit, so only tv_login brings up the popup
        // here.
        MainActivity main = guestMain(0);
        click(frag(main, Home.class).getView().findViewById(R.id.tv_login));
        // google returns the display name expected for the random account it signed in with;
        // Session's stored username must equal it.
        String name = google(main, popup(R.id.google));
        homeLoggedIn(main);
        assertEquals(name, new Session(main).getusername());
    }

    @Test
    public void homeLoginPopupFacebook() throws Exception {
        MainActivity main = guestMain(0);
        click(frag(main, Home.class).getView().findViewById(R.id.tv_login));
        facebook(main, popup(R.id.facebook));
        homeLoggedIn(main);
    }

    // ---- J3 / J4: Home's layout_song_search for a guest past the free limit ----

    @Test
    public void homeSongSearchPastLimitGoogle() throws Exception {
        // At a count of 5 the guest is at the free limit, so the search click shows the login
        // popup instead of starting a screen.
        MainActivity main = guestMain(5);
        click(frag(main, Home.class).getView().findViewById(R.id.layout_song_search));
        // getNextStartedActivity returns null when nothing was started, which shows that the
        // search was held back.
        assertNull(shadowOf(Host.app()).getNextStartedActivity());
        google(main, popup(R.id.google));
        homeLoggedIn(main);
    }

    @Test
    public void homeSongSearchPastLimitFacebook() throws Exception {
        MainActivity main = guestMain(5);
        click(frag(main, Home.class).getView().findViewById(R.id.layout_song_search));
        assertNull(shadowOf(Host.app()).getNextStartedActivity());
        facebook(main, popup(R.id.facebook));
        homeLoggedIn(main);
    }

    // ---- J3 / J4: the bottom bar's layout_search_song past the limit, from a tab whose pages
    // no longer hold Home (the pager has let it go) ----

    @Test
    public void bottomBarPastLimitGoogleFromHistoryTab() throws Exception {
        MainActivity main = guestMain(5);
        // Moving to History lets the pager drop Home's page, so the popup must come from
        // MainActivity's own bottom bar.
        tab(main, R.id.layout_history);
        click(main.findViewById(R.id.layout_search_song));
        assertNull(shadowOf(Host.app()).getNextStartedActivity());
        google(main, popup(R.id.google));
        // The login is awaited before going back to Home, because Home's view is rebuilt when its
        // tab returns and must find the login already stored.
        await("login", new Session(main)::getLoggedIn);
        tab(main, R.id.layout_home);
        homeLoggedIn(main);
    }

    @Test
    public void bottomBarPastLimitFacebookFromTrendingTab() throws Exception {
        MainActivity main = guestMain(5);
        tab(main, R.id.layout_trending);
        click(main.findViewById(R.id.layout_search_song));
        assertNull(shadowOf(Host.app()).getNextStartedActivity());
        facebook(main, popup(R.id.facebook));
        await("login", new Session(main)::getLoggedIn);
        tab(main, R.id.layout_home);
        homeLoggedIn(main);
    }

    // ---- J3 / J4: the Playlist and History tabs' own buttons ----

    @Test
    public void playlistTabGoogle() throws Exception {
        MainActivity main = guestMain(0);
        tab(main, R.id.layout_playlist);
        // The fragment is looked up only after tab, because the pager has made the Playlist page
        // by then.
        Playlist playlist = frag(main, Playlist.class);
        google(main, playlist.getView().findViewById(R.id.google));
        playlistLoggedIn(playlist);
    }

    @Test
    public void playlistTabFacebook() throws Exception {
        MainActivity main = guestMain(0);
        tab(main, R.id.layout_playlist);
        Playlist playlist = frag(main, Playlist.class);
        facebook(main, playlist.getView().findViewById(R.id.facebook));
        playlistLoggedIn(playlist);
    }

    @Test
    public void historyTabGoogle() throws Exception {
        MainActivity main = guestMain(0);
        tab(main, R.id.layout_history);
        History history = frag(main, History.class);
        google(main, history.getView().findViewById(R.id.google));
        // The History tab shows layout_data once logged in and must drop its layout_login buttons.
        shows(history.getView(), R.id.layout_data, R.id.layout_login);
    }

    @Test
    public void historyTabFacebook() throws Exception {
        MainActivity main = guestMain(0);
        tab(main, R.id.layout_history);
        History history = frag(main, History.class);
        facebook(main, history.getView().findViewById(R.id.facebook));
        shows(history.getView(), R.id.layout_data, R.id.layout_login);
    }

    // ---- J3 / J4: Settings' login popup ----

    @Test
    public void settingsLoginGoogle() throws Exception {
        SettingActivity settings = settingsFromHome(guestMain(0));
        click(settings.findViewById(R.id.tv_login));
        String name = google(settings, popup(R.id.google));
        // Settings replaces layout_auth with layout_profile; shows waits for the swap because the
        // login reply arrives asynchronously.
        shows(settings.getWindow().getDecorView(), R.id.layout_profile, R.id.layout_auth);
        assertEquals(name, text(settings, R.id.tv_name));
        assertEquals(View.VISIBLE, settings.findViewById(R.id.tv_logout).getVisibility());
    }

    @Test
    public void settingsLoginFacebook() throws Exception {
        SettingActivity settings = settingsFromHome(guestMain(0));
        click(settings.findViewById(R.id.tv_login));
        facebook(settings, popup(R.id.facebook));
        shows(settings.getWindow().getDecorView(), R.id.layout_profile, R.id.layout_auth);
        // facebook returns no name, so only the prefix of the shown name is checked.
        assertTrue(text(settings, R.id.tv_name).startsWith("Facebook User"));
    }

    // ---- J5: log out from Settings; `no` keeps the login ----

    @Test
    public void settingsLogOut() throws Exception {
        // The login happens on the intro screen first, so Settings opens already showing the
        // profile and the logout button.
        SettingActivity settings = settingsFromHome(loggedInMain("ann.lee" + rnd() + "@example.com"));
        Session session = new Session(settings);
        click(settings.findViewById(R.id.tv_logout));
        // The first confirmation is answered with no, which must leave both the session and the
        // profile panel in place.
        click(popup(R.id.no));
        assertTrue(session.getLoggedIn());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.layout_profile).getVisibility());
        click(settings.findViewById(R.id.tv_logout));
        // The second confirmation is answered with yes, which ends the session.
        click(popup(R.id.yes));
        assertEquals("Logged Out", ShadowToast.getTextOfLatestToast());
        assertFalse(session.getLoggedIn());
        // Logging out empties the stored token instead of leaving the old value behind.
        assertEquals("", session.gettoken());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.layout_auth).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.layout_profile).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.tv_logout).getVisibility());
    }

    // ---- J6: Home's and Trending's `setting` and History's tv_setting open the profile ----

    @Test
    public void settingsShowProfileAndDiscoveredCount() throws Exception {
        // One suffix serves both the account's email and the expected profile name, so each run
        // uses a new account.
        String rnd = rnd();
        MainActivity main = loggedInMain("ann.lee" + rnd + "@example.com");
        // The token from Session makes the history POSTs below count for this same user.
        String token = new Session(main).gettoken();
        for (String id : new String[]{"aaaaaaaaaaa", "bbbbbbbbbbb"})   // two identified songs, through the backend's own API
            call("POST", "api/playlists/user/history", new JSONObject().put("url", "https://www.youtube.com/watch?v=" + id)
                    .put("name", id).put("song_info", new JSONObject()).put("type_of_history", "audd_searched_song"), token);
        // Each row holds a tab's id, its fragment class and the id of that fragment's settings
        // button.
        Object[][] entries = {{R.id.layout_home, Home.class, R.id.setting},
                {R.id.layout_trending, Trending.class, R.id.setting}, {R.id.layout_history, History.class, R.id.tv_setting}};
        for (Object[] e : entries) {
            tab(main, (int) e[0]);
            // The cast is unchecked because the row is an Object array.
            @SuppressWarnings("unchecked") Fragment f = frag(main, (Class<? extends Fragment>) e[1]);
            click(f.getView().findViewById((int) e[2]));
            SettingActivity settings = Host.follow(SettingActivity.class);
            assertEquals(View.VISIBLE, settings.findViewById(R.id.layout_profile).getVisibility());
            assertEquals("Ann Lee" + rnd, text(settings, R.id.tv_name));
            // The count loads after the screen opens; the two history POSTs above give "2 Songs
            // Discovered".
            await("count", () -> text(settings, R.id.tv_songs_count).equals("2 Songs Discovered"));
            // This screen is closed so the next row's follow finds the Settings screen that its
            // own click opens.
            settings.finish();
        }
    }

    // ---- J8: back twice within 2 s leaves; after 2 s the first press is forgotten ----

    @Test
    public void backTwiceLeaves() throws Exception {
        MainActivity main = guestMain(0);
        // The first press only shows the toast and leaves the activity open.
        main.onBackPressed();
        assertEquals("Please click BACK again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // 2100 ms is past the 2 s window, so the next press counts as a new first press: a second
        // toast, no exit.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        main.onBackPressed();
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(main.isFinishing());
        // 1500 ms is inside the 2 s window after the second press, so the third press finishes the
        // activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    // ---- rules ----

    /**
     * Below the limit both identify buttons pass to SongIdentifyActivity. The count of 4 is set on
     * the server (its own update API) before MainActivity opens, so the app reads it through
     * getfreecount as it would; MainActivity reads it once, in onCreate. At 5 the tests above show
     * the login popup instead.
     */
    @Test
    public void guestBelowFreeLimitIdentifies() throws Exception {
        // A count of 4 is one below the 5 at which the popup takes over.
        MainActivity main = guestMain(4);
        click(main.findViewById(R.id.layout_search_song));
        assertEquals(SongIdentifyActivity.class.getName(), shadowOf(Host.app()).getNextStartedActivity().getComponent().getClassName());
        click(frag(main, Home.class).getView().findViewById(R.id.layout_song_search));
        assertEquals(SongIdentifyActivity.class.getName(), shadowOf(Host.app()).getNextStartedActivity().getComponent().getClassName());
        // No popup window was ever shown during either click.
        assertNull(shadowOf(Host.app()).getLatestPopupWindow());
    }

    /** Google's token endpoint refuses a blank code (an account whose code is " "): the user stays logged out. */
    @Test
    public void refusedGoogleTokenLeavesLoggedOut() throws Exception {
        SettingActivity settings = settingsFromHome(guestMain(0));
        click(settings.findViewById(R.id.tv_login));
        click(popup(R.id.google));
        // " " is passed as the account, which the sign-in turns into a blank code.
        Host.signIn(settings, " ");
        // The latest dialog is the loading dialog shown while the token request runs; its closing
        // marks that the reply was handled.
        Dialog loading = ShadowDialog.getLatestDialog();
        await("token reply", () -> !loading.isShowing());
        assertFalse(new Session(settings).getLoggedIn());
        shows(settings.getWindow().getDecorView(), R.id.layout_auth, R.id.layout_profile);
    }

    // ---- helpers ----

    private static String rnd() {
        // Hex digits of a UUID prefix become letters from 'g' up: "3f9a0c1b" gives "jfpagchb" ('3'
        // to 'j', '9' to 'p', '0' to 'g', '1' to 'h').
        StringBuilder b = new StringBuilder();   // letters only, so the name reads back as typed
        for (char c : UUID.randomUUID().toString().substring(0, 8).toCharArray())
            b.append(Character.isDigit(c) ? (char) ('g' + c - '0') : c);
        return b.toString();
    }

    /** The launcher, `uses` identifications already counted for this device by the server, then "guest". */
    private static MainActivity guestMain(int uses) throws Exception {
        Activity intro = Host.launch();
        // Each POST adds one identification for this device; the await below expects the app to
        // read exactly uses.
        for (int i = 0; i < uses; i++)
            call("POST", "api/users/update/gest_user/count", new JSONObject().put("device_id", Utils.deviceID(intro)), null);
        click(intro.findViewById(R.id.tv_guest));
        MainActivity main = Host.follow(MainActivity.class);
        Session s = new Session(main);
        // The await returns only once MainActivity has loaded the server's count into Session, so
        // tests don't start before the limit is known.
        await("free count", () -> s.getFreeCount() == uses);
        return main;
    }

    /** The launcher's Google login, then MainActivity. */
    private static MainActivity loggedInMain(String email) throws Exception {
        Activity intro = Host.launch();
        click(intro.findViewById(R.id.google));
        // The intro screen's Google button opens the sign-in, which is answered with the given
        // email.
        Host.signIn(intro, email);
        // The login is awaited before following to MainActivity, so the main screen opens with the
        // session already stored.
        await("login", new Session(intro)::getLoggedIn);
        return Host.follow(MainActivity.class);
    }

    private static SettingActivity settingsFromHome(MainActivity main) {
        click(frag(main, Home.class).getView().findViewById(R.id.setting));
        return Host.follow(SettingActivity.class);
    }

    /** A bottom-bar tab, and the page scroll ended as the next frames end it on a device. */
    private static void tab(MainActivity main, int id) {
        // After the tab click, a 1 s idle lets the pager's page change run on the main looper.
        click(main.findViewById(id));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View pager = main.findViewById(R.id.viewpager);
        // Each computeScroll call advances the pager's scroll as one frame would; the 100 ms idle
        // after them runs work posted once the scroll settles.
        pager.computeScroll();
        pager.computeScroll();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Picks a new Google account on the sign-in screen opened by `button`; returns its name. */
    private static String google(Activity screen, View button) throws Exception {
        String rnd = rnd();
        click(button);
        // A random email makes a new account on each call.
        Host.signIn(screen, "ann.lee" + rnd + "@example.com");
        // The returned name is what callers expect Session and the profile to show for that email.
        return "Ann Lee" + rnd;
    }

    private static void facebook(Activity screen, View button) throws Exception {
        click(button);
        // The "fb-" prefix and a random suffix make a new Facebook account on each call.
        Host.signIn(screen, "fb-" + rnd());
    }

    private static <T extends Fragment> T frag(MainActivity main, Class<T> cls) {
        // Only fragments the manager holds now are searched; a page the pager dropped fails the
        // test.
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (cls.isInstance(f)) return cls.cast(f);
        throw new AssertionError(cls.getSimpleName() + " not shown");
    }

    private static View popup(int id) {
        PopupWindow p = shadowOf(Host.app()).getLatestPopupWindow();
        // The popup must exist and be showing, so a click never goes to a view left over from a
        // closed popup.
        assertTrue("no popup", p != null && p.isShowing());
        return p.getContentView().findViewById(id);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Waits until `shown` is visible, then checks that `hidden` went. */
    private static void shows(View root, int shown, int hidden) {
        await("logged-in panel", () -> root.findViewById(shown).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, root.findViewById(hidden).getVisibility());
    }

    private static void homeLoggedIn(MainActivity main) {
        View home = frag(main, Home.class).getView();
        await("Home logged in", () -> home.findViewById(R.id.layout_discover_more).getVisibility() == View.GONE);
        // isShown is false when the view or any parent is hidden, so it covers a hidden login area
        // too.
        assertFalse(home.findViewById(R.id.tv_login).isShown());
        // A non-empty token shows that the login reply was stored.
        assertFalse(new Session(main).gettoken().isEmpty());
    }

    private static void playlistLoggedIn(Playlist playlist) {
        shows(playlist.getView(), R.id.layout_data, R.id.layout_login);
        RecyclerView mine = playlist.getView().findViewById(R.id.recycler_playlist);
        RecyclerView trending = playlist.getView().findViewById(R.id.recycler_trending);
        // A new account is expected to have one playlist of its own and ten trending ones; both
        // lists fill after the panel appears.
        await("playlists", () -> mine.getAdapter().getItemCount() == 1 && trending.getAdapter().getItemCount() == 10);
    }

    /** The stand-in backend's own API, as another client would call it. */
    private static JSONObject call(String method, String path, JSONObject body, String token) throws Exception {
        // The path is appended to URI.www, the base address the app itself calls.
        HttpURLConnection c = (HttpURLConnection) new URL(URI.www + path).openConnection();
        c.setRequestMethod(method);
        // Guest count updates pass a null token and go without the Authorization header.
        if (token != null) c.setRequestProperty("Authorization", "Token " + token);
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        c.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
        // Any status other than 200 fails the test before the body is read.
        assertEquals(200, c.getResponseCode());
        return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }
}
