/*
 * Sends an HTTP DELETE with no body and the given token in the Authorization header; the reply
 * reaches result tagged with type.
 */
package com.Player.whatsthesongdevelopment.Utils.WebResources;

import android.content.Context;

import com.Player.whatsthesongdevelopment.Utils.Utils;

/**
 * DELETE as the logged-in user.
 */
public class DELETE_TOKEN extends WebRequest {

    public DELETE_TOKEN(Context context, String url, Utils.TYPE type, Result result, String token) {
        super(url, "DELETE", null, token, type, result);
    }
}
