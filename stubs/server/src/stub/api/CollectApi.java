/*
 * Part of the stand-in API server (stubs/server): the article lists under /collect — the user's
 * collected items and collected GIFs, the news of a channel, the news of a hot tag — and the
 * stars and net stars that the user follows (/Collect/getLikeStars).
 */
package stub.api;

import stub.api.ApiServer.Fail;
import stub.api.Store.Star;
import stub.api.Store.Tag;
import stub.api.Store.User;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import static stub.api.ApiServer.m;
import static stub.api.ApiServer.ok;

class CollectApi {
    private final Store st;

    CollectApi(ApiServer s, Store st) {
        this.st = st;
        s.api("/collect/getCollect", r -> ok(Store.page(collected(r, false), r.page())));
        s.api("/collect/getCollectGif", r -> ok(Store.page(collected(r, true), r.page())));
        s.api("/collect/getCategoryNews", this::category);
        s.api("/collect/getTagsRelationArticle", this::tag);
        s.api("/Collect/getLikeStars", this::stars);
    }

    private List<Map<String, Object>> collected(Req r, boolean gifs) {
        User u = r.auth();
        List<Map<String, Object>> out = new ArrayList<>();
        for (int i = u.collects.size() - 1; i >= 0; i--) {
            String[] k = u.collects.get(i).split(":");
            Map<String, Object> it = st.item(Integer.parseInt(k[0]), Integer.parseInt(k[1]), r);
            if (it != null && (!gifs || Objects.equals(it.get("type"), 2))) out.add(it);
        }
        return out;
    }

    private List<Object> items(List<Store.News> news, Req r) {
        return news.stream().map(n -> st.item(1, n.id, r)).collect(Collectors.toList());
    }

    private Object category(Req r) {
        int cat = r.i("catid", 0);
        if (st.channel(cat) == null) throw new Fail("分类不存在");
        return ok(items(Store.page(st.newsWhere(n -> n.cat == cat), r.page()), r));
    }

    private Object tag(Req r) {
        Tag t = st.tags.stream().filter(x -> x.id == r.i("tagid", 0)).findFirst().orElseThrow(() -> new Fail("标签不存在"));
        if (r.page() == 1) t.click++;
        return ok(items(Store.page(st.newsWhere(n -> n.tags.contains(t.id)), r.page()), r));
    }

    private Object stars(Req r) {
        User u = r.auth();
        List<Object> out = new ArrayList<>();
        for (int i = u.follows.size() - 1; i >= 0; i--) {
            Star x = st.anyStar(u.follows.get(i));
            boolean net = Store.find(st.netStars, x.id) != null;
            out.add(m("id", String.valueOf(x.id), "name", x.name, "header", r.url(StarApi.header(x)), "desc", x.desc,
                    "star_sign", String.valueOf(x.sign), "type", net ? 2 : 1));
        }
        return ok(Store.page(out, r.page()));
    }
}
