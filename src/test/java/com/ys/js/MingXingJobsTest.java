/*
 * Drives the star screens under Robolectric: each test builds a screen, clicks its views, waits
 * with idleUntil for a condition on what is shown, and checks the lists against replies fetched
 * straight from the test server through get. The static JsApp.mxkD is state shared between tests
 * and screens; loadStarList fills it for screens that are opened without the home screen. The list
 * helpers stand in for real scrolling: they lay a list out at its last data row and hand its
 * scroll listener an idle state, which is how the screens decide to ask for the next page.
 * SERVER.down switches failing replies on and off, so tests can check what a screen keeps and
 * shows through errors.
 */
package com.ys.js;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ys.data.MXZYD;
import com.ys.data.MxItem;
import com.ys.data.MxkD;
import com.ys.data.SubStarD;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;


import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Jobs 46-50: the star ranking, all stars, stars by category, a star's profile, the star wall. */
public class MingXingJobsTest extends JobTestBase {

    /** JsApp.mxkD as HomePageActivity loads it. */
    private static MxkD loadStarList() {
        // Parses the type 1 star list reply into MxkD and stores it in the static, so screens
        // built after this call find it filled.
        JsApp.mxkD = new Gson().fromJson(get("/star/starlist", "type", "1"), MxkD.class);
        return JsApp.mxkD;
    }

    /** Scrolls the list to its end as a fling does. */
    private static void scrollToEnd(ListView list) {
        // Selects the last data row, skipping the footers: with 25 positions and one footer it
        // selects position 23.
        list.setSelection(list.getCount() - 1 - list.getFooterViewsCount());
        // Measuring and laying out at the list's current size makes the selection show up in the
        // visible positions before the listener reads them.
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        // Robolectric does not fling, so the listener is called directly with the idle state that
        // ends a fling.
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /** The list's last footer. */
    private static View footer(ListView list) {
        // A list with footers wraps its adapter, and for a footer position the wrapper returns the
        // footer view itself, so clicks and reads on the result act on the footer the screen
        // holds.
        return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
    }

    /** Scrolls to the end, and lets the load that the screen delays by 750 ms go out. */
    private static void scrollToEndAndWait(ListView list) {
        scrollToEnd(list);
        // The main looper is paused, so its clock must be moved past the 750 ms delay before the
        // request can go out; the reply is still awaited by the caller.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
    }

    /** The row of the list's adapter whose view shows the text, or null. */
    private static View rowWith(ListView list, String text) {
        // Every adapter position is checked, headers and footers included, and the first match
        // wins; null is what the idleUntil callers wait to see change.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (findText(row, text) != null) {
                return row;
            }
        }
        return null;
    }

    /** The names of the five random stars in the ranking's footer. */
    private static List<String> footNames(View foot) {
        List<String> out = new ArrayList<>();
        // The fixed order matters: followAllFollowsTheStarsShownAfterChange compares these lists
        // with equals.
        int[] ids = {R.id.headLayout0, R.id.headLayout1, R.id.headLayout2, R.id.headLayout3, R.id.headLayout4};
        for (int id : ids) {
            out.add(((TextView) foot.findViewById(id).findViewById(R.id.nameView)).getText().toString());
        }
        return out;
    }

    private static String followed() {
        // Returns the raw reply text; callers test it by substring, and the quoted name at the
        // check below keeps one name from matching inside another.
        return get("/star/catstar", auth("id", "0"));
    }

    @Test
    public void starRankingTab() {
        // setup runs the home screen's own load of the star list, which the next line waits for.
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        idleUntil("the star list", () -> JsApp.mxkD != null);
        // menuLayout2 opens the ranking tab.
        home.findViewById(R.id.menuLayout2).performClick();
        MxkD.Data d = JsApp.mxkD.data;
        idleUntil("the top three", () -> shows(home, d.topStar.get(0).name));
        // The first three stars are found anywhere on the screen, not among the list rows.
        for (int i = 0; i < 3; i++) {
            assertTrue(shows(home, d.topStar.get(i).name));
        }
        ListView list = home.getSupportFragmentManager().findFragmentById(R.id.contentLayout).getView().findViewById(R.id.listView);
        // populateItems makes the list build its child views so findItemContainingText has rows to
        // search.
        shadowOf(list).populateItems();
        View fourth = shadowOf(list).findItemContainingText("NO.4");
        assertNotNull(fourth);
        assertNotNull(findText(fourth, d.topStar.get(3).name));
        View foot = footer(list);
        for (int i = 0; i < 5; i++) {
            assertNotNull(findText(foot, d.randStar.get(i).name));
        }
        // No user is logged in, so following all leads to the login screen.
        foot.findViewById(R.id.moreRelationView).performClick();
        assertEquals(ThirdLoginActivity.class.getName(), nextStarted(home));
        list.findViewById(R.id.moreImage).performClick();
        assertEquals(MingXingQuanGnegDuo.class.getName(), nextStarted(home));
        home.findViewById(R.id.searchLayout).performClick();
        assertEquals(MingXingQuanSubscribeActivity.class.getName(), nextStarted(home));
    }

    @Test
    public void followAllFollowsTheStarsShownAfterChange() {
        // A logged-in user lets the follow-all request go out instead of opening the login screen.
        loginNewUser();
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        home.findViewById(R.id.menuLayout2).performClick();
        idleUntil("the star list", () -> JsApp.mxkD != null && shows(home, JsApp.mxkD.data.topStar.get(0).name));
        ListView list = home.getSupportFragmentManager().findFragmentById(R.id.contentLayout).getView().findViewById(R.id.listView);
        View foot = footer(list);
        List<String> first = footNames(foot);
        foot.findViewById(R.id.changeView).performClick();
        // foot is the live footer, so its names change once the new random stars arrive.
        idleUntil("other stars", () -> !footNames(foot).equals(first));
        List<String> shown = footNames(foot);
        foot.findViewById(R.id.moreRelationView).performClick();
        idleUntil("the toast", () -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        String mine = followed();
        // Every name shown after the change must appear in the followed list.
        for (String name : shown) {
            assertTrue(name, mine.contains("\"" + name + "\""));
        }
    }

    @Test
    public void rankingKeepsItsStarsThroughFailures() {
        loginNewUser();
        // With the server failing from the first load, the tab opens with no stars and shows the
        // failure toast.
        SERVER.down(true);
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        home.findViewById(R.id.menuLayout2).performClick();
        idleUntil("the failure", () -> "获取数据失败".equals(ShadowToast.getTextOfLatestToast()));
        Fragment page = home.getSupportFragmentManager().findFragmentById(R.id.contentLayout);
        ListView list = page.getView().findViewById(R.id.listView);
        // Following all with nothing loaded shows the failure toast instead of sending a request.
        footer(list).findViewById(R.id.moreRelationView).performClick();
        idleUntil("no stars followed", () -> "收藏失败".equals(ShadowToast.getTextOfLatestToast()));
        SERVER.down(false);
        SwipeRefreshLayout swipe = page.getView().findViewById(R.id.swipeLayout);
        pull(swipe);
        idleUntil("the stars", () -> !swipe.isRefreshing() && shows(home, JsApp.mxkD.data.topStar.get(0).name));
        // The second refresh is made to fail; the star image must still open a profile while the
        // refresh runs and after it fails.
        SERVER.down(true);
        pull(swipe);
        list.findViewById(R.id.imageView1).performClick();
        assertEquals(MingXingGeRenActivity.class.getName(), nextStarted(home));
        idleUntil("the failed refresh", () -> !swipe.isRefreshing());
        list.findViewById(R.id.imageView1).performClick();
        assertEquals(MingXingGeRenActivity.class.getName(), nextStarted(home));

        FragmentManager fm = home.getSupportFragmentManager();
        // Detaching and attaching rebuilds the fragment's view, which must show the stars kept
        // from before.
        fm.beginTransaction().detach(page).commitNow();
        fm.beginTransaction().attach(page).commitNow();
        ListView again = page.getView().findViewById(R.id.listView);
        // The top three are shown above the list, and two more positions sit beside the star rows:
        // ten top stars give 10 - 3 + 2 = 9.
        assertEquals(JsApp.mxkD.data.topStar.size() - 3 + 2, again.getAdapter().getCount());
    }

    @Test
    public void pagesLeftBeforeTheirReplies() {
        // The wall page built below is given a star id taken from this list.
        MxkD mxkD = loadStarList();
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        FragmentManager fm = home.getSupportFragmentManager();
        home.findViewById(R.id.menuLayout2).performClick();
        // Runs the tab switch now so the fragment and its list exist for the next line.
        fm.executePendingTransactions();
        ListView list = fm.findFragmentById(R.id.contentLayout).getView().findViewById(R.id.listView);
        MingXingFragment page = new MingXingFragment();   // a page of the star wall
        page.setUserId(mxkD.data.topStar.get(0).id);
        fm.beginTransaction().add(page, null).commitNow();
        // Requests made from here on fail, and they are left with no screen to receive them: the
        // tab is switched away and the wall page removed before answered runs.
        SERVER.down(true);
        footer(list).findViewById(R.id.changeView).performClick();
        home.findViewById(R.id.menuLayout0).performClick();
        fm.executePendingTransactions();
        fm.beginTransaction().remove(page).commitNow();
        // The test passes when settling these replies throws nothing.
        answered();
    }

    @Test
    public void allStarsPaged() {
        loadStarList();
        MingXingQuanGnegDuo screen = Robolectric.buildActivity(MingXingQuanGnegDuo.class).setup().get();
        ListView list = screen.findViewById(R.id.listView);
        // One position is the footer; the first page holds 10 stars.
        assertEquals(10, list.getAdapter().getCount() - 1);
        scrollToEndAndWait(list);
        idleUntil("page 2", () -> list.getAdapter().getCount() - 1 == 20);
        scrollToEndAndWait(list);
        // 24 stars in all: two full pages of 10 and a third of 4, so the next end of list finds
        // nothing more and shows the end toast.
        idleUntil("page 3", () -> list.getAdapter().getCount() - 1 == 24);
        scrollToEndAndWait(list);
        idleUntil("the end", () -> "已全部加载完毕".equals(ShadowToast.getTextOfLatestToast()));
        shadowOf(list).populateItems();
        assertNotNull(shadowOf(list).findItemContainingText("NO.24"));
    }

    @Test
    public void starsByCategorySearchAndFollow() {
        MingXingQuanSubscribeActivity screen = Robolectric.buildActivity(MingXingQuanSubscribeActivity.class).setup().get();
        ListView types = screen.findViewById(R.id.mingXingTypeListView);
        ListView stars = screen.findViewById(R.id.mingXingListView);
        // Five categories; position 0 is 我宠的 and position 2 is 港台.
        idleUntil("the categories", () -> types.getAdapter().getCount() == 5);
        shadowOf(types).populateItems();
        assertNotNull(findText(types, "我宠的"));
        types.performItemClick(null, 2, 0);
        idleUntil("the stars of 港台", () -> rowWith(stars, "宋雨桐") != null);
        View row = rowWith(stars, "宋雨桐");
        // Not logged in yet, so following opens the login screen.
        row.findViewById(R.id.petView).performClick();
        assertEquals(ThirdLoginActivity.class.getName(), nextStarted(screen));
        loginNewUser();
        row.findViewById(R.id.petView).performClick();
        idleUntil("followed", () -> followed().contains("宋雨桐"));
        answered(); // the screen keeps the star in 我宠的 once it has the reply
        types.performItemClick(null, 0, 0);
        // 我宠的 lists only followed stars, here the one just followed, besides the footers.
        idleUntil("我宠的", () -> stars.getAdapter().getCount() - stars.getFooterViewsCount() == 1 && rowWith(stars, "宋雨桐") != null);
        rowWith(stars, "宋雨桐").findViewById(R.id.petView).performClick();
        idleUntil("unfollowed", () -> !followed().contains("宋雨桐") && rowWith(stars, "宋雨桐") == null);

        EditText edit = screen.findViewById(R.id.editView);
        screen.findViewById(R.id.searchView).performClick();
        // Searching with an empty field shows a toast and searches nothing.
        assertEquals("搜索内容不能为空", ShadowToast.getTextOfLatestToast());
        // Typing alone starts the search; the search button is not pressed again.
        edit.setText("星");
        ListView found = screen.findViewById(R.id.searchListView);
        idleUntil("two found", () -> rowWith(found, "沈星瑶") != null && rowWith(found, "陆星河") != null);
        assertTrue(found.isShown());
        edit.setText("没有这个人");
        idleUntil("none found", () -> screen.findViewById(R.id.searchErrorLayout).isShown());
        assertTrue(shows(screen, "没有找到相关明星"));
        // Typing a full star name opens that star's profile.
        edit.setText("林若溪");
        idleUntil("the star opened", () -> MingXingGeRenActivity.class.getName().equals(nextStarted(screen)));
    }

    @Test
    public void categoryListPagesAtItsEndAndRefreshesOnPull() throws Exception {
        loginNewUser();
        // Both the category list and the star list fail at first; the scroll below checks a page
        // request on an empty list.
        SERVER.down(true);
        MingXingQuanSubscribeActivity screen = Robolectric.buildActivity(MingXingQuanSubscribeActivity.class).setup().get();
        ListView types = screen.findViewById(R.id.mingXingTypeListView);
        ListView stars = screen.findViewById(R.id.mingXingListView);
        idleUntil("the failure", () -> "获取数据失败".equals(ShadowToast.getTextOfLatestToast()));
        scrollToEnd(stars);
        SERVER.down(false);
        SwipeRefreshLayout swipe = screen.findViewById(R.id.swipeLayout);
        pull(swipe);
        idleUntil("the categories", () -> types.getAdapter().getCount() == 5);
        types.performItemClick(null, 1, 0);
        idleUntil("page 1 of 内地", () -> stars.getAdapter().getCount() >= 10);
        // A name from page 2 of 内地, read straight from the server, tells when the second page has
        // arrived.
        String onPage2 = new Gson().fromJson(get("/star/catstar", "type", "1", "id", "1", "p", "2"), SubStarD.class).data.list.get(0).name;
        SERVER.down(true);
        // The failed page is detected by a new toast, whatever its text.
        int toasts = ShadowToast.shownToastCount();
        scrollToEnd(stars);
        // The loading footer shows while the page request is out and must be hidden once the
        // retried page lands.
        View loading = findText(screen.getWindow().getDecorView(), "正在加载…");
        assertNotNull(loading);
        idleUntil("the failed page", () -> ShadowToast.shownToastCount() > toasts);
        SERVER.down(false);
        scrollToEnd(stars);
        idleUntil("page 2 of 内地", () -> rowWith(stars, onPage2) != null && !loading.isShown());
        // Switching back and forth quickly, then again after layout, leaves replies crossing;
        // after they settle, each category shows its own stars.
        types.performItemClick(null, 3, 0);
        types.performItemClick(null, 2, 0);
        layOut(stars);
        types.performItemClick(null, 2, 0);
        answered();
        assertEquals(6, stars.getAdapter().getCount() - 1);
        // Checked with no wait, so category 3's three rows are already held from its earlier load.
        types.performItemClick(null, 3, 0);
        assertEquals(3, stars.getAdapter().getCount() - 1);

        // The follow is made on the server behind the screen's back, so 我宠的 does not show it until
        // a pull refreshes it.
        post("/star/likestar", auth("id", "3"));
        types.performItemClick(null, 0, 0);
        assertEquals(null, rowWith(stars, "赵一鸣"));
        pull(swipe);
        layOut(types);
        idleUntil("the followed star", () -> rowWith(stars, "赵一鸣") != null && !swipe.isRefreshing());
    }

    @Test
    public void starProfile() {
        MXZYD info = new Gson().fromJson(get("/star/starinfo", "id", "1"), MXZYD.class);
        // The profile screen reads the star's id and name from these extras.
        Intent intent = new Intent().putExtra("ID", "1").putExtra("NAME", info.data.name);
        MingXingGeRenActivity screen = Robolectric.buildActivity(MingXingGeRenActivity.class, intent).setup().get();
        ListView list = screen.findViewById(R.id.listView);
        idleUntil("the header", () -> rowWith(list, info.data.desc) != null);
        View head = rowWith(list, info.data.desc);
        TextView desc = head.findViewById(R.id.mingXingInfoView);
        // The arrow toggles the description between no line limit and three lines.
        head.findViewById(R.id.arrowDownView).performClick();
        assertEquals(Integer.MAX_VALUE, desc.getMaxLines());
        head.findViewById(R.id.arrowDownView).performClick();
        assertEquals(3, desc.getMaxLines());
        MXZYD.Loved loved = info.data.loved.get(0);
        // The related star's row is taken before logging in, then clicked after.
        View related = rowWith(list, loved.name);
        assertNotNull(rowWith(list, info.data.news.get(0).data.title));

        // Not logged in, so following opens the login screen.
        head.findViewById(R.id.collectView).performClick();
        assertEquals(ThirdLoginActivity.class.getName(), nextStarted(screen));
        loginNewUser();
        head.findViewById(R.id.collectView).performClick();
        idleUntil("the star followed", () -> followed().contains(info.data.name));
        related.findViewById(R.id.petView).performClick();
        idleUntil("the related star followed", () -> followed().contains(loved.name));

        int rows = list.getAdapter().getCount();
        MXZYD page2 = new Gson().fromJson(get("/star/starinfo", "id", "1", "p", "2"), MXZYD.class);
        scrollToEndAndWait(list);
        idleUntil("page 2 of the news", () -> rowWith(list, page2.data.news.get(0).data.title) != null);
        // Page 2 appends exactly its own news items to the rows of page 1.
        assertEquals(rows + page2.data.news.size(), list.getAdapter().getCount());
        pull(screen.findViewById(R.id.swipeLayout));
        layOut(list);
        // Pulling reloads page 1 only, so the count falls back to the first page's rows.
        idleUntil("page 1 again", () -> list.getAdapter().getCount() == rows);
    }

    @Test
    public void starWall() {
        MxkD mxkD = loadStarList();
        ActivityController<MingXingWallActivity> controller = Robolectric.buildActivity(MingXingWallActivity.class).setup();
        MingXingWallActivity wall = controller.get();
        for (int i = 0; i < mxkD.data.topStar.size(); i++) {
            // The wall shows every top star's name in upper case.
            assertTrue(shows(wall, mxkD.data.topStar.get(i).name.toUpperCase()));
        }
        ViewPager pager = wall.findViewById(R.id.viewPager);
        for (int page : new int[]{0, 2}) {
            MxItem star = mxkD.data.topStar.get(page);
            // Clicking a name moves the pager to that star's position.
            findText(wall.getWindow().getDecorView(), star.name.toUpperCase()).performClick();
            assertEquals(page, pager.getCurrentItem());
            MXZYD info = new Gson().fromJson(get("/star/starinfo", "id", "" + star.id), MXZYD.class);
            idleUntil("the news of " + star.name, () -> {
                // The pager's pages are found by the tag that FragmentPagerAdapter gives them,
                // made from the pager's id and the position.
                Fragment shown = wall.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + page);
                // Each page's view is the news list itself.
                return shown != null && rowWith((ListView) shown.getView(), info.data.news.get(0).data.title) != null;
            });
        }
        controller.pause().stop().destroy();   // its pages read JsApp.mxkD, which the next test resets
    }
}
