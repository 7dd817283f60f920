/*
 * Shows genres in a three-column grid that is filled page by page from the server. getGenres
 * requests the first 30 items, tagged AllGenres. getWebResponse parses that reply, sets
 * TOTAL_PAGES from the count, adds the items and a loading footer, and stores the server's next
 * link. When the scroll listener calls loadMoreItems, currentPage advances; if a next link exists,
 * getMoreGenres requests it tagged LoadMore, and the reply swaps the footer for the new items. The
 * scroll listener and the reply handler share currentPage, isLoading, hasNext and nextUrl, and
 * failures roll back currentPage and isLoading so the page can be requested again.
 */
package com.Player.whatsthesongdevelopment.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.Talrolio.FreeMusic.MusicPlayer.NewSongs.Music.Player.R;
import com.Player.whatsthesongdevelopment.Adapter.GenreFullAdapter;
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

/**
 * Implementing Result lets each GET report back through getWebResponse with the TYPE it was
 * created with.
 */
public class AllGenre extends AppCompatActivity implements Result {

    private RecyclerView recycler_genres;
    private GenreFullAdapter genresFullAdapter;
    private Intent intent;
    private TextView back,tv_search;

    private static final int PAGE_START = 1;
    private boolean isLoading = false;
    private boolean isLastPage = false;
    /**
     * Stays 5 only until a first reply that carries "count" replaces it.
     */
    int TOTAL_PAGES = 5;
    private int currentPage = PAGE_START;
    /**
     * Both come from the reply's "next" field: hasNext says whether a further page exists, and
     * nextUrl is the link to it.
     */
    boolean hasNext = false;
    String nextUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_genre);

        //Initializations
        back = findViewById(R.id.back);
        tv_search = findViewById(R.id.tv_search);
        recycler_genres = findViewById(R.id.recycler_genres);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tv_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent search_intent = new Intent(AllGenre.this, SearchActivity.class);
                startActivity(search_intent);
            }
        });

        // A tapped genre opens SongPlaylist as a playlist, passing its name, content type,
        // thumbnail and id as extras.
        genresFullAdapter = new GenreFullAdapter(this, new GenreFullAdapter.onItemClickListener() {
            @Override
            public void OnClick(Video item) {
                intent = new Intent(AllGenre.this, SongPlaylist.class);
                intent.putExtra("is_playlist", true);
                intent.putExtra("playlist_name", item.getPlaylist_name());
                intent.putExtra("content_type", item.getContent_type());
                intent.putExtra("content_thumb_nail",item.getPlaylist_image());
                intent.putExtra("id",item.getId());
                startActivity(intent);
            }
        });
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this,3, LinearLayoutManager.VERTICAL,false);
        recycler_genres.setItemAnimator(new DefaultItemAnimator());
        recycler_genres.setLayoutManager(gridLayoutManager);
        recycler_genres.setAdapter(genresFullAdapter);
        // The pagination listener reads isLoading and isLastPage through these overrides to decide
        // whether to call loadMoreItems.
        recycler_genres.addOnScrollListener(new PaginationScrollListener(gridLayoutManager) {
            @Override
            protected void loadMoreItems() {
                Log.e("Has next", String.valueOf(hasNext));

                // The page counter moves before hasNext is checked; after the first page
                // (currentPage 1), the first load-more sets it to 2.
                currentPage += 1;
                if (hasNext) {
                    // Set before the request so isLoading() reports true while the reply is
                    // pending.
                    isLoading = true;
                    getMoreGenres(nextUrl);
                }else
                    isLoading=false;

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

        getGenres();

    }

    //Method to get the list of genres (1st time)
    public void getGenres(){
        // Resets the counter so the first page always counts as page 1.
        currentPage = PAGE_START;
        try{
            if (NetworkUtils.getInstance(this).isConnectedToInternet()) {
                // The limit of 30 here matches the divisor used for TOTAL_PAGES in the AllGenres
                // reply.
                GET getAllGenres = new GET(this, URI.www + "api/playlists/genre/all?limit=30", Utils.TYPE.AllGenres,this);
                // The loading view is hidden when the AllGenres reply arrives or in the catch
                // below; later pages rely on the list footer instead.
                Utils.showLoading(AllGenre.this, false);
                getAllGenres.execute();
            }else
                Utils.showToast(this,getResources().getString(R.string.no_internet));
        }catch (Exception e){
            Utils.hideLoading();
            Utils.showToast(this,getResources().getString(R.string.something_wrong));
            e.printStackTrace();
            Log.e("Exception",e.getMessage());
        }
    }

    //Method to get more genres based on the pagination
    public void getMoreGenres(String Url){
        try {
            if (NetworkUtils.getInstance(AllGenre.this).isConnectedToInternet()) {
                GET getMoreGenres = new GET(AllGenre.this, Url, Utils.TYPE.LoadMore,this);
                getMoreGenres.execute();
            }else {
                Utils.showToast(AllGenre.this,getResources().getString(R.string.no_internet));
                // Nothing was asked for, so the page can be asked for again on the next scroll.
                isLoading = false;
                // Undoes the increment from loadMoreItems, so the same page number is used on the
                // next attempt.
                currentPage -= 1;
            }
        }catch (Exception e){
            isLoading = false;
            currentPage -= 1;
            Utils.showToast(AllGenre.this,getResources().getString(R.string.something_wrong));
            e.printStackTrace();
            Log.e("Exception",e.getMessage());
        }
    }
    @Override
    public void getWebResponse(String response, Utils.TYPE type, int status) {
        // The TYPE tag tells the first page apart from later pages, since both arrive through this
        // one callback.
        switch (type) {
            case LoadMore:
                if (status==200) {
                    try {
                        List<Video> videoList = new ArrayList<>();
                        JSONObject parent = new JSONObject(response);
                        JSONArray array = new JSONArray(parent.getString("results"));
                        //extract the url and set it to nextUrl
                        if (parent.getString("next").equals("null")) {
                            hasNext = false;
                            isLoading = false;
                        } else {
                            hasNext = true;
                            nextUrl = parent.getString("next");
                        }
                        // Removing the footer before adding items keeps it from being left in the
                        // middle of the list.
                        genresFullAdapter.removeLoadingFooter();
                        isLoading = false;
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject genre = array.getJSONObject(i);
                            Video video = new Video();
                            video.setPlaylist_image(genre.getString("thumb_nail"));
                            video.setPlaylist_name(genre.getString("name"));
                            video.setId(genre.getString("id"));
                            video.setContent_type(genre.getString("content_type_name"));
                            videoList.add(video);
                        }
                        genresFullAdapter.addAll(videoList);
                        // With count 95, TOTAL_PAGES is 4; the footer is re-added after pages 2
                        // and 3, and once page 4 loads isLastPage becomes true.
                        if (currentPage != TOTAL_PAGES) {
                            genresFullAdapter.addLoadingFooter();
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
                    isLoading = false;
                    currentPage -= 1;
                }
                break;

            case AllGenres:
                try {
                    Utils.hideLoading();
                    if (status==200) {
                        List<Video> videoList = new ArrayList<>();
                        JSONObject object_genres = new JSONObject(response);
                        if (object_genres.has("count")) {
                            // Example: a count of 95 gives ceil(95 / 30.0) = ceil(3.17) = 4 pages;
                            // a count of 0 gives 0.
                            TOTAL_PAGES = (int) Math.ceil(object_genres.getInt("count") / 30.0);
                            Log.e("TOTAL_PAGES", String.valueOf(TOTAL_PAGES));
                        }
                        JSONArray array = new JSONArray(object_genres.getString("results"));
                        for (int i = 0; i < array.length(); i++) {
                            Video video = new Video();
                            JSONObject genre = array.getJSONObject(i);
                            video.setPlaylist_image(genre.getString("thumb_nail"));
                            video.setPlaylist_name(genre.getString("name"));
                            video.setId(genre.getString("id"));
                            video.setContent_type(genre.getString("content_type_name"));
                            videoList.add(video);
                        }
                        genresFullAdapter.addAll(videoList);
                        // currentPage is 1 here, so the footer is added whenever at least one page
                        // exists; a count of 0 sets isLastPage instead.
                        if (currentPage <= TOTAL_PAGES) genresFullAdapter.addLoadingFooter();
                        else isLastPage = true;

                        // With no next page, the footer just added is taken off again, and loading
                        // stops.
                        if (object_genres.getString("next").equals("null")) {
                            hasNext = false;
                            genresFullAdapter.removeLoadingFooter();
                            isLoading = false;
                        } else {
                            hasNext = true;
                            nextUrl = object_genres.getString("next");
                        }
                    }
                } catch (Exception e) {
                    // Errors are only logged, since the loading view was already hidden at the top
                    // of this block.
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Only delegates; pagination state is not saved when the activity pauses.
     */
    @Override
    protected void onPause() {
        super.onPause();
    }
}
