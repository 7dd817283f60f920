// Stand-in for Google's servers the app calls: Google Suggest (suggestqueries.google.com/complete/search),
// the YouTube Data API v3 (www.googleapis.com/youtube/v3/search and /videos) and the OAuth token endpoint
// (www.googleapis.com/oauth2/v4/token), all answered from the catalogue.
package server;

import org.json.JSONArray;
import org.json.JSONObject;
import server.StubServer.Req;
import server.StubServer.Res;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static server.StubServer.err;
import static server.StubServer.ok;

class Google {
    /** Access tokens issued by the token endpoint -> the e-mail address (the sign-in code) they stand for. */
    static final Map<String, String> accessTokens = new HashMap<>();
    final Catalogue cat;

    Google(Catalogue cat) { this.cat = cat; }

    Res handle(Req r) {
        switch (r.method + " " + r.path) {
            case "GET /complete/search": {
                String q = r.q("q").trim().toLowerCase();
                Set<String> out = new LinkedHashSet<>();
                for (JSONObject s : cat.songs.values())
                    for (String t : new String[]{s.getString("name"), cat.artistName(s)})
                        if (!q.isEmpty() && out.size() < 10 && t.toLowerCase().contains(q)) out.add(t);
                return ok(new JSONArray().put(r.q("q")).put(new JSONArray(out)));
            }
            case "GET /youtube/v3/search": {
                List<String> words = words(r.q("q"));
                List<JSONObject> hits = new ArrayList<>();
                Map<JSONObject, Integer> score = new HashMap<>();
                for (JSONObject s : cat.songs.values()) {
                    List<String> own = words(s.getString("name") + " " + cat.artistName(s));
                    int n = 0;
                    for (String w : words) if (own.contains(w)) n++;
                    if (n > 0) { hits.add(s); score.put(s, n); }
                }
                // Hits are ordered by how many query words also appear among the words of the song
                // name and artist name. Ties keep catalogue order, since List.sort is stable. The
                // YouTube Data API instead orders search results by its own relevance ranking.
                hits.sort((a, b) -> score.get(b) - score.get(a));
                JSONArray items = new JSONArray();
                for (JSONObject s : hits.subList(0, Math.min(hits.size(), StubServer.num(r.q.get("maxResults"), 5))))
                    items.put(new JSONObject().put("kind", "youtube#searchResult")
                            .put("id", new JSONObject().put("kind", "youtube#video").put("videoId", s.getString("youtube")))
                            .put("snippet", snippet(s)));
                return ok(new JSONObject().put("kind", "youtube#searchListResponse").put("items", items));
            }
            case "GET /youtube/v3/videos": {
                JSONArray items = new JSONArray();
                for (String id : r.q("id").split(",")) {
                    JSONObject s = cat.byYoutube.get(id.trim());
                    if (s != null)
                        items.put(new JSONObject().put("kind", "youtube#video").put("id", s.getString("youtube"))
                                .put("snippet", snippet(s))
                                .put("contentDetails", new JSONObject().put("duration", s.getString("duration")))
                                .put("statistics", new JSONObject().put("viewCount", String.valueOf(s.getLong("views")))));
                }
                return ok(new JSONObject().put("kind", "youtube#videoListResponse").put("items", items));
            }
            case "POST /oauth2/v4/token": {
                String code;
                if (r.contentType != null && r.contentType.startsWith("application/x-www-form-urlencoded")) {
                    code = "";
                    for (String kv : new String(r.body, StandardCharsets.UTF_8).split("&"))
                        if (kv.startsWith("code=")) code = StubServer.dec(kv.substring(5));
                } else code = r.json().optString("code");
                // Any non-blank code is accepted, and the new access token is mapped to the code
                // itself, which Backend's Google log-in then uses as the user's e-mail. Google's
                // token endpoint instead checks the code against the client id, secret and
                // redirect URI, and rejects unknown codes with invalid_grant.
                if (code.trim().isEmpty()) return new Res(400, new JSONObject().put("error", "invalid_grant"));
                String token = "ya29." + Backend.newToken();
                accessTokens.put(token, code.trim());
                return ok(new JSONObject().put("access_token", token).put("token_type", "Bearer").put("expires_in", 3600));
            }
            default: return err(404, "Not found.");
        }
    }

    JSONObject snippet(JSONObject s) {
        String artist = cat.artistName(s), pic = StubServer.img(s.getString("id"));
        JSONObject thumbnails = new JSONObject().put("high", new JSONObject().put("url", pic).put("width", 480).put("height", 360));
        // Only HD uploads have a maxres thumbnail: here, songs released from 2009 on.
        if (s.getString("release_date").compareTo("2009") >= 0)
            thumbnails.put("maxres", new JSONObject().put("url", pic).put("width", 1280).put("height", 720));
        return new JSONObject().put("title", artist + " - " + s.getString("name")).put("channelTitle", artist)
                .put("publishedAt", s.getString("release_date") + "T00:00:00.000Z")
                .put("description", s.getString("name") + " by " + artist + ", from the album " + s.getString("album") + ".")
                .put("thumbnails", thumbnails);
    }

    static List<String> words(String s) {
        List<String> w = new ArrayList<>(Arrays.asList(s.toLowerCase().split("[^\\p{L}\\p{N}]+")));
        w.removeIf(String::isEmpty);
        return w;
    }
}
