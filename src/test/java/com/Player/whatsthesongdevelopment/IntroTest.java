/*
 * Drives the launcher screen under Robolectric through its four entry paths: paging the intro,
 * entering as a guest, and signing in with each of two providers. Each test starts from
 * Host.launch, taps intro views with Host.click, then checks the result twice: the next screen
 * through Host.follow, and the stored login state read back through a new Session built on the
 * intro activity. The sign-in tests poll with Host.await until Session reports a login before
 * reading email, name and token, since the login state is not yet set when the click returns.
 */
package com.Player.whatsthesongdevelopment;

import static com.Player.whatsthesongdevelopment.Host.await;
import static com.Player.whatsthesongdevelopment.Host.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.Player.whatsthesongdevelopment.Activity.IntroActivity;
import com.Player.whatsthesongdevelopment.Activity.MainActivity;
import com.Talrolio.FreeMusic.MusicPlayer.NewSongs.Music.Player.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDrawable;

import android.widget.ImageView;

import static org.robolectric.Shadows.shadowOf;

/** J1-J4 from the launcher: the intro pages, guest entry and the two logins. */
@RunWith(RobolectricTestRunner.class)
public class IntroTest {

    @Test
    public void launcherShowsThreeIntroPagesWithDots() throws Exception {
        Activity intro = Host.launch();
        // The launcher must open the intro screen first, before any main screen.
        assertTrue(intro instanceof IntroActivity);
        ViewPager pager = intro.findViewById(R.id.viewpager);
        TabLayout tabs = intro.findViewById(R.id.tabs);
        // Pages and dot tabs must agree, one dot per page, three of each.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(3, tabs.getTabCount());
        for (int i = 0; i < pager.getChildCount(); i++) { // each page's picture and text fit it
            ViewGroup page = (ViewGroup) pager.getChildAt(i);
            View words = page.getChildAt(1);
            // Child 0 is taken as the picture and child 1 as the text block; a negative top or a
            // bottom past the page height means the page content overflows.
            assertTrue(page.getChildAt(0).getTop() >= 0 && words.getBottom() <= page.getHeight());
        }
        // On start page 0 is selected, so its dot is the filled drawable; after moving to page 2
        // and letting the change settle with Host.idle, dot 0 reverts to the plain drawable and
        // dot 2 becomes filled.
        assertEquals(R.drawable.ic_intro_dot_filled, dot(tabs, 0));
        pager.setCurrentItem(2);
        Host.idle();
        assertEquals(R.drawable.ic_intro_dot, dot(tabs, 0));
        assertEquals(R.drawable.ic_intro_dot_filled, dot(tabs, 2));
    }

    /**
     * Reads the icon from a tab's custom view and returns the drawable resource id Robolectric's
     * shadow records for it, so the test compares resources rather than images.
     */
    private static int dot(TabLayout tabs, int i) {
        ImageView icon = tabs.getTabAt(i).getCustomView().findViewById(R.id.nav_icon);
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void guestOpensMainWithoutLogin() throws Exception {
        Activity intro = Host.launch();
        click(intro.findViewById(R.id.tv_guest));
        Host.follow(MainActivity.class);
        Session session = new Session(intro);
        // A guest has passed the intro but holds no login.
        assertTrue(session.getIsIntroDone());
        assertFalse(session.getLoggedIn());
    }

    @Test
    public void googleLoginTradesTheCodeAndLogsIn() throws Exception {
        Activity intro = Host.launch();
        click(intro.findViewById(R.id.google));
        // For Google, signIn is given the account email; the test then expects that email, the
        // display name "Ann Lee" and a non-empty backend token in the session.
        Host.signIn(intro, "ann.lee@example.com");
        Session session = new Session(intro);
        await("login", session::getLoggedIn);
        assertEquals("ann.lee@example.com", session.getemail());
        assertEquals("Ann Lee", session.getusername());
        assertFalse(session.gettoken().isEmpty());
        Host.follow(MainActivity.class);
    }

    @Test
    public void facebookLoginLogsIn() throws Exception {
        Activity intro = Host.launch();
        click(intro.findViewById(R.id.facebook));
        // For Facebook, signIn is given a token string rather than an email, so only the email's
        // domain is checked afterwards.
        Host.signIn(intro, "fb-intro-token");
        Session session = new Session(intro);
        await("login", session::getLoggedIn);
        assertTrue(session.getemail().endsWith("@example.com"));
        assertFalse(session.gettoken().isEmpty());
        Host.follow(MainActivity.class);
    }
}
