/*
 * Robolectric tests that drive the net-star screens and a category's news list against the SERVER
 * that the tests switch down and up. They check what the lists show, which activity each tap
 * starts and with which extras, and what the server keeps for follows. Each test builds its
 * activity, waits with idleUntil until data is on screen, then taps rows or views and reads the
 * started Intent from the activity's shadow. The helpers at the end count adapter rows apart from
 * header and footer views, find the list child that holds a text, and scroll a list to its end
 * while firing the idle scroll state. Server state is read both through the screens and directly
 * with get and post, so followed() can compare what a tap did with what the server now holds.
 */
package com.ys.js;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import androidx.test.platform.app.InstrumentationRegistry;


import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;


import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Jobs 21-27 of issue 9: the net-celebrity channel, the net-star screens and a category's news list. */
public class XingBaGuaWangHongJobsTest extends JobTestBase {

    /** The screens are touched, as on a phone: no list keeps a keyboard selection in view. */
    @Before
    public void touchMode() {
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
    }

    /**
     * Job 21: the 网红 channel of the home page's first tab, its banners, a star of its grid and its three
     * header entries; a failed pull leaves no star to tap; the banners stop turning once the page is gone.
     */
    @Test
    public void netCelebrityChannel() throws JSONException {
        // setup() runs create through visible, so the window's decor view exists before any text
        // is looked up in it.
        ActivityController<HomePageActivity> controller = Robolectric.buildActivity(HomePageActivity.class).setup();
        HomePageActivity home = controller.get();
        View decor = home.getWindow().getDecorView();
        // The channel tabs arrive after setup, so the tab text is waited for before it is clicked.
        idleUntil("the channels", () -> findText(decor, "网红") != null);
        findText(decor, "网红").performClick();
        AdapterView<?> grid = decor.findViewById(R.id.xingbagua_wanghong_hg_view);
        // The grid's direct parent is taken as the SwipeRefreshLayout; the cast fails if the
        // layout nests them differently.
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) grid.getParent();
        answersQueued();
        pull(swipe);
        answersQueued();
        idleUntil("the net stars", () -> shows(home, "段子手大壮"));
        // The expected count comes from the channel's own endpoint: element 1 of the data array
        // holds the stars. The count is compared with the wrapped adapter's count, so the grid's
        // header and footer views are left out of it.
        int stars = data(get("/index/listinfo", "id", "10")).getJSONObject(1).getJSONArray("data").length();
        assertEquals(stars, ((WrapperListAdapter) grid.getAdapter()).getWrappedAdapter().getCount());
        assertTrue(shows(home, "段子手大壮直播破纪录，一晚涨粉十万"));
        tapShownRow(grid, "段子手大壮");
        // getNextStartedActivity removes the intent from the shadow's queue, so the nextStarted
        // checks below each see the start of the click just before them.
        Intent info = shadowOf(home).getNextStartedActivity();
        assertEquals(XingBaGuaWangHongInfoActivity.class.getName(), info.getComponent().getClassName());
        assertEquals("101", info.getStringExtra("ID"));
        // These image views are found inside the grid, so the three header entries are part of the
        // grid's own views.
        grid.findViewById(R.id.imageView0).performClick();
        assertEquals(XingBaGuaWangHongTypeActivity.class.getName(), nextStarted(home));
        grid.findViewById(R.id.imageView1).performClick();
        assertEquals(XingBaGuaWnagHongRankActivity.class.getName(), nextStarted(home));
        grid.findViewById(R.id.imageView2).performClick();
        assertEquals(XingBaGuaWangHongSpecialActivity.class.getName(), nextStarted(home));

        // With the server down this second pull must fail; the wait also needs the grid's layout
        // done, so the text lookup sees the redrawn grid.
        SERVER.down(true);
        pull(swipe);
        idleUntil("the failed reload", () -> !swipe.isRefreshing() && !grid.isLayoutRequested());
        assertNull(findText(grid, "段子手大壮"));
        ViewPager pager = home.findViewById(R.id.xingbagua_viewPager);
        // Gets the fragment of the page shown in the ViewPager, whose private handler runs the
        // banner carousel.
        Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
        // The handler is read by reflection from the field named timeHandler, so renaming that
        // field breaks this test.
        Handler carousel = ReflectionHelpers.getField(page, "timeHandler");
        // A pending message with what 1 shows that the carousel is turning; after the full
        // teardown below none may be left.
        assertTrue(carousel.hasMessages(1));
        controller.pause().stop().destroy();
        assertFalse(carousel.hasMessages(1));
    }

    /** Job 22: a category's net stars, a search, and following a star, which 我宠的 then lists. */
    @Test
    public void netStarsByCategory() throws JSONException {
        // Following needs a logged-in user, so a fresh one is made first.
        loginNewUser();
        XingBaGuaWangHongTypeActivity type = Robolectric.buildActivity(XingBaGuaWangHongTypeActivity.class).setup().get();
        idleUntil("the categories", () -> shows(type, "美妆"));
        ListView types = type.findViewById(R.id.mingXingTypeListView);
        ListView stars = type.findViewById(R.id.mingXingListView);
        tapShownRow(types, "美妆");
        idleUntil("the stars of 美妆", () -> shows(type, "化妆师Kiki"));
        // row() climbs from the name's text view to the list child, so the follow button found is
        // the one in that star's own row.
        View pet = row(stars, findText(stars, "化妆师Kiki")).findViewById(R.id.petView);
        // The button's background is the only visible follow state; the wait below compares by
        // reference, so any new drawable counts as followed.
        Drawable unfollowed = pet.getBackground();
        pet.performClick();
        idleUntil("the follow", () -> pet.getBackground() != unfollowed);
        assertTrue(followed().contains("化妆师Kiki"));
        tapShownRow(types, "我宠的");
        // The followed list replaces the category's rows, so a star of the category that was not
        // followed disappearing marks the reload as done.
        idleUntil("the followed stars", () -> findText(stars, "美妆蛋蛋") == null);
        assertNotNull(findText(stars, "化妆师Kiki"));

        ((TextView) type.findViewById(R.id.editView)).setText("阿");
        ListView found = type.findViewById(R.id.searchListView);
        idleUntil("the search", () -> findText(found, "吃货阿飞") != null);
        assertNotNull(findText(found, "解说阿杰"));
        tapShownRow(found, "吃货阿飞");
        layOut(found);
        Intent info = shadowOf(type).getNextStartedActivity();
        assertEquals(XingBaGuaWangHongInfoActivity.class.getName(), info.getComponent().getClassName());
        // The star's ID travels as a String extra.
        assertEquals("120", info.getStringExtra("ID"));
    }

    /** Job 22's search: an empty one is refused, an exact name opens the star, no match says so. */
    @Test
    public void netStarSearchRules() {
        XingBaGuaWangHongTypeActivity type = Robolectric.buildActivity(XingBaGuaWangHongTypeActivity.class).setup().get();
        TextView edit = type.findViewById(R.id.editView);
        // The search button is clicked while the field is still empty, which must give the
        // searchNotNull toast.
        type.findViewById(R.id.searchView).performClick();
        assertEquals(type.getString(R.string.searchNotNull), ShadowToast.getTextOfLatestToast());
        edit.setText("口红一号");
        // An exact name opens the star's page straight away; after that the field must be cleared.
        idleUntil("the star's page", () -> shadowOf(type).peekNextStartedActivity() != null);
        assertEquals("115", shadowOf(type).getNextStartedActivity().getStringExtra("ID"));
        assertEquals("", edit.getText().toString());
        edit.setText("没有这个人");
        idleUntil("no match", () -> type.getString(R.string.haveNotData).equals(ShadowToast.getTextOfLatestToast()));
        // A search with no match gives the haveNotData toast, and the result layout may be GONE or
        // INVISIBLE but not VISIBLE.
        assertNotEquals(View.VISIBLE, type.findViewById(R.id.searchListLayout).getVisibility());
    }

    /** Job 22's follow: a guest is sent to log in and follows none; unfollowing in 我宠的 takes the star off it. */
    @Test
    public void netStarFollowRules() {
        // No login here, so the screen runs as a guest.
        XingBaGuaWangHongTypeActivity type = Robolectric.buildActivity(XingBaGuaWangHongTypeActivity.class).setup().get();
        ListView stars = type.findViewById(R.id.mingXingListView);
        tapAfterLoad(type, R.id.mingXingTypeListView, "游戏");
        idleUntil("the stars of 游戏", () -> findText(stars, "游戏老K") != null);
        row(stars, findText(stars, "游戏老K")).findViewById(R.id.petView).performClick();
        // A guest's follow tap starts the login screen instead of following.
        assertEquals(ThirdLoginActivity.class.getName(), nextStarted(type));
        tapShownRow(type.findViewById(R.id.mingXingTypeListView), "我宠的");
        idleUntil("an empty 我宠的", () -> findText(stars, "游戏老K") == null);
        // The guest screen is finished before logging in, so the next screen is built for the new
        // user.
        type.finish();

        loginNewUser();
        // The follow is made on the server directly; no category is tapped afterwards, so the star
        // must appear in the list the new screen loads first.
        post("/net_star/likenetstar", auth("id", "118"));
        XingBaGuaWangHongTypeActivity mine = Robolectric.buildActivity(XingBaGuaWangHongTypeActivity.class).setup().get();
        ListView followed = mine.findViewById(R.id.mingXingListView);
        idleUntil("the followed star", () -> findText(followed, "开黑小队长") != null);
        row(followed, findText(followed, "开黑小队长")).findViewById(R.id.petView).performClick();
        idleUntil("the unfollow", () -> findText(followed, "开黑小队长") == null);
        // The unfollow is checked on the server too, not only by the row leaving the list.
        assertFalse(followed().contains("开黑小队长"));
    }

    /** Gaps of job 22: the star list pages with its footer showing, and a pull reloads the categories. */
    @Test
    public void netStarCategoryPagesAndRefreshes() {
        loginNewUser();
        XingBaGuaWangHongTypeActivity type = Robolectric.buildActivity(XingBaGuaWangHongTypeActivity.class).setup().get();
        ListView types = type.findViewById(R.id.mingXingTypeListView);
        ListView stars = type.findViewById(R.id.mingXingListView);
        tapAfterLoad(type, R.id.mingXingTypeListView, "搞笑");
        // The first page holds ten rows; the failed page below must leave them as they are.
        rows(stars, 10);
        SERVER.down(true);
        scrollToEnd(stars);
        idleUntil("the failed page", () -> type.getString(R.string.getDataFail).equals(ShadowToast.getTextOfLatestToast()));
        SERVER.down(false);
        // Once the server is back, a scroll to the end shows the loading footer until the next
        // page comes, which brings the category to eleven rows.
        scrollToEnd(stars);
        assertNotNull(findText(stars, "正在加载…"));
        rows(stars, 11);
        assertNull(findText(stars, "正在加载…"));

        // After this follow the pull must leave one row, the followed star, while the category
        // list holds five entries.
        post("/net_star/likenetstar", auth("id", "122"));
        SwipeRefreshLayout swipe = type.findViewById(R.id.swipeLayout);
        pull(swipe);
        layOut(types);
        layOut(stars);
        idleUntil("the reload", () -> !swipe.isRefreshing());
        rows(stars, 1);
        assertNotNull(findText(stars, "甜品控糖糖"));
        assertEquals(5, types.getAdapter().getCount());
    }

    /**
     * Job 22's replies that cross: the list's end before any category loads nothing; two pulls show the
     * categories once; stars asked for one category stay in it when another is tapped before they come;
     * two follows sent before their replies both hold.
     */
    @Test
    public void netStarRepliesThatCross() {
        loginNewUser();
        // With the server down from the start, the first load fails with the getDataFail toast.
        SERVER.down(true);
        XingBaGuaWangHongTypeActivity type = Robolectric.buildActivity(XingBaGuaWangHongTypeActivity.class).setup().get();
        ListView types = type.findViewById(R.id.mingXingTypeListView);
        ListView stars = type.findViewById(R.id.mingXingListView);
        idleUntil("the failure", () -> type.getString(R.string.getDataFail).equals(ShadowToast.getTextOfLatestToast()));
        // No category has been loaded yet, so scrolling to the end must not add rows.
        scrollToEnd(stars);
        SERVER.down(false);
        SwipeRefreshLayout swipe = type.findViewById(R.id.swipeLayout);
        pull(swipe);
        // Two pulls before any reply must still leave five categories, not two copies of them.
        pull(swipe);
        answered();
        assertEquals(5, types.getAdapter().getCount());

        types.performItemClick(null, 2, 0);
        // Positions 2 and 3 are tapped before either reply; the list must end with four rows of
        // position 3's category, without a star of position 2's.
        types.performItemClick(null, 3, 0);
        answered();
        rows(stars, 4);
        assertNull(findText(stars, "美妆蛋蛋"));
        types.performItemClick(null, 2, 0);
        rows(stars, 4);
        assertNotNull(findText(stars, "美妆蛋蛋"));

        types.performItemClick(null, 3, 0);
        rows(stars, 4);
        row(stars, findText(stars, "游戏老K")).findViewById(R.id.petView).performClick();
        // Both follows are sent before their replies are answered; position 0 must then list just
        // these two stars.
        row(stars, findText(stars, "开黑小队长")).findViewById(R.id.petView).performClick();
        answered();
        types.performItemClick(null, 0, 0);
        rows(stars, 2);
        assertNotNull(findText(stars, "游戏老K"));
        assertNotNull(findText(stars, "开黑小队长"));
    }

    /** Job 23: the top three, the list from NO.4, 换一批, and following the five shown stars. */
    @Test
    public void netStarRanking() throws JSONException {
        loginNewUser();
        // The expected order comes from page 1 of the type 1 ranking on the server.
        JSONArray top = data(get("/net_star/allnetstarlist", "type", "1", "p", "1"));
        List<String> ranked = names(top);
        XingBaGuaWnagHongRankActivity rank = Robolectric.buildActivity(XingBaGuaWnagHongRankActivity.class).setup().get();
        ListView list = rank.findViewById(R.id.listView);
        rows(list, 7);
        // The top three names are read from three separate views in the order of their ids, so the
        // order is compared too.
        assertEquals(ranked.subList(0, 3), texts(rank, R.id.nameView1, R.id.nameView2, R.id.nameView3));
        // The list's second child shows the label NO.4 and the fourth name, so the ranked rows go
        // on from there.
        assertEquals("NO.4", ((TextView) list.getChildAt(1).findViewById(R.id.ranking)).getText().toString());
        assertNotNull(findText(list.getChildAt(1), ranked.get(3)));
        rank.findViewById(R.id.imageView1).performClick();
        // imageView1 opens the first-ranked star, whose numeric id is sent as a String extra.
        assertEquals("" + top.getJSONObject(0).getInt("id"), shadowOf(rank).getNextStartedActivity().getStringExtra("ID"));

        // If the adapter wraps a footer, its last position gives the footer view itself, so clicks
        // here act on the live footer.
        View foot = footer(list);
        // The five names are kept so the wait below can spot any change after 换一批.
        List<String> first = footNames(foot);
        foot.findViewById(R.id.changeView).performClick();
        idleUntil("another five", () -> !footNames(foot).equals(first));
        foot.findViewById(R.id.moreRelationView).performClick();
        idleUntil("the follows", () -> rank.getString(R.string.collected).equals(ShadowToast.getTextOfLatestToast()));
        // Sets are compared because the server's order of follows may differ from the footer's;
        // the new user must follow exactly the five shown stars.
        assertEquals(new HashSet<>(footNames(foot)), new HashSet<>(followed()));
    }

    /** Job 23's rules: a guest's follow-all is sent to log in; a pull, also one before the first reply, replaces the list. */
    @Test
    public void netStarRankingRules() {
        // Only create() runs, so the pull below is made before the first reply and before the
        // screen starts.
        ActivityController<XingBaGuaWnagHongRankActivity> controller = Robolectric.buildActivity(XingBaGuaWnagHongRankActivity.class).create();
        XingBaGuaWnagHongRankActivity rank = controller.get();
        ListView list = rank.findViewById(R.id.listView);
        SwipeRefreshLayout swipe = rank.findViewById(R.id.swipeLayout);
        answersQueued();
        pull(swipe);
        answersQueued();
        controller.start().postCreate(null).resume().visible();
        rows(list, 7);
        footer(list).findViewById(R.id.moreRelationView).performClick();
        assertEquals(ThirdLoginActivity.class.getName(), nextStarted(rank));
        pull(swipe);
        idleUntil("the reload", () -> !swipe.isRefreshing());
        // After the reload the list still holds seven data rows, so a pull replaces the list
        // rather than appending to it.
        assertEquals(7, items(list));
    }

    /** Job 24: all net stars, page after page to the end. */
    @Test
    public void allNetStarsPaged() throws JSONException {
        List<String> ranked = names(data(get("/net_star/allnetstarlist", "type", "1", "p", "1")));
        NetStarMoreActivity more = Robolectric.buildActivity(NetStarMoreActivity.class).setup().get();
        ListView list = more.findViewById(R.id.listView);
        rows(list, 10);
        assertNotNull(findText(list.getChildAt(0), "NO.1"));
        assertNotNull(findText(list.getChildAt(0), ranked.get(0)));
        tapShownRow(list, ranked.get(1));
        assertEquals(XingBaGuaWangHongInfoActivity.class.getName(), nextStarted(more));
        // Each scroll to the end loads one more page: ten rows grow to twenty, then to twenty-two.
        // The clock is moved on 750 ms so that posts delayed by up to that long run.
        for (int shown : new int[] {20, 22}) {
            scrollToEnd(list);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(750));
            rows(list, shown);
        }
        // A further scroll past the last row must give the allLoadOver toast and add nothing.
        scrollToEnd(list);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(750));
        idleUntil("the end", () -> more.getString(R.string.allLoadOver).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(22, items(list));
    }

    /** Job 25: the net-star topics, a tap opening one, the next page, and a pull while the page after is loading. */
    @Test
    public void netStarTopics() throws JSONException {
        JSONArray topics = data(get("/net_star/nettopic", "p", "1"));
        JSONObject first = topics.getJSONObject(0);
        XingBaGuaWangHongSpecialActivity special = Robolectric.buildActivity(XingBaGuaWangHongSpecialActivity.class).setup().get();
        ListView list = special.findViewById(R.id.listView);
        rows(list, 10);
        tapShownRow(list, first.getString("title"));
        Intent news = shadowOf(special).getNextStartedActivity();
        assertEquals(NewsActivity.class.getName(), news.getComponent().getClassName());
        // NEWSURL carries the topic's content_url and ID its numeric id as a String.
        assertEquals(first.getString("content_url"), news.getStringExtra("NEWSURL"));
        assertEquals("" + first.getInt("id"), news.getStringExtra("ID"));
        scrollToEnd(list);
        rows(list, 12);
        SwipeRefreshLayout swipe = special.findViewById(R.id.swipeLayout);
        // A pull brings the list back to the first page's ten rows.
        pull(swipe);
        layOut(list);
        rows(list, 10);
        // This scroll starts loading the second page; the pull made while it is pending must still
        // leave ten rows, and the next scroll must reach twelve.
        scrollToEnd(list);
        answersQueued();
        pull(swipe);
        answersQueued();
        rows(list, 10);
        scrollToEnd(list);
        rows(list, 12);
    }

    /** Job 26: a net star's page: following, and its shop, online show and video opening NetStarWebActivity. */
    @Test
    public void netStarPage() throws JSONException {
        loginNewUser();
        // The page is opened with a String ID, as the grid and list taps send it.
        XingBaGuaWangHongInfoActivity page = startInfo("101");
        ListView list = page.findViewById(R.id.listView);
        idleUntil("the page", () -> shows(page, "段子手大壮"));
        page.findViewById(R.id.petView).performClick();
        idleUntil("the follow", () -> followed().contains("段子手大壮"));
        // Only the path and query of the URL are checked, not the host before them.
        page.findViewById(R.id.buttonView0).performClick();
        assertTrue(webUrl(page).contains("/page/show?id=101&n=0"));
        // tapRow is used because these rows may lie below the visible part of the list.
        tapRow(list, "段子手大壮的小店");
        assertTrue(webUrl(page).contains("/page/shop?id=101"));
        tapRow(list, "段子手大壮同款口红");
        assertTrue(webUrl(page).contains("/page/shop?id=101&c=0"));
        // This pull is followed by a layout with no assertion; it must only finish without
        // throwing.
        pull(page.findViewById(R.id.swipeLayout));
        layOut(list);

        XingBaGuaWangHongInfoActivity video = startInfo("104");
        ListView videoList = video.findViewById(R.id.listView);
        // position() builds every adapter row, so the wait ends even while the video row is off
        // screen.
        idleUntil("the video", () -> position(videoList, "视频：搞怪喵喵爆笑短片") >= 0);
        tapRow(videoList, "视频：搞怪喵喵爆笑短片");
        assertTrue(webUrl(video).contains("/page/news?id=51"));
        ActivityController<XingBaGuaWangHongInfoActivity> again =
                Robolectric.buildActivity(XingBaGuaWangHongInfoActivity.class, video.getIntent()).create();
        answersQueued();
        pull(again.get().findViewById(R.id.swipeLayout));
        answersQueued();
        again.start().postCreate(null).resume().visible();
        rows(again.get().findViewById(R.id.listView), items(videoList));
    }

    /** Job 27: a category's news list, opened as an article's category link opens it, and a tap on a news item. */
    @Test
    public void categoryNewsList() throws JSONException {
        JSONObject first = data(get("/collect/getCategoryNews", "p", "1", "catid", "1")).getJSONObject(0);
        // This screen takes ID as an int extra, unlike the net-star screens, and shows TITLE as
        // its title.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), XbgTypeActivity.class)
                .putExtra("ID", 1).putExtra("TITLE", "娱乐");
        XbgTypeActivity type = Robolectric.buildActivity(XbgTypeActivity.class, intent).setup().get();
        assertEquals("娱乐", ((TextView) type.findViewById(R.id.titleView)).getText().toString());
        ListView list = type.findViewById(R.id.listView);
        rows(list, 10);
        tapShownRow(list, first.getString("title"));
        Intent news = shadowOf(type).getNextStartedActivity();
        assertEquals(NewsActivity.class.getName(), news.getComponent().getClassName());
        // Here NEWSURL carries the item's link field, not content_url.
        assertEquals(first.getString("link"), news.getStringExtra("NEWSURL"));
        list.performItemClick(null, list.getCount() - 1, 0);   // the 正在加载… footer row
        assertNull(nextStarted(type));
    }

    // ---- helpers

    private static XingBaGuaWangHongInfoActivity startInfo(String id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), XingBaGuaWangHongInfoActivity.class)
                .putExtra("ID", id).putExtra("NAME", "");
        return Robolectric.buildActivity(XingBaGuaWangHongInfoActivity.class, intent).setup().get();
    }

    private static String webUrl(Activity from) {
        // Each call removes one started intent, so it must follow the click that starts the web
        // page.
        Intent web = shadowOf(from).getNextStartedActivity();
        assertEquals(NetStarWebActivity.class.getName(), web.getComponent().getClassName());
        return web.getStringExtra("URL");
    }

    /** The names of the logged-in user's followed stars, as the server keeps them. */
    private static List<String> followed() {
        // Reads data.list of the logged-in user's follows; a JSONException is turned into an
        // unchecked one so callers need not handle it.
        try {
            return names(new JSONObject(get("/net_star/catnetstar", auth("id", "0"))).getJSONObject("data").getJSONArray("list"));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONArray data(String json) throws JSONException {
        // getJSONArray throws a JSONException if data is missing or is not an array.
        return new JSONObject(json).getJSONArray("data");
    }

    private static List<String> names(JSONArray items) throws JSONException {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < items.length(); i++) {
            // Names keep the array's order; an empty array gives an empty list.
            out.add(items.getJSONObject(i).getString("name"));
        }
        return out;
    }

    private static List<String> texts(Activity activity, int... ids) {
        List<String> out = new ArrayList<>();
        for (int id : ids) {
            // Texts are returned in the order the ids are given.
            out.add(((TextView) activity.findViewById(id)).getText().toString());
        }
        return out;
    }

    private static List<String> footNames(View foot) {
        List<String> out = new ArrayList<>();
        // The footer holds five fixed head layouts, each with its own nameView, read in order 0 to
        // 4.
        for (int id : new int[] {R.id.headLayout0, R.id.headLayout1, R.id.headLayout2, R.id.headLayout3, R.id.headLayout4}) {
            out.add(((TextView) foot.findViewById(id).findViewById(R.id.nameView)).getText().toString());
        }
        return out;
    }

    private static View footer(ListView list) {
        ListAdapter adapter = list.getAdapter();
        // A null convertView makes the adapter give a view for the last position without reusing
        // one.
        return adapter.getView(adapter.getCount() - 1, null, list);
    }

    /** The number of data rows of a list, headers and footers left out. */
    private static int items(ListView list) {
        ListAdapter adapter = list.getAdapter();
        // For example, ten data rows plus a loading footer give a wrapping adapter a count of 11,
        // and this returns 10.
        return adapter instanceof HeaderViewListAdapter
                ? ((HeaderViewListAdapter) adapter).getWrappedAdapter().getCount() : adapter.getCount();
    }

    /** Waits until the list holds the given number of data rows and has laid them out. */
    private static void rows(ListView list, int count) {
        // Waiting for the layout as well means the counted rows are also on screen, where text
        // lookups can find them.
        idleUntil(count + " rows", () -> items(list) == count && !list.isLayoutRequested());
    }

    /** The child of the list that holds the given view. */
    private static View row(AdapterView<?> list, View inside) {
        // The view must lie inside the list; otherwise the climb reaches a view with no parent and
        // fails with a NullPointerException.
        View row = inside;
        while (row.getParent() != list) {
            row = (View) row.getParent();
        }
        return row;
    }

    /** Taps the shown row that holds the given text. */
    private static void tapShownRow(AdapterView<?> list, String text) {
        View row = row(list, findText(list, text));
        // getPositionForView gives the adapter position, headers counted, which is what
        // performItemClick expects.
        list.performItemClick(row, list.getPositionForView(row), 0);
    }

    private static void tapAfterLoad(Activity activity, int listId, String text) {
        AdapterView<?> list = activity.findViewById(listId);
        // The text is waited for because the list's rows arrive after the screen is set up.
        idleUntil(text, () -> findText(list, text) != null);
        tapShownRow(list, text);
    }

    /** The position of the row that shows the given text, shown or scrolled off, or -1. */
    private static int position(ListView list, String text) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row is built fresh with no view to reuse, so rows scrolled off are searched
            // too; the position counts headers as the adapter does.
            if (findText(adapter.getView(i, null, list), text) != null) {
                return i;
            }
        }
        return -1;
    }

    /** Scrolls the list to the row that shows the given text and taps it. */
    private static void tapRow(ListView list, String text) {
        int at = position(list, text);
        list.setSelection(at);
        idleUntil("the layout", () -> !list.isLayoutRequested());
        // The child index is the position less the first visible one: with the row at 12 and 9
        // first visible, child 3 is tapped.
        list.performItemClick(list.getChildAt(at - list.getFirstVisiblePosition()), at, 0);
    }

    /** Scrolls the list to its last row and lets it come to rest, as a fling to the end does. */
    private static void scrollToEnd(ListView list) {
        // The layout must be done first so the list's height and canScrollList reflect its rows.
        idleUntil("the layout", () -> !list.isLayoutRequested());
        // At most twenty screens are scrolled, stopping as soon as the list cannot move further
        // down.
        for (int i = 0; i < 20 && list.canScrollList(1); i++) {
            list.scrollListBy(list.getHeight());
        }
        // scrollListBy gives no change of scroll state, so the listener set on the list is called
        // with SCROLL_STATE_IDLE directly, which is where paging listeners check for the end.
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }
}
