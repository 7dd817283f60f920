// Stand-in data for the backend, AudD and YouTube stand-ins: the song catalogue read from data/catalogue.json,
// and the JSON shapes (SONG, CAT) the app's backend replies carry.
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Catalogue {
    final Map<String, JSONObject> songs = new LinkedHashMap<>();
    final Map<String, JSONObject> byYoutube = new LinkedHashMap<>();
    final Map<String, JSONObject> artists = new LinkedHashMap<>();
    /** kind (chart, decade, genre, mood) -> id -> {"id","name","songs"} */
    final Map<String, Map<String, JSONObject>> collections = new LinkedHashMap<>();
    final JSONObject defaults, home, trendingHome;

    Catalogue(File file) throws Exception {
        JSONObject root = new JSONObject(new String(StubServer.read(file), StandardCharsets.UTF_8));
        for (Object o : root.getJSONArray("artists")) artists.put(((JSONObject) o).getString("id"), (JSONObject) o);
        for (Object o : root.getJSONArray("songs")) {
            JSONObject s = (JSONObject) o;
            songs.put(s.getString("id"), s);
            byYoutube.put(s.getString("youtube"), s);
        }
        JSONObject cols = root.getJSONObject("collections");
        for (String kind : cols.keySet()) {
            Map<String, JSONObject> m = new LinkedHashMap<>();
            for (Object o : cols.getJSONArray(kind)) m.put(((JSONObject) o).getString("id"), (JSONObject) o);
            collections.put(kind, m);
        }
        defaults = root.getJSONObject("default_playlists");
        home = root.getJSONObject("home");
        trendingHome = root.getJSONObject("trending_home");
    }

    String artistName(JSONObject song) { return artists.get(song.getString("artist")).getString("name"); }
    static String url(JSONObject song) { return "https://www.youtube.com/watch?v=" + song.getString("youtube"); }

    /** A song by catalogue id or by its YouTube id, or null. */
    JSONObject song(String id) { return songs.containsKey(id) ? songs.get(id) : byYoutube.get(id); }

    /** SONG+INFO: {"thumb_nail","name","url","id","song_info":{...}} */
    JSONObject songJson(JSONObject s) {
        String artist = s.getString("artist");
        return new JSONObject().put("id", s.getString("id")).put("name", s.getString("name")).put("url", url(s))
                .put("thumb_nail", StubServer.img(s.getString("id")))
                .put("song_info", new JSONObject().put("artist_name", artistName(s)).put("artist_image", StubServer.img(artist))
                        .put("content_url", StubServer.img(s.getString("id"))).put("album", s.getString("album"))
                        .put("song_id", s.getString("id")));
    }

    JSONArray songsJson(List<String> ids) {
        JSONArray a = new JSONArray();
        for (String id : ids) a.put(songJson(songs.get(id)));
        return a;
    }

    /** CAT: {"thumb_nail","name","id","content_type_name"}; kind is chart, decade, genre, mood or artist. */
    JSONObject catJson(String kind, String id) {
        JSONObject c = kind.equals("artist") ? artists.get(id) : collections.get(kind).get(id);
        return new JSONObject().put("id", id).put("name", c.getString("name")).put("content_type_name", kind)
                .put("thumb_nail", StubServer.img(id));
    }

    JSONArray allCats(String kind) {
        JSONArray a = new JSONArray();
        for (String id : (kind.equals("artist") ? artists : collections.get(kind)).keySet()) a.put(catJson(kind, id));
        return a;
    }

    /** Song ids of a catalogue chart/decade/genre/mood/artist, or null when there is no such one. */
    List<String> songIds(String kind, String id) {
        List<String> ids = new ArrayList<>();
        if (kind.equals("artist")) {
            if (!artists.containsKey(id)) return null;
            for (JSONObject s : songs.values()) if (s.getString("artist").equals(id)) ids.add(s.getString("id"));
            return ids;
        }
        JSONObject c = collections.containsKey(kind) ? collections.get(kind).get(id) : null;
        if (c == null) return null;
        for (Object o : c.getJSONArray("songs")) ids.add((String) o);
        return ids;
    }

    List<String> defaultPlaylist(String name) {
        if (!defaults.has(name)) return null;
        List<String> ids = new ArrayList<>();
        for (Object o : defaults.getJSONArray(name)) ids.add((String) o);
        return ids;
    }

    /** The home or trending/home reply: each key of the data set becomes a list of SONG+INFO or CAT. */
    JSONObject feed(JSONObject set) {
        JSONObject out = new JSONObject();
        for (String key : set.keySet()) {
            JSONObject part = set.getJSONObject(key);
            String kind = part.getString("kind");
            JSONArray a = new JSONArray();
            for (Object id : part.getJSONArray("ids"))
                a.put(kind.equals("song") ? songJson(songs.get((String) id)) : catJson(kind, (String) id));
            out.put(key, a);
        }
        return out;
    }
}
