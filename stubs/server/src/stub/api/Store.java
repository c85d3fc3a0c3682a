/*
 * Part of the stand-in API server (stubs/server): its state in memory. The seed data is read from
 * the data file into the fields below (names as in data.json); what the calls change is kept
 * beside it. Also the rules that several areas share: users, tokens, experience and levels,
 * following stars, paging, and the views of news items and of any item that danmu or collects
 * point at (tid 1: news or concert, tid 2: post).
 */
package stub.api;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import static stub.api.ApiServer.m;

class Store {
    static final int PAGE = 10;
    static final ZoneId ZONE = ZoneId.of("Asia/Shanghai");

    int[] levels, medals;
    List<Rule> rules;
    List<Channel> channels;
    List<Cat> starCats, netCats;
    List<Star> stars, netStars;
    List<Tag> tags;
    List<News> news;
    List<Vote> votes;
    List<Concert> concerts;
    List<User> users;
    List<Post> posts;
    List<Danmu> danmu;

    /** mobile -> the verification code last sent to it */
    final transient Map<String, String> codes = new ConcurrentHashMap<>();
    /** uploaded files by name under /img/ */
    final transient Map<String, byte[]> uploads = new HashMap<>();
    final transient Random random = new Random();

    static class Rule { int id, exp, lebe, daily; String title, desc; }

    static class Notice {
        String title, content;
        long time;
        Notice() { }
        Notice(String title, String content) { this.title = title; this.content = content; time = now(); }
    }

    static class Channel { int id, selected; String cat_name; }

    static class Cat { int id; String cat_name; }

    static class Rel {
        int id;
        String r;
        Rel() { }
        Rel(int id, String r) { this.id = id; this.r = r; }
    }

    /** A star, or a net star (ids from 101) with shop, goods and online shows. */
    static class Star {
        int id, cat, likes, sign, hot;
        String name, desc, shop;
        List<Rel> rel = new ArrayList<>();
        List<String> goods = new ArrayList<>(), shows = new ArrayList<>();
    }

    static class Tag { int id, click; String name; }

    /** type: 1 news, 2 image news, 6 GIF (w x h), 7 video; cat: channel; star / net: whom it is about. */
    static class News {
        int id, type, cat, view, star, net, banner, w, h;
        long time;
        String title, publisher, text, topic;
        List<Integer> tags = new ArrayList<>();
    }

    static class Opt { int id, votes; String content; }

    static class Vote {
        int id, cat;
        long time;
        String title;
        List<Opt> options = new ArrayList<>();
        /** uid -> option id */
        transient Map<Integer, Integer> voters = new HashMap<>();
    }

    static class Concert { int id; long time; String title, name, text; }

    static class User {
        int uid, sex, star_sign, exp, lebe, is_invited, logins;
        int is_tanmu = 1, is_push = 1;
        long birth_day, last_login;
        String mobile, pass, unicode, user_name, header, token, login_type = "5";
        String address = "", signature = "", tags = "";
        /** Store.key(tid, nid) of the collected items, newest last */
        List<String> collects = new ArrayList<>();
        /** followed star and net star ids, newest last */
        List<Integer> follows = new ArrayList<>();
        /** the user's news channels; null: the default ones */
        List<Integer> channels;
        /** "rule:day" -> times earned */
        Map<String, Integer> earned = new HashMap<>();
        List<Notice> notices = new ArrayList<>();
    }

    static class Post {
        int id, uid, appraisal;
        long time;
        String content, addr = "";
        List<String> imgs = new ArrayList<>();
        /** uids who liked it */
        List<Integer> votes = new ArrayList<>();
    }

    static class Danmu {
        int id, uid, nid, tid, pid;
        long time;
        String content;
        /** seed: uids who liked it */
        List<Integer> votes = new ArrayList<>();
        /** uid -> when liked */
        transient Map<Integer, Long> likes = new LinkedHashMap<>();
        transient Set<Integer> reports = new HashSet<>();
    }

    static Store load(String path) throws IOException {
        Store s;
        try (Reader in = Files.newBufferedReader(Paths.get(path))) {
            s = ApiServer.GSON.fromJson(in, Store.class);
        }
        for (Danmu d : s.danmu) for (int uid : d.votes) d.likes.put(uid, d.time + 60);
        return s;
    }

    static long now() { return System.currentTimeMillis() / 1000; }

    static String fmt(long time, String pattern) {
        return DateTimeFormatter.ofPattern(pattern).withZone(ZONE).format(Instant.ofEpochSecond(time));
    }

    static int tid(int tid) { return tid == 2 ? 2 : 1; }

    static String key(int tid, int nid) { return tid(tid) + ":" + nid; }

    /** One page (1-based) of a list; a page past the end fails, which the app reads as "no more". */
    static <T> List<T> page(List<T> all, int p) {
        int from = (p - 1) * PAGE;
        if (p > 1 && from >= all.size()) throw new ApiServer.Fail("没有更多数据了");
        return all.subList(Math.min(from, all.size()), Math.min(from + PAGE, all.size()));
    }

    static int pages(int n) { return Math.max(1, (n + PAGE - 1) / PAGE); }

    <T> List<T> pick(List<T> from, int n) {
        List<T> l = new ArrayList<>(from);
        Collections.shuffle(l, random);
        return l.subList(0, Math.min(n, l.size()));
    }

    // ---- look-ups

    User user(int uid) { return users.stream().filter(u -> u.uid == uid).findFirst().orElse(null); }

    User byMobile(String mobile) { return users.stream().filter(u -> mobile.equals(u.mobile)).findFirst().orElse(null); }

    News news(int id) { return news.stream().filter(n -> n.id == id).findFirst().orElse(null); }

    Post post(int id) { return posts.stream().filter(p -> p.id == id).findFirst().orElse(null); }

    Concert concert(int id) { return concerts.stream().filter(c -> c.id == id).findFirst().orElse(null); }

    Danmu danmu(int id) { return danmu.stream().filter(d -> d.id == id).findFirst().orElse(null); }

    Channel channel(int id) { return channels.stream().filter(c -> c.id == id).findFirst().orElse(null); }

    static Star find(List<Star> in, int id) { return in.stream().filter(s -> s.id == id).findFirst().orElse(null); }

    /** A star or a net star. */
    Star anyStar(int id) {
        Star s = find(stars, id);
        return s != null ? s : find(netStars, id);
    }

    String channelName(int id) {
        Channel c = channel(id);
        return c == null ? "" : c.cat_name;
    }

    // ---- users

    User auth(String uid, String token) {
        if (uid == null || token == null) return null;
        for (User u : users) if (String.valueOf(u.uid).equals(uid.trim()) && token.trim().equals(u.token)) return u;
        return null;
    }

    User newUser(String name) {
        User u = new User();
        u.uid = users.stream().mapToInt(x -> x.uid).max().orElse(0) + 1;
        u.user_name = name;
        users.add(u);
        return u;
    }

    /** Logs the user in: the LoginD data, with a token issued on the first login and is_first set then. */
    Map<String, Object> login(User u, Req r) {
        u.logins++;
        u.last_login = now();
        if (u.token == null) u.token = UUID.randomUUID().toString().replace("-", "");
        return loginData(u, r);
    }

    Map<String, Object> loginData(User u, Req r) {
        int lv = level(u.exp);
        return m("user_token", u.token, "uid", String.valueOf(u.uid), "is_tanmu", u.is_tanmu, "user_name", u.user_name,
                "experience", String.valueOf(u.exp), "level", String.valueOf(lv), "lebe", String.valueOf(u.lebe),
                "header", r.url(header(u)), "token_expire_time", u.last_login + 30 * 86400, "login_type", u.login_type,
                "birth_day", u.birth_day, "sex", u.sex, "address", u.address, "star_sign", u.star_sign, "is_push", u.is_push,
                "broke_num", postsOf(u).size(), "is_invited", u.is_invited, "percent", percent(u.exp), "tags", u.tags,
                "signature", u.signature, "last_login_time", u.last_login, "broke_level", medal(postsOf(u).size()),
                "comment_level", medal(danmuOf(u).size()), "invitation_code", inviteCode(u), "is_first", u.logins == 1 ? 1 : 0,
                "person_level", String.valueOf(lv));
    }

    String header(User u) { return u.header != null ? u.header : "/img/u" + u.uid + ".png"; }

    static String inviteCode(User u) { return "JS" + Integer.toString(u.uid * 7919 + 46656, 36).toUpperCase(); }

    List<Post> postsOf(User u) { return posts.stream().filter(p -> p.uid == u.uid).collect(Collectors.toList()); }

    List<Danmu> danmuOf(User u) { return danmu.stream().filter(d -> d.uid == u.uid).collect(Collectors.toList()); }

    /** level 0-5 from the experience thresholds */
    int level(int exp) {
        int l = 0;
        for (int i = 1; i < levels.length; i++) if (exp >= levels[i]) l = i;
        return l;
    }

    /** progress to the next level, 0-100 */
    String percent(int exp) {
        int l = level(exp);
        if (l == levels.length - 1) return "100.0";
        return String.format(Locale.US, "%.1f", (exp - levels[l]) * 100f / (levels[l + 1] - levels[l]));
    }

    /** medal 0-5 from a count of posts or danmu */
    int medal(int count) {
        int l = 0;
        for (int i = 0; i < medals.length; i++) if (count >= medals[i]) l = i + 1;
        return l;
    }

    /** Gives the user a rule's experience and 乐币, up to the rule's daily limit. */
    void earn(User u, int ruleId) {
        Rule rule = rules.stream().filter(x -> x.id == ruleId).findFirst().orElseThrow(() -> new ApiServer.Fail("没有这条规则"));
        String k = ruleId + ":" + LocalDate.now(ZONE);
        int times = u.earned.getOrDefault(k, 0);
        if (rule.daily > 0 && times >= rule.daily) throw new ApiServer.Fail("今日已达上限");
        u.earned.put(k, times + 1);
        int before = level(u.exp);
        u.exp += rule.exp;
        u.lebe += rule.lebe;
        if (level(u.exp) > before) u.notices.add(new Notice("升级通知", "恭喜你升到了LV" + level(u.exp) + "！"));
    }

    /** earn, where reaching the daily limit is no error */
    void tryEarn(User u, int ruleId) {
        try {
            earn(u, ruleId);
        } catch (ApiServer.Fail ignored) {
        }
    }

    /** Follows or unfollows the stars of the list (stars or net stars): one id toggles, several ids are all followed. */
    String follow(User u, List<Star> in, String ids) {
        List<Star> list = new ArrayList<>();
        for (String id : ids.split(",")) {
            Star s = null;
            try {
                s = find(in, Integer.parseInt(id.trim()));
            } catch (NumberFormatException ignored) {
            }
            if (s == null) throw new ApiServer.Fail("明星不存在");
            list.add(s);
        }
        if (list.size() == 1 && u.follows.contains(list.get(0).id)) {
            u.follows.remove(Integer.valueOf(list.get(0).id));
            list.get(0).likes--;
            return "已取消";
        }
        for (Star s : list) {
            if (!u.follows.contains(s.id)) {
                u.follows.add(s.id);
                s.likes++;
            }
        }
        return "宠成功";
    }

    boolean follows(Req r, Star s) { return r.user != null && r.user.follows.contains(s.id); }

    // ---- views

    static String newsImg(News n) {
        if (n.type == 6) return "/img/gif" + n.id + "_" + n.w + "x" + n.h + ".jpg";
        if (n.type == 7) return "/img/video" + n.id + "_640x360.jpg";
        return "/img/news" + n.id + "_480x300.jpg";
    }

    static String gif(News n) { return "/img/gif" + n.id + "_" + n.w + "x" + n.h + ".gif"; }

    static String newsUrl(int id) { return "/page/news?id=" + id; }

    /** A news item as the feeds and star pages show it. */
    Map<String, Object> newsData(News n, Req r) {
        return m("content_id", n.id, "title", n.title, "publisher", n.publisher, "cat_id", n.cat, "cat_name", channelName(n.cat),
                "view", n.view, "image_url", r.url(newsImg(n)), "content_url", r.url(newsUrl(n.id)),
                "publish_time", String.valueOf(n.time));
    }

    List<News> newsWhere(Predicate<News> which) {
        return news.stream().filter(which).sorted((a, b) -> Long.compare(b.time, a.time)).collect(Collectors.toList());
    }

    /** Any item that danmu and collects point at, as the collect lists show it; null if there is none. */
    Map<String, Object> item(int tid, int nid, Req r) {
        if (tid(tid) == 2) {
            Post p = post(nid);
            if (p == null) return null;
            User a = user(p.uid);
            String title = p.content.length() > 30 ? p.content.substring(0, 30) + "…" : p.content;
            return m("id", p.id, "title", title, "publisher", a.user_name, "cat_name", "爆料", "view", p.votes.size(),
                    "img", r.url(p.imgs.isEmpty() ? header(a) : p.imgs.get(0)), "gif", "",
                    "link", r.url("/api/broke/info?id=" + p.id), "type", 1);
        }
        News n = news(nid);
        if (n != null) {
            return m("id", n.id, "title", n.title, "publisher", n.publisher, "cat_name", channelName(n.cat), "view", n.view,
                    "img", r.url(newsImg(n)), "gif", n.type == 6 ? r.url(gif(n)) : "", "link", r.url(newsUrl(n.id)),
                    "type", n.type == 6 ? 2 : n.type == 7 ? 3 : 1);
        }
        Concert c = concert(nid);
        if (c == null) return null;
        return m("id", c.id, "title", c.name, "publisher", c.title, "cat_name", "演唱会", "view", 0,
                "img", r.url(concertImg(c)), "gif", "", "link", r.url("/api/Concert/info?id=" + c.id), "type", 1);
    }

    static String concertImg(Concert c) { return "/img/concert" + c.id + "_720x396.jpg"; }
}
