/*
 * Shows artists in a three-column grid, loaded in pages from a web API by GET tasks that report
 * back through getWebResponse, the Result callback. The first request asks for 30 artists and
 * turns the reply's count into TOTAL_PAGES; in every reply a next value other than the text "null"
 * becomes nextUrl and sets hasNext. PaginationScrollListener reads isLoading and isLastPage and
 * calls loadMoreItems, which advances currentPage and fetches nextUrl as a LoadMore request. These
 * fields are shared by the scroll listener, the request methods and the response handler, and a
 * failed or offline load-more rolls currentPage back and clears isLoading. Tapping an artist opens
 * SongPlaylist with that artist's details.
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
import com.Player.whatsthesongdevelopment.Adapter.PopularArtistFullAdapter;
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

public class AllPopularArtist extends AppCompatActivity implements Result {


    private RecyclerView recycler_popular_artist;
    private PopularArtistFullAdapter popularArtistFullAdapter;
    private TextView back,tv_search;

    private Intent intent;

    /**
     * Number of the first page; currentPage starts here and getPopularArtist resets it to 1.
     */
    private static final int PAGE_START = 1;
    /**
     * True from the start of a load-more request until its reply or failure is handled; the scroll
     * listener reads it through isLoading().
     */
    private boolean isLoading = false;
    private boolean isLastPage = false;
    /**
     * Default of 5 until the first reply's count replaces it.
     */
    int TOTAL_PAGES = 5;
    private int currentPage = PAGE_START;
    /**
     * Set from each reply's next field; loadMoreItems only issues a request while it is true.
     */
    boolean hasNext = false;
    String nextUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_popular_artist);
        recycler_popular_artist=findViewById(R.id.recycler_popular_artist);
        back=findViewById(R.id.back);
        tv_search=findViewById(R.id.tv_search);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        tv_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent in=new Intent(AllPopularArtist.this,SearchActivity.class);
                startActivity(in);
            }
        });

        // Opens SongPlaylist flagged as a playlist, using the artist's name as the playlist name
        // and its thumbnail, content type and id as extras.
        popularArtistFullAdapter=new PopularArtistFullAdapter(this, new PopularArtistFullAdapter.onItemClickListener() {
            @Override
            public void OnClick(Video movie) {
                intent=new Intent(AllPopularArtist.this, SongPlaylist.class);
                intent.putExtra("is_playlist",true);
                intent.putExtra("playlist_name",movie.getArtist_name());
                intent.putExtra("content_type",movie.getContent_type());
                intent.putExtra("content_thumb_nail",movie.getArtist_image());
                intent.putExtra("id",movie.getId());
                startActivity(intent);
            }
        });
        // Three artists per row; the same manager is given to the pagination listener so it can
        // judge the scroll position.
        final GridLayoutManager mLayoutManager = new GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false);
        recycler_popular_artist.setItemAnimator(new DefaultItemAnimator());
        recycler_popular_artist.setLayoutManager(mLayoutManager);
        recycler_popular_artist.setAdapter(popularArtistFullAdapter);
        recycler_popular_artist.addOnScrollListener(new PaginationScrollListener(mLayoutManager) {
            @Override
            protected void loadMoreItems() {
                // With no next URL no request is made, isLoading is cleared and currentPage stays
                // where it is.
                if (hasNext){
                    isLoading = true;
                    // Advanced before the request so the reply handler can compare it with
                    // TOTAL_PAGES; failure paths subtract 1 again.
                    currentPage =currentPage+1;
                    getMorePopularArtist(nextUrl);
                }else{
                    isLoading=false;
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
        getPopularArtist();
    }

    private void getPopularArtist() {
        // Reset to 1 because this request always fetches the first page.
        this.currentPage = 1;
        try {
            if (NetworkUtils.getInstance(this).isConnectedToInternet()) {
                // The limit of 30 matches the divisor used when the reply's count is turned into a
                // page count.
                GET obj = new GET(this, URI.www+"api/playlists/artists/all?limit=30",Utils.TYPE.AllArtist, this);
                // Only the first load shows the loading indicator; load-more requests rely on the
                // adapter's footer instead.
                Utils.showLoading(this,false);
                obj.execute();
            } else {
                // When offline the request is skipped and the loading indicator is never shown,
                // because showLoading sits after the connectivity check.
                Utils.showToast(this, getResources().getString(R.string.no_internet));
            }
        } catch (Exception ex) {
            // Hides an indicator that may already be showing if the failure came after
            // showLoading.
            Utils.hideLoading();
            Utils.showToast(this, getResources().getString(R.string.something_wrong));
            ex.printStackTrace();
            Log.e("Exception",ex.getMessage());
        }
    }

    private void getMorePopularArtist(String url) {
        try {
            if (NetworkUtils.getInstance(this).isConnectedToInternet()) {
                // The LoadMore type routes the reply to the second branch of getWebResponse.
                GET obj = new GET(this, url,Utils.TYPE.LoadMore, this);
                obj.execute();
            } else {
                Utils.showToast(this, getResources().getString(R.string.no_internet));
                // Nothing was asked for, so the page can be asked for again on the next scroll.
                isLoading = false;
                currentPage -= 1;
            }
        } catch (Exception ex) {
            // Same rollback as the offline path, so the next scroll asks for this page again.
            isLoading = false;
            currentPage -= 1;
            Utils.showToast(this, getResources().getString(R.string.something_wrong));
            ex.printStackTrace();
            Log.e("Exception",ex.getMessage());
        }
    }

    @Override
    public void getWebResponse(String jsonString, Utils.TYPE type, int httpResponseCode) {
        switch (type) {
            case AllArtist:
                try {
                    // Hidden before any checks so the indicator also goes away on a non-200 reply
                    // or a parse failure.
                    Utils.hideLoading();
                    if (httpResponseCode==200){
                        List<Video> popular_artist_list=new ArrayList<>();
                        JSONObject object=new JSONObject(jsonString);
                        JSONArray array;
                        if (object.has("count")){
                            // Dividing by a double keeps the fraction, for example count 95 gives
                            // 95 / 30.0 = 3.17, and ceil makes 4 pages; integer division would
                            // give 3.
                            double total_page = object.getInt("count") / Double.valueOf(30);
                            TOTAL_PAGES= (int) Math.ceil(total_page);
                        }
                        // The results field is read as text and parsed into a JSONArray.
                        array=new JSONArray(object.getString("results"));
                        for (int i=0;i<array.length();i++){
                            Video video=new Video();
                            JSONObject object1=array.getJSONObject(i);
                            video.setArtist_image(object1.getString("thumb_nail"));
                            video.setArtist_name(object1.getString("name"));
                            video.setContent_type(object1.getString("content_type_name"));
                            video.setId(object1.getString("id"));
                            popular_artist_list.add(video);
                        }
                        popularArtistFullAdapter.addAll(popular_artist_list);
                        // currentPage is 1 here, so a footer is added whenever TOTAL_PAGES is at
                        // least 1; a count of 0 gives 0 pages and marks the last page.
                        if (currentPage <= TOTAL_PAGES) {
                            popularArtistFullAdapter.addLoadingFooter();
                        } else {
                            isLastPage = true;
                        }
                        // A JSON null read with getString comes back as the text "null", which
                        // marks the end of the data: the footer just added is taken away and no
                        // further loads are made.
                        if (object.getString("next").equals("null")){
                            hasNext=false;
                            popularArtistFullAdapter.removeLoadingFooter();
                            isLoading = false;
                        }else{
                            hasNext=true;
                            nextUrl=object.getString("next");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case LoadMore:
                if (httpResponseCode==200){
                    try{
                        List<Video> popular_artist_list=new ArrayList<>();
                        JSONObject object = new JSONObject(jsonString);
                        JSONArray array = new JSONArray(object.getString("results"));
                        if (object.getString("next").equals("null")){
                            hasNext=false;
                            isLoading = false;
                        }else{
                            hasNext=true;
                            nextUrl=object.getString("next");
                        }
                        // The footer is removed before new items are appended so it stays at the
                        // end of the list; isLoading is cleared here, which the catch below uses
                        // to tell whether the failure happened before this point.
                        popularArtistFullAdapter.removeLoadingFooter();
                        isLoading = false;

                        for (int i=0;i<array.length();i++){
                            Video video=new Video();
                            JSONObject object1=array.getJSONObject(i);
                            video.setArtist_image(object1.getString("thumb_nail"));
                            video.setArtist_name(object1.getString("name"));
                            video.setContent_type(object1.getString("content_type_name"));
                            video.setId(object1.getString("id"));
                            popular_artist_list.add(video);
                        }
                        popularArtistFullAdapter.addAll(popular_artist_list);

                        // With TOTAL_PAGES of 4, the third load-more brings currentPage to 4, so
                        // no footer is added and isLastPage becomes true.
                        if (currentPage != TOTAL_PAGES) popularArtistFullAdapter.addLoadingFooter();
                        else isLastPage = true;

                    }catch (Exception e){
                        e.printStackTrace();
                        // If the reply failed before the footer was removed, the page is asked
                        // for again on the next scroll.
                        if (isLoading) {
                            isLoading = false;
                            currentPage -= 1;
                        }
                    }
                } else {
                    // On a non-200 reply nextUrl is left unchanged, so rolling currentPage back
                    // and clearing isLoading lets the next scroll retry the same URL.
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
