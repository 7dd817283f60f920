package com.Player.whatsthesongdevelopment.Utils.WebResources;

import com.Player.whatsthesongdevelopment.Utils.Utils;

/**
 * Receives the reply of a web request on the UI thread: the body, the TYPE the request was
 * started with, and the HTTP status code (0 when no reply came).
 */
public interface Result {
    void getWebResponse(String response, Utils.TYPE type, int statusCode);
}
