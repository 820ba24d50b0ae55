// STAND-IN (local runs and tests only) for every host the app calls: plex.tv sign-in (PIN create/poll, the
// user's link action as done on another device: POST /link?code=, resources, user); the media server (library,
// hubs, search, watched state, timeline, stream selection, transcode, photos, media bytes, music, live TV DVR;
// recordings are library section 4); the lyrics service (/api/get, /api/search); the update manifest
// (/tv/<name>.json from update.json) and the install ping (POST /ping counts, GET /ping reads).
// The server listens on two ports, listed as two connections of the one server; refuse(uri) closes one.
// Replies are computed from data.json beside this file and the request; state changes stay in memory.
// In-process: StandIn s = StandIn.start(); s.base; s.close(). Alone: see the README, "Stand-ins".
package standin;

import com.sun.net.httpserver.*;
import java.io.*;
import java.net.*;
import java.nio.file.*;
import java.time.*;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.regex.*;
import java.util.stream.Collectors;
import java.util.zip.*;
import org.json.*;

import static java.nio.charset.StandardCharsets.UTF_8;

public final class StandIn implements AutoCloseable {
  /** http://127.0.0.1:port; the app is pointed here by -Dalvato.standin=base (dev.alvato.tv.StandInHosts). */
  public final String base;
  /** Every connection the server lists, base first; each answers the same until refuse(uri) closes it. */
  public final List<String> connections;
  /** The server's token (as /api/v2/resources gives it); media server requests need a token issued here. */
  public final String accessToken = newToken();
  public volatile Path updateFile; // the update manifests, read at each request
  public volatile int pinSeconds = 900; // lifetime of new PINs
  public volatile boolean failDirect; // media part files answer 500, so direct play fails
  public volatile boolean down; // while set, every request answers 503 (a server error)

  private static final long SEG = 6000; // HLS segment length, ms
  private static final Map<String, String> TYPES = Map.of("1", "movie", "2", "show", "3", "season", "4", "episode",
    "8", "artist", "9", "album", "10", "track", "15", "playlist", "18", "collection");
  private static final Set<String> INTERNAL = Set.of("id", "parent", "section", "genres", "roles", "audio", "subs",
    "markers", "chapters", "lrc", "items", "hidden", "height", "hdr", "acodec", "selAudio", "selSub");
  private final Map<String, HttpServer> listeners = new LinkedHashMap<>();
  private final JSONObject data, dvr;
  private final List<JSONObject> sections;
  private final Map<String, JSONObject> items = new LinkedHashMap<>();
  private final Map<String, String> genreKeys = new HashMap<>();
  private final Set<String> tokens = new HashSet<>(Set.of(accessToken));
  private final Map<Long, JSONObject> pins = new LinkedHashMap<>();
  private final Map<String, JSONObject> sessions = new HashMap<>();
  private final Map<String, JSONObject> subscriptions = new LinkedHashMap<>();
  private final Map<String, Integer> pings = new TreeMap<>();
  private long nextPin = 40000 + new Random().nextInt(9000), nextSub = 1;

  public static StandIn start() throws IOException { return start(0); }

  /** Port 0 takes a free port. Data comes from -Dstandin.dir (default stubs/server, from the project root). */
  public static StandIn start(int port) throws IOException {
    return new StandIn(Path.of(System.getProperty("standin.dir", "stubs/server")), port);
  }

  public static void main(String[] args) throws Exception {
    StandIn s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
    System.out.println("Stand-in server at " + String.join(" and ", s.connections) + " (run the app with -Dalvato.standin=" + s.base
      + "; link a PIN: curl -X POST '" + s.base + "/link?code=CODE')");
    Thread.currentThread().join();
  }

  private StandIn(Path dir, int port) throws IOException {
    try {
      data = new JSONObject(Files.readString(dir.resolve("data.json")));
    } catch (JSONException e) { throw new IOException(e); }
    dvr = data.optJSONObject("dvr");
    sections = objects(data.optJSONArray("sections"));
    updateFile = dir.resolve("update.json");
    JSONArray a = data.optJSONArray("items");
    for (int i = 0; i < a.length(); i++) items.put(a.optJSONObject(i).optString("id"), a.optJSONObject(i));
    TreeSet<String> genres = new TreeSet<>();
    for (JSONObject r : items.values()) {
      JSONObject top = r;
      while (parent(top) != null) top = parent(top);
      if (!r.has("section") && top.has("section")) put(r, "section", top.optString("section"));
      genres.addAll(list(r, "genres"));
    }
    for (String g : genres) genreKeys.put(g, String.valueOf(genreKeys.size() + 1));
    for (int p : new int[] {port, 0}) {
      HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), p), 0);
      server.setExecutor(Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "standin"); t.setDaemon(true); return t; }));
      server.createContext("/", this::handle);
      server.start();
      listeners.put("http://127.0.0.1:" + server.getAddress().getPort(), server);
    }
    connections = List.copyOf(listeners.keySet());
    base = connections.get(0);
  }

  @Override public void close() { listeners.values().forEach(l -> l.stop(0)); }

  /** The connection at uri goes away: its port refuses connections from now on, the others keep answering. */
  public void refuse(String uri) { listeners.get(uri).stop(0); }

  /** Install pings received so far (GET /ping gives the same by event). */
  public synchronized int pingCount() { return pings.values().stream().mapToInt(Integer::intValue).sum(); }

  // ---- HTTP plumbing ----

  private static final class Fail extends RuntimeException { final int code; Fail(int c, String m) { super(m); code = c; } }

  private record Reply(int code, String type, byte[] body, long mp3Ms) {}

  private static final class Req {
    final String method, path; final Headers h; final byte[] body; final Map<String, String> q = new HashMap<>(); Matcher m;
    Req(HttpExchange ex) throws IOException {
      method = ex.getRequestMethod(); path = ex.getRequestURI().getPath(); h = ex.getRequestHeaders();
      body = ex.getRequestBody().readAllBytes();
      String raw = ex.getRequestURI().getRawQuery();
      if (raw != null) for (String kv : raw.split("&")) {
        int i = kv.indexOf('=');
        if (!kv.isEmpty()) q.put(dec(i < 0 ? kv : kv.substring(0, i)), i < 0 ? "" : dec(kv.substring(i + 1)));
      }
    }
    boolean at(String methods, String re) {
      if (!methods.contains(method)) return false;
      m = Pattern.compile(re).matcher(path);
      return m.matches();
    }
    String g(int i) { return m.group(i); }
    /** A query parameter, else the header of that name. */
    String p(String k) { String v = q.get(k); return v != null ? v : h.getFirst(k); }
    String need(String k) { String v = p(k); if (v == null || v.isBlank()) throw new Fail(400, "missing " + k); return v.trim(); }
    long num(String k, long def) {
      String v = p(k);
      try { return v == null || v.isBlank() ? def : (long) Double.parseDouble(v.trim()); }
      catch (NumberFormatException e) { throw new Fail(400, "bad " + k); }
    }
    String token() { String t = p("X-Plex-Token"); return t == null ? "" : t; }
  }

  private void handle(HttpExchange ex) throws IOException {
    Reply r;
    try {
      Req q = new Req(ex);
      if (down) throw new Fail(503, "down");
      synchronized (this) { r = route(q); }
    } catch (Fail f) {
      r = json(f.code, o("error", f.getMessage()));
    } catch (JSONException | IllegalArgumentException e) {
      r = json(400, o("error", String.valueOf(e.getMessage())));
    } catch (Exception e) {
      r = json(500, o("error", e.toString()));
    }
    ex.getResponseHeaders().set("Content-Type", r.type);
    try (OutputStream out = ex.getResponseBody()) {
      if (r.mp3Ms > 0) {
        long frames = (r.mp3Ms + 35) / 36;
        ex.sendResponseHeaders(r.code, frames * MP3_FRAME.length);
        for (long i = 0; i < frames; i++) out.write(MP3_FRAME);
      } else {
        ex.sendResponseHeaders(r.code, r.body.length == 0 ? -1 : r.body.length);
        out.write(r.body);
      }
    } catch (IOException gone) { /* the client stopped reading */ }
  }

  private Reply route(Req q) throws Exception {
    // ---- plex.tv ----
    if (q.at("POST", "/api/v2/pins")) return createPin(q);
    if (q.at("GET", "/api/v2/pins/(\\d+)")) return json(200, pin(Long.parseLong(q.g(1))));
    if (q.at("POST", "/link")) return link(q.need("code"));
    if (q.at("GET", "/api/v2/(resources|user)")) {
      if (!tokens.contains(q.token())) throw new Fail(401, "Unauthorized");
      return json(200, q.g(1).equals("user") ? user() : new JSONArray().put(o("name", server("name"),
        "product", "Media Server", "productVersion", server("version"), "clientIdentifier", server("machineIdentifier"),
        "provides", "server", "owned", true, "presence", true, "accessToken", accessToken,
        "connections", connections.stream().map(c -> o("protocol", "http", "address", "127.0.0.1",
          "port", Integer.parseInt(c.substring(c.lastIndexOf(':') + 1)), "uri", c, "local", true, "relay", false)).toList())));
    }
    // ---- lyrics service, update manifest, install ping ----
    if (q.at("GET", "/api/(get|search)")) return lyrics(q);
    if (q.at("GET", "/tv/([\\w.-]+)\\.json")) {
      JSONObject m = new JSONObject(Files.readString(updateFile)).optJSONObject(q.g(1));
      if (m == null) throw new Fail(404, "no manifest " + q.g(1));
      return json(200, m);
    }
    if (q.at("GET", "/tv/([\\w.-]+\\.apk)")) {
      if (!Files.readString(updateFile).contains("/" + q.g(1) + "\"")) throw new Fail(404, "no such package");
      return new Reply(200, "application/vnd.android.package-archive", zip(q.g(1)), 0);
    }
    if (q.at("POST", "/ping")) {
      JSONObject b = new JSONObject(new String(q.body, UTF_8));
      String ev = b.optString("event");
      if (b.optString("app").isBlank() || b.optString("iid").isBlank() || !Set.of("install", "open").contains(ev))
        throw new Fail(400, "app, iid and event (install|open) are required");
      pings.merge(ev, 1, Integer::sum);
      return json(200, o("ok", true, "count", pingCount()));
    }
    if (q.at("GET", "/ping")) return json(200, o("count", pingCount(), "events", new JSONObject(pings)));
    // ---- media server ----
    if (q.at("GET", "/identity")) return mc(o("size", 0, "claimed", true, "machineIdentifier", server("machineIdentifier"), "version", server("version")));
    if (q.at("GET", "/users/[^/]+/avatar")) return png(q.path, 240, 240);
    if (!tokens.contains(q.token())) throw new Fail(401, "Unauthorized");
    if (q.at("GET", "/library/sections")) return mc(o("size", sections.size(), "Directory", sections));
    if (q.at("GET", "/library/sections/(\\w+)/(all|genre|firstCharacter|collections|recentlyAdded)")) return section(q);
    if (q.at("GET", "/library/collections/(\\d+)/children")) {
      if (!item(q.g(1)).optString("type").equals("collection")) throw new Fail(404, "not a collection");
      return page(q, kids(item(q.g(1))));
    }
    if (q.at("GET", "/library/metadata/(\\d+)")) return mc(o("size", 1, "Metadata", metas(List.of(item(q.g(1))))));
    if (q.at("GET", "/library/metadata/(\\d+)/(children|allLeaves|onDeck)")) {
      JSONObject r = item(q.g(1));
      if (q.g(2).equals("onDeck")) { JSONObject e = onDeck(r); return mc(o("size", e == null ? 0 : 1, "Metadata", e == null ? List.of() : List.of(meta(e)))); }
      return page(q, q.g(2).equals("children") ? kids(r) : leaves(r));
    }
    if (q.at("GET", "/hubs/continueWatching")) {
      List<JSONObject> cw = continueWatching();
      return mc(o("size", 1, "Hub", List.of(o("hubIdentifier", "home.continue", "title", "Continue Watching", "type", "mixed", "size", cw.size(), "Metadata", metas(cw)))));
    }
    if (q.at("GET", "/hubs/search")) {
      String query = q.need("query");
      JSONArray hubs = new JSONArray();
      for (String t : List.of("movie", "show", "episode", "artist", "album", "track", "playlist", "collection")) {
        List<JSONObject> hit = search(query, t);
        hit = hit.subList(0, (int) Math.min(hit.size(), q.num("limit", 10)));
        if (!hit.isEmpty()) hubs.put(o("hubIdentifier", "search." + t, "title", Character.toUpperCase(t.charAt(0)) + t.substring(1) + "s", "type", t, "size", hit.size(), "Metadata", metas(hit)));
      }
      return mc(o("size", hubs.length(), "Hub", hubs));
    }
    if (q.at("GET", "/search")) return page(q, search(q.need("query"), null));
    if (q.at("GET,PUT", "/:/(scrobble|unscrobble)")) {
      boolean on = q.g(1).equals("scrobble");
      for (JSONObject l : leaves(item(q.need("key")))) watched(l, on);
      return empty();
    }
    if (q.at("GET,POST", "/:/(timeline|progress)")) return timeline(q);
    if (q.at("PUT", "/actions/removeFromContinueWatching|/library/collections/continueWatching/items")) {
      put(item(q.need("ratingKey")), "hidden", true);
      return empty();
    }
    if (q.at("PUT", "/library/parts/(\\d+)")) return selectStreams(q, byPart(q.g(1)));
    if (q.at("GET", "/library/parts/(\\d+)/indexes/sd")) {
      JSONObject r = byPart(q.g(1));
      if (r.optString("type").equals("track")) throw new Fail(404, "no indexes");
      JSONArray idx = new JSONArray();
      long dur = r.optLong("duration"), step = Math.max(10000, dur / 100);
      for (long t = 0; t < dur; t += step) idx.put(o("index", t, "thumb", q.path + "/" + t));
      return mc(o("size", idx.length(), "Indexes", idx));
    }
    if (q.at("GET", "/library/parts/(\\d+)/\\d+/file\\.\\w+")) {
      if (failDirect) throw new Fail(500, "part unreadable");
      return mp3(byPart(q.g(1)).optLong("duration"));
    }
    if (q.at("GET", "/library/streams/(\\d+)")) return streamFile(q.g(1));
    if (q.at("GET", "/video/:/transcode/universal/(decision|start\\.m3u8|stop)")) return transcode(q);
    if (q.at("GET", "/video/:/transcode/universal/session/([^/]+)/base/(\\d+)\\.mp3")) {
      JSONObject s = sessions.get(q.g(1));
      if (s == null || !s.has("ratingKey")) throw new Fail(404, "no session " + q.g(1));
      long left = item(s.optString("ratingKey")).optLong("duration") - s.optLong("offset") - Long.parseLong(q.g(2)) * SEG;
      if (left <= 0) throw new Fail(404, "past the end");
      return mp3(Math.min(SEG, left));
    }
    if (q.at("GET", "/music/:/transcode/universal/start\\.mp3")) {
      JSONObject r = item(q.need("path").replaceFirst("^/library/metadata/", ""));
      if (!playable(r)) throw new Fail(400, "not playable");
      return mp3(r.optLong("duration"));
    }
    if (q.at("GET", "/photo/:/transcode")) return png(q.need("url"), q.num("width", 320), q.num("height", 320));
    if (q.at("GET", "/library/metadata/\\d+/(thumb|art|clearLogo)/\\d+|/playlists/\\d+/composite/\\d+"
      + "|/library/parts/\\d+/indexes/sd/\\d+|/livetv/channels/[^/]+/thumb")) return png(q.path, 240, 240);
    if (q.at("GET", "/playlists")) {
      String type = q.p("playlistType");
      return page(q, items.values().stream().filter(r -> r.optString("type").equals("playlist")
        && (type == null || type.equals(playlistType(r)))).collect(Collectors.toList()));
    }
    if (q.at("GET", "/playlists/(\\d+)/items")) {
      JSONObject r = item(q.g(1));
      if (!r.optString("type").equals("playlist")) throw new Fail(404, "not a playlist");
      return page(q, kids(r));
    }
    return live(q);
  }

  // ---- plex.tv ----

  private Reply createPin(Req q) {
    String cid = q.need("X-Plex-Client-Identifier");
    long id = nextPin++;
    StringBuilder code = new StringBuilder();
    Random rnd = new Random();
    for (int i = 0; i < 4; i++) code.append("ABCDEFGHJKLMNPQRSTUVWXYZ23456789".charAt(rnd.nextInt(32)));
    Instant now = Instant.now();
    JSONObject p = o("id", id, "code", code.toString(), "product", q.p("X-Plex-Product"), "trusted", false,
      "clientIdentifier", cid, "expiresIn", pinSeconds, "createdAt", now.toString(),
      "expiresAt", now.plusSeconds(pinSeconds).toString(), "authToken", JSONObject.NULL);
    pins.put(id, p);
    return json(201, p);
  }

  /** The PIN with its remaining lifetime; an unknown or expired PIN is a 404. */
  private JSONObject pin(long id) {
    JSONObject p = pins.get(id);
    Duration left = p == null ? Duration.ZERO : Duration.between(Instant.now(), Instant.parse(p.optString("expiresAt")));
    if (p == null || left.isNegative() || left.isZero()) throw new Fail(404, "Not Found");
    return put(p, "expiresIn", left.getSeconds());
  }

  /** What the user does on another device: enter the code shown on the TV. */
  private Reply link(String code) {
    JSONObject p = pins.values().stream().filter(x -> x.optString("code").equalsIgnoreCase(code))
      .reduce((a, b) -> b).orElseThrow(() -> new Fail(404, "unknown code"));
    pin(p.optLong("id"));
    if (p.isNull("authToken")) {
      String t = newToken();
      tokens.add(t);
      put(p, "authToken", t);
      put(p, "account", o("title", user().optString("title")));
    }
    return json(200, o("linked", true, "id", p.optLong("id")));
  }

  private JSONObject user() {
    JSONObject u = data.optJSONObject("user");
    return o("id", u.optLong("id"), "uuid", "u" + u.optLong("id"), "username", u.optString("username"), "title", u.optString("title"),
      "email", u.optString("email"), "thumb", "https://plex.tv/users/u" + u.optLong("id") + "/avatar");
  }

  private String server(String k) { return data.optJSONObject("server").optString(k); }

  // ---- library ----

  private JSONObject item(String id) {
    JSONObject r = items.get(id);
    if (r == null) throw new Fail(404, "no item " + id);
    return r;
  }

  private JSONObject parent(JSONObject r) { return r == null ? null : items.get(r.optString("parent")); }

  private static boolean playable(JSONObject r) { return Set.of("movie", "episode", "track").contains(r.optString("type")); }

  /** Children in order: a season's episodes, an album's tracks; a collection's or playlist's members. */
  private List<JSONObject> kids(JSONObject r) {
    if (r.has("items")) return list(r, "items").stream().map(this::item).collect(Collectors.toList());
    String id = r.optString("id");
    return items.values().stream().filter(c -> id.equals(c.optString("parent")))
      .sorted(Comparator.comparingInt(c -> c.optInt("index"))).collect(Collectors.toList());
  }

  private List<JSONObject> leaves(JSONObject r) {
    if (playable(r)) return List.of(r);
    return kids(r).stream().flatMap(k -> leaves(k).stream()).collect(Collectors.toList());
  }

  private boolean watched(JSONObject r) {
    List<JSONObject> l = leaves(r);
    return !l.isEmpty() && l.stream().allMatch(x -> x.optInt("viewCount") > 0);
  }

  private void watched(JSONObject leaf, boolean on) {
    put(leaf, "viewCount", on ? leaf.optInt("viewCount") + 1 : 0);
    leaf.remove("viewOffset");
    if (on) put(leaf, "lastViewedAt", Instant.now().getEpochSecond());
  }

  private JSONObject byPart(String partId) {
    long pid = Long.parseLong(partId);
    JSONObject r = items.get(String.valueOf(pid / 10));
    if (pid % 10 != 1 || r == null || !playable(r)) throw new Fail(404, "no part " + partId);
    return r;
  }

  private String sortTitle(JSONObject r) {
    return r.has("titleSort") ? r.optString("titleSort") : r.optString("title").replaceFirst("(?i)^(the|an|a) ", "");
  }

  private Reply section(Req q) {
    String key = q.g(1);
    JSONObject s = sections.stream().filter(x -> x.optString("key").equals(key)).findFirst().orElseThrow(() -> new Fail(404, "no section " + key));
    String main = s.optString("type");
    String type = switch (q.g(2)) {
      case "collections" -> "collection";
      case "recentlyAdded" -> Map.of("show", "episode", "artist", "album").getOrDefault(main, main);
      default -> q.p("type") == null ? main : TYPES.getOrDefault(q.p("type"), q.p("type"));
    };
    List<JSONObject> in = filter(q, items.values().stream()
      .filter(r -> key.equals(r.optString("section")) && type.equals(r.optString("type"))).collect(Collectors.toList()));
    if (q.g(2).equals("genre")) {
      TreeSet<String> names = new TreeSet<>();
      in.forEach(r -> names.addAll(list(r, "genres")));
      return mc(o("size", names.size(), "Directory", names.stream().map(n -> o("key", genreKeys.get(n), "title", n,
        "fastKey", "/library/sections/" + key + "/all?genre=" + genreKeys.get(n))).collect(Collectors.toList())));
    }
    if (q.g(2).equals("firstCharacter")) {
      TreeMap<String, Integer> n = new TreeMap<>();
      for (JSONObject r : in) {
        String t = sortTitle(r);
        char c = t.isEmpty() ? '#' : Character.toUpperCase(t.charAt(0));
        n.merge(Character.isLetter(c) ? String.valueOf(c) : "#", 1, Integer::sum);
      }
      return mc(o("size", n.size(), "Directory", n.entrySet().stream()
        .map(e -> o("key", e.getKey(), "title", e.getKey(), "size", e.getValue())).collect(Collectors.toList())));
    }
    String sort = q.g(2).equals("recentlyAdded") ? "addedAt:desc" : q.p("sort");
    return page(q, sorted(in, sort), "librarySectionID", key, "librarySectionTitle", s.optString("title"));
  }

  private List<JSONObject> filter(Req q, List<JSONObject> in) {
    String genre = q.p("genre"), title = q.p("title"), artist = q.p("artist.id");
    boolean unwatched = "1".equals(q.p("unwatched"));
    return in.stream().filter(r -> (!unwatched || !watched(r))
      && (genre == null || list(r, "genres").stream().anyMatch(g -> g.equalsIgnoreCase(genre) || genre.equals(genreKeys.get(g))))
      && (title == null || r.optString("title").toLowerCase().contains(title.toLowerCase()))
      && (artist == null || artist.equals(r.optString("parent")) || artist.equals(parent(r) == null ? null : parent(r).optString("parent")))).collect(Collectors.toList());
  }

  /** "field:asc|desc" (titleSort, addedAt, year, rating, lastViewedAt, ...) or "random". */
  private List<JSONObject> sorted(List<JSONObject> in, String sort) {
    List<JSONObject> out = new ArrayList<>(in);
    if (sort == null || sort.isBlank()) sort = "titleSort";
    if (sort.startsWith("random")) { Collections.shuffle(out); return out; }
    String[] f = sort.split(",")[0].split(":");
    Comparator<JSONObject> c = f[0].startsWith("title") ? Comparator.comparing(this::sortTitle, String.CASE_INSENSITIVE_ORDER)
      : Comparator.comparingDouble(r -> r.optDouble(f[0], 0));
    out.sort(f.length > 1 && f[1].equals("desc") ? c.reversed() : c);
    return out;
  }

  private Reply page(Req q, List<JSONObject> all, Object... extra) {
    int n = all.size(), start = (int) Math.min(Math.max(0, q.num("X-Plex-Container-Start", 0)), n);
    List<JSONObject> sub = all.subList(start, (int) Math.min(n, start + Math.max(0, q.num("X-Plex-Container-Size", n))));
    JSONObject c = o(extra);
    return mc(put(put(put(put(c, "size", sub.size()), "totalSize", n), "offset", start), "Metadata", metas(sub)));
  }

  private List<JSONObject> search(String query, String type) {
    String s = query.toLowerCase().trim();
    Set<String> types = Set.of("movie", "show", "episode", "artist", "album", "track", "playlist", "collection");
    return items.values().stream().filter(r -> (type == null ? types.contains(r.optString("type")) : type.equals(r.optString("type")))
        && r.optString("title").toLowerCase().contains(s))
      .sorted(Comparator.comparing(r -> !r.optString("title").toLowerCase().startsWith(s))).collect(Collectors.toList());
  }

  /** The show's next episode: the one in progress, else the first unwatched after the last watched. */
  private JSONObject onDeck(JSONObject show) {
    List<JSONObject> eps = leaves(show);
    for (JSONObject e : eps) if (e.optLong("viewOffset") > 0) return e;
    int last = -1;
    for (int i = 0; i < eps.size(); i++) if (eps.get(i).optInt("viewCount") > 0) last = i;
    for (int i = last + 1; i < eps.size(); i++) if (eps.get(i).optInt("viewCount") == 0) return eps.get(i);
    return null;
  }

  /** In-progress movies and episodes, and the next episode of shows being watched; latest first; removed ones left out. */
  private List<JSONObject> continueWatching() {
    Map<JSONObject, Long> at = new LinkedHashMap<>();
    for (JSONObject r : items.values()) {
      String t = r.optString("type");
      if ((t.equals("movie") || t.equals("episode")) && r.optLong("viewOffset") > 0) at.put(r, r.optLong("lastViewedAt"));
      if (t.equals("show")) {
        long seen = leaves(r).stream().mapToLong(e -> e.optLong("lastViewedAt")).max().orElse(0);
        JSONObject next = onDeck(r);
        if (seen > 0 && next != null) at.putIfAbsent(next, seen);
      }
    }
    at.keySet().removeIf(r -> r.optBoolean("hidden"));
    return at.entrySet().stream().sorted(Map.Entry.<JSONObject, Long>comparingByValue().reversed())
      .map(Map.Entry::getKey).collect(Collectors.toList());
  }

  /** Playback reports: the offset is kept as the resume point; past 90% the item counts as watched. */
  private Reply timeline(Req q) {
    String key = q.p("ratingKey") != null ? q.p("ratingKey") : q.need("key").replaceFirst("^/library/metadata/", "");
    JSONObject r = item(key);
    String state = q.need("state");
    if (!Set.of("playing", "paused", "stopped", "buffering").contains(state)) throw new Fail(400, "bad state " + state);
    long time = q.num("time", -1), dur = r.optLong("duration");
    if (time < 0) throw new Fail(400, "missing time");
    if (dur > 0 && time >= dur * 9 / 10) {
      if (r.has("viewOffset") || r.optInt("viewCount") == 0) watched(r, true);
    } else if (time > 0) {
      put(r, "viewOffset", time);
      put(r, "lastViewedAt", Instant.now().getEpochSecond());
    }
    r.remove("hidden");
    return empty();
  }

  private Reply selectStreams(Req q, JSONObject r) {
    String a = q.p("audioStreamID"), s = q.p("subtitleStreamID");
    if (a != null && streams(r).stream().noneMatch(x -> x.optInt("streamType") == 2 && x.optString("id").equals(a))) throw new Fail(400, "no audio stream " + a);
    if (s != null && !s.equals("0") && streams(r).stream().noneMatch(x -> x.optInt("streamType") == 3 && x.optString("id").equals(s))) throw new Fail(400, "no subtitle stream " + s);
    if (a != null) put(r, "selAudio", a);
    if (s != null) put(r, "selSub", s);
    return empty();
  }

  private Reply streamFile(String sid) {
    JSONObject r = items.get(String.valueOf(Long.parseLong(sid) / 100));
    JSONObject s = r == null ? null : streams(r).stream().filter(x -> x.optString("id").equals(sid)).findFirst().orElse(null);
    if (s == null || s.optInt("streamType") < 3) throw new Fail(404, "no stream " + sid);
    if (s.optInt("streamType") == 4) return new Reply(200, "text/plain; charset=utf-8", r.optString("lrc").getBytes(UTF_8), 0);
    String srt = "1\n00:00:01,000 --> 00:00:05,000\n" + r.optString("title") + "\n\n2\n00:00:06,000 --> 00:00:10,000\n("
      + s.optString("language") + ")\n";
    return new Reply(200, "application/x-subrip; charset=utf-8", srt.getBytes(UTF_8), 0);
  }

  private Reply transcode(Req q) {
    if (q.g(1).equals("stop")) {
      if (sessions.remove(q.need("session")) == null) throw new Fail(404, "no session");
      return empty();
    }
    JSONObject r = item(q.need("path").replaceFirst("^/library/metadata/", ""));
    if (!playable(r) || r.optString("type").equals("track")) throw new Fail(400, "not a video");
    JSONObject media = media(r).optJSONObject(0);
    List<JSONObject> st = streams(r);
    String a = q.p("audioStreamID"), sub = q.p("subtitleStreamID");
    JSONObject audio = st.stream().filter(x -> x.optInt("streamType") == 2 && (a == null ? x.optBoolean("selected") : x.optString("id").equals(a)))
      .findFirst().orElseThrow(() -> new Fail(400, "no audio stream " + a));
    if (sub != null && st.stream().noneMatch(x -> x.optInt("streamType") == 3 && x.optString("id").equals(sub))) throw new Fail(400, "no subtitle stream " + sub);
    String res = q.p("videoResolution");
    boolean copyVideo = "1".equals(q.p("directStream")) && media.optLong("bitrate") <= q.num("maxVideoBitrate", Long.MAX_VALUE)
      && (res == null || media.optInt("height") <= Integer.parseInt(res.replaceAll(".*x", "")));
    // The client's profile header names the audio codecs it takes.
    Matcher ac = Pattern.compile("audioCodec=([\\w|]+)").matcher(String.valueOf(q.h.getFirst("X-Plex-Client-Profile-Extra")));
    boolean copyAudio = Arrays.asList((ac.find() ? ac.group(1) : "aac|mp3|ac3").split("\\|")).contains(audio.optString("codec"));
    JSONObject d = o("generalDecisionCode", 1001, "generalDecisionText", "Direct play not available; Conversion OK.",
      "videoDecision", copyVideo ? "copy" : "transcode", "audioDecision", copyAudio ? "copy" : "transcode",
      "subtitleDecision", sub == null || "none".equals(q.p("subtitles")) ? "none" : "burn");
    if (q.g(1).equals("decision")) return mc(put(put(d, "size", 1), "Metadata", metas(List.of(r))));
    String session = q.need("session");
    String off = q.p("offset"); // seconds, "%.3f"
    long offset = off == null || off.isBlank() ? 0 : (long) (Double.parseDouble(off) * 1000);
    sessions.put(session, put(put(d, "ratingKey", r.optString("id")), "offset", offset));
    // This playlist lists silent MP3 segments for a video, unlike Plex Media Server, whose
    // universal transcoder serves video segments.
    return hls("/video/:/transcode/universal/session/" + session + "/base/", 0, Math.max(SEG, r.optLong("duration") - offset), true, q.token());
  }

  // ---- live TV ----

  private Reply live(Req q) throws Exception {
    if (dvr == null && q.at("GET", "/livetv/dvrs")) return mc(o("size", 0, "Dvr", List.of())); // a server without a tuner
    String epg = dvr.optString("epg"), lineup = "/" + epg + "/lineups/dvr/channels";
    if (q.at("GET", "/livetv/dvrs")) {
      JSONArray map = new JSONArray();
      for (JSONObject c : channels()) map.put(o("channelKey", c.optString("channelKey"), "deviceIdentifier", c.optString("channelVcn"),
        "lineupIdentifier", c.optString("identifier"), "enabled", "1"));
      return mc(o("size", 1, "Dvr", List.of(o("key", dvr.optString("key"), "uuid", "standin-dvr-" + dvr.optString("key"),
        "title", dvr.optString("title"), "lineup", dvr.optString("lineup"), "epgIdentifier", epg, "language", "eng",
        "lineupChannels", lineup, "Device", List.of(o("key", "1", "uri", base, "make", "Stand-in", "model", "Virtual tuner",
          "tuners", dvr.optInt("tuners", 1), "ChannelMapping", map))))));
    }
    if (q.at("GET", Pattern.quote(lineup))) return mc(o("size", channels().size(), "Channel", channels()));
    if (q.at("GET", "/" + Pattern.quote(epg) + "/grid")) {
      // Without channelGridKey: the grid of every channel.
      List<JSONObject> l = new ArrayList<>();
      for (JSONObject ch : q.p("channelGridKey") == null ? channels() : List.of(channel(q.need("channelGridKey")))) l.addAll(programs(ch, day(q.p("date"))));
      return mc(o("size", l.size(), "Metadata", l));
    }
    if (q.at("POST", "/livetv/dvrs/(\\w+)/channels/([^/]+)/tune")) {
      if (!q.g(1).equals(dvr.optString("key"))) throw new Fail(404, "no DVR " + q.g(1));
      JSONObject ch = channel(q.g(2));
      long now = Instant.now().getEpochSecond();
      JSONObject p = programs(ch, LocalDate.now()).stream().filter(x -> x.optJSONArray("Media").optJSONObject(0).optLong("endsAt") > now)
        .findFirst().orElse(o("title", ch.optString("title")));
      String sid = newToken().substring(0, 16);
      sessions.put(sid, o("channel", ch.optString("channelKey")));
      JSONObject part = o("key", "/livetv/sessions/" + sid + "/index.m3u8"), grab = o("status", "inprogress", "Metadata",
        o("key", "/livetv/sessions/" + sid, "type", "episode", "title", p.optString("title"), "sourceTitle", ch.optString("title"),
          "Media", List.of(o("channelTitle", ch.optString("title"), "channelVcn", ch.optString("channelVcn"), "Part", List.of(part)))));
      return mc(o("size", 1, "MediaSubscription", List.of(o("key", sid, "type", 4, "title", p.optString("title"), "MediaGrabOperation", List.of(grab)))));
    }
    if (q.at("GET,DELETE", "/livetv/sessions/([^/]+)(/index\\.m3u8|/(\\d+)\\.mp3)?")) {
      JSONObject s = sessions.get(q.g(1));
      if (s == null || !s.has("channel")) throw new Fail(404, "no live session " + q.g(1));
      if (q.method.equals("DELETE")) { sessions.remove(q.g(1)); return empty(); }
      if (q.g(2) == null) throw new Fail(404, "no route");
      if (q.g(3) != null) return mp3(SEG);
      return hls("/livetv/sessions/" + q.g(1) + "/", System.currentTimeMillis() / SEG - 2, 3 * SEG, false, q.token());
    }
    if (q.at("GET", "/media/subscriptions")) {
      JSONArray out = new JSONArray();
      List<JSONObject> earlier = new ArrayList<>();
      for (JSONObject s : subscriptions.values()) {
        long b = s.optLong("beginsAt"), e = s.optLong("endsAt");
        boolean conflict = earlier.stream().filter(x -> x.optLong("beginsAt") < e && b < x.optLong("endsAt")).count() >= dvr.optInt("tuners", 1);
        earlier.add(s);
        out.put(o("key", s.optString("key"), "type", 4, "title", s.optString("title"), "targetLibrarySectionID", "4",
          "createdAt", s.optLong("createdAt"), "MediaGrabOperation", List.of(o("status", conflict ? "conflict" : "scheduled",
            "Metadata", s.optJSONObject("program")))));
      }
      return mc(o("size", out.length(), "MediaSubscription", out));
    }
    if (q.at("GET", "/media/subscriptions/template")) {
      String guid = q.need("guid");
      JSONObject p = program(guid);
      return mc(o("size", 1, "SubscriptionTemplate", List.of(o("MediaSubscription", List.of(o("type", 4, "targetLibrarySectionID", "4",
        "title", p.optString("title"), "airingsType", "New Airings", "parameters", "hints%5Bguid%5D=" + enc(guid) + "&type=4&targetLibrarySectionID=4"))))));
    }
    if (q.at("POST", "/media/subscriptions")) {
      String guid = q.p("hints[guid]") != null ? q.p("hints[guid]") : q.need("guid");
      JSONObject p = program(guid), s = subscriptions.values().stream().filter(x -> x.optString("guid").equals(guid)).findFirst().orElse(null);
      if (s == null) {
        JSONObject m = p.optJSONArray("Media").optJSONObject(0);
        s = o("key", String.valueOf(nextSub++), "guid", guid, "title", p.optString("title"), "program", p,
          "beginsAt", m.optLong("beginsAt"), "endsAt", m.optLong("endsAt"), "createdAt", Instant.now().getEpochSecond());
        subscriptions.put(s.optString("key"), s);
      }
      return mc(o("size", 1, "MediaSubscription", List.of(o("key", s.optString("key"), "type", 4, "title", s.optString("title")))));
    }
    if (q.at("DELETE", "/media/subscriptions/(\\d+)")) {
      if (subscriptions.remove(q.g(1)) == null) throw new Fail(404, "no subscription " + q.g(1));
      return empty();
    }
    if (q.at("GET", "/livetv/recordings")) // the recordings library (section 4), latest first
      return page(q, sorted(items.values().stream().filter(r -> "4".equals(r.optString("section"))).collect(Collectors.toList()), "addedAt:desc"));
    throw new Fail(404, "no route " + q.method + " " + q.path);
  }

  /** Lineup channels, with the ids the DVR's channel mapping and the guide use. */
  private List<JSONObject> channels() {
    List<JSONObject> out = new ArrayList<>();
    for (JSONObject c : objects(dvr.optJSONArray("channels"))) {
      String id = c.optString("id");
      out.add(o("key", "k-" + id, "channelKey", "k-" + id, "identifier", "lineup-" + id, "gridKey", "grid-" + id,
        "title", c.optString("title"), "callSign", c.optString("callSign"), "channelVcn", c.optString("number"),
        "thumb", "/livetv/channels/" + id + "/thumb", "id", id));
    }
    return out;
  }

  private JSONObject channel(String key) {
    return channels().stream().filter(c -> List.of(c.optString("channelKey"), c.optString("identifier"), c.optString("gridKey"),
      c.optString("channelVcn"), c.optString("id")).contains(key)).findFirst().orElseThrow(() -> new Fail(404, "no channel " + key));
  }

  /** One day of a channel's guide: its schedule repeated from local midnight. */
  private List<JSONObject> programs(JSONObject ch, LocalDate day) {
    JSONObject src = objects(dvr.optJSONArray("channels")).stream().filter(c -> c.optString("id").equals(ch.optString("id"))).findFirst().get();
    JSONArray sched = src.optJSONArray("schedule");
    ZoneId z = ZoneId.systemDefault();
    long t = day.atStartOfDay(z).toEpochSecond(), end = day.plusDays(1).atStartOfDay(z).toEpochSecond();
    List<JSONObject> out = new ArrayList<>();
    for (int i = 0; t < end; i++) {
      JSONArray p = sched.optJSONArray(i % sched.length());
      long e = t + p.optLong(1) * 60;
      String rk = ch.optString("gridKey") + "-" + t;
      out.add(o("key", "/" + dvr.optString("epg") + "/metadata/" + rk, "ratingKey", rk, "guid", "standin://program/" + rk,
        "type", "episode", "title", p.optString(0), "summary", p.optString(2), "thumb", ch.optString("thumb"),
        "Media", List.of(o("beginsAt", t, "endsAt", e, "channelIdentifier", ch.optString("identifier"),
          "channelCallSign", ch.optString("callSign"), "channelTitle", ch.optString("title"), "channelVcn", ch.optString("channelVcn")))));
      t = e;
    }
    return out;
  }

  /** A program from its key or guid (…/<gridKey>-<beginsAt>). */
  private JSONObject program(String guid) {
    Matcher m = Pattern.compile("([^/]+)-(\\d+)$").matcher(guid);
    if (!m.find()) throw new Fail(404, "no program " + guid);
    JSONObject ch = channel(m.group(1));
    long at = Long.parseLong(m.group(2));
    return programs(ch, Instant.ofEpochSecond(at).atZone(ZoneId.systemDefault()).toLocalDate()).stream()
      .filter(p -> p.optJSONArray("Media").optJSONObject(0).optLong("beginsAt") == at).findFirst()
      .orElseThrow(() -> new Fail(404, "no program " + guid));
  }

  private static LocalDate day(String s) {
    if (s == null || s.isBlank()) return LocalDate.now();
    if (s.matches("\\d{4}-\\d\\d-\\d\\d.*")) return LocalDate.parse(s.substring(0, 10));
    long v = Long.parseLong(s);
    return Instant.ofEpochSecond(v > 100_000_000_000L ? v / 1000 : v).atZone(ZoneId.systemDefault()).toLocalDate();
  }

  // ---- lyrics service ----

  private Reply lyrics(Req q) {
    String track = norm(q.p("track_name")), artist = norm(q.p("artist_name")), album = norm(q.p("album_name")), any = norm(q.p("q"));
    List<JSONObject> all = objects(data.optJSONArray("lyrics"));
    if (q.g(1).equals("get")) {
      if (track.isEmpty() || artist.isEmpty()) throw new Fail(400, "track_name and artist_name are required");
      long dur = q.num("duration", -1);
      return json(200, lrclib(all.stream().filter(l -> norm(l.optString("trackName")).equals(track) && norm(l.optString("artistName")).equals(artist)
          && (album.isEmpty() || norm(l.optString("albumName")).equals(album)) && (dur < 0 || Math.abs(l.optLong("duration") - dur) <= 2))
        .findFirst().orElseThrow(() -> new Fail(404, "TrackNotFound")), all));
    }
    if (track.isEmpty() && any.isEmpty()) throw new Fail(400, "q or track_name is required");
    JSONArray out = new JSONArray();
    for (JSONObject l : all)
      if (norm(l.optString("trackName")).contains(track) && norm(l.optString("artistName")).contains(artist)
        && norm(l.optString("trackName") + " " + l.optString("artistName") + " " + l.optString("albumName")).contains(any)) out.put(lrclib(l, all));
    return json(200, out);
  }

  private static JSONObject lrclib(JSONObject l, List<JSONObject> all) {
    boolean inst = l.optBoolean("instrumental");
    String synced = l.optString("syncedLyrics"), plain = l.has("plainLyrics") ? l.optString("plainLyrics")
      : synced.replaceAll("(?m)^\\[\\d+:\\d+(\\.\\d+)?]", "");
    return o("id", all.indexOf(l) + 1, "trackName", l.optString("trackName"), "artistName", l.optString("artistName"),
      "albumName", l.optString("albumName"), "duration", l.optLong("duration"), "instrumental", inst,
      "plainLyrics", inst || plain.isBlank() ? JSONObject.NULL : plain, "syncedLyrics", inst || synced.isBlank() ? JSONObject.NULL : synced);
  }

  private static String norm(String s) { return s == null ? "" : s.trim().toLowerCase(); }

  // ---- metadata JSON ----

  private JSONArray metas(List<JSONObject> l) { JSONArray a = new JSONArray(); l.forEach(r -> a.put(meta(r))); return a; }

  private JSONObject meta(JSONObject r) {
    String id = r.optString("id"), t = r.optString("type"), path = "/library/metadata/" + id;
    JSONObject m = new JSONObject();
    for (Iterator<String> it = r.keys(); it.hasNext(); ) { String k = it.next(); if (!INTERNAL.contains(k)) put(m, k, r.opt(k)); }
    if (m.optLong("viewCount") == 0) m.remove("viewCount");
    if (m.optLong("viewOffset") == 0) m.remove("viewOffset");
    put(m, "ratingKey", id); put(m, "key", path + (playable(r) ? "" : "/children")); put(m, "guid", "standin://" + t + "/" + id);
    put(m, "titleSort", sortTitle(r));
    put(m, "thumb", path + "/thumb/" + r.optLong("addedAt")); put(m, "art", path + "/art/" + r.optLong("addedAt"));
    if (t.equals("movie") || t.equals("show")) put(m, "Image", List.of(o("type", "clearLogo", "url", path + "/clearLogo/" + r.optLong("addedAt"))));
    for (JSONObject s : sections)
      if (s.optString("key").equals(r.optString("section"))) o(m, "librarySectionID", s.optString("key"), "librarySectionTitle", s.optString("title"));
    JSONObject p = parent(r), g = parent(p);
    for (Object[] a : new Object[][]{{"parent", p}, {"grandparent", g}}) {
      JSONObject x = (JSONObject) a[1];
      if (x == null) continue;
      String pre = (String) a[0], xp = "/library/metadata/" + x.optString("id");
      put(m, pre + "RatingKey", x.optString("id")); put(m, pre + "Key", xp); put(m, pre + "Title", x.optString("title"));
      put(m, pre + "Thumb", xp + "/thumb/" + x.optLong("addedAt")); put(m, pre + "Art", xp + "/art/" + x.optLong("addedAt"));
      if (x.has("index")) put(m, pre + "Index", x.optInt("index"));
      if (x.has("year")) put(m, pre + "Year", x.optInt("year"));
    }
    put(m, "Genre", list(r, "genres").stream().map(x -> o("tag", x)).collect(Collectors.toList()));
    put(m, "Role", list(r, "roles").stream().map(x -> o("tag", x)).collect(Collectors.toList()));
    if (playable(r)) {
      put(m, "Media", media(r));
      put(m, "Marker", objectsOf(r.optJSONArray("markers"), x -> o("type", x.optString(0), "startTimeOffset", x.optLong(1), "endTimeOffset", x.optLong(2))));
      put(m, "Chapter", objectsOf(r.optJSONArray("chapters"), x -> o("tag", x.optString(0), "startTimeOffset", x.optLong(1), "endTimeOffset", x.optLong(2))));
      return m;
    }
    List<JSONObject> l = leaves(r);
    put(m, "leafCount", l.size()); put(m, "viewedLeafCount", l.stream().filter(x -> x.optInt("viewCount") > 0).count());
    put(m, "childCount", kids(r).size());
    if (t.equals("playlist")) {
      m.remove("thumb"); m.remove("art");
      put(m, "key", "/playlists/" + id + "/items"); put(m, "playlistType", playlistType(r)); put(m, "smart", false);
      put(m, "composite", "/playlists/" + id + "/composite/" + r.optLong("addedAt"));
      put(m, "duration", l.stream().mapToLong(x -> x.optLong("duration")).sum());
    }
    if (t.equals("collection")) put(put(m, "key", "/library/collections/" + id + "/children"), "subtype", l.isEmpty() ? "movie" : l.get(0).optString("type"));
    return m;
  }

  private String playlistType(JSONObject r) { return leaves(r).stream().allMatch(x -> x.optString("type").equals("track")) ? "audio" : "video"; }

  private JSONArray media(JSONObject r) {
    long id = Long.parseLong(r.optString("id")), dur = r.optLong("duration");
    boolean track = r.optString("type").equals("track");
    int h = r.optInt("height", 1080), br = track ? 320 : h * 4;
    String ext = track ? "mp3" : "mkv", title = r.optString("title");
    JSONObject p = parent(r), g = parent(p);
    String file = switch (r.optString("type")) {
      case "movie" -> "/media/movies/" + title + " (" + r.optInt("year") + ")/" + title + ".mkv";
      case "episode" -> String.format("/media/tv/%1$s/Season %2$d/%1$s - s%2$02de%3$02d - %4$s.mkv", g.optString("title"), p.optInt("index"), r.optInt("index"), title);
      default -> String.format("/media/music/%s/%s/%02d - %s.mp3", g.optString("title"), p.optString("title"), r.optInt("index"), title);
    };
    JSONObject part = o("id", id * 10 + 1, "key", "/library/parts/" + (id * 10 + 1) + "/" + r.optLong("addedAt") + "/file." + ext,
      "file", file, "container", ext, "duration", dur, "size", dur * br / 8, "Stream", streams(r));
    JSONObject m = o("id", id * 10, "duration", dur, "bitrate", br, "container", ext, "audioChannels", 2,
      "audioCodec", track ? "mp3" : r.optString("acodec", "aac"), "Part", List.of(part));
    if (!track) o(m, "videoCodec", r.optBoolean("hdr") ? "hevc" : "h264", "width", h * 16 / 9, "height", h,
      "videoResolution", h >= 2160 ? "4k" : String.valueOf(h), "videoFrameRate", "24p", "videoProfile", r.optBoolean("hdr") ? "main 10" : "high");
    return new JSONArray().put(m);
  }

  /** Video, audio (first selected unless one was chosen), subtitle (none unless chosen) and lyric streams; ids = ratingKey*100 + n. */
  private List<JSONObject> streams(JSONObject r) {
    long id = Long.parseLong(r.optString("id"));
    boolean track = r.optString("type").equals("track");
    int h = r.optInt("height", 1080);
    List<JSONObject> out = new ArrayList<>();
    if (!track) out.add(o("id", id * 100, "streamType", 1, "index", 0, "codec", r.optBoolean("hdr") ? "hevc" : "h264",
      "height", h, "width", h * 16 / 9, "displayTitle", (h >= 2160 ? "4K" : h + "p") + (r.optBoolean("hdr") ? " HDR10" : "")));
    List<String> audio = track ? List.of("") : r.has("audio") ? list(r, "audio") : List.of("en");
    String codec = track ? "mp3" : r.optString("acodec", "aac"), selA = r.optString("selAudio");
    for (String lang : audio) {
      long sid = id * 100 + out.size();
      String name = lang.isEmpty() ? null : Locale.forLanguageTag(lang).getDisplayLanguage(Locale.ENGLISH);
      out.add(o("id", sid, "streamType", 2, "index", out.size(), "codec", codec, "channels", 2, "language", name,
        "languageTag", lang.isEmpty() ? null : lang, "languageCode", lang.isEmpty() ? null : Locale.forLanguageTag(lang).getISO3Language(),
        "displayTitle", (name == null ? "" : name + " ") + codec.toUpperCase() + " Stereo",
        "selected", (selA.isEmpty() ? lang.equals(audio.get(0)) : selA.equals(String.valueOf(sid))) ? true : null));
    }
    for (String lang : list(r, "subs")) {
      long sid = id * 100 + out.size();
      String name = Locale.forLanguageTag(lang).getDisplayLanguage(Locale.ENGLISH);
      out.add(o("id", sid, "streamType", 3, "index", out.size(), "codec", "srt", "language", name, "languageTag", lang,
        "languageCode", Locale.forLanguageTag(lang).getISO3Language(), "displayTitle", name + " (SRT)",
        "key", "/library/streams/" + sid, "selected", r.optString("selSub").equals(String.valueOf(sid)) ? true : null));
    }
    if (r.has("lrc")) out.add(o("id", id * 100 + out.size(), "streamType", 4, "codec", "lrc", "format", "lrc",
      "key", "/library/streams/" + (id * 100 + out.size()), "timed", "1", "displayTitle", "Lyrics (LRC)"));
    return out;
  }

  // ---- generated files ----

  /** A silent MPEG-2 Layer III frame: 8 kbit/s, 16 kHz, mono, 576 samples = 36 ms. */
  private static final byte[] MP3_FRAME = new byte[36];
  static { MP3_FRAME[0] = (byte) 0xFF; MP3_FRAME[1] = (byte) 0xF3; MP3_FRAME[2] = 0x18; MP3_FRAME[3] = (byte) 0xC0; }

  private static Reply mp3(long ms) { return new Reply(200, "audio/mpeg", new byte[0], Math.max(36, ms)); }

  private static Reply hls(String prefix, long seq, long totalMs, boolean vod, String token) {
    StringBuilder b = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:" + SEG / 1000 + "\n#EXT-X-MEDIA-SEQUENCE:" + seq + "\n");
    if (vod) b.append("#EXT-X-PLAYLIST-TYPE:VOD\n");
    for (long i = seq, left = totalMs; left > 0; i++, left -= SEG)
      b.append(String.format(Locale.US, "#EXTINF:%.3f,\n%s%d.mp3?X-Plex-Token=%s\n", Math.min(SEG, left) / 1000.0, prefix, i, enc(token)));
    if (vod) b.append("#EXT-X-ENDLIST\n");
    return new Reply(200, "application/vnd.apple.mpegurl", b.toString().getBytes(UTF_8), 0);
  }

  /** A PNG (at most 480 px a side) whose colour follows the image path, so each artwork differs. */
  private Reply png(String path, long w, long h) throws IOException {
    Matcher m = Pattern.compile("/library/metadata/(\\d+)/").matcher(path);
    if (m.find()) item(m.group(1));
    double k = Math.min(1, 480.0 / Math.max(1, Math.max(w, h)));
    int width = (int) Math.max(1, w * k), height = (int) Math.max(1, h * k), c = path.hashCode();
    byte[] row = new byte[1 + width * 3];
    ByteArrayOutputStream raw = new ByteArrayOutputStream();
    try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
      for (int y = 0; y < height; y++) { // lighter towards the bottom, so the art is not one flat colour
        int d = 64 * y / height;
        for (int x = 0; x < width; x++) { row[1 + 3 * x] = (byte) (64 + d + (c & 127)); row[2 + 3 * x] = (byte) (64 + d + (c >> 8 & 127)); row[3 + 3 * x] = (byte) (64 + d + (c >> 16 & 127)); }
        z.write(row);
      }
    }
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
    chunk(out, "IHDR", new byte[]{(byte) (width >> 24), (byte) (width >> 16), (byte) (width >> 8), (byte) width,
      (byte) (height >> 24), (byte) (height >> 16), (byte) (height >> 8), (byte) height, 8, 2, 0, 0, 0});
    chunk(out, "IDAT", raw.toByteArray());
    chunk(out, "IEND", new byte[0]);
    return new Reply(200, "image/png", out.toByteArray(), 0);
  }

  private static void chunk(ByteArrayOutputStream out, String type, byte[] d) {
    CRC32 crc = new CRC32();
    crc.update(type.getBytes(UTF_8));
    crc.update(d);
    for (int s = 24; s >= 0; s -= 8) out.write(d.length >> s);
    out.writeBytes(type.getBytes(UTF_8));
    out.writeBytes(d);
    for (int s = 24; s >= 0; s -= 8) out.write((int) (crc.getValue() >> s));
  }

  private static byte[] zip(String name) throws IOException {
    ByteArrayOutputStream b = new ByteArrayOutputStream();
    try (ZipOutputStream z = new ZipOutputStream(b)) {
      z.putNextEntry(new ZipEntry("stand-in.txt"));
      z.write(("Stand-in package " + name + "\n").getBytes(UTF_8));
    }
    return b.toByteArray();
  }

  // ---- JSON helpers (org.json's JSONException is checked) ----

  private static JSONObject o(Object... kv) { return o(new JSONObject(), kv); }

  private static JSONObject o(JSONObject o, Object... kv) { for (int i = 0; i < kv.length; i += 2) put(o, (String) kv[i], kv[i + 1]); return o; }

  /** Puts a value (a collection becomes a JSON array); a null value is left out. */
  private static JSONObject put(JSONObject o, String k, Object v) {
    try {
      if (v != null) o.put(k, v instanceof Collection<?> c ? new JSONArray(c) : v);
      return o;
    } catch (JSONException e) { throw new IllegalStateException(e); }
  }

  private static List<String> list(JSONObject r, String k) {
    JSONArray a = r.optJSONArray(k);
    List<String> out = new ArrayList<>();
    for (int i = 0; a != null && i < a.length(); i++) out.add(a.optString(i));
    return out;
  }

  private static List<JSONObject> objects(JSONArray a) {
    List<JSONObject> out = new ArrayList<>();
    for (int i = 0; a != null && i < a.length(); i++) out.add(a.optJSONObject(i));
    return out;
  }

  private static List<JSONObject> objectsOf(JSONArray a, Function<JSONArray, JSONObject> f) {
    List<JSONObject> out = new ArrayList<>();
    for (int i = 0; a != null && i < a.length(); i++) out.add(f.apply(a.optJSONArray(i)));
    return out.isEmpty() ? null : out;
  }

  private static Reply json(int code, Object body) { return new Reply(code, "application/json; charset=utf-8", body.toString().getBytes(UTF_8), 0); }

  /**
   * Every reply here is JSON whatever the request's Accept header says, unlike Plex Media Server,
   * which answers XML unless the client asks for JSON.
   */
  private static Reply mc(JSONObject c) { return json(200, o("MediaContainer", c)); }

  private static Reply empty() { return new Reply(200, "text/plain", new byte[0], 0); }

  private static String newToken() { return UUID.randomUUID().toString().replace("-", "").substring(0, 20); }

  private static String dec(String s) { return URLDecoder.decode(s, UTF_8); }

  private static String enc(String s) { return URLEncoder.encode(s, UTF_8); }
}
