/*
 * Part of the stand-in API server (stubs/server): the news area — channels and the user's
 * channels, the mixed feeds (/index/main, /index/listinfo) with banners, recommended stars, net
 * stars, votes, GIFs and videos, voting, collecting, the news page (with the links that call the
 * app's bridge: big image, star, channel, share, reply to a danmu, related news), and danmu: per
 * news item, concert or post (list, send with replies through pid, like, report), the GIF danmu, and the
 * user's own danmu and the likes and replies to them (/user/getTanmu, /user/getComments).
 */
package stub.api;

import stub.api.ApiServer.Fail;
import stub.api.Store.Channel;
import stub.api.Store.Danmu;
import stub.api.Store.News;
import stub.api.Store.Opt;
import stub.api.Store.Star;
import stub.api.Store.User;
import stub.api.Store.Vote;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import static stub.api.ApiServer.done;
import static stub.api.ApiServer.esc;
import static stub.api.ApiServer.m;
import static stub.api.ApiServer.ok;

class NewsApi {
    private static final String[] COLORS = {"#FF8800", "#3399FF", "#33CC66", "#CC33CC", "#FF3366"};
    private final ApiServer s;
    private final Store st;

    NewsApi(ApiServer s, Store st) {
        this.s = s;
        this.st = st;
        s.api("/news/allcats", this::allCats);
        s.api("/news/category", r -> ok(myCats(r.auth())));
        s.api("/news/editmycats", this::editCats);
        s.api("/index/main", r -> feed(r, 0));
        s.api("/index/listinfo", r -> feed(r, r.i("id", 0)));
        s.api("/index/vote", this::vote);
        s.api("/news/collect", this::collect);
        s.api("/news/danmulist", this::danmuList);
        s.api("/news/danmu", this::send);
        s.api("/news/danmuvote", this::like);
        s.api("/news/reportdanmu", this::report);
        s.api("/news/gifdanmu", this::gifDanmu);
        s.api("/user/getTanmu", this::mine);
        s.api("/user/getComments", this::comments);
        s.page("/page/news", this::page);
    }

    // ---- channels

    private static Map<String, Object> channel(Channel c, int order, int selected) {
        return m("id", c.id, "cat_name", c.cat_name, "orderId", order, "selected", selected);
    }

    private Object allCats(Req r) {
        List<Object> cats = new ArrayList<>(), others = new ArrayList<>();
        for (int i = 0; i < st.channels.size(); i++) {
            Channel c = st.channels.get(i);
            (c.selected == 1 ? cats : others).add(channel(c, i + 1, c.selected));
        }
        return ok(m("cats", cats, "others", others));
    }

    private List<Object> myCats(User u) {
        List<Integer> ids = u.channels != null ? u.channels
                : st.channels.stream().filter(c -> c.selected == 1).map(c -> c.id).collect(Collectors.toList());
        List<Object> out = new ArrayList<>();
        for (int id : ids) out.add(channel(st.channel(id), out.size() + 1, 1));
        return out;
    }

    /** Saves the user's channels: cats, their ids comma-separated in their order (none: only 推荐 is left). */
    private Object editCats(Req r) {
        User u = r.auth();
        List<Integer> ids = new ArrayList<>();
        for (String id : r.s("cats").split(",")) {
            if (id.trim().isEmpty()) continue;
            int n;
            try {
                n = Integer.parseInt(id.trim());
            } catch (NumberFormatException e) {
                throw new Fail("分类不存在");
            }
            if (st.channel(n) == null) throw new Fail("分类不存在");
            if (!ids.contains(n)) ids.add(n);
        }
        u.channels = ids;
        return ok(myCats(u));
    }

    // ---- feeds

    private Object feed(Req r, int cat) {
        if (cat != 0 && st.channel(cat) == null) throw new Fail("分类不存在");
        List<Object> all = new ArrayList<>(st.newsWhere(n -> cat == 0 || n.cat == cat));
        for (Vote v : st.votes) if (cat == 0 || v.cat == cat) all.add(v);
        all.sort(Comparator.comparingLong(o -> o instanceof News ? -((News) o).time : -((Vote) o).time));
        int p = r.page();
        List<Object> out = new ArrayList<>();
        List<Object> page = Store.page(all, p);
        if (p == 1) {
            List<Object> banners = st.newsWhere(n -> n.banner == 1 && (cat == 0 || n.cat == cat)).stream().limit(5)
                    .map(n -> m("id", String.valueOf(n.id), "img_url", r.url("/img/banner" + n.id + "_720x360.jpg"),
                            "content_url", r.url(Store.newsUrl(n.id)), "title", n.title))
                    .collect(Collectors.toList());
            if (!banners.isEmpty()) out.add(m("type_id", 4, "data", banners));
            if (cat == 0) {
                out.add(m("type_id", 5, "data", st.stars.stream().sorted((a, b) -> b.likes - a.likes).limit(6)
                        .map(x -> m("id", String.valueOf(x.id), "name", x.name, "header", r.url("/img/s" + x.id + ".png")))
                        .collect(Collectors.toList())));
            }
            if (cat == 10) {
                out.add(m("type_id", 9, "data", st.netStars.stream().sorted((a, b) -> b.likes - a.likes)
                        .map(x -> m("id", x.id, "recommend_ico", x.hot == 1 ? r.url("/img/hot_48x24.png") : "",
                                "recommend_header", r.url("/img/s" + x.id + ".png"), "name", x.name, "likes", x.likes))
                        .collect(Collectors.toList())));
            }
        }
        for (Object o : page) out.add(o instanceof News ? feedItem((News) o, r) : voteItem((Vote) o, r));
        return ok(out);
    }

    private Map<String, Object> feedItem(News n, Req r) {
        Object data;
        if (n.type == 6) {
            data = m("title", n.title, "content_id", n.id, "gif", r.url(Store.gif(n)), "img", r.url(Store.newsImg(n)),
                    "publisher", n.publisher, "img_width", n.w, "img_height", n.h,
                    "is_collect", r.user != null && r.user.collects.contains(Store.key(1, n.id)) ? 1 : 0);
        } else if (n.type == 7) {
            data = m("content_id", n.id, "cover_img", r.url(Store.newsImg(n)), "title", n.title, "link_url", r.url(Store.newsUrl(n.id)));
        } else {
            data = st.newsData(n, r);
        }
        return m("type_id", n.type, "data", data);
    }

    private static List<Object> options(Vote v) {
        return v.options.stream().map(o -> m("id", o.id, "content", o.content, "votes", o.votes)).collect(Collectors.toList());
    }

    private Map<String, Object> voteItem(Vote v, Req r) {
        return m("type_id", 3, "data", m("vote_id", String.valueOf(v.id), "icon", r.url("/img/vote" + v.id + ".png"), "title", v.title,
                "voted", r.user != null && v.voters.containsKey(r.user.uid) ? 1 : 0, "content", options(v)));
    }

    private Object vote(Req r) {
        User u = r.auth();
        Vote v = st.votes.stream().filter(x -> x.id == r.i("id", 0)).findFirst().orElseThrow(() -> new Fail("投票不存在"));
        if (v.voters.containsKey(u.uid)) throw new Fail("你已经投过票了");
        Opt o = v.options.stream().filter(x -> x.id == r.i("item_id", 0)).findFirst().orElseThrow(() -> new Fail("选项不存在"));
        o.votes++;
        v.voters.put(u.uid, o.id);
        return ok(options(v));
    }

    private Object collect(Req r) {
        User u = r.auth();
        int tid = Store.tid(r.i("tid", 1)), nid = r.i("nid", 0);
        if (st.item(tid, nid, r) == null) throw new Fail("内容不存在");
        String k = Store.key(tid, nid);
        if (u.collects.remove(k)) return done("已取消收藏");
        u.collects.add(k);
        return done("收藏成功");
    }

    /** A link that hands NewsActivity's bridge (Android.share) one action, as the article's links do. */
    private static String act(String html, Object... kv) {
        return "<a href=\"javascript:void(0)\" onclick=\"go(" + esc(ApiServer.GSON.toJson(m(kv))) + ")\">" + html + "</a> ";
    }

    /** The article: its image (big image), star, channel, share links, latest danmu (reply) and related news. */
    private Object page(Req r) {
        News n = st.news(r.i("id", 0));
        if (n == null) return null;
        n.view++;
        Star star = st.anyStar(n.star != 0 ? n.star : n.net);
        String img = r.url(n.type == 6 ? Store.gif(n) : Store.newsImg(n)), cat = st.channelName(n.cat);
        StringBuilder b = new StringBuilder("<script>function go(o){if(window.Android)Android.share(JSON.stringify(o))}</script>");
        b.append("<p>").append(esc(n.publisher)).append(" · ").append(Store.fmt(n.time, "yyyy-MM-dd HH:mm")).append(" · 阅读 ").append(n.view)
                .append("</p><p>").append(act("<img src=\"" + img + "\" style=\"max-width:100%\">", "actType", 7, "img", img))
                .append("</p><p>").append(esc(n.text)).append("</p>");
        if (star != null) b.append("<p>相关明星：").append(act(esc(star.name), "actType", 4, "starType", n.star != 0 ? "1" : "2",
                "starId", String.valueOf(star.id))).append("</p>");
        b.append("<p>分类：").append(act(esc(cat), "actType", 3, "catId", String.valueOf(n.cat), "catName", cat)).append("</p><p>分享：");
        String[] plats = {"1", "微博", "6", "QQ空间", "22", "微信", "23", "朋友圈", "24", "QQ好友"};
        for (int i = 0; i < plats.length; i += 2) {
            b.append(act(plats[i + 1], "actType", 2, "sharePlat", Integer.parseInt(plats[i]), "url", r.url(Store.newsUrl(n.id)),
                    "title", n.title, "img", img, "shortDesc", n.text == null ? "" : n.text));
        }
        b.append("</p>");
        for (Danmu d : newestFirst(danmuOn(1, n.id)).stream().limit(danmuOff(r) ? 0 : 5).collect(Collectors.toList())) {
            User a = st.user(d.uid);
            b.append("<p>").append(act(esc(a.user_name + "：" + d.content), "actType", 5, "header", r.url(st.header(a)), "content", d.content,
                    "color", COLORS[a.uid % COLORS.length], "userName", a.user_name, "danMuId", String.valueOf(d.id))).append("</p>");
        }
        for (News o : st.newsWhere(x -> x.cat == n.cat && x.id != n.id).stream().limit(3).collect(Collectors.toList())) {
            b.append("<p>相关：").append(act(esc(o.title), "actType", 6, "content_url", r.url(Store.newsUrl(o.id)),
                    "content_id", String.valueOf(o.id))).append("</p>");
        }
        return s.article(r, n.title, b.toString(), 1, n.id);
    }

    // ---- danmu

    private List<Danmu> danmuOn(int tid, int nid) {
        return st.danmu.stream().filter(d -> d.tid == Store.tid(tid) && d.nid == nid).collect(Collectors.toList());
    }

    private static <T> List<T> newestFirst(List<T> l) {
        List<T> out = new ArrayList<>(l);
        Collections.reverse(out);
        return out;
    }

    private Object danmuList(Req r) {
        List<Object> out = new ArrayList<>();
        for (Danmu d : Store.page(newestFirst(danmuOn(r.i("tid", 1), r.i("id", 0))), r.page())) {
            User a = st.user(d.uid);
            Danmu p = d.pid > 0 ? st.danmu(d.pid) : null;
            out.add(m("id", d.id, "uid", d.uid, "user_name", a.user_name, "user_header", r.url(st.header(a)), "content", d.content,
                    "publish_time", String.valueOf(d.time), "votes_number", d.likes.size(),
                    "is_voted", r.user != null && d.likes.containsKey(r.user.uid) ? 1 : 0, "nid", String.valueOf(d.nid),
                    "pInfo", p == null ? null : m("user_name", st.user(p.uid).user_name, "content", p.content,
                            "publish_time", Store.fmt(p.time, "MM-dd HH:mm"))));
        }
        return ok(out);
    }

    private Object send(Req r) {
        User u = r.auth();
        int tid = Store.tid(r.i("tid", 1)), nid = r.i("nid", 0), pid = r.i("pid", 0);
        if (r.s("content").isEmpty()) throw new Fail("弹幕内容不能为空");
        if (st.item(tid, nid, r) == null) throw new Fail("内容不存在");
        Danmu parent = pid > 0 ? st.danmu(pid) : null;
        if (pid > 0 && (parent == null || parent.tid != tid || parent.nid != nid)) throw new Fail("回复的弹幕不存在");
        Danmu d = new Danmu();
        d.id = st.danmu.stream().mapToInt(x -> x.id).max().orElse(0) + 1;
        d.uid = u.uid;
        d.tid = tid;
        d.nid = nid;
        d.pid = Math.max(0, pid);
        d.content = r.s("content");
        d.time = Store.now();
        st.danmu.add(d);
        st.tryEarn(u, 3);
        return done("弹幕发送成功");
    }

    private Object like(Req r) {
        User u = r.auth();
        Danmu d = st.danmu(r.i("id", 0));
        if (d == null) throw new Fail("弹幕不存在");
        boolean liked = d.likes.remove(u.uid) == null;
        if (liked) d.likes.put(u.uid, Store.now());
        return m("code", 1, "info", liked ? "点赞成功" : "已取消点赞", "votes_number", d.likes.size());
    }

    private Object report(Req r) {
        User u = r.auth();
        Danmu d = st.danmu(r.i("id", 0));
        if (d == null) throw new Fail("弹幕不存在");
        if (!d.reports.add(u.uid)) throw new Fail("你已经举报过了");
        return done("举报成功");
    }

    /** The user turned danmu display off (/user/updateInfo is_tanmu=0): no danmu fly for them. */
    private static boolean danmuOff(Req r) {
        return r.user != null && r.user.is_tanmu == 0;
    }

    private Object gifDanmu(Req r) {
        List<Object> out = new ArrayList<>();
        if (danmuOff(r)) return ok(out);
        for (Danmu d : danmuOn(1, r.i("id", 0))) {
            User a = st.user(d.uid);
            out.add(m("id", d.id, "userName", a.user_name, "header", r.url(st.header(a)), "bgColor", COLORS[a.uid % COLORS.length], "info", d.content));
        }
        return ok(out);
    }

    /** The fields that the user's danmu lists share: the item that the danmu is on. */
    private Map<String, Object> on(Danmu d, Req r, int type) {
        Map<String, Object> it = st.item(d.tid, d.nid, r);
        return m("type", type, "nid", d.nid, "tid", d.tid, "title", it == null ? "" : it.get("title"), "link", it == null ? "" : it.get("link"));
    }

    private Object mine(Req r) {
        User u = r.auth();
        List<Object> out = new ArrayList<>();
        for (Danmu d : Store.page(newestFirst(st.danmuOf(u)), r.page())) {
            Danmu p = d.pid > 0 ? st.danmu(d.pid) : null;
            Map<String, Object> x = on(d, r, 0);
            x.remove("type");
            x.putAll(m("id", d.id, "content", d.content, "publish_time", String.valueOf(d.time), "votes", d.likes.size(),
                    "is_voted", d.likes.containsKey(u.uid) ? 1 : 0));
            if (p != null) x.putAll(m("name", st.user(p.uid).user_name, "pcontent", p.content));
            out.add(x);
        }
        return ok(out);
    }

    /** Likes (type 1) and replies (type 2) that others gave the user's danmu, newest first. */
    private Object comments(Req r) {
        User u = r.auth();
        List<Map<String, Object>> all = new ArrayList<>();
        HashSet<Integer> own = new HashSet<>();
        for (Danmu d : st.danmuOf(u)) {
            own.add(d.id);
            d.likes.forEach((uid, time) -> {
                if (uid == u.uid) return;
                User a = st.user(uid);
                Map<String, Object> x = on(d, r, 1);
                x.putAll(m("header", r.url(st.header(a)), "name", a.user_name, "content", "赞了你的弹幕：" + d.content, "time", time));
                all.add(x);
            });
        }
        for (Danmu d : st.danmu) {
            if (d.pid == 0 || !own.contains(d.pid) || d.uid == u.uid) continue;
            User a = st.user(d.uid);
            Map<String, Object> x = on(d, r, 2);
            x.putAll(m("id", d.id, "header", r.url(st.header(a)), "name", a.user_name, "content", d.content, "time", d.time,
                    "re_content", st.danmu(d.pid).content, "selfname", u.user_name, "votes", d.likes.size(),
                    "is_voted", d.likes.containsKey(u.uid) ? 1 : 0));
            all.add(x);
        }
        all.sort((a, b) -> Long.compare((Long) b.get("time"), (Long) a.get("time")));
        return ok(Store.page(all, r.page()));
    }
}
