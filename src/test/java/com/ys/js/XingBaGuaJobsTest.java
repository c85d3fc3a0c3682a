/*
 * Tests the 星八卦 news home in Robolectric against the test server. It covers channel tabs and their
 * editing, the recommended feed with its banner, star carousel, polls and GIF cards, the other
 * channel pages, a category page, and GIF sharing. The helpers count feed items without header and
 * footer rows, find the row of an item type, pull to refresh, and page a list by scrolling to its
 * end and sending an idle scroll state. Expected counts are read straight from the server's
 * endpoints, page by page, until a reply's code is not 1. A tap that needs a login is first
 * checked to send a guest to ThirdLoginActivity, then repeated after loginNewUser.
 */
package com.ys.js;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ys.custom.view.FancyCoverFlow;
import com.ys.data.Xbg_GifD;
import com.ys.data.Xbg_NewsD;
import com.ys.data.Xbg_ToupiaoD;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class XingBaGuaJobsTest extends JobTestBase {

    /**
     * Headers and footers are subtracted: with one banner header and one footer, getCount 12 gives
     * 10 items.
     */
    private static int items(ListView list) {
        return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** The shown row of the first item of the given type, scrolled into view; null if none. */
    private static View row(ListView list, Class<?> type) {
        // Walks every adapter position, headers included, and takes the first item that is an
        // instance of type.
        for (int i = 0; i < list.getCount(); i++) {
            if (type.isInstance(list.getItemAtPosition(i))) {
                return shownRow(list, i);
            }
        }
        return null;
    }

    /** A pull on the list, as the SwipeRefreshLayout reports it, and a frame before the reply. */
    private static void pullPage(ListView list) {
        // The list must sit directly inside a SwipeRefreshLayout, or this cast fails.
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) list.getParent();
        pull(swipe);
        layOut(list);
        idleUntil("the refresh", () -> !swipe.isRefreshing());
    }

    /** Scrolls the list to its end and lets it rest there, as a fling does. */
    private static void atEnd(ListView list) throws Exception {
        // setSelection jumps to the last position without a change of scroll state.
        list.setSelection(list.getCount() - 1);
        shadowOf(getMainLooper()).idle();
        // The listener is read from AbsListView's private mOnScrollListener field by reflection
        // and sent SCROLL_STATE_IDLE. That is the state change setSelection does not produce.
        Field listener = AbsListView.class.getDeclaredField("mOnScrollListener");
        listener.setAccessible(true);
        ((AbsListView.OnScrollListener) listener.get(list)).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /** Scrolls the list to its end; then waits for the next page or the end. */
    private static void scrollToEnd(ListView list) throws Exception {
        // The item count is taken before scrolling, so any page that arrives raises it.
        int before = items(list);
        atEnd(list);
        // After 750 ms of looper time, the wait ends on either outcome of a load at the end: more
        // items, or the allLoadOver toast.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(750));
        String end = list.getContext().getString(R.string.allLoadOver);
        idleUntil("the next page", () -> items(list) > before || end.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static JSONArray data(String json) throws Exception {
        return new JSONObject(json).getJSONArray("data");
    }

    @Test
    public void browseChannels() {
        // A guest sees the seven default channels in this order.
        assertEquals(Arrays.asList("推荐", "娱乐", "GIF", "网红", "电影", "音乐", "综艺"), tabs(home()));

        loginNewUser();
        get("/news/editmycats", auth("cats", "6,1"));
        HomePageActivity home = home();
        assertEquals(Arrays.asList("推荐", "时尚", "娱乐"), tabs(home));

        FragmentManager fm = home.getSupportFragmentManager();
        // A second XingBaGuaFragment replaces the content. Its pager is kept so it can be polled
        // while the fragment is detached.
        XingBaGuaFragment news = new XingBaGuaFragment();
        fm.beginTransaction().replace(R.id.contentLayout, news).commitNow();
        ViewPager pager = news.getView().findViewById(R.id.xingbagua_viewPager);
        fm.beginTransaction().detach(news).commitNow();   // its view goes before the channels come
        idleUntil("the channels", () -> pager.getAdapter().getCount() > 1);
        // Once attached again, it must still show the user's three tabs.
        fm.beginTransaction().attach(news).commitNow();
        assertEquals(Arrays.asList("推荐", "时尚", "娱乐"), tabs(home));
    }

    @Test
    public void editMyChannels() throws Exception {
        loginNewUser();
        HomePageActivity home = home();
        home.findViewById(R.id.xingbagua_rl_edit).performClick();
        Intent request = shadowOf(home).getNextStartedActivity();
        XingBaGuaDaoHang editor = Robolectric.buildActivity(XingBaGuaDaoHang.class, request).setup().get();
        GridView mine = editor.findViewById(R.id.userGridView), others = editor.findViewById(R.id.otherGridView);
        mine.performItemClick(mine.getChildAt(1), 1, 1);       // 娱乐 out
        others.performItemClick(others.getChildAt(0), 0, 0);   // 体育 in
        editor.findViewById(R.id.backView).performClick();
        // The editor's result is handed to home with receiveResult, as the system does on return.
        shadowOf(home).receiveResult(request, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());

        // The removed channel is gone, and the added one comes last.
        assertEquals(Arrays.asList("推荐", "GIF", "网红", "电影", "音乐", "综艺", "体育"), tabs(home));
        // Saving happens after the tabs change, so the server is polled until the added channel
        // appears.
        idleUntil("the saved channels", () -> get("/news/category", auth()).contains("体育"));
        JSONArray saved = data(get("/news/category", auth()));
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < saved.length(); i++) {
            ids.add(saved.getJSONObject(i).getInt("id"));
        }
        assertEquals(Arrays.asList(9, 10, 2, 3, 4, 5), ids);
    }

    @Test
    public void recommendedFeed() throws Exception {
        HomePageActivity home = home();
        ListView list = openTab(home, "推荐");
        // Entry 0 of page 1 holds the banner items and entry 1 the stars; the remaining entries
        // are feed items.
        JSONArray first = data(get("/index/main", "p", "1"));
        JSONArray banners = first.getJSONObject(0).getJSONArray("data");
        ViewPager banner = home.findViewById(R.id.type_viewpager_pager);
        assertEquals(banners.length(), banner.getAdapter().getCount());
        assertEquals(banners.getJSONObject(0).getString("title"), ((TextView) home.findViewById(R.id.type_viewpager_title)).getText().toString());
        assertEquals(View.VISIBLE, home.findViewById(R.id.fancyCoverFlowLayout).getVisibility());
        assertEquals(first.length() - 2, items(list));   // the banner and the stars head the list

        // The first banner page opens the article with that banner's id.
        banner.getChildAt(0).performClick();
        Intent news = shadowOf(home).getNextStartedActivity();
        assertEquals(banners.getJSONObject(0).getString("id"), news.getStringExtra("ID"));
        View newsRow = row(list, Xbg_NewsD.class);
        list.performItemClick(newsRow, list.getPositionForView(newsRow), 0);
        assertEquals(NewsActivity.class.getName(), nextStarted(home));

        pullPage(list);
        // A refresh replaces the list rather than appending, so the count is page 1's again.
        assertEquals(first.length() - 2, items(list));

        // The count starts at -2 because page 1's banner and star entries become headers, not
        // items. Each page with code 1 then adds its length: pages of 12 and 10 entries give -2 +
        // 12 + 10 = 20.
        int all = -2;
        for (int p = 1; ; p++) {
            JSONObject answer = new JSONObject(get("/index/main", "p", "" + p));
            if (answer.getInt("code") != 1) break;
            all += answer.getJSONArray("data").length();
        }
        String end = home.getString(R.string.allLoadOver);
        // At most ten scrolls are made; each either brings a page or ends on the allLoadOver
        // toast.
        for (int i = 0; i < 10 && !end.equals(ShadowToast.getTextOfLatestToast()); i++) {
            scrollToEnd(list);
        }
        assertEquals(end, ShadowToast.getTextOfLatestToast());
        assertEquals(all, items(list));
    }

    @Test
    public void openRecommendedStar() throws Exception {
        HomePageActivity home = home();
        openTab(home, "推荐");
        JSONArray served = data(get("/index/main", "p", "1")).getJSONObject(1).getJSONArray("data");
        FancyCoverFlow stars = home.findViewById(R.id.xingbagua_tuijian_type_tuijian_lay);
        // The selected position can exceed the number of stars served, so it is taken modulo that
        // number: with 5 stars, position 12 is star 2.
        int at = stars.getSelectedItemPosition();
        JSONObject star = served.getJSONObject(at % served.length());
        assertTrue(findText(stars.getSelectedView(), star.getString("name")) != null);
        stars.performItemClick(stars.getSelectedView(), at, at);
        Intent profile = shadowOf(home).getNextStartedActivity();
        assertEquals(MingXingGeRenActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(star.getString("id"), profile.getStringExtra("ID"));
    }

    @Test
    public void voteInPoll() throws Exception {
        HomePageActivity home = home();
        ListView list = openTab(home, "推荐");
        row(list, Xbg_ToupiaoD.class).findViewById(R.id.xbg_toupiao_btn1).performClick();
        assertEquals(ThirdLoginActivity.class.getName(), nextStarted(home));   // a guest is sent to log in

        loginNewUser();
        row(list, Xbg_ToupiaoD.class).findViewById(R.id.xbg_toupiao_btn1).performClick();
        // The row is looked up again on every check, since the list may rebind its rows. After the
        // vote the result layout shows and the button is hidden.
        idleUntil("the vote", () -> row(list, Xbg_ToupiaoD.class).findViewById(R.id.resultLayout0).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, row(list, Xbg_ToupiaoD.class).findViewById(R.id.xbg_toupiao_btn1).getVisibility());
        // The server marks the poll as voted for this user.
        assertTrue(get("/index/main", auth("p", "1")).contains("\"voted\":1"));
    }

    /** The text of the first danmu that the server holds on the GIF. */
    private static String firstDanmu(Xbg_GifD gif) throws Exception {
        // Read without auth, the info of the first danmu entry.
        return data(get("/news/gifdanmu", "id", "" + gif.data.content_id)).getJSONObject(0).getString("info");
    }

    /** Turns a GIF card's danmu off and on again, checking the overlay. */
    private static void toggleDanmu(Supplier<View> card, String danmu) {
        // The card is fetched through the supplier before each tap, so a rebind between taps is
        // seen. The first tap hides the danmu text and the second brings it back.
        card.get().findViewById(R.id.danmuView).performClick();
        assertNull(findText(card.get(), danmu));
        card.get().findViewById(R.id.danmuView).performClick();
        assertTrue(findText(card.get(), danmu) != null);
    }

    @Test
    public void gifCardInFeed() throws Exception {
        HomePageActivity home = home();
        ListView list = openTab(home, "推荐");
        // Pages in at most ten times until a GIF row exists; row returns null until then.
        for (int i = 0; i < 10 && row(list, Xbg_GifD.class) == null; i++) {
            scrollToEnd(list);
        }
        Supplier<View> card = () -> row(list, Xbg_GifD.class);
        Xbg_GifD gif = (Xbg_GifD) list.getItemAtPosition(list.getPositionForView(card.get()));
        String danmu = firstDanmu(gif);
        idleUntil("the danmu", () -> findText(card.get(), danmu) != null);
        toggleDanmu(card, danmu);
        // Danmu are turned off again before the scroll, and the card bound anew must keep them
        // off.
        card.get().findViewById(R.id.danmuView).performClick();
        scrollToEnd(list);   // the card, its danmu off, is bound anew
        assertNull(findText(card.get(), danmu));
        // Danmu go back on, and tapping the image shows imageView1.
        card.get().findViewById(R.id.danmuView).performClick();
        card.get().findViewById(R.id.imageView).performClick();
        assertEquals(View.VISIBLE, card.get().findViewById(R.id.imageView1).getVisibility());

        card.get().findViewById(R.id.collectView).performClick();
        assertEquals(ThirdLoginActivity.class.getName(), nextStarted(home));   // a guest is sent to log in
        loginNewUser();
        card.get().findViewById(R.id.collectView).performClick();
        list.setSelection(list.getCount() - 2);   // GIF rows not shown before are bound while the collect is on its way
        layOut(list);
        idleUntil("the collect", () -> "收藏成功!".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(get("/collect/getCollectGif", auth()).contains(gif.data.title));
        // The collect icon is identified by the drawable resource it was created from, read
        // through its shadow.
        assertEquals(R.drawable.gif_collected, shadowOf(((ImageView) card.get().findViewById(R.id.collectView)).getDrawable()).getCreatedFromResId());

        card.get().findViewById(R.id.shareView).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof GifShareDialog);

        // the page goes (星八皮): its slideshow and its danmu stop
        ViewPager banner = home.findViewById(R.id.type_viewpager_pager);
        // The first danmu item's leftMargin is its place on the overlay.
        View danmuItem = ((ViewGroup) card.get().findViewById(R.id.gifDanMuLayout)).getChildAt(0);
        home.findViewById(R.id.menuLayout1).performClick();
        shadowOf(getMainLooper()).idle();
        // The banner page and the danmu position are recorded after switching tabs. Neither may
        // change over seven seconds of looper time.
        int at = banner.getCurrentItem(), x = ((FrameLayout.LayoutParams) danmuItem.getLayoutParams()).leftMargin;
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertEquals(at, banner.getCurrentItem());
        assertEquals(x, ((FrameLayout.LayoutParams) danmuItem.getLayoutParams()).leftMargin);
    }

    @Test
    public void categoryChannel() throws Exception {
        HomePageActivity home = home();
        ListView list = openTab(home, "娱乐");
        JSONArray first = data(get("/index/listinfo", "id", "1", "p", "1"));
        // Entry 0 of page 1 is the banner, and its first title shows in the list's first child.
        assertTrue(findText(list.getChildAt(0), first.getJSONObject(0).getJSONArray("data").getJSONObject(0).getString("title")) != null);
        assertEquals(first.length() - 1, items(list));   // the banner heads the list

        View news = row(list, Xbg_NewsD.class);
        int at = list.getPositionForView(news);
        list.performItemClick(news, at, 0);
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(NewsActivity.class.getName(), opened.getComponent().getClassName());
        // The article is opened with the item's content_id as a string.
        assertEquals("" + ((Xbg_NewsD) list.getItemAtPosition(at)).data.content_id, opened.getStringExtra("ID"));

        // performItemClick with a null view, at the header and footer positions, must start
        // nothing.
        list.performItemClick(null, 0, 0);                     // the header row
        list.performItemClick(null, list.getCount() - 1, 0);   // the footer row
        assertNull(nextStarted(home));

        pullPage(list);
        // A refresh leaves page 1's count, as on the 推荐 tab.
        assertEquals(first.length() - 1, items(list));
    }

    /** Served items of a feed that a channel page lists (news, image news, polls, videos) over all its pages. */
    private static int listed(String path, int id) throws Exception {
        // Pages are read until code is not 1, and only entries with type_id 1, 2, 3 or 7 are
        // counted. A page of 10 entries with two other types adds 8.
        int n = 0;
        for (int p = 1; ; p++) {
            JSONObject answer = new JSONObject(get(path, "id", "" + id, "p", "" + p));
            if (answer.getInt("code") != 1) return n;
            JSONArray d = answer.getJSONArray("data");
            for (int i = 0; i < d.length(); i++) {
                if (Arrays.asList(1, 2, 3, 7).contains(d.getJSONObject(i).getInt("type_id"))) n++;
            }
        }
    }

    /** A channel page shown on the home screen for the given channel, paged to its end. */
    private static ListView pagedToEnd(HomePageActivity home, XingBaGuaBaseFragment page, int id) throws Exception {
        Bundle args = new Bundle();
        // The channel id reaches the fragment as argument ID before it is attached.
        args.putInt("ID", id);
        page.setArguments(args);
        home.getSupportFragmentManager().beginTransaction().replace(R.id.contentLayout, page).commitNow();
        ListView list = page.getView().findViewById(R.id.tuijian_listView);
        idleUntil("the page", () -> items(list) > 0);
        // Earlier toasts are cleared, so a leftover allLoadOver toast cannot end the loop before
        // any paging.
        ShadowToast.reset();
        String end = home.getString(R.string.allLoadOver);
        // At most eight tries. After each idle scroll, 750 ms of looper time pass and answered()
        // is called.
        for (int i = 0; i < 8 && !end.equals(ShadowToast.getTextOfLatestToast()); i++) {
            atEnd(list);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(750));
            answered();
        }
        return list;
    }

    @Test
    public void pagesOfOtherChannels() throws Exception {
        HomePageActivity home = home();
        // The items listed by each page type must equal the counted entries of its own endpoint,
        // channel 1 and /index/main with id 0.
        assertEquals(listed("/index/listinfo", 1), items(pagedToEnd(home, new XingBaGuaF_TuiJian2(), 1)));
        assertEquals(listed("/index/main", 0), items(pagedToEnd(home, new XingBaGuaOther(), 0)));
    }

    @Test
    public void categoryPage() throws Exception {
        // ID and TITLE are the extras the category page is built with.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), XbgTypeActivity.class).putExtra("ID", 1).putExtra("TITLE", "娱乐");
        ActivityController<XbgTypeActivity> page = Robolectric.buildActivity(XbgTypeActivity.class, open).setup();
        ListView list = page.get().findViewById(R.id.listView);
        idleUntil("the news", () -> items(list) > 0);
        pullPage(list);
        int shown = items(list);

        SERVER.down(true);   // the next page fails; at the end again, it comes
        atEnd(list);
        // The failed page shows the getDataFail toast.
        idleUntil("the failure", () -> page.get().getString(R.string.getDataFail).equals(ShadowToast.getTextOfLatestToast()));
        SERVER.down(false);
        atEnd(list);
        // At the end again, with the server up, the same page now arrives.
        idleUntil("the next page", () -> items(list) > shown);

        SERVER.down(true);
        pull((SwipeRefreshLayout) list.getParent());
        page.pause().stop().destroy();   // left before the reply
        // The pull with the server down is left unanswered when the page is destroyed, and the
        // reply is let through afterwards.
        answered();
    }

    @Test
    public void gifChannel() throws Exception {
        HomePageActivity home = home();
        ListView list = openTab(home, "GIF");
        View shown = row(list, Xbg_GifD.class);   // scrolled into view before its position is read
        // The position is fixed once, as the first visible position plus the child index. The card
        // is found from it each time, because the child at a given index changes as the list
        // scrolls.
        int position = list.getFirstVisiblePosition() + list.indexOfChild(shown);
        Supplier<View> card = () -> list.getChildAt(position - list.getFirstVisiblePosition());
        String danmu = firstDanmu((Xbg_GifD) list.getItemAtPosition(position));
        card.get().findViewById(R.id.imageView).performClick();
        idleUntil("the GIF and its danmu", () -> findText(card.get(), danmu) != null);
        assertEquals(View.VISIBLE, card.get().findViewById(R.id.imageView1).getVisibility());
        toggleDanmu(card, danmu);
        card.get().findViewById(R.id.danmuView).performClick();
        card.get().findViewById(R.id.imageView).performClick();   // played again, its danmu off
        shadowOf(getMainLooper()).idle();
        // Played again with danmu off, the card shows no danmu.
        assertNull(findText(card.get(), danmu));

        card.get().findViewById(R.id.replyView).performClick();
        assertEquals(ThirdLoginActivity.class.getName(), nextStarted(home));   // a guest is sent to log in
        loginNewUser();
        card.get().findViewById(R.id.replyView).performClick();
        // The reply button opens the shared edit box on the home screen.
        assertEquals(View.VISIBLE, home.findViewById(R.id.editLayout).getVisibility());
        // The next position's row, the one below the card.
        View next = list.getChildAt(position + 1 - list.getFirstVisiblePosition());
        next.findViewById(R.id.imageView).performClick();   // another GIF is played before the danmu is written
        idleUntil("the other GIF", () -> ((ImageView) next.findViewById(R.id.imageView1)).getDrawable() != null);
        home.findViewById(R.id.sendView).performClick();
        // An empty danmu is refused on the spot.
        assertEquals("发送内容不能为空", ShadowToast.getTextOfLatestToast());
        String text = "好看" + JsApp.loginD.data.uid;
        ((EditText) home.findViewById(R.id.editView)).setText(text);
        home.findViewById(R.id.sendView).performClick();
        idleUntil("the danmu sent", () -> "弹幕发送成功!".equals(ShadowToast.getTextOfLatestToast()));
        // The danmu must land on the GIF whose reply was tapped, even though another GIF was
        // played in between.
        assertTrue(get("/news/gifdanmu", "id", "" + ((Xbg_GifD) list.getItemAtPosition(position)).data.content_id).contains(text));

        card.get().findViewById(R.id.collectView).performClick();
        idleUntil("the collect", () -> "收藏成功!".equals(ShadowToast.getTextOfLatestToast()));
        pullPage(list);
    }

    private static int experience() throws Exception {
        // Here experience is read as an int from the raw JSON, so it can be compared numerically.
        return new JSONObject(get("/user/info", auth())).getJSONObject("data").getInt("experience");
    }

    @Test
    public void shareGif() throws Exception {
        HomePageActivity home = home();
        ListView list = openTab(home, "GIF");
        View card = row(list, Xbg_GifD.class);
        // The item is found from the first visible position plus the card's child index.
        Xbg_GifD gif = (Xbg_GifD) list.getItemAtPosition(list.getFirstVisiblePosition() + list.indexOfChild(card));
        card.findViewById(R.id.shareView).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.copyLayout).performClick();
        ClipboardManager clipboard = home.getSystemService(ClipboardManager.class);
        // Copying puts the GIF's gif field on the clipboard.
        assertEquals(gif.data.gif, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("已复制", ShadowToast.getTextOfLatestToast());

        card.findViewById(R.id.shareView).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.wechatShareLayout).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());   // a guest's share ends well, with no experience

        loginNewUser();
        int before = experience();
        card.findViewById(R.id.shareView).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.qqShareLayout).performClick();
        // experience() throws checked exceptions, which the condition cannot, so they are wrapped
        // in IllegalStateException.
        idleUntil("the experience", () -> {
            try {
                return experience() > before;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }
}
