/*
 * Builds the same request as GET, with no body and no token; callers pass the full address.
 */
package com.Player.whatsthesongdevelopment.Utils.WebResources;

import android.content.Context;

import com.Player.whatsthesongdevelopment.Utils.Utils;

/**
 * GET to the AudD api (URI.audd).
 */
public class GET_AUDD extends WebRequest {

    public GET_AUDD(Context context, String url, Utils.TYPE type, Result result) {
        super(url, "GET", null, null, type, result);
    }
}
