/*
 * Shows a login screen or the user's playlists and trending songs, depending on whether the stored
 * session says the user is logged in. Google sign-in is a chain of steps: the sign-in activity
 * returns a server auth code, that code is exchanged at Google's token endpoint for an access
 * token, and the access token is posted to the backend. Facebook sign-in posts the SDK's access
 * token to the backend directly. Every network reply comes back through getWebResponse, which
 * branches on the request type. A successful backend login stores the token in the session and
 * loads both lists; onResume reloads them each time the fragment becomes visible.
 */
package com.Player.whatsthesongdevelopment.Fragment;

import android.content.Intent;
import android.os.Bundle;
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Talrolio.FreeMusic.MusicPlayer.NewSongs.Music.Player.R;
import com.Player.whatsthesongdevelopment.Activity.MusicPlayerActivity;
import com.Player.whatsthesongdevelopment.Activity.SearchActivity;
import com.Player.whatsthesongdevelopment.Activity.UserPlaylists;
import com.Player.whatsthesongdevelopment.Adapter.PlaylistAdapter;
import com.Player.whatsthesongdevelopment.Adapter.TrendingAdapter;
import com.Player.whatsthesongdevelopment.Model.Video;
import com.Player.whatsthesongdevelopment.Session;
import com.Player.whatsthesongdevelopment.Utils.Utils;
import com.Player.whatsthesongdevelopment.Utils.WebResources.GET_TOKEN;
import com.Player.whatsthesongdevelopment.Utils.WebResources.NetworkUtils;
import com.Player.whatsthesongdevelopment.Utils.WebResources.POST;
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the Result callback for each POST and GET_TOKEN request it starts, so all five reply
 * types end up in getWebResponse.
 */
public class Playlist extends Fragment implements Result {
    private RecyclerView recycler_trending, recycler_playlist;
    /**
     * The adapter holds this same list object, so replies refill it in place with clear and add
     * rather than replacing it; the list is also handed whole to the player when a song is tapped.
     */
    private List<Video> trendingList = new ArrayList<>();
    /**
     * Shared with playlistAdapter in the same way as trendingList, and refilled in place by the
     * PlaylistList reply.
     */
    private List<Video> playlistList = new ArrayList<>();
    private TrendingAdapter trendingAdapter;
    private PlaylistAdapter playlistAdapter;
    /**
     * Created in onCreateView and read in onResume, which the fragment lifecycle runs after the
     * view exists; it holds the login flag and the token sent with the GET requests.
     */
    private Session session;
    //Social login
    private GoogleSignInClient mGoogleSignInClient;
    private LinearLayout facebook, google;

    /**
     * Request code that lets onActivityResult tell the Google sign-in result apart; results with
     * any other code are passed to the Facebook callback manager.
     */
    private static final int RC_SIGN_IN = 111;
    /**
     * Reused by each click handler; every handler assigns a fresh Intent before starting an
     * activity.
     */
    private Intent intent;
    /**
     * The two layouts are toggled as a pair, so only one of them is visible at a time.
     */
    private RelativeLayout layout_login, layout_data;
    private TextView tv_search, tv_login, tv_trending_songs;

    /**
     * Set from the Google account photo before it is written to the session.
     */
    private String profile_pic_url = "";

    /**
     * Fragments need a public no-argument constructor so the system can re-create them.
     */
    public Playlist() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_playlist, container, false);
        // Session is built from the host activity here, before any click or network reply can read
        // it.
        session = new Session(getActivity());

        tv_search = view.findViewById(R.id.tv_search);
        tv_trending_songs = view.findViewById(R.id.tv_trending_songs);
        layout_data = view.findViewById(R.id.layout_data);
        layout_login = view.findViewById(R.id.layout_login);
        recycler_trending = view.findViewById(R.id.recycler_trending);
        recycler_playlist = view.findViewById(R.id.recycler_playlist);
        facebook = view.findViewById(R.id.facebook);
        google = view.findViewById(R.id.google);

        //Fb and google login result callBacks
        mCallbackManager = CallbackManager.Factory.create();
        // The server auth code requested here is what handleSignInResult exchanges for an access
        // token, and the ID token and server code are both tied to the same server client id.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestServerAuthCode(getString(R.string.server_client_id))
                .requestIdToken(getString(R.string.server_client_id))
                .build();
        mGoogleSignInClient = GoogleSignIn.getClient(getActivity(), gso);
        facebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no connection the tap shows a toast and starts no login flow.
                if(!NetworkUtils.getInstance(getActivity()).isConnectedToInternet()) {
                    Utils.showToast(getActivity(),getResources().getString(R.string.no_internet));
                } else {
                    faceBookLogin();
                }
            }
        });
        google.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!NetworkUtils.getInstance(getActivity()).isConnectedToInternet()) {
                    Utils.showToast(getActivity(),getResources().getString(R.string.no_internet));
                } else {
                    GoogleSignIn();
                }
            }
        });
        // Results reach this callback only because onActivityResult forwards any non-Google
        // request code to mCallbackManager.
        LoginManager.getInstance().registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(final LoginResult loginResult) {
                Log.e("Home", "Facebook login success");
                AccessToken accessToken = AccessToken.getCurrentAccessToken();
                // The token is read from the SDK's current access token; an expired or missing
                // token skips the backend login and the picture step.
                boolean isLoggedIn = accessToken != null && !accessToken.isExpired();
                if (isLoggedIn) {
                    String token = accessToken.getToken();
                    // The Facebook app id is sent in the request's "code" field.
                    facebookLogin(token, getString(R.string.facebook_app_id));
                    try {
                        // The picture URL is built from the user id in the login result and saved
                        // before the backend replies.
                        String profilePicUrl = "https://graph.facebook.com/" + loginResult.getAccessToken().getUserId() + "/picture?type=large";
                        session.setsocial_thumb(profilePicUrl);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            @Override
            public void onCancel() {
            }
            @Override
            public void onError(FacebookException error) {
                Log.e("Home OnError", error.toString());
            }
        });

        //Click listeners
        tv_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent = new Intent(getActivity(), SearchActivity.class);
                startActivity(intent);
            }
        });

        trendingAdapter = new TrendingAdapter(trendingList, getActivity(), new TrendingAdapter.onItemClickListener() {
            @Override
            public void OnClick(Video video, int songPosition) {
                intent = new Intent(getActivity(), MusicPlayerActivity.class);
                intent.putExtra("Song_name", video.getSong_name());
                intent.putExtra("Song_url", video.getSong_url());
                intent.putExtra("songId", video.getId());
                intent.putExtra("Song_image", video.getSong_image());
                intent.putExtra("Song_Artist", video.getArtist_name());
                intent.putExtra("Song_Artist_image", video.getArtist_image());
                intent.putExtra("songPosition", songPosition);
                // The full trending list is passed along with songPosition, which is the index of
                // the tapped item within that list.
                intent.putParcelableArrayListExtra("song_list", (ArrayList<? extends Parcelable>) trendingList);
                intent.putExtra("is_song", true);
                startActivity(intent);
            }
        });
        // Three columns: for example, 7 trending songs fill rows of 3, 3 and 1.
        GridLayoutManager mLayoutManager = new GridLayoutManager(getActivity(), 3, LinearLayoutManager.VERTICAL, false);
        recycler_trending.setItemAnimator(new DefaultItemAnimator());
        recycler_trending.setLayoutManager(mLayoutManager);
        recycler_trending.setAdapter(trendingAdapter);

        playlistAdapter = new PlaylistAdapter(playlistList, getActivity(), new PlaylistAdapter.onItemClickListener() {
            @Override
            public void OnClick(Video video) {
                intent = new Intent(getActivity(), UserPlaylists.class);
                intent.putExtra("is_playlist", true);
                intent.putExtra("playlist_name", video.getPlaylist_name());
                intent.putExtra("content_type", video.getContent_type());
                intent.putExtra("id", video.getId());
                startActivity(intent);
            }
        });
        // A single-column grid, so playlists appear as a vertical list.
        GridLayoutManager mLayoutManager1 = new GridLayoutManager(getActivity(), 1, LinearLayoutManager.VERTICAL, false);
        recycler_playlist.setItemAnimator(new DefaultItemAnimator());
        recycler_playlist.setLayoutManager(mLayoutManager1);
        recycler_playlist.setAdapter(playlistAdapter);

        return view;
    }

    //Social Login
    private CallbackManager mCallbackManager;

    /*********** Google Login ***********/
    private void GoogleSignIn() {
        // The result comes back to onActivityResult with RC_SIGN_IN.
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }
    /*********** Facebook Login ***********/
    private void faceBookLogin() {
        // Asks for email and public_profile; the SDK's reply returns through onActivityResult and
        // mCallbackManager.
        LoginManager.getInstance().logInWithReadPermissions(getActivity(), Arrays.asList("email", "public_profile"));
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Routes by request code: the Google result is unpacked here, and everything else goes to
        // the Facebook SDK.
        if (requestCode == RC_SIGN_IN) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        } else {
            mCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }
    private void handleSignInResult(Task<GoogleSignInAccount> task) {
        try {
            // getResult throws ApiException when sign-in failed; the catch only logs the status
            // code, so no token request is made.
            GoogleSignInAccount account = task.getResult(ApiException.class);
            try {
                // String.valueOf turns a null photo Uri into the text "null", and that text is
                // what gets stored.
                profile_pic_url = String.valueOf(account.getPhotoUrl());
                session.setsocial_thumb(profile_pic_url);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Passes the server auth code requested in the sign-in options; this starts the token
            // exchange.
            getGoogleAccessToken(account.getServerAuthCode());
        } catch (ApiException e) {
            Log.e("Home", "signInResult:failed code=" + e.getStatusCode());
        }
    }
    /**
     * First network step of Google login: the form fields carry the auth code together with the
     * client id and secret read from string resources.
     */
    private void getGoogleAccessToken(String code) {
        JSONObject postdata = new JSONObject();
        try {
            postdata.put("grant_type", "authorization_code");
            postdata.put("client_id", getString(R.string.server_client_id));
            postdata.put("client_secret", getString(R.string.client_secret));
            postdata.put("redirect_uri", "");
            postdata.put("code", code);
            // When offline, only a toast is shown and the chain stops here.
            if (NetworkUtils.getInstance(getActivity()).isConnectedToInternet()) {
                // The reply is tagged GoogleToken, so getWebResponse continues with googleLogin.
                POST post = new POST(getActivity(), "https://www.googleapis.com/oauth2/v4/token", postdata, Utils.TYPE.GoogleToken, this);
                post.execute();
            } else
                Utils.showToast(getActivity(), getResources().getString(R.string.no_internet));
        } catch (Exception e) {
            // Any exception while building or starting the request hides the loading indicator and
            // shows a generic error toast.
            Utils.hideLoading();
            Utils.showToast(getActivity(), getResources().getString(R.string.something_wrong));
            e.printStackTrace();
        }
    }

    //Google login
    private void googleLogin(String access_token, String code) {
        // Second step of Google login: posts the Google access token to the backend, with the
        // server client id in the "code" field.
        JSONObject postdata = new JSONObject();
        try {
            postdata.put("access_token", access_token);
            postdata.put("code", code);
            if (NetworkUtils.getInstance(getActivity()).isConnectedToInternet()) {
                POST post = new POST(getActivity(), URI.www + "api/users/rest-auth/google/", postdata, Utils.TYPE.GoogleAuth, this);
                // The loading indicator shown here is hidden again at the start of the GoogleAuth
                // branch of getWebResponse.
                Utils.showLoading(getActivity(), false);
                post.execute();
            } else
                Utils.showToast(getActivity(), getResources().getString(R.string.no_internet));
        } catch (Exception e) {
            Utils.hideLoading();
            Utils.showToast(getActivity(), getResources().getString(R.string.something_wrong));
            e.printStackTrace();
        }
    }

    //Facebook login
    private void facebookLogin(String access_token, String code) {
        // Posts the Facebook access token and app id to the backend; the reply is tagged
        // FacebookAuth.
        JSONObject postdata = new JSONObject();
        try {
            postdata.put("access_token", access_token);
            postdata.put("code", code);
            if (NetworkUtils.getInstance(getActivity()).isConnectedToInternet()) {
                POST post = new POST(getActivity(), URI.www + "api/users/rest-auth/facebook/", postdata, Utils.TYPE.FacebookAuth, this);
                // The loading indicator is hidden when the FacebookAuth reply arrives.
                Utils.showLoading(getActivity(), false);
                post.execute();
            } else
                Utils.showToast(getActivity(), getResources().getString(R.string.no_internet));
        } catch (Exception e) {
            Utils.hideLoading();
            Utils.showToast(getActivity(), getResources().getString(R.string.something_wrong));
            e.printStackTrace();
        }
    }

    //Trending songs
    private void getTrendingSongs() {
        try {
            if (NetworkUtils.getInstance(getActivity()).isConnectedToInternet()) {
                // Sends the session token with the request; the reply is tagged TrendingList2 and
                // fills trendingList.
                GET_TOKEN trending_get = new GET_TOKEN(getActivity(), URI.www + "api/playlists/default_playlists/top/songs?name=Trending", Utils.TYPE.TrendingList2, this, session.gettoken());
                trending_get.execute();
            } else {
                Utils.showToast(getActivity(), getResources().getString(R.string.no_internet));
            }
        } catch (Exception e) {
            // Unlike the other request methods, this catch does not hide the loading indicator.
            Utils.showToast(getActivity(), getResources().getString(R.string.something_wrong));
            e.printStackTrace();
            Log.e("Exception", e.getMessage());
        }
    }

    //Playlists
    private void getPlaylists() {
        try {
            if (NetworkUtils.getInstance(getActivity()).isConnectedToInternet()) {
                // Fetches the logged-in user's playlists with the session token; the reply is
                // tagged PlaylistList.
                GET_TOKEN playlist_get = new GET_TOKEN(getActivity(), URI.www + "api/playlists/user/", Utils.TYPE.PlaylistList, this, session.gettoken());
                playlist_get.execute();
            } else {
                Utils.showToast(getActivity(), getResources().getString(R.string.no_internet));
            }
        } catch (Exception e) {
            Utils.hideLoading();
            Utils.showToast(getActivity(), getResources().getString(R.string.something_wrong));
            e.printStackTrace();
            Log.e("Exception", e.getMessage());
        }
    }

    /**
     * Each branch hides the loading indicator first, so it is cleared even when the status is not
     * 200; a non-200 reply changes no list and no session value.
     */
    @Override
    public void getWebResponse(String result, Utils.TYPE type, int status) {
        switch (type) {
            case TrendingList2:
                try {
                    Utils.hideLoading();
                    if (status == 200) {
                        // Clearing before parsing replaces the old items rather than appending to
                        // them; a missing key makes getString throw, and the list then keeps only
                        // the items parsed before that key.
                        trendingList.clear();
                        JSONArray jsonArray = new JSONArray(result);
                        Video video;
                        JSONObject jsonObject;
                        for (int i = 0; i < jsonArray.length(); i++) {
                            video = new Video();
                            jsonObject = jsonArray.getJSONObject(i);
                            // Each JSON item's thumb_nail, name, id and url keys map onto the song
                            // fields that the player intent reads later.
                            video.setSong_image(jsonObject.getString("thumb_nail"));
                            video.setSong_name(jsonObject.getString("name"));
                            video.setId(jsonObject.getString("id"));
                            video.setSong_url(jsonObject.getString("url"));
                            trendingList.add(video);
                        }
                        // An empty result hides the heading and the grid; a later non-empty load
                        // shows them again.
                        if(jsonArray.length()==0) {
                            tv_trending_songs.setVisibility(View.GONE);
                            recycler_trending.setVisibility(View.GONE);
                        } else {
                            tv_trending_songs.setVisibility(View.VISIBLE);
                            recycler_trending.setVisibility(View.VISIBLE);
                        }
                        // Notification comes only after the whole array has been parsed, so the
                        // grid redraws once per reply.
                        trendingAdapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case PlaylistList:
                try {
                    Utils.hideLoading();
                    if (status == 200) {
                        // Same refill pattern as the trending branch, but the visibility stays
                        // unchanged when the array is empty.
                        playlistList.clear();
                        JSONArray jsonArray = new JSONArray(result);
                        Video video;
                        JSONObject jsonObject;
                        for (int i = 0; i < jsonArray.length(); i++) {
                            video = new Video();
                            jsonObject = jsonArray.getJSONObject(i);
                            // Playlists reuse the Video model: name, id and content_type_name fill
                            // the fields that the playlist click handler sends to UserPlaylists.
                            video.setPlaylist_name(jsonObject.getString("name"));
                            video.setId(jsonObject.getString("id"));
                            video.setContent_type(jsonObject.getString("content_type_name"));
                            playlistList.add(video);
                        }
                        playlistAdapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case GoogleToken:
                try {
                    Utils.hideLoading();
                    // Only the access_token field of Google's reply is used; it is handed to
                    // googleLogin to start the backend step.
                    if (status == 200) {
                        JSONObject jsonObject = new JSONObject(result);
                        String access_token = jsonObject.getString("access_token");
                        googleLogin(access_token, getString(R.string.server_client_id));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case GoogleAuth: {
                try {
                    Utils.hideLoading();
                    if (status == 200) {
                        JSONObject jsonObject = new JSONObject(result);
                        // Expects a top-level token plus a user object; for example, first_name
                        // "A" and last_name "B" are stored as the username "A B".
                        JSONObject json_user = jsonObject.getJSONObject("user");
                        // The login flag is set before the token is stored, and the token is what
                        // the following GET requests send.
                        session.setLoggedIn(true);
                        session.settoken(jsonObject.getString("token"));
                        session.setemail(json_user.getString("email"));
                        session.setusername(json_user.getString("first_name") + " " + json_user.getString("last_name"));
                        // The flag was just set to true, so this branch loads both lists and swaps
                        // to the data layout.
                        if (session.getLoggedIn()) {
                            getPlaylists();
                            getTrendingSongs();
                            layout_data.setVisibility(View.VISIBLE);
                            layout_login.setVisibility(View.GONE);
                        } else {
                            layout_login.setVisibility(View.VISIBLE);
                            layout_data.setVisibility(View.GONE);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            // Handles the backend's Facebook reply exactly as GoogleAuth handles the Google one,
            // storing the same session fields.
            case FacebookAuth: {
                try {
                    Utils.hideLoading();
                    if (status == 200) {
                        JSONObject jsonObject = new JSONObject(result);
                        JSONObject json_user = jsonObject.getJSONObject("user");
                        // A successful Facebook login writes the same session values as Google, so
                        // onResume treats both logins alike.
                        session.setLoggedIn(true);
                        session.settoken(jsonObject.getString("token"));
                        session.setemail(json_user.getString("email"));
                        session.setusername(json_user.getString("first_name") + " " + json_user.getString("last_name"));
                        if (session.getLoggedIn()) {
                            getPlaylists();
                            getTrendingSongs();
                            layout_data.setVisibility(View.VISIBLE);
                            layout_login.setVisibility(View.GONE);
                        } else {
                            layout_login.setVisibility(View.VISIBLE);
                            layout_data.setVisibility(View.GONE);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e("Playlist", "*****************OnResume*****************");
        // Runs each time the fragment resumes, so both lists are fetched again, for example after
        // returning from the player or UserPlaylists.
        if (session.getLoggedIn()) {
            getPlaylists();
            getTrendingSongs();
            layout_data.setVisibility(View.VISIBLE);
            layout_login.setVisibility(View.GONE);
        } else {
            // When logged out, only the login layout is shown and no request is made, so the lists
            // keep whatever they held before.
            layout_login.setVisibility(View.VISIBLE);
            layout_data.setVisibility(View.GONE);
        }
    }
}
