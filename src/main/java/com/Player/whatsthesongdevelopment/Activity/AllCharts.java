/*
 * Shows every chart playlist in a three-column grid and fetches it from the server thirty at a
 * time. onCreate wires the views, the adapter and a pagination scroll listener, then getCharts
 * asks for the first page. Later pages come through getMoreCharts, using the next address the
 * previous reply gave. Both requests pass this activity to GET as its Result, and getWebResponse
 * tells first and later pages apart by their TYPE tag. The listener callbacks and the response
 * handler share the paging fields, so the first reply must be handled before loadMoreItems can
 * request anything.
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
import com.Player.whatsthesongdevelopment.Adapter.ChartsFullAdapter;
import com.Player.whatsthesongdevelopment.Model.Video;
import com.Player.whatsthesongdevelopment.Utils.PaginationScrollListener;
import com.Player.whatsthesongdevelopment.Utils.Utils;
import com.Player.whatsthesongdevelopment.Utils.Utils.TYPE;
import com.Player.whatsthesongdevelopment.Utils.WebResources.GET;
import com.Player.whatsthesongdevelopment.Utils.WebResources.NetworkUtils;
import com.Player.whatsthesongdevelopment.Utils.WebResources.Result;
import com.Player.whatsthesongdevelopment.Utils.WebResources.URI;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AllCharts extends AppCompatActivity implements Result {

    private TextView back, tv_search;
    private ChartsFullAdapter chartsFullAdapter;
    private RecyclerView recycler_charts;
    /**
     * Rebuilt on every tap, so no extras carry over from an earlier tap.
     */
    private Intent intent;
    /**
     * True while a later page is in flight; the listener reads it through isLoading(), and the
     * LoadMore handling and the failure paths of getMoreCharts clear it again.
     */
    private boolean isLoading = false;
    /**
     * Set only from the page-count comparisons in getWebResponse, never from the next address.
     */
    private boolean isLastPage = false;
    private static final int PAGE_START = 1;
    /**
     * Estimate used until the first reply carries a count, which replaces it with count divided by
     * 30 rounded up.
     */
    int TOTAL_PAGES = 5;
    /**
     * One-based number of the page last asked for; it is raised before a later request and lowered
     * again when that request fails, so it follows the pages actually received.
     */
    private int currentPage = PAGE_START;
    /**
     * hasNext and nextUrl mirror the reply's next field; loadMoreItems asks for more only while
     * hasNext is true, and it requests exactly nextUrl.
     */
    boolean hasNext = false;
    String nextUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_charts);

        back = findViewById(R.id.back);
        tv_search = findViewById(R.id.tv_search);
        recycler_charts = findViewById(R.id.recycler_charts);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        tv_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AllCharts.this, SearchActivity.class);
                startActivity(intent);
            }
        });

        //ChartAdapter
        chartsFullAdapter = new ChartsFullAdapter(this, new ChartsFullAdapter.onItemClickListener() {
            @Override
            public void OnClick(Video video) {
                // Opens the playlist screen for the tapped entry, flagged as a playlist, with its
                // name, content type, thumbnail and id as extras.
                intent = new Intent(AllCharts.this, SongPlaylist.class);
                intent.putExtra("is_playlist", true);
                intent.putExtra("playlist_name", video.getPlaylist_name());
                intent.putExtra("content_type", video.getContent_type());
                intent.putExtra("content_thumb_nail", video.getPlaylist_image());
                intent.putExtra("id", video.getId());
                startActivity(intent);
            }
        });
        //GridLayout
        final GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false);
        recycler_charts.setItemAnimator(new DefaultItemAnimator());
        recycler_charts.setLayoutManager(gridLayoutManager);
        recycler_charts.setAdapter(chartsFullAdapter);
        //Pagination
        recycler_charts.addOnScrollListener(new PaginationScrollListener(gridLayoutManager) {
            @Override
            protected void loadMoreItems() {
                // Without a next address there is nothing to fetch, so only the flag is cleared
                // and the page number stays as it is.
                if (hasNext) {
                    isLoading = true;
                    // Raised before the request so the reply's last-page check compares the page
                    // it belongs to; every failure path lowers it again.
                    currentPage = currentPage + 1;
                    getMoreCharts(nextUrl);
                } else {
                    isLoading = false;
                }
            }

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
        // Runs once the list, adapter and listener are all in place.
        getCharts();
    }

    public void getCharts() {
        // A first load always restarts the count at page 1.
        currentPage = 1;
        try {
            if (NetworkUtils.getInstance(this).isConnectedToInternet()) {
                // The limit of 30 must match the 30 used to derive TOTAL_PAGES; the reply returns
                // to getWebResponse tagged AllCharts.
                GET get = new GET(this, URI.www + "api/playlists/chart/all?limit=30", TYPE.AllCharts, this);
                Utils.showLoading(this, false);
                get.execute();
            } else {
                // Offline, only a message is shown; the loading dialog was never opened, so
                // nothing needs hiding.
                Utils.showToast(this, getResources().getString(R.string.no_internet));
            }
        } catch (Exception e) {
            // Hides the dialog in case it was shown before the failure.
            Utils.hideLoading();
            Utils.showToast(this, getResources().getString(R.string.something_wrong));
            e.printStackTrace();
            Log.e("Exception", e.getMessage());
        }
    }

    public void getMoreCharts(String url) {
        try {
            if (NetworkUtils.getInstance(this).isConnectedToInternet()) {
                // The server's next address is used as given, with no limit added, and no dialog
                // is shown for later pages.
                GET get = new GET(this, url, TYPE.LoadMore, this);
                get.execute();
            } else {
                Utils.showToast(this, getResources().getString(R.string.no_internet));
                // Nothing was asked for, so the page can be asked for again on the next scroll.
                isLoading = false;
                currentPage -= 1;
            }
        } catch (Exception e) {
            isLoading = false;
            // Undoing the increment from loadMoreItems keeps currentPage on the last page actually
            // received.
            currentPage -= 1;
            Utils.showToast(this, getResources().getString(R.string.something_wrong));
            e.printStackTrace();
            Log.e("Exception", e.getMessage());
        }
    }

    @Override
    public void getWebResponse(String response, TYPE type, int responseCode) {
        switch (type) {
            case AllCharts:
                try {
                    // Hidden before the status check, so the dialog also closes on a non-200
                    // reply, which leaves the list unchanged.
                    Utils.hideLoading();
                    if (responseCode == 200) {
                        List<Video> videos = new ArrayList<>();
                        JSONObject responseObject = new JSONObject(response);
                        // Replaced only when count is present; for example, a count of 95 gives 95
                        // / 30.0 = 3.17, rounded up to 4 pages.
                        if (responseObject.has("count"))
                            TOTAL_PAGES = (int) Math.ceil(responseObject.getInt("count") / Double.valueOf(30));
                        // Results are read as text and parsed again as an array. A missing key in
                        // any element throws before addAll, so none of that page's items are
                        // added.
                        JSONArray songsArray = new JSONArray(responseObject.getString("results"));
                        for (int i = 0; i < songsArray.length(); i++) {
                            Video video = new Video();
                            JSONObject playlistObject = songsArray.getJSONObject(i);
                            video.setPlaylist_image(playlistObject.getString("thumb_nail"));
                            video.setPlaylist_name(playlistObject.getString("name"));
                            video.setId(playlistObject.getString("id"));
                            video.setContent_type(playlistObject.getString("content_type_name"));
                            videos.add(video);
                        }
                        chartsFullAdapter.addAll(videos);

                        // On the first reply currentPage is 1, so a footer is added whenever there
                        // is at least one page; a count of 0 gives TOTAL_PAGES 0 and marks the
                        // last page instead.
                        if (currentPage <= TOTAL_PAGES) chartsFullAdapter.addLoadingFooter();
                        else isLastPage = true;
                        // A JSON null for next reads back through getString as the text "null",
                        // meaning there is no further page, so the footer just added is removed
                        // again.
                        if (responseObject.getString("next").equals("null")) {
                            hasNext = false;
                            chartsFullAdapter.removeLoadingFooter();
                            isLoading = false;

                        } else {
                            hasNext = true;
                            nextUrl = responseObject.getString("next");

                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case LoadMore:
                if (responseCode == 200) {
                    try {
                        List<Video> videos = new ArrayList<>();
                        JSONObject responseObject = new JSONObject(response);
                        JSONArray songsArray = new JSONArray(responseObject.getString("results"));
                        Log.e("Artist Count", String.valueOf(songsArray.length()));
                        // With no next address, hasNext stops loadMoreItems from asking again,
                        // even if isLastPage is still false.
                        if (responseObject.getString("next").equals("null")) {
                            hasNext = false;
                            isLoading = false;
                        } else {
                            hasNext = true;
                            nextUrl = responseObject.getString("next");
                        }
                        // The footer added after the previous page is removed here, and added
                        // again below only while more pages are expected.
                        chartsFullAdapter.removeLoadingFooter();
                        isLoading = false;
                        for (int i = 0; i < songsArray.length(); i++) {
                            Video video = new Video();
                            JSONObject playlistObject = songsArray.getJSONObject(i);
                            video.setPlaylist_image(playlistObject.getString("thumb_nail"));
                            video.setPlaylist_name(playlistObject.getString("name"));
                            video.setId(playlistObject.getString("id"));
                            video.setContent_type(playlistObject.getString("content_type_name"));
                            videos.add(video);
                        }
                        chartsFullAdapter.addAll(videos);

                        // The check is equality with the page count: with TOTAL_PAGES 4, the
                        // replies for pages 2 and 3 add a footer and the reply for page 4 sets
                        // isLastPage.
                        if (currentPage != TOTAL_PAGES) chartsFullAdapter.addLoadingFooter();
                        else isLastPage = true;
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
                    // Handled like an offline attempt: the flag clears and the page number steps
                    // back, so the unchanged nextUrl is tried again on the next scroll.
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
