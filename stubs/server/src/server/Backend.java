// Stand-in for the app's own backend (URI.www, api/users/... and api/playlists/...): guest counts, social
// log-in, user playlists and history kept in memory, and the catalogue endpoints served from data/catalogue.json.
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import server.StubServer.Res;

import static server.StubServer.err;
import static server.StubServer.ok;
import static server.StubServer.page;

class Backend {
    static final String USER_PLAYLIST = "userplaylist";
    static final Set<String> TOKEN_ENDPOINTS = Set.of("GET playlists/default_playlists/top/songs",
            "GET playlists/user/", "POST playlists/user/", "POST playlists/user/songs",
            "DELETE playlists/user/playlist/remove/song", "POST playlists/user/history",
            "GET playlists/user/history/get/recently_played", "GET playlists/user/history/get",
            "GET playlists/user/history/home", "DELETE playlists/user/history/clear",
            "DELETE playlists/user/favourite/clear", "GET playlists/user/audd_searched_song/count");

    static class Playlist {
        String id, name;
        List<String> songs = new ArrayList<>();
    }

    static class User {
        String email, first, last, token;
        Map<String, Playlist> playlists = new LinkedHashMap<>();
        List<JSONObject> history = new ArrayList<>(); // newest first
    }

    final Catalogue cat;
    final Map<String, Integer> guests = new HashMap<>();
    final Map<String, User> byEmail = new HashMap<>(), byToken = new HashMap<>(), byFacebook = new HashMap<>();
    int seq;
    static final SecureRandom random = new SecureRandom();

    Backend(Catalogue cat) { this.cat = cat; }

    static String newToken() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 40; i++) sb.append(Character.forDigit(random.nextInt(16), 16));
        return sb.toString();
    }

    Res handle(StubServer.Req r) {
        String p = r.path.substring("/api/".length()), key = r.method + " " + p;
        User u = r.auth != null && r.auth.startsWith("Token ") ? byToken.get(r.auth.substring(6).trim()) : null;
        if (TOKEN_ENDPOINTS.contains(key) && u == null) return err(401, "Invalid token.");
        if (key.startsWith("GET users/get/gest_user/count/")) {
            String device = StubServer.dec(p.substring("users/get/gest_user/count/".length()));
            return ok(new JSONObject().put("device_id", device).put("count", guests.getOrDefault(device, 0)));
        }
        switch (key) {
            case "POST users/update/gest_user/count": {
                String device = r.json().optString("device_id");
                if (device.isEmpty()) return err(400, "device_id is required.");
                guests.merge(device, 1, Integer::sum);
                return ok(new JSONObject().put("device_id", device).put("count", guests.get(device)));
            }
            case "POST users/rest-auth/google/": {
                String email = Google.accessTokens.get(r.json().optString("access_token"));
                if (email == null) return err(400, "Incorrect value for access_token.");
                return ok(login(user(email)));
            }
            case "POST users/rest-auth/facebook/": {
                String token = r.json().optString("access_token");
                if (token.isEmpty()) return err(400, "access_token is required.");
                if (!byFacebook.containsKey(token))
                    byFacebook.put(token, user("facebook.user" + (byFacebook.size() + 1) + "@example.com"));
                return ok(login(byFacebook.get(token)));
            }
            case "GET playlists/home": return ok(cat.feed(cat.home));
            case "GET playlists/trending/home": return ok(cat.feed(cat.trendingHome));
            case "GET playlists/chart/all": return ok(page(r, cat.allCats("chart")));
            case "GET playlists/decades/all": return ok(page(r, cat.allCats("decade")));
            case "GET playlists/genre/all": return ok(page(r, cat.allCats("genre")));
            case "GET playlists/artists/all": return ok(page(r, cat.allCats("artist")));
            case "GET playlists/mood/all": return ok(page(r, cat.allCats("mood")));
            case "GET playlists/songs":
            case "GET playlists/songs/trending": {
                List<String> ids;
                if (r.q("content_type").equals(USER_PLAYLIST)) {
                    if (u == null) return err(401, "Invalid token.");
                    Playlist pl = u.playlists.get(r.q("object_id"));
                    ids = pl == null ? null : pl.songs;
                } else ids = cat.songIds(r.q("content_type"), r.q("object_id"));
                if (ids == null) return err(404, "No such playlist.");
                JSONArray songs = cat.songsJson(ids);
                return ok(p.endsWith("trending") || !r.q.containsKey("limit") ? songs : page(r, songs));
            }
            case "GET playlists/default_playlists/songs":
            case "GET playlists/default_playlists/top/songs": {
                List<String> ids = cat.defaultPlaylist(r.q("name"));
                if (ids == null) return err(404, "No such playlist.");
                if (p.contains("/top/")) return ok(cat.songsJson(ids.subList(0, Math.min(10, ids.size()))));
                return ok(page(r, cat.songsJson(ids)));
            }
            case "GET playlists/user/": {
                JSONArray a = new JSONArray();
                for (Playlist pl : u.playlists.values()) a.put(playlistJson(pl));
                return ok(a);
            }
            case "POST playlists/user/": {
                String name = r.json().optString("name").trim();
                if (name.isEmpty()) return err(400, "name is required.");
                return new Res(201, playlistJson(newPlaylist(u, name)));
            }
            case "POST playlists/user/songs": {
                JSONObject b = r.json();
                JSONObject song = cat.song(b.optString("song_id"));
                if (song == null) return err(400, "Unknown song.");
                List<Playlist> targets = new ArrayList<>();
                for (String id : b.optString("playlist_ids").split(",")) {
                    Playlist pl = u.playlists.get(id.trim());
                    if (pl == null) return err(404, "No such playlist: " + id.trim());
                    targets.add(pl);
                }
                for (Playlist pl : targets) if (!pl.songs.contains(song.getString("id"))) pl.songs.add(song.getString("id"));
                return ok(new JSONObject().put("detail", "Song added."));
            }
            case "DELETE playlists/user/playlist/remove/song": {
                Playlist pl = u.playlists.get(r.q("playlist_id"));
                JSONObject song = cat.song(r.q("song_id"));
                if (pl == null || song == null || !pl.songs.remove(song.getString("id"))) return err(404, "Not in the playlist.");
                return ok(new JSONObject().put("detail", "Song removed."));
            }
            case "POST playlists/user/history": {
                JSONObject b = r.json(), info = b.optJSONObject("song_info", new JSONObject());
                String type = b.optString("type_of_history"), url = b.optString("url");
                if (!type.equals("recently_played") && !type.equals("audd_searched_song")) return err(400, "Bad type_of_history.");
                JSONObject song = cat.song(info.optString("song_id"));
                if (song == null) song = cat.song(url.substring(url.indexOf('=') + 1));
                JSONObject h = new JSONObject().put("id", song != null ? song.getString("id") : "h" + (++seq))
                        .put("name", b.optString("name")).put("url", url).put("song_info", info).put("type_of_history", type);
                u.history.removeIf(e -> e.getString("type_of_history").equals(type) && e.getString("url").equals(url));
                u.history.add(0, h);
                return ok(h);
            }
            // The full lists come oldest first: the Home card shows the last entry as the latest played.
            case "GET playlists/user/history/get/recently_played": return ok(oldestFirst(history(u, "recently_played", 1000)));
            case "GET playlists/user/history/get": return ok(oldestFirst(history(u, r.q("type_of_history"), 1000)));
            case "GET playlists/user/history/home":
                return ok(new JSONObject().put("audd_songs", history(u, "audd_searched_song", 10))
                        .put("recently_played_songs", history(u, "recently_played", 10)));
            case "DELETE playlists/user/history/clear": {
                String type = r.q("type_of_history");
                if (type.isEmpty()) return err(400, "type_of_history is required.");
                u.history.removeIf(e -> e.getString("type_of_history").equals(type));
                return ok(new JSONObject().put("detail", "History cleared."));
            }
            case "DELETE playlists/user/favourite/clear":
                for (Playlist pl : u.playlists.values()) if (pl.name.equals("Favourite")) pl.songs.clear();
                return ok(new JSONObject().put("detail", "Favourites cleared."));
            case "GET playlists/user/audd_searched_song/count":
                return ok(new JSONObject().put("count", history(u, "audd_searched_song", 1000000).length()));
            default: return err(404, "Not found.");
        }
    }

    /** The user of an e-mail address, made on first use with its own token and a "Favourite" playlist. */
    User user(String email) {
        User u = byEmail.get(email);
        if (u == null) {
            u = new User();
            u.email = email;
            String[] names = email.substring(0, email.indexOf('@') < 0 ? email.length() : email.indexOf('@')).split("\\.");
            u.first = cap(names[0]);
            List<String> rest = new ArrayList<>();
            for (int i = 1; i < names.length; i++) rest.add(cap(names[i]));
            u.last = String.join(" ", rest);
            u.token = newToken();
            newPlaylist(u, "Favourite");
            byEmail.put(email, u);
            byToken.put(u.token, u);
        }
        return u;
    }

    static String cap(String s) { return s.isEmpty() ? s : Character.toUpperCase(s.charAt(0)) + s.substring(1); }

    static JSONObject login(User u) {
        return new JSONObject().put("token", u.token).put("user",
                new JSONObject().put("email", u.email).put("first_name", u.first).put("last_name", u.last));
    }

    Playlist newPlaylist(User u, String name) {
        Playlist pl = new Playlist();
        pl.id = String.valueOf(++seq);
        pl.name = name;
        u.playlists.put(pl.id, pl);
        return pl;
    }

    static JSONObject playlistJson(Playlist pl) {
        return new JSONObject().put("id", pl.id).put("name", pl.name).put("content_type_name", USER_PLAYLIST);
    }

    static JSONArray oldestFirst(JSONArray newestFirst) {
        JSONArray a = new JSONArray();
        for (int i = newestFirst.length() - 1; i >= 0; i--) a.put(newestFirst.get(i));
        return a;
    }

    static JSONArray history(User u, String type, int max) {
        JSONArray a = new JSONArray();
        for (JSONObject e : u.history) if (e.getString("type_of_history").equals(type) && a.length() < max) a.put(e);
        return a;
    }
}
