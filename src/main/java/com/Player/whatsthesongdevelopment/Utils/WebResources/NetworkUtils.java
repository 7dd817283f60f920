/*
 * Answers whether the device has a connected network, through a single shared instance.
 * getInstance creates that instance on its first call, and each call replaces its context with the
 * caller's application context, which isConnectedToInternet then uses.
 */
package com.Player.whatsthesongdevelopment.Utils.WebResources;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

    private static NetworkUtils instance;
    private Context context;

    public static NetworkUtils getInstance(Context context) {
        if (instance == null) {
            instance = new NetworkUtils();
        }
        // The application the caller runs in is the one whose network is asked about.
        instance.context = context.getApplicationContext();
        return instance;
    }

    public boolean isConnectedToInternet() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // No active network yields null and counts as offline; a network that is present but still
        // connecting also gives false.
        return networkInfo != null && networkInfo.isConnected();
    }
}
