package com.Player.whatsthesongdevelopment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookActivity;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.android.gms.common.api.Status;

import org.json.JSONArray;
import org.json.JSONObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Date;
import java.util.UUID;
import java.util.function.BooleanSupplier;

/**
 * The host's part of running the app, as Android does it: the declared content providers are
 * created when the process starts, then the launcher activity; an activity or service the app
 * starts is created from the intent it gave. Replies from the stand-in server arrive on background
 * threads, so waiting means running the main looper until the screen shows them.
 */
public final class Host {

    private Host() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A new device (its own ANDROID_ID, so its own guest count), then the launcher activity. */
    public static Activity launch() throws Exception {
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, UUID.randomUUID().toString());
        for (ProviderInfo provider : app().getPackageManager().getPackageInfo(app().getPackageName(), PackageManager.GET_PROVIDERS).providers)
            Robolectric.setupContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class), provider.authority);
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app().getPackageName());
        ResolveInfo launcher = app().getPackageManager().resolveActivity(main, 0);
        assertNotNull("no launcher activity", launcher);
        main.setClassName(app(), launcher.activityInfo.name);
        return start(Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), main);
    }

    public static <T extends Activity> T start(Class<T> cls, Intent intent) {
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        idle();
        return activity;
    }

    /** Opens the activity that the app asked for last, checking that it is the expected one. */
    public static <T extends Activity> T follow(Class<T> cls) {
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return start(cls, intent);
    }

    /** Creates the service that the app started last and hands it its start intent. */
    public static <T extends Service> T followService(Class<T> cls) {
        Intent intent = shadowOf(app()).getNextStartedService();
        assertNotNull("no service started", intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        T service = Robolectric.buildService(cls, intent).create().startCommand(0, 1).get();
        idle();
        return service;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (a reply has been shown), or fails. */
    public static void await(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    public static void click(View view) {
        assertNotNull(view);
        view.performClick();
        idle();
    }

    /**
     * Answers the sign-in screen that the app opened last, Google's or Facebook's, as the user
     * would by picking `account`: the result that screen hands back to the app. For Google that
     * is an account whose server auth code names the account (the token stand-in reads it); for
     * Facebook a login with an access token of that name.
     */
    public static void signIn(Activity activity, String account) throws Exception {
        Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
        Intent data;
        if (asked.getComponent().getClassName().equals(SignInHubActivity.class.getName())) {
            GoogleSignInAccount signedIn = GoogleSignInAccount.zaa(new JSONObject()
                    .put("email", account).put("serverAuthCode", account).put("obfuscatedIdentifier", account)
                    .put("expirationTime", String.valueOf(System.currentTimeMillis() / 1000 + 3600))
                    .put("grantedScopes", new JSONArray()).toString());
            data = new Intent().putExtra("googleSignInAccount", signedIn).putExtra("googleSignInStatus", Status.RESULT_SUCCESS);
        } else {
            assertEquals(FacebookActivity.class.getName(), asked.getComponent().getClassName());
            Object request = asked.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
            Date later = new Date(System.currentTimeMillis() + 3600000);
            AccessToken token = new AccessToken(account, "000000000000000", account + "-id",
                    Arrays.asList("email", "public_profile"), null, AccessTokenSource.FACEBOOK_APPLICATION_WEB, later, new Date(), later);
            Method tokenResult = Class.forName("com.facebook.login.LoginClient$Result")
                    .getDeclaredMethod("createTokenResult", request.getClass(), AccessToken.class);
            tokenResult.setAccessible(true);
            data = new Intent().putExtra("com.facebook.LoginFragment:Result", (android.os.Parcelable) tokenResult.invoke(null, request, token));
        }
        shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, data);
        idle();
    }
}
