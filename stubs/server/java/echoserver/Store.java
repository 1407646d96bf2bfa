/*
 * The replacement backend written for this project: a stand-in for the app's unreachable HTTP API.
 * This file: the in-memory data (users, photos, places, follows, moments, meetings, topics...),
 * the dictionaries read from the resources beside it, and the rows (JSON objects) shared by paths.
 * Callers hold the Store's monitor (EchoServer.serve synchronizes on it).
 */
package echoserver;

import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.function.Consumer;

import static echoserver.EchoServer.refuse;

final class Store {
    String baseUrl = "";
    final Consumer<String> log;
    final Path uploads;
    private int nextId = 1;
    private int nextUser = 10001, uploadSeq;

    Store(Consumer<String> log, Path uploads) {
        this.log = log;
        this.uploads = uploads;
        jobs = lines("jobs.txt");
        tags = lines("tags.txt");
        hobbies = lines("hobbies.txt");
        questions = lines("questions.txt");
        for (String line : lines("regions.txt")) {
            String[] pc = line.split(":", 2);
            Province p = new Province(provinces.size() + 1, pc[0].trim());
            if (pc.length > 1) for (String c : pc[1].split(",")) if (!c.isBlank()) p.cities.add(c.trim());
            provinces.add(p);
        }
        long now = now();
        for (String line : lines("topics.txt")) {
            String[] f = line.split("\\|", 2);
            Topic t = new Topic(id(), f.length > 1 ? f[1].trim() : f[0].trim(), f.length > 1 && f[0].trim().equals("1"), now);
            topics.add(t);
        }
    }

    int id() { return nextId++; }
    private long last;
    /** The current time in ms, strictly increasing, so "after I last looked" is exact. */
    long now() { last = Math.max(System.currentTimeMillis(), last + 1); return last; }

    // ---------------------------------------------------------------- dictionaries

    final List<String> jobs, tags, hobbies, questions;
    final List<Province> provinces = new ArrayList<>();
    final List<Topic> topics = new ArrayList<>();

    static final class Province {
        final int id; final String name; final List<String> cities = new ArrayList<>();
        Province(int id, String name) { this.id = id; this.name = name; }
    }

    /** The non-blank, non-comment lines of a resource in this package. */
    private static List<String> lines(String name) {
        InputStream in = Store.class.getResourceAsStream(name);
        if (in == null) throw new IllegalStateException("missing resource echoserver/" + name);
        List<String> out = new ArrayList<>();
        try (BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            for (String l; (l = r.readLine()) != null; ) if (!l.isBlank() && !l.startsWith("#")) out.add(l.trim());
        } catch (IOException e) { throw new UncheckedIOException(e); }
        return out;
    }

    // ---------------------------------------------------------------- model

    static final class User {
        final String id; String mobile, password, imAccid, imToken;
        String petName = "", aboutMe = "", signature = "", province = "", city = "", actProvince = "", actCity = "",
                job = "", tags = "", hobbies = "";
        int gender, age, height, constellation;
        double lat, lon; boolean located;
        final long created;
        final List<Photo> photos = new ArrayList<>();
        long likeSeen, commentSeen, meetingSeen;
        User(String id, String mobile, String password, long now) {
            this.id = id; this.mobile = mobile; this.password = password; this.created = now;
            likeSeen = commentSeen = meetingSeen = now;
        }
        int num() { return Integer.parseInt(id); }
    }
    static final class Photo { int id; String url; boolean gif; }
    static final class Place { int id; String userId, name; double lat, lon; boolean inUse; long created; }
    static final class Action { final int type; final String target; Action(int t, String s) { type = t; target = s; } }
    static final class Moment {
        int id; String userId, text, files; int type; long created;
        final LinkedHashMap<String, Long> praises = new LinkedHashMap<>();
        final List<Comment> comments = new ArrayList<>();
    }
    static final class Comment { int id, momentId; String userId, text; long created; boolean read; }
    static final class Meeting {
        int id; String userId, title, address, claim, description, pictures; double lat, lon;
        long time, created; int gender, payment, type;
        final List<Appt> appts = new ArrayList<>();
    }
    static final class Appt { String userId, content; int id; long created; boolean read; }
    static final class Topic {
        final int id; final String title; final boolean recommend; final long created;
        Topic(int id, String title, boolean recommend, long created) { this.id = id; this.title = title; this.recommend = recommend; this.created = created; }
    }
    static final class Answer {
        int id, topicId; String userId, text, files; long created;
        final List<Reply> replies = new ArrayList<>();
    }
    static final class Reply { int id, fid, answerId; String userId, text; long created; boolean read; }
    static final class QAnswer { int id, questionId; String userId, text; long created; }
    static final class Sms { final String code; final long expires; Sms(String c, long e) { code = c; expires = e; } }

    final Map<String, User> users = new LinkedHashMap<>();
    final List<Place> places = new ArrayList<>();
    /** follower -> (followed -> time) */
    final Map<String, LinkedHashMap<String, Long>> follows = new HashMap<>();
    final Map<String, LinkedHashMap<String, Long>> ignores = new HashMap<>();
    final Map<String, Set<String>> blacks = new HashMap<>();
    final Map<String, Set<String>> marks = new HashMap<>();
    final Map<String, List<Action>> history = new HashMap<>();
    final List<Moment> moments = new ArrayList<>();
    final List<Meeting> meetings = new ArrayList<>();
    final List<Answer> answers = new ArrayList<>();
    final List<QAnswer> qanswers = new ArrayList<>();
    final Map<String, Sms> sms = new HashMap<>();
    final LinkedHashSet<String> textQueue = new LinkedHashSet<>(), audioQueue = new LinkedHashSet<>();
    final Map<String, String> textMatched = new HashMap<>(), audioMatched = new HashMap<>();
    final List<Map<String, Object>> reports = new ArrayList<>(), feedback = new ArrayList<>();

    User newUser(String mobile, String password) {
        User u = new User(String.valueOf(nextUser++), mobile, password, now());
        u.imAccid = "echo" + u.id;
        u.imToken = Long.toHexString(EchoServer.RND.nextLong()) + Long.toHexString(EchoServer.RND.nextLong());
        users.put(u.id, u);
        return u;
    }
    User user(String id) { return id == null ? null : users.get(id.trim()); }
    User needUser(String id) {
        User u = user(id);
        if (u == null) throw refuse(id == null || id.isBlank() || id.equals("0") ? "请先登录" : "用户不存在");
        return u;
    }
    User byMobile(String mobile) {
        for (User u : users.values()) if (u.mobile.equals(mobile)) return u;
        return null;
    }
    User byAccid(String accid) {
        for (User u : users.values()) if (u.imAccid.equalsIgnoreCase(accid)) return u;
        return null;
    }
    Topic topic(int id) { for (Topic t : topics) if (t.id == id) return t; return null; }
    Moment moment(int id) { for (Moment m : moments) if (m.id == id) return m; return null; }
    Meeting meeting(int id) { for (Meeting m : meetings) if (m.id == id) return m; return null; }
    Answer answer(int id) { for (Answer a : answers) if (a.id == id) return a; return null; }

    // ---------------------------------------------------------------- relations

    boolean follows(String a, String b) { return follows.getOrDefault(a, new LinkedHashMap<>()).containsKey(b); }
    boolean ignores(String a, String b) { return ignores.getOrDefault(a, new LinkedHashMap<>()).containsKey(b); }
    boolean friends(String a, String b) { return follows(a, b) && follows(b, a); }
    /** Either of the two has blacklisted the other. */
    boolean blocked(String a, String b) {
        return a != null && b != null && (blacks.getOrDefault(a, Set.of()).contains(b) || blacks.getOrDefault(b, Set.of()).contains(a));
    }
    boolean marked(String a, String b) { return marks.getOrDefault(a, Set.of()).contains(b); }
    long followTime(String a, String b) { return follows.getOrDefault(a, new LinkedHashMap<>()).getOrDefault(b, 0L); }
    void unfollow(String a, String b) {
        if (follows.containsKey(a)) follows.get(a).remove(b);
        List<Action> h = history.get(a);
        if (h != null) h.removeIf(x -> x.type == 1 && x.target.equals(b));
    }
    int followerCount(String id) {
        int n = 0;
        for (Map.Entry<String, LinkedHashMap<String, Long>> e : follows.entrySet()) if (e.getValue().containsKey(id) && users.containsKey(e.getKey())) n++;
        return n;
    }

    // ---------------------------------------------------------------- geography

    /** Great-circle distance in km. */
    static double km(double lat1, double lon1, double lat2, double lon2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
        double dp = p2 - p1, dl = Math.toRadians(lon2 - lon1);
        double h = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return Math.round(6371.0088 * 2 * Math.asin(Math.min(1, Math.sqrt(h))) * 1000) / 1000.0;
    }
    /** Distance from a point to a user's last known position, 0 when either is unknown. */
    static double km(double[] from, User u) {
        return from == null || u == null || !u.located ? 0 : km(from[0], from[1], u.lat, u.lon);
    }
    static double[] pos(User u) { return u != null && u.located ? new double[]{u.lat, u.lon} : null; }

    // ---------------------------------------------------------------- files

    /** Stores an upload under a fresh name and returns its relative path "/upload/<name>". */
    String save(EchoServer.Upload f) {
        String ext = "";
        int dot = f.fileName.lastIndexOf('.');
        if (dot >= 0) ext = f.fileName.substring(dot + 1).toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]", "");
        if (ext.isEmpty() || ext.length() > 5) ext = sniff(f.bytes);
        String name = Long.toHexString(EchoServer.RND.nextLong() & Long.MAX_VALUE) + Integer.toHexString(++uploadSeq) + "." + ext;
        try { Files.write(uploads.resolve(name), f.bytes); } catch (IOException e) { throw new UncheckedIOException(e); }
        return "/upload/" + name;
    }
    private static String sniff(byte[] b) {
        if (b.length > 3 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8) return "jpg";
        if (b.length > 4 && b[0] == (byte) 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G') return "png";
        if (isGif(b)) return "gif";
        if (b.length > 8 && b[4] == 'f' && b[5] == 't' && b[6] == 'y' && b[7] == 'p') return "mp4";
        return "bin";
    }
    static boolean isGif(byte[] b) { return b.length > 4 && b[0] == 'G' && b[1] == 'I' && b[2] == 'F' && b[3] == '8'; }
    Path uploadFile(String name) {
        if (!name.matches("[a-f0-9]{1,40}\\.[a-z0-9]{1,5}")) return null;
        Path p = uploads.resolve(name);
        return Files.isRegularFile(p) ? p : null;
    }
    void deleteUploads() {
        try (DirectoryStream<Path> ds = Files.newDirectoryStream(uploads)) {
            for (Path p : ds) Files.deleteIfExists(p);
            Files.deleteIfExists(uploads);
        } catch (IOException ignored) { }
    }
    /** Saves every file part and joins the paths with commas ("" when none). */
    String saveAll(List<EchoServer.Upload> files) {
        StringJoiner j = new StringJoiner(",");
        for (EchoServer.Upload f : files) if (f.bytes.length > 0) j.add(save(f));
        return j.toString();
    }
    String abs(String relative) { return relative == null || relative.isEmpty() ? "" : baseUrl + relative; }
    String headImg(User u) { return u == null || u.photos.isEmpty() ? "" : abs(u.photos.get(0).url); }
    String topicImg(Topic t) {
        for (int i = answers.size() - 1; i >= 0; i--) {
            Answer a = answers.get(i);
            if (a.topicId == t.id && !a.files.isEmpty()) return abs(a.files.split(",")[0]);
        }
        return "";
    }

    // ---------------------------------------------------------------- rows

    static String fmt(long t) { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(t)); }

    static Map<String, Object> row(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1] == null ? "" : kv[i + 1]);
        return m;
    }

    List<Map<String, Object>> photoRows(User u) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (int i = 0; i < u.photos.size(); i++) {
            Photo p = u.photos.get(i);
            out.add(row("Id", p.id, "OrderNum", i + 1, "ImageUrl", p.url, "IsGif", p.gif ? 1 : 0, "IsFirst", i == 0 ? 1 : 0, "UserId", u.id));
        }
        return out;
    }

    /** The profile row (bean.UserInfo / UserInfo1) of u as the viewer sees it. */
    Map<String, Object> profile(User u, User viewer) {
        boolean self = viewer != null && viewer.id.equals(u.id);
        return row("Id", u.num(), "UserId", u.id, "Mobile", self ? u.mobile : "", "IMAccid", u.imAccid,
                "PetName", u.petName, "HeadImg", headImg(u), "Gender", u.gender, "Age", String.valueOf(u.age),
                "Height", String.valueOf(u.height), "Constellation", u.constellation,
                "IsFriend", String.valueOf(viewer != null && !self && friends(viewer.id, u.id)),
                "Distance", self ? 0.0 : km(pos(viewer), u), "AboutMe", u.aboutMe, "Signature", u.signature,
                "Province", u.province, "City", u.city, "ActivityProvince", u.actProvince, "ActivityCity", u.actCity,
                "Job", u.job, "HobbieList", u.hobbies, "TagList", u.tags, "HeadImgList", photoRows(u),
                "PicNum", u.photos.size(), "LikeNum", followerCount(u.id), "CreateTime", fmt(u.created));
    }

    /** The login/register row: the profile plus what BaseApplication.saveUserInfo keeps. */
    Map<String, Object> loginRow(User u) {
        Map<String, Object> m = profile(u, u);
        m.put("IMToken", u.imToken);
        m.put("PassWord", u.password);
        return m;
    }

    /** SwipeCardBean. */
    Map<String, Object> card(User u, double[] from) {
        return row("UserId", u.id, "HeadImg", headImg(u), "PetName", u.petName, "Age", u.age, "PicNum", u.photos.size(),
                "LikeNum", followerCount(u.id), "District", km(from, u), "Constellation", u.constellation,
                "Gender", u.gender, "Height", u.height);
    }

    /** Name + absolute head image of a user, for the beans that carry PetName/HeadImg. */
    Map<String, Object> who(String userId, Map<String, Object> into) {
        User u = user(userId);
        into.put("PetName", u == null ? "" : u.petName);
        into.put("HeadImg", headImg(u));
        return into;
    }
}
