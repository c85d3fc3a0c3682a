/*
 * Part of the stand-in API server (stubs/server): the users' posts (爆料) under /broke — the list
 * with its appraisal filter, the user's own posts, likes, image upload and publishing, the post
 * page — and the hot tags (/tags/main) and concerts (/Concert/main, /Concert/info).
 */
package stub.api;

import com.google.gson.JsonParseException;
import stub.api.ApiServer.Fail;
import stub.api.Store.Concert;
import stub.api.Store.Notice;
import stub.api.Store.Post;
import stub.api.Store.User;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import static stub.api.ApiServer.esc;
import static stub.api.ApiServer.m;
import static stub.api.ApiServer.ok;

class BrokeApi {
    private final ApiServer s;
    private final Store st;

    BrokeApi(ApiServer s, Store st) {
        this.s = s;
        this.st = st;
        s.api("/broke/main", this::list);
        s.api("/user/getSelfBrokes", r -> posts(r, st.postsOf(r.auth())));
        s.api("/broke/likeBroke", this::like);
        s.api("/broke/upload", this::upload);
        s.api("/broke/add", this::add);
        s.api("/broke/info", this::page);
        s.api("/tags/main", this::tags);
        s.api("/Concert/main", r -> ok(Store.page(concerts(), r.page()).stream()
                .map(c -> m("id", c.id, "title", c.title, "titleimg", r.url(Store.concertImg(c)), "name", c.name))
                .collect(Collectors.toList())));
        s.api("/Concert/info", this::concert);
    }

    /** Keeps an uploaded file and answers its path under /img/. */
    static String keep(Store st, Map.Entry<String, byte[]> file) {
        String n = file.getKey().toLowerCase();
        String ext = n.endsWith(".png") ? "png" : n.endsWith(".gif") ? "gif" : "jpg";
        String name = "up" + (st.uploads.size() + 1) + "." + ext;
        st.uploads.put(name, file.getValue());
        return "/img/" + name;
    }

    private Object posts(Req r, List<Post> in) {
        List<Post> all = new ArrayList<>(in);
        all.sort((a, b) -> a.time != b.time ? Long.compare(b.time, a.time) : Integer.compare(b.id, a.id));
        List<Object> out = new ArrayList<>();
        for (Post p : Store.page(all, r.page())) {
            User a = st.user(p.uid);
            out.add(m("id", p.id, "uid", p.uid, "user_name", a.user_name, "header", r.url(st.header(a)), "level", st.level(a.exp),
                    "addr", p.addr, "broke_level", st.medal(st.postsOf(a).size()), "comment_level", st.medal(st.danmuOf(a).size()),
                    "content", p.content, "addtime", String.valueOf(p.time), "imgs", p.imgs.stream().map(r::url).collect(Collectors.toList()),
                    "votes_num", p.votes.size(), "liked", r.user != null && p.votes.contains(r.user.uid) ? 1 : 0, "appraisal", p.appraisal));
        }
        return ok(out);
    }

    /** appraisal 0: all posts, 1: the appraised ones, 2: those still waiting. */
    private Object list(Req r) {
        int f = r.i("appraisal", 0);
        return posts(r, st.posts.stream().filter(p -> f == 0 || (f == 1) == (p.appraisal == 1)).collect(Collectors.toList()));
    }

    private Object like(Req r) {
        User u = r.auth();
        Post p = st.post(r.i("id", 0));
        if (p == null) throw new Fail("爆料不存在");
        boolean liked = !p.votes.remove(Integer.valueOf(u.uid));
        if (liked) p.votes.add(u.uid);
        return m("code", 1, "info", liked ? "点赞成功" : "已取消点赞", "votes_num", p.votes.size());
    }

    private Object upload(Req r) {
        r.auth();
        if (r.files.isEmpty()) throw new Fail("请选择图片");
        return ok(r.files.stream().map(f -> r.url(keep(st, f))).collect(Collectors.toList()));
    }

    private Object add(Req r) {
        User u = r.auth();
        if (r.s("content").isEmpty()) throw new Fail("爆料内容不能为空");
        String[] imgs;
        try {
            imgs = r.s("imgs").isEmpty() ? new String[0] : ApiServer.GSON.fromJson(r.s("imgs"), String[].class);
        } catch (JsonParseException e) {
            throw new Fail("图片参数不正确");
        }
        Post p = new Post();
        p.id = st.posts.stream().mapToInt(x -> x.id).max().orElse(0) + 1;
        p.uid = u.uid;
        p.content = r.s("content");
        p.addr = r.s("addr");
        p.time = Store.now();
        if (imgs != null) p.imgs.addAll(Arrays.asList(imgs));
        st.posts.add(p);
        st.tryEarn(u, 1);
        u.notices.add(new Notice("爆料通知", "你的爆料已提交，正在审核中"));
        return ApiServer.done("爆料正在审核中");
    }

    private Object page(Req r) {
        Post p = st.post(r.i("id", 0));
        if (p == null) return null;
        User a = st.user(p.uid);
        StringBuilder body = new StringBuilder("<p>" + esc(a.user_name) + " · " + Store.fmt(p.time, "yyyy-MM-dd HH:mm")
                + (p.addr.isEmpty() ? "" : " · " + esc(p.addr)) + " · 赞 " + p.votes.size() + "</p><p>" + esc(p.content) + "</p>");
        for (String img : p.imgs) body.append("<p><img src=\"").append(esc(r.url(img))).append("\" style=\"max-width:100%\"></p>");
        return s.article(r, a.user_name + "的爆料", body.toString(), 2, p.id);
    }

    private Object tags(Req r) {
        String q = r.s("name").toLowerCase();
        List<Store.Tag> all = st.tags.stream().filter(t -> t.name.toLowerCase().contains(q)).collect(Collectors.toList());
        if (!q.isEmpty() && all.isEmpty()) throw new Fail("没有找到相关标签");
        List<Object> out = Store.page(all, r.page()).stream()
                .map(t -> m("id", String.valueOf(t.id), "name", t.name, "click_num", String.valueOf(t.click))).collect(Collectors.toList());
        return m("code", 1, "info", "ok", "type", 0, "data", out);
    }

    private List<Concert> concerts() {
        return st.concerts.stream().sorted((a, b) -> Long.compare(b.time, a.time)).collect(Collectors.toList());
    }

    private Object concert(Req r) {
        Concert c = st.concert(r.i("id", 0));
        if (c == null) return null;
        return s.article(r, c.name, "<p><img src=\"" + r.url(Store.concertImg(c)) + "\" style=\"max-width:100%\"></p><p>"
                + esc(c.text) + "</p>", 1, c.id);
    }
}
