package com.Player.whatsthesongdevelopment.Utils.WebResources;

import android.content.Context;

import com.Player.whatsthesongdevelopment.Utils.Utils;

import org.json.JSONObject;

/**
 * POST of a JSON body as the logged-in user.
 */
public class POST_TOKEN extends WebRequest {

    public POST_TOKEN(Context context, String url, JSONObject body, Utils.TYPE type, Result result, String token) {
        super(url, "POST", body, token, type, result);
    }
}
