/*
 * The replacement backend written for this project: a stand-in for the app's unreachable HTTP API.
 * This file: /Dynamic/* (moments), /Invite/* (meetings), /Topic/* and /Common/TopicReplyState.
 */
package echoserver;

import echoserver.EchoServer.Handler;
import echoserver.EchoServer.Req;
import echoserver.Store.*;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.function.Predicate;

import static echoserver.EchoServer.*;
import static echoserver.Store.fmt;
import static echoserver.Store.row;

final class ContentApi {
    private final Store s;

    private ContentApi(Store s) { this.s = s; }

    static void install(Map<String, Handler> r, Store s) {
        ContentApi c = new ContentApi(s);
        r.put("/Dynamic/DynamicsAdd", c::momentAdd);
        r.put("/Dynamic/GetAllMoments", c::allMoments);
        r.put("/Dynamic/GetMoments", q -> c.feed(q, m -> m.userId.equals(q.s("userId")) || s.friends(q.s("userId"), m.userId)));
        r.put("/Dynamic/MyMarkList", q -> c.feed(q, m -> s.marked(q.s("userId"), m.userId)));
        r.put("/Dynamic/GetMyMoments", c::myMoments);
        r.put("/Dynamic/PraiseList", c::praiseList);
        r.put("/Dynamic/DynamicPraiseList", c::dynamicPraiseList);
        r.put("/Dynamic/PraiseAdd", c::praiseAdd);
        r.put("/Dynamic/MarkAdd", q -> c.mark(q, true));
        r.put("/Dynamic/MarkCancel", q -> c.mark(q, false));
        r.put("/Dynamic/MomentDel", c::momentDel);
        r.put("/Dynamic/CommentAdd", c::commentAdd);
        r.put("/Dynamic/DynamicRevert", c::reverts);
        r.put("/Invite/MeetingAdd", c::meetingAdd);
        r.put("/Invite/MeetinList", c::meetingList);
        r.put("/Invite/MeetingDetail", c::meetingDetail);
        r.put("/Invite/Appointment", c::appointment);
        r.put("/Invite/MyMetting", c::myMeetings);
        r.put("/Invite/MeetingApply", c::appliedMeetings);
        r.put("/Invite/CommentList", c::meetingComments);
        r.put("/Invite/MeetingDel", c::meetingDel);
        r.put("/Topic/TopicList", c::topicList);
        r.put("/Topic/TopicAnswer", c::topicAnswers);
        r.put("/Topic/AnswerAdd", c::answerAdd);
        r.put("/Topic/TopicReply", c::topicReplies);
        r.put("/Topic/ReplyAdd", c::replyAdd);
        r.put("/Topic/MyTopicAnswer", c::myAnswers);
        r.put("/Topic/TopicAnswerDel", c::answerDel);
        r.put("/Common/TopicReplyState", c::replyState);
    }

    /** Refuses unless u exists and code is his password (the app sends BaseApplication.password). */
    private void checkOwner(User u, String ownerId, Req q) {
        if (!u.id.equals(ownerId)) throw refuse("只能删除自己发布的内容");
        if (!u.password.equals(q.s("code"))) throw refuse("密码验证失败");
    }

    // ---------------------------------------------------------------- moments

    private Map<String, Object> momentAdd(Req q) {
        User u = s.needUser(q.s("userId"));
        String text = q.s("description");
        int type = q.i("type", q.files.isEmpty() ? 0 : 1);
        if (text.length() > 1000) throw refuse("内容不能超过1000字");
        List<EchoServer.Upload> files = new ArrayList<>();
        for (EchoServer.Upload f : q.files) if (f.bytes.length > 0) files.add(f);
        if (type == 2 && files.size() != 1) throw refuse("请选择一个视频");
        if (type == 1 && files.size() > 6) throw refuse("最多上传6张图片");
        if (type == 1 && files.isEmpty()) throw refuse("请选择图片");
        if (type == 0 && !files.isEmpty()) type = 1;
        if (type < 0 || type > 2) throw refuse("动态类型不正确");
        if (text.isEmpty() && files.isEmpty()) throw refuse("发布内容不得为空");
        Moment m = new Moment();
        m.id = s.id(); m.userId = u.id; m.text = text; m.type = type; m.files = s.saveAll(files); m.created = s.now();
        s.moments.add(m);
        return ok("发布成功", List.of(dyItem(m, u)));
    }

    /** DyItem of a moment as the viewer sees it. */
    private Map<String, Object> dyItem(Moment m, User viewer) {
        User a = s.user(m.userId);
        boolean own = viewer != null && viewer.id.equals(m.userId);
        int unread = 0;
        if (own) for (Store.Comment c : m.comments) if (!c.read && !c.userId.equals(m.userId)) unread++;
        Map<String, Object> it = row("IsMake", viewer != null && s.marked(viewer.id, m.userId) ? 1 : 0,
                "DynamicTopic", List.of(), "DynamicUser", List.of(), "ReadState", unread,
                "IsPraise", viewer != null && m.praises.containsKey(viewer.id) ? 1 : 0,
                "PetName", a == null ? "" : a.petName, "Age", a == null ? 0 : a.age, "Gender", a == null ? 0 : a.gender,
                "HeadImg", s.headImg(a));
        it.put("Dynamic", row("Id", m.id, "UserId", m.userId, "Description", m.text, "Files", m.files,
                "CreateTime", fmt(m.created), "type", m.type, "PraiseNum", m.praises.size(), "CommentNum", m.comments.size()));
        return it;
    }

    private List<Moment> visible(User viewer, Predicate<Moment> keep) {
        List<Moment> out = new ArrayList<>();
        for (int i = s.moments.size() - 1; i >= 0; i--) {
            Moment m = s.moments.get(i);
            if (s.user(m.userId) != null && (viewer == null || !s.blocked(viewer.id, m.userId)) && keep.test(m)) out.add(m);
        }
        return out;
    }

    private List<Map<String, Object>> items(List<Moment> ms, User viewer) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Moment m : ms) out.add(dyItem(m, viewer));
        return out;
    }

    private Map<String, Object> feed(Req q, Predicate<Moment> keep) {
        User me = s.needUser(q.s("userId"));
        return ok("获取成功", items(page(visible(me, keep), q.page(), q.pageSize()), me));
    }

    /** All moments; page 1 starts with a hot-topics row and a nearby-users row. */
    private Map<String, Object> allMoments(Req q) {
        User me = s.needUser(q.s("userId"));
        List<Map<String, Object>> out = new ArrayList<>();
        if (q.page() == 1) {
            List<Object> topics = new ArrayList<>();
            List<Topic> hot = new ArrayList<>(s.topics);
            hot.sort(Comparator.comparingInt((Topic t) -> t.recommend ? 0 : 1).thenComparingInt(t -> -answerCount(t)));
            for (Topic t : hot.subList(0, Math.min(3, hot.size())))
                topics.add(row("TopicId", t.id, "TopicTitle", t.title, "Img", s.topicImg(t), "TopicNum", answerCount(t)));
            if (!topics.isEmpty()) out.add(row("IsMake", 0, "DynamicTopic", topics, "DynamicUser", List.of(), "ReadState", 0,
                    "IsPraise", 0, "PetName", "", "Age", 0, "Gender", 0, "HeadImg", ""));
            double[] from = Store.pos(me);
            if (from != null) {
                List<User> near = new ArrayList<>();
                for (User u : s.users.values())
                    if (!u.id.equals(me.id) && u.located && !s.blocked(me.id, u.id)) near.add(u);
                near.sort(Comparator.comparingDouble(u -> Store.km(from, u)));
                List<Object> users = new ArrayList<>();
                for (User u : near.subList(0, Math.min(10, near.size())))
                    users.add(row("UserId", u.id, "PetName", u.petName, "HeadImg", s.headImg(u), "Gender", u.gender,
                            "Age", u.age, "Distance", Store.km(from, u)));
                if (!users.isEmpty()) out.add(row("IsMake", 0, "DynamicTopic", List.of(), "DynamicUser", users, "ReadState", 0,
                        "IsPraise", 0, "PetName", "", "Age", 0, "Gender", 0, "HeadImg", ""));
            }
        }
        out.addAll(items(page(visible(me, m -> true), q.page(), q.pageSize()), me));
        return ok("获取成功", out);
    }

    /** One user's moments (userId) as currUserId sees them; reading one's own resets the comment reminder. */
    private Map<String, Object> myMoments(Req q) {
        User owner = s.needUser(q.s("userId"));
        User viewer = s.user(q.s("currUserId"));
        if (viewer == null) viewer = owner;
        if (s.blocked(viewer.id, owner.id)) throw refuse("无法查看该用户的动态");
        Map<String, Object> res = ok("获取成功", items(page(visible(viewer, m -> m.userId.equals(owner.id)), q.page(), q.pageSize()), viewer));
        if (viewer == owner) owner.commentSeen = s.now();
        return res;
    }

    private Map<String, Object> praiseList(Req q) {
        User me = s.needUser(q.s("userId"));
        List<Moment> liked = visible(me, m -> m.praises.containsKey(me.id));
        liked.sort((a, b) -> Long.compare(b.praises.get(me.id), a.praises.get(me.id)));
        return ok("获取成功", items(page(liked, q.page(), q.pageSize()), me));
    }

    private Moment needMoment(Req q, String key) {
        Moment m = s.moment(q.i(key, 0));
        if (m == null || s.user(m.userId) == null) throw refuse("动态不存在或已删除");
        return m;
    }

    private Map<String, Object> dynamicPraiseList(Req q) {
        Moment m = needMoment(q, "dId");
        String viewer = q.s("blackUserId", "userId");
        List<Map<String, Object>> out = new ArrayList<>();
        List<String> ids = new ArrayList<>(m.praises.keySet());
        Collections.reverse(ids);
        for (String id : ids) {
            User u = s.user(id);
            if (u != null && !s.blocked(viewer, id))
                out.add(row("UserId", u.id, "PetName", u.petName, "HeadImg", s.headImg(u), "CreateTime", fmt(m.praises.get(id))));
        }
        return ok("获取成功", page(out, q.page(), q.pageSize()));
    }

    private Map<String, Object> praiseAdd(Req q) {
        User me = s.needUser(q.s("userId"));
        Moment m = needMoment(q, "dId");
        if (s.blocked(me.id, m.userId)) throw refuse("无法操作");
        if (m.praises.remove(me.id) != null) return ok("已取消点赞", List.of(row("IsPraise", 0, "PraiseNum", m.praises.size())));
        m.praises.put(me.id, s.now());
        return ok("点赞成功", List.of(row("IsPraise", 1, "PraiseNum", m.praises.size())));
    }

    private Map<String, Object> mark(Req q, boolean add) {
        User me = s.needUser(q.s("userId"));
        User t = s.user(q.s("markUserId"));
        if (t == null) throw refuse("用户不存在");
        if (t.id.equals(me.id)) throw refuse("不能Mark自己");
        Set<String> set = s.marks.computeIfAbsent(me.id, k -> new LinkedHashSet<>());
        if (add) {
            if (s.blocked(me.id, t.id)) throw refuse("无法操作");
            if (!set.add(t.id)) throw refuse("已经Mark过了");
            return ok("Mark成功");
        }
        if (!set.remove(t.id)) throw refuse("还没有Mark过");
        return ok("已取消Mark");
    }

    private Map<String, Object> momentDel(Req q) {
        User me = s.needUser(q.s("userId"));
        Moment m = needMoment(q, "id");
        checkOwner(me, m.userId, q);
        s.moments.remove(m);
        return ok("删除成功");
    }

    private Map<String, Object> commentAdd(Req q) {
        User me = s.needUser(q.s("userId"));
        Moment m = needMoment(q, "dId");
        String text = q.need("commentContent", "评论内容不能为空");
        if (text.length() > 500) throw refuse("评论不能超过500字");
        if (s.blocked(me.id, m.userId)) throw refuse("无法评论");
        Store.Comment c = new Store.Comment();
        c.id = s.id(); c.momentId = m.id; c.userId = me.id; c.text = text; c.created = s.now(); c.read = me.id.equals(m.userId);
        m.comments.add(c);
        return ok("评论成功");
    }

    /** A moment's comments, oldest first; the owner reading them marks them read. */
    private Map<String, Object> reverts(Req q) {
        Moment m = needMoment(q, "dId");
        String viewer = q.s("userId", "blackUserId");
        List<Map<String, Object>> out = new ArrayList<>();
        for (Store.Comment c : m.comments) {
            if (s.user(c.userId) == null || s.blocked(viewer, c.userId)) continue;
            out.add(s.who(c.userId, row("DynamicRevert", row("Id", c.id, "DynamicId", m.id, "UserId", c.userId,
                    "RevertContent", c.text, "CreateTime", fmt(c.created)))));
        }
        if (viewer.equals(m.userId)) for (Store.Comment c : m.comments) c.read = true;
        return ok("获取成功", out);
    }

    // ---------------------------------------------------------------- meetings

    /** The asker's position for meeting distances as {lat, lon}: xAxis = longitude, yAxis = latitude (see header). */
    private double[] meetingPos(Req q, User me) {
        double lon = q.d("xAxis", 0), lat = q.d("yAxis", 0);
        if (lon == 0 && lat == 0) return Store.pos(me);
        return new double[]{lat, lon};
    }

    /** EchoBean. */
    private Map<String, Object> echo(Meeting m, double[] from, boolean forOwner) {
        User a = s.user(m.userId);
        int unread = 0;
        if (forOwner) for (Appt x : m.appts) if (!x.read) unread++;
        Map<String, Object> e = row("ReadState", unread, "Distance", from == null ? 0.0 : Store.km(from[0], from[1], m.lat, m.lon),
                "PetName", a == null ? "" : a.petName, "Age", a == null ? 0 : a.age, "HeadImg", s.headImg(a),
                "Gender", a == null ? 0 : a.gender, "AppointCount", m.appts.size());
        e.put("Meeting", meet(m));
        return e;
    }

    private Map<String, Object> meet(Meeting m) {
        return row("Id", m.id, "Gender", m.gender, "Payment", m.payment, "Picture", m.pictures, "UserId", m.userId,
                "Title", m.title, "Address", m.address, "XAxis", m.lon, "YAxis", m.lat, "MeetingTime", fmt(m.time),
                "Claim", m.claim, "Description", m.description, "MeetingType", m.type, "CreateTime", fmt(m.created));
    }

    private Map<String, Object> meetingAdd(Req q) {
        User u = s.needUser(q.s("userId"));
        String title = q.need("title", "请输入标题");
        String address = q.need("address", "请选择地点");
        double lon = q.d("xAxis", Double.NaN), lat = q.d("yAxis", Double.NaN);
        if (Double.isNaN(lon) || Double.isNaN(lat) || Math.abs(lat) > 90 || Math.abs(lon) > 180) throw refuse("地点坐标不正确");
        long time = parseTime(q.need("time", "请选择时间"));
        String claim = q.need("claim", "请填写要求");
        String description = q.need("description", "请输入详情");
        int gender = q.i("gender", 0), payment = q.i("payment", 1), type = q.i("type", 0);
        if (gender < 0 || gender > 2) throw refuse("性别要求不正确");
        if (payment < 1 || payment > 3) throw refuse("买单方式不正确");
        if (type < 1 || type > 8) throw refuse("请选择主题");
        if (q.files.size() > 3) throw refuse("最多上传3张图片");
        Meeting m = new Meeting();
        m.id = s.id(); m.userId = u.id; m.title = title; m.address = address; m.lon = lon; m.lat = lat; m.time = time;
        m.claim = claim; m.description = description; m.gender = gender; m.payment = payment; m.type = type;
        m.pictures = s.saveAll(q.files); m.created = s.now();
        s.meetings.add(m);
        return ok("发布成功", List.of(echo(m, Store.pos(u), true)));
    }

    private static long parseTime(String v) {
        for (String f : new String[]{"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"}) {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat(f);
                sdf.setLenient(false);
                return sdf.parse(v).getTime();
            } catch (ParseException ignored) { }
        }
        throw refuse("时间格式不正确");
    }

    /** type: comma ids of MeetingType ("" = any); date: yyyy-MM-dd of MeetingTime ("" = any). Newest first. */
    private Map<String, Object> meetingList(Req q) {
        User me = s.user(q.s("blackUserId", "userId"));
        Set<Integer> types = new HashSet<>();
        for (String t : q.s("type").split(",")) {
            try { int v = Integer.parseInt(t.trim()); if (v > 0) types.add(v); } catch (NumberFormatException ignored) { }
        }
        String date = q.s("date");
        if (!date.isEmpty()) date = new SimpleDateFormat("yyyy-MM-dd").format(new Date(parseTime(date)));
        double[] from = meetingPos(q, me);
        List<Map<String, Object>> out = new ArrayList<>();
        for (int i = s.meetings.size() - 1; i >= 0; i--) {
            Meeting m = s.meetings.get(i);
            if (s.user(m.userId) == null || (me != null && s.blocked(me.id, m.userId))) continue;
            if (!types.isEmpty() && !types.contains(m.type)) continue;
            if (!date.isEmpty() && !fmt(m.time).startsWith(date)) continue;
            out.add(echo(m, from, me != null && me.id.equals(m.userId)));
        }
        return ok("获取成功", page(out, q.page(), q.pageSize()));
    }

    private Meeting needMeeting(Req q, String key) {
        Meeting m = s.meeting(q.i(key, 0));
        if (m == null || s.user(m.userId) == null) throw refuse("约会不存在或已删除");
        return m;
    }

    private Map<String, Object> meetingDetail(Req q) {
        User me = s.user(q.s("userId", "blackUserId"));
        Meeting m = needMeeting(q, "meetId");
        if (me != null && s.blocked(me.id, m.userId)) throw refuse("无法查看该约会");
        User a = s.user(m.userId);
        double[] from = meetingPos(q, me);
        boolean owner = me != null && me.id.equals(m.userId);
        List<Object> appts = new ArrayList<>();
        for (Appt x : m.appts) {
            User u = s.user(x.userId);
            if (u == null || (!owner && me != null && s.blocked(me.id, u.id))) continue;
            appts.add(row("UserId", u.id, "IsFriend", String.valueOf(s.friends(m.userId, u.id)), "IMAccid", u.imAccid,
                    "HeadImg", s.headImg(u), "PetName", u.petName, "Content", x.content, "CreateTime", fmt(x.created)));
        }
        if (owner) for (Appt x : m.appts) x.read = true;
        Map<String, Object> d = row("Meeting", meet(m), "PetName", a.petName, "HeadImg", s.headImg(a), "Age", a.age,
                "Gender", a.gender, "Distance", from == null ? 0.0 : Store.km(from[0], from[1], m.lat, m.lon),
                "AppointmentCount", appts.size(), "AppointmentList", appts);
        return ok("获取成功", List.of(d));
    }

    private Map<String, Object> appointment(Req q) {
        User me = s.needUser(q.s("userId"));
        Meeting m = needMeeting(q, "meetId");
        if (m.userId.equals(me.id)) throw refuse("不能申请自己发布的约会");
        if (s.blocked(me.id, m.userId)) throw refuse("无法申请该约会");
        for (Appt x : m.appts) if (x.userId.equals(me.id)) throw refuse("你已经申请过了");
        if (m.gender != 0 && me.gender != 0 && me.gender != m.gender) throw refuse("性别不符合约会要求");
        if (q.s("content").length() > 200) throw refuse("留言不能超过200字");
        Appt a = new Appt();
        a.id = s.id(); a.userId = me.id; a.content = q.s("content"); a.created = s.now();
        m.appts.add(a);
        return ok("申请成功，等待对方回应");
    }

    private Map<String, Object> myMeetings(Req q) {
        User me = s.needUser(q.s("userId"));
        List<Map<String, Object>> out = new ArrayList<>();
        for (int i = s.meetings.size() - 1; i >= 0; i--)
            if (s.meetings.get(i).userId.equals(me.id)) out.add(echo(s.meetings.get(i), Store.pos(me), true));
        me.meetingSeen = s.now();
        return ok("获取成功", page(out, q.page(), q.pageSize()));
    }

    private Map<String, Object> appliedMeetings(Req q) {
        User me = s.needUser(q.s("userId"));
        List<Object[]> mine = new ArrayList<>();
        for (Meeting m : s.meetings)
            for (Appt a : m.appts)
                if (a.userId.equals(me.id) && s.user(m.userId) != null && !s.blocked(me.id, m.userId)) mine.add(new Object[]{a.created, m});
        mine.sort((a, b) -> Long.compare((Long) b[0], (Long) a[0]));
        List<Map<String, Object>> out = new ArrayList<>();
        for (Object[] x : mine) out.add(echo((Meeting) x[1], Store.pos(me), false));
        return ok("获取成功", page(out, q.page(), q.pageSize()));
    }

    private Map<String, Object> meetingComments(Req q) {
        Meeting m = needMeeting(q, "meetId");
        String viewer = q.s("userId");
        List<Map<String, Object>> out = new ArrayList<>();
        for (Appt a : m.appts) {
            if (s.user(a.userId) == null || s.blocked(viewer, a.userId)) continue;
            out.add(s.who(a.userId, row("Id", a.id, "MeetingId", m.id, "UserId", a.userId, "Content", a.content,
                    "CreateTime", fmt(a.created))));
        }
        return ok("获取成功", page(out, q.page(), q.pageSize()));
    }

    private Map<String, Object> meetingDel(Req q) {
        User me = s.needUser(q.s("userId"));
        Meeting m = needMeeting(q, "id");
        checkOwner(me, m.userId, q);
        s.meetings.remove(m);
        return ok("删除成功");
    }

    // ---------------------------------------------------------------- topics

    private int answerCount(Topic t) {
        int n = 0;
        for (Answer a : s.answers) if (a.topicId == t.id && s.user(a.userId) != null) n++;
        return n;
    }

    private Map<String, Object> topicList(Req q) {
        boolean onlyRecommended = "1".equals(q.s("isRecommend"));
        List<Map<String, Object>> out = new ArrayList<>();
        for (Topic t : s.topics) {
            if (onlyRecommended && !t.recommend) continue;
            List<String> files = new ArrayList<>();
            for (int i = s.answers.size() - 1; i >= 0 && files.size() < 3; i--) {
                Answer a = s.answers.get(i);
                if (a.topicId != t.id || a.files.isEmpty() || s.user(a.userId) == null) continue;
                for (String f : a.files.split(",")) if (files.size() < 3) files.add(s.abs(f));
            }
            out.add(row("Id", t.id, "Num", answerCount(t), "Title", t.title, "IsDel", 0, "CreateTime", fmt(t.created),
                    "Recommend", t.recommend ? 1 : 0, "Files", files));
        }
        return ok("获取成功", page(out, q.page(), q.pageSize()));
    }

    private Map<String, Object> answerRow(Answer a) {
        return row("Id", a.id, "TopicId", a.topicId, "UserId", a.userId, "AnswerContent", a.text, "Files", a.files,
                "Num", a.replies.size(), "CreateTime", fmt(a.created));
    }

    private Map<String, Object> topicAnswers(Req q) {
        Topic t = s.topic(q.i("topicId", 0));
        if (t == null) throw refuse("话题不存在");
        String viewer = q.s("blackUserId", "userId");
        List<Map<String, Object>> out = new ArrayList<>();
        for (int i = s.answers.size() - 1; i >= 0; i--) {
            Answer a = s.answers.get(i);
            if (a.topicId != t.id || s.user(a.userId) == null || s.blocked(viewer, a.userId)) continue;
            out.add(s.who(a.userId, row("TopicAnswer", answerRow(a))));
        }
        return ok("获取成功", page(out, q.page(), q.pageSize()));
    }

    private Map<String, Object> answerAdd(Req q) {
        User u = s.needUser(q.s("userId"));
        Topic t = s.topic(q.i("topicId", 0));
        if (t == null) throw refuse("话题不存在");
        String text = q.s("answerContent");
        if (text.isEmpty() && q.files.isEmpty()) throw refuse("发布内容不得为空");
        if (text.length() > 1000) throw refuse("内容不能超过1000字");
        if (q.files.size() > 3) throw refuse("最多上传3张图片");
        Answer a = new Answer();
        a.id = s.id(); a.topicId = t.id; a.userId = u.id; a.text = text; a.files = s.saveAll(q.files); a.created = s.now();
        s.answers.add(a);
        return ok("发布成功", List.of(s.who(u.id, row("TopicAnswer", answerRow(a)))));
    }

    private Answer needAnswer(Req q, String key) {
        Answer a = s.answer(q.i(key, 0));
        if (a == null || s.user(a.userId) == null) throw refuse("回答不存在或已删除");
        return a;
    }

    /** Replies oldest first; the answer's owner reading them marks them read. */
    private Map<String, Object> topicReplies(Req q) {
        Answer a = needAnswer(q, "topicAnswerId");
        String viewer = q.s("userId", "blackUserId");
        List<Map<String, Object>> out = new ArrayList<>();
        for (Reply r : a.replies) {
            if (s.user(r.userId) == null || s.blocked(viewer, r.userId)) continue;
            out.add(s.who(r.userId, row("TopicReply", row("Id", r.id, "Fid", r.fid, "TopicAnswerId", a.id, "UserId", r.userId,
                    "ReplyContent", r.text, "CreateTime", fmt(r.created)))));
        }
        if (viewer.equals(a.userId)) for (Reply r : a.replies) r.read = true;
        return ok("获取成功", page(out, q.page(), q.pageSize()));
    }

    private Map<String, Object> replyAdd(Req q) {
        User u = s.needUser(q.s("userId"));
        Answer a = needAnswer(q, "answerId");
        String text = q.need("replyContent", "回复内容不能为空");
        if (text.length() > 500) throw refuse("回复不能超过500字");
        if (s.blocked(u.id, a.userId)) throw refuse("无法回复");
        Reply r = new Reply();
        r.id = s.id(); r.fid = q.i("fid", 0); r.answerId = a.id; r.userId = u.id; r.text = text; r.created = s.now();
        r.read = u.id.equals(a.userId);
        a.replies.add(r);
        return ok("回复成功");
    }

    private int unreadReplies(Answer a) {
        int n = 0;
        for (Reply r : a.replies) if (!r.read && s.user(r.userId) != null) n++;
        return n;
    }

    private Map<String, Object> myAnswers(Req q) {
        User me = s.needUser(q.s("userId"));
        List<Map<String, Object>> out = new ArrayList<>();
        for (int i = s.answers.size() - 1; i >= 0; i--) {
            Answer a = s.answers.get(i);
            if (!a.userId.equals(me.id)) continue;
            Topic t = s.topic(a.topicId);
            Map<String, Object> it = s.who(me.id, row("TopicAnswer", answerRow(a)));
            it.put("TopicTitle", t == null ? "" : t.title);
            it.put("ReplyCount", a.replies.size());
            it.put("UnreadCount", unreadReplies(a));
            out.add(it);
        }
        return ok("获取成功", page(out, q.page(), q.pageSize()));
    }

    private Map<String, Object> answerDel(Req q) {
        User me = s.needUser(q.s("userId"));
        Answer a = needAnswer(q, "id");
        checkOwner(me, a.userId, q);
        s.answers.remove(a);
        return ok("删除成功");
    }

    private Map<String, Object> replyState(Req q) {
        User me = s.needUser(q.s("userId"));
        int n = 0;
        for (Answer a : s.answers) if (a.userId.equals(me.id)) n += unreadReplies(a);
        return ok("获取成功", List.of(row("ReplyIsRead", n > 0, "UnreadCount", n)));
    }
}
