/*
 * Shows mood playlists from the server in a three-column grid and loads more pages as the user
 * scrolls. onCreate wires the views and a scroll listener, then getActivities asks for the first
 * 30 items. Replies come back through getWebResponse, which the request type routes to the right
 * parser. The first reply sets the page count and the next-page link, and loadMoreItems then
 * follows that link through getMoreActivities while hasNext holds. The listener and the reply
 * handler share isLoading, currentPage, hasNext and nextUrl, and a failed next-page request rolls
 * currentPage back so the same page can be asked for again.
 */
package com.Player.whatsthesongdevelopment.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.Talrolio.FreeMusic.MusicPlayer.NewSongs.Music.Player.R;
import com.Player.whatsthesongdevelopment.Adapter.ActivitiesFullAdapter;
import com.Player.whatsthesongdevelopment.Model.Video;
import com.Player.whatsthesongdevelopment.Utils.PaginationScrollListener;
import com.Player.whatsthesongdevelopment.Utils.Utils;
import com.Player.whatsthesongdevelopment.Utils.WebResources.GET;
import com.Player.whatsthesongdevelopment.Utils.WebResources.NetworkUtils;
import com.Player.whatsthesongdevelopment.Utils.WebResources.Result;
import com.Player.whatsthesongdevelopment.Utils.WebResources.URI;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AllActivities extends AppCompatActivity implements Result {

    private TextView back, tv_search;
    private RecyclerView recycler_activities;
    private Intent intent;
    /**
     * True only while the latest reply carried a next link; when it is false, loadMoreItems sends
     * no request.
     */
    boolean hasNext = false;
    /**
     * Link to the next page, taken as is from the reply's next field and passed straight to
     * getMoreActivities.
     */
    String nextUrl;
    private ActivitiesFullAdapter activitiesFullAdapter;
    /**
     * Set when a next-page request starts and cleared when its reply arrives or fails, so the
     * listener can tell that a request is in flight.
     */
    private boolean isLoading = false;
    private boolean isLastPage = false;
    /**
     * Stays 5 until the first reply, which replaces it with the item count divided by the page
     * size of 30, rounded up.
     */
    int TOTAL_PAGES = 5;
    /**
     * PAGE_START is a static constant, so it is set before this instance field and currentPage
     * starts at 1.
     */
    private int currentPage = PAGE_START;
    private static final int PAGE_START = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_activities);
        back = findViewById(R.id.back);
        tv_search = findViewById(R.id.tv_search);
        recycler_activities = findViewById(R.id.recycler_activities);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        tv_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AllActivities.this, SearchActivity.class);
                startActivity(intent);
            }
        });
        // Tapping a tile opens SongPlaylist in playlist mode and passes the tile's name, content
        // type, image and id as extras.
        activitiesFullAdapter = new ActivitiesFullAdapter(this, new ActivitiesFullAdapter.onItemClickListener() {
            @Override
            public void OnClick(Video video) {
                intent = new Intent(AllActivities.this, SongPlaylist.class);
                intent.putExtra("is_playlist", true);
                intent.putExtra("playlist_name", video.getPlaylist_name());
                intent.putExtra("content_type", video.getContent_type());
                intent.putExtra("content_thumb_nail", video.getPlaylist_image());
                intent.putExtra("id", video.getId());
                startActivity(intent);
            }
        });

        // Three columns per row, scrolling vertically; the same manager is also handed to the
        // scroll listener below.
        final GridLayoutManager gridLayoutManager = new GridLayoutManager(AllActivities.this, 3, GridLayoutManager.VERTICAL, false);
        recycler_activities.setItemAnimator(new DefaultItemAnimator());
        recycler_activities.setLayoutManager(gridLayoutManager);
        recycler_activities.setAdapter(activitiesFullAdapter);
        recycler_activities.addOnScrollListener(new PaginationScrollListener(gridLayoutManager) {
            @Override
            protected void loadMoreItems() {
                // The page number is raised before the request goes out; getMoreActivities and the
                // reply handler lower it again if the request fails.
                if (hasNext == true) {
                    isLoading = true;
                    currentPage += 1;
                    getMoreActivities(nextUrl);
                } else {
                    isLoading = false;
                }
            }


            // These overrides let the listener read this activity's page count and paging flags.
            @Override
            public int getTotalPageCount() {
                return TOTAL_PAGES;
            }

            @Override
            public boolean isLastPage() {
                return isLastPage;
            }

            @Override
            public boolean isLoading() {
                return isLoading;
            }
        });
        getActivities();
    }

    /**
     * Requests the first page, whose reply is handled under the AllActivities type. The limit of
     * 30 must match the divisor that getWebResponse uses to count pages.
     */
    public void getActivities() {
        try {
            if (NetworkUtils.getInstance(AllActivities.this).isConnectedToInternet()) {
                GET activities =
                        new GET(AllActivities.this, URI.www + "api/playlists/mood/all?limit=30", Utils.TYPE.AllActivities, AllActivities.this);
                // The loading dialog is hidden in getWebResponse, or in the catch below if the
                // request cannot be started.
                Utils.showLoading(this, false);
                activities.execute();
            } else {
                Utils.showToast(AllActivities.this, getResources().getString(R.string.no_internet));
            }
        } catch (Exception e) {
            Utils.hideLoading();
            Utils.showToast(AllActivities.this, getResources().getString(R.string.something_wrong));
            e.printStackTrace();
            Log.e("Exception", e.getMessage());
        }
    }

    /**
     * Fetches the page at the given link under the LoadMore type without a loading dialog;
     * loadMoreItems has already set isLoading and raised currentPage.
     */
    public void getMoreActivities(String next) {

        try {
            if (NetworkUtils.getInstance(AllActivities.this).isConnectedToInternet()) {
                GET activities =
                        new GET(AllActivities.this, next, Utils.TYPE.LoadMore, AllActivities.this);
                activities.execute();
            } else {
                Utils.showToast(AllActivities.this, getResources().getString(R.string.no_internet));
                // Nothing was asked for, so the page can be asked for again on the next scroll.
                isLoading = false;
                currentPage -= 1;
            }
        } catch (Exception e) {
            isLoading = false;
            currentPage -= 1;
            Utils.showToast(AllActivities.this, getResources().getString(R.string.something_wrong));
            e.printStackTrace();
            Log.e("Exception", e.getMessage());
        }
    }

    @Override
    public void getWebResponse(String response, Utils.TYPE typeResponse, int responseCode) {
        switch (typeResponse) {
            case AllActivities:
                try {
                    Utils.hideLoading();
                    if (responseCode == 200) {
                        List<Video> videos = new ArrayList<>();
                        JSONObject result = new JSONObject(response);
                        if (result.has("count")) {
                            // Example: a count of 95 gives ceil(95 / 30.0) = ceil(3.17) = 4 pages;
                            // dividing by a double keeps the remainder, so a last partial page is
                            // counted.
                            int rounded_value_Of_TOTAL_PAGES = (int) Math.ceil(result.getInt("count") / Double.valueOf(30));
                            TOTAL_PAGES = rounded_value_Of_TOTAL_PAGES;
                        }
                        // results is read as text and parsed again. If an entry lacks thumb_nail,
                        // name, id or content_type_name, getString throws and none of this page is
                        // added.
                        JSONArray jsonArray = new JSONArray(result.getString("results"));
                        for (int i = 0; i < jsonArray.length(); i++) {
                            Video video = new Video();
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            video.setPlaylist_image(jsonObject.getString("thumb_nail"));
                            video.setPlaylist_name(jsonObject.getString("name"));
                            video.setId(jsonObject.getString("id"));
                            video.setContent_type(jsonObject.getString("content_type_name"));
                            videos.add(video);
                        }
                        activitiesFullAdapter.addAll(videos);
                        // A footer is shown while more pages are expected; once currentPage passes
                        // the count, isLastPage is set instead.
                        if (currentPage <= TOTAL_PAGES)
                            activitiesFullAdapter.addLoadingFooter();
                        else isLastPage = true;
                        // A JSON null next reads back as the text "null", which marks the end: the
                        // footer just added is removed and loading stops.
                        if (result.getString("next").equals("null")) {
                            hasNext = false;
                            activitiesFullAdapter.removeLoadingFooter();
                            isLoading = false;
                        } else {
                            hasNext = true;
                            nextUrl = result.getString("next");
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            case LoadMore:
                if (responseCode == 200) {
                    try {
                        List<Video> songList = new ArrayList<>();
                        JSONObject result = new JSONObject(response);
                        JSONArray array = new JSONArray(result.getString("results"));
                        if (result.getString("next").equals("null")) {
                            hasNext = false;
                            isLoading = false;
                        } else {
                            hasNext = true;
                            nextUrl = result.getString("next");
                        }
                        // The footer is removed before the new items are added so that it stays
                        // below them. The catch below tests isLoading to see whether the reply
                        // failed before this point.
                        activitiesFullAdapter.removeLoadingFooter();
                        isLoading = false;
                        for (int i = 0; i < array.length(); i++) {
                            Video video = new Video();
                            JSONObject jsonObject = array.getJSONObject(i);
                            video.setPlaylist_image(jsonObject.getString("thumb_nail"));
                            video.setPlaylist_name(jsonObject.getString("name"));
                            video.setId(jsonObject.getString("id"));
                            video.setContent_type(jsonObject.getString("content_type_name"));
                            songList.add(video);
                        }
                        activitiesFullAdapter.addAll(songList);
                        // Example: with 4 pages, the reply that arrives while currentPage is 4
                        // sets isLastPage instead of adding a footer.
                        if (currentPage != TOTAL_PAGES) {
                            activitiesFullAdapter.addLoadingFooter();
                        } else isLastPage = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                        // If the reply failed before the footer was removed, the page is asked
                        // for again on the next scroll.
                        if (isLoading) {
                            isLoading = false;
                            currentPage -= 1;
                        }
                    }
                } else {
                    // A reply that is not 200 rolls the page back, so the next scroll asks for the
                    // same page again.
                    isLoading = false;
                    currentPage -= 1;
                }
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
