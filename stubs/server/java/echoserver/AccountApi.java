/*
 * The replacement backend written for this project: a stand-in for the app's unreachable HTTP API.
 * This file: /User/*, /Like/*, /Friend/*, /Dictionary/*, /Address/*, /Random/*, /Common/Reminder.
 */
package echoserver;

import echoserver.EchoServer.Handler;
import echoserver.EchoServer.Req;
import echoserver.Store.*;

import java.util.*;

import static echoserver.EchoServer.*;
import static echoserver.Store.row;

final class AccountApi {
    private final Store s;
    private final EchoServer server;
    private static final long SMS_TTL = 10 * 60 * 1000L;

    private AccountApi(Store s, EchoServer server) { this.s = s; this.server = server; }

    static void install(Map<String, Handler> r, Store s, EchoServer server) {
        AccountApi a = new AccountApi(s, server);
        r.put("/User/GetSMSCode", a::getSmsCode);
        r.put("/User/CheckSMSCode", q -> { a.checkCode(q, q.s("type"), false); return ok("验证成功"); });
        r.put("/User/Register", a::register);
        r.put("/User/Login", a::login);
        r.put("/User/ForgotPassword", a::forgotPassword);
        r.put("/User/ChangePassWord", a::changePassword);
        r.put("/User/ChangeMobile", a::changeMobile);
        r.put("/User/Report", a::report);
        r.put("/User/Feedback", a::feedback);
        r.put("/User/BlackListAdd", a::blackListAdd);
        r.put("/User/EditUserInfo", a::editUserInfo);
        r.put("/User/GetUserInfo", a::getUserInfo);
        r.put("/User/UserInfoSave", a::userInfoSave);
        r.put("/User/EditAvatar", a::editAvatar);
        r.put("/User/DelAvatar", a::delAvatar);
        r.put("/User/SetAvatarSort", a::setAvatarSort);
        r.put("/User/AddCoordinate", a::addCoordinate);
        r.put("/User/DelCoordinate", a::delCoordinate);
        r.put("/User/SetDefaultCoordinate", a::setDefaultCoordinate);
        r.put("/User/GetCoordinatList", a::coordinateList);
        r.put("/User/MyQuestion", a::myQuestion);
        r.put("/User/GetQuestion", a::getQuestion);
        r.put("/User/SetQuestion", a::setQuestion);
        r.put("/User/DelQuestion", a::delQuestion);
        r.put("/Dictionary/GetJobsList", q -> {
            List<Object> out = new ArrayList<>();
            for (int i = 0; i < s.jobs.size(); i++) out.add(row("Id", i + 1, "JobName", s.jobs.get(i), "SortNum", i + 1, "IsDel", 0));
            return ok("获取成功", out);
        });
        r.put("/Dictionary/GetTagList", q -> ok("获取成功", named(s.tags, "TagName")));
        r.put("/Dictionary/GetHobbiesList", q -> ok("获取成功", named(s.hobbies, "HobbyName")));
        r.put("/Address/GetProvinces", q -> {
            List<Object> out = new ArrayList<>();
            for (Province p : s.provinces) out.add(row("ProvinceId", p.id, "Province", p.name));
            return ok("获取成功", out);
        });
        r.put("/Address/GetCities", a::cities);
        r.put("/Like/LoadUserList", a::loadUserList);
        r.put("/Like/AddFollow", a::addFollow);
        r.put("/Like/AddIgnore", a::addIgnore);
        r.put("/Like/RestoreIgnore", a::restoreIgnore);
        r.put("/Like/LikeMe", a::likeMe);
        r.put("/Friend/GetList", a::friendList);
        r.put("/Friend/FriendDel", a::friendDel);
        r.put("/Friend/GetUserIdByIMAccid", q -> {
            User u = s.byAccid(q.need("iMAccid", "缺少云信账号"));
            if (u == null) throw refuse("用户不存在");
            return ok("获取成功", List.of(u.id));
        });
        r.put("/Random/TextChatAdd", q -> a.join(q, s.textQueue, s.textMatched, false));
        r.put("/Random/AudioChatAdd", q -> a.join(q, s.audioQueue, s.audioMatched, true));
        r.put("/Random/QuitTestList", q -> a.quit(q, s.textQueue, s.textMatched));
        r.put("/Random/QuitAudioList", q -> a.quit(q, s.audioQueue, s.audioMatched));
        r.put("/Common/Reminder", a::reminder);
    }

    private static List<Object> named(List<String> names, String key) {
        List<Object> out = new ArrayList<>();
        for (int i = 0; i < names.size(); i++) out.add(row("Id", i + 1, key, names.get(i)));
        return out;
    }

    // ---------------------------------------------------------------- SMS codes and accounts

    private static String mobile(Req q) {
        String m = q.need("mobile", "请输入手机号");
        if (!m.matches("1\\d{10}")) throw refuse("手机号格式不正确");
        return m;
    }

    private Map<String, Object> getSmsCode(Req q) {
        String mobile = mobile(q);
        String type = q.s("type");
        String captcha = q.session.isEmpty() ? null : server.captcha(q.session);
        if (captcha == null) throw refuse("请先获取图形验证码");
        if (!captcha.equalsIgnoreCase(q.s("validateCode"))) throw refuse("图形验证码错误");
        boolean taken = s.byMobile(mobile) != null;
        switch (type) {
            case "1": case "3": if (taken) throw refuse("该手机号已注册"); break;
            case "2": if (!taken) throw refuse("该手机号未注册"); break;
            default: throw refuse("验证码类型错误");
        }
        String code = String.format("%06d", RND.nextInt(1_000_000));
        s.sms.put(mobile + "|" + type, new Sms(code, System.currentTimeMillis() + SMS_TTL));
        // Unlike a real SMS endpoint, no message reaches the phone: the code is only written to
        // the log, so it has to be read there.
        s.log.accept("SMS code for " + mobile + " (type " + type + "): " + code);
        return ok("验证码已发送");
    }

    /** Checks the SMS code of (mobile, type); use=true removes it once it has served. */
    private void checkCode(Req q, String type, boolean use) {
        String mobile = mobile(q);
        String code = q.need("code", "请输入验证码");
        Sms sms = s.sms.get(mobile + "|" + type);
        if (sms == null || !sms.code.equals(code)) throw refuse("验证码错误");
        if (sms.expires < System.currentTimeMillis()) { s.sms.remove(mobile + "|" + type); throw refuse("验证码已过期"); }
        if (use) s.sms.remove(mobile + "|" + type);
    }

    private static String password(Req q, String key) {
        String p = q.need(key, "请输入密码");
        if (p.length() < 6 || p.length() > 32) throw refuse("密码长度为6-32位");
        return p;
    }

    private Map<String, Object> register(Req q) {
        String mobile = mobile(q);
        String pw = password(q, "password");
        if (s.byMobile(mobile) != null) throw refuse("该手机号已注册");
        checkCode(q, "1", true);
        User u = s.newUser(mobile, pw);
        return ok("注册成功", List.of(s.loginRow(u)));
    }

    private Map<String, Object> login(Req q) {
        String mobile = mobile(q);
        String pw = q.need("password", "请输入密码");
        User u = s.byMobile(mobile);
        if (u == null) throw refuse("该手机号未注册");
        if (!u.password.equals(pw)) throw refuse("密码错误");
        return ok("登录成功", List.of(s.loginRow(u)));
    }

    private Map<String, Object> forgotPassword(Req q) {
        User u = s.byMobile(mobile(q));
        if (u == null) throw refuse("该手机号未注册");
        String pw = password(q, "password");
        checkCode(q, "2", true);
        u.password = pw;
        return ok("密码已重置");
    }

    private Map<String, Object> changePassword(Req q) {
        User u = s.needUser(q.s("userId"));
        if (!u.password.equals(q.need("oldPassword", "请输入原密码"))) throw refuse("原密码错误");
        u.password = password(q, "newPassword");
        return ok("密码修改成功", List.of(s.loginRow(u)));
    }

    private Map<String, Object> changeMobile(Req q) {
        User u = s.needUser(q.s("userId"));
        String mobile = mobile(q);
        if (mobile.equals(u.mobile)) throw refuse("新手机号与原手机号相同");
        if (s.byMobile(mobile) != null) throw refuse("该手机号已注册");
        checkCode(q, "3", true);
        u.mobile = mobile;
        return ok("手机号修改成功");
    }

    private Map<String, Object> report(Req q) {
        User u = s.needUser(q.s("userId"));
        User target = s.user(q.s("reportId"));
        if (target == null) throw refuse("被举报的用户不存在");
        if (target.id.equals(u.id)) throw refuse("不能举报自己");
        int type = q.i("type", 0);
        if (type < 1 || type > 6) throw refuse("请选择举报原因");
        Map<String, Object> rep = row("Id", s.id(), "UserId", u.id, "ReportId", target.id, "Type", type,
                "SourceType", q.s("sourceType"), "SourceId", q.s("sourceId"), "CreateTime", Store.fmt(s.now()));
        s.reports.add(rep);
        s.log.accept("Report from " + u.id + " on user " + target.id + ": reason " + type + ", source " + q.s("sourceType") + "/" + q.s("sourceId"));
        return ok("举报成功");
    }

    private Map<String, Object> feedback(Req q) {
        User u = s.needUser(q.s("userId"));
        String title = q.need("title", "请输入标题");
        String text = q.need("description", "请输入详情");
        s.feedback.add(row("Id", s.id(), "UserId", u.id, "Type", q.i("type", 1), "Title", title, "Description", text,
                "CreateTime", Store.fmt(s.now())));
        s.log.accept("Feedback from " + u.id + " (type " + q.s("type") + "): " + title + " / " + text);
        return ok("提交成功，感谢您的反馈");
    }

    private Map<String, Object> blackListAdd(Req q) {
        User u = s.needUser(q.s("userId"));
        User b = s.user(q.s("blackUserId"));
        if (b == null) throw refuse("用户不存在");
        if (b.id.equals(u.id)) throw refuse("不能拉黑自己");
        if (!s.blacks.computeIfAbsent(u.id, k -> new LinkedHashSet<>()).add(b.id)) throw refuse("已在黑名单中");
        s.unfollow(u.id, b.id);
        s.unfollow(b.id, u.id);
        return ok("已加入黑名单");
    }

    // ---------------------------------------------------------------- profile

    private Map<String, Object> editUserInfo(Req q) {
        User u = s.needUser(q.s("userId"));
        String name = q.need("petName", "请输入昵称");
        if (name.length() > 20) throw refuse("昵称不能超过20个字");
        int gender = q.i("gender", -1), age = q.i("age", -1), height = q.i("height", -1), cons = q.i("constellation", 0);
        if (gender != 1 && gender != 2) throw refuse("请选择性别");
        if (age < 18 || age > 100) throw refuse("请选择年龄");
        if (height < 100 || height > 250) throw refuse("身高应在100-250厘米之间");
        if (cons < 0 || cons > 12) throw refuse("星座不正确");
        u.petName = name; u.gender = gender; u.age = age; u.height = height; u.constellation = cons;
        return ok("保存成功", List.of(s.profile(u, u)));
    }

    private Map<String, Object> getUserInfo(Req q) {
        User u = s.needUser(q.s("userId"));
        User viewer = s.user(q.s("currentUserId"));
        if (viewer != null && !viewer.id.equals(u.id) && s.blocked(viewer.id, u.id)) throw refuse("无法查看该用户");
        return ok("获取成功", List.of(s.profile(u, viewer)));
    }

    private Map<String, Object> userInfoSave(Req q) {
        User u = s.needUser(q.s("userId"));
        if (q.s("aboutMe").length() > 500) throw refuse("关于我不能超过500字");
        if (q.has("aboutMe")) u.aboutMe = q.s("aboutMe");
        if (q.has("signature")) u.signature = q.s("signature");
        if (q.has("job")) u.job = q.s("job");
        if (q.has("province")) { u.province = q.s("province"); u.city = q.s("city"); }
        if (q.has("activityProvince")) { u.actProvince = q.s("activityProvince"); u.actCity = q.s("activityCity"); }
        if (q.has("tags")) u.tags = list(q.s("tags"));
        if (q.has("hobbies")) u.hobbies = list(q.s("hobbies"));
        return ok("保存成功", List.of(s.profile(u, u)));
    }

    /** A clean comma list: trimmed, no blanks, no repeats. */
    private static String list(String v) {
        LinkedHashSet<String> set = new LinkedHashSet<>();
        for (String x : v.split(",")) if (!x.isBlank()) set.add(x.trim());
        return String.join(",", set);
    }

    private static final int MAX_PHOTOS = 6;

    /** Multipart: userId, orderNum (1-based place of the new photo), part "picture". Data = all photos. */
    private Map<String, Object> editAvatar(Req q) {
        User u = s.needUser(q.s("userId"));
        List<EchoServer.Upload> files = new ArrayList<>();
        for (EchoServer.Upload f : q.files) if (f.bytes.length > 0) files.add(f);
        if (files.isEmpty()) return no("请选择照片", s.photoRows(u));
        if (u.photos.size() + files.size() > MAX_PHOTOS) return no("最多上传" + MAX_PHOTOS + "张照片", s.photoRows(u));
        int at = Math.max(1, Math.min(q.i("orderNum", u.photos.size() + 1), u.photos.size() + 1)) - 1;
        for (EchoServer.Upload f : files) {
            Photo p = new Photo();
            p.id = s.id(); p.url = s.save(f); p.gif = Store.isGif(f.bytes);
            u.photos.add(at++, p);
        }
        return ok("上传成功", s.photoRows(u));
    }

    private Map<String, Object> delAvatar(Req q) {
        User u = s.needUser(q.s("userId"));
        int id = q.i("imgId", 0);
        Photo p = null;
        for (Photo x : u.photos) if (x.id == id) p = x;
        if (p == null) throw refuse("照片不存在");
        if (u.photos.size() <= 1) throw refuse("至少保留一张照片");
        u.photos.remove(p);
        return ok("删除成功", s.photoRows(u));
    }

    private Map<String, Object> setAvatarSort(Req q) {
        User u = s.needUser(q.s("userId"));
        List<Photo> sorted = new ArrayList<>();
        for (String x : q.s("imgIds").split(",")) {
            if (x.isBlank()) continue;
            Photo p = null;
            for (Photo y : u.photos) if (String.valueOf(y.id).equals(x.trim())) p = y;
            if (p == null) throw refuse("照片不存在");
            if (!sorted.contains(p)) sorted.add(p);
        }
        for (Photo y : u.photos) if (!sorted.contains(y)) sorted.add(y);
        u.photos.clear();
        u.photos.addAll(sorted);
        return ok("保存成功", s.photoRows(u));
    }

    // ---------------------------------------------------------------- places

    private Map<String, Object> placeRow(Place p) {
        return row("Id", p.id, "IsUse", p.inUse ? 1 : 0, "GetplayX", p.lon, "GetplayY", p.lat, "UserId", p.userId,
                "SiteName", p.name, "CreateTime", Store.fmt(p.created));
    }

    private Map<String, Object> addCoordinate(Req q) {
        User u = s.needUser(q.s("userId"));
        String name = q.need("siteName", "请输入位置名称");
        double lon = q.d("xAxis", Double.NaN), lat = q.d("yAxis", Double.NaN);
        if (Double.isNaN(lon) || Double.isNaN(lat) || Math.abs(lat) > 90 || Math.abs(lon) > 180) throw refuse("坐标不正确");
        Place p = new Place();
        p.id = s.id(); p.userId = u.id; p.name = name; p.lon = lon; p.lat = lat; p.created = s.now();
        s.places.add(p);
        return ok("添加成功", List.of(placeRow(p)));
    }

    private Place ownPlace(User u, int id) {
        for (Place p : s.places) if (p.id == id && p.userId.equals(u.id)) return p;
        throw refuse("位置不存在");
    }

    private Map<String, Object> delCoordinate(Req q) {
        User u = s.needUser(q.s("userId"));
        s.places.remove(ownPlace(u, q.i("id", 0)));
        return ok("删除成功");
    }

    /** cId 0 = "current position": no saved place is in use any more. */
    private Map<String, Object> setDefaultCoordinate(Req q) {
        User u = s.needUser(q.s("userId"));
        int id = q.i("cId", -1);
        Place chosen = id == 0 ? null : ownPlace(u, id);
        for (Place p : s.places) if (p.userId.equals(u.id)) p.inUse = p == chosen;
        if (chosen != null) { u.lat = chosen.lat; u.lon = chosen.lon; u.located = true; }
        return ok("设置成功", chosen == null ? List.of() : List.of(placeRow(chosen)));
    }

    private Map<String, Object> coordinateList(Req q) {
        User u = s.needUser(q.s("userId"));
        List<Object> out = new ArrayList<>();
        for (Place p : s.places) if (p.userId.equals(u.id)) out.add(placeRow(p));
        return ok("获取成功", out);
    }

    // ---------------------------------------------------------------- questions

    private Map<String, Object> myQuestion(Req q) {
        User u = s.needUser(q.s("userId"));
        List<Object> out = new ArrayList<>();
        for (QAnswer a : s.qanswers)
            if (a.userId.equals(u.id))
                out.add(row("AnswerId", a.id, "QuestionId", a.questionId, "Question", s.questions.get(a.questionId - 1),
                        "AnswerContent", a.text, "CreateTime", Store.fmt(a.created)));
        return ok("获取成功", out);
    }

    private Map<String, Object> getQuestion(Req q) {
        User u = s.needUser(q.s("userId"));
        Set<Integer> done = new HashSet<>();
        for (QAnswer a : s.qanswers) if (a.userId.equals(u.id)) done.add(a.questionId);
        List<Object> out = new ArrayList<>();
        for (int i = 1; i <= s.questions.size(); i++) if (!done.contains(i)) out.add(row("Id", i, "Question", s.questions.get(i - 1)));
        return ok("获取成功", out);
    }

    private Map<String, Object> setQuestion(Req q) {
        User u = s.needUser(q.s("userId"));
        int qid = q.i("qId", 0);
        if (qid < 1 || qid > s.questions.size()) throw refuse("问题不存在");
        String text = q.need("answerContent", "请输入回答");
        if (text.length() > 200) throw refuse("回答不能超过200字");
        for (QAnswer a : s.qanswers)
            if (a.userId.equals(u.id) && a.questionId == qid) { a.text = text; a.created = s.now(); return ok("回答已更新"); }
        QAnswer a = new QAnswer();
        a.id = s.id(); a.questionId = qid; a.userId = u.id; a.text = text; a.created = s.now();
        s.qanswers.add(a);
        return ok("回答成功");
    }

    private Map<String, Object> delQuestion(Req q) {
        User u = s.needUser(q.s("userId"));
        int id = q.i("aId", 0);
        if (!s.qanswers.removeIf(a -> a.id == id && a.userId.equals(u.id))) throw refuse("回答不存在");
        return ok("删除成功");
    }

    private Map<String, Object> cities(Req q) {
        int pid = q.i("pId", 0);
        for (Province p : s.provinces) {
            if (p.id != pid) continue;
            List<Object> out = new ArrayList<>();
            for (int i = 0; i < p.cities.size(); i++) out.add(row("CityId", p.id * 100 + i + 1, "City", p.cities.get(i), "ProvinceId", p.id));
            return ok("获取成功", out);
        }
        throw refuse("省份不存在");
    }

    // ---------------------------------------------------------------- like / friends

    /** Users near the asker he has not yet followed, ignored or blacklisted (see EchoServer's header). */
    private Map<String, Object> loadUserList(Req q) {
        User me = s.needUser(q.s("userId"));
        double lon = q.d("currXAxis", 0), lat = q.d("currYAxis", 0);
        if ((lat != 0 || lon != 0) && Math.abs(lat) <= 90 && Math.abs(lon) <= 180) { me.lat = lat; me.lon = lon; me.located = true; }
        double[] from = Store.pos(me);
        if (from == null) throw refuse("未获取到您的位置");
        Set<Integer> cons = new HashSet<>();
        for (String c : q.s("constellation").split(",")) {
            try { int v = Integer.parseInt(c.trim()); if (v > 0) cons.add(v); } catch (NumberFormatException ignored) { }
        }
        int gender = q.i("gender", 0);
        int minAge = q.i("beginAge", 0), maxAge = q.i("endAge", 0), minH = q.i("beginHeight", 0), maxH = q.i("endHeight", 0);
        List<User> found = new ArrayList<>();
        for (User u : s.users.values()) {
            if (u.id.equals(me.id) || !u.located || s.follows(me.id, u.id) || s.ignores(me.id, u.id) || s.blocked(me.id, u.id)) continue;
            if (gender != 0 && u.gender != gender) continue;
            if (!cons.isEmpty() && !cons.contains(u.constellation)) continue;
            if (u.age > 0 && (minAge > 0 && u.age < minAge || maxAge > 0 && maxAge < 65 && u.age > maxAge)) continue;
            if (u.height > 0 && (minH > 0 && u.height < minH || maxH > 0 && maxH < 190 && u.height > maxH)) continue;
            found.add(u);
        }
        found.sort(Comparator.comparingDouble(u -> Store.km(from, u)));
        int scope = q.i("scope", 100);
        double radius = scope >= 100 ? Double.MAX_VALUE : Math.max(1, scope);
        if ("1".equals(q.s("autoScope")))
            while (radius < 20100 && !found.isEmpty() && Store.km(from, found.get(0)) > radius) radius *= 2;
        List<Map<String, Object>> out = new ArrayList<>();
        for (User u : found) if (Store.km(from, u) <= radius && out.size() < 20) out.add(s.card(u, from));
        Collections.reverse(out); // the app shows the last element first: nearest on top
        return ok(out.isEmpty() ? "附近暂时没有新的人" : "获取成功", out);
    }

    private User target(Req q, User me, String key) {
        User t = s.user(q.s(key));
        if (t == null) throw refuse("用户不存在");
        if (t.id.equals(me.id)) throw refuse("不能对自己操作");
        if (s.blocked(me.id, t.id)) throw refuse("对方在黑名单中");
        return t;
    }

    private void remember(User me, int type, User t) {
        List<Action> h = s.history.computeIfAbsent(me.id, k -> new ArrayList<>());
        h.removeIf(x -> x.target.equals(t.id));
        h.add(new Action(type, t.id));
    }

    private Map<String, Object> addFollow(Req q) {
        User me = s.needUser(q.s("userId"));
        User t = target(q, me, "follower");
        if (s.follows(me.id, t.id)) return ok("已关注");
        if (s.ignores.containsKey(me.id)) s.ignores.get(me.id).remove(t.id);
        s.follows.computeIfAbsent(me.id, k -> new LinkedHashMap<>()).put(t.id, s.now());
        remember(me, 1, t);
        return ok(s.friends(me.id, t.id) ? "你们已互相喜欢，成为好友" : "已喜欢");
    }

    private Map<String, Object> addIgnore(Req q) {
        User me = s.needUser(q.s("userId"));
        User t = target(q, me, "ignoreId");
        s.unfollow(me.id, t.id);
        s.ignores.computeIfAbsent(me.id, k -> new LinkedHashMap<>()).put(t.id, s.now());
        remember(me, 2, t);
        return ok("已忽略");
    }

    /** type 1 undoes the asker's last follow, 2 his last ignore; answers that user's card. */
    private Map<String, Object> restoreIgnore(Req q) {
        User me = s.needUser(q.s("userId"));
        int type = q.i("type", 0);
        if (type != 1 && type != 2) throw refuse("没有可以撤回的操作");
        List<Action> h = s.history.getOrDefault(me.id, new ArrayList<>());
        for (int i = h.size() - 1; i >= 0; i--) {
            Action a = h.get(i);
            if (a.type != type) continue;
            h.remove(i);
            if (type == 1) s.unfollow(me.id, a.target);
            else if (s.ignores.containsKey(me.id)) s.ignores.get(me.id).remove(a.target);
            User t = s.user(a.target);
            if (t == null) continue;
            return ok("已撤回", List.of(s.card(t, Store.pos(me))));
        }
        throw refuse("没有可以撤回的操作");
    }

    private Map<String, Object> likeMe(Req q) {
        User me = s.needUser(q.s("userId"));
        List<Map<String, Object>> out = new ArrayList<>();
        List<long[]> order = new ArrayList<>();
        for (Map.Entry<String, LinkedHashMap<String, Long>> e : s.follows.entrySet()) {
            Long t = e.getValue().get(me.id);
            User u = s.user(e.getKey());
            if (t == null || u == null || s.blocked(me.id, u.id)) continue;
            out.add(row("UserId", u.id, "PetName", u.petName, "HeadImg", s.headImg(u), "CreateTime", Store.fmt(t),
                    "IsFriend", String.valueOf(s.follows(me.id, u.id))));
            order.add(new long[]{t, out.size() - 1});
        }
        order.sort((a, b) -> Long.compare(b[0], a[0]));
        List<Map<String, Object>> sorted = new ArrayList<>();
        for (long[] o : order) sorted.add(out.get((int) o[1]));
        me.likeSeen = s.now();
        return ok("获取成功", sorted);
    }

    private Map<String, Object> friendList(Req q) {
        User me = s.needUser(q.s("userId"));
        List<Map<String, Object>> out = new ArrayList<>();
        for (User u : s.users.values()) {
            if (u.id.equals(me.id) || !s.friends(me.id, u.id)) continue;
            long since = Math.max(s.followTime(me.id, u.id), s.followTime(u.id, me.id));
            out.add(row("IMAccid", u.imAccid, "UserId", u.id, "PetName", u.petName, "HeadImg", s.headImg(u),
                    "Mobile", u.mobile, "FriendDate", Store.fmt(since)));
        }
        out.sort((a, b) -> ((String) b.get("FriendDate")).compareTo((String) a.get("FriendDate")));
        return ok("获取成功", out);
    }

    private Map<String, Object> friendDel(Req q) {
        User me = s.needUser(q.s("userId"));
        User f = s.user(q.s("friendId"));
        if (f == null) throw refuse("用户不存在");
        if (!s.follows(me.id, f.id) && !s.follows(f.id, me.id)) throw refuse("你们还不是好友");
        s.unfollow(me.id, f.id);
        s.unfollow(f.id, me.id);
        return ok("已删除好友");
    }

    // ---------------------------------------------------------------- random match

    private Map<String, Object> join(Req q, LinkedHashSet<String> queue, Map<String, String> matched, boolean audio) {
        User me = s.needUser(q.s("userId"));
        String partner = matched.remove(me.id);
        if (partner == null) {
            for (String w : queue) if (!w.equals(me.id) && !s.blocked(me.id, w) && s.user(w) != null) { partner = w; break; }
            if (partner != null) { queue.remove(partner); queue.remove(me.id); matched.put(partner, me.id); }
        }
        User p = s.user(partner);
        if (p == null) {
            queue.add(me.id);
            return no("正在为您匹配，请稍候", List.of());
        }
        if (!audio) return ok("匹配成功", List.of(p.imAccid));
        return ok("匹配成功", List.of(row("UserId", p.id, "PetName", p.petName, "IMAccid", p.imAccid, "IMToken", "",
                "AddTime", Store.fmt(s.now()), "Gender", p.gender, "Age", p.age, "Height", p.height,
                "Constellation", p.constellation, "SelectCount", 1)));
    }

    private Map<String, Object> quit(Req q, LinkedHashSet<String> queue, Map<String, String> matched) {
        User me = s.needUser(q.s("userId"));
        queue.remove(me.id);
        matched.remove(me.id);
        return ok("已退出匹配");
    }

    // ---------------------------------------------------------------- reminder

    private Map<String, Object> reminder(Req q) {
        User me = s.needUser(q.s("userId"));
        int comments = 0, likes = 0, meetings = 0;
        for (Moment m : s.moments)
            if (m.userId.equals(me.id))
                for (Store.Comment c : m.comments) if (!c.read && c.created > me.commentSeen && !c.userId.equals(me.id)) comments++;
        for (Map.Entry<String, LinkedHashMap<String, Long>> e : s.follows.entrySet()) {
            Long t = e.getValue().get(me.id);
            if (t != null && t > me.likeSeen && !s.blocked(me.id, e.getKey())) likes++;
        }
        for (Meeting m : s.meetings)
            if (m.userId.equals(me.id)) for (Appt a : m.appts) if (!a.read && a.created > me.meetingSeen) meetings++;
        return ok("获取成功", List.of(row("CommentCount", comments, "LikeCount", likes, "MeetingCount", meetings)));
    }
}
