package com.Player.whatsthesongdevelopment.Utils.WebResources;

import android.content.Context;

import com.Player.whatsthesongdevelopment.Utils.Utils;

/**
 * GET to the backend as the logged-in user (token "" for guests).
 */
public class GET_TOKEN extends WebRequest {

    public GET_TOKEN(Context context, String url, Utils.TYPE type, Result result, String token) {
        super(url, "GET", null, token, type, result);
    }
}
