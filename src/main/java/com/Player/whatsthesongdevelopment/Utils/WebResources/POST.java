/*
 * Sends body with POST and no Authorization header; WebRequest.writeBody sets the JSON content
 * type and writes the body.
 */
package com.Player.whatsthesongdevelopment.Utils.WebResources;

import android.content.Context;

import com.Player.whatsthesongdevelopment.Utils.Utils;

import org.json.JSONObject;

/**
 * POST of a JSON body.
 */
public class POST extends WebRequest {

    public POST(Context context, String url, JSONObject body, Utils.TYPE type, Result result) {
        super(url, "POST", body, null, type, result);
    }
}
