// Stand-in for the app's servers, for the app's tests only. It answers the app's fixed hosts on
// the loopback address the build maps them to (127.0.0.1 unless -Dstandin.ip says another;
// HTTPS on 443, HTTP on 80, dispatched by the Host header) from the catalogue in
// stubs/server/data/standin-data.json and the state that the requests build on it.
package standin;

import com.sun.net.httpserver.*;

import java.io.*;
import java.net.*;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.*;
import java.util.zip.*;

import javax.net.ssl.*;

import org.json.*;

public final class StandInServer {
  /** The sample user of the data file. */
  public static final String USER_ID = "1001", USER_TOKEN = "sample-token-1001",
      USER_MOBILE = "09121234567", USER_EMAIL = "sample.user@mail.example";
  /** Modes of {@link #setVersion(String)}. */
  public static final String VERSION_SAME = "same", VERSION_NEWER = "newer", VERSION_FORCED = "forced";

  /** One request as the server got it (query and form parameters merged). */
  public static final class Recorded {
    public final String method, host, path;
    public final Map<String, String> params;
    /** Whether the request came over HTTPS. */
    public final boolean secure;

    Recorded(String method, String host, String path, Map<String, String> params, boolean secure) {
      this.secure = secure;
      this.method = method;
      this.host = host;
      this.path = path;
      this.params = Collections.unmodifiableMap(params);
    }

    @Override
    public String toString() {
      return method + " " + host + path + " " + params;
    }
  }

  private static final String SERVERS_KEY = "standin.servers", UTF8 = "; charset=utf-8";
  private static final String[] QUALITY = {"Adaptive", "144p", "240p", "360p", "480p", "720p", "1080p"};
  private static final Object STATE = new Object();
  private static final List<Recorded> LOG = new CopyOnWriteArrayList<>();
  private static final Map<String, String> OTPS = new HashMap<>(), LAST_OTP = new HashMap<>();
  private static final Map<Integer, JSONObject> PRODUCTS = new LinkedHashMap<>(), CATS = new HashMap<>();
  private static final Map<Integer, Integer> PARENT = new HashMap<>();
  private static final Random RND = new Random();
  private static HttpServer https, http;
  private static ExecutorService pool;
  private static Object[] servers;
  private static volatile boolean down, mute, running;
  private static volatile long delay;
  private static volatile String versionMode = VERSION_SAME;
  private static JSONObject db;
  private static int lastUserId;

  private StandInServer() {}

  // --- control

  /** Starts both listeners with the state of the data file; does nothing when running. */
  public static synchronized void start() {
    // A copy of this class in another class loader (another test sandbox) may hold the ports.
    Object old = System.getProperties().get(SERVERS_KEY);
    if (running && old == servers) return;
    stop();
    if (old instanceof Object[])
      for (Object s : (Object[]) old) ((HttpServer) s).stop(0);
    reset();
    try {
      char[] pw = System.getProperty("javax.net.ssl.trustStorePassword", "").toCharArray();
      KeyStore ks = KeyStore.getInstance("PKCS12");
      try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
        ks.load(in, pw);
      }
      KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
      kmf.init(ks, pw);
      SSLContext ssl = SSLContext.getInstance("TLS");
      ssl.init(kmf.getKeyManagers(), null, null);
      pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "stand-in-server");
        t.setDaemon(true);
        return t;
      });
      InetAddress lo = InetAddress.getByName("service.example"); // the address the hosts file gives
      HttpsServer s = HttpsServer.create(new InetSocketAddress(lo, 443), 64);
      s.setHttpsConfigurator(new HttpsConfigurator(ssl));
      https = s;
      http = HttpServer.create(new InetSocketAddress(lo, 80), 64);
      for (HttpServer srv : new HttpServer[]{https, http}) {
        srv.createContext("/", StandInServer::handle);
        srv.setExecutor(pool);
        srv.start();
      }
      System.getProperties().put(SERVERS_KEY, servers = new Object[]{https, http});
      running = true;
    } catch (Exception e) {
      stop();
      throw new IllegalStateException("stand-in server did not start (ports held by another test run? give each run its own loopback address: mvn -Dstandin.ip=127.0.0.N)", e);
    }
  }

  /** Stops both listeners; does nothing when stopped. */
  public static synchronized void stop() {
    running = mute = false;
    for (HttpServer s : new HttpServer[]{https, http}) if (s != null) s.stop(0);
    if (pool != null) pool.shutdownNow();
    System.getProperties().remove(SERVERS_KEY, servers);
    https = http = null;
    servers = null;
    pool = null;
  }

  public static boolean isRunning() {
    return running && System.getProperties().get(SERVERS_KEY) == servers;
  }

  /** Puts everything back as the data file has it; clears codes, the request log and the flags. */
  public static void reset() {
    synchronized (STATE) {
      try (InputStream in = StandInServer.class.getResourceAsStream("/standin-data.json")) {
        db = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        PRODUCTS.clear();
        CATS.clear();
        PARENT.clear();
        for (JSONObject p : list(db, "products")) PRODUCTS.put(p.optInt("id"), p);
        for (JSONObject c : list(db, "categories")) {
          CATS.put(c.optInt("id"), c);
          for (JSONObject s : list(c, "subcats")) {
            CATS.put(s.optInt("id"), s);
            PARENT.put(s.optInt("id"), c.optInt("id"));
          }
        }
        LocalDate today = LocalDate.now();
        String md = today.toString().substring(5);
        for (JSONObject p : list(db, "persons")) p.put("birthday", p.optString("birthday").replace("TODAY", md));
        lastUserId = 1000;
        for (JSONObject u : list(db, "users")) {
          lastUserId = Math.max(lastUserId, Integer.parseInt(u.optString("id")));
          for (JSONObject s : list(u, "subs"))
            s.put("startdate", today.plusDays(s.optInt("start")).toString())
                .put("enddate", today.plusDays(s.optInt("end")).toString());
        }
        for (String k : new String[]{"productReports", "commentReports", "payments"}) db.put(k, new JSONArray());
      } catch (Exception e) {
        throw new IllegalStateException("standin-data.json", e);
      }
      OTPS.clear();
      LAST_OTP.clear();
      LOG.clear();
      down = mute = false;
      delay = 0;
      versionMode = VERSION_SAME;
    }
  }

  /** true: every request gets HTTP 500. */
  public static void setDown(boolean value) {
    down = value;
  }

  /** true: requests get no answer (each is held up to 60 s, then its connection is closed). */
  public static void setMute(boolean value) {
    mute = value;
  }

  /** Answers each request after this many milliseconds (a slow network); 0 again by reset(). */
  public static void setDelay(long millis) {
    delay = millis;
  }

  /** What getversiondetail answers: "same" (890), "newer" (891) or "forced" (891, forced from 891). */
  public static void setVersion(String mode) {
    versionMode = mode;
  }

  // --- what tests read

  /** The last one-time code issued for this mobile number or e-mail address, or null. */
  public static String otpFor(String phoneOrEmail) {
    synchronized (STATE) {
      return LAST_OTP.get(phoneOrEmail.trim().toLowerCase(Locale.ROOT));
    }
  }

  public static List<Recorded> requests() {
    return new ArrayList<>(LOG);
  }

  /** The recorded requests whose path contains the text, e.g. "getproducts" or "voucher/check". */
  public static List<Recorded> requests(String pathPart) {
    List<Recorded> out = new ArrayList<>();
    for (Recorded r : LOG) if (r.path.contains(pathPart)) out.add(r);
    return out;
  }

  public static void clearRequests() {
    LOG.clear();
  }

  /** A copy of a user found by id, mobile or e-mail (id, name, mobile, email, tokens, level,
   *  credit, gender, birthyear, owns, subs, favorites, likes, device), or null. */
  public static JSONObject user(String idOrAddress) {
    synchronized (STATE) {
      JSONObject u = findUser(idOrAddress);
      return u == null ? null : copy(u);
    }
  }

  public static List<Integer> favourites(String userId) {
    JSONObject u = user(userId);
    return u == null ? new ArrayList<>() : ints(u.optJSONArray("favorites"));
  }

  public static List<Integer> owned(String userId) {
    JSONObject u = user(userId);
    return u == null ? new ArrayList<>() : ints(u.optJSONArray("owns"));
  }

  /** A copy of the whole state: the data file's keys (reviews, vouchers, users, persons...) plus
   *  "productReports", "commentReports" and "payments". */
  public static JSONObject state() {
    synchronized (STATE) {
      return copy(db);
    }
  }

  // --- HTTP

  private static void handle(HttpExchange ex) {
    try {
      String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "").toLowerCase(Locale.ROOT);
      String path = ex.getRequestURI().getPath(), type = ex.getRequestHeaders().getFirst("Content-Type");
      Map<String, String> p = new LinkedHashMap<>();
      form(ex.getRequestURI().getRawQuery(), p);
      byte[] body = ex.getRequestBody().readAllBytes();
      if (body.length > 0 && (type == null || type.contains("urlencoded"))) form(new String(body, StandardCharsets.UTF_8), p);
      LOG.add(new Recorded(ex.getRequestMethod(), host, path, p, ex instanceof HttpsExchange));
      if (mute) {
        long end = System.currentTimeMillis() + 60000;
        while (mute && running && System.currentTimeMillis() < end) Thread.sleep(50);
        return;
      }
      if (delay > 0) Thread.sleep(delay);
      if (down) {
        send(ex, 500, "text/plain", "stand-in server is down");
        return;
      }
      JSONObject reply = null;
      synchronized (STATE) {
        if (host.equals("service.example") && path.matches("/api/.+\\.json"))
          reply = api(path.substring(5, path.length() - 5), p);
        else if (host.equals("account.example") && path.startsWith("/api/"))
          reply = account(path.substring(5), p);
        else if (host.equals("core.example") && path.startsWith("/api/v1/"))
          reply = core(path.substring(8));
        else if (host.equals("service.exampledev.example") && path.startsWith("/api/"))
          reply = message(path.substring(5), p);
      }
      if (reply == null) file(ex, host, path, p);
      else if (reply.has("status")) send(ex, 200, "application/json" + UTF8, reply.toString());
      else send(ex, 404, "application/json" + UTF8, reply.put("status", false).toString());
    } catch (Throwable t) {
      t.printStackTrace();
      try {
        send(ex, 500, "text/plain", String.valueOf(t));
      } catch (Exception ignored) {
      }
    } finally {
      ex.close();
    }
  }

  private static void send(HttpExchange ex, int code, String type, String text) throws IOException {
    send(ex, code, type, text.getBytes(StandardCharsets.UTF_8));
  }

  private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
    ex.getResponseHeaders().set("Content-Type", type);
    boolean head = ex.getRequestMethod().equals("HEAD");
    ex.sendResponseHeaders(code, head || body.length == 0 ? -1 : body.length);
    if (!head && body.length > 0)
      try (OutputStream out = ex.getResponseBody()) {
        out.write(body);
      }
  }

  private static void form(String s, Map<String, String> m) {
    if (s != null && !s.isEmpty())
      for (String kv : s.split("&")) {
        int i = kv.indexOf('=');
        m.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8),
            i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
      }
  }

  /** Images, media, subtitles, web pages, an empty VAST and the stand-in pay page. */
  private static void file(HttpExchange ex, String host, String path, Map<String, String> p) throws IOException {
    String f = path.toLowerCase(Locale.ROOT);
    if (host.equals("vast.example"))
      send(ex, 200, "application/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><VAST version=\"3.0\"></VAST>");
    else if (host.equals("service.example") && f.startsWith("/pay/")) {
      // The stand-in gateway page: the payment is never made.
      String back = p.getOrDefault("callback", "").replace("\"", "&quot;");
      send(ex, 200, "text/html" + UTF8, "<html><body><h1>Payment</h1><p id=\"result\">unpaid</p>"
          + (back.isEmpty() ? "" : "<a href=\"" + back + "\">back</a>") + "</body></html>");
    } else if (f.matches(".*\\.(png|jpe?g|gif|webp)")) // a preview sprite: 10 columns, 3 rows of 240x135 tiles
      send(ex, 200, "image/png", f.endsWith("-sprite.png") ? png(path.hashCode(), 2400, 405) : png(path.hashCode(), 64, 64));
    else if (f.matches("/vod/\\d+/index\\.m3u8")) // a title's adaptive file: two qualities (packed AAC) to choose from
      send(ex, 200, "application/vnd.apple.mpegurl", "#EXTM3U\n#EXT-X-STREAM-INF:BANDWIDTH=64000,CODECS=\"mp4a.40.2\"\nlow.m3u8\n"
          + "#EXT-X-STREAM-INF:BANDWIDTH=128000,CODECS=\"mp4a.40.2\"\nhigh.m3u8\n");
    else if (f.matches("/vod/\\d+/(low|high)\\.m3u8"))
      send(ex, 200, "application/vnd.apple.mpegurl", "#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:2\n"
          + "#EXT-X-MEDIA-SEQUENCE:0\n#EXTINF:2.0,\nsegment0.aac\n#EXT-X-ENDLIST\n");
    else if (f.endsWith(".aac")) { // five 64-byte ADTS frames (AAC LC, 44.1 kHz, stereo)
      // Each .aac segment is five 64-byte frames in which only the 7-byte header is set and the
      // rest stays zero, so it holds no real audio, where a media host would serve the recorded
      // track.
      byte[] aac = new byte[64 * 5];
      for (int i = 0; i < aac.length; i += 64)
        System.arraycopy(new byte[]{(byte) 0xFF, (byte) 0xF1, 0x50, (byte) 0x80, 0x08, 0x1F, (byte) 0xFC}, 0, aac, i, 7);
      send(ex, 200, "audio/aac", aac);
    } else if (f.endsWith(".m3u8"))
      send(ex, 200, "application/vnd.apple.mpegurl", "#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:2\n"
          + "#EXT-X-MEDIA-SEQUENCE:0\n#EXTINF:2.0,\nsegment0.ts\n#EXT-X-ENDLIST\n");
    else if (f.endsWith(".ts")) {
      // Each .ts segment is twenty 188-byte null packets (3760 bytes) carrying no audio or video,
      // so the player can fetch segments but gets no frames to show.
      byte[] ts = new byte[188 * 20];
      Arrays.fill(ts, (byte) 0xFF);
      for (int i = 0; i < ts.length; i += 188) { // MPEG-TS null packets (PID 0x1FFF)
        ts[i] = 0x47;
        ts[i + 1] = 0x1F;
        ts[i + 3] = 0x10;
      }
      send(ex, 200, "video/mp2t", ts);
    } else if (f.matches(".*\\.(mp4|mp3|m4a|apk)"))
      send(ex, 200, f.endsWith(".apk") ? "application/vnd.android.package-archive" : "video/mp4", mp4());
    else if (f.endsWith(".srt"))
      send(ex, 200, "application/x-subrip", "1\n00:00:00,000 --> 00:00:02,000\nStand-in subtitle\n");
    else if (f.endsWith(".html") || f.endsWith("/"))
      send(ex, 200, "text/html" + UTF8, "<html><body><h1>" + host + "</h1><p>" + path + "</p></body></html>");
    else
      send(ex, 404, "text/plain", "not found");
  }

  // --- service.example/api/<name>.json

  private static JSONObject api(String name, Map<String, String> p) throws Exception {
    JSONObject u = auth(p), r;
    int product = num(p.get("product"));
    JSONObject pr = PRODUCTS.get(product), pe = byId(db, "persons", "person_id", num(p.get("person")));
    switch (name) {
      case "getallcats": r = categories(p); break;
      case "getproducts":
        if ((on(p, "owned") || on(p, "favorite")) && u == null) return needLogin();
        r = page(p, "list", filter(p, u), o -> brief(o).put("occupation", occupation(o, num(p.get("person")))));
        break;
      case "getproduct": r = pr == null ? fail("Product not found.") : productDetail(pr, p, u); break;
      case "gethome": r = home(u); break;
      case "getprovider": {
        JSONObject o = byId(db, "providers", "id", num(p.get("id")));
        r = o == null ? fail("Provider not found.") : ok("provider", provider(o, u));
        break;
      }
      case "getiptvchannels": r = channels(p); break;
      case "getgenres": {
        JSONArray a = new JSONArray();
        for (JSONObject g : list(db, "genres"))
          a.put(obj("id", g.optInt("id"), "name", g.optString("name"),
              "count", String.valueOf(filter(Map.of("tag", g.optString("id")), null).size())));
        r = slides(ok("genres", a));
        break;
      }
      case "getpersons": r = persons(p); break;
      case "getperson":
        r = pe == null ? fail("Person not found.") : ok("person", person(pe, null, "birthplace", "nationality", "biography")
            .put("liked", u != null && has(u.optJSONArray("likes"), pe.optInt("person_id"))));
        break;
      case "sendpersonlike":
        if (u == null) return needLogin();
        if (pe == null) return fail("Person not found.");
        if (!has(u.optJSONArray("likes"), pe.optInt("person_id"))) {
          u.getJSONArray("likes").put(pe.optInt("person_id"));
          pe.put("likes", pe.optInt("likes") + 1);
        }
        r = ok();
        break;
      case "getpersonphotos": r = ok("photos", photos("person/" + num(p.get("person")), pe)); break;
      case "getproductphotos": r = ok("photos", photos("p/" + product, pr)); break;
      case "getcomments": r = comments(p); break;
      case "getrates": r = ok("rates", rates(product)); break;
      case "sendcomment": r = u == null ? needLogin() : sendComment(p, u, pr); break;
      case "sendcommentrate":
      case "sendcommentreport": {
        if (u == null) return needLogin();
        JSONObject c = byId(db, "reviews", "id", num(p.get("comment")));
        if (c == null) return fail("Comment not found.");
        if (name.endsWith("rate")) {
          c.getJSONObject("votes").put(u.optString("id"), num(p.get("rate")) < 0 ? -1 : 1);
          r = ok();
        } else {
          db.getJSONArray("commentReports").put(obj("comment", c.optInt("id"), "user", u.optString("id")));
          r = ok("msg", "Your report was received.");
        }
        break;
      }
      case "sendproductreport":
        if (u == null) return needLogin();
        if (pr == null) return fail("Product not found.");
        db.getJSONArray("productReports").put(obj("product", product, "user", u.optString("id"), "text", p.getOrDefault("text", "")));
        r = ok("msg", "Your report was received.");
        break;
      case "sendproductfavorite/add":
      case "sendproductfavorite/delete":
        if (u == null) return needLogin();
        if (pr == null) return fail("Product not found.");
        remove(u.getJSONArray("favorites"), product);
        if (name.endsWith("add")) u.getJSONArray("favorites").put(product);
        r = ok();
        break;
      case "getusersubs": {
        if (u == null) return needLogin();
        JSONArray a = new JSONArray();
        boolean full = false;
        for (JSONObject s : list(u, "subs")) {
          JSONObject o = byId(db, "offers", "id", s.optInt("offer"));
          if (o == null) continue;
          a.put(offer(o).put("startdate", s.optString("startdate")).put("enddate", s.optString("enddate")));
          full |= o.optInt("providerId") == 0 && active(s);
        }
        r = ok("sub", a, "hasFullSub", full);
        break;
      }
      case "getpaymentmethods": r = ok("methods", copy(db.optJSONArray("methods")), "price", pr == null ? 0 : pr.optInt("price")); break;
      case "getiabproducts": r = ok("skus", copy(db.optJSONArray("skus"))); break;
      case "tcipay": { // the bank gateway: a pay link; a check ("ref") finds it unpaid
        if (u == null) return needLogin();
        if (!blank(p.get("ref"))) return fail(byRef(p.get("ref")) == null ? "Unknown payment." : "The payment was not made.");
        String kind = pr != null ? "product" : !blank(p.get("provider")) ? "provider" : "credit";
        String link = payLink(kind, num(p.getOrDefault(kind, p.get("amount"))), u, p.getOrDefault("callbackurl", ""));
        r = ok("link", link, "ref", link.replaceAll(".*/pay/|\\?.*", ""));
        break;
      }
      // For a logged-in user, every store and gift purchase is refused. No code path here ever
      // adds to a user's owns list, so ownership can come only from the data file, where a real
      // server would check the purchase and grant it.
      case "googlepay": case "bazaarpay": case "jhubpay": case "myketpay": case "iranappspay": case "giftpay":
        r = u == null ? needLogin() : fail("The payment was not confirmed.");
        break;
      case "getprofile":
      case "login2":
        if (u == null) return needLogin();
        if (name.equals("login2")) u.put("device", p.getOrDefault("device", ""));
        r = ok("token", p.get("token"), "user", userJson(u));
        break;
      case "editprofile":
        if (u == null) return needLogin();
        if ("1".equals(p.get("delete"))) {
          remove(db.getJSONArray("users"), u);
          return ok("msg", "Your account was removed.", "needlogin", true); // its tokens end with it
        }
        for (String k : new String[]{"name", "gender", "birthyear"})
          if (p.containsKey(k)) u.put(k, k.equals("birthyear") ? (Object) num(p.get(k)) : p.get(k));
        r = ok("msg", "Your profile was saved.");
        break;
      case "logout": // the token ends; needlogin tells the app to forget the user
        if (u == null) return needLogin();
        remove(u.getJSONArray("tokens"), p.get("token"));
        return ok("needlogin", true);
      case "register": case "login": case "changepass": case "forgotpass":
        r = fail("Please log in with a one-time code.");
        break;
      default:
        return obj("msg", "Unknown endpoint " + name);
    }
    // A user id with a wrong token: answered as a guest, and told to log in again.
    if (u == null && !blank(p.get("user")) && !r.has("needlogin")) r.put("needlogin", true);
    return r;
  }

  private interface Item {
    JSONObject of(JSONObject o) throws Exception;
  }

  /** Pages (perpage, page) of items; an empty page answers status false, which the list screens
   *  read as "no (more) items". */
  private static JSONObject page(Map<String, String> p, String key, List<JSONObject> all, Item item) throws Exception {
    int per = Math.max(1, num(p.getOrDefault("perpage", "24"))), page = Math.max(1, num(p.getOrDefault("page", "1")));
    JSONArray out = new JSONArray();
    for (int i = (page - 1) * per; i < Math.min(all.size(), page * per); i++) out.put(item.of(all.get(i)));
    return obj("status", out.length() > 0, key, out);
  }

  private static JSONObject categories(Map<String, String> p) throws Exception {
    JSONArray out = new JSONArray();
    String provider = blank(p.get("provider")) ? null : p.get("provider");
    if (!blank(p.get("cat"))) {
      JSONObject c = CATS.get(num(p.get("cat")));
      if (c == null) return fail("Category not found.");
      out.put(category(c, provider));
    } else
      for (JSONObject c : list(db, "categories")) {
        JSONObject o = category(c, provider);
        if (provider == null || !o.optString("count").equals("0")) out.put(o);
      }
    // No categories (a provider without products) answers status false, as an empty page does.
    return slides(obj("status", out.length() > 0, "cats", out));
  }

  /** A category with its product count (only the provider's products when one is given). */
  private static JSONObject category(JSONObject c, String provider) throws Exception {
    Map<String, String> q = new HashMap<>();
    q.put("cat", c.optString("id"));
    if (provider != null) q.put("provider", provider);
    JSONObject pr = byId(db, "providers", "id", c.optInt("provider"));
    JSONArray subs = new JSONArray();
    for (JSONObject s : list(c, "subcats")) {
      JSONObject so = category(s, provider);
      if (provider == null || !so.optString("count").equals("0")) subs.put(so);
    }
    return obj("id", c.optInt("id"), "name", c.optString("name"), "provider", pr == null ? "" : pr.optString("name"),
        "count", String.valueOf(filter(q, null).size()), "subcats", subs);
  }

  /** getproducts: the ListParams filters and sorts. */
  private static List<JSONObject> filter(Map<String, String> q, JSONObject u) {
    List<JSONObject> out = new ArrayList<>();
    for (JSONObject p : PRODUCTS.values()) {
      int id = p.optInt("id");
      JSONObject pack = PRODUCTS.get(num(q.get("productsinpack")));
      if (!blank(q.get("cat")) && !inCat(p, num(q.get("cat")))
          || !blank(q.get("nocat")) && inCat(p, num(q.get("nocat")))
          || !blank(q.get("provider")) && p.optInt("provider") != num(q.get("provider"))
          || !blank(q.get("search")) && !lower(p.optString("name")).contains(lower(q.get("search")))
          || !blank(q.get("tag")) && !has(p.optJSONArray("genres"), q.get("tag").trim())
            && !(p.has("tags") && p.optJSONObject("tags").has(q.get("tag").trim()))
          || on(q, "owned") && (u == null || !has(u.optJSONArray("owns"), id))
          || on(q, "favorite") && (u == null || !has(u.optJSONArray("favorites"), id))
          || !blank(q.get("productsinpack")) && (pack == null || !has(pack.optJSONArray("pack"), id))
          || !blank(q.get("packsofproduct")) && !has(p.optJSONArray("pack"), num(q.get("packsofproduct")))
          || !q.getOrDefault("minprice", "").isEmpty() && p.optInt("price") < num(q.get("minprice"))
          || !q.getOrDefault("maxprice", "").isEmpty() && p.optInt("price") > num(q.get("maxprice"))
          || !blank(q.get("person")) && occupation(p, num(q.get("person"))) == null
          || !blank(q.get("group")) && !q.get("group").equals(p.optString("group")))
        continue;
      out.add(p);
    }
    String sort = q.getOrDefault("sort", "");
    Comparator<JSONObject> newest = Comparator.comparingInt(p -> -p.optInt("id"));
    if (sort.equals("name")) out.sort(Comparator.comparing(p -> lower(p.optString("name"))));
    else if (sort.equals("recent")) out.sort(Comparator.<JSONObject>comparingInt(p -> -num(p.optString("year"))).thenComparing(newest));
    else if (sort.equals("new")) out.sort(newest);
    else if (sort.equals("allvisit")) out.sort(Comparator.comparingInt(p -> -p.optInt("visit")));
    else if (sort.startsWith("random")) Collections.shuffle(out, RND);
    return out;
  }

  private static boolean inCat(JSONObject p, int cat) {
    return p.optInt("cat") == cat || Integer.valueOf(cat).equals(PARENT.get(p.optInt("cat")));
  }

  private static String occupation(JSONObject p, int person) {
    for (JSONObject c : list(p, "cast")) if (c.optInt("person") == person) return c.optString("occupation");
    return null;
  }

  /** A product as the lists have it. */
  private static JSONObject brief(JSONObject p) throws Exception {
    JSONObject c = CATS.get(p.optInt("cat"));
    return obj("id", p.optInt("id"), "name", p.optString("name"), "category", c == null ? "" : c.optString("name"),
        "p_type", p.optInt("p_type"), "thumb", img("p/" + p.optInt("id") + ".jpg"), "price", p.optInt("price"),
        "imdb_rate", p.optString("imdb_rate"), "quality", p.optString("quality"), "is_multiple", p.optBoolean("is_multiple"));
  }

  private static JSONObject productDetail(JSONObject pr, Map<String, String> p, JSONObject u) throws Exception {
    int id = pr.optInt("id"), price = pr.optInt("price");
    pr.put("visit", pr.optInt("visit") + 1);
    boolean bought = u != null && has(u.optJSONArray("owns"), id), channel = u != null && subscribed(u, pr.optInt("provider"));
    for (int pack : u == null ? List.<Integer>of() : ints(u.optJSONArray("owns")))
      bought |= PRODUCTS.containsKey(pack) && has(PRODUCTS.get(pack).optJSONArray("pack"), id);
    JSONObject prov = byId(db, "providers", "id", pr.optInt("provider")), o = copy(pr), genres = new JSONObject();
    for (String k : new String[]{"cat", "cast", "pack", "group", "photos", "files", "genres", "additional_data"}) o.remove(k);
    JSONArray files = new JSONArray(), chPr = new JSONArray();
    for (int q : ints(pr.optJSONArray("files"))) {
      String url = "https://player.example/vod/" + id + (q < 0 ? "/index.m3u8" : "/" + QUALITY[q + 1] + ".mp4");
      files.put(obj("file", url, "lang", 0, "quality", q, "downloadable", q >= 0, "download", q >= 0 ? url : "",
          "size", q < 0 ? "" : (q + 1) * pr.optInt("length") + " MB", "title", QUALITY[q + 1], "startfrom", ""));
    }
    for (int g : ints(pr.optJSONArray("genres"))) genres.put(String.valueOf(g), byId(db, "genres", "id", g).optString("name"));
    for (JSONObject of : list(db, "offers"))
      if (of.optInt("providerId") == pr.optInt("provider")) chPr.put(obj("id", of.optInt("id"), "name", of.optString("name"), "price", of.optInt("price")));
    JSONObject b = brief(pr);
    for (String k : names(b)) o.put(k, b.get(k));
    o.put("user_id", pr.optInt("provider")).put("user_cat_id", "").put("shorttext", pr.optString("text"))
        .put("category_id", String.valueOf(pr.optInt("cat"))).put("provider", prov == null ? "" : prov.optString("name"))
        .put("image", img("p/" + id + "-wide.jpg")).put("owns", bought || channel).put("is_pack", pr.has("pack"))
        .put("country_id", "1").put("preview_sprite", "").put("ovpa_id", "")
        .put("pay_link", price > 0 ? payLink("product", id, u, p.getOrDefault("callbackurl", "")) : "")
        .put("additional_data", pr.has("additional_data") ? pr.get("additional_data").toString() : "")
        .put("files", files).put("genres", genres).put("tags", pr.has("tags") ? pr.get("tags") : new JSONObject());
    return ok("product", o, "streamPolicy", "all", "favorit", u != null && has(u.optJSONArray("favorites"), id),
        "showAd", price == 0 && pr.optInt("p_type") < 2, "buy_type", bought ? "product" : channel ? "channel" : "",
        "fullChannel", channel, "chPr", chPr);
  }

  private static JSONObject home(JSONObject u) throws Exception {
    JSONArray sections = new JSONArray();
    JSONObject home = db.getJSONObject("home");
    for (JSONObject s : list(home, "sections")) {
      Map<String, String> q = new HashMap<>();
      JSONObject query = s.optJSONObject("query"), o = copy(s);
      for (String k : names(query)) q.put(k, query.optString(k));
      JSONArray items = new JSONArray();
      List<JSONObject> found = filter(q, u);
      for (int i = 0; i < Math.min(10, found.size()); i++) items.put(brief(found.get(i)));
      o.remove("query");
      sections.put(o.put("list", items));
    }
    return slides(ok("sections", sections, "ads", copy(home.optJSONArray("ads"))));
  }

  private static JSONObject provider(JSONObject pr, JSONObject u) throws Exception {
    int id = pr.optInt("id");
    String end = "";
    for (JSONObject s : u == null ? List.<JSONObject>of() : list(u, "subs")) {
      JSONObject o = byId(db, "offers", "id", s.optInt("offer"));
      if (o != null && active(s) && (o.optInt("providerId") == id || o.optInt("providerId") == 0)) end = s.optString("enddate");
    }
    return copy(pr).put("avatar", img("provider/" + id + ".png")).put("headerbg", img("provider/" + id + "-header.jpg"))
        .put("owns", !end.isEmpty()).put("endDate", end);
  }

  private static JSONObject offer(JSONObject o) throws Exception {
    JSONObject pr = byId(db, "providers", "id", o.optInt("providerId"));
    return copy(o).put("avatar", img("provider/" + o.optInt("providerId") + ".png")).put("provider", pr == null ? "" : pr.optString("name"));
  }

  /** An active subscription to the provider or to all channels (providerId 0). */
  private static boolean subscribed(JSONObject u, int provider) {
    for (JSONObject s : list(u, "subs")) {
      JSONObject o = byId(db, "offers", "id", s.optInt("offer"));
      if (o != null && active(s) && (o.optInt("providerId") == provider || o.optInt("providerId") == 0)) return true;
    }
    return false;
  }

  private static boolean active(JSONObject sub) {
    return !LocalDate.parse(sub.optString("enddate")).isBefore(LocalDate.now());
  }

  /** Live channels by type (chType 0 tv, 1 radio, 2 webcam) and section index (cat or chCat, 0-2). */
  private static JSONObject channels(Map<String, String> p) throws Exception {
    int type = num(p.getOrDefault("chType", p.get("type")));
    String cat = p.getOrDefault("cat", p.getOrDefault("chCat", ""));
    JSONArray out = new JSONArray();
    for (JSONObject c : list(db, "channels")) {
      int id = c.optInt("id");
      if (c.optInt("type") == type && (cat.isEmpty() || c.optInt("cat") == num(cat)))
        out.put(obj("id", id, "name", c.optString("name"), "type", type, "category", c.optInt("cat"), "p_type", 0,
            "price", 0, "thumb", img("channel/" + id + ".png"), "stream_link", "https://player.example/live/" + id + "/index.m3u8"));
    }
    return ok("list", out);
  }

  /** getpersons: by product (with the role in it), search in names, today (birthday today; the list's
   *  birthday is then the birth year, a number, which the app's list takes as "born today"). */
  private static JSONObject persons(Map<String, String> p) throws Exception {
    JSONObject pr = PRODUCTS.get(num(p.get("product")));
    String today = LocalDate.now().toString().substring(4), s = p.get("search");
    List<JSONObject> found = new ArrayList<>();
    for (JSONObject pe : list(db, "persons")) {
      String role = pr == null ? null : occupation(pr, pe.optInt("person_id"));
      if (!blank(p.get("product")) && role == null
          || !blank(s) && !lower(pe.optString("name_fa") + " " + pe.optString("name_en")).contains(lower(s))
          || "true".equals(p.get("today")) && !pe.optString("birthday").endsWith(today))
        continue;
      found.add(pe);
    }
    JSONObject r = page(p, "list", found, pe -> {
      JSONObject o = person(pe, pr == null ? null : occupation(pr, pe.optInt("person_id")));
      return "true".equals(p.get("today")) ? o.put("birthday", o.optString("birthday").substring(0, 4)) : o;
    });
    return num(p.get("page")) <= 1 ? slides(r) : r;
  }

  private static JSONObject person(JSONObject pe, String role, String... more) throws Exception {
    int id = pe.optInt("person_id");
    JSONObject o = obj("person_id", id, "name_fa", pe.optString("name_fa"), "name_en", pe.optString("name_en"),
        "photo", img("person/" + id + ".jpg"), "likes", pe.optInt("likes"), "birthday", pe.optString("birthday"),
        "occupation", role == null ? pe.optString("occupation") : role);
    for (String k : more) o.put(k, pe.optString(k));
    return o;
  }

  /** getcomments: a product's reviews, or a user's (user_id), newest first. */
  private static JSONObject comments(Map<String, String> p) throws Exception {
    String user = p.get("user_id");
    List<JSONObject> found = new ArrayList<>();
    for (JSONObject c : list(db, "reviews"))
      if (blank(user) ? c.optInt("product") == num(p.get("product")) : user.equals(c.optString("user"))) found.add(c);
    found.sort(Comparator.comparingInt(c -> -c.optInt("id")));
    return page(p, "comments", found, c -> {
      JSONObject u = findUser(c.optString("user")), pr = PRODUCTS.get(c.optInt("product")), v = c.optJSONObject("votes");
      int votes = 0;
      for (String k : names(v)) votes += v.optInt(k);
      return obj("id", c.optInt("id"), "name", (u != null ? u : c).optString("name"), "product_id", c.optInt("product"),
          "product_name", pr == null ? "" : pr.optString("name"), "rate", c.optInt("rate"), "obtained_rate", votes,
          "text", c.optString("text"), "time", c.optString("time"));
    });
  }

  /** rates: sum = number of reviews, avg2 = mean rate, counts = reviews with 1..5 stars. */
  private static JSONObject rates(int product) throws Exception {
    int[] counts = new int[5];
    int n = 0, total = 0;
    for (JSONObject c : list(db, "reviews"))
      if (c.optInt("product") == product) {
        int rate = Math.max(1, Math.min(5, c.optInt("rate")));
        counts[rate - 1]++;
        n++;
        total += rate;
      }
    JSONArray a = new JSONArray();
    for (int k : counts) a.put(k);
    return obj("sum", n, "avg2", String.format(Locale.US, "%.1f", n == 0 ? 0f : (float) total / n), "counts", a);
  }

  /** sendcomment: a user's review of a product (a second one replaces the first). */
  private static JSONObject sendComment(Map<String, String> p, JSONObject u, JSONObject pr) throws Exception {
    if (pr == null) return fail("Product not found.");
    int rate, max = 0;
    try {
      rate = Math.round(Float.parseFloat(p.get("rate")));
    } catch (Exception e) {
      rate = 0;
    }
    if (rate < 1 || rate > 5) return fail("Choose a rating from 1 to 5.");
    JSONObject c = null;
    for (JSONObject o : list(db, "reviews")) {
      max = Math.max(max, o.optInt("id"));
      if (o.optInt("product") == pr.optInt("id") && o.optString("user").equals(u.optString("id"))) c = o;
    }
    if (c == null) db.getJSONArray("reviews").put(c = obj("id", max + 1, "user", u.optString("id"), "product", pr.optInt("id"), "votes", new JSONObject()));
    c.put("rate", rate).put("text", p.getOrDefault("text", ""))
        .put("time", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")));
    return ok("msg", "Your review was saved.");
  }

  /** A link to the stand-in pay page; the payment is kept in "payments" and stays unpaid. */
  private static String payLink(String kind, int id, JSONObject u, String callback) throws Exception {
    String ref = kind + "-" + id + "-" + (u == null ? "0" : u.optString("id"));
    // A payment is recorded once per kind, item and user (for example "product-7-1001"). Its paid
    // flag is never set to true, so paying through this link never makes a product owned or a
    // subscription active.
    if (byRef(ref) == null) db.getJSONArray("payments").put(obj("ref", ref, "kind", kind, "id", id, "paid", false));
    return "https://service.example/pay/" + ref + "?callback=" + URLEncoder.encode(callback, StandardCharsets.UTF_8);
  }

  private static JSONObject byRef(String ref) {
    for (JSONObject o : list(db, "payments")) if (o.optString("ref").equals(ref)) return o;
    return null;
  }

  // --- account.example/api/<name>.php

  private static JSONObject account(String name, Map<String, String> p) throws Exception {
    String mobile = p.getOrDefault("mobile", "").trim(), email = p.getOrDefault("email", "").trim();
    String addr = lower(mobile.isEmpty() ? email : mobile);
    if (!name.equals("requestotp.php") && !name.equals("submitotp.php"))
      return name.endsWith(".php") ? fail("Please log in with a one-time code.") : new JSONObject();
    if (addr.isEmpty()) return fail("Enter a mobile number or an e-mail address.");
    if (!mobile.isEmpty() && !mobile.matches("09\\d{9}")) return fail("The mobile number is not valid.");
    if (mobile.isEmpty() && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return fail("The e-mail address is not valid.");
    if (name.equals("requestotp.php")) {
      // The code is a random number from 0000 to 9999. It is only printed and kept for otpFor, and
      // nothing is sent to the number or address. A new request replaces the previous code for
      // that address.
      String code = String.format(Locale.US, "%04d", RND.nextInt(10000));
      OTPS.put(addr, code);
      LAST_OTP.put(addr, code);
      System.out.println("[stand-in server] one-time code for " + addr + ": " + code);
      return ok();
    }
    if (!p.getOrDefault("pincode", "").trim().equals(OTPS.get(addr))) return fail("The code is not right.");
    OTPS.remove(addr);
    JSONObject u = findUser(addr);
    if (u == null) // a new address makes a new user
      db.getJSONArray("users").put(u = obj("id", String.valueOf(++lastUserId), "name", "", "mobile", mobile,
          "email", mobile.isEmpty() ? email : "", "tokens", new JSONArray(), "level", 1, "credit", 0, "gender", "0",
          "birthyear", 0, "owns", new JSONArray(), "subs", new JSONArray(), "favorites", new JSONArray(), "likes", new JSONArray()));
    String token = Long.toHexString(RND.nextLong() & Long.MAX_VALUE);
    u.getJSONArray("tokens").put(token);
    u.put("device", p.getOrDefault("device", ""));
    return ok("token", token, "user", userJson(u));
  }

  // --- core.example/api/v1/<name>

  private static JSONObject core(String name) throws Exception {
    // The installation is acknowledged, but no parameter is read and nothing is recorded.
    if (name.equals("installations/add")) return ok();
    if (!name.equals("getversiondetail")) return new JSONObject();
    JSONObject v = copy(db.getJSONObject("version")).put("status", true);
    int current = v.optInt("version");
    // The answered version is the data file's version, or that plus one, chosen only by
    // setVersion. The caller's own version is never read.
    if (!versionMode.equals(VERSION_SAME)) v.put("version", current + 1).put("version_name", v.optString("version_name") + ".1");
    if (versionMode.equals(VERSION_FORCED)) v.put("force_update_version", current + 1);
    return v;
  }

  // --- service.exampledev.example/api/<name>

  private static JSONObject message(String name, Map<String, String> p) throws Exception {
    // These message endpoints answer success and store nothing. message/get always gives an empty
    // list, so no message ever reaches the app from here.
    if (name.matches("message/(message|link)-open|result/(survey|competition)|userfav|application/latest")) return ok();
    if (name.equals("message/get")) return ok("list", new JSONArray());
    if (!name.equals("voucher/check")) return new JSONObject();
    JSONObject v = null;
    for (JSONObject x : list(db, "vouchers")) if (x.optString("code").equalsIgnoreCase(p.getOrDefault("code", "").trim())) v = x;
    if (v == null) return fail("This gift code is not valid.");
    if (v.optBoolean("used")) return fail("This gift code has already been used.");
    v.put("used", true).put("usedBy", p.getOrDefault("user_id", "0"));
    JSONObject u = findUser(p.get("user_id"));
    if (u != null) u.put("credit", u.optInt("credit") + v.optInt("credit"));
    return ok("msg", "The gift code was applied.");
  }

  // --- helpers

  private static JSONObject obj(Object... kv) throws Exception {
    JSONObject o = new JSONObject();
    for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
    return o;
  }

  private static JSONObject ok(Object... kv) throws Exception {
    return obj(kv).put("status", true);
  }

  private static JSONObject fail(String msg) throws Exception {
    return obj("status", false, "msg", msg);
  }

  private static JSONObject needLogin() throws Exception {
    return obj("status", false, "needlogin", true);
  }

  private static JSONObject slides(JSONObject r) throws Exception {
    return r.put("slides", copy(db.optJSONArray("slides"))).put("slidetime", db.optInt("slidetime", 4000));
  }

  /** The user whose id and one of whose tokens are in user/token, or null. */
  private static JSONObject auth(Map<String, String> p) {
    JSONObject u = findUser(p.get("user"));
    return u != null && u.optString("id").equals(p.get("user")) && has(u.optJSONArray("tokens"), p.get("token")) ? u : null;
  }

  private static JSONObject findUser(String key) {
    if (!blank(key))
      for (JSONObject u : list(db, "users"))
        if (key.equals(u.optString("id")) || key.equalsIgnoreCase(u.optString("mobile")) || key.equalsIgnoreCase(u.optString("email")))
          return u;
    return null;
  }

  private static JSONObject userJson(JSONObject u) throws Exception {
    return obj("id", u.optString("id"), "name", u.optString("name"), "email", u.optString("email"), "mobile", u.optString("mobile"),
        "level", u.optInt("level"), "credit", u.optInt("credit"), "gender", u.optString("gender"), "birthyear", u.optInt("birthyear"));
  }

  private static String img(String path) {
    return "https://media.example/img/" + path;
  }

  private static JSONArray photos(String base, JSONObject owner) {
    JSONArray a = new JSONArray();
    for (int i = 1; owner != null && i <= owner.optInt("photos"); i++) a.put(img(base + "/" + i + ".jpg"));
    return a;
  }

  private static JSONObject byId(JSONObject in, String arrayKey, String key, int id) {
    for (JSONObject o : list(in, arrayKey)) if (o.optInt(key) == id) return o;
    return null;
  }

  private static List<JSONObject> list(JSONObject in, String key) {
    JSONArray a = in.optJSONArray(key);
    List<JSONObject> out = new ArrayList<>();
    for (int i = 0; a != null && i < a.length(); i++) if (a.optJSONObject(i) != null) out.add(a.optJSONObject(i));
    return out;
  }

  private static List<Integer> ints(JSONArray a) {
    List<Integer> out = new ArrayList<>();
    for (int i = 0; a != null && i < a.length(); i++) out.add(a.optInt(i));
    return out;
  }

  private static List<String> names(JSONObject o) {
    List<String> out = new ArrayList<>();
    for (Iterator<String> it = o == null ? Collections.emptyIterator() : o.keys(); it.hasNext(); ) out.add(it.next());
    return out;
  }

  private static boolean has(JSONArray a, Object v) {
    for (int i = 0; a != null && i < a.length(); i++) if (String.valueOf(a.opt(i)).equals(String.valueOf(v))) return true;
    return false;
  }

  private static void remove(JSONArray a, Object v) {
    for (int i = a.length() - 1; i >= 0; i--) if (a.opt(i) == v || String.valueOf(a.opt(i)).equals(String.valueOf(v))) a.remove(i);
  }

  /** null, empty and "0" (the app's "none") count as blank. */
  private static boolean blank(String s) {
    return s == null || s.trim().isEmpty() || s.trim().equals("0");
  }

  private static boolean on(Map<String, String> q, String key) {
    return !blank(q.get(key)) && !q.get(key).equals("false");
  }

  private static String lower(String s) {
    return s.trim().toLowerCase(Locale.ROOT);
  }

  private static int num(String s) {
    try {
      return Integer.parseInt(s.trim());
    } catch (Exception e) {
      return 0;
    }
  }

  @SuppressWarnings("unchecked")
  private static <T> T copy(T json) {
    try {
      return (T) new JSONTokener(json.toString()).nextValue();
    } catch (JSONException e) {
      throw new IllegalStateException(e);
    }
  }

  /** A PNG of one colour taken from the seed. */
  private static byte[] png(int seed, int width, int height) throws IOException {
    // Every image path gets one flat colour instead of the artwork a media host would return. Each
    // pixel byte is 64 plus seven bits of the path's hash (64..191), and each row starts with
    // filter byte 0. A row is 1 + 3·width bytes, for example 193 for 64 pixels.
    int row = 1 + width * 3;
    byte[] raw = new byte[height * row];
    for (int i = 0; i < raw.length; i++) raw[i] = i % row == 0 ? 0 : (byte) (64 + ((seed >> (8 * ((i % row - 1) % 3))) & 0x7F));
    ByteArrayOutputStream z = new ByteArrayOutputStream(), out = new ByteArrayOutputStream();
    try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
      d.write(raw);
    }
    out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
    chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(width).putInt(height).put(new byte[]{8, 2, 0, 0, 0}).array());
    chunk(out, "IDAT", z.toByteArray());
    chunk(out, "IEND", new byte[0]);
    return out.toByteArray();
  }

  private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
    DataOutputStream d = new DataOutputStream(out);
    CRC32 crc = new CRC32();
    crc.update(type.getBytes(StandardCharsets.US_ASCII));
    crc.update(data);
    d.writeInt(data.length);
    d.writeBytes(type);
    d.write(data);
    d.writeInt((int) crc.getValue());
  }

  /** A 4 KB MP4 file: ftyp, a moov with only a movie header (2 s, no tracks), free padding. */
  private static byte[] mp4() throws IOException {
    // Every .mp4, .mp3, .m4a and .apk path gets these same 4096 bytes: a 2-second movie header
    // with no tracks. Nothing plays, and the .apk is not an installable package, where a real host
    // would serve the file itself.
    ByteArrayOutputStream b = new ByteArrayOutputStream();
    DataOutputStream d = new DataOutputStream(b);
    d.writeInt(24);
    d.writeBytes("ftypisom");
    d.writeInt(0x200);
    d.writeBytes("isommp41");
    d.writeInt(116);
    d.writeBytes("moov");
    d.writeInt(108);
    d.writeBytes("mvhd");
    for (int v : new int[]{0, 0, 0, 1000, 2000, 0x10000}) d.writeInt(v); // version+flags, times, timescale, duration, rate
    d.writeShort(0x100); // volume
    d.write(new byte[10]);
    for (int m : new int[]{0x10000, 0, 0, 0, 0x10000, 0, 0, 0, 0x40000000}) d.writeInt(m);
    d.write(new byte[24]);
    d.writeInt(1); // next track id
    d.writeInt(4096 - b.size());
    d.writeBytes("free");
    d.write(new byte[4096 - b.size()]);
    return b.toByteArray();
  }
}
