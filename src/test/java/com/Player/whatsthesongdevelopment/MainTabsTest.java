/*
 * Checks the main screen's bottom bar for a guest: each tab tap must move the non-swipeable pager
 * to that tab's page, show only that tab's label and give its icon the active drawable.
 */
package com.Player.whatsthesongdevelopment;

import static com.Player.whatsthesongdevelopment.Host.click;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.Player.whatsthesongdevelopment.Activity.MainActivity;
import com.Player.whatsthesongdevelopment.Utils.NonSwipeableViewPager;
import com.Talrolio.FreeMusic.MusicPlayer.NewSongs.Music.Player.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J7: the bottom bar switches the four main tabs. */
@RunWith(RobolectricTestRunner.class)
public class MainTabsTest {

    @Test
    public void bottomBarSwitchesTheFourTabs() throws Exception {
        Activity intro = Host.launch();
        click(intro.findViewById(R.id.tv_guest));
        MainActivity main = Host.follow(MainActivity.class);
        NonSwipeableViewPager pager = main.findViewById(R.id.viewpager);
        // The four arrays share one index order (home, playlist, trending, history), and that
        // index is also the pager page the tab must select.
        int[] tabs = {R.id.layout_home, R.id.layout_playlist, R.id.layout_trending, R.id.layout_history};
        int[] labels = {R.id.tv_home, R.id.tv_playlist, R.id.tv_trending, R.id.tv_history};
        int[] icons = {R.id.image_home, R.id.image_playlist, R.id.image_trending, R.id.image_history};
        int[] active = {R.drawable.ic_home_active, R.drawable.ic_playlist_active, R.drawable.ic_trending_active, R.drawable.ic_history_active};
        // In the order 3, 1, 2, 0, each tap targets a different page from the one the previous tap
        // chose, so a tab that merely stays selected cannot pass.
        for (int i : new int[]{3, 1, 2, 0}) {
            click(main.findViewById(tabs[i]));
            assertEquals(i, pager.getCurrentItem());
            for (int j = 0; j < 4; j++) {
                assertEquals(i == j ? View.VISIBLE : View.GONE, main.findViewById(labels[j]).getVisibility());
                ImageView icon = main.findViewById(icons[j]);
                // Only the selected icon is compared; inactive icons are not checked against any
                // drawable.
                if (i == j) assertEquals(active[j], shadowOf(icon.getDrawable()).getCreatedFromResId());
            }
        }
    }
}
