/*
 * Drives the app's home screen: it loads one JSON home feed, splits it into six lists that back
 * six RecyclerViews, and turns taps on songs, playlists and section links into intents for player
 * and listing screens. Every network call hands an async GET or POST helper this fragment as its
 * Result callback, and getWebResponse switches on Utils.TYPE to parse the reply and update views
 * or the Session. Google sign-in runs as a chain: onActivityResult, handleSignInResult, a token
 * exchange, then the backend auth call. Facebook login goes from the LoginManager callback
 * straight to the backend. The song menu, playlist, login and rating popups dim the window root
 * while open, and songId and selectedList carry state from one popup to the next.
 */
package com.Player.whatsthesongdevelopment.Fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.CardView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Talrolio.FreeMusic.MusicPlayer.NewSongs.Music.Player.R;
import com.Player.whatsthesongdevelopment.Activity.AllActivities;
import com.Player.whatsthesongdevelopment.Activity.AllCharts;
import com.Player.whatsthesongdevelopment.Activity.AllDecades;
import com.Player.whatsthesongdevelopment.Activity.AllDefaultPlaylist;
import com.Player.whatsthesongdevelopment.Activity.AllGenre;
import com.Player.whatsthesongdevelopment.Activity.AllPopularArtist;
import com.Player.whatsthesongdevelopment.Activity.FloatingWindow;
import com.Player.whatsthesongdevelopment.Activity.MusicPlayerActivity;
import com.Player.whatsthesongdevelopment.Activity.MusicPlayerActivity_2;
import com.Player.whatsthesongdevelopment.Activity.SearchActivity;
import com.Player.whatsthesongdevelopment.Activity.SettingActivity;
import com.Player.whatsthesongdevelopment.Activity.SongIdentifyActivity;
import com.Player.whatsthesongdevelopment.Activity.SongPlaylist;
import com.Player.whatsthesongdevelopment.Adapter.ChartsAdapter;
import com.Player.whatsthesongdevelopment.Adapter.DecadesAdapter;
import com.Player.whatsthesongdevelopment.Adapter.EditorChoiceAdapter;
import com.Player.whatsthesongdevelopment.Adapter.MostSearchedAdapter;
import com.Player.whatsthesongdevelopment.Adapter.PlaylistSelectAdapter;
import com.Player.whatsthesongdevelopment.Adapter.PopularArtistAdapter;
import com.Player.whatsthesongdevelopment.Adapter.TrendingAdapter;
import com.Player.whatsthesongdevelopment.Model.Video;
import com.Player.whatsthesongdevelopment.Session;
import com.Player.whatsthesongdevelopment.Utils.Utils;
import com.Player.whatsthesongdevelopment.Utils.WebResources.GET;
import com.Player.whatsthesongdevelopment.Utils.WebResources.GET_TOKEN;
import com.Player.whatsthesongdevelopment.Utils.WebResources.NetworkUtils;
import com.Player.whatsthesongdevelopment.Utils.WebResources.POST;
import com.Player.whatsthesongdevelopment.Utils.WebResources.POST_TOKEN;
import com.Player.whatsthesongdevelopment.Utils.WebResources.Result;
import com.Player.whatsthesongdevelopment.Utils.WebResources.URI;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Home extends Fragment implements Result {

    /**
     * Created in onCreateView and registered with LoginManager. onActivityResult feeds it every
     * result that is neither the Google sign-in nor the overlay request, which is how Facebook
     * login results reach the callback.
     */
    private CallbackManager mCallbackManager;
    /**
     * Tappable tiles on the home layout. layout_discover_more is hidden whenever the Session
     * reports a login, both in onResume and after a successful backend auth reply.
     */
    private RelativeLayout layout_song_search,layout_discover_more,layout_weekly_music,layout_charts,layout_artist,layout_activities,layout_genres;
    /**
     * The first six lists are bound in onCreateView. recycler_playlist is reassigned each time a
     * playlist popup is inflated, so it always points at the most recently built popup.
     */
    private RecyclerView recycler_trending,recycler_editor_choice,recycler_charts,recycler_decades,recycler_most_searched,recycler_popular_artist,recycler_playlist;
    /**
     * Views from the home layout plus views found inside popups. The popup views (tv_next,
     * tv_close and the like) are overwritten every time their popup is inflated.
     */
    private TextView setting,tv_search,tv_login,tv_recently_played_title,tv_follow_instagram, tv_recently_played,dot,tv_recently_played_artist
            ,tv_see_trending_songs,tv_editor_choice_see_all,tv_charts_see_all,tv_decades_see_all,tv_most_searched_see_all,tv_popular_artist_see_all
            ,tv_close,tv_create_playlist,tv_add_new,tv_next,tv_add_playlist,tv_share,tv_add_to_playlist;
    /**
     * Shared by most click handlers. Each handler builds a fresh Intent here right before
     * startActivity, so no value carries from one click to the next.
     */
    private Intent intent;
    /**
     * Filled from the last element of the RecentlyPlayed reply. recently_played_id starts as an
     * empty string, and the recently played card's click handler reads that as "nothing recorded
     * yet".
     */
    private String recently_played_id = "",recently_played_url,recently_played_image_url,recently_played_artist = "",recently_played_artist_image = "";
    /**
     * Built in onCreateView. It keeps login state, the auth token, the free identification count,
     * the app-open count and the rated flag that the handlers below read and write.
     */
    private Session session;
    private ImageView recently_played_image;
    /**
     * Each field holds the latest popup of its kind, so that popup's own click listeners can
     * dismiss it.
     */
    private PopupWindow popup_login,popup_new_playlist,popup_rating,popup_menu_options,popup_add_playlist;
    private LinearLayout google,facebook;
    /**
     * Request code for the Google sign-in activity, matched in onActivityResult to send the result
     * to handleSignInResult.
     */
    private static final int RC_SIGN_IN = 111;
    private GoogleSignInClient mGoogleSignInClient;
    private EditText et_playlist_name;
    /**
     * The activity's decor root view. Utils.applyDim darkens it while a popup is open and clearDim
     * restores it in each popup's dismiss listener. login_popup and popup_rating reassign it from
     * the activity they run in.
     */
    private ViewGroup root;
    private TrendingAdapter trendingAdapter;
    private EditorChoiceAdapter editorChoiceAdapter;
    private ChartsAdapter chartsAdapter;
    private DecadesAdapter decadesAdapter;
    private MostSearchedAdapter mostSearchedAdapter;
    private PopularArtistAdapter popularArtistAdapter;
    private PlaylistSelectAdapter playlistAdapter;
    /**
     * These six lists are handed by reference to the adapters in onCreateView. The HomeList reply
     * clears and refills the same objects and then notifies the adapters, so replacing a list with
     * a new object would leave its adapter showing stale data.
     */
    private List<Video> trendingList = new ArrayList<>();
    private List<Video> editorChoiceList = new ArrayList<>();
    private List<Video> chartsList = new ArrayList<>();
    private List<Video> decadesList = new ArrayList<>();
    private List<Video> mostSearchedList = new ArrayList<>();
    private List<Video> popularArtistList = new ArrayList<>();
    /**
     * Sent as the song_list extra by openFloatingWindow.
     */
    private List<Video> tempvideoList = new  ArrayList<Video>();
    private String profile_pic_url = "";
    /**
     * The user's playlists, refilled by the PlaylistList reply. It backs the PlaylistSelectAdapter
     * built in add_playlist_popup.
     */
    private List<Video> playlistList = new ArrayList<>();
    /**
     * Ids of the playlists checked in the add-to-playlist popup. The popup's dismiss listener
     * clears it, so a selection never outlives one popup.
     */
    private List<String> selectedList = new ArrayList<>();
    /**
     * songId is set by the dot menu and read when adding a song to playlists, both directly and
     * after a new playlist is created. songName, song_url, song_time and songImage are read only
     * by openFloatingWindow.
     */
    private String songId = "",songName = "",song_url = "",song_time = "",songImage = "",id_token_google;
    /**
     * Request code for the system overlay-permission screen. onActivityResult checks for it to
     * resume openFloatingWindow after the user returns.
     */
    public final static int Overlay_REQUEST_CODE = 251;
    private FloatingWindow floatingWindow = new FloatingWindow();
    private  CardView card_recently_played;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    /**
     * Inflates the home layout, finds the views, wires every click handler, builds the six
     * adapters over the shared lists, starts the home feed request, registers the Facebook
     * callback and updates the app-open counter. The adapters are assigned before getHomeList
     * runs, so the HomeList reply finds them in place when it notifies them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container,false);


        session = new Session(getActivity());
        // Captured once here for popup dimming. Popups inflated later dim this same root unless
        // login_popup or popup_rating replace it.
        root = (ViewGroup) getActivity().getWindow().getDecorView().getRootView();
        layout_song_search = view.findViewById(R.id.layout_song_search);
        layout_discover_more = view.findViewById(R.id.layout_discover_more);
        layout_weekly_music =  view.findViewById(R.id.layout_weekly_music);
        layout_charts =  view.findViewById(R.id.layout_charts);
        layout_artist =  view.findViewById(R.id.layout_artist);
        layout_activities =  view.findViewById(R.id.layout_activities);
        layout_genres =  view.findViewById(R.id.layout_genres);
        recycler_trending = view.findViewById(R.id.recycler_trending);
        // With nested scrolling off, each grid scrolls along with the enclosing scroll container
        // instead of taking scroll gestures for itself. The same call is repeated for every home
        // list below.
        recycler_trending.setNestedScrollingEnabled(false);
        recycler_editor_choice = view.findViewById(R.id.recycler_editor_choice);
        recycler_editor_choice.setNestedScrollingEnabled(false);
        recycler_charts = view.findViewById(R.id.recycler_charts);
        recycler_charts.setNestedScrollingEnabled(false);
        recycler_decades = view.findViewById(R.id.recycler_decades);
        recycler_decades.setNestedScrollingEnabled(false);
        recycler_most_searched = view.findViewById(R.id.recycler_most_searched);
        recycler_most_searched.setNestedScrollingEnabled(false);
        recycler_popular_artist = view.findViewById(R.id.recycler_popular_artist);
        recycler_popular_artist.setNestedScrollingEnabled(false);

        card_recently_played = view.findViewById(R.id.card_recently_played);
        setting  = view.findViewById(R.id.setting);
        tv_search  = view.findViewById(R.id.tv_search);
        tv_login  = view.findViewById(R.id.tv_login);
        tv_follow_instagram  = view.findViewById(R.id.tv_follow_instagram);
        dot = view.findViewById(R.id.dot);
        recently_played_image = view.findViewById(R.id.recently_played_image);
        tv_recently_played = view.findViewById(R.id.tv_recently_played);
        tv_recently_played_title = view.findViewById(R.id.tv_recently_played_title);
        tv_recently_played_artist = view.findViewById(R.id.tv_recently_played_artist);
        tv_see_trending_songs = view.findViewById(R.id.tv_see_trending_songs);
        tv_editor_choice_see_all = view.findViewById(R.id.tv_editor_choice_see_all);
        tv_charts_see_all = view.findViewById(R.id.tv_charts_see_all);
        tv_decades_see_all = view.findViewById(R.id.tv_decades_see_all);
        tv_most_searched_see_all = view.findViewById(R.id.tv_most_searched_see_all);
        tv_popular_artist_see_all = view.findViewById(R.id.tv_popular_artist_see_all);

        // Asks Google for the email, a server auth code and an ID token, all tied to the server
        // client id. The server auth code is what handleSignInResult later trades for an access
        // token.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestServerAuthCode(getString(R.string.server_client_id))
                .requestIdToken(getString(R.string.server_client_id))
                .build();

        // The client built from these options produces the sign-in intent that GoogleSignIn()
        // launches.
        mGoogleSignInClient = GoogleSignIn.getClient(getActivity(), gso);

        setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent = new Intent(getActivity(), SettingActivity.class);
                startActivity(intent);
            }
        });

        tv_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent = new Intent(getActivity(), SearchActivity.class);
                startActivity(intent);
            }
        });

        tv_follow_instagram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pins the Instagram app's package so the profile opens there. If that app is not
                // installed, startActivity throws ActivityNotFoundException and the catch opens
                // the same profile in a browser.
                Uri uri = Uri.parse("http://instagram.com/_u/"+"example.profile");
                Intent likeIng = new Intent(Intent.ACTION_VIEW, uri);
                likeIng.setPackage("com.instagram.android");
                try {
                    startActivity(likeIng);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://www.instagram.com/" + "example.profile")));
                }
            }
        });

        card_recently_played.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The card opens the player when the device is online, or when a recently played
                // id is already recorded even if offline. Example: offline with recently_played_id
                // "42" still opens the player, while offline with "" shows the no-internet toast.
                if (NetworkUtils.getInstance(getActivity()).isConnectedToInternet() || !recently_played_id.equalsIgnoreCase("")) {
                    Video video = new Video();
                    video.setSong_name(tv_recently_played_title.getText().toString());
                    video.setSong_url(recently_played_url);
                    video.setId(recently_played_id);
                    video.setSong_image(recently_played_image_url);

                    // The player gets a one-song queue, and songPosition 0 below points at that
                    // single entry.
                    List<Video> temp_list = new ArrayList<>();
                    temp_list.clear();
                    temp_list.add(video);

                intent = new Intent(getActivity(), MusicPlayerActivity.class);
                intent.putExtra("Song_name",tv_recently_played_title.getText().toString());
                intent.putExtra("Song_url",recently_played_url);
                intent.putExtra("songId",recently_played_id);
                intent.putExtra("Song_Artist",recently_played_artist);
                intent.putExtra("Song_Artist_image",recently_played_artist_image);
                intent.putExtra("songPosition",0);
                intent.putExtra("Song_image",recently_played_image_url);
                // The cast holds because temp_list was created as an ArrayList. Video must be
                // Parcelable for this extra, as every song_list extra in this class assumes.
                intent.putParcelableArrayListExtra("song_list", (ArrayList<? extends Parcelable>) temp_list);
                intent.putExtra("is_song",true);
                startActivity(intent);
            }
                else
            {
                Utils.showToast(getActivity(), getResources().getString(R.string.no_internet));
            }
            }
        });

        // Opens the song menu for the recently played track. Setting songId here lets a later "add
        // to playlist" choice from that menu target this song.
        dot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Video video = new Video();
                video.setSong_name(tv_recently_played_title.getText().toString());
                video.setSong_url(recently_played_url);
                video.setId(recently_played_id);
                video.setSong_image(recently_played_image_url);
                songId = recently_played_id;
                dot_menu_popup(video);
            }
        });

        // Song identification needs a connection. Logged-out users may use it while the Session's
        // free count is below 5, i.e. counts 0 to 4; at 5 or more the login popup appears instead.
        // Logged-in users always go straight through.
        layout_song_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (NetworkUtils.getInstance(getActivity()).isConnectedToInternet()) {
                    if (!session.getLoggedIn()) {
                        if (session.getFreeCount() < 5) {
                            intent = new Intent(getActivity(), SongIdentifyActivity.class);
                            startActivity(intent);
                        } else {
                            login_popup(getActivity());
                        }
                    } else {
                        intent = new Intent(getActivity(), SongIdentifyActivity.class);
                        startActivity(intent);
                    }
                }
                else
                    {
                        Utils.showToast(getActivity(), getResources().getString(R.string.no_internet));
                    }
            }
        });

        // Opens the generic playlist listing with a fixed display name and content type string as
        // extras. The next few "see all" and tile handlers follow the same shape and differ only
        // in those two strings or in the target activity.
        tv_see_trending_songs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtils.getInstance(getActivity()).isConnectedToInternet()) {
                intent = new Intent(getActivity(), AllDefaultPlaylist.class);
                intent.putExtra("is_playlist", true);
                intent.putExtra("playlist_name", "Trending Songs");
                intent.putExtra("content_type", "Trending");
                startActivity(intent);
                }
                else
                {
                    Utils.showToast(getActivity(), getResources().getString(R.string.no_internet));
                }
            }
        });

        layout_weekly_music.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtils.getInstance(getActivity()).isConnectedToInternet()) {
                intent = new Intent(getActivity(), AllDefaultPlaylist.class);
                intent.putExtra("is_playlist",true);
                intent.putExtra("playlist_name","New Music this Week");
                intent.putExtra("content_type","This Week");
                startActivity(intent);
                 }
                else
            {
                Utils.showToast(getActivity(), getResources().getString(R.string.no_internet));
            }
            }
        });

        tv_editor_choice_see_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtils.getInstance(getActivity()).isConnectedToInternet()) {
                    intent = new Intent(getActivity(), AllDefaultPlaylist.class);
                    intent.putExtra("is_playlist", true);
                    intent.putExtra("playlist_name", "Editors Choice");
                    intent.putExtra("content_type", "Editors Choice");
                    startActivity(intent);
                }
                else
                {
                    Utils.showToast(getActivity(), getResources().getString(R.string.no_internet));
                }
            }
        });

        // Both this link and the charts tile below open AllCharts, so the two entry points behave
        // the same.
        tv_charts_see_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtils.getInstance(getActivity()).isConnectedToInternet()) {
                intent = new Intent(getActivity(), AllCharts.class);
                startActivity(intent);
                 }
                else
            {
                Utils.showToast(getActivity(), getResources().getString(R.string.no_internet));
            }
            }
        });

        layout_charts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtils.getInstance(getActivity()).isConnectedToInternet()) {
                intent = new Intent(getActivity(), AllCharts.class);
                startActivity(intent);
                 }
                else
            {
                Utils.showToast(getActivity(), getResources().getString(R.string.no_internet));
            }
            }
        });

        tv_decades_see_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtils.getInstance(getActivity()).isConnectedToInternet()) {
                intent = new Intent(getActivity(), AllDecades.class);
                startActivity(intent);
                 }
                else
            {
                Utils.showToast(getActivity(), getResources().getString(R.string.no_internet));
            }
            }
        });

        tv_most_searched_see_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtils.getInstance(getActivity()).isConnectedToInternet()) {
                intent = new Intent(getActivity(), AllDefaultPlaylist.class);
                intent.putExtra("is_playlist",true);
                intent.putExtra("playlist_name","Most Searched");
                intent.putExtra("content_type","Most Searched");
                startActivity(intent);
                 }
                else
            {
                Utils.showToast(getActivity(), getResources().getString(R.string.no_internet));
            }
            }
        });

        tv_popular_artist_see_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtils.getInstance(getActivity()).isConnectedToInternet()) {
                intent = new Intent(getActivity(), AllPopularArtist.class);
                startActivity(intent);
                 }
                else
            {
                Utils.showToast(getActivity(), getResources().getString(R.string.no_internet));
            }
            }
        });

        // The artist tile and the popular-artist "see all" link both open AllPopularArtist.
        layout_artist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtils.getInstance(getActivity()).isConnectedToInternet()) {
                intent = new Intent(getActivity(), AllPopularArtist.class);
                startActivity(intent);
                 }
                else
            {
                Utils.showToast(getActivity(), getResources().getString(R.string.no_internet));
            }
            }
        });

        layout_activities.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtils.getInstance(getActivity()).isConnectedToInternet()) {
                intent = new Intent(getActivity(), AllActivities.class);
                startActivity(intent);
               }
                else
            {
                Utils.showToast(getActivity(), getResources().getString(R.string.no_internet));
            }
            }
        });

        layout_genres.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtils.getInstance(getActivity()).isConnectedToInternet()) {
                intent = new Intent(getActivity(), AllGenre.class);
                startActivity(intent);
               }
                else
            {
                Utils.showToast(getActivity(), getResources().getString(R.string.no_internet));
            }
            }
        });

        // Opens the login popup with no free-count check, unlike the song search tile.
        tv_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                login_popup(getActivity());
            }
        });

        // A tapped song opens the player with the whole trendingList as its queue and the tapped
        // index as songPosition, so playback can move on through the rest of the section. Example:
        // tapping the third tile sends pos 2 together with every trending song.
        trendingAdapter = new TrendingAdapter(trendingList, getActivity(), new TrendingAdapter.onItemClickListener() {
            @Override
            public void OnClick(Video video,int pos) {
                if (NetworkUtils.getInstance(getActivity()).isConnectedToInternet()) {
                    intent = new Intent(getActivity(), MusicPlayerActivity.class);
                    intent.putExtra("Song_name", video.getSong_name());
                    intent.putExtra("Song_url", video.getSong_url());
                    intent.putExtra("songId", video.getId());
                    intent.putExtra("Song_image", video.getSong_image());
                    intent.putExtra("Song_Artist", video.getArtist_name());
                    intent.putExtra("Song_Artist_image", video.getArtist_image());
                    intent.putExtra("songPosition", pos);
                    intent.putParcelableArrayListExtra("song_list", (ArrayList<? extends Parcelable>) trendingList);
                    intent.putExtra("is_song", true);
                    startActivity(intent);
                }
                else
                {
                    Utils.showToast(getActivity(), getResources().getString(R.string.no_internet));
                }
            }
        });

        // Three columns laid out vertically give the trending section a compact grid of tiles.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 3, GridLayoutManager.VERTICAL, false);
        recycler_trending.setItemAnimator(new DefaultItemAnimator());
        recycler_trending.setLayoutManager(gridLayoutManager);
        recycler_trending.setAdapter(trendingAdapter);


        // Same player hand-off as trending, with editorChoiceList as the queue.
        editorChoiceAdapter = new EditorChoiceAdapter(editorChoiceList, getActivity(), new EditorChoiceAdapter.onItemClickListener() {
            @Override
            public void OnClick(Video video,int pos) {
                if (NetworkUtils.getInstance(getActivity()).isConnectedToInternet()) {
                    intent = new Intent(getActivity(), MusicPlayerActivity.class);
                    intent.putExtra("Song_name", video.getSong_name());
                    intent.putExtra("Song_url", video.getSong_url());
                    intent.putExtra("songId", video.getId());
                    intent.putExtra("Song_image", video.getSong_image());
                    intent.putExtra("Song_Artist", video.getArtist_name());
                    intent.putExtra("Song_Artist_image", video.getArtist_image());
                    intent.putExtra("songPosition", pos);
                    intent.putParcelableArrayListExtra("song_list", (ArrayList<? extends Parcelable>) editorChoiceList);
                    intent.putExtra("is_song",true);
                    startActivity(intent);
                }
                else
                {
                    Utils.showToast(getActivity(), getResources().getString(R.string.no_internet));
                }
            }
        });

        // One row in a horizontal grid gives a sideways-scrolling strip. Charts, decades and
        // popular artists use the same layout below.
        GridLayoutManager editorChoice_gridLayoutManager = new GridLayoutManager(getActivity(), 1, GridLayoutManager.HORIZONTAL, false);
        recycler_editor_choice.setItemAnimator(new DefaultItemAnimator());
        recycler_editor_choice.setLayoutManager(editorChoice_gridLayoutManager);
        recycler_editor_choice.setAdapter(editorChoiceAdapter);


        // Chart items are playlists, not songs. A tap opens SongPlaylist with the item's id, name,
        // content type and thumbnail, which the HomeList reply stored in the playlist fields.
        chartsAdapter = new ChartsAdapter(chartsList, getActivity(), new ChartsAdapter.onItemClickListener() {
            @Override
            public void OnClick(Video video) {
                if (NetworkUtils.getInstance(getActivity()).isConnectedToInternet()) {
                intent = new Intent(getActivity(), SongPlaylist.class);
                intent.putExtra("is_playlist", true);
                intent.putExtra("playlist_name", video.getPlaylist_name());
                intent.putExtra("content_type", video.getContent_type());

                intent.putExtra("content_thumb_nail", video.getPlaylist_image());
                intent.putExtra("id", video.getId());

                startActivity(intent);
                 }
                else
                {
                    Utils.showToast(getActivity(), getResources().getString(R.string.no_internet));
                }
            }
        });

        GridLayoutManager charts_gridLayoutManager = new GridLayoutManager(getActivity(), 1, GridLayoutManager.HORIZONTAL, false);
        recycler_charts.setItemAnimator(new DefaultItemAnimator());
        recycler_charts.setLayoutManager(charts_gridLayoutManager);
        recycler_charts.setAdapter(chartsAdapter);


        // Decade items are handled exactly like chart items: opened as playlists by id.
        decadesAdapter = new DecadesAdapter(decadesList, getActivity(), new DecadesAdapter.onItemClickListener() {
            @Override
            public void OnClick(Video video) {
                if (NetworkUtils.getInstance(getActivity()).isConnectedToInternet()) {
                intent = new Intent(getActivity(), SongPlaylist.class);
                intent.putExtra("is_playlist", true);
                intent.putExtra("playlist_name", video.getPlaylist_name());
                intent.putExtra("content_type", video.getContent_type());
                intent.putExtra("content_thumb_nail", video.getPlaylist_image());
                intent.putExtra("id", video.getId());

                startActivity(intent);
                 }
                else
                {
                    Utils.showToast(getActivity(), getResources().getString(R.string.no_internet));
                }
            }
        });

        GridLayoutManager decades_gridLayoutManager = new GridLayoutManager(getActivity(), 1, GridLayoutManager.HORIZONTAL, false);
        recycler_decades.setItemAnimator(new DefaultItemAnimator());
        recycler_decades.setLayoutManager(decades_gridLayoutManager);
        recycler_decades.setAdapter(decadesAdapter);


        // Same player hand-off as trending, with mostSearchedList as the queue.
        mostSearchedAdapter = new MostSearchedAdapter(mostSearchedList, getActivity(), new MostSearchedAdapter.onItemClickListener() {
            @Override
            public void OnClick(Video video,int pos) {
                if (NetworkUtils.getInstance(getActivity()).isConnectedToInternet()) {
                    intent = new Intent(getActivity(), MusicPlayerActivity.class);
                    intent.putExtra("Song_name", video.getSong_name());
                    intent.putExtra("Song_url", video.getSong_url());
                    intent.putExtra("songId", video.getId());
                    intent.putExtra("Song_image", video.getSong_image());
                    intent.putExtra("songPosition", pos);
                    intent.putExtra("Song_Artist", video.getArtist_name());
                    intent.putExtra("Song_Artist_image", video.getArtist_image());
                    intent.putParcelableArrayListExtra("song_list", (ArrayList<? extends Parcelable>) mostSearchedList);
                    intent.putExtra("is_song", true);
                    startActivity(intent);
                }
                else
                {
                    Utils.showToast(getActivity(), getResources().getString(R.string.no_internet));
                }
            }
        });

        GridLayoutManager mostSearched_gridLayoutManager = new GridLayoutManager(getActivity(), 3, GridLayoutManager.VERTICAL, false);
        recycler_most_searched.setItemAnimator(new DefaultItemAnimator());
        recycler_most_searched.setLayoutManager(mostSearched_gridLayoutManager);
        recycler_most_searched.setAdapter(mostSearchedAdapter);


        // Popular-artist items store their name and image in the artist fields, so those are what
        // go out as the playlist name and thumbnail here.
        popularArtistAdapter = new PopularArtistAdapter(popularArtistList, getActivity(), new PopularArtistAdapter.onItemClickListener() {
            @Override
            public void OnClick(Video video) {
                if (NetworkUtils.getInstance(getActivity()).isConnectedToInternet()) {
                intent = new Intent(getActivity(), SongPlaylist.class);
                intent.putExtra("is_playlist", true);
                intent.putExtra("playlist_name", video.getArtist_name());
                intent.putExtra("content_type", video.getContent_type());

                intent.putExtra("content_thumb_nail", video.getArtist_image());
                intent.putExtra("id", video.getId());

                startActivity(intent);
                 }
                else
                {
                    Utils.showToast(getActivity(), getResources().getString(R.string.no_internet));
                }
            }
        });

        GridLayoutManager popularArtist_gridLayoutManager = new GridLayoutManager(getActivity(), 1, GridLayoutManager.HORIZONTAL, false);
        recycler_popular_artist.setItemAnimator(new DefaultItemAnimator());
        recycler_popular_artist.setLayoutManager(popularArtist_gridLayoutManager);
        recycler_popular_artist.setAdapter(popularArtistAdapter);

        // Starts the home feed request. Its reply fills all six lists in getWebResponse under
        // HomeList.
        getHomeList();

        mCallbackManager = CallbackManager.Factory.create();

        // On success the current access token is read again and used only if it is present and not
        // expired. It goes to the backend together with the Facebook app id, and a large
        // profile-picture URL built from the user id is stored as the social thumbnail.
        LoginManager.getInstance().registerCallback(mCallbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        Log.e("Home","Facebook login success");
                        AccessToken accessToken = AccessToken.getCurrentAccessToken();
                        boolean isLoggedIn = accessToken != null && !accessToken.isExpired();
                        if(isLoggedIn)
                        {
                            Log.e("AccessToken","Facebook access token received");
                            facebookLogin(accessToken.getToken(),getString(R.string.facebook_app_id));
                            try {
                                String url ="https://graph.facebook.com/"+loginResult.getAccessToken().getUserId()+"/picture?type=large";
                                session.setsocial_thumb(url);
                            } catch (Exception e) {
                                e.printStackTrace();

                            }

                        }

                    }

                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        Log.e("Home OnError",exception.toString());
                    }
                });

        // The rating prompt appears when the open count is a nonzero multiple of 10 and the user
        // has not rated yet. The count goes up by one in both branches. Example: count 10 becomes
        // 11 and the popup shows after 1500 ms; count 0 just becomes 1; count 20 with the rated
        // flag set becomes 21 with no popup.
        if (session.getOpenCount() % 10 == 0 && session.getOpenCount() != 0 && !session.getis_rated()) {
            session.setOpenCount(session.getOpenCount()+1);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    popup_rating();
                }
            }, 1500);
        } else {
            session.setOpenCount(session.getOpenCount()+1);
        }

        return view;
    }

    /**
     * Sends each result by request code: the Google sign-in result to handleSignInResult, the
     * overlay settings return to openFloatingWindow, and everything else to the Facebook callback
     * manager.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_SIGN_IN) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        }
        else if (requestCode == Overlay_REQUEST_CODE) {
            // On API 23 and up the user may have left the settings screen without granting the
            // overlay, so the permission is checked again. Below 23 there is no runtime grant to
            // check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (Settings.canDrawOverlays(getActivity())) {
                    openFloatingWindow();
                }
            } else {
                openFloatingWindow();
            }

        }
        else {
            // Every other result, the Facebook login's among them, goes to the callback manager.
            mCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * On API 23 and up without overlay permission, this sends the user to the system overlay
     * settings for this package, and the flow resumes in onActivityResult under
     * Overlay_REQUEST_CODE. Otherwise it opens the floating player at once.
     */
    public void checkDrawOverlayPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(getActivity())) {
                Intent myIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getActivity().getPackageName()));
                startActivityForResult(myIntent, Overlay_REQUEST_CODE);
            } else {
                //Permission is already available, start your service
                openFloatingWindow();
            }
        } else {
            //SDK in less then 23, start your service
            openFloatingWindow();
        }
    }

    /**
     * Stops any running instance of the target service first, then starts it again with the
     * current song fields, so it begins fresh with this song instead of keeping its earlier state.
     */
    private void openFloatingWindow() {
        Intent intent = new Intent(getActivity(), MusicPlayerActivity_2.class);
        getActivity().stopService(intent);
        intent.putExtra("songName", songName);
        intent.putExtra("songId", songId);
        intent.putExtra("song_url", song_url);
        intent.putExtra("song_time", song_time);
        intent.putExtra("Song_image", songImage);
        intent.putParcelableArrayListExtra("song_list", (ArrayList<? extends Parcelable>) tempvideoList);
        intent.putExtra("is_song", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        getActivity().startService(intent);
    }

    /**
     * Bottom popup with play next, add to playlist and share for the given song. Add to playlist
     * is hidden when logged out, because the playlist calls send the session token.
     */
    public void dot_menu_popup(final Video video){
        LayoutInflater layoutInflater
                = (LayoutInflater) getActivity() .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popup_view = layoutInflater.inflate(R.layout.popup_menu_options, null,false);
        popup_menu_options  = new PopupWindow(
                popup_view,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);

        popup_menu_options.setTouchable(true);
        popup_menu_options.setFocusable(true);
        // The popup takes focus but ignores outside touches, so it is closed through its own
        // buttons or by the usual back handling of a focusable PopupWindow.
        popup_menu_options.setOutsideTouchable(false);

        tv_next = popup_view.findViewById(R.id.tv_next);
        tv_add_playlist = popup_view.findViewById(R.id.tv_add_playlist);
        tv_share = popup_view.findViewById(R.id.tv_share);

        if (!session.getLoggedIn()) {
            tv_add_playlist.setVisibility(View.GONE);
        }

        // The root is darkened to 70 percent for as long as the popup is open, and the dismiss
        // listener below restores it.
        Utils.applyDim(root, 0.7f);
        popup_menu_options .setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Utils.clearDim(root);
            }
        });

        // Copies the menu song's fields into a fresh Video and wraps it in a one-song list, which
        // goes either to the running floating player or to a new player activity.
        tv_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popup_menu_options.dismiss();
                Video video1 = new Video();
                video1.setSong_name(video.getSong_name());
                video1.setSong_url(video.getSong_url());
                video1.setId(video.getId());
                video1.setSong_image(video.getSong_image());

                List<Video> temp_list = new ArrayList<>();
                temp_list.add(video1);

                // sendBroadcastSync hands "ping" to every matching receiver before it returns, so
                // if a "pong" comes back synchronously, serviceRunning is already true when it is
                // read below. The pong receiver is registered first so that such a
                // reply is not missed, and the flag is cleared so that only this ping's reply counts.
                // The reply has come by the time sendBroadcastSync returns, so the receiver goes then.
                LocalBroadcastManager.getInstance(getActivity()).registerReceiver(pong, new IntentFilter("pong"));
                serviceRunning = false;
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcastSync(new Intent("ping"));
                LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(pong);
                // When the floating service answered the ping, the song is added to its queue with
                // is_song_add true and is_song false. With no answer, a new player activity starts
                // with this song as its whole queue.
                if (serviceRunning) {
                    Intent intent = new Intent(getActivity(), FloatingWindow.class);
                    intent.putParcelableArrayListExtra("song_list",(ArrayList<? extends Parcelable>) temp_list);
                    intent.putExtra("is_song_add",true);
                    intent.putExtra("is_song",false);
                    getActivity().startService(intent);
                }
                else {
                    intent = new Intent(getActivity(), MusicPlayerActivity.class);
                    intent.putExtra("Song_name", video.getSong_name());
                    intent.putExtra("Song_url", video.getSong_url());
                    intent.putExtra("songId", video.getId());
                    intent.putExtra("Song_Artist", video.getArtist_name());
                    intent.putExtra("Song_Artist_image", video.getArtist_image());
                    intent.putExtra("Song_image", video.getSong_image());
                    intent.putExtra("songPosition",0);
                    intent.putParcelableArrayListExtra("song_list",(ArrayList<? extends Parcelable>) temp_list);
                    intent.putExtra("is_song", true);
                    startActivity(intent);
                }
            }
        });

        // getPlaylists starts the fetch, and add_playlist_popup then builds the popup and its
        // adapter right away. When the PlaylistList reply arrives it refills playlistList and
        // notifies the adapter that was just created.
        tv_add_playlist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popup_menu_options.dismiss();
                getPlaylists();
                add_playlist_popup();
            }
        });

        // Shares plain text made of resource strings and the song URL through the system chooser.
        // The subject is left empty.
        tv_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popup_menu_options.dismiss();
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, "");
                shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.cheout_song)+"\n"+ video.getSong_url()+ "\n"+getString(R.string.discover_text)+"\n"+getString(R.string.app_link));
                startActivity(Intent.createChooser(shareIntent, "Share"));
            }
        });

        popup_menu_options.showAtLocation(popup_view, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Bottom popup listing the user's playlists with checkboxes. The checked ids collect in
     * selectedList and are sent together with songId in one request.
     */
    public void add_playlist_popup (){
        LayoutInflater layoutInflater
                = (LayoutInflater)getActivity().getBaseContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popup_view = layoutInflater.inflate(R.layout.popup_add_playlist, null,false);
        popup_add_playlist = new PopupWindow(
                popup_view,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);

        popup_add_playlist.setTouchable(true);
        popup_add_playlist.setFocusable(true);
        popup_add_playlist.setOutsideTouchable(false);

        recycler_playlist = popup_view.findViewById(R.id.recycler_playlist);
        tv_add_new = popup_view.findViewById(R.id.tv_add_new);
        tv_add_to_playlist = popup_view.findViewById(R.id.tv_add_to_playlist);

        // The adapter reports checks through OnChecked and OnUnchecked. A plain tap (OnClick) does
        // nothing here.
        playlistAdapter = new PlaylistSelectAdapter(playlistList,getActivity(), new PlaylistSelectAdapter.onItemClickListener() {
            @Override
            public void OnClick(Video video) {

            }

            @Override
            public void OnChecked(String id) {
                selectedList.add(id);
            }

            @Override
            public void OnUnchecked(String id) {
                // List.remove(Object) drops only the first matching id, so each uncheck removes
                // one entry.
                selectedList.remove(id);
            }
        });

        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 1, GridLayoutManager.VERTICAL, false);
        recycler_playlist.setItemAnimator(new DefaultItemAnimator());
        recycler_playlist.setLayoutManager(gridLayoutManager);
        recycler_playlist.setAdapter(playlistAdapter);

        Utils.applyDim(root, 0.7f);

        // Clearing the selection on dismiss means a later popup starts with nothing selected, even
        // though playlistList is refilled on each open.
        popup_add_playlist.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                selectedList.clear();
                Utils.clearDim(root);
            }
        });

        // Closes this popup and opens the create-playlist dialog. When the new playlist is made,
        // the AddPlaylist reply adds songId to it.
        tv_add_new.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popup_add_playlist.dismiss();
                popup_new_playlist();
            }
        });

        tv_add_to_playlist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // String.valueOf on the list gives text like "[12, 7]", and the regex keeps only
                // letters, digits and commas, giving "12,7". An empty selection shows a toast and
                // sends nothing.
                if (selectedList.size() > 0)
                {
                    addSongPlaylist(String.valueOf(selectedList).replaceAll("[^a-zA-Z0-9,]","") ,songId);
                    popup_add_playlist.dismiss();
                }
                else
                {
                    Utils.showToast(getActivity(), "Select atleast 1 playlist.");
                }
            }
        });


        popup_add_playlist.showAtLocation(popup_view, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Centered dialog for naming a new playlist. A successful create goes on to add the current
     * songId to it through the AddPlaylist reply.
     */
    public void popup_new_playlist(){
        LayoutInflater layoutInflater
                = (LayoutInflater)getActivity().getBaseContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popup_view = layoutInflater.inflate(R.layout.popup_new_playlist, null,false);
        popup_new_playlist  = new PopupWindow(
                popup_view,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);

        popup_new_playlist.setTouchable(true);
        popup_new_playlist.setFocusable(true);
        popup_new_playlist.setOutsideTouchable(false);

        tv_close = popup_view.findViewById(R.id.tv_close);
        et_playlist_name = popup_view.findViewById(R.id.et_playlist_name);
        tv_create_playlist = popup_view.findViewById(R.id.tv_create_playlist);
        recycler_playlist = popup_view.findViewById(R.id.recycler_playlist);

        Utils.applyDim(root, 0.7f);

        popup_new_playlist.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Utils.clearDim(root);
            }
        });

       tv_close.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View view) {
               popup_new_playlist.dismiss();
           }
       });

       // The dialog closes on every tap, but only names longer than one character are sent.
       // Example: "A" closes the dialog with no request, while "Ab" creates a playlist.
       tv_create_playlist.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View view) {
               popup_new_playlist.dismiss();
               if(et_playlist_name.getText().length() > 1)
                addPlaylist(et_playlist_name.getText().toString());
           }
       });


        popup_new_playlist.showAtLocation(popup_view, Gravity.CENTER, 0, 0);
    }

    /**
     * Takes the activity as a parameter so open_popup can show it over other screens. root is
     * reset from that activity so the dim lands on the right window. Both buttons dismiss the
     * popup whether or not a login started.
     */
    public void login_popup (Activity activity){
        LayoutInflater layoutInflater
                = (LayoutInflater)activity
                .getBaseContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popup_view = layoutInflater.inflate(R.layout.popup_login, null,false);
        popup_login  = new PopupWindow(
                popup_view,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);

        popup_login.setTouchable(true);
        popup_login.setFocusable(true);
        popup_login.setOutsideTouchable(false);
        root = (ViewGroup) activity.getWindow().getDecorView().getRootView();
        facebook = popup_view.findViewById(R.id.facebook);
        google = popup_view.findViewById(R.id.google);

        Utils.applyDim(root, 0.7f);

        popup_login.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Utils.clearDim(root);
            }
        });

        // Offline taps only show a toast. Online taps start the Facebook flow, whose result comes
        // back through mCallbackManager.
        facebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (NetworkUtils.getInstance(getActivity()).isConnectedToInternet()) {
                    faceBookLogin();
                }
                else
                {
                    Utils.showToast(getActivity(), getResources().getString(R.string.no_internet));
                }
                popup_login.dismiss();

            }
        });

        // Online taps launch Google sign-in, whose result returns through onActivityResult under
        // RC_SIGN_IN.
        google.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (NetworkUtils.getInstance(getActivity()).isConnectedToInternet()) {
                    GoogleSignIn();
                }
                else
                {
                    Utils.showToast(getActivity(), getResources().getString(R.string.no_internet));
                }
                popup_login.dismiss();

            }
        });

        popup_login.showAtLocation(popup_view, Gravity.CENTER, 0, 0);

    }

    /**
     * Centered rating dialog opened from the open-count check in onCreateView and after a playlist
     * is created. The rated flag is set only for high ratings, so after a low rating or "not now"
     * the prompt can come back at the next multiple of 10 opens.
     */
    public void popup_rating(){
        LayoutInflater layoutInflater
                = (LayoutInflater) getActivity().getBaseContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popup_view = layoutInflater.inflate(R.layout.popup_rating, null,false);
        popup_rating  = new PopupWindow(
                popup_view,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);

        popup_rating.setTouchable(true);
        popup_rating.setFocusable(true);
        popup_rating.setOutsideTouchable(false);
        RatingBar rating = popup_view.findViewById(R.id.rating);
        TextView not_now = popup_view.findViewById(R.id.not_now);
        root = (ViewGroup) getActivity().getWindow().getDecorView().getRootView();

        popup_rating.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Utils.clearDim(root);
            }
        });

        rating.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float v, boolean b) {
                // Only ratings above 4, such as 4.5 or 5, count as high. They mark the user as
                // rated and open the store page; any lower rating just thanks the user. Either way
                // the dialog closes.
                if (v > 4) {
                    session.setis_rated(true);
                    Uri uri = Uri.parse("market://details?id=" + getActivity().getApplicationContext().getPackageName());
                    Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
                    // NO_HISTORY keeps the store screen off this app's back stack, and
                    // NEW_DOCUMENT with MULTIPLE_TASK opens it as a separate task. If no app
                    // handles the market scheme, the catch opens the web store page instead.
                    myAppLinkToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                            Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                            Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                    try {
                        startActivity(myAppLinkToMarket);
                    } catch (ActivityNotFoundException e) {
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("http://play.google.com/store/apps/details?id=" + getActivity().getApplicationContext().getPackageName())));
                    }
                }
                else
                {
                    Utils.showToast(getActivity(),"Thanks for the feedback");
                }

                popup_rating.dismiss();
            }
        });

        not_now.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popup_rating.dismiss();
            }
        });

        // The dim is applied just before showing, and the dismiss listener set above clears it.
        Utils.applyDim(root, 0.7f);
        popup_rating.showAtLocation(popup_view, Gravity.CENTER, 0, 0);
    }

    /**
     * Launches the Google account picker. The chosen account comes back through onActivityResult
     * under RC_SIGN_IN.
     */
    private void GoogleSignIn(){
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    /**
     * Asks Facebook for the email and public_profile permissions. The outcome reaches the callback
     * registered in onCreateView through mCallbackManager.
     */
    private void faceBookLogin(){
        LoginManager.getInstance().logInWithReadPermissions(getActivity(), Arrays.asList("email", "public_profile"));

    }

    /**
     * getResult throws ApiException when sign-in failed or was cancelled; that case is only logged
     * with its status code. On success the photo URL is stored as the social thumbnail, with
     * String.valueOf turning a missing photo into the text "null", and the server auth code moves
     * on to the token exchange.
     */
    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            try {
                profile_pic_url = String.valueOf(account.getPhotoUrl());
                session.setsocial_thumb(profile_pic_url);
            } catch (Exception e) {
                e.printStackTrace();
            }

            String authToken = account.getServerAuthCode();
            getGoogleAccessToken(authToken);
        } catch (ApiException e) {
            Log.e("Home", "signInResult:failed code=" + e.getStatusCode());
        }
    }

    /**
     * Trades the one-time server auth code for a Google access token at the OAuth2 token endpoint,
     * using the authorization_code grant with the client id and secret from resources. The loading
     * spinner shown here is hidden when the GoogleToken reply arrives.
     */
    private void getGoogleAccessToken(String authCode) {
        JSONObject jsonObject = new JSONObject();
        try {

            jsonObject.put("grant_type", "authorization_code");
            jsonObject.put("client_id", getString(R.string.server_client_id));
            jsonObject.put("client_secret", getString(R.string.client_secret));
            jsonObject.put("redirect_uri", "");
            jsonObject.put("code", authCode);

            if (NetworkUtils.getInstance(getActivity()).isConnectedToInternet()) {
                POST post = new POST(getActivity(), "https://www.googleapis.com/oauth2/v4/token", jsonObject, Utils.TYPE.GoogleToken, this);
                Utils.showLoading(getActivity(), false);
                post.execute();
            } else {
                Utils.showToast(getActivity(), getResources().getString(R.string.no_internet));
            }

        } catch (Exception ex) {
            Utils.hideLoading();
            Utils.showToast(getActivity(), getResources().getString(R.string.something_wrong));
            ex.printStackTrace();
            Log.e("Exception", ex.getMessage());
        }
    }

    private void googleLogin(String accessToken,String client_id) {
        JSONObject jsonObject = new JSONObject();
        try {

            // As called from the GoogleToken branch, accessToken is a Google access token and
            // client_id is the server client id. They go out under the keys "access_token" and
            // "code".
            jsonObject.put("access_token", accessToken);
            jsonObject.put("code", client_id);

            if (NetworkUtils.getInstance(getActivity()).isConnectedToInternet()) {
                // The backend answers with its own token and user object, which the GoogleAuth
                // branch stores in the Session.
                POST post = new POST(getActivity(), URI.www+"api/users/rest-auth/google/", jsonObject, Utils.TYPE.GoogleAuth, this);
                Utils.showLoading(getActivity(), false);
                post.execute();
            } else {
                Utils.showToast(getActivity(), getResources().getString(R.string.no_internet));
            }

        } catch (Exception ex) {
            Utils.hideLoading();
            Utils.showToast(getActivity(), getResources().getString(R.string.something_wrong));
            ex.printStackTrace();
            Log.e("Exception", ex.getMessage());
        }
    }

    /**
     * Same request shape as googleLogin: the Facebook token goes under "access_token" and the
     * Facebook app id under "code". The reply is handled under FacebookAuth.
     */
    private void facebookLogin(String accessToken,String client_id) {
        JSONObject jsonObject = new JSONObject();
        try {

            jsonObject.put("access_token", accessToken);
            jsonObject.put("code", client_id);

            if (NetworkUtils.getInstance(getActivity()).isConnectedToInternet()) {
                POST post = new POST(getActivity(), URI.www+"api/users/rest-auth/facebook/", jsonObject, Utils.TYPE.FacebookAuth, this);
                Utils.showLoading(getActivity(), false);
                post.execute();
            } else {
                Utils.showToast(getActivity(), getResources().getString(R.string.no_internet));
            }

        } catch (Exception ex) {
            Utils.hideLoading();
            Utils.showToast(getActivity(), getResources().getString(R.string.something_wrong));
            ex.printStackTrace();
            Log.e("Exception", ex.getMessage());
        }
    }

    /**
     * Unauthenticated GET of the home feed. Unlike most requests here it shows no loading spinner,
     * though the HomeList branch still calls hideLoading.
     */
    private void getHomeList() {
        try {
            if (NetworkUtils.getInstance(getActivity()).isConnectedToInternet()) {
                GET get = new GET(getActivity(), URI.www+"api/playlists/home", Utils.TYPE.HomeList, this);
                get.execute();
            } else {
                Utils.showToast(getActivity(), getResources().getString(R.string.no_internet));
            }
        } catch (Exception ex) {
            Utils.hideLoading();
            Utils.showToast(getActivity(), getResources().getString(R.string.something_wrong));
            ex.printStackTrace();
            Log.e("Exception", ex.getMessage());
        }
    }

    /**
     * Authenticated GET with the session token, called from onResume only when logged in. It shows
     * no spinner, and its reply branch hides none.
     */
    private void getRecentlyPlayed() {
        try {
            if (NetworkUtils.getInstance(getActivity()).isConnectedToInternet()) {
                GET_TOKEN get = new GET_TOKEN(getActivity(), URI.www+"api/playlists/user/history/get/recently_played" , Utils.TYPE.RecentlyPlayed, this,session.gettoken());
                get.execute();
            } else {
                Utils.showToast(getActivity(), getResources().getString(R.string.no_internet));
            }
        } catch (Exception ex) {
            Utils.hideLoading();
            Utils.showToast(getActivity(), getResources().getString(R.string.something_wrong));
            ex.printStackTrace();
            Log.e("Exception", ex.getMessage());
        }
    }

    /**
     * Fetches the user's playlists for the add-to-playlist popup, with the spinner showing until
     * the PlaylistList reply.
     */
    private void getPlaylists() {
        try {
            if (NetworkUtils.getInstance(getActivity()).isConnectedToInternet()) {
                GET_TOKEN get = new GET_TOKEN(getActivity(), URI.www+"api/playlists/user/", Utils.TYPE.PlaylistList, this,session.gettoken());
                Utils.showLoading(getActivity(), false);
                get.execute();
            } else {
                Utils.showToast(getActivity(), getResources().getString(R.string.no_internet));
            }
        } catch (Exception ex) {
            Utils.hideLoading();
            Utils.showToast(getActivity(), getResources().getString(R.string.something_wrong));
            ex.printStackTrace();
            Log.e("Exception", ex.getMessage());
        }
    }

    /**
     * Creates a playlist under the given name. The reply counts as success only at status 201,
     * which then adds the current song to it.
     */
    private void addPlaylist(String name) {
        JSONObject jsonObject = new JSONObject();
        try {

            jsonObject.put("name", name);

            if (NetworkUtils.getInstance(getActivity()).isConnectedToInternet()) {
                POST_TOKEN post = new POST_TOKEN(getActivity(), URI.www+"api/playlists/user/", jsonObject, Utils.TYPE.AddPlaylist, this,session.gettoken());
                Utils.showLoading(getActivity(), false);
                post.execute();
            } else {
                Utils.showToast(getActivity(), getResources().getString(R.string.no_internet));
            }

        } catch (Exception ex) {
            Utils.hideLoading();
            Utils.showToast(getActivity(), getResources().getString(R.string.something_wrong));
            ex.printStackTrace();
            Log.e("Exception", ex.getMessage());
        }
    }


    /**
     * playlist_ids is a single comma-separated string such as "12,7", as built in
     * add_playlist_popup or as one new id after creation.
     */
    private void addSongPlaylist(String playlist_id, String song_id) {
        JSONObject jsonObject = new JSONObject();
        try {

            jsonObject.put("playlist_ids", playlist_id);
            jsonObject.put("song_id", song_id);

            if (NetworkUtils.getInstance(getActivity()).isConnectedToInternet()) {
                POST_TOKEN post = new POST_TOKEN(getActivity(), URI.www+"api/playlists/user/songs", jsonObject, Utils.TYPE.AddSongPlaylist, this,session.gettoken());
                Utils.showLoading(getActivity(), false);
                post.execute();
            } else {
                Utils.showToast(getActivity(), getResources().getString(R.string.no_internet));
            }

        } catch (Exception ex) {
            Utils.hideLoading();
            Utils.showToast(getActivity(), getResources().getString(R.string.something_wrong));
            ex.printStackTrace();
            Log.e("Exception", ex.getMessage());
        }
    }


    /**
     * Dispatches every network reply by its request type. Most branches hide the loading spinner
     * first, act only on a success status, and print any parsing exception without telling the
     * user. Replies with other status codes change nothing beyond hiding the spinner.
     */
    @Override
    public void getWebResponse(String result, Utils.TYPE type, int response_code) {
        switch (type) {
            case GoogleToken:
                try {
                    Utils.hideLoading();
                    // Status 200 carries the Google access token. It starts the second leg, the
                    // backend Google auth call, with the server client id.
                    if (response_code == 200) {
                        JSONObject jsonObject = new JSONObject(result);
                        String access_token = jsonObject.getString("access_token");
                        googleLogin(access_token,getString(R.string.server_client_id));

                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;

            case GoogleAuth:
                try {
                    Utils.hideLoading();
                    // A 200 reply logs the user in: the Session stores the flag, the backend token
                    // used by later authenticated calls, the email and a display name. Example:
                    // first_name "A" and last_name "B" give "A B".
                    if (response_code == 200) {
                        JSONObject jsonObject = new JSONObject(result);
                        JSONObject user_object = jsonObject.getJSONObject("user");
                        session.setLoggedIn(true);
                        session.settoken(jsonObject.getString("token"));
                        session.setemail(user_object.getString("email"));
                        session.setusername(user_object.getString("first_name") + " " + user_object.getString("last_name"));

                        if(session.getLoggedIn())
                        {
                            layout_discover_more.setVisibility(View.GONE);
                        }
                        else
                        {
                            layout_discover_more.setVisibility(View.VISIBLE);
                        }

                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;

            case FacebookAuth:
                try {
                    Utils.hideLoading();
                    // Same handling as the Google auth reply: the backend token and user fields go
                    // into the Session.
                    if (response_code == 200) {
                        JSONObject jsonObject = new JSONObject(result);
                        JSONObject user_object = jsonObject.getJSONObject("user");
                        session.setLoggedIn(true);
                        session.settoken(jsonObject.getString("token"));
                        session.setemail(user_object.getString("email"));
                        session.setusername(user_object.getString("first_name") + " " + user_object.getString("last_name"));

                        if(session.getLoggedIn())
                        {
                            layout_discover_more.setVisibility(View.GONE);
                        }
                        else
                        {
                            layout_discover_more.setVisibility(View.VISIBLE);
                        }

                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;

            case HomeList:
                try {
                    Utils.hideLoading();
                    if (response_code == 200) {
                        // The lists are emptied before refilling so a repeated feed load replaces
                        // the sections instead of appending to them. This happens only on status
                        // 200, so a failed reload keeps the old contents.
                        trendingList.clear();
                        editorChoiceList.clear();
                        chartsList.clear();
                        decadesList.clear();
                        mostSearchedList.clear();
                        popularArtistList.clear();

                        JSONObject jsonObject = new JSONObject(result);
                        JSONArray trending_songs_array = jsonObject.getJSONArray("trending_songs");
                        JSONArray editors_choice_songs_array = jsonObject.getJSONArray("editors_choice");
                        JSONArray charts_songs_array = jsonObject.getJSONArray("charts");
                        JSONArray decades_songs_array = jsonObject.getJSONArray("decades");
                        JSONArray most_searched_array = jsonObject.getJSONArray("most_searched");
                        JSONArray popular_artist_array = jsonObject.getJSONArray("popular_artist");

                        for (int i = 0; i < trending_songs_array.length(); i++){
                            Video video = new Video();
                            JSONObject obj_dataObject = trending_songs_array.getJSONObject(i);
                            // song_info comes as a JSON string inside each item and is parsed
                            // again here. optString returns an empty string when artist_name is
                            // absent, while the getString calls throw and abort the whole feed
                            // parse if a field is missing.
                            JSONObject songInfoData = new JSONObject(obj_dataObject.getString("song_info"));
                            video.setArtist_name(songInfoData.optString("artist_name"));
                            video.setSong_image(obj_dataObject.getString("thumb_nail"));
                            video.setSong_name(obj_dataObject.getString("name"));
                            video.setSong_url(obj_dataObject.getString("url"));
                            video.setId(obj_dataObject.getString("id"));
                            trendingList.add(video);
                        }

                        for (int i = 0; i < editors_choice_songs_array.length(); i++){
                            Video video = new Video();
                            JSONObject obj_dataObject = editors_choice_songs_array.getJSONObject(i);
                            JSONObject songInfoData = new JSONObject(obj_dataObject.getString("song_info"));
                            video.setArtist_name(songInfoData.optString("artist_name"));
                            video.setSong_image(obj_dataObject.getString("thumb_nail"));
                            video.setSong_name(obj_dataObject.getString("name"));
                            video.setSong_url(obj_dataObject.getString("url"));
                            video.setId(obj_dataObject.getString("id"));
                            editorChoiceList.add(video);
                        }

                        // Chart and decade items are playlists, so their fields go into the
                        // playlist setters that the chart and decade click handlers read.
                        for (int i = 0; i < charts_songs_array.length(); i++){
                            Video video = new Video();
                            JSONObject obj_dataObject = charts_songs_array.getJSONObject(i);
                            video.setPlaylist_image(obj_dataObject.getString("thumb_nail"));
                            video.setPlaylist_name(obj_dataObject.getString("name"));
                            video.setId(obj_dataObject.getString("id"));
                            video.setContent_type(obj_dataObject.getString("content_type_name"));
                            chartsList.add(video);
                        }

                        for (int i = 0; i < decades_songs_array.length(); i++){
                            Video video = new Video();
                            JSONObject obj_dataObject = decades_songs_array.getJSONObject(i);
                            video.setPlaylist_image(obj_dataObject.getString("thumb_nail"));
                            video.setPlaylist_name(obj_dataObject.getString("name"));
                            video.setId(obj_dataObject.getString("id"));
                            video.setContent_type(obj_dataObject.getString("content_type_name"));
                            decadesList.add(video);
                        }

                        for (int i = 0; i < most_searched_array.length(); i++){
                            Video video = new Video();
                            JSONObject obj_dataObject = most_searched_array.getJSONObject(i);
                            JSONObject songInfoData = new JSONObject(obj_dataObject.getString("song_info"));
                            video.setArtist_name(songInfoData.optString("artist_name"));
                            video.setSong_image(obj_dataObject.getString("thumb_nail"));
                            video.setSong_name(obj_dataObject.getString("name"));
                            video.setSong_url(obj_dataObject.getString("url"));
                            video.setId(obj_dataObject.getString("id"));
                            mostSearchedList.add(video);
                        }

                        // Artist items fill the artist image and name fields, which the
                        // popular-artist click handler sends as the playlist name and thumbnail.
                        for (int i = 0; i < popular_artist_array.length(); i++){
                            Video video = new Video();
                            JSONObject obj_dataObject = popular_artist_array.getJSONObject(i);
                            video.setArtist_image(obj_dataObject.getString("thumb_nail"));
                            video.setArtist_name(obj_dataObject.getString("name"));
                            video.setId(obj_dataObject.getString("id"));
                            video.setContent_type(obj_dataObject.getString("content_type_name"));
                            popularArtistList.add(video);
                        }

                        // The adapters are notified only after all six lists are filled. An
                        // exception partway through skips every notification.
                        trendingAdapter.notifyDataSetChanged();
                        editorChoiceAdapter.notifyDataSetChanged();
                        chartsAdapter.notifyDataSetChanged();
                        decadesAdapter.notifyDataSetChanged();
                        mostSearchedAdapter.notifyDataSetChanged();
                        popularArtistAdapter.notifyDataSetChanged();

                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;

            case RecentlyPlayed:
                // Each pass overwrites the shared recently_played fields, so the last array
                // element is what the card shows. Example: three entries leave the card on the
                // third. The artist fields change only when artist_name is present, so an entry
                // without it keeps the previous entry's artist.
                if (response_code == 200) {
                    try {
                        JSONArray array = new JSONArray(result);
                        for (int i = 0; i < array.length(); i++) {
                            Video video = new Video();
                            JSONObject object = array.getJSONObject(i);
                            JSONObject songInfoData = new JSONObject(object.getString("song_info"));

                            if (songInfoData.has("artist_name"))
                            {

                                recently_played_artist = songInfoData.optString("artist_name");
                                tv_recently_played_artist.setText(recently_played_artist);
                                recently_played_artist_image = songInfoData.optString("artist_image");
                            }

                            try {
                                // Image loading failures are swallowed so a bad thumbnail URL does
                                // not stop the rest of the entry from being read.
                                Picasso.get().load(songInfoData.optString("content_url")).into(recently_played_image);
                            } catch (Exception e) {

                            }

                            recently_played_url = object.getString("url");
                            recently_played_id = object.getString("id");
                            recently_played_image_url = songInfoData.optString("content_url");
                            tv_recently_played_title.setText(object.getString("name"));
                        }

                        // An empty array (the history was cleared) hides the card again.
                        if (array.length() > 0)
                        {
                            card_recently_played.setVisibility(View.VISIBLE);
                            tv_recently_played.setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            card_recently_played.setVisibility(View.GONE);
                            tv_recently_played.setVisibility(View.GONE);
                        }

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                break;

            case PlaylistList:
                try {
                    Utils.hideLoading();
                    if (response_code == 200) {
                        // The list is refilled in place because the popup's adapter holds this
                        // same object. The adapter is notified once after the loop.
                        playlistList.clear();

                        JSONArray array = new JSONArray(result);
                        for (int i = 0; i < array.length(); i++) {
                            Video video = new Video();
                            JSONObject object = array.getJSONObject(i);
                            video.setPlaylist_name(object.getString("name"));
                            video.setId(object.getString("id"));
                            video.setContent_type(object.getString("content_type_name"));
                            playlistList.add(video);
                        }

                        playlistAdapter.notifyDataSetChanged();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;

            case AddPlaylist:
                try {
                    Utils.hideLoading();
                    // A 201 reply carries the new playlist's id. The current songId is then added
                    // to it, which starts an AddSongPlaylist request, and the rating dialog opens
                    // if the user has not rated yet.
                    if (response_code == 201) {
                        JSONObject jsonObject = new JSONObject(result);
                        Utils.showToast(getActivity(),"Playlist created");
                        addSongPlaylist(jsonObject.getString("id"), songId);

                        if (!session.getis_rated())
                        {
                            popup_rating();
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;

            case AddSongPlaylist:
                try {
                    Utils.hideLoading();
                    // Only status 200 counts as success and shows the toast. Other statuses just
                    // hide the spinner.
                    if (response_code == 200) {

                        Utils.showToast(getActivity(),"Added to Playlist");
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
        }
    }

    /**
     * Runs on every return to this screen, so a login finished elsewhere is reflected here.
     * Logged-in users get the discover tile hidden and a fresh recently played request; logged-out
     * users get the recently played card and its heading hidden.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.e("LOG Home", "onResume");
        if (session.getLoggedIn()) {
            layout_discover_more.setVisibility(View.GONE);
            getRecentlyPlayed();
        } else {
            layout_discover_more.setVisibility(View.VISIBLE);
            card_recently_played.setVisibility(View.GONE);
            tv_recently_played.setVisibility(View.GONE);
        }
    }

    /**
     * Set to true by the pong receiver and read right after the synchronous ping in the song
     * menu's play-next handler.
     */
    boolean serviceRunning = false;
    /**
     * Registered only around the ping in the play-next handler. Any "pong" received then marks the
     * floating service as running.
     */
    private BroadcastReceiver pong = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            serviceRunning = true;
        }
    };


    /**
     * Public entry point that shows the login popup over whatever activity is passed in.
     */
    public void open_popup(Activity activity){

        login_popup(activity);
    }

    /**
     * Only calls through and logs. Popups and pending requests are left as they are.
     */
    @Override
    public void onPause() {
        super.onPause();
        Log.e("LOG Home", "onPause");
    }
}
