/*
 * Runs the settings screen, which signs the user in through Google or Facebook, signs them out,
 * clears search history and favourites, and links to the privacy, FAQ, contact and invite screens.
 * onCreate binds the views, sets up both sign-in clients and shows the profile block if a session
 * already exists, and onResume refreshes that block and the discovered-songs count. Network calls
 * are POST, GET_TOKEN and DELETE_TOKEN tasks that pass this activity as the Result callback with a
 * Utils.TYPE tag. getWebResponse then switches on that tag, and only a 200 status updates Session
 * and the views. Session is the shared state: the login flag, token, name, email, thumbnail and
 * song count all live there.
 */
package com.Player.whatsthesongdevelopment.Activity;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Talrolio.FreeMusic.MusicPlayer.NewSongs.Music.Player.R;
import com.Player.whatsthesongdevelopment.Session;
import com.Player.whatsthesongdevelopment.Utils.Utils;
import com.Player.whatsthesongdevelopment.Utils.WebResources.DELETE_TOKEN;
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
import com.squareup.picasso.Picasso;

import java.util.Arrays;

import org.json.JSONObject;

/**
 * Implements Result so it can be the callback for every web task it starts; each request's
 * Utils.TYPE tells getWebResponse which branch handles the reply.
 */
public class SettingActivity extends AppCompatActivity implements Result {
    /**
     * Request code for the Google sign-in activity; onActivityResult routes results with any other
     * code to the Facebook CallbackManager.
     */
    private static final int RC_SIGN_IN = 111;
    /**
     * Window decor view that Utils.applyDim and Utils.clearDim darken and restore around every
     * popup.
     */
    private ViewGroup root;
    /**
     * Must receive activity results so the Facebook callback registered in onCreate fires.
     */
    private CallbackManager mCallbackManager;
    private static final String AUTH_STATE = "AUTH_STATE";
    private static final String USED_INTENT = "USED_INTENT";
    private GoogleSignInClient mGoogleSignInClient;
    private LinearLayout google, facebook;
    BroadcastReceiver mRestrictionsReceiver;
    /**
     * Each popup field is replaced by a fresh PopupWindow every time its *_popup method runs; the
     * field is kept so the click handlers can dismiss it.
     */
    private PopupWindow popup_logout, popup_login, popup_clear_favourites, popup_clear_history;
    /**
     * yes and no are shared by the logout, clear-history and clear-favourites popups and are
     * rebound to the newest popup's buttons each time one opens.
     */
    private TextView back, tv_login, tv_logout, yes, no, tv_name, tv_songs_count;
    /**
     * Persistent user state read and written across callbacks: login flag, auth token, name,
     * email, thumbnail URL and song count.
     */
    private Session session;
    private RelativeLayout layout_clear_search, layout_clear_favourite,
            layout_invite, layout_privacy, layout_faq, layout_contact, layout_profile, layout_auth;
    /**
     * Reused by the privacy, FAQ and contact handlers; each click overwrites it before starting
     * the screen.
     */
    private Intent intent;
    private ImageView image_user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        session = new Session(this);
        layout_clear_search = findViewById(R.id.layout_clear_search);
        layout_clear_favourite = findViewById(R.id.layout_clear_favourite);
        layout_invite = findViewById(R.id.layout_invite);
        layout_privacy = findViewById(R.id.layout_privacy);
        layout_faq = findViewById(R.id.layout_faq);
        layout_contact = findViewById(R.id.layout_contact);
        layout_auth = findViewById(R.id.layout_auth);
        layout_profile = findViewById(R.id.layout_profile);
        image_user = findViewById(R.id.image_user);
        // The dim helpers act on the whole window, so the root decor view is used here rather than
        // a layout from the content view.
        root = (ViewGroup) this.getWindow().getDecorView().getRootView();
        back = findViewById(R.id.back);
        tv_logout = findViewById(R.id.tv_logout);
        tv_login = findViewById(R.id.tv_login);
        tv_name = findViewById(R.id.tv_name);
        tv_songs_count = findViewById(R.id.tv_songs_count);
        layout_privacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                intent = new Intent(SettingActivity.this, PrivacyPolicyActivity.class);
                startActivity(intent);
            }
        });
        layout_faq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                intent = new Intent(SettingActivity.this, FAQActivity.class);
                startActivity(intent);
            }
        });
        layout_contact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                intent = new Intent(SettingActivity.this, ContactUsActivity.class);
                startActivity(intent);
            }
        });
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        tv_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                login_popup();
            }
        });
        tv_logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logout_popup();
            }
        });
        // Clearing needs the session token on the DELETE request, so a signed-out user is shown
        // the login popup instead.
        layout_clear_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (session.getLoggedIn()) {
                    clear_history_popup();
                } else {
                    login_popup();
                }

            }
        });
        layout_clear_favourite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (session.getLoggedIn()) {
                    clear_favourites_popup();
                } else {
                    login_popup();
                }

            }
        });
        // Shares the app_share text and app_link on two lines through the system chooser, with an
        // empty subject.
        layout_invite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "");
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, getString(R.string.app_share) + "\n" + getString(R.string.app_link));
                startActivity(Intent.createChooser(sharingIntent, "Share"));
            }
        });
        // The server auth code requested here is what handleSignInResult passes to
        // getGoogleAccessToken for exchange; the ID token uses the same server client id.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestServerAuthCode(getString(R.string.server_client_id))
                .requestIdToken(getString(R.string.server_client_id))
                .build();
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);
        mCallbackManager = CallbackManager.Factory.create();

        // Registered once per activity instance; the callbacks only run if onActivityResult
        // forwards the Facebook result to mCallbackManager.
        LoginManager.getInstance()
                .registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        Log.e("Home", "Facebook login success");
                        AccessToken accessToken = AccessToken.getCurrentAccessToken();
                        // The current token is checked again rather than trusting the login
                        // result, so a null or expired token skips the backend login entirely.
                        boolean isLoggedIn = accessToken != null && !accessToken.isExpired();
                        if (isLoggedIn) {
                            // The Facebook app id is sent in the code field, matching the
                            // two-field body that googleLogin sends.
                            facebookLogin(accessToken.getToken(), getString(R.string.facebook_app_id));
                            try {
                                // The picture URL is built from the user id and stored before the
                                // backend replies; the FacebookAuth branch does not reload the
                                // image, so this is where it gets shown.
                                String profilePic = "https://graph.facebook.com/" + loginResult.getAccessToken().getUserId() + "/picture?type=large";
                                session.setsocial_thumb(profilePic);
                                Picasso.get().load(session.getsocial_thumb()).into(image_user);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onError(FacebookException e) {
                        Log.e("Home OnError", e.toString());
                    }

                    @Override
                    public void onCancel() {
                    }
                });
        // Shows the profile block at once from cached session values; onResume repeats this and
        // also fetches a fresh song count.
        if (session.getLoggedIn()) {
            layout_auth.setVisibility(View.GONE);
            layout_profile.setVisibility(View.VISIBLE);
            tv_logout.setVisibility(View.VISIBLE);
            tv_name.setText(session.getusername());
            // Uses the count cached in Session, such as "7" giving "7 Songs Discovered", until the
            // AuddSongCount reply replaces it.
            tv_songs_count.setText(session.getsongs_discovered() + " Songs Discovered");
            try {
                Picasso.get().load(session.getsocial_thumb()).into(image_user);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Changes only local state: the login flag goes false, the token becomes empty and the auth
     * block replaces the profile. No request is sent and neither SDK is signed out.
     */
    public void logout() {
        layout_auth.setVisibility(View.VISIBLE);
        layout_profile.setVisibility(View.GONE);
        tv_logout.setVisibility(View.GONE);
        session.setLoggedIn(false);
        session.settoken("");
    }

    /**
     * Runs after onCreate and on every return to this screen, so the count is re-fetched each time
     * the user is signed in; a signed-out session forces the auth layout.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (session.getLoggedIn()) {
            getSongsCount();
            layout_auth.setVisibility(View.GONE);
            layout_profile.setVisibility(View.VISIBLE);
            tv_logout.setVisibility(View.VISIBLE);
            tv_name.setText(session.getusername());
        } else {
            layout_auth.setVisibility(View.VISIBLE);
            layout_profile.setVisibility(View.GONE);
            tv_logout.setVisibility(View.GONE);
        }

    }

    /**
     * Launches the Google account picker; the result comes back through onActivityResult with
     * RC_SIGN_IN.
     */
    private void GoogleSignIn() {
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    /**
     * Asks for email and public_profile; the outcome arrives at the FacebookCallback registered in
     * onCreate through onActivityResult.
     */
    private void faceBookLogin() {
        LoginManager.getInstance()
                .logInWithReadPermissions(this, Arrays.asList("email", "public_profile"));
    }

    /**
     * Both sign-in providers return through here, separated only by request code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result returned from launching the Intent from GoogleSignInApi.getSignInIntent(...);
        if (requestCode == RC_SIGN_IN) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        } else
            mCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * First stage of the Google chain: account, then token exchange (GoogleToken), then backend
     * login (GoogleAuth), then session update.
     */
    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            // getResult throws ApiException when sign-in failed or was cancelled, which jumps to
            // the catch that logs the status code and stops the chain.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            Log.e("Account", account.getDisplayName());
            try {
                // String.valueOf turns a null photo URL into the text "null", which is stored as
                // the thumbnail as it stands.
                String profilepic = String.valueOf(account.getPhotoUrl());
                session.setsocial_thumb(profilepic);
                Picasso.get().load(session.getsocial_thumb()).into(image_user);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The server auth code from the sign-in options is exchanged for an access token
            // before the backend login can be made.
            getGoogleAccessToken(account.getServerAuthCode());
        } catch (ApiException e) {
            Log.e("SettingActivity", "signInResult:failed code=" + e.getStatusCode());
        }
    }

    /**
     * Builds a new focusable popup each call; both provider buttons check connectivity first and
     * dismiss the popup whether or not sign-in started.
     */
    public void login_popup() {
        LayoutInflater layoutInflater = (LayoutInflater) getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.popup_login, null, false);
        // The last argument makes the window focusable, so it takes key and touch focus from the
        // activity while it is open.
        popup_login = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup_login.setTouchable(true);
        popup_login.setFocusable(true);
        popup_login.setOutsideTouchable(false);
        facebook = popupView.findViewById(R.id.facebook);
        google = popupView.findViewById(R.id.google);
        // The dim is applied before showing, and the dismiss listener undoes it, so every way of
        // closing the popup restores the window.
        Utils.applyDim(root, 0.7f);
        popup_login.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Utils.clearDim(root);
            }
        });
        facebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!NetworkUtils.getInstance(SettingActivity.this).isConnectedToInternet())
                    Utils.showToast(SettingActivity.this, getResources().getString(R.string.no_internet));
                else
                    faceBookLogin();
                // Dismissal happens even when offline, so the toast appears with the popup already
                // closed.
                popup_login.dismiss();
            }
        });
        google.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!NetworkUtils.getInstance(SettingActivity.this).isConnectedToInternet())
                    Utils.showToast(SettingActivity.this, getResources().getString(R.string.no_internet));
                else
                    GoogleSignIn();
                popup_login.dismiss();
            }
        });
        popup_login.showAtLocation(popupView, Gravity.CENTER, 0, 0);
    }

    /**
     * Confirmation dialog; Yes calls logout, dismisses the popup and toasts, and No only
     * dismisses.
     */
    public void logout_popup() {
        LayoutInflater layoutInflater = (LayoutInflater) getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.popup_logout, null, false);
        popup_logout = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup_logout.setTouchable(true);
        popup_logout.setFocusable(true);
        popup_logout.setOutsideTouchable(false);
        yes = popupView.findViewById(R.id.yes);
        no = popupView.findViewById(R.id.no);
        Utils.applyDim(root, 0.7f);
        popup_logout.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Utils.clearDim(root);
            }
        });
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logout();
                popup_logout.dismiss();
                Utils.showToast(SettingActivity.this, "Logged Out");
            }
        });
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popup_logout.dismiss();
            }
        });
        popup_logout.showAtLocation(popupView, Gravity.CENTER, 0, 0);
    }

    /**
     * Confirmation dialog; Yes sends the history DELETE before closing, and the toast comes later
     * from the ClearSearch reply.
     */
    public void clear_history_popup() {
        LayoutInflater layoutInflater = (LayoutInflater) getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.popup_clear_history, null, false);
        popup_clear_history = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup_clear_history.setTouchable(true);
        popup_clear_history.setFocusable(true);
        popup_clear_history.setOutsideTouchable(false);
        yes = popupView.findViewById(R.id.yes);
        no = popupView.findViewById(R.id.no);
        Utils.applyDim(root, 0.7f);
        popup_clear_history.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Utils.clearDim(root);
            }
        });
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearSearchHistory();
                popup_clear_history.dismiss();
            }
        });
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popup_clear_history.dismiss();
            }
        });
        popup_clear_history.showAtLocation(popupView, Gravity.CENTER, 0, 0);
    }

    /**
     * Confirmation dialog; Yes closes the popup and then sends the favourites DELETE, and the
     * ClearFavourite reply shows the toast.
     */
    public void clear_favourites_popup() {
        LayoutInflater layoutInflater = (LayoutInflater) getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.popup_clear_favourites, null, false);
        popup_clear_favourites = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup_clear_favourites.setTouchable(true);
        popup_clear_favourites.setFocusable(true);
        popup_clear_favourites.setOutsideTouchable(false);
        yes = popupView.findViewById(R.id.yes);
        no = popupView.findViewById(R.id.no);
        Utils.applyDim(root, 0.7f);
        popup_clear_favourites.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Utils.clearDim(root);
            }
        });
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popup_clear_favourites.dismiss();
                clearFavouriteList();
            }
        });
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popup_clear_favourites.dismiss();
            }
        });
        popup_clear_favourites.showAtLocation(popupView, Gravity.CENTER, 0, 0);
    }

    /**
     * Exchanges the Google server auth code for an access token with Google's OAuth token
     * endpoint, sending the JSON body with the client id and secret from string resources.
     */
    private void getGoogleAccessToken(String code) {
        JSONObject params = new JSONObject();
        try {
            params.put("grant_type", "authorization_code");
            params.put("client_id", getString(R.string.server_client_id));
            params.put("client_secret", getString(R.string.client_secret));
            params.put("redirect_uri", "");
            params.put("code", code);
            // When offline, only a toast is shown, no loading indicator starts and the sign-in
            // chain ends here.
            if (!NetworkUtils.getInstance(this).isConnectedToInternet()) {
                Utils.showToast(this, getResources().getString(R.string.no_internet));
            } else {
                // The reply is tagged GoogleToken, and getWebResponse reads access_token from it
                // to call googleLogin.
                POST post = new POST(this, "https://www.googleapis.com/oauth2/v4/token", params, Utils.TYPE.GoogleToken, this);
                Utils.showLoading(this, false);
                post.execute();
            }
        } catch (Exception e) {
            // hideLoading runs in the catch because the exception may come after showLoading was
            // already called.
            Utils.hideLoading();
            Utils.showToast(this, getResources().getString(R.string.something_wrong));
            e.printStackTrace();
            Log.e("Exception", e.getMessage());
        }
    }

    /**
     * Second Google stage: sends Google's access token to the backend's Google auth endpoint, and
     * the GoogleAuth reply carries the app token and user fields.
     */
    private void googleLogin(String access_token, String code) {
        JSONObject params = new JSONObject();
        try {
            params.put("access_token", access_token);
            params.put("code", code);
            if (!NetworkUtils.getInstance(this).isConnectedToInternet()) {
                Utils.showToast(this, getResources().getString(R.string.no_internet));
            } else {
                POST post = new POST(this, URI.www + "api/users/rest-auth/google/", params, Utils.TYPE.GoogleAuth, this);
                Utils.showLoading(this, false);
                post.execute();
            }
        } catch (Exception e) {
            Utils.hideLoading();
            Utils.showToast(this, getResources().getString(R.string.something_wrong));
            e.printStackTrace();
            Log.e("Exception", e.getMessage());
        }
    }

    /**
     * Sends the Facebook access token to the backend's Facebook auth endpoint, and the
     * FacebookAuth reply is handled the same way as GoogleAuth.
     */
    private void facebookLogin(String access_token, String code) {
        JSONObject params = new JSONObject();
        try {
            params.put("access_token", access_token);
            params.put("code", code);
            if (!NetworkUtils.getInstance(this).isConnectedToInternet()) {
                Utils.showToast(this, getResources().getString(R.string.no_internet));
            } else {
                POST post = new POST(this, URI.www + "api/users/rest-auth/facebook/", params, Utils.TYPE.FacebookAuth, this);
                Utils.showLoading(this, false);
                post.execute();
            }
        } catch (Exception e) {
            Utils.hideLoading();
            Utils.showToast(this, getResources().getString(R.string.something_wrong));
            e.printStackTrace();
            Log.e("Exception", e.getMessage());
        }
    }

    /**
     * Authenticated GET with the session token; the reply, tagged AuddSongCount, updates the
     * stored count and its label. No loading indicator is shown for this call.
     */
    private void getSongsCount() {
        try {
            if (!NetworkUtils.getInstance(this).isConnectedToInternet()) {
                Utils.showToast(this, getResources().getString(R.string.no_internet));
            } else {
                // Uses whatever token Session holds, so it runs only from onResume behind the
                // getLoggedIn check.
                GET_TOKEN get = new GET_TOKEN(this, URI.www + "api/playlists/user/audd_searched_song/count", Utils.TYPE.AuddSongCount, this, session.gettoken());
                get.execute();
            }
        } catch (Exception e) {
            Utils.showToast(this, getResources().getString(R.string.something_wrong));
            e.printStackTrace();
            Log.e("Exception", e.getMessage());
        }
    }

    /**
     * Authenticated DELETE that clears history of type recently_played, shown under a blocking
     * loading indicator until the ClearSearch reply.
     */
    private void clearSearchHistory() {
        try {
            if (!NetworkUtils.getInstance(this).isConnectedToInternet()) {
                Utils.showToast(this, getResources().getString(R.string.no_internet));
            } else {
                DELETE_TOKEN delete = new DELETE_TOKEN(this, URI.www + "api/playlists/user/history/clear?type_of_history=recently_played", Utils.TYPE.ClearSearch, this, session.gettoken());
                Utils.showLoading(this, false);
                delete.execute();
            }
        } catch (Exception e) {
            Utils.hideLoading();
            Utils.showToast(this, getResources().getString(R.string.something_wrong));
            e.printStackTrace();
            Log.e("Exception", e.getMessage());
        }
    }

    /**
     * Authenticated DELETE of the user's favourites, shown under a loading indicator until the
     * ClearFavourite reply.
     */
    private void clearFavouriteList() {
        try {
            if (!NetworkUtils.getInstance(this).isConnectedToInternet()) {
                Utils.showToast(this, getResources().getString(R.string.no_internet));
            } else {
                DELETE_TOKEN delete = new DELETE_TOKEN(this, URI.www + "api/playlists/user/favourite/clear", Utils.TYPE.ClearFavourite, this, session.gettoken());
                Utils.showLoading(this, false);
                delete.execute();
            }
        } catch (Exception e) {
            Utils.hideLoading();
            Utils.showToast(this, getResources().getString(R.string.something_wrong));
            e.printStackTrace();
            Log.e("Exception", e.getMessage());
        }
    }

    /**
     * Every branch hides the loading indicator first and acts only on status 200. Other statuses
     * are ignored without a message, and JSON errors are caught and printed.
     */
    @Override
    public void getWebResponse(String result, Utils.TYPE type, int statusCode) {
        switch (type) {
            case GoogleToken:
                try {
                    Utils.hideLoading();
                    if (statusCode == 200) {
                        JSONObject res = new JSONObject(result);
                        // The access token from Google's reply is passed on, with the server
                        // client id in the code field, to start the backend login.
                        googleLogin(res.getString("access_token"), getString(R.string.server_client_id));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case GoogleAuth:
                try {
                    Utils.hideLoading();
                    if (statusCode == 200) {
                        JSONObject res = new JSONObject(result);
                        JSONObject user = res.getJSONObject("user");
                        // On success the login flag, token, email and full name (first and last
                        // name joined by a space) are saved before the views switch to the profile
                        // layout.
                        session.setLoggedIn(true);
                        session.settoken(res.getString("token"));
                        session.setemail(user.getString("email"));
                        session.setusername(user.getString("first_name") + " " + user.getString("last_name"));
                        try {
                            // Reloads the thumbnail stored in handleSignInResult, since that
                            // earlier load ran before the user was logged in.
                            Picasso.get().load(session.getsocial_thumb()).into(image_user);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        layout_auth.setVisibility(View.GONE);
                        layout_profile.setVisibility(View.VISIBLE);
                        tv_logout.setVisibility(View.VISIBLE);
                        tv_name.setText(session.getusername());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // Same session and view update as GoogleAuth, without reloading the picture because
            // onSuccess already loaded it.
            case FacebookAuth:
                try {
                    Utils.hideLoading();
                    if (statusCode == 200) {
                        JSONObject res = new JSONObject(result);
                        JSONObject user = res.getJSONObject("user");
                        session.setLoggedIn(true);
                        session.settoken(res.getString("token"));
                        session.setemail(user.getString("email"));
                        session.setusername(user.getString("first_name") + " " + user.getString("last_name"));
                        layout_auth.setVisibility(View.GONE);
                        layout_profile.setVisibility(View.VISIBLE);
                        tv_logout.setVisibility(View.VISIBLE);
                        tv_name.setText(session.getusername());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // The count comes back as a string and is stored as one, so "12" is saved and shown as
            // "12 Songs Discovered".
            case AuddSongCount:
                try {
                    Utils.hideLoading();
                    if (statusCode == 200) {
                        JSONObject res = new JSONObject(result);
                        session.setsongs_discovered(res.getString("count"));
                        tv_songs_count.setText(res.getString("count") + " Songs Discovered");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // Both clear branches only show a toast on 200; no list in this activity needs
            // refreshing.
            case ClearSearch:
                try {
                    Utils.hideLoading();
                    if (statusCode == 200) {
                        Utils.showToast(this, "Search History Cleared");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case ClearFavourite:
                try {
                    Utils.hideLoading();
                    if (statusCode == 200) {
                        Utils.showToast(this, "Favourites Cleared");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

}
