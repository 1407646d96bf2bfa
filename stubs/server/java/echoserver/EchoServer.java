/*
 * The replacement backend written for this project: a stand-in for the app's unreachable HTTP API
 * (ApiUrls.baseUrl). It does the real work on the data it is sent and keeps it in memory.
 *
 * This file: HTTP plumbing, form and multipart parsing, the envelope, the captcha, file serving.
 * Store.java holds the data, AccountApi.java and ContentApi.java the paths.
 *
 * Every POST answers {"Status":"y"|"n","Msg":"...","Data":[...]}; form keys are read without
 * regard to case (pageIndex/page, pageSize/pagesize are both accepted for paging). Dates are
 * "yyyy-MM-dd HH:mm:ss". Stored files are "/upload/<name>" (relative); HeadImg values are absolute.
 *
 * Keys settled here for calls whose shape no code of the app fixes:
 *  /User/Login            mobile, password -> [UserId, Mobile, IMAccid, IMToken, PassWord, PetName,
 *                         HeadImg, Gender, Age, Height, Constellation + the GetUserInfo profile keys]
 *  /User/Register         mobile, code (SMS type 1), password (6+ chars) -> same row
 *  /User/ChangePassWord   userId, oldPassword, newPassword -> same row (with the new PassWord)
 *  /User/GetSMSCode       mobile, validateCode, type: 1 register (number must be free), 2 forgot
 *                         password (number must exist), 3 change mobile (number must be free)
 *  /User/MyQuestion       userId -> [MyQuestion{AnswerId, QuestionId, Question, AnswerContent, CreateTime}]
 *  /User/GetQuestion      userId -> [Question{Id, Question}] (the ones not yet answered)
 *  /Dictionary/GetTagList -> [{Id, TagName}]; GetHobbiesList -> [{Id, HobbyName}];
 *                         GetJobsList -> [Jobs{Id, JobName, SortNum, IsDel}]
 *  /Address/GetProvinces  -> [{ProvinceId, Province}]; GetCities pId -> [{CityId, City, ProvinceId}]
 *  /Like/LoadUserList     also accepts beginAge, endAge, beginHeight, endHeight (optional). scope is
 *                         km (0 = 1 km, 100 = "100km+" = no limit). autoScope "1" (the filter's
 *                         "expand automatically" switch) doubles the radius until someone is found.
 *                         Up to 20 cards, farthest first, so the nearest is the last (top) card.
 *                         currXAxis/currYAxis = 0/0 means "no fix": the stored position is used.
 *  /Like/AddFollow        idempotent ("y" when already followed); AddIgnore drops a follow; the
 *                         blacklist drops follows both ways and hides content both ways.
 *  /Like/LikeMe           userId -> [LikeMe{UserId, PetName, HeadImg, CreateTime}] (my followers)
 *  /User/EditAvatar       orderNum = 1-based place of the new photo (1 = head image); at most 6
 *                         photos; Data = all photos in order. DelAvatar keeps at least one.
 *  /User/SetDefaultCoordinate cId 0 = "current position" (no saved place in use); a chosen place
 *                         also becomes the user's position for distances.
 *  /Dynamic/PraiseAdd     toggles; Data [{IsPraise, PraiseNum}] after the toggle.
 *  /Friend/GetList        userId -> [Friend{IMAccid, UserId, PetName, HeadImg, Mobile, FriendDate}]
 *  /Friend/FriendDel      userId, friendId (drops the follow both ways)
 *  /Dynamic/GetAllMoments userId, pageIndex|page, pageSize: page 1 starts with a hot-topics row
 *                         (DynamicTopic) and, when other located users exist, a nearby-users row
 *                         (DynamicUser); every other row is a moment (Dynamic set).
 *  /Dynamic/GetMoments    the asker's and his friends' moments; /Dynamic/MyMarkList the moments of
 *                         users the asker marked. /Dynamic/DynamicPraiseList -> [Zan{UserId, PetName,
 *                         HeadImg, CreateTime}]
 *  /Invite/*              xAxis is longitude and yAxis latitude (MeetingAdd, MeetinList, MeetingDetail).
 *                         For distances 0/0 falls back to the asker's stored position.
 *  /Invite/MeetingDetail  -> [MeetDetail{Meeting{..as EchoBean.Meet..}, PetName, HeadImg, Age, Gender,
 *                         Distance, AppointmentCount, AppointmentList[{UserId, IsFriend "true"|"false",
 *                         IMAccid, HeadImg, PetName, Content, CreateTime}]}]
 *  /Invite/MyMetting, /Invite/MeetingApply  userId, pageIndex, pageSize -> [EchoBean]
 *  /Invite/CommentList    meetId (userId optional) -> [Comment{Id, MeetingId, UserId, Content,
 *                         CreateTime, PetName, HeadImg}] (the applications' messages)
 *  /Invite/Appointment    refuses an applicant whose gender differs from a meeting's required
 *                         gender (an applicant whose gender is not set yet is let through).
 *  /Topic/MyTopicAnswer   userId, page, pageSize -> [MyTopic{TopicAnswer{..}, PetName, HeadImg,
 *                         TopicTitle, ReplyCount, UnreadCount}]
 *  /Topic/TopicAnswerDel  userId, id, code (password)
 *  /Topic/TopicReply      the asker is userId, else blackUserId
 *  /Common/TopicReplyState userId -> [{ReplyIsRead: true when unread replies exist, UnreadCount}]
 *  /Common/Reminder       userId -> [{CommentCount, LikeCount, MeetingCount}], counted since the asker
 *                         last read GetMyMoments (own) / LikeMe / MyMetting; a moment owner reading
 *                         DynamicRevert and a meeting owner reading MeetingDetail also mark them read.
 *  /Random/TextChatAdd    userId -> "y" ["<partner IMAccid>"] or "n" while waiting;
 *  /Random/AudioChatAdd   userId -> "y" [AudioBean] or "n" while waiting (the waiting user gets the
 *                         match on his next call); QuitTestList / QuitAudioList leave the queue.
 * The captcha cookie is "EchoSid"; the app sends it back in a "cookie" header.
 */
package echoserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.SecureRandom;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class EchoServer {
    static final String COOKIE = "EchoSid";
    static final SecureRandom RND = new SecureRandom();

    /** One API path: gets the parsed request, returns the envelope (or throws Refuse). */
    interface Handler { Map<String, Object> handle(Req r); }

    /** A refusal: answered as Status "n" with this Msg. */
    static final class Refuse extends RuntimeException {
        private static final long serialVersionUID = 1L;
        Refuse(String msg) { super(msg, null, false, false); }
    }

    /** An uploaded file part. */
    static final class Upload {
        final String field, fileName; final byte[] bytes;
        Upload(String field, String fileName, byte[] bytes) { this.field = field; this.fileName = fileName; this.bytes = bytes; }
    }

    /** A parsed request: params with lower-cased keys, file parts, the captcha session. */
    static final class Req {
        final Map<String, String> p = new HashMap<>();
        final List<Upload> files = new ArrayList<>();
        String session = "";

        String s(String k) { String v = p.get(k.toLowerCase(Locale.ROOT)); return v == null ? "" : v.trim(); }
        String s(String k, String alt) { String v = s(k); return v.isEmpty() ? s(alt) : v; }
        boolean has(String k) { return p.containsKey(k.toLowerCase(Locale.ROOT)); }
        String need(String k, String msg) { String v = s(k); if (v.isEmpty()) throw new Refuse(msg); return v; }
        int i(String k, int def) {
            String v = s(k);
            try { return v.isEmpty() ? def : (int) Double.parseDouble(v); } catch (NumberFormatException e) { return def; }
        }
        double d(String k, double def) {
            String v = s(k);
            try { return v.isEmpty() ? def : Double.parseDouble(v); } catch (NumberFormatException e) { return def; }
        }
        int page() { return Math.max(1, i("pageIndex", i("page", 1))); }
        int pageSize() { int n = i("pageSize", 10); return n < 1 ? 10 : Math.min(n, 1000); }
    }

    static Map<String, Object> ok(String msg, List<?> data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("Status", "y"); m.put("Msg", msg); m.put("Data", data == null ? List.of() : data);
        return m;
    }
    static Map<String, Object> ok(String msg) { return ok(msg, List.of()); }
    static Map<String, Object> no(String msg, List<?> data) { Map<String, Object> m = ok(msg, data); m.put("Status", "n"); return m; }
    static Refuse refuse(String msg) { return new Refuse(msg); }

    /** The sublist for 1-based page n of the given size. */
    static <T> List<T> page(List<T> all, int page, int size) {
        int from = (page - 1) * size;
        if (from >= all.size()) return new ArrayList<>();
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }

    // ---------------------------------------------------------------- server

    private final HttpServer http;
    private final ExecutorService pool;
    private final Store store;
    private final Map<String, Handler> routes = new HashMap<>();
    private final List<String> log = Collections.synchronizedList(new ArrayList<>());
    /** captcha session -> text; the oldest sessions are dropped beyond 10000. */
    private final Map<String, String> captchas = new LinkedHashMap<>() {
        private static final long serialVersionUID = 1L;
        @Override protected boolean removeEldestEntry(Map.Entry<String, String> e) { return size() > 10000; }
    };

    private EchoServer(int port) throws IOException {
        System.setProperty("java.awt.headless", "true");
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 64);
        pool = Executors.newFixedThreadPool(8);
        store = new Store(this::log, Files.createTempDirectory("echo-upload"));
        store.baseUrl = baseUrl();
        AccountApi.install(routes, store, this);
        ContentApi.install(routes, store);
        http.createContext("/", this::serve);
        http.setExecutor(pool);
        http.start();
        log("Echo replacement backend listening on " + baseUrl());
    }

    public static EchoServer start(int port) {
        try { return new EchoServer(port); } catch (IOException e) { throw new UncheckedIOException(e); }
    }
    public int port() { return http.getAddress().getPort(); }
    public String baseUrl() { return "http://127.0.0.1:" + port(); }
    public void stop() {
        http.stop(0);
        pool.shutdownNow();
        store.deleteUploads();
    }
    public List<String> log() { synchronized (log) { return new ArrayList<>(log); } }
    public String captcha(String sessionCookieValue) { synchronized (captchas) { return captchas.get(sessionCookieValue); } }

    void log(String line) { log.add(line); System.out.println(line); }

    public static void main(String[] a) throws InterruptedException {
        int port = Integer.parseInt(System.getProperty("echo.port", "8090"));
        start(port);
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- dispatch

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String method = ex.getRequestMethod();
            if (path.equals("/Common/SecurityCode")) { securityCode(ex); return; }
            if (method.equals("GET") || method.equals("HEAD")) {
                if (path.startsWith("/upload/")) { serveUpload(ex, path.substring(8)); return; }
            }
            Handler h = routes.get(path);
            if (h == null) { send(ex, 404, "text/plain; charset=utf-8", "Not found".getBytes(StandardCharsets.UTF_8)); return; }
            Req r = parse(ex);
            Map<String, Object> env;
            synchronized (store) {
                try { env = h.handle(r); }
                catch (Refuse e) { env = no(e.getMessage(), List.of()); }
                catch (RuntimeException e) {
                    log("Error in " + path + ": " + e);
                    e.printStackTrace();
                    env = no("服务器出错了", List.of());
                }
            }
            byte[] body = JSON.toJSONString(env, SerializerFeature.DisableCircularReferenceDetect).getBytes(StandardCharsets.UTF_8);
            send(ex, 200, "application/json; charset=utf-8", body);
        } catch (IOException | RuntimeException e) {
            log("Request failed: " + e);
            try { send(ex, 500, "text/plain", new byte[0]); } catch (IOException ignored) { }
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = ex.getRequestMethod().equals("HEAD");
        ex.sendResponseHeaders(code, head ? -1 : (body.length == 0 ? -1 : body.length));
        if (!head && body.length > 0) try (OutputStream os = ex.getResponseBody()) { os.write(body); }
    }

    // ---------------------------------------------------------------- parsing

    private Req parse(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.session = sessionOf(ex.getRequestHeaders().getFirst("cookie"));
        String q = ex.getRequestURI().getRawQuery();
        if (q != null) parseForm(q, r.p);
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = Optional.ofNullable(ex.getRequestHeaders().getFirst("Content-Type")).orElse("");
        if (type.toLowerCase(Locale.ROOT).startsWith("multipart/")) parseMultipart(body, type, r);
        else if (body.length > 0) parseForm(new String(body, StandardCharsets.UTF_8), r.p);
        return r;
    }

    static String sessionOf(String cookieHeader) {
        if (cookieHeader == null) return "";
        for (String part : cookieHeader.split(";")) {
            String c = part.trim();
            if (c.startsWith(COOKIE + "=")) return c.substring(COOKIE.length() + 1);
            if (!c.isEmpty() && !c.contains("=")) return c;
        }
        return "";
    }

    static void parseForm(String s, Map<String, String> into) {
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            into.put(k.toLowerCase(Locale.ROOT), v);
        }
    }

    /** multipart/form-data: text parts become params, parts with a filename become uploads. */
    static void parseMultipart(byte[] body, String contentType, Req r) {
        String boundary = null;
        for (String piece : contentType.split(";")) {
            String t = piece.trim();
            if (t.toLowerCase(Locale.ROOT).startsWith("boundary=")) boundary = t.substring(9).replace("\"", "");
        }
        if (boundary == null) throw refuse("上传格式错误");
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2; // CRLF after the boundary line
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd < 0) break;
            String headers = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            int next = indexOf(body, ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1), headEnd + 4);
            if (next < 0) break;
            byte[] content = Arrays.copyOfRange(body, headEnd + 4, next);
            String name = null, fileName = null;
            for (String line : headers.split("\r\n")) {
                if (!line.toLowerCase(Locale.ROOT).startsWith("content-disposition")) continue;
                name = attr(line, "name");
                fileName = attr(line, "filename");
            }
            if (name != null) {
                if (fileName != null) r.files.add(new Upload(name, fileName, content));
                else r.p.put(name.toLowerCase(Locale.ROOT), new String(content, StandardCharsets.UTF_8));
            }
            pos = next + 2;
        }
    }

    private static String attr(String line, String key) {
        for (String piece : line.split(";")) {
            String t = piece.trim();
            if (t.startsWith(key + "=")) {
                String v = t.substring(key.length() + 1);
                return v.startsWith("\"") && v.endsWith("\"") && v.length() >= 2 ? v.substring(1, v.length() - 1) : v;
            }
        }
        return null;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ---------------------------------------------------------------- captcha and images

    private static final String CAPTCHA_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";

    private void securityCode(HttpExchange ex) throws IOException {
        String text = randomText(4);
        String session = sessionOf(ex.getRequestHeaders().getFirst("cookie"));
        boolean known;
        synchronized (captchas) {
            known = !session.isEmpty() && captchas.containsKey(session);
            if (!known) session = Long.toHexString(RND.nextLong()) + Long.toHexString(RND.nextLong());
            captchas.put(session, text);
        }
        ex.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + session + "; Path=/");
        ex.getResponseHeaders().set("Cache-Control", "no-store");
        send(ex, 200, "image/png", captchaPng(text));
    }

    private static String randomText(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) sb.append(CAPTCHA_CHARS.charAt(RND.nextInt(CAPTCHA_CHARS.length())));
        return sb.toString();
    }

    static byte[] captchaPng(String text) {
        int w = 120, h = 44;
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(new Color(235 + RND.nextInt(20), 235 + RND.nextInt(20), 235 + RND.nextInt(20)));
        g.fillRect(0, 0, w, h);
        for (int i = 0; i < 6; i++) {
            g.setColor(new Color(RND.nextInt(200), RND.nextInt(200), RND.nextInt(200)));
            g.drawLine(RND.nextInt(w), RND.nextInt(h), RND.nextInt(w), RND.nextInt(h));
        }
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 28));
        for (int i = 0; i < text.length(); i++) {
            AffineTransform saved = g.getTransform();
            int x = 10 + i * 26, y = 33;
            g.rotate(Math.toRadians(RND.nextInt(40) - 20), x + 8, y - 10);
            g.setColor(new Color(RND.nextInt(120), RND.nextInt(120), RND.nextInt(120)));
            g.drawString(String.valueOf(text.charAt(i)), x, y);
            g.setTransform(saved);
        }
        g.dispose();
        return png(img);
    }

    private static byte[] png(BufferedImage img) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return out.toByteArray();
        } catch (IOException e) { throw new UncheckedIOException(e); }
    }

    // ---------------------------------------------------------------- uploads

    private static final Map<String, String> TYPES = Map.of("jpg", "image/jpeg", "jpeg", "image/jpeg",
            "png", "image/png", "gif", "image/gif", "webp", "image/webp", "mp4", "video/mp4",
            "3gp", "video/3gpp", "mov", "video/quicktime", "mp3", "audio/mpeg", "amr", "audio/amr");

    /** GET /upload/name, with a single "bytes=a-b" range when asked (video players use it). */
    private void serveUpload(HttpExchange ex, String name) throws IOException {
        Path f = store.uploadFile(name);
        if (f == null) { send(ex, 404, "text/plain", new byte[0]); return; }
        byte[] all = Files.readAllBytes(f);
        String ext = name.contains(".") ? name.substring(name.lastIndexOf('.') + 1) : "";
        String type = TYPES.getOrDefault(ext, "application/octet-stream");
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range != null && range.matches("bytes=\\d*-\\d*") && !range.equals("bytes=-") && all.length > 0) {
            String[] se = range.substring(6).split("-", -1);
            long start, end;
            if (se[0].isEmpty()) { start = Math.max(0, all.length - Long.parseLong(se[1])); end = all.length - 1; }
            else { start = Long.parseLong(se[0]); end = se[1].isEmpty() ? all.length - 1 : Math.min(all.length - 1, Long.parseLong(se[1])); }
            if (start >= all.length || start > end) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + all.length);
                send(ex, 416, "text/plain", new byte[0]);
                return;
            }
            ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + all.length);
            send(ex, 206, type, Arrays.copyOfRange(all, (int) start, (int) end + 1));
            return;
        }
        send(ex, 200, type, all);
    }
}
