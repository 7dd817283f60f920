/*
 * Shows every decade playlist in a three-column grid, loaded from the server in pages of thirty.
 * onCreate sets up the views, the adapter and a pagination scroll listener, then getDecades asks
 * for the first page. Further pages are requested by getMoreDecades from the next address in the
 * previous reply. getWebResponse receives both kinds of reply, tells them apart by TYPE, turns
 * each playlist into a Video and appends it to the adapter. The paging flags and counters are
 * shared by the listener and the handler, so the first reply must come back before loadMoreItems
 * can fetch anything.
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
import com.Player.whatsthesongdevelopment.Adapter.DecadesFullAdapter;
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

public class AllDecades extends AppCompatActivity implements Result {

    private TextView back, tv_search;

    private RecyclerView recycler_decades;
    /**
     * Filled anew on each item tap.
     */
    private Intent intent;
    /**
     * Raised while a later page is being fetched; the scroll listener reads it, and the LoadMore
     * handling or a failed getMoreDecades call lowers it.
     */
    private boolean isLoading = false;
    /**
     * Becomes true only through the page-count checks in getWebResponse.
     */
    private boolean isLastPage = false;
    private static final int PAGE_START = 1;
    /**
     * Default page count kept until a reply with count arrives; for example, a count of 61 becomes
     * ceil(61 / 30.0) = 3.
     */
    int TOTAL_PAGES = 5;
    /**
     * Number of the page last requested, starting at 1; failed requests undo their increment so it
     * matches pages received.
     */
    private int currentPage = PAGE_START;
    /**
     * Copied from the reply's next field; nextUrl is the exact address loadMoreItems passes to
     * getMoreDecades.
     */
    boolean hasNext = false;
    String nextUrl;
    private DecadesFullAdapter decadesFullAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_decades);

        back = findViewById(R.id.back);
        tv_search = findViewById(R.id.tv_search);
        recycler_decades = findViewById(R.id.recycler_decades);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        tv_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AllDecades.this, SearchActivity.class);
                startActivity(intent);
            }
        });
        //DecadesAdapter
        decadesFullAdapter = new DecadesFullAdapter(this, new DecadesFullAdapter.onItemClickListener() {
            @Override
            public void OnClick(Video video) {
                // Starts the playlist screen for the tapped decade, flagged as a playlist, with
                // its name, type, thumbnail and id as extras.
                intent = new Intent(AllDecades.this, SongPlaylist.class);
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
        recycler_decades.setItemAnimator(new DefaultItemAnimator());
        recycler_decades.setLayoutManager(gridLayoutManager);
        recycler_decades.setAdapter(decadesFullAdapter);
        //Pagination
        recycler_decades.addOnScrollListener(new PaginationScrollListener(gridLayoutManager) {
            @Override
            protected void loadMoreItems() {
                // Only a known next address triggers a request; otherwise the loading flag is
                // dropped and nothing else changes.
                if (hasNext) {
                    isLoading = true;
                    // Counted up before the request so the reply's page check sees the right
                    // number; failures count it back down.
                    currentPage = currentPage + 1;
                    getMoreDecades(nextUrl);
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

        // The first page is requested only after the listener is attached.
        getDecades();
    }

    public void getDecades() {
        // Each first load resets paging to page 1.
        currentPage = 1;
        try {
            if (NetworkUtils.getInstance(this).isConnectedToInternet()) {
                // Requests 30 decade playlists, the same 30 that divides count into pages; the
                // reply arrives tagged AllDecades.
                GET get = new GET(this, URI.www + "api/playlists/decades/all?limit=30", TYPE.AllDecades, this);
                Utils.showLoading(this, false);
                get.execute();
            } else {
                // When offline, a message is the only effect, and the list stays empty.
                Utils.showToast(this, getResources().getString(R.string.no_internet));
            }
        } catch (Exception e) {
            // Closes the dialog if it opened before the exception.
            Utils.hideLoading();
            Utils.showToast(this, getResources().getString(R.string.something_wrong));
            e.printStackTrace();
            Log.e("Exception", e.getMessage());
        }
    }

    public void getMoreDecades(String url) {
        try {
            if (NetworkUtils.getInstance(this).isConnectedToInternet()) {
                // Uses the next address exactly as the server sent it, tagged LoadMore, without a
                // loading dialog.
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
            // Steps back the page raised in loadMoreItems, so the next scroll can ask for the same
            // page.
            currentPage -= 1;
            Utils.showToast(this, getResources().getString(R.string.something_wrong));
            e.printStackTrace();
            Log.e("Exception", e.getMessage());
        }
    }

    @Override
    public void getWebResponse(String response, TYPE type, int responseCode) {
        switch (type) {
            case AllDecades:
                try {
                    // Closing the dialog first means a non-200 reply also dismisses it, even
                    // though nothing is added.
                    Utils.hideLoading();
                    if (responseCode == 200) {
                        List<Video> videos = new ArrayList<>();
                        JSONObject responseObject = new JSONObject(response);
                        if (responseObject.has("count"))
                            TOTAL_PAGES = (int) Math.ceil(responseObject.getInt("count") / Double.valueOf(30));
                        // Each result becomes one Video; a missing key throws before addAll, so
                        // the page adds nothing.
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
                        decadesFullAdapter.addAll(videos);

                        // With currentPage at 1, the footer appears for any count of 1 or more; a
                        // count of 0 gives TOTAL_PAGES 0 and sets isLastPage instead.
                        if (currentPage <= TOTAL_PAGES) decadesFullAdapter.addLoadingFooter();
                        else isLastPage = true;
                        // getString turns a JSON null next into the text "null"; that means a
                        // single page, so the footer is taken back off and further requests stop.
                        if (responseObject.getString("next").equals("null")) {
                            hasNext = false;
                            decadesFullAdapter.removeLoadingFooter();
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
                        // A null next clears hasNext, which alone keeps loadMoreItems from
                        // fetching again.
                        if (responseObject.getString("next").equals("null")) {
                            hasNext = false;
                            isLoading = false;
                        } else {
                            hasNext = true;
                            nextUrl = responseObject.getString("next");
                        }
                        // Takes off the footer left by the previous page; a new one is added below
                        // only if more pages are expected.
                        decadesFullAdapter.removeLoadingFooter();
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
                        decadesFullAdapter.addAll(videos);

                        // Equality with the page count decides the end: with TOTAL_PAGES 3, page 2
                        // adds a footer and page 3 sets isLastPage.
                        if (currentPage != TOTAL_PAGES) decadesFullAdapter.addLoadingFooter();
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
                    // A non-200 reply lowers the flag and the page number, leaving nextUrl for a
                    // retry on the next scroll.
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
