/*
 * Part of the stand-in API server (stubs/server): the net stars under /net_star — ranking, random
 * picks, following, categories, search, the net star page (head, online shows, shop, commodities,
 * news, image news, videos), the special topics, and the shop and online show web pages.
 */
package stub.api;

import stub.api.ApiServer.Fail;
import stub.api.Store.News;
import stub.api.Store.Star;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import static stub.api.ApiServer.done;
import static stub.api.ApiServer.esc;
import static stub.api.ApiServer.m;
import static stub.api.ApiServer.ok;

class NetStarApi {
    private final ApiServer s;
    private final Store st;

    NetStarApi(ApiServer s, Store st) {
        this.s = s;
        this.st = st;
        s.api("/net_star/netstartop", r -> ok(m("topNetStar", items(Store.page(StarApi.ranked(st.netStars), r.page()), r),
                "randNetStar", items(st.pick(st.netStars, 5), r))));
        s.api("/net_star/randnetstar", r -> ok(items(st.pick(st.netStars, 5), r)));
        s.api("/net_star/likenetstar", r -> done(st.follow(r.auth(), st.netStars, r.s("id"))));
        s.api("/net_star/allnetstarlist", r -> m("code", 1, "info", "ok",
                "data", items(Store.page(StarApi.ranked(st.netStars), r.page()), r), "totalPage", Store.pages(st.netStars.size())));
        s.api("/net_star/catnetstar", r -> StarApi.cats(st, r, st.netCats, st.netStars, "ncat"));
        s.api("/net_star/searchnetstar", r -> StarApi.search(r, st.netStars));
        s.api("/net_star/netstarinfo", this::info);
        s.api("/net_star/nettopic", r -> ok(Store.page(st.newsWhere(n -> n.topic != null), r.page()).stream()
                .map(n -> m("id", n.id, "title", n.title, "topic", n.topic, "image_url", r.url(Store.newsImg(n)),
                        "content_url", r.url(Store.newsUrl(n.id)), "date", Store.fmt(n.time, "yyyy-MM-dd")))
                .collect(Collectors.toList())));
        s.page("/page/shop", this::shop);
        s.page("/page/show", this::show);
    }

    private static List<Object> items(List<Star> in, Req r) {
        return in.stream().map(x -> m("id", x.id, "name", x.name, "likes", x.likes, "header", r.url(StarApi.header(x))))
                .collect(Collectors.toList());
    }

    private Star net(Req r) {
        return Store.find(st.netStars, r.i("id", 0));
    }

    private Object info(Req r) {
        Star x = net(r);
        if (x == null) throw new Fail("网红不存在");
        String shopUrl = x.shop == null ? "" : r.url("/page/shop?id=" + x.id);
        List<Object> out = new ArrayList<>();
        out.add(m("type_id", 1, "data", m("id", x.id, "header", r.url(StarApi.header(x)), "name", x.name, "likes", x.likes,
                "is_liked", st.follows(r, x) ? 1 : 0, "desc", x.desc, "has_shop", x.shop == null ? 0 : 1, "shop_url", shopUrl,
                "star_sign", x.sign)));
        List<Object> shows = new ArrayList<>();
        for (int i = 0; i < x.shows.size(); i++)
            shows.add(m("img", r.url("/img/show" + x.id + "_" + i + "_240x135.jpg"), "url", r.url("/page/show?id=" + x.id + "&n=" + i)));
        if (!shows.isEmpty()) out.add(m("type_id", 4, "data", shows));
        if (x.shop != null) {
            out.add(m("type_id", 2, "data", m("shop_img", r.url("/img/shop" + x.id + "_720x240.jpg"), "shop_url", shopUrl, "shop_title", x.shop)));
            for (int i = 0; i < x.goods.size(); i++)
                out.add(m("type_id", 3, "data", m("img", r.url("/img/goods" + x.id + "_" + i + ".jpg"), "name", x.goods.get(i),
                        "url", r.url("/page/shop?id=" + x.id + "&c=" + i))));
        }
        for (News n : st.newsWhere(y -> y.net == x.id)) {
            if (n.type == 1) out.add(m("type_id", 5, "data", st.newsData(n, r)));
            else if (n.type == 2) out.add(m("type_id", 6, "data", st.newsData(n, r)));
            else if (n.type == 7) out.add(m("type_id", 7, "data", m("cover_img", r.url(Store.newsImg(n)), "content_id", n.id,
                    "link_url", r.url(Store.newsUrl(n.id)), "title", n.title)));
        }
        return ok(out);
    }

    /** The shop page of a net star, or one commodity (c) in it. */
    private Object shop(Req r) {
        Star x = net(r);
        if (x == null || x.shop == null) return null;
        int c = r.i("c", -1);
        if (c >= x.goods.size()) return null;
        StringBuilder body = new StringBuilder("<p>" + esc(x.desc) + "</p><ul>");
        for (int i = 0; i < x.goods.size(); i++)
            if (c < 0 || c == i) body.append("<li><img src=\"").append(r.url("/img/goods" + x.id + "_" + i + ".jpg"))
                    .append("\" width=\"80\"> ").append(esc(x.goods.get(i))).append("</li>");
        return s.article(r, c < 0 ? x.shop : x.goods.get(c), body + "</ul>", 0, 0);
    }

    private Object show(Req r) {
        Star x = net(r);
        int n = r.i("n", 0);
        if (x == null || n < 0 || n >= x.shows.size()) return null;
        return s.article(r, x.shows.get(n), "<p><img src=\"" + r.url("/img/show" + x.id + "_" + n + "_240x135.jpg")
                + "\" style=\"max-width:100%\"></p><p>" + esc(x.name) + "：" + esc(x.desc) + "</p>", 0, 0);
    }
}
