/*
 * Shows a home screen of trending content fetched from the server. On each resume it checks
 * connectivity and requests one JSON document, and getWebResponse parses that document's five
 * arrays into lists shared with RecyclerView adapters. onCreateView must run before any response
 * arrives, because it creates those adapters over the lists and wires their clicks. A slider song
 * opens the player with the whole slider list, while chart, genre, artist and activity items open
 * a playlist screen with an id and content type. After a successful parse, autoScroll moves the
 * slider and its helper row together every three seconds.
 */
package com.Player.whatsthesongdevelopment.Fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.Talrolio.FreeMusic.MusicPlayer.NewSongs.Music.Player.R;
import com.Player.whatsthesongdevelopment.Activity.AllCharts;
import com.Player.whatsthesongdevelopment.Activity.MusicPlayerActivity;
import com.Player.whatsthesongdevelopment.Activity.SearchActivity;
import com.Player.whatsthesongdevelopment.Activity.SettingActivity;
import com.Player.whatsthesongdevelopment.Activity.TrendingSongPlaylist;
import com.Player.whatsthesongdevelopment.Adapter.ActivitiesAdapter;
import com.Player.whatsthesongdevelopment.Adapter.ChartsAdapter;
import com.Player.whatsthesongdevelopment.Adapter.GenresAdapter;
import com.Player.whatsthesongdevelopment.Adapter.SliderImageAdapter;
import com.Player.whatsthesongdevelopment.Adapter.SliderImageHelperAdapter;
import com.Player.whatsthesongdevelopment.Adapter.TrendingArtistAdapter;
import com.Player.whatsthesongdevelopment.Model.Video;
import com.Player.whatsthesongdevelopment.Utils.Utils;
import com.Player.whatsthesongdevelopment.Utils.WebResources.GET;
import com.Player.whatsthesongdevelopment.Utils.WebResources.NetworkUtils;
import com.Player.whatsthesongdevelopment.Utils.WebResources.Result;
import com.Player.whatsthesongdevelopment.Utils.WebResources.URI;
import com.smarteist.autoimageslider.IndicatorAnimations;
import com.smarteist.autoimageslider.SliderLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Trending tab with five server-filled sections: a song slider (with a helper row), charts, genres,
 * artists and activities. It receives their data through the Result callback.
 */
public class Trending extends Fragment implements Result {
    /**
     * The first two rows show the same slider songs and are scrolled to the same position by
     * autoScroll. The other four are three-column grids.
     */
    private RecyclerView recycler_image_slider, recycler_image_slider_helper, recycler_charts,
            recycler_genres, recycler_artist, recycler_activities;
    private TextView tv_charts_see_all, tv_search, setting;
    private SliderLayout sliderLayout;
    /**
     * These backing lists are handed to the adapters in onCreateView and refilled in place by
     * getWebResponse. They must keep their identity: reassigning a field would leave its adapter
     * showing the old list.
     */
    private List<Video> sliderList = new ArrayList<>();
    private List<Video> chartsList = new ArrayList<>();
    private List<Video> genresList = new ArrayList<>();
    private List<Video> artistList = new ArrayList<>();
    private List<Video> activitiesList = new ArrayList<>();
    private SliderImageAdapter sliderImageAdapter;
    private SliderImageHelperAdapter sliderImageHelperAdapter;
    private ChartsAdapter chartsAdapter;
    private GenresAdapter genresAdapter;
    private TrendingArtistAdapter trendingArtistAdapter;
    private ActivitiesAdapter activitiesAdapter;
    /**
     * One Intent field is reused by every click handler. Each handler overwrites it before calling
     * startActivity, so no extras carry over from an earlier click.
     */
    private Intent intent;
    /**
     * Runs the slider's scroll loop. autoScroll and onDestroyView clear it, so one loop at most
     * runs, and only while the view lives.
     */
    private final Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated without attaching it to the container, because the fragment manager
        // adds the returned view itself.
        View view = inflater.inflate(R.layout.fragment_trending, container, false);
        sliderLayout = view.findViewById(R.id.imageSlider);
        tv_charts_see_all = view.findViewById(R.id.tv_charts_see_all);
        tv_search = view.findViewById(R.id.tv_search);
        setting = view.findViewById(R.id.setting);
        recycler_charts = view.findViewById(R.id.recycler_charts);
        // With nested scrolling off, this grid does not dispatch nested scrolls to its parent. Its
        // scroll gestures then stay within the list rather than being coordinated with an
        // enclosing scroll container.
        recycler_charts.setNestedScrollingEnabled(false);
        recycler_genres = view.findViewById(R.id.recycler_genres);
        recycler_genres.setNestedScrollingEnabled(false);
        recycler_artist = view.findViewById(R.id.recycler_artist);
        recycler_artist.setNestedScrollingEnabled(false);
        recycler_activities = view.findViewById(R.id.recycler_activities);
        recycler_activities.setNestedScrollingEnabled(false);
        recycler_image_slider = view.findViewById(R.id.recycler_image_slider);
        recycler_image_slider_helper = view.findViewById(R.id.recycler_image_slider_helper);
        recycler_image_slider.setNestedScrollingEnabled(false);
        // The SliderLayout is styled here with a fill indicator and a 2 second scroll time. It is
        // given no adapter or items in this class.
        sliderLayout.setIndicatorAnimation(IndicatorAnimations.FILL);
        sliderLayout.setScrollTimeInSec(2);
        // The adapter wraps sliderList itself rather than a copy, so it sees the songs added later
        // in getWebResponse once notifyDataSetChanged is called.
        sliderImageAdapter = new SliderImageAdapter(sliderList, getActivity(), new SliderImageAdapter.onItemClickListener() {
            @Override
            public void OnClick(Video video, int pos) {
                intent = new Intent(getActivity(), MusicPlayerActivity.class);
                intent.putExtra("Song_name", video.getSong_name());
                intent.putExtra("Song_url", video.getSong_url());
                intent.putExtra("songId", video.getId());
                intent.putExtra("Song_image", video.getSong_image());
                // The tapped position is sent together with the full song_list, so the player can
                // start from that index within the same list.
                intent.putExtra("songPosition", pos);
                intent.putExtra("Song_Artist", video.getArtist_name());
                intent.putExtra("Song_Artist_image", video.getArtist_image());
                // The cast to ArrayList holds because sliderList is created as an ArrayList.
                intent.putParcelableArrayListExtra("song_list", (ArrayList<? extends Parcelable>) sliderList);
                intent.putExtra("is_song", true);
                startActivity(intent);
            }
        });
        LinearLayoutManager imgSliderLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        recycler_image_slider.setItemAnimator(new DefaultItemAnimator());
        recycler_image_slider.setLayoutManager(imgSliderLayoutManager);
        recycler_image_slider.setAdapter(sliderImageAdapter);
        // The helper adapter shares the same sliderList, so both slider rows always have the same
        // item count. autoScroll relies on that when it scrolls both rows to one position.
        sliderImageHelperAdapter = new SliderImageHelperAdapter(sliderList, getActivity());
        LinearLayoutManager imgSliderHelperLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        recycler_image_slider_helper.setItemAnimator(new DefaultItemAnimator());
        recycler_image_slider_helper.setLayoutManager(imgSliderHelperLayoutManager);
        recycler_image_slider_helper.setAdapter(sliderImageHelperAdapter);
        chartsAdapter = new ChartsAdapter(chartsList, getActivity(), new ChartsAdapter.onItemClickListener() {
            @Override
            public void OnClick(Video video) {
                intent = new Intent(getActivity(), TrendingSongPlaylist.class);
                intent.putExtra("is_playlist", true);
                intent.putExtra("playlist_name", video.getPlaylist_name());
                intent.putExtra("content_type", video.getContent_type());
                intent.putExtra("content_thumb_nail", video.getPlaylist_image());
                intent.putExtra("id", video.getId());
                startActivity(intent);
            }
        });
        // Three columns with vertical orientation. The other three grids are built the same way,
        // each with its own layout manager, since a RecyclerView needs a layout manager of its
        // own.
        GridLayoutManager mGridManager1 = new GridLayoutManager(getActivity(), 3, GridLayoutManager.VERTICAL, false);
        recycler_charts.setItemAnimator(new DefaultItemAnimator());
        recycler_charts.setLayoutManager(mGridManager1);
        recycler_charts.setAdapter(chartsAdapter);
        // Genre clicks send exactly the same extras as chart clicks. The two differ only in which
        // list and adapter they come from.
        genresAdapter = new GenresAdapter(genresList, getActivity(), new GenresAdapter.onItemClickListener() {
            @Override
            public void OnClick(Video video) {
                intent = new Intent(getActivity(), TrendingSongPlaylist.class);
                intent.putExtra("is_playlist", true);
                intent.putExtra("playlist_name", video.getPlaylist_name());
                intent.putExtra("content_type", video.getContent_type());
                intent.putExtra("content_thumb_nail", video.getPlaylist_image());
                intent.putExtra("id", video.getId());
                startActivity(intent);
            }
        });
        GridLayoutManager mGridManager2 = new GridLayoutManager(getActivity(), 3, GridLayoutManager.VERTICAL, false);
        recycler_genres.setItemAnimator(new DefaultItemAnimator());
        recycler_genres.setLayoutManager(mGridManager2);
        recycler_genres.setAdapter(genresAdapter);
        trendingArtistAdapter = new TrendingArtistAdapter(artistList, getActivity(), new TrendingArtistAdapter.onItemClickListener() {
            @Override
            public void OnClick(Video video) {
                intent = new Intent(getActivity(), TrendingSongPlaylist.class);
                intent.putExtra("is_playlist", true);
                // Artist items are parsed into the artist name and image fields rather than the
                // playlist ones. These getters therefore fill the same playlist_name and
                // content_thumb_nail extras the other sections send.
                intent.putExtra("playlist_name", video.getArtist_name());
                intent.putExtra("content_type", video.getContent_type());
                intent.putExtra("content_thumb_nail", video.getArtist_image());
                intent.putExtra("id", video.getId());
                startActivity(intent);
            }
        });
        GridLayoutManager mGridManager3 = new GridLayoutManager(getActivity(), 3, GridLayoutManager.VERTICAL, false);
        recycler_artist.setItemAnimator(new DefaultItemAnimator());
        recycler_artist.setLayoutManager(mGridManager3);
        recycler_artist.setAdapter(trendingArtistAdapter);
        activitiesAdapter = new ActivitiesAdapter(activitiesList, getActivity(), new ActivitiesAdapter.onItemClickListener() {
            @Override
            public void OnClick(Video video) {
                intent = new Intent(getActivity(), TrendingSongPlaylist.class);
                intent.putExtra("is_playlist", true);
                intent.putExtra("playlist_name", video.getPlaylist_name());
                intent.putExtra("content_type", video.getContent_type());
                intent.putExtra("content_thumb_nail", video.getPlaylist_image());
                intent.putExtra("id", video.getId());
                startActivity(intent);
            }
        });
        GridLayoutManager mGridManager4 = new GridLayoutManager(getActivity(), 3, GridLayoutManager.VERTICAL, false);
        recycler_activities.setItemAnimator(new DefaultItemAnimator());
        recycler_activities.setLayoutManager(mGridManager4);
        recycler_activities.setAdapter(activitiesAdapter);
        tv_charts_see_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each of the three header actions checks connectivity first. When there is no
                // connection it only shows the no_internet toast and opens nothing.
                if (!NetworkUtils.getInstance(getActivity()).isConnectedToInternet()) {
                    Utils.showToast(getActivity(), getResources().getString(R.string.no_internet));
                } else {
                    intent = new Intent(getActivity(), AllCharts.class);
                    startActivity(intent);
                }
            }
        });
        tv_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NetworkUtils.getInstance(getActivity()).isConnectedToInternet()) {
                    Utils.showToast(getActivity(), getResources().getString(R.string.no_internet));
                } else {
                    intent = new Intent(getActivity(), SearchActivity.class);
                    startActivity(intent);
                }
            }
        });
        setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NetworkUtils.getInstance(getActivity()).isConnectedToInternet()) {
                    Utils.showToast(getActivity(), getResources().getString(R.string.no_internet));
                } else {
                    intent = new Intent(getActivity(), SettingActivity.class);
                    startActivity(intent);
                }
            }
        });
        return view;
    }

    /**
     * Starts the slider loop from position 0 on a fresh Runnable, after cancelling any earlier
     * loop. Each getWebResponse success therefore restarts the rotation rather than stacking a
     * second timer.
     */
    public void autoScroll() {
        handler.removeCallbacksAndMessages(null);
        final Runnable runnable = new Runnable() {
            // The position counter and direction flag live in the Runnable, so they persist across
            // its repeated posts but reset on each autoScroll call.
            int count = 0;
            boolean flag = true;

            @Override
            public void run() {
                // With an empty list the condition fails on the first run. Nothing is scrolled and
                // nothing is reposted, so the loop ends until autoScroll is called again.
                if (count < sliderImageAdapter.getItemCount()) {
                    // At the last index the counter is set to 1 and then decremented to 0, so the
                    // loop wraps to the start. With 4 items the positions go 1, 2, 3, 0, 1, 2, 3,
                    // 0. With 1 item it stays at 0.
                    if (count == sliderImageAdapter.getItemCount() - 1) {
                        flag = false;
                        count = 1;
                    } else if (count == 0) {
                        flag = true;
                    }
                    if (flag) count++;
                    else count--;
                    recycler_image_slider.smoothScrollToPosition(count);
                    recycler_image_slider_helper.smoothScrollToPosition(count);
                    // The Runnable re-posts itself every 3000 ms. Only the guard above or clearing
                    // the handler stops it.
                    handler.postDelayed(this, 3000);
                }
            }
        };
        handler.postDelayed(runnable, 3000);
    }

    /**
     * Sends the home request only when online. The reply reaches getWebResponse because this
     * fragment is passed to GET as its Result, tagged with TYPE TrendingList.
     */
    private void getTrendingList() {
        try {
            if (!NetworkUtils.getInstance(getActivity()).isConnectedToInternet()) {
                Utils.showToast(getActivity(), getResources().getString(R.string.no_internet));
            } else {
                // The endpoint is the shared server base URI.www followed by this path.
                String url = URI.www + "api/playlists/trending/home";
                GET getRequest = new GET(getActivity(), url, Utils.TYPE.TrendingList, this);
                getRequest.execute();
            }
        } catch (Exception e) {
            // If building or starting the request throws, any loading indicator is hidden and a
            // generic error toast replaces the response.
            Utils.hideLoading();
            Utils.showToast(getActivity(), getResources().getString(R.string.something_wrong));
            e.printStackTrace();
            Log.e("Exception", e.getMessage());
        }
    }

    @Override
    public void getWebResponse(String result, Utils.TYPE type, int responseCode) {
        switch (type) {
            case TrendingList:
                try {
                    // The loading indicator is hidden before the status check, so it is dismissed
                    // for every status code, not only 200.
                    Utils.hideLoading();
                    // On any status other than 200 the lists and adapters are left as they were,
                    // so the screen keeps showing the previous data.
                    if (responseCode == 200) {
                        // The lists are emptied before parsing, so a repeated onResume fetch
                        // replaces the items instead of appending duplicates.
                        sliderList.clear();
                        chartsList.clear();
                        genresList.clear();
                        artistList.clear();
                        activitiesList.clear();
                        JSONObject mainObject = new JSONObject(result);
                        // getJSONArray throws when a key is missing or is not an array. The catch
                        // below then handles the failure, and no section is notified or scrolled.
                        JSONArray sliderImageArray = mainObject.getJSONArray("trending_songs");
                        JSONArray chartsArray = mainObject.getJSONArray("trending_charts");
                        JSONArray genresArray = mainObject.getJSONArray("trending_genre");
                        JSONArray artistArray = mainObject.getJSONArray("trending_artist");
                        JSONArray activitiesArray = mainObject.getJSONArray("trending_activity");
                        // Each slider entry becomes a song whose thumb_nail, name, url and id map
                        // to the song fields, which the slider click handler later reads.
                        for (int i = 0; i < sliderImageArray.length(); i++) {
                            JSONObject object = sliderImageArray.getJSONObject(i);
                            Video video = new Video();
                            video.setSong_image(object.getString("thumb_nail"));
                            video.setSong_name(object.getString("name"));
                            video.setSong_url(object.getString("url"));
                            video.setId(object.getString("id"));
                            sliderList.add(video);
                        }
                        // The two slider adapters are refreshed right after their list is filled.
                        // The other four adapters are refreshed only after all remaining arrays
                        // are parsed.
                        sliderImageAdapter.notifyDataSetChanged();
                        sliderImageHelperAdapter.notifyDataSetChanged();
                        // Charts, genres and activities all use the same four keys, stored in the
                        // playlist fields along with content_type_name, which each click handler
                        // sends on as content_type.
                        for (int i = 0; i < chartsArray.length(); i++) {
                            Video chart = new Video();
                            JSONObject object = chartsArray.getJSONObject(i);
                            chart.setPlaylist_image(object.getString("thumb_nail"));
                            chart.setPlaylist_name(object.getString("name"));
                            chart.setId(object.getString("id"));
                            chart.setContent_type(object.getString("content_type_name"));
                            chartsList.add(chart);
                        }
                        for (int i = 0; i < genresArray.length(); i++) {
                            Video genre = new Video();
                            JSONObject object = genresArray.getJSONObject(i);
                            genre.setPlaylist_image(object.getString("thumb_nail"));
                            genre.setPlaylist_name(object.getString("name"));
                            genre.setId(object.getString("id"));
                            genre.setContent_type(object.getString("content_type_name"));
                            genresList.add(genre);
                        }
                        // Artist entries read the same keys but store name and thumbnail in the
                        // artist fields, matching what the artist click handler reads.
                        for (int i = 0; i < artistArray.length(); i++) {
                            Video artist = new Video();
                            JSONObject object = artistArray.getJSONObject(i);
                            artist.setArtist_image(object.getString("thumb_nail"));
                            artist.setArtist_name(object.getString("name"));
                            artist.setId(object.getString("id"));
                            artist.setContent_type(object.getString("content_type_name"));
                            artistList.add(artist);
                        }
                        for (int i = 0; i < activitiesArray.length(); i++) {
                            Video activity = new Video();
                            JSONObject object = activitiesArray.getJSONObject(i);
                            activity.setPlaylist_image(object.getString("thumb_nail"));
                            activity.setPlaylist_name(object.getString("name"));
                            activity.setId(object.getString("id"));
                            activity.setContent_type(object.getString("content_type_name"));
                            activitiesList.add(activity);
                        }
                        chartsAdapter.notifyDataSetChanged();
                        genresAdapter.notifyDataSetChanged();
                        trendingArtistAdapter.notifyDataSetChanged();
                        activitiesAdapter.notifyDataSetChanged();
                        // autoScroll runs only after a complete parse, so the slider adapter's
                        // count already reflects the new songs when the loop reads it.
                        autoScroll();
                    }
                } catch (Exception e) {
                    // Parse errors are only printed. The user sees no message, and the lists may
                    // stay empty without their adapters being told.
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The data is fetched on every resume, including when the user returns from a screen
        // opened here. Each successful response restarts the slider from position 0.
        getTrendingList();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The loop is cancelled when the view goes away, so no scheduled run scrolls the recycler
        // views of a destroyed layout. A new loop starts only after the next successful response.
        handler.removeCallbacksAndMessages(null);
    }
}
