/*
 * Shows a three-page swipeable intro with dot indicators and lets the user enter as a guest, log
 * in with Facebook, or sign in with Google before opening MainActivity. For Google, the server
 * auth code from sign-in is sent to getGoogleAccessToken, which exchanges it for an access token.
 * getWebResponse then passes that token to googleLogin. A successful Facebook login goes straight
 * to facebookLogin. Both backend replies return through getWebResponse, which on status 200 stores
 * the token, email and name in Session, marks the intro done and finishes. onActivityResult routes
 * RC_SIGN_IN results to the Google handler and hands every other result to the Facebook
 * CallbackManager.
 */
package com.Player.whatsthesongdevelopment.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Talrolio.FreeMusic.MusicPlayer.NewSongs.Music.Player.R;
import com.Player.whatsthesongdevelopment.Intro.Screen_1;
import com.Player.whatsthesongdevelopment.Intro.Screen_2;
import com.Player.whatsthesongdevelopment.Intro.Screen_3;
import com.Player.whatsthesongdevelopment.Session;
import com.Player.whatsthesongdevelopment.Utils.Utils;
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

import org.json.JSONObject;

/**
 * Implements Result so that each POST started here reports back through getWebResponse. The
 * Utils.TYPE tag on the reply says which request finished.
 */
public class IntroActivity extends AppCompatActivity implements Result
{

    private ViewPager viewPager;
    private LinearLayout facebook, google;
    public TabLayout tabLayout;
    private TextView tv_guest;
    private Session session;
    /**
     * Request code for the Google sign-in screen. onActivityResult compares results against it,
     * and any result with a different code goes to the Facebook callback manager.
     */
    private static final int RC_SIGN_IN =111;
    private CallbackManager mCallbackManager;
    private GoogleSignInClient mGoogleSignInClient;
    /**
     * Indexed by tab position, so it needs one entry per intro page. All three entries use the
     * same hollow dot.
     */
    private int[] navIcons = {
            R.drawable.ic_intro_dot,
            R.drawable.ic_intro_dot,
            R.drawable.ic_intro_dot
    };
    /**
     * Filled dots for the selected tab, also indexed by tab position, so it must be at least as
     * long as the number of pages.
     */
    private int[] navIconsActive = {
            R.drawable.ic_intro_dot_filled,
            R.drawable.ic_intro_dot_filled,
            R.drawable.ic_intro_dot_filled
    };
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);
        session = new Session(IntroActivity.this);
        google = findViewById(R.id.google);
        facebook = findViewById(R.id.facebook);
        viewPager=findViewById(R.id.viewpager);
        tv_guest=findViewById(R.id.tv_guest);
        // The adapter has to be set before setupWithViewPager, so that the TabLayout creates one
        // tab per page. The icon loop below iterates over those tabs.
        setupViewPager(viewPager);

        tabLayout=findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        // These handlers look up nav_icon inside the tab's custom view. They depend on the loop
        // below having set a custom view on every tab before the user can switch pages.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener()
        {
            @Override
            public void onTabSelected(TabLayout.Tab tab)
            {
                View view = tab.getCustomView();
                ImageView tabIcon = view.findViewById(R.id.nav_icon);
                tabIcon.setImageResource(navIconsActive[tab.getPosition()]);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab)
            {
                View view = tab.getCustomView();
                ImageView tabIcon = view.findViewById(R.id.nav_icon);
                tabIcon.setImageResource(navIcons[tab.getPosition()]);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab)
            {

            }
        });
        // Inflates one dot view per tab. Tab 0 starts filled because the pager opens on the first
        // page, and no selection callback fires to fill it.
        for (int i = 0; i < tabLayout.getTabCount(); i++)
        {
            RelativeLayout layout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.intro_tab, null);
            ImageView icon = layout.findViewById(R.id.nav_icon);
            if(i == 0)
                icon.setImageResource(navIconsActive[i]);
            else
                icon.setImageResource(navIcons[i]);
            // set the custom nav icon to tab
            tabLayout.getTabAt(i).setCustomView(layout);
        }

        // This check only warns the user. The screen still loads offline, and the Facebook and
        // Google buttons each check the connection again before starting.
        if(!NetworkUtils.getInstance(IntroActivity.this).isConnectedToInternet())
            Utils.showToast(IntroActivity.this,getResources().getString(R.string.no_internet));

        // Requests the email, a server auth code and an ID token, all for the same server client
        // id. The auth code is later exchanged for an access token in getGoogleAccessToken.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestServerAuthCode(getString(R.string.server_client_id))
                .requestIdToken(getString(R.string.server_client_id))
                .build();
        mGoogleSignInClient = GoogleSignIn.getClient(IntroActivity.this, gso);
        mCallbackManager = CallbackManager.Factory.create();
        // This callback only receives results because onActivityResult forwards every non-Google
        // request code to mCallbackManager.
        LoginManager.getInstance().registerCallback(mCallbackManager, new FacebookCallback<LoginResult>()
        {
            @Override
            public void onSuccess(LoginResult loginResult)
            {
                Log.e("Home", "Facebook login success");
                AccessToken accessToken = AccessToken.getCurrentAccessToken();
                // Reads the current token instead of the one in loginResult, and continues only if
                // a token exists and has not expired.
                boolean isLoggedIn = accessToken != null && !accessToken.isExpired();
                if(isLoggedIn)
                {
                    // Sends the Facebook token to the backend, with the Facebook app id in the
                    // "code" field. The reply arrives in getWebResponse as FacebookAuth.
                    facebookLogin(accessToken.getToken(),getString(R.string.facebook_app_id));
                    try {
                        // Builds a Graph API profile-picture address from the user id and saves it
                        // as the social thumbnail. A failure here is only logged, and the backend
                        // login already started continues.
                        String imgurl = "https://graph.facebook.com/" +loginResult.getAccessToken().getUserId() + "/picture?type=large";
                        session.setsocial_thumb(imgurl);
                    }
                    catch (Exception ex){
                        ex.printStackTrace();
                    }
                }
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException exception)
            {
                Log.e("Home OnError",exception.toString());
            }
        });
        // Guest entry only marks the intro as done and opens MainActivity. No login state is
        // written to Session.
        tv_guest.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                session.setIsIntroDone(true);
                Intent i =new Intent(IntroActivity.this,MainActivity.class);
                startActivity(i);
                finish();
            }
        });
        facebook.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Rechecks the connection at click time, because connectivity may have changed
                // since onCreate.
                if(!NetworkUtils.getInstance(IntroActivity.this).isConnectedToInternet())
                    Utils.showToast(IntroActivity.this,getResources().getString(R.string.no_internet));
                else
                    faceBookLogin();
            }
        });
        google.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(!NetworkUtils.getInstance(IntroActivity.this).isConnectedToInternet())
                    Utils.showToast(IntroActivity.this,getResources().getString(R.string.no_internet));
                else
                    GoogleSignIn();
            }
        });
    }
    @Override
    protected void onResume()
    {
        super.onResume();
        // When Session already reports a login, the intro is skipped on every resume. The
        // intro-done flag is set here too, so both flags agree.
        if(session.getLoggedIn())
        {
            session.setIsIntroDone(true);
            startActivity(new Intent(IntroActivity.this, MainActivity.class));
            finish();
        }
    }
    private void GoogleSignIn()
    {
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    private void faceBookLogin() {
        // Asks for email and public_profile. The result comes back via onActivityResult, then
        // mCallbackManager, then the callback registered in onCreate.
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("email", "public_profile"));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("OnActivityResult", "Called");
        // Result returned from launching the Intent from GoogleSignInClient.getSignInIntent(...);
        if (requestCode == RC_SIGN_IN)
        {
            // getSignedInAccountFromIntent returns a task that is already complete, so
            // handleSignInResult can read it synchronously.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        }
        else
        {
            mCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }
    private void handleSignInResult(Task<GoogleSignInAccount> completedTask)
    {
        try
        {
            // getResult throws ApiException when sign-in failed or was cancelled. That case is
            // only logged, and no loading dialog has been shown yet.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            try{
                // String.valueOf turns a missing photo URI into the text "null", and that text is
                // stored as the thumbnail.
                String authUrl = String.valueOf(account.getPhotoUrl());
                session.setsocial_thumb(authUrl);
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
            // Starts the two-step server flow: exchange the auth code here, then send the backend
            // login from getWebResponse.
            getGoogleAccessToken(account.getServerAuthCode());

        }
        catch (ApiException e)
        {
            // The ApiException status code indicates the detailed failure reason.
            Log.e("Home", "signInResult:failed code=" + e.getStatusCode());
        }
    }
    private void setupViewPager(ViewPager viewPager)
    {
        // The three fragments are created once and kept in the adapter's list. The order of
        // addFragment calls sets the page order, which is also the dot index.
        IntroActivity.ViewPagerAdapter adapter = new IntroActivity.ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new Screen_1());
        adapter.addFragment(new Screen_2());
        adapter.addFragment(new Screen_3());
        viewPager.setAdapter(adapter);
    }
    class ViewPagerAdapter extends FragmentPagerAdapter
    {
        /**
         * Page fragments in display order. getItem indexes into this list and getCount returns its
         * size.
         */
        private final List<Fragment> mFragmentList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager)
        {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFragment(Fragment fragment)
        {
            mFragmentList.add(fragment);
        }
    }

    /**
     * Exchanges the server auth code for a google access token
     * @param authCode server auth code from the google sign-in account
     */
    private void getGoogleAccessToken(String authCode)
    {
        // Builds an authorization-code grant body from the server client id, the client secret
        // string resource and the code from sign-in.
        JSONObject jsonObject = new JSONObject();
        try
        {
            jsonObject.put("grant_type","authorization_code");
            jsonObject.put("client_id",getString(R.string.server_client_id));
            jsonObject.put("client_secret",getString(R.string.client_secret));
            jsonObject.put("redirect_uri","");
            jsonObject.put("code",authCode);
            String endUrl = "https://www.googleapis.com/oauth2/v4/token";
            if(NetworkUtils.getInstance(IntroActivity.this).isConnectedToInternet())
            {
                // The loading dialog is shown just before execute. It is hidden when
                // getWebResponse handles the GoogleToken reply.
                POST post = new POST(IntroActivity.this,endUrl,jsonObject, Utils.TYPE.GoogleToken, IntroActivity.this);
                Utils.showLoading(IntroActivity.this,false);
                post.execute();
            }
            else
            {
                Utils.showToast(IntroActivity.this,getResources().getString(R.string.no_internet));
            }
        }
        catch (Exception e)
        {
            // Catches JSONException from put and anything thrown while starting the request. The
            // loading dialog is hidden in case it was already shown.
            Utils.hideLoading();
            Utils.showToast(IntroActivity.this,getResources().getString(R.string.something_wrong));
            e.printStackTrace();
            Log.e("Exception",e.getMessage());
        }

    }
    /**
     * Second step of the Google flow. Sends the Google access token, with the server client id in
     * the "code" field, to the backend's Google endpoint. The reply is tagged GoogleAuth.
     */
    private void googleLogin(String token,String id)
    {
        JSONObject jsonObject = new JSONObject();
        try
        {
            jsonObject.put("access_token",token);
            jsonObject.put("code",id);
            if(NetworkUtils.getInstance(IntroActivity.this).isConnectedToInternet())
            {
                String endUrl = URI.www+"api/users/rest-auth/google/";
                POST post = new POST(IntroActivity.this,endUrl,jsonObject,Utils.TYPE.GoogleAuth,IntroActivity.this);
                Utils.showLoading(IntroActivity.this,false);
                post.execute();
            }
            else
            {
                Utils.showToast(IntroActivity.this,getResources().getString(R.string.no_internet));
            }
        }
        catch (Exception e)
        {
            Utils.hideLoading();
            Utils.showToast(IntroActivity.this,getResources().getString(R.string.something_wrong));
            e.printStackTrace();
            Log.e("Exception",e.getMessage());
        }
    }
    /**
     * Same request shape as googleLogin, but it posts to the backend's Facebook endpoint and tags
     * the reply FacebookAuth.
     */
    private void facebookLogin(String token,String id)
    {
        JSONObject jsonObject = new JSONObject();
        try
        {
            jsonObject.put("access_token",token);
            jsonObject.put("code",id);
            if(NetworkUtils.getInstance(IntroActivity.this).isConnectedToInternet())
            {
                String endUrl = URI.www+"api/users/rest-auth/facebook/";
                POST post = new POST(IntroActivity.this,endUrl,jsonObject,Utils.TYPE.FacebookAuth,IntroActivity.this);
                Utils.showLoading(IntroActivity.this,false);
                post.execute();
            }
            else
            {
                Utils.showToast(IntroActivity.this,getResources().getString(R.string.no_internet));
            }
        }
        catch (Exception e)
        {
            Utils.hideLoading();
            Utils.showToast(IntroActivity.this,getResources().getString(R.string.something_wrong));
            e.printStackTrace();
            Log.e("Exception",e.getMessage());
        }

    }

    /**
     * One callback serves all three requests, and type selects the branch. Each branch hides the
     * loading dialog first, so it is dismissed even when the status is not 200. Replies with any
     * other status are then dropped without a message.
     */
    @Override
    public void getWebResponse(String urlResponse, Utils.TYPE type, int statusCode)
    {
        switch (type)
        {
            case GoogleToken:
                try{
                    Utils.hideLoading();
                    if(statusCode == 200)
                    {
                        JSONObject object = new JSONObject(urlResponse);
                        // Chains into the backend login using the access_token field from the
                        // token reply. If that field is missing, the exception is caught and the
                        // flow stops with nothing saved.
                        googleLogin(object.getString("access_token"),getString(R.string.server_client_id));
                    }
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
                break;
            case GoogleAuth:
                try {
                    Utils.hideLoading();
                    if(statusCode == 200)
                    {
                        JSONObject object = new JSONObject(urlResponse);
                        // The user object is read before any Session write, so a reply without it
                        // leaves Session unchanged. If a later field is missing, the writes stop
                        // at that field and the activity stays open.
                        JSONObject userObject = object.getJSONObject("user");
                        session.setLoggedIn(true);
                        session.settoken(object.getString("token"));
                        session.setemail(userObject.getString("email"));
                        // The stored name joins first_name and last_name with one space, so "Ann"
                        // and "Lee" become "Ann Lee".
                        session.setusername(userObject.getString("first_name")+" " +userObject.getString("last_name"));
                        session.setIsIntroDone(true);
                        startActivity(new Intent(IntroActivity.this, MainActivity.class));
                        finish();
                    }

                }
                catch (Exception ex){
                    ex.printStackTrace();
                }
                break;
            // Handled the same way as GoogleAuth: on status 200 the token, email and name are
            // saved, the intro is marked done, and MainActivity replaces this screen.
            case FacebookAuth:
                try{
                    Utils.hideLoading();
                    if(statusCode == 200)
                    {
                        JSONObject object = new JSONObject(urlResponse);
                        JSONObject userObject = object.getJSONObject("user");
                        session.setLoggedIn(true);
                        session.settoken(object.getString("token"));
                        session.setemail(userObject.getString("email"));
                        session.setusername(userObject.getString("first_name")+" " +userObject.getString("last_name"));
                        session.setIsIntroDone(true);
                        startActivity(new Intent(IntroActivity.this, MainActivity.class));
                        finish();
                    }
                }
                catch (Exception ex){
                    ex.printStackTrace();
                }
                break;
            default:
                break;
        }
    }
}
