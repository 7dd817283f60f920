/*
 * Runs the app's main screen: a four-page pager for home, playlist, trending and history, driven
 * by a custom bottom bar, plus a search button that opens the song identification screen. For
 * users who are not logged in, onCreate asks the server for a free-use count keyed by the device
 * ID. getWebResponse stores the reply in the Session, and the search button later reads that count
 * and compares it with a limit of five. A page-change listener keeps the bar's icons, labels and
 * underlines matched to the selected page. Back must be pressed twice within two seconds to exit,
 * and activity results are passed on to every fragment the support manager holds.
 */
package com.Player.whatsthesongdevelopment.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.Talrolio.FreeMusic.MusicPlayer.NewSongs.Music.Player.R;
import com.Player.whatsthesongdevelopment.Fragment.History;
import com.Player.whatsthesongdevelopment.Fragment.Home;
import com.Player.whatsthesongdevelopment.Fragment.Playlist;
import com.Player.whatsthesongdevelopment.Fragment.Trending;
import com.Player.whatsthesongdevelopment.Session;
import com.Player.whatsthesongdevelopment.Utils.NonSwipeableViewPager;
import com.Player.whatsthesongdevelopment.Utils.Utils;
import com.Player.whatsthesongdevelopment.Utils.WebResources.GET;
import com.Player.whatsthesongdevelopment.Utils.WebResources.NetworkUtils;
import com.Player.whatsthesongdevelopment.Utils.WebResources.Result;
import com.Player.whatsthesongdevelopment.Utils.WebResources.URI;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements Result so that the GET request built in getfreecount can hand its reply back through
 * getWebResponse.
 */
public class MainActivity extends AppCompatActivity implements Result {
    private Session session;
    private RelativeLayout layout_search_song, layout_home, layout_playlist, layout_trending, layout_history;
    private ImageView image_home, image_playlist, image_trending, image_history;
    private TextView tv_home, tv_playlist, tv_trending, tv_history;
    private View underline_home, underline_playlist, underline_trending, underline_history;
    private Activity mainActivity;
    private NonSwipeableViewPager viewPager;


    /**
     * Set to true by the first back press and cleared two seconds later by a posted runnable; a
     * second press while it is true exits.
     */
    boolean doubleBackToExitPressedOnce = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_new);
        mainActivity = MainActivity.this;
        session = new Session(this);

        viewPager = findViewById( R.id.viewpager );

        // Only guests are counted. The reply is handled in getWebResponse, so the stored count may
        // not yet reflect this request when the search button is first tapped.
        if(!session.getLoggedIn())
        {
            getfreecount();
        }
        layout_search_song = findViewById(R.id.layout_search_song);
        layout_home = findViewById(R.id.layout_home);
        layout_playlist = findViewById(R.id.layout_playlist);
        layout_trending = findViewById(R.id.layout_trending);
        layout_history = findViewById(R.id.layout_history);

        image_home = findViewById(R.id.image_home);
        image_playlist = findViewById(R.id.image_playlist);
        image_trending = findViewById(R.id.image_trending);
        image_history = findViewById(R.id.image_history);

        tv_home = findViewById(R.id.tv_home);
        tv_playlist = findViewById(R.id.tv_playlist);
        tv_trending = findViewById(R.id.tv_trending);
        tv_history = findViewById(R.id.tv_history);
        underline_home = findViewById(R.id.underline_home);
        underline_playlist = findViewById(R.id.underline_playlist);
        underline_trending = findViewById(R.id.underline_trending);
        underline_history = findViewById(R.id.underline_history);

        // The adapter is set before the page-change listener is added, so onPageSelected does not
        // fire for the initial page 0; the bar's starting look for Home must come from the layout
        // itself.
        setupViewPager(viewPager);

        layout_search_song.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!session.getLoggedIn()){
                    // The limit is strict: a stored count of 4 still opens identification, while 5
                    // or more sends the guest to Home's popup instead.
                    if (session.getFreeCount() < 5){

                        Intent intent = new Intent(MainActivity.this, SongIdentifyActivity.class);
                        startActivity(intent);

                    }
                    else {
                        // The Home that the pager holds shows the popup, found by the pager's tag
                        // also while the pager has detached it (on the Trending and History tabs).
                        ((Home) getSupportFragmentManager().findFragmentByTag("android:switcher:" + viewPager.getId() + ":0")).open_popup(MainActivity.this);
                    }
                }
                else {
                    // Logged-in users skip the free-count check entirely.
                    Intent intent = new Intent(MainActivity.this, SongIdentifyActivity.class);
                    startActivity(intent);
                }
            }
        });

        layout_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tab's index matches the order in which setupViewPager adds the pages: 0
                // Home, 1 Playlist, 2 Trending, 3 History.
                viewPager.setCurrentItem(0);
            }
        });

        layout_playlist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(1);
            }
        });

        layout_trending.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(2);
            }
        });

        layout_history.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(3);
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Each case gives the selected tab its active icon and resets the other three to
                // inactive. It also shows only that tab's label and underline. An index outside 0
                // to 3 leaves the bar unchanged.
                switch (i){
                    case 0:
                        image_home.setImageResource(R.drawable.ic_home_active);
                        image_playlist.setImageResource(R.drawable.ic_playlist_inactive);
                        image_trending.setImageResource(R.drawable.ic_trending_inactive);
                        image_history.setImageResource(R.drawable.ic_history_inactive);

                        tv_home.setVisibility(View.VISIBLE);
                        tv_playlist.setVisibility(View.GONE);
                        tv_trending.setVisibility(View.GONE);
                        tv_history.setVisibility(View.GONE);

                        underline_home.setVisibility(View.VISIBLE);
                        underline_playlist.setVisibility(View.GONE);
                        underline_trending.setVisibility(View.GONE);
                        underline_history.setVisibility(View.GONE);
                        break;
                    case 1:
                        image_home.setImageResource(R.drawable.ic_home_inactive);
                        image_playlist.setImageResource(R.drawable.ic_playlist_active);
                        image_trending.setImageResource(R.drawable.ic_trending_inactive);
                        image_history.setImageResource(R.drawable.ic_history_inactive);

                        tv_home.setVisibility(View.GONE);
                        tv_playlist.setVisibility(View.VISIBLE);
                        tv_trending.setVisibility(View.GONE);
                        tv_history.setVisibility(View.GONE);

                        underline_home.setVisibility(View.GONE);
                        underline_playlist.setVisibility(View.VISIBLE);
                        underline_trending.setVisibility(View.GONE);
                        underline_history.setVisibility(View.GONE);
                        break;
                    case 2:
                        image_home.setImageResource(R.drawable.ic_home_inactive);
                        image_playlist.setImageResource(R.drawable.ic_playlist_inactive);
                        image_trending.setImageResource(R.drawable.ic_trending_active);
                        image_history.setImageResource(R.drawable.ic_history_inactive);

                        tv_home.setVisibility(View.GONE);
                        tv_playlist.setVisibility(View.GONE);
                        tv_trending.setVisibility(View.VISIBLE);
                        tv_history.setVisibility(View.GONE);

                        underline_home.setVisibility(View.GONE);
                        underline_playlist.setVisibility(View.GONE);
                        underline_trending.setVisibility(View.VISIBLE);
                        underline_history.setVisibility(View.GONE);
                        break;
                    case 3:
                        image_home.setImageResource(R.drawable.ic_home_inactive);
                        image_playlist.setImageResource(R.drawable.ic_playlist_inactive);
                        image_trending.setImageResource(R.drawable.ic_trending_inactive);
                        image_history.setImageResource(R.drawable.ic_history_active);

                        tv_home.setVisibility(View.GONE);
                        tv_playlist.setVisibility(View.GONE);
                        tv_trending.setVisibility(View.GONE);
                        tv_history.setVisibility(View.VISIBLE);

                        underline_home.setVisibility(View.GONE);
                        underline_playlist.setVisibility(View.GONE);
                        underline_trending.setVisibility(View.GONE);
                        underline_history.setVisibility(View.VISIBLE);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

    }

    /**
     * Page order is fixed here. The bar's click listeners, onPageSelected and the Home lookup tag
     * ending in ":0" in the search listener all rely on these positions, so reordering the calls
     * breaks all three.
     */
    private void setupViewPager(ViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new Home());
        adapter.addFragment(new Playlist());
        adapter.addFragment(new Trending());
        adapter.addFragment(new History());
        viewPager.setAdapter(adapter);

    }

    /**
     * Holds fragment instances created up front. FragmentPagerAdapter calls getItem only when the
     * manager has no fragment under that position's tag. After the activity is recreated, the
     * restored fragments are used rather than the new ones in this list.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            // The page count is the list size, so every addFragment call must come before
            // setAdapter.
            return mFragmentList.size();
        }

        public void addFragment(Fragment fragment) {
            mFragmentList.add(fragment);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.e("MainActivity", "onResume");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every held fragment receives every result, so each fragment has to check requestCode
        // itself to ignore results meant for another.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // A second press inside the two-second window falls through to the default back handling.
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
            return;
        }

        this.doubleBackToExitPressedOnce = true;
        Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();

        // Resets the flag after 2000 ms. For example, a first press at 0 s and a second at 1.5 s
        // exits, while a second press at 2.5 s only shows the toast again and restarts the window.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                doubleBackToExitPressedOnce=false;
            }
        }, 2000);
    }

    /**
     * Builds the count URL from the base address, a fixed path and the device ID, then starts the
     * GET with type FreeCount so that getWebResponse can tell which reply it is. When offline,
     * only a toast is shown and the stored count keeps its earlier value.
     */
    private void getfreecount() {
        try {
            if (NetworkUtils.getInstance(this).isConnectedToInternet()) {
                String url = URI.www + "api/users/get/gest_user/count/" + Utils.deviceID(this);
                GET get = new GET(this, url, Utils.TYPE.FreeCount, this);
                get.execute();
            } else
                Utils.showToast(this, getResources().getString(R.string.no_internet));
        } catch (Exception e) {
            // Any exception while building or starting the request hides the loading indicator and
            // shows a generic error. No count is stored in that case.
            Utils.hideLoading();
            Utils.showToast(this, getResources().getString(R.string.something_wrong));
            e.printStackTrace();
            Log.e("Exception", e.getMessage());
        }
    }

    /**
     * Called with the reply body, the request type and the HTTP status. Only FreeCount is handled,
     * and any other type is ignored. A status other than 200 leaves the stored count unchanged.
     */
    @Override
    public void getWebResponse(String value, Utils.TYPE type, int statusCode) {
        switch (type) {
            case FreeCount:
                if (statusCode == 200) {
                    try {
                        // Expects a body such as {"count": 3}, which would store 3, so the guest
                        // could still identify a song.
                        JSONObject response = new JSONObject(value);
                        // getInt throws JSONException if "count" is missing or not numeric. The
                        // catch below then leaves the session's previous count in place.
                        session.setFreeCount(response.getInt("count"));

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }
}
