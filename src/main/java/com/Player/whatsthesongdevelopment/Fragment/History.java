/*
 * Shows the user's song history in a fragment. When the session is logged in, it shows recently
 * discovered and recently played lists loaded from the backend; otherwise it shows a login panel
 * with Facebook and Google sign-in. Each sign-in ends in a backend POST whose reply reaches
 * getWebResponse through the Result interface, stores the app token in Session and triggers the
 * history load. Every network call is a request object started with execute() and tagged with a
 * Utils.TYPE, and getWebResponse switches on that tag to parse JSON into the shared Video lists
 * and notify their adapters. A per-song popup menu can queue the song in the player, add it to
 * fetched, selected or newly created playlists, or share it, and creating a playlist can lead to a
 * rating popup.
 */
package com.Player.whatsthesongdevelopment.Fragment;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Talrolio.FreeMusic.MusicPlayer.NewSongs.Music.Player.R;
import com.Player.whatsthesongdevelopment.Activity.AllAuddSongs;
import com.Player.whatsthesongdevelopment.Activity.FloatingWindow;
import com.Player.whatsthesongdevelopment.Activity.MusicPlayerActivity;
import com.Player.whatsthesongdevelopment.Activity.SearchActivity;
import com.Player.whatsthesongdevelopment.Activity.SettingActivity;
import com.Player.whatsthesongdevelopment.Adapter.PlaylistSelectAdapter;
import com.Player.whatsthesongdevelopment.Adapter.RecentlyDiscoveredAdapter;
import com.Player.whatsthesongdevelopment.Adapter.SongsFullAdapter;
import com.Player.whatsthesongdevelopment.Model.Video;
import com.Player.whatsthesongdevelopment.Session;
import com.Player.whatsthesongdevelopment.Utils.Utils;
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Passes itself as the Result callback to every request it starts, so each reply comes back to
 * getWebResponse together with the Utils.TYPE it was sent with.
 */
public class History extends Fragment implements Result {


    /**
     * Only one of these two is made visible at a time: layout_data when the session reports logged
     * in, layout_login otherwise. onResume and both auth replies switch them.
     */
    private RelativeLayout layout_data, layout_login;
    /**
     * recycler_playlist is reassigned each time a playlist popup is inflated, so it refers to the
     * view in the most recently built popup.
     */
    private RecyclerView recycler_recently_discovered, recycler_recently_played, recycler_playlist;
    private RecentlyDiscoveredAdapter recentlyDiscoveredAdapter;
    private SongsFullAdapter songsFullAdapter;
    /**
     * Assigned only in add_playlist_popup, yet notified by the PlaylistList reply, so that popup
     * must have been built before a playlist reply is handled.
     */
    private PlaylistSelectAdapter playlistAdapter;
    private LinearLayout facebook, google;
    private TextView tv_setting, tv_search, tv_recently_discovered_see_all,
            tv_next, tv_add_playlist, tv_share, tv_add_new, tv_add_to_playlist,
            tv_close, tv_create_playlist;
    private EditText et_playlist_name;
    private String profile_pic_url = "";
    private PopupWindow popup_menu_options, popup_new_playlist, popup_add_playlist;
    private PopupWindow popup_rating;
    private CallbackManager mCallbackManager;
    /**
     * These three lists are created once and never replaced. Replies clear and refill these same
     * objects, then notify the adapters that were constructed with them.
     */
    private List<Video> recentlyDiscoveredList = new ArrayList<>();
    private List<Video> recentlyPlayedList = new ArrayList<>();
    private List<Video> playlistList = new ArrayList<>();
    /**
     * Holds the ids of the playlists ticked in the add-to-playlist popup, in the order they were
     * ticked. It is emptied whenever that popup is dismissed.
     */
    private List<String> selectedList = new ArrayList<>();
    /**
     * Lets onActivityResult tell the Google sign-in result apart from results it forwards to the
     * Facebook callback manager.
     */
    private static final int RC_SIGN_IN = 111;

    private GoogleSignInClient mGoogleSignInClient;
    private ViewGroup root;
    private Intent intent;
    private Session session;
    /**
     * Holds the id of the song whose dot menu was opened last. Both ways of adding to a playlist
     * send this id, including the add that runs after a new playlist is created.
     */
    private String songId = "";
    private FloatingWindow floatingWindow = new FloatingWindow();
    /**
     * Set to false just before each ping and to true by the pong receiver. Only the Play next
     * handler reads it.
     */
    boolean serviceRunning = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_history, container, false);

        // Session is created here, so onResume reads it only after onCreateView has run, which the
        // fragment lifecycle guarantees.
        session = new Session(getActivity());
        // Root view of the activity window. Every popup passes it to Utils.applyDim when shown and
        // to Utils.clearDim on dismiss, to darken and then restore the screen behind it.
        root = (ViewGroup) getActivity().getWindow().getDecorView().getRootView();
        tv_setting = view.findViewById(R.id.tv_setting);
        tv_search = view.findViewById(R.id.tv_search);
        tv_recently_discovered_see_all = view.findViewById(R.id.tv_recently_discovered_see_all);
        layout_data = view.findViewById(R.id.layout_data);
        layout_login = view.findViewById(R.id.layout_login);


        facebook = view.findViewById(R.id.facebook);
        google = view.findViewById(R.id.google);

        recycler_recently_discovered = view.findViewById(R.id.recycler_recently_discovered);
        // Nested scrolling is turned off for both home lists, so they do not take part in nested
        // scrolling with the layout that holds them.
        recycler_recently_discovered.setNestedScrollingEnabled(false);
        recycler_recently_played = view.findViewById(R.id.recycler_recently_played);
        recycler_recently_played.setNestedScrollingEnabled(false);


        tv_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent = new Intent(getActivity(), SearchActivity.class);
                startActivity(intent);
            }
        });

        tv_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent = new Intent(getActivity(), SettingActivity.class);
                startActivity(intent);
            }
        });

        tv_recently_discovered_see_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent = new Intent(getActivity(), AllAuddSongs.class);
                startActivity(intent);
            }
        });


        // Both sign-in buttons check connectivity first. Without a connection they show the
        // no-internet toast and never start the provider flow.
        facebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NetworkUtils.getInstance(getActivity()).isConnectedToInternet()) {
                    Utils.showToast(getActivity(), getResources().getString(R.string.no_internet));
                } else {
                    faceBookLogin();
                }
            }
        });
        google.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NetworkUtils.getInstance(getActivity()).isConnectedToInternet()) {
                    Utils.showToast(getActivity(), getResources().getString(R.string.no_internet));
                } else {
                    GoogleSignIn();
                }
            }
        });

        // Configure sign-in to request the user's ID, email address, and basic
// profile. ID and basic profile are included in DEFAULT_SIGN_IN.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestServerAuthCode(getString(com.Talrolio.FreeMusic.MusicPlayer.NewSongs.Music.Player.R.string.server_client_id)) // server id
                .requestIdToken(getString(com.Talrolio.FreeMusic.MusicPlayer.NewSongs.Music.Player.R.string.server_client_id))
                .build();

// Build a GoogleSignInClient with the options specified by gso.
        mGoogleSignInClient = GoogleSignIn.getClient(getActivity(), gso);


        //face book auth
        mCallbackManager = CallbackManager.Factory.create();
        // This callback fires when mCallbackManager receives the login result. onActivityResult
        // forwards that result for every request code except RC_SIGN_IN.
        LoginManager.getInstance().registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                Log.e("Home", "Facebook login success");
                AccessToken accessToken = AccessToken.getCurrentAccessToken();
                // The token is read again from the SDK's current token and checked for expiry
                // before it goes to the backend. A cancelled login does nothing, and an error only
                // writes a log line.
                boolean isLoggedIn = accessToken != null && !accessToken.isExpired();
                if (isLoggedIn) {
                    // The app id is sent under the key "code", matching googleLogin, which sends
                    // the server client id under the same key.
                    facebookLogin(accessToken.getToken(), getString(com.Talrolio.FreeMusic.MusicPlayer.NewSongs.Music.Player.R.string.facebook_app_id));
                    try {
                        // Builds the Graph API picture address for this user id at large size and
                        // stores it as the social thumbnail. A failure here is only printed; the
                        // backend login has already been started.
                        String fb_profile_pic = "https://graph.facebook.com/" + loginResult.getAccessToken().getUserId() + "/" + "picture?type=large";
                        session.setsocial_thumb(fb_profile_pic);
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


        // Taps on recently discovered items do nothing; the full list opens through the see-all
        // link instead.
        recentlyDiscoveredAdapter = new RecentlyDiscoveredAdapter(recentlyDiscoveredList, getActivity(), new RecentlyDiscoveredAdapter.onItemClickListener() {
            @Override
            public void OnClick(Video video) {

            }
        });
        // A span count of 1 with horizontal orientation gives a single row that scrolls sideways.
        GridLayoutManager mLayoutManager1 = new GridLayoutManager(getActivity(), 1, GridLayoutManager.HORIZONTAL, false);
        recycler_recently_discovered.setItemAnimator(new DefaultItemAnimator());
        recycler_recently_discovered.setLayoutManager(mLayoutManager1);
        recycler_recently_discovered.setAdapter(recentlyDiscoveredAdapter);


        songsFullAdapter = new SongsFullAdapter(recentlyPlayedList, new SongsFullAdapter.onItemClickListener() {
            @Override
            public void onItemClick(Video video, int position) {

                // Opens the player with the tapped song's details, its position and the whole
                // recently played list.
                intent = new Intent(getActivity(), MusicPlayerActivity.class);
                intent.putExtra("Song_name", video.getSong_name());
                intent.putExtra("Song_url", video.getSong_url());
                intent.putExtra("songId", video.getId());
                intent.putExtra("Song_image", video.getSong_image());
                intent.putExtra("Song_Artist", video.getArtist_name());
                intent.putExtra("Song_Artist_image", video.getArtist_image());
                intent.putExtra("is_song", true);
                intent.putExtra("songPosition", position);
                // The cast works because the field is created as an ArrayList; Video must be
                // Parcelable for this extra to be written.
                intent.putParcelableArrayListExtra("song_list", (ArrayList<? extends Parcelable>) recentlyPlayedList);
                startActivity(intent);
            }

            @Override
            public void onDotClick(Video video) {
                // Stored because the playlist flows this menu can open read songId rather than the
                // Video passed here.
                songId = video.getId();

                dot_menu_popup(video);

            }
        });
        // A span count of 1 with vertical orientation gives a plain one-column list.
        GridLayoutManager mLayoutManager = new GridLayoutManager(getActivity(), 1, GridLayoutManager.VERTICAL, false);
        recycler_recently_played.setItemAnimator(new DefaultItemAnimator());
        recycler_recently_played.setLayoutManager(mLayoutManager);
        recycler_recently_played.setAdapter(songsFullAdapter);


        return view;
    }

    //creating and showing Popup
    public void dot_menu_popup(final Video video) {
        // Builds a new popup on every call and dims the window until the popup is dismissed.
        View popupView = ((LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popup_menu_options, null, false);
        popup_menu_options = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup_menu_options.setTouchable(true);
        popup_menu_options.setFocusable(true);
        popup_menu_options.setOutsideTouchable(false);

        tv_next = popupView.findViewById(R.id.tv_next);
        tv_add_playlist = popupView.findViewById(R.id.tv_add_playlist);
        tv_share = popupView.findViewById(R.id.tv_share);

        // Adding to a playlist needs the backend token, so that entry is hidden for users who are
        // not logged in.
        if (!session.getLoggedIn()) {
            tv_add_playlist.setVisibility(View.GONE);
        }

        Utils.applyDim(root, 0.7f);
        popup_menu_options.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Utils.clearDim(root);
            }
        });


        tv_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup_menu_options.dismiss();
                // Only the name, url, id and image are copied into the queued song; the artist
                // fields are not carried over.
                Video addNextSong = new Video();
                addNextSong.setSong_name(video.getSong_name());
                addNextSong.setSong_url(video.getSong_url());
                addNextSong.setId(video.getId());
                addNextSong.setSong_image(video.getSong_image());

                List<Video> songList = new ArrayList<>();
                songList.add(addNextSong);


                // The pong receiver is registered before the synchronous ping, so a reply sent
                // while the ping is being dispatched can set serviceRunning.
                LocalBroadcastManager.getInstance(getActivity()).
                        registerReceiver(pong, new IntentFilter("pong"));

                //ping service
                serviceRunning = false;
                LocalBroadcastManager.getInstance(getActivity()).
                        sendBroadcastSync(new Intent("ping"));
                LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(pong);
                // The flag is read straight after the ping, so it only reflects a pong delivered
                // while sendBroadcastSync was dispatching; the receiver is not needed after that.
                if (serviceRunning) {
                    // When a player service answers, the single song is handed to it with
                    // is_song_add true and is_song false, and no new player screen is opened.
                    Intent intent = new Intent(getActivity(), FloatingWindow.class);
                    intent.putParcelableArrayListExtra("song_list", (ArrayList<? extends Parcelable>) songList);
                    intent.putExtra("is_song_add", true);
                    intent.putExtra("is_song", false);
                    getActivity().startService(intent);
                } else {
                    // With no service running, the player activity opens with the tapped song's
                    // extras, but with songPosition 0 and the full recently played list.
                    intent = new Intent(getActivity(), MusicPlayerActivity.class);
                    intent.putExtra("Song_name", video.getSong_name());
                    intent.putExtra("Song_url", video.getSong_url());
                    intent.putExtra("songId", video.getId());
                    intent.putExtra("Song_image", video.getSong_image());
                    intent.putExtra("Song_Artist", video.getArtist_name());
                    intent.putExtra("Song_Artist_image", video.getArtist_image());
                    intent.putExtra("songPosition", 0);
                    intent.putParcelableArrayListExtra("song_list", (ArrayList<? extends Parcelable>) recentlyPlayedList);
                    intent.putExtra("is_song", true);
                    startActivity(intent);
                }
            }
        });

        tv_add_playlist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup_menu_options.dismiss();
                // getPlaylists starts the fetch, then add_playlist_popup builds the adapter that
                // the PlaylistList reply will notify. Until that reply arrives, the popup shows
                // whatever playlistList already holds.
                getPlaylists();
                add_playlist_popup();
            }
        });

        tv_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup_menu_options.dismiss();
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_SUBJECT, "");
                // The shared text is three string resources with the song url between them, joined
                // by newlines and offered through the system chooser.
                share.putExtra(Intent.EXTRA_TEXT, getString(com.Talrolio.FreeMusic.MusicPlayer.NewSongs.Music.Player.R.string.cheout_song) + "\n" + video.getSong_url() + "\n" + getString(com.Talrolio.FreeMusic.MusicPlayer.NewSongs.Music.Player.R.string.discover_text) + "\n" + getString(com.Talrolio.FreeMusic.MusicPlayer.NewSongs.Music.Player.R.string.app_link));
                startActivity(Intent.createChooser(share, "Share"));
            }
        });

        popup_menu_options.showAtLocation(popupView, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Registered only around the ping in the Play next handler; all it does is set serviceRunning.
     */
    private BroadcastReceiver pong = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            serviceRunning = true;
        }
    };

    //creating and showing Popup
    public void add_playlist_popup() {
        // Each call builds a new adapter over the shared playlistList, with selection callbacks
        // that edit selectedList.
        View popupView = ((LayoutInflater) getActivity().getBaseContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popup_add_playlist, null, false);
        popup_add_playlist = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup_add_playlist.setTouchable(true);
        popup_add_playlist.setFocusable(true);
        popup_add_playlist.setOutsideTouchable(false);

        recycler_playlist = popupView.findViewById(R.id.recycler_playlist);
        tv_add_new = popupView.findViewById(R.id.tv_add_new);
        tv_add_to_playlist = popupView.findViewById(R.id.tv_add_to_playlist);

        playlistAdapter = new PlaylistSelectAdapter(playlistList, getActivity(), new PlaylistSelectAdapter.onItemClickListener() {
            @Override
            public void OnChecked(String id) {
                // Ticking a row adds its id and unticking removes one copy of it, so the list
                // matches the ticked rows as long as each row alternates between the two.
                selectedList.add(id);
            }

            @Override
            public void OnUnchecked(String id) {
                selectedList.remove(id);
            }

            @Override
            public void OnClick(Video video) {

            }
        });
        GridLayoutManager mLayoutManager = new GridLayoutManager(getActivity(), 1, GridLayoutManager.VERTICAL, false);
        recycler_playlist.setItemAnimator(new DefaultItemAnimator());
        recycler_playlist.setLayoutManager(mLayoutManager);
        recycler_playlist.setAdapter(playlistAdapter);

        Utils.applyDim(root, 0.7f);
        popup_add_playlist.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // This runs on every dismissal, whether from a submit, from Add new or from back,
                // so ticks never carry over to the next popup.
                selectedList.clear();
                Utils.clearDim(root);
            }
        });


        tv_add_new.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Moves to the create dialog. Once the server confirms the new playlist, songId is
                // added to it.
                popup_add_playlist.dismiss();
                popup_new_playlist();
            }
        });

        tv_add_to_playlist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // With nothing ticked, the popup stays open and a toast asks for at least one
                // playlist.
                if (selectedList.size() > 0) {
                    // List.toString gives "[12, 34]". Stripping everything except letters, digits
                    // and commas gives "12,34", the comma-separated form sent as playlist_ids.
                    String playlist = selectedList.toString();
                    playlist = playlist.replaceAll("[^a-zA-Z0-9,]", "");
                    addSongPlaylist(playlist, songId);
                    popup_add_playlist.dismiss();
                } else {
                    Utils.showToast(getActivity(), "Select atleast 1 playlist.");
                }

            }
        });


        popup_add_playlist.showAtLocation(popupView, Gravity.BOTTOM, 0, 0);
    }

    //creating and showing Popup
    public void popup_new_playlist() {
        View popupView = ((LayoutInflater) getActivity().getBaseContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popup_new_playlist, null, false);
        // Sized to its content and shown in the centre, unlike the menus anchored to the bottom.
        popup_new_playlist = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup_new_playlist.setTouchable(true);
        popup_new_playlist.setFocusable(true);
        popup_new_playlist.setOutsideTouchable(false);

        tv_close = popupView.findViewById(R.id.tv_close);
        et_playlist_name = popupView.findViewById(R.id.et_playlist_name);
        tv_create_playlist = popupView.findViewById(R.id.tv_create_playlist);
        // Points recycler_playlist at whatever this layout holds under that id.
        recycler_playlist = popupView.findViewById(R.id.recycler_playlist);

        Utils.applyDim(root, 0.7f);
        popup_new_playlist.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Utils.clearDim(root);
            }
        });

        tv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup_new_playlist.dismiss();
            }
        });


        tv_create_playlist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup_new_playlist.dismiss();
                // A name needs at least two characters: "A" is rejected and "Ro" is accepted. The
                // text is sent without trimming, so the spaces count toward its length.
                if (et_playlist_name.getText().length() > 1) {

                    addPlaylist(et_playlist_name.getText().toString());
                } else {
                    et_playlist_name.setError("Enter valid name");
                }
            }
        });


        popup_new_playlist.showAtLocation(popupView, Gravity.CENTER, 0, 0);
    }

    /**
     * Shown after a playlist is created, as long as the session does not record the app as rated.
     * It is built like the other popups, centred and dimming the window.
     */
    public void popup_rating() {
        View popupView = ((LayoutInflater) getActivity().getBaseContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popup_rating, null, false);
        popup_rating = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup_rating.setTouchable(true);
        popup_rating.setFocusable(true);
        popup_rating.setOutsideTouchable(false);

        RatingBar ratingBar = popupView.findViewById(R.id.rating);
        TextView tv_not_now = popupView.findViewById(R.id.not_now);

        Utils.applyDim(root, 0.7f);
        popup_rating.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Utils.clearDim(root);
            }
        });

        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean b) {
                // Only ratings above 4, such as 4.5 or 5, mark the app as rated and open its store
                // page; a rating of 4 or below just thanks the user. In both cases the popup
                // closes after the first change.
                if (rating > 4.0f) {
                    session.setis_rated(true);
                    // Tries the store app's market scheme for this package first. If no activity
                    // handles that, it falls back to the store's web page for the same package.
                    Uri uri = Uri.parse("market://details?id=" + getActivity().getApplicationContext().getPackageName());
                    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                    // These flags open the store as a separate document task that is not kept in
                    // this app's back stack.
                    goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                            Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                            Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                    try {
                        startActivity(goToMarket);
                    } catch (ActivityNotFoundException e) {
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("http://play.google.com/store/apps/details?id=" + getActivity().getApplicationContext().getPackageName())));
                    }
                } else {
                    Utils.showToast(getActivity(), "Thanks for the feedback");
                }
                popup_rating.dismiss();
            }
        });

        tv_not_now.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popup_rating.dismiss();
            }
        });


        popup_rating.showAtLocation(popupView, Gravity.CENTER, 0, 0);
    }


    /**
     * Launches the sign-in screen from the fragment, so its result comes back to this fragment's
     * onActivityResult under RC_SIGN_IN.
     */
    private void GoogleSignIn() {
        //GoogleSignin
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    /**
     * Asks for email and public profile read permissions. The outcome reaches the callback
     * registered in onCreateView once the result is passed to mCallbackManager.
     */
    private void faceBookLogin() {
        LoginManager.getInstance().logInWithReadPermissions(getActivity(), Arrays.asList("email",
                "public_profile"));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any request code other than RC_SIGN_IN goes to the Facebook SDK, so any new activity
        // result started from here needs its own branch before the else.
        if (requestCode == RC_SIGN_IN) {
            // The Task returned from this call is always completed, no need to attach
            // a listener.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            //send the authCode to server and it will tell me the refreshToken, accessToken values
            handleSignInResult(task);
        } else {
            // Pass the activity result back to the Facebook SDK
            mCallbackManager.onActivityResult(requestCode, resultCode, data);
        }

    }

    //google
    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            // getResult throws ApiException when sign-in fails or is cancelled, which skips the
            // token exchange and only logs the status code.
            GoogleSignInAccount acct = completedTask.getResult(ApiException.class);
            // Signed in successfully.
            try {
                // If the account has no photo, String.valueOf turns the null Uri into the text
                // "null", and that text is what gets stored.
                profile_pic_url = String.valueOf(acct.getPhotoUrl());
                session.setsocial_thumb(profile_pic_url);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The server auth code is exchanged for an access token in getGoogleAccessToken, and
            // the reply comes back tagged GoogleToken.
            String authcode = acct.getServerAuthCode();
            getGoogleAccessToken(authcode);

        } catch (ApiException e) {
            // The ApiException status code indicates the detailed failure reason.
            // Please refer to the GoogleSignInStatusCodes class reference for more information.
            Log.e("Home", "signInResult:failed code=" + e.getStatusCode());
        }
    }

    private void getGoogleAccessToken(String authCode) {
        // Builds an authorization-code grant for Google's OAuth token endpoint. The client id and
        // client secret come from string resources, and the redirect uri is left empty.
        JSONObject parmas = new JSONObject();
        try {
            parmas.put("grant_type", "authorization_code");
            parmas.put("client_id", getString(com.Talrolio.FreeMusic.MusicPlayer.NewSongs.Music.Player.R.string.server_client_id));
            parmas.put("client_secret", getString(com.Talrolio.FreeMusic.MusicPlayer.NewSongs.Music.Player.R.string.client_secret));
            parmas.put("redirect_uri", "");
            parmas.put("code", authCode);

            if (NetworkUtils.getInstance(getActivity()).isConnectedToInternet()) {
                // The reply comes back as GoogleToken, and that handler passes the returned
                // access_token on to googleLogin.
                POST post = new POST(getActivity(), "https://www.googleapis.com/oauth2/v4/token", parmas, Utils.TYPE.GoogleToken, this);
                post.execute();
            } else {
                Utils.showToast(getActivity(), getResources().getString(R.string.no_internet));
            }
        } catch (Exception e) {
            Utils.hideLoading();
            Utils.showToast(getActivity(), getResources().getString(R.string.something_wrong));
            e.printStackTrace();
        }
    }

    /**
     * Sends the Google access token to the backend's Google auth route, with the value passed in
     * under "code". The GoogleAuth reply carries the app token and user details.
     */
    private void googleLogin(String access_token, String authInfo) {
        JSONObject parmas = new JSONObject();
        try {
            parmas.put("access_token", access_token);
            parmas.put("code", authInfo);

            if (NetworkUtils.getInstance(getActivity()).isConnectedToInternet()) {
                POST post = new POST(getActivity(), URI.www + "api/users/rest-auth/google/", parmas, Utils.TYPE.GoogleAuth, this);
                // showLoading is called before execute so the indicator is up before any reply
                // arrives; each reply case hides it first.
                Utils.showLoading(getActivity(), false);
                post.execute();
            } else {
                Utils.showToast(getActivity(), getResources().getString(R.string.no_internet));
            }
        } catch (Exception e) {
            Utils.hideLoading();
            Utils.showToast(getActivity(), getResources().getString(R.string.something_wrong));
            e.printStackTrace();
        }
    }

    /**
     * Same request shape as googleLogin, sent to the Facebook auth route; its reply is handled as
     * FacebookAuth.
     */
    private void facebookLogin(String access_token, String appID) {
        JSONObject parmas = new JSONObject();
        try {
            parmas.put("access_token", access_token);
            parmas.put("code", appID);

            if (NetworkUtils.getInstance(getActivity()).isConnectedToInternet()) {
                POST post = new POST(getActivity(), URI.www + "api/users/rest-auth/facebook/", parmas, Utils.TYPE.FacebookAuth, this);
                Utils.showLoading(getActivity(), false);
                post.execute();
            } else {
                Utils.showToast(getActivity(), getResources().getString(R.string.no_internet));
            }
        } catch (Exception e) {
            Utils.hideLoading();
            Utils.showToast(getActivity(), getResources().getString(R.string.something_wrong));
            e.printStackTrace();
        }
    }

    /**
     * Loads both home lists in one GET authorised with the stored token. The UserHistory reply
     * refills recentlyDiscoveredList and recentlyPlayedList.
     */
    private void getHistory() {
        try {
            if (NetworkUtils.getInstance(getActivity()).isConnectedToInternet()) {
                GET_TOKEN get = new GET_TOKEN(getActivity(), URI.www + "api/playlists/user/history/home", Utils.TYPE.UserHistory, this, session.gettoken());
                Utils.showLoading(getActivity(), false);
                get.execute();

            } else {
                Utils.showToast(getActivity(), getResources().getString(R.string.no_internet));
            }
        } catch (
                Exception e) {
            Utils.hideLoading();
            Utils.showToast(getActivity(), getResources().getString(R.string.something_wrong));
            e.printStackTrace();
            Log.e("Exception", e.getMessage());
        }
    }

    /**
     * Fetches the user's playlists with the stored token. It runs each time the add-to-playlist
     * entry is chosen, so the list comes from the server every time.
     */
    private void getPlaylists() {
        try {
            if (NetworkUtils.getInstance(getActivity()).isConnectedToInternet()) {
                GET_TOKEN get = new GET_TOKEN(getActivity(), URI.www + "api/playlists/user/", Utils.TYPE.PlaylistList, this, session.gettoken());
                Utils.showLoading(getActivity(), false);
                get.execute();

            } else {
                Utils.showToast(getActivity(), getResources().getString(R.string.no_internet));
            }
        } catch (
                Exception e) {
            Utils.hideLoading();
            Utils.showToast(getActivity(), getResources().getString(R.string.something_wrong));
            e.printStackTrace();
            Log.e("Exception", e.getMessage());
        }
    }

    /**
     * Creates a playlist by name. When the AddPlaylist reply returns 201, the current songId is
     * added to the new playlist.
     */
    private void addPlaylist(String name) {
        JSONObject parmas = new JSONObject();
        try {
            parmas.put("name", name);

            if (NetworkUtils.getInstance(getActivity()).isConnectedToInternet()) {
                POST_TOKEN post = new POST_TOKEN(getActivity(), URI.www + "api/playlists/user/", parmas, Utils.TYPE.AddPlaylist, this, session.gettoken());
                Utils.showLoading(getActivity(), false);
                post.execute();

            } else {
                Utils.showToast(getActivity(), getResources().getString(R.string.no_internet));
            }
        } catch (
                Exception e) {
            Utils.hideLoading();
            Utils.showToast(getActivity(), getResources().getString(R.string.something_wrong));
            e.printStackTrace();
            Log.e("Exception", e.getMessage());
        }
    }

    /**
     * playlist_ids is a comma-separated string of ids, built either from selectedList or from the
     * single id of a newly created playlist.
     */
    private void addSongPlaylist(String playlistIds, String song_id) {
        JSONObject parmas = new JSONObject();
        try {
            parmas.put("playlist_ids", playlistIds);
            parmas.put("song_id", song_id);

            if (NetworkUtils.getInstance(getActivity()).isConnectedToInternet()) {
                POST_TOKEN post = new POST_TOKEN(getActivity(), URI.www + "api/playlists/user/songs", parmas, Utils.TYPE.AddSongPlaylist, this, session.gettoken());
                Utils.showLoading(getActivity(), false);
                post.execute();

            } else {
                Utils.showToast(getActivity(), getResources().getString(R.string.no_internet));
            }
        } catch (
                Exception e) {
            Utils.hideLoading();
            Utils.showToast(getActivity(), getResources().getString(R.string.something_wrong));
            e.printStackTrace();
            Log.e("Exception", e.getMessage());
        }
    }

    //collect response
    @Override
    public void getWebResponse(String response, Utils.TYPE type, int response_code) {
        // Each case hides the loading indicator first and acts only on the status it expects: 201
        // for AddPlaylist and 200 for the rest. Any other code does nothing further, and a parse
        // error ends the case in its catch.
        JSONObject object;
        JSONArray jsonArray;
        switch (type) {


            case GoogleToken:
                try {
                    Utils.hideLoading();
                    if (response_code == 200) {
                        object = new JSONObject(response);
                        // The server client id is passed as the second argument, which googleLogin
                        // sends under "code".
                        googleLogin(object.getString("access_token"), getString(com.Talrolio.FreeMusic.MusicPlayer.NewSongs.Music.Player.R.string.server_client_id));
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                }
                break;


            case GoogleAuth:
                try {
                    Utils.hideLoading();
                    if (response_code == 200) {
                        object = new JSONObject(response);
                        JSONObject obj = object.getJSONObject("user");
                        // Stores the backend token used by every authenticated request, plus the
                        // email and a "first last" display name. If a key is missing, the code
                        // throws into the catch, keeping whatever was stored before it and leaving
                        // the layouts unchanged.
                        session.setLoggedIn(true);
                        session.settoken(object.getString("token"));
                        session.setemail(obj.getString("email"));
                        session.setusername(obj.getString("first_name") + " " + obj.getString("last_name"));

                        if (session.getLoggedIn()) {
                            getHistory();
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
            // Handled the same way as GoogleAuth, because the backend answers both providers with
            // the same user and token fields.
            case FacebookAuth:
                try {
                    Utils.hideLoading();
                    if (response_code == 200) {
                        object = new JSONObject(response);
                        JSONObject obj = object.getJSONObject("user");
                        session.setLoggedIn(true);
                        session.settoken(object.getString("token"));
                        session.setemail(obj.getString("email"));
                        session.setusername(obj.getString("first_name") + " " + obj.getString("last_name"));

                        if (session.getLoggedIn()) {
                            getHistory();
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

            case PlaylistList:
                try {
                    Utils.hideLoading();
                    if (response_code == 200) {
                        // The list is cleared only after a 200, so a failed fetch leaves the
                        // previous playlists on screen.
                        playlistList.clear();
                        jsonArray = new JSONArray(response);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // Playlists reuse the Video model and fill only the name, id and
                            // content type.
                            Video video = new Video();
                            object = jsonArray.getJSONObject(i);
                            video.setPlaylist_name(object.getString("name"));
                            video.setId(object.getString("id"));
                            video.setContent_type(object.getString("content_type_name"));
                            playlistList.add(video);
                        }

                        playlistAdapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                }
                break;
            case AddPlaylist:
                try {
                    Utils.hideLoading();
                    // A 201 reply sends the new id and songId straight to addSongPlaylist. The
                    // rating popup then follows unless the session already records a rating.
                    if (response_code == 201) {
                        object = new JSONObject(response);
                        Utils.showToast(getActivity(), "Playlist created");
                        addSongPlaylist(object.getString("id"), songId);
                        if (!session.getis_rated()) {
                            popup_rating();
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();

                }
                break;
            case AddSongPlaylist:
                try {
                    Utils.hideLoading();
                    if (response_code == 200) {
                        Utils.showToast(getActivity(), "Added to Playlist");
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                }
                break;
            case UserHistory:
                try {
                    Utils.hideLoading();
                    if (response_code == 200) {
                        // Both lists are cleared before parsing. An exception partway through
                        // leaves them partly refilled and skips every notify that comes after it.
                        recentlyDiscoveredList.clear();
                        recentlyPlayedList.clear();
                        object = new JSONObject(response);
                        // On Android, getString turns an array value into its JSON text, which is
                        // parsed again here, so the field may be a real array or a string holding
                        // one. song_info is read the same way.
                        jsonArray = new JSONArray(object.getString("audd_songs"));
                        for (int i = 0; i < jsonArray.length(); i++) {
                            Video video = new Video();
                            JSONObject song = jsonArray.getJSONObject(i);
                            JSONObject obj = new JSONObject(song.getString("song_info"));

                            // optString returns an empty string when the artist or image is
                            // missing, whereas the getString calls below throw if the name, url or
                            // id is missing.
                            video.setArtist_name(obj.optString("artist_name"));
                            video.setSong_image(obj.optString("content_url"));

                            video.setSong_name(song.getString("name"));
                            video.setSong_url(song.getString("url"));
                            video.setId(song.getString("id"));
                            recentlyDiscoveredList.add(video);
                        }
                        recentlyDiscoveredAdapter.notifyDataSetChanged();


                        // The second list is parsed from the same response object, using the same
                        // per-song fields as the first.
                        jsonArray = new JSONArray(object.getString("recently_played_songs"));
                        for (int i = 0; i < jsonArray.length(); i++) {
                            Video video = new Video();
                            JSONObject song = jsonArray.getJSONObject(i);
                            JSONObject obj = new JSONObject(song.getString("song_info"));

                            video.setArtist_name(obj.optString("artist_name"));
                            video.setSong_image(obj.optString("content_url"));

                            video.setSong_name(song.getString("name"));
                            video.setSong_url(song.getString("url"));
                            video.setId(song.getString("id"));
                            recentlyPlayedList.add(video);
                        }


                        songsFullAdapter.notifyDataSetChanged();

                    }
                } catch (Exception e) {
                    e.printStackTrace();

                }
                break;
        }
    }

    /**
     * Runs every time the fragment comes back into view, so a logged-in user's history is fetched
     * again on each return, for example after leaving the player or settings.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.e("History", "*****************OnResume*****************");
        if (session.getLoggedIn()) {
            getHistory();
            layout_data.setVisibility(View.VISIBLE);
            layout_login.setVisibility(View.GONE);
        } else {
            layout_login.setVisibility(View.VISIBLE);
            layout_data.setVisibility(View.GONE);
        }
    }
}
