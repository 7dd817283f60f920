/*
 * Runs a search screen backed by two web services: typing fetches autocomplete phrases into one
 * list, and submitting runs a two-step YouTube lookup whose results fill a second list. Query
 * changes start SuggessionAsync, which fills suggestions_result. A submit starts YoutubeSearchAPI,
 * which gathers matching video ids into yt and then starts YoutubeSearchMultipleAPI to fetch their
 * details into list_Yt_videos. The tasks share activity fields (searchText, output, yt, the
 * lists), so the details step must start only after the search step has set yt. Tapping a result
 * opens SearchPlayerActivity with the video and the whole result list.
 */
package com.Player.whatsthesongdevelopment.Activity;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Talrolio.FreeMusic.MusicPlayer.NewSongs.Music.Player.R;
import com.Player.whatsthesongdevelopment.Adapter.SuggestionsAdapter;
import com.Player.whatsthesongdevelopment.Adapter.VideoAdapter;
import com.Player.whatsthesongdevelopment.Model.SearchSuggestions;
import com.Player.whatsthesongdevelopment.Model.YtVideo;
import com.Player.whatsthesongdevelopment.Utils.Utils;
import com.Player.whatsthesongdevelopment.Utils.WebResources.NetworkUtils;
import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.SearchListResponse;
import com.google.api.services.youtube.model.SearchResult;
import com.google.api.services.youtube.model.Video;
import com.google.api.services.youtube.model.VideoListResponse;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchActivity extends AppCompatActivity {

    private TextView close;
    /**
     * Built in onCreate by joining four string resources, then passed with setKey on every YouTube
     * request made by both API tasks.
     */
    private String YOUTUBE_API_KEY;

    private RecyclerView suggestions, recycler_result;
    private RelativeLayout layout_suggestion, layout_result;
    /**
     * Backing list for suggestionsAdapter; SuggessionAsync clears and refills it in place, so the
     * adapter keeps the same list object.
     */
    private List<SearchSuggestions> suggestions_result = new ArrayList<>();
    /**
     * Backing list for videoAdapter, refilled in place by YoutubeSearchMultipleAPI and sent whole
     * to the player screen on a tap.
     */
    private List<YtVideo> list_Yt_videos = new ArrayList<>();
    private SuggestionsAdapter suggestionsAdapter;
    private VideoAdapter videoAdapter;
    /**
     * Written by the query listener and by suggestion taps, and read by the network tasks when
     * they run, not when they are created.
     */
    private String searchText = "";
    private SearchView searchView;
    /**
     * Comma-separated video ids, written by YoutubeSearchAPI.onPostExecute and read by
     * YoutubeSearchMultipleAPI as the ids to look up.
     */
    private String yt="";

    /**
     * Static and rebuilt at the start of each API task rather than reused between requests.
     */
    private static YouTube youtube;
    /**
     * Cap for both requests, so the details request gets at most the 50 ids the search returned.
     */
    private static final long NUMBER_OF_VIDEOS_RETURNED = 50;
    /**
     * Shared by both API tasks; each resets it to empty first, so a failed call returns an empty
     * string.
     */
    private String output = "";
    /**
     * Ids from the latest search, cleared before each parse.
     */
    private ArrayList<String> yt_id = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        close = findViewById(R.id.close);
        YOUTUBE_API_KEY = getResources().getString(R.string.YOUTUBE_API_KEY_1) + "" + getResources().getString(R.string.YOUTUBE_API_KEY_2) + "" + getResources().getString(R.string.YOUTUBE_API_KEY_3) + "" + getResources().getString(R.string.YOUTUBE_API_KEY_4);

        suggestions = findViewById(R.id.suggestions);
        recycler_result = findViewById(R.id.recycler_result);
        layout_suggestion = findViewById(R.id.layout_suggestion);
        layout_result = findViewById(R.id.layout_result);
        searchView = findViewById(R.id.search_bar);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        // Keeps the text field expanded instead of collapsing the view to an icon.
        searchView.setIconifiedByDefault(false);
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchView.onActionViewExpanded();
            }
        });
        searchView.setQueryHint("Search for Artist/Song/Album");
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        LinearLayout ll = searchView.findViewById(R.id.search_edit_frame);
        LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) ll.getLayoutParams();
        // Zeroes the left margin on the layout params object already held by the search view's
        // inner edit frame.
        llp.leftMargin = 0;
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                searchText = query;
                if(!NetworkUtils.getInstance(SearchActivity.this).isConnectedToInternet()){
                    Utils.showToast(SearchActivity.this,getResources().getString(R.string.no_internet));
                }else {
                    // The loading indicator shown below stays up until the details task finishes
                    // or the search step fails; both paths call hideLoading.
                    new YoutubeSearchAPI().execute();
                    layout_suggestion.setVisibility(View.GONE);
                    Utils.showLoading(SearchActivity.this,false);
                }
                // Returning false leaves SearchView to run its default submit handling as well.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Trimmed, so a whitespace-only query counts as empty and just hides the
                // suggestions panel.
                searchText = newText.trim();
                if (searchText.equals("")) {
                    layout_suggestion.setVisibility(View.GONE);
                } else {
                    if(!NetworkUtils.getInstance(SearchActivity.this).isConnectedToInternet()){
                        Utils.showToast(SearchActivity.this,getResources().getString(R.string.no_internet));
                    }else {
                        // Each non-empty change starts a separate suggestions task that reads
                        // searchText when it runs.
                        new SuggessionAsync().execute();
                        layout_suggestion.setVisibility(View.VISIBLE);
                    }
                }
                // Returning true marks the change as handled by this listener.
                return true;
            }
        });

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        suggestionsAdapter = new SuggestionsAdapter(suggestions_result, this, new SuggestionsAdapter.onItemClickListener() {
            @Override
            public void onItemClick(SearchSuggestions suggestions) {
                Log.e("Search",suggestions.getTitle());
                searchText = suggestions.getTitle();
                // Passing true submits the query, which runs onQueryTextSubmit and so the full
                // video search.
                searchView.setQuery(searchText,true);
            }

            @Override
            public void onFillClick(SearchSuggestions suggestions) {
                searchText = suggestions.getTitle();
                // Passing false only fills the field; the text change still reaches
                // onQueryTextChange, which refreshes the suggestions for the new text.
                searchView.setQuery(searchText,false);
            }
        });
        suggestions.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        suggestions.setLayoutManager(mLayoutManager);
        suggestions.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        suggestions.setItemAnimator(new DefaultItemAnimator());
        suggestions.setAdapter(suggestionsAdapter);



        videoAdapter = new VideoAdapter(list_Yt_videos, this, new VideoAdapter.onItemClickListener() {
            @Override
            public void onItemClick(YtVideo ytVideo) {
                String videoId = ytVideo.getId();
                Intent intent = new Intent(SearchActivity.this,SearchPlayerActivity.class);
                intent.putExtra("id",videoId);
                intent.putExtra("title",ytVideo.getTitle());
                intent.putExtra("is_search",true);
                // The cast holds because the field is created as an ArrayList.
                intent.putParcelableArrayListExtra("song_list", (ArrayList<? extends Parcelable>) list_Yt_videos);
                intent.putExtra("Song_name",ytVideo.getTitle());
                intent.putExtra("Song_url",ytVideo.getId());
                intent.putExtra("songId",ytVideo.getId());
                intent.putExtra("Song_Artist",ytVideo.getChannel());
                intent.putExtra("Song_Artist_image",ytVideo.getThumbnails());
                intent.putExtra("Song_image",ytVideo.getThumbnails());
                // Always 0, whichever item in the list was tapped.
                intent.putExtra("songPosition",0);
                intent.putParcelableArrayListExtra("song_list", (ArrayList<? extends Parcelable>) list_Yt_videos);
                intent.putExtra("is_song",true);
                startActivity(intent);
            }

            @Override
            public void onDotClick(View view, YtVideo video) {

            }
        });

        // A grid with one column lays the results out as a single vertical list.
        RecyclerView.LayoutManager mLayoutManager1 = new GridLayoutManager(this, 1, GridLayoutManager.VERTICAL, false);
        recycler_result.setItemAnimator(new DefaultItemAnimator());
        recycler_result.setLayoutManager(mLayoutManager1);
        recycler_result.setAdapter(videoAdapter);


    }




    /**
     * Second step of a search: fetches title, channel, thumbnails, duration and view count for the
     * ids in yt and loads them into the results list.
     */
    private class YoutubeSearchMultipleAPI extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... strings) {

            output = "";
            try {
                // The initializer leaves requests unchanged; the key is attached per request
                // through setKey instead.
                youtube = new YouTube.Builder(new NetHttpTransport(), new JacksonFactory(), new HttpRequestInitializer() {
                    @Override
                    public void initialize(HttpRequest httpRequest) throws IOException {

                    }

                }).setApplicationName("VideoStoreAdmin").build();
                // The snippet, contentDetails and statistics parts supply the fields that
                // onPostExecute reads.
                YouTube.Videos.List search = youtube.videos().list("snippet,contentDetails,statistics");
                search.setKey(YOUTUBE_API_KEY);
                // Ids come joined with ", ", as built by the search step, so the id parameter
                // carries a space after each comma.
                search.setId(yt);
                // The field mask limits the reply to the keys read in onPostExecute. The maxres
                // thumbnail is used, and high where a video has no maxres.
                search.setFields("items(contentDetails/duration,id,snippet(channelTitle,publishedAt,description,thumbnails(maxres,high),title),statistics/viewCount)");
                search.setMaxResults(NUMBER_OF_VIDEOS_RETURNED);
                VideoListResponse searchResponse = search.execute();
                // Call the API and keep the results as text.
                List<Video> searchResultList = searchResponse.getItems();
                if (searchResultList != null) {
                    // Each item prints as JSON, so the list's text parses back as a JSON array in
                    // onPostExecute. If the call throws, output stays empty and the parse fails.
                    output = searchResultList.toString();
                }

            } catch (GoogleJsonResponseException e) {
                Log.e("ERROR", "There was a service error: " + e.getDetails().getCode() + " : " + e.getDetails().getMessage());
            } catch (IOException e) {
                Log.e("ERROR", "There was an IO error: " + e.getCause() + " : " + e.getMessage());
            } catch (Throwable t) {
                t.printStackTrace();
            }

            // Empty on any failure, since every catch only logs.
            return output;
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Log.e("Youtube",result);
            try {
                // Hidden before parsing, so the indicator goes away whether or not the parse
                // succeeds.
                Utils.hideLoading();
                // Cleared first, so if the reply cannot be parsed the list shows empty after the
                // catch notifies the adapter.
                list_Yt_videos.clear();
                JSONArray jsonArray = new JSONArray(result);
                for (int i = 0; i < jsonArray.length(); i++) {
                    YtVideo ytVideo = new YtVideo();
                    ytVideo.setType("YouTube");

                    // Each item has its own catch. An item missing snippet, statistics or
                    // contentDetails is dropped, and the rest are still added.
                    try {
                        JSONObject object = jsonArray.getJSONObject(i);
                        JSONObject obj_snippet = object.getJSONObject("snippet");
                        JSONObject obj_statistics = object.getJSONObject("statistics");
                        JSONObject obj_details = object.getJSONObject("contentDetails");
                        ytVideo.setPublishedAt(obj_snippet.getString("publishedAt"));
                        ytVideo.setTitle(obj_snippet.getString("title"));
                        ytVideo.setDescription(obj_snippet.getString("description"));
                        ytVideo.setYtchannelTitle(obj_snippet.getString("channelTitle"));
                        ytVideo.setId(object.getString("id"));
                        // getString throws when a key is absent, so a missing title, id or
                        // duration drops the item through the inner catch.
                        ytVideo.setDuration(obj_details.getString("duration"));

                        // Without a thumbnails object the item is still kept, just with no
                        // thumbnail URL set.
                        if (obj_snippet.has("thumbnails")) {
                            JSONObject thumnails = obj_snippet.getJSONObject("thumbnails");
                            // Falls back to high only when maxres is absent; if high is missing
                            // too, getJSONObject throws and the item is dropped.
                            JSONObject high = thumnails.getJSONObject(thumnails.has("maxres") ? "maxres" : "high");
                            ytVideo.setThumbnails(high.getString("url"));
                        }
                        // viewCount is required as well; an item without it is dropped before
                        // being added.
                        ytVideo.setYtviewCount(obj_statistics.getString("viewCount"));
                        list_Yt_videos.add(ytVideo);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // The results panel is shown even when every item was dropped and the list is
                // empty.
                layout_result.setVisibility(View.VISIBLE);
                videoAdapter.notifyDataSetChanged();

            } catch (Exception e) {
                e.printStackTrace();
                videoAdapter.notifyDataSetChanged();
                Utils.showToast(SearchActivity.this, getResources().getString(R.string.something_wrong));
            }

        }

    }

    /**
     * First step of a search: looks up videos matching searchText and hands their ids to the
     * details task.
     */
    private class YoutubeSearchAPI extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... strings) {

            output = "";
            try {
                youtube = new YouTube.Builder(new NetHttpTransport(), new JacksonFactory(), new HttpRequestInitializer() {
                    @Override
                    public void initialize(HttpRequest httpRequest) throws IOException {

                    }

                }).setApplicationName("VideoStoreAdmin").build();
                YouTube.Search.List search = youtube.search().list("id,snippet");
                search.setKey(YOUTUBE_API_KEY);
                // Reads searchText when the task runs, which is the submitted query because the
                // submit listener sets it just before starting the task.
                search.setQ(searchText);
                // Restricting the search to videos means each returned item carries id/videoId,
                // which onPostExecute reads.
                search.setType("video");
                // nextPageToken is requested, but onPostExecute reads only the items.
                search.setFields("items(snippet/title,snippet/publishedAt,snippet/channelTitle,snippet/thumbnails/high,id/videoId),nextPageToken");
                search.setMaxResults(NUMBER_OF_VIDEOS_RETURNED);
                SearchListResponse searchResponse = search.execute();
                // Call the API and keep the results as text.
                List<SearchResult> searchResultList = searchResponse.getItems();
                if (searchResultList != null) {
                    output = searchResultList.toString();
                }

            } catch (GoogleJsonResponseException e) {
                Log.e("ERROR", "There was a service error: " + e.getDetails().getCode() + " : " + e.getDetails().getMessage());
            } catch (IOException e) {
                Log.e("ERROR", "There was an IO error: " + e.getCause() + " : " + e.getMessage());
            } catch (Throwable t) {
                t.printStackTrace();
            }

            return output;
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // Cleared so ids from an earlier search are not sent with this one.
            yt_id.clear();
            try {
                // If the search failed, result is empty, the parse throws, and no details request
                // starts.
                JSONArray jsonArray = new JSONArray(result);
                for (int i = 0; i < jsonArray.length(); i++) {
                    YtVideo video = new YtVideo();
                    JSONObject object = jsonArray.getJSONObject(i);
                    // getJSONObject throws for an item without an id object, and that throw aborts
                    // the whole parse, not just the item.
                    JSONObject id = object.getJSONObject("id");
                    video.setId(id.getString("videoId"));

                    video.setId(id.getString("videoId"));
                    yt_id.add(id.getString("videoId"));
                }
                // Comma-separated ids for the video details request
                yt = Arrays.toString(yt_id.toArray()).replace("[","").replace("]","");
                // Started only after yt is set. For ids [a1, b2], Arrays.toString gives "[a1, b2]"
                // and removing the brackets leaves "a1, b2".
                new YoutubeSearchMultipleAPI().execute();
            } catch (Exception e) {
                e.printStackTrace();
                // The details task never starts on this path, so the loading indicator has to be
                // hidden here.
                Utils.hideLoading();
                Utils.showToast(SearchActivity.this, getResources().getString(R.string.something_wrong));
            }

        }
    }

    /**
     * Fetches autocomplete phrases for searchText from the suggest service and puts them in the
     * suggestions list.
     */
    private class SuggessionAsync extends AsyncTask<String,Void,String> {

        private Exception exception;
        private String result1;

        @Override
        protected String doInBackground(String... arg0) {
            OkHttpClient.Builder builder=new OkHttpClient.Builder();
            // Connect, read and write each get a 30-second limit.
            builder.connectTimeout(30, TimeUnit.SECONDS);
            builder.readTimeout(30, TimeUnit.SECONDS);
            builder.writeTimeout(30, TimeUnit.SECONDS);

            OkHttpClient client=builder.build();
            Request request=null;
            try{
                request=new Request.Builder()
                        .url("http://suggestqueries.google.com/complete/search?q="+URLEncoder.encode(searchText, "UTF-8")+"&client=firefox&hl=en")
                        .build();
            }catch(Exception e) {
                e.printStackTrace();
            }
            try {
                Response response=client.newCall(request).execute();
                // When the call is not successful, result1 first holds the response description
                // but is then overwritten by the body on the next step.
                if(!response.isSuccessful())
                {
                    result1=response.toString();
                    if (result1.equals("")||result1.equals("null")||result1.length()<=0)
                    {
                    }
                    else
                    {
                    }
                }
                result1=response.body().string();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // If building the request or making the call throws, result1 stays null and the parse
            // in onPostExecute throws into its catch.
            return result1;
        }

        protected void onPostExecute(String response) {

            super.onPostExecute(response);

            // Cleared before parsing, so entries from an earlier query are never mixed with the
            // new ones.
            suggestions_result.clear();
            try {
                JSONArray jsonArray1 = new JSONArray(response);
                // For a reply like ["abc",["abc song","abc lyrics"]], element 1 is the inner
                // array, giving two suggestions.
                JSONArray jsonArray = jsonArray1.getJSONArray(1);
                for (int i = 0; i < jsonArray.length(); i++) {
                    SearchSuggestions suggestions = new SearchSuggestions();
                    // String.valueOf turns each entry into text whatever its JSON type.
                    suggestions.setTitle(String.valueOf(jsonArray.get(i)));
                    suggestions.setType("New");
                    suggestions_result.add(suggestions);
                }


                suggestionsAdapter.notifyDataSetChanged();


            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


}
