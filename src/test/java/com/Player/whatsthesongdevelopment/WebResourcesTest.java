/*
 * Checks rules the request classes share: each reports through Result.getWebResponse, and Reply
 * records the body, status and looper of that call so that await can require the callback on the
 * main thread. Status -1 means no reply yet, because a failed connection reports 0.
 */
package com.Player.whatsthesongdevelopment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.Player.whatsthesongdevelopment.Utils.Utils;
import com.Player.whatsthesongdevelopment.Utils.WebResources.GET;
import com.Player.whatsthesongdevelopment.Utils.WebResources.GET_TOKEN;
import com.Player.whatsthesongdevelopment.Utils.WebResources.Result;
import com.Player.whatsthesongdevelopment.Utils.WebResources.URI;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the request classes hold for every screen: status, body, failure, encoding. */
@RunWith(RobolectricTestRunner.class)
public class WebResourcesTest {

    /** What one request handed back, and on which thread. */
    private static class Reply implements Result {
        String body;
        int status = -1;
        Looper looper;

        @Override
        public void getWebResponse(String response, Utils.TYPE type, int statusCode) {
            body = response;
            status = statusCode;
            looper = Looper.myLooper();
        }
    }

    private static Reply await(Reply reply) {
        Host.await("a reply", () -> reply.status != -1);
        assertSame(Looper.getMainLooper(), reply.looper);
        return reply;
    }

    @Test
    public void unencodedQueryValuesReachTheServer() throws Exception {
        Reply reply = new Reply();
        // The query holds a raw space in This Week, so a 200 with a non-empty results array shows
        // that the request class encoded it.
        new GET(Host.app(), URI.www + "api/playlists/default_playlists/songs?name=This Week&limit=50", Utils.TYPE.LoadMore, reply).execute();
        assertEquals(200, await(reply).status);
        assertTrue(new JSONObject(reply.body).getJSONArray("results").length() > 0);
    }

    @Test
    public void refusalAndFailureReachTheCaller() throws Exception {
        Reply refused = new Reply();
        // An empty token gets 401, and that status reaches the caller rather than being dropped.
        new GET_TOKEN(Host.app(), URI.www + "api/playlists/user/", Utils.TYPE.PlaylistList, refused, "").execute();
        assertEquals(401, await(refused).status);

        Reply unreachable = new Reply();
        // Nothing listens on localhost port 9, so the connection fails and the caller still gets a
        // reply with status 0 and an empty body.
        new GET(Host.app(), "http://localhost:9/", Utils.TYPE.HomeList, unreachable).execute();
        assertEquals(0, await(unreachable).status);
        assertEquals("", unreachable.body);
    }
}
