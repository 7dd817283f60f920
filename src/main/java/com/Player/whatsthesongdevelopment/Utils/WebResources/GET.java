/*
 * Sends a GET with no body and no Authorization header; the reply reaches result tagged with type.
 */
package com.Player.whatsthesongdevelopment.Utils.WebResources;

import android.content.Context;

import com.Player.whatsthesongdevelopment.Utils.Utils;

/**
 * GET to the backend.
 */
public class GET extends WebRequest {

    public GET(Context context, String url, Utils.TYPE type, Result result) {
        super(url, "GET", null, null, type, result);
    }
}
