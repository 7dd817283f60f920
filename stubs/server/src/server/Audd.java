// Stand-in for the AudD music recognition API (URI.audd): recognises an uploaded recording when its bytes equal
// a reference clip in data/clips/<song id>.3gp, and answers findLyrics with the catalogue's songs by an artist.
package server;

import org.json.JSONArray;
import org.json.JSONObject;
import server.StubServer.Req;
import server.StubServer.Res;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static server.StubServer.err;
import static server.StubServer.ok;

class Audd {
    final Catalogue cat;
    final Map<String, byte[]> clips = new LinkedHashMap<>(); // song id -> reference recording

    Audd(Catalogue cat, File dir) throws Exception {
        this.cat = cat;
        File[] files = dir.listFiles();
        for (File f : files == null ? new File[0] : files) {
            String id = f.getName().replaceFirst("\\..*$", "");
            if (cat.songs.containsKey(id)) clips.put(id, StubServer.read(f));
        }
    }

    Res handle(Req r) {
        switch (r.method + " " + r.path) {
            case "POST /audd/": {
                byte[] file = filePart(r);
                if (file == null) return new Res(400, new JSONObject().put("status", "error")
                        .put("error", new JSONObject().put("error_code", 700).put("error_message", "No file part named \"file\".")));
                JSONObject result = null;
                // Only a byte-for-byte copy of a reference clip is matched here, while the AudD
                // service identifies a song from how the recording sounds, so any other recording
                // of the same song gives a null result in this stub.
                for (Map.Entry<String, byte[]> c : clips.entrySet())
                    if (Arrays.equals(c.getValue(), file)) result = recognised(cat.songs.get(c.getKey()));
                return ok(new JSONObject().put("status", "success").put("result", result == null ? JSONObject.NULL : result));
            }
            case "GET /audd/findLyrics/": {
                // This stub compares q only with artist names, while AudD's findLyrics also
                // searches titles and lyric lines, so a title-only query finds nothing here.
                String q = r.q("q").trim().toLowerCase();
                JSONArray result = new JSONArray();
                for (JSONObject s : cat.songs.values()) {
                    String artist = cat.artistName(s).toLowerCase();
                    if (!q.isEmpty() && (q.contains(artist) || artist.contains(q)))
                        result.put(new JSONObject().put("title", s.getString("name")).put("artist", cat.artistName(s))
                                .put("full_title", s.getString("name") + " by " + cat.artistName(s))
                                .put("lyrics", s.getString("lyrics")).put("media", media(s).toString()));
                }
                return ok(new JSONObject().put("status", "success").put("result", result));
            }
            default: return err(404, "Not found.");
        }
    }

    JSONObject recognised(JSONObject s) {
        String id = s.getString("id");
        return new JSONObject().put("artist", cat.artistName(s)).put("title", s.getString("name"))
                .put("album", s.getString("album")).put("release_date", s.getString("release_date"))
                .put("deezer", new JSONObject()
                        .put("artist", new JSONObject().put("name", cat.artistName(s)).put("picture_big", StubServer.img(s.getString("artist"))))
                        .put("album", new JSONObject().put("title", s.getString("album")).put("cover_medium", StubServer.img(id))))
                .put("lyrics", new JSONObject().put("title", s.getString("name")).put("artist", cat.artistName(s))
                        .put("lyrics", s.getString("lyrics")).put("media", media(s).toString()));
    }

    /** The music-service links AudD gives in lyrics.media, as the app's providers name them. */
    JSONArray media(JSONObject s) {
        String slug = (cat.artistName(s) + "-" + s.getString("name")).toLowerCase().replaceAll("[^a-z0-9]+", "-");
        return new JSONArray()
                .put(new JSONObject().put("provider", "youtube").put("url", Catalogue.url(s)))
                .put(new JSONObject().put("provider", "apple_music").put("url", "https://music.apple.com/us/song/" + slug + "/" + s.getString("id")))
                .put(new JSONObject().put("provider", "spotify").put("url", "https://open.spotify.com/track/" + s.getString("youtube")))
                .put(new JSONObject().put("provider", "soundcloud").put("url", "https://soundcloud.com/" + slug));
    }

    /** The bytes of the multipart/form-data part named "file", or null. */
    static byte[] filePart(Req r) {
        Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(r.contentType == null ? "" : r.contentType);
        if (!m.find()) return null;
        String body = new String(r.body, StandardCharsets.ISO_8859_1); // one char per byte
        for (String part : body.split(Pattern.quote("--" + m.group(1)))) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0 || !Pattern.compile("(?is)[;\\s]name=\"file\"").matcher(part.substring(0, head)).find()) continue;
            String data = part.substring(head + 4);
            return (data.endsWith("\r\n") ? data.substring(0, data.length() - 2) : data).getBytes(StandardCharsets.ISO_8859_1);
        }
        return null;
    }
}
