/*
 * Part of the stand-in API server (stubs/server): the stars under /star — ranking, random picks,
 * following, the relation net, search, categories with
 * "my stars" as category 0, the star page with its close relations and news, and the stars
 * recommended after login. The category and search answers are shared with the net stars.
 */
package stub.api;

import stub.api.ApiServer.Fail;
import stub.api.Store.Cat;
import stub.api.Store.News;
import stub.api.Store.Rel;
import stub.api.Store.Star;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import static stub.api.ApiServer.done;
import static stub.api.ApiServer.m;
import static stub.api.ApiServer.ok;

class StarApi {
    private final Store st;

    StarApi(ApiServer s, Store st) {
        this.st = st;
        s.api("/star/starlist", r -> ok(m("topStar", items(Store.page(ranked(st.stars), r.page()), r),
                "randStar", items(st.pick(st.stars, 5), r))));
        s.api("/star/allstarlist", r -> m("code", 1, "info", "ok", "data", items(Store.page(ranked(st.stars), r.page()), r),
                "totalPage", Store.pages(st.stars.size())));
        s.api("/star/randstar", r -> ok(items(st.pick(st.stars, 5), r)));
        s.api("/star/likestar", r -> done(st.follow(r.auth(), st.stars, r.s("id"))));
        s.api("/star/relationstars", this::relations);
        s.api("/star/morestars", this::moreStars);
        s.api("/star/searchstar", r -> search(r, st.stars));
        s.api("/star/catstar", r -> cats(st, r, st.starCats, st.stars, "scat"));
        s.api("/star/starinfo", this::info);
        s.api("/star/recommendstaronlogin", r -> ok(st.pick(st.stars.stream().filter(x -> !st.follows(r, x)).collect(Collectors.toList()), 9)
                .stream().map(x -> m("id", x.id, "header", r.url(header(x)), "name", x.name)).collect(Collectors.toList())));
    }

    static String header(Star s) { return "/img/s" + s.id + ".png"; }

    static List<Star> ranked(List<Star> in) {
        return in.stream().sorted((a, b) -> b.likes - a.likes).collect(Collectors.toList());
    }

    private static List<Object> items(List<Star> in, Req r) {
        return in.stream().map(x -> m("id", x.id, "name", x.name, "header", r.url(header(x)), "likes", String.valueOf(x.likes)))
                .collect(Collectors.toList());
    }

    /** Search by name: the stars whose name holds the query. */
    static Object search(Req r, List<Star> in) {
        String q = r.s("name").toLowerCase();
        if (q.isEmpty()) throw new Fail("请输入名字");
        List<Object> out = in.stream().filter(x -> x.name.toLowerCase().contains(q)).limit(20)
                .map(x -> m("id", String.valueOf(x.id), "name", x.name)).collect(Collectors.toList());
        if (out.isEmpty()) throw new Fail("没有找到");
        return ok(out);
    }

    /**
     * Categories: without type, the category column ("0" = the user's followed ones first) and the
     * first page of category "0"; with type, page p of category id.
     */
    static Object cats(Store st, Req r, List<Cat> cats, List<Star> in, String icon) {
        if (r.s("type").isEmpty()) {
            List<Object> types = new ArrayList<>();
            types.add(type("0", "我宠的", r, icon));
            for (Cat c : cats) types.add(type(String.valueOf(c.id), c.cat_name, r, icon));
            return ok(m("types", types, "list", catItems(Store.page(catList(st, r, cats, in, "0"), 1), r)));
        }
        return ok(m("list", catItems(Store.page(catList(st, r, cats, in, r.s("id")), r.page()), r)));
    }

    private static Map<String, Object> type(String id, String name, Req r, String icon) {
        return m("id", id, "cat_name", name, "checked_ico", r.url("/img/" + icon + id + "_on_64x64.png"),
                "default_ico", r.url("/img/" + icon + id + "_off_64x64.png"));
    }

    private static List<Star> catList(Store st, Req r, List<Cat> cats, List<Star> in, String id) {
        if (id.equals("0")) {
            List<Star> out = new ArrayList<>();
            if (r.user != null) for (int f : r.user.follows) if (Store.find(in, f) != null) out.add(0, Store.find(in, f));
            return out;
        }
        if (cats.stream().noneMatch(c -> String.valueOf(c.id).equals(id))) throw new Fail("分类不存在");
        return ranked(in.stream().filter(x -> String.valueOf(x.cat).equals(id)).collect(Collectors.toList()));
    }

    private static List<Object> catItems(List<Star> in, Req r) {
        return in.stream().map(x -> m("id", x.id, "name", x.name, "header", r.url(header(x)), "likes", String.valueOf(x.likes),
                "is_liked", r.user != null && r.user.follows.contains(x.id) ? 1 : 0)).collect(Collectors.toList());
    }

    /** The relations of a star both ways. */
    private List<Rel> rels(Star s) {
        List<Rel> out = new ArrayList<>(s.rel);
        for (Star o : st.stars) for (Rel x : o.rel) if (x.id == s.id) out.add(new Rel(o.id, x.r));
        return out;
    }

    private Star star(Req r) {
        Star s = Store.find(st.stars, r.i("id", 0));
        if (s == null) throw new Fail("明星不存在");
        return s;
    }

    /** The relation net: three rings, each the stars related to the ring inside it and not yet shown. */
    private Object relations(Req r) {
        Star c = star(r);
        Set<Integer> seen = new HashSet<>();
        seen.add(c.id);
        List<Star> ring = List.of(c);
        Map<String, Object> data = m("id", c.id, "name", c.name, "header", r.url(header(c)), "star_sign", String.valueOf(c.sign),
                "desc", c.desc, "img_url", r.url("/img/s" + c.id + "_big_640x360.jpg"));
        for (String level : new String[]{"first_level", "second_level", "third_level"}) {
            List<Object> items = new ArrayList<>();
            List<Star> next = new ArrayList<>();
            for (Star s : ring) {
                for (Rel x : rels(s)) {
                    Star o = Store.find(st.stars, x.id);
                    if (o == null || !seen.add(o.id)) continue;
                    next.add(o);
                    items.add(m("id", o.id, "name", o.name, "header", r.url(header(o)), "relation", x.r));
                }
            }
            data.put(level, items);
            ring = next;
        }
        return ok(data);
    }

    private Object moreStars(Req r) {
        List<Star> related = st.stars.stream().filter(x -> !rels(x).isEmpty()).collect(Collectors.toList());
        return ok(st.pick(related, 5).stream().map(x -> m("id", String.valueOf(x.id), "name", x.name, "header", r.url(header(x)),
                "count", rels(x).size())).collect(Collectors.toList()));
    }

    private Object info(Req r) {
        Star s = star(r);
        List<News> news = st.newsWhere(n -> n.star == s.id);
        List<Object> page = Store.page(news, r.page()).stream()
                .map(n -> m("type_id", n.type, "data", st.newsData(n, r))).collect(Collectors.toList());
        List<Object> loved = new ArrayList<>();
        for (Rel x : rels(s)) {
            Star o = Store.find(st.stars, x.id);
            loved.add(m("id", o.id, "name", o.name, "likes", o.likes, "relation_title", x.r, "header", r.url(header(o)),
                    "star_sign", String.valueOf(o.sign), "desc", o.desc, "is_liked", st.follows(r, o) ? 1 : 0));
        }
        return ok(m("id", s.id, "name", s.name, "star_sign", String.valueOf(s.sign), "desc", s.desc,
                "img_url", r.url("/img/s" + s.id + "_big_640x360.jpg"), "likes", s.likes, "is_liked", st.follows(r, s) ? 1 : 0,
                "totalPage", Store.pages(news.size()), "loved", loved, "news", page));
    }
}
