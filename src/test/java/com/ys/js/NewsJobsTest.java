/*
 * Drives the article screen and its danmu screen under Robolectric, then checks each visible
 * result against what the server lists afterwards. pageCalls reads the bridge calls out of the
 * loaded page's HTML, and pageCall picks one of them by actType. bridge replays a call through the
 * WebView's "Android" JavaScript interface and then drains the main looper, so any queued UI work
 * has run before the asserts. danmuOf and experience read server state over HTTP to compare with
 * the screen. Tests that log in first expect uid and token on the page URL; the guest tests skip
 * login and expect ThirdLoginActivity to be started.
 */
package com.ys.js;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ys.data.DanMuD;
import com.ys.data.LoginD;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Issue 10: the article page (NewsActivity, its page's bridge) and its danmu (DanMuActivity). */
public class NewsJobsTest extends JobTestBase {

    /** The bridge calls that the loaded page makes: its script's, then its links'. */
    private static List<JSONObject> pageCalls(NewsActivity a) throws Exception {
        // Entities are undone so the JSON in inline script and in link attributes parses; &amp;
        // goes last, so an escaped "&amp;quot;" ends up as a literal "&quot;" rather than a quote.
        String html = pageHtml(a).replace("&quot;", "\"").replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
        List<JSONObject> calls = new ArrayList<>();
        // Group 1 catches an object passed as a single-quoted string to Android.share(...); group
        // 2 catches an object literal passed to go(...) and followed by a double quote, as in an
        // attribute. Both are lazy, so each match ends at the first terminator, and neither spans
        // a line break because '.' excludes newlines here.
        Matcher m = Pattern.compile("Android\\.share\\('(\\{.*?\\})'\\)|go\\((\\{.*?\\})\\)\"").matcher(html);
        while (m.find()) {
            // Exactly one group is non-null per match, and calls are collected in the order they
            // appear in the HTML.
            calls.add(new JSONObject(m.group(1) != null ? m.group(1) : m.group(2)));
        }
        return calls;
    }

    /**
     * Returns the first call in page order with the given actType; a page may hold several of one
     * type (job31 finds five of type 2), and only the first is used here.
     */
    private static JSONObject pageCall(NewsActivity a, int actType) throws Exception {
        for (JSONObject call : pageCalls(a)) {
            if (call.getInt("actType") == actType) {
                return call;
            }
        }
        // Failing here rather than returning null reports a page that lacks the expected control
        // by its type.
        throw new AssertionError("the page makes no call of actType " + actType);
    }

    /** What the page's JavaScript does: Android.share(json) on the bridge object. */
    private static void bridge(NewsActivity a, JSONObject call) throws Exception {
        Object js = shadowOf((WebView) a.findViewById(R.id.newsactivity_wv_view)).getJavascriptInterface("Android");
        Method share = js.getClass().getMethod("share", String.class);
        // setAccessible lets the reflective call go through even when the bridge object's class is
        // not public.
        share.setAccessible(true);
        share.invoke(js, call.toString());
        // Work the bridge posts to the main thread only runs once the looper is idled; without
        // this the asserts would see the screen before the call took effect.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void enter(EditText edit) {
        // Only the key-down of Enter is sent; the send path is expected to act on it.
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    private static void waitToast(String text) {
        // Compares against the latest toast only, so a test that expects the same text twice must
        // reset ShadowToast in between.
        idleUntil("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static int drawable(View image) {
        // Gives the resource id the image's drawable was created from, so icons can be compared
        // with R.drawable constants.
        return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
    }

    /** The article's danmu as the server lists them, newest first, all pages. */
    private static List<JSONObject> danmuOf(int nid, String... auth) throws Exception {
        List<JSONObject> all = new ArrayList<>();
        // Pages from 1 upward until the server answers with no data array or an empty one, so the
        // result holds every danmu, newest first.
        for (int p = 1; ; p++) {
            // The auth pairs go first; passing them gives the logged-in view with per-user fields
            // such as is_voted (job34). A fresh list is built for each page because addAll changes
            // it.
            List<String> params = new ArrayList<>(Arrays.asList(auth));
            Collections.addAll(params, "id", "" + nid, "tid", "1", "p", "" + p);
            JSONArray data = new JSONObject(get("/news/danmulist", params.toArray(new String[0]))).optJSONArray("data");
            if (data == null || data.length() == 0) {
                return all;
            }
            for (int i = 0; i < data.length(); i++) {
                all.add(data.getJSONObject(i));
            }
        }
    }

    private static int experience() throws Exception {
        // Read from the server rather than the screen, so a share's reward can be checked even
        // when no view shows it.
        return new JSONObject(get("/user/info", auth())).getJSONObject("data").getInt("experience");
    }

    /** The danmu screen of an article, as the article's danmu button opens it, with its first page shown. */
    private static DanMuActivity danmuScreen(int nid) {
        // ID goes as a String extra and TID as an int extra; tid 1 is used for every article in
        // this file.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DanMuActivity.class)
                .putExtra("ID", "" + nid).putExtra("TID", 1);
        DanMuActivity d = Robolectric.buildActivity(DanMuActivity.class, intent).setup().get();
        ListView list = d.findViewById(R.id.danmu_listView);
        // More than one child means at least one danmu row is laid out beside the footer, so the
        // first page has arrived.
        idleUntil("the danmu list", () -> list.getChildCount() > 1);
        return d;
    }

    private static DanMuD.DanMu row(DanMuActivity d, int position) {
        // Positions count from the top of the adapter; the newest danmu is at 0.
        return (DanMuD.DanMu) ((ListView) d.findViewById(R.id.danmu_listView)).getItemAtPosition(position);
    }

    /** The shown row at a position, scrolled into view (the list may have paged on in the meantime). */
    private static View rowView(DanMuActivity d, int position) {
        ListView list = d.findViewById(R.id.danmu_listView);
        // The row is fetched again on each call because paging or a like may rebind the list's
        // child views.
        return shownRow(list, position);
    }

    // ---- the jobs

    @Test
    public void job28_readArticle() throws Exception {
        // A fresh user per test keeps each test's collects and danmu apart from the others'.
        LoginD me = loginNewUser();
        // The article is collected before it is opened, so the page must report the collected
        // state from its first load.
        post("/news/collect", auth("tid", "1", "nid", "1"));
        NewsActivity a = article(1);
        // A logged-in reader's page URL gets uid and userToken appended with '&', so pageUrl
        // already carries a query.
        assertEquals(pageUrl(1) + "&uid=" + me.data.uid + "&userToken=" + me.data.user_token, loaded(a));

        // actType 1 is the page's load report; after it the count view shows and the collect icon
        // reflects the page's isCollect.
        bridge(a, pageCall(a, 1));
        TextView num = a.findViewById(R.id.numView);
        assertEquals(View.VISIBLE, num.getVisibility());
        // The shown count equals the total across all of the server's pages, not just the first
        // ten.
        assertEquals("" + danmuOf(1).size(), num.getText().toString());
        assertEquals(R.drawable.collected, drawable(a.findViewById(R.id.news_iv_collect)));

        // an image of the page that fails to load leaves the article shown
        WebView web = a.findViewById(R.id.newsactivity_wv_view);
        // Every method of this proxy answers false, so isForMainFrame() is false and the failure
        // counts as a sub-resource one; a method returning anything but boolean would fail the
        // cast.
        WebResourceRequest image = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {WebResourceRequest.class}, (proxy, method, args) -> false); // isForMainFrame
        shadowOf(web).getWebViewClient().onReceivedError(web, image, null);
        // The URL is unchanged, so no error page took the article's place.
        assertEquals(pageUrl(1) + "&uid=" + me.data.uid + "&userToken=" + me.data.user_token, loaded(a));
    }

    @Test
    public void job29_collectAndUncollect() throws Exception {
        loginNewUser();
        NewsActivity a = article(3);
        View collect = a.findViewById(R.id.news_iv_collect);
        collect.performClick();
        waitToast("收藏成功!");
        assertEquals(R.drawable.collected, drawable(collect));
        // The page now carries the new state, so its load call reports isCollect 1 after
        // collecting and 0 after uncollecting.
        assertEquals(1, pageCall(a, 1).getInt("isCollect"));

        collect.performClick();
        waitToast("已取消收藏!");
        assertEquals(R.drawable.nocollect, drawable(collect));
        assertEquals(0, pageCall(a, 1).getInt("isCollect"));
    }

    @Test
    public void job30_sendDanmuAndReplyFromArticle() throws Exception {
        LoginD me = loginNewUser();
        NewsActivity a = article(6);
        EditText edit = a.findViewById(R.id.newsactivity_editView);
        String text = "文章弹幕" + me.data.uid;
        edit.setText(text);
        // Enter in the article's edit sends the danmu; no button is involved.
        enter(edit);
        waitToast("弹幕发送成功!");
        // The server lists newest first, so index 0 is the one just sent; a top-level danmu has a
        // null pInfo.
        JSONObject sent = danmuOf(6).get(0);
        assertEquals(text, sent.getString("content"));
        assertTrue(sent.isNull("pInfo"));

        a.findViewById(R.id.newsactivity_rl_tools).requestLayout(); // laid out again while the page loads, as on a phone
        // 100 ms of looper time lets the posted layout and page work run before the page's calls
        // are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        JSONObject reply = pageCall(a, 5); // the page's newest danmu: the one just sent
        bridge(a, reply); // the bubble, then its head image's placeholder, lay the screen out at full height
        // A reply call sets the hint to 回复 plus the replied user's name and focuses the edit, so
        // the next Enter sends a reply.
        assertEquals("回复" + me.data.user_name, edit.getHint().toString());
        assertTrue(edit.isFocused());
        // Without the reset, waitToast would match the first send's toast at once, before the
        // reply is stored.
        ShadowToast.reset();
        edit.setText("回一句");
        enter(edit);
        waitToast("弹幕发送成功!");
        JSONObject answer = danmuOf(6).get(0);
        assertEquals("回一句", answer.getString("content"));
        // The answer's pInfo carries the parent's content, which shows the reply went to the danmu
        // just sent.
        assertEquals(text, answer.getJSONObject("pInfo").getString("content"));
        // The danmu screen lists the reply first, with the parent's text in the row's child
        // content view.
        View listed = rowView(danmuScreen(6), 0);
        assertEquals("回一句", ((TextView) listed.findViewById(R.id.danmu_item_content)).getText().toString());
        assertEquals(text, ((TextView) listed.findViewById(R.id.danmu_item_child_content)).getText().toString());
    }

    @Test
    public void job31_shareToEachPlatformEarnsExperience() throws Exception {
        loginNewUser();
        int before = experience();
        NewsActivity a = article(7);
        int shares = 0;
        // Every actType 2 call on the page is a share button; each is replayed in turn.
        for (JSONObject call : pageCalls(a)) {
            if (call.getInt("actType") == 2) {
                // Reset before each share, so the assert sees this share's toast and not an
                // earlier one.
                ShadowToast.reset();
                bridge(a, call);
                assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
                shares++;
            }
        }
        // The page offers five share calls.
        assertEquals(5, shares);
        // Experience is polled from the server, since it may change after the toast. Each share
        // should add 5, so five shares add 25.
        idleUntil("the experience of 5 shares", () -> {
            try {
                return experience() == before + 5 * 5;
            } catch (Exception e) {
                // A checked exception can't leave the lambda, so it is wrapped.
                throw new IllegalStateException(e);
            }
        });
    }

    @Test
    public void job32_goOnFromArticle() throws Exception {
        NewsActivity a = article(48); // a net star's news in channel 10
        // actType 3 opens the channel list, with the channel as an int ID extra (10 for this
        // article).
        bridge(a, pageCall(a, 3));
        Intent type = shadowOf(a).getNextStartedActivity();
        assertEquals(XbgTypeActivity.class.getName(), type.getComponent().getClassName());
        assertEquals(10, type.getIntExtra("ID", 0));

        // actType 4 opens a person's page with a String ID; the page's own call leads to the
        // net-star screen.
        bridge(a, pageCall(a, 4));
        Intent netStar = shadowOf(a).getNextStartedActivity();
        assertEquals(XingBaGuaWangHongInfoActivity.class.getName(), netStar.getComponent().getClassName());
        assertEquals("101", netStar.getStringExtra("ID"));
        // A hand-made actType 4 call with starType "1" leads to the star screen instead, showing
        // that starType picks the target.
        bridge(a, new JSONObject("{\"actType\":4,\"starType\":\"1\",\"starId\":\"1\"}")); // a star's article
        Intent star = shadowOf(a).getNextStartedActivity();
        assertEquals(MingXingGeRenActivity.class.getName(), star.getComponent().getClassName());
        assertEquals("1", star.getStringExtra("ID"));

        // actType 6 opens another article: content_url becomes NEWSURL and content_id becomes ID.
        JSONObject related = pageCall(a, 6);
        bridge(a, related);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(NewsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(related.getString("content_url"), next.getStringExtra("NEWSURL"));
        assertEquals(related.getString("content_id"), next.getStringExtra("ID"));

        // actType 7 shows the single-image dialog at once.
        bridge(a, pageCall(a, 7));
        Dialog image = ShadowDialog.getLatestDialog();
        assertTrue(image instanceof ShowSingleImageDialog);
        assertTrue(image.isShowing());
    }

    /** A link of the article opens in the page if it is the server's, else in the browser; an article of another site gets no token. */
    @Test
    public void linksOfOtherSites() throws Exception {
        loginNewUser();
        NewsActivity a = article(2);
        WebView web = a.findViewById(R.id.newsactivity_wv_view);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // A link to the server's own page loads in place; the loaded URL has no uid or token
        // appended, even for a logged-in user.
        client.shouldOverrideUrlLoading(web, pageUrl(3));
        assertEquals(pageUrl(3), loaded(a));
        // A link to another host is handed to the browser as ACTION_VIEW and the page stays as it
        // was.
        client.shouldOverrideUrlLoading(web, "http://other.example/a.html");
        assertEquals(pageUrl(3), loaded(a));
        Intent browser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://other.example/a.html", browser.getDataString());

        // A related article on another site still opens in NewsActivity, and its URL is loaded as
        // given, with no token added.
        bridge(a, new JSONObject().put("actType", 6).put("content_url", "http://other.example/news?id=9").put("content_id", "9"));
        NewsActivity other = Robolectric.buildActivity(NewsActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        assertEquals("http://other.example/news?id=9", loaded(other));
    }

    @Test
    public void job33_allDanmuOfArticle() throws Exception {
        LoginD me = loginNewUser();
        NewsActivity a = article(1);
        // The reply layout opens the danmu screen; the intent it starts is built into the
        // activity, so the extras are the article screen's own.
        a.findViewById(R.id.replayLayout).performClick();
        DanMuActivity d = Robolectric.buildActivity(DanMuActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        ListView list = d.findViewById(R.id.danmu_listView);
        idleUntil("the first page", () -> list.getChildCount() > 1);
        // The first page holds ten danmu, and the adapter adds one footer item.
        assertEquals(10, list.getAdapter().getCount() - 1); // a page, and the footer
        assertEquals(danmuOf(1).get(0).getInt("id"), row(d, 0).id);

        String text = "全部弹幕页" + me.data.uid;
        ((EditText) d.findViewById(R.id.danmuActivity_editView)).setText(text);
        d.findViewById(R.id.danmu_send).performClick();
        waitToast("弹幕发送成功!");
        // After a send the list reloads from page 1, so the new danmu leads and the count drops
        // back to one page.
        idleUntil("the list again from page 1", () -> list.getAdapter().getCount() > 1 && text.equals(row(d, 0).content));
        assertEquals(10, list.getAdapter().getCount() - 1);
    }

    @Test
    public void job34_likeAndUnlikeDanmu() throws Exception {
        loginNewUser();
        DanMuActivity d = danmuScreen(1);
        DanMuD.DanMu first = row(d, 0);
        // The vote count is captured before the tap, so the like and the unlike can be checked as
        // +1 and back.
        int votes = first.votes_number;
        rowView(d, 0).findViewById(R.id.danmu_item_zan).performClick();
        waitToast("操作成功!");
        idleUntil("the liked row", () -> ((TextView) rowView(d, 0).findViewById(R.id.danmu_item_zanNum)).getText().toString().equals("" + (votes + 1)));
        assertEquals(R.drawable.zan_selected, drawable(rowView(d, 0).findViewById(R.id.danmu_item_zan)));
        // is_voted only comes with the logged-in list, hence the auth pairs.
        assertEquals(1, danmuOf(1, auth()).get(0).getInt("is_voted"));

        // The reset lets waitToast wait for the unlike's toast, which has the same text as the
        // like's.
        ShadowToast.reset();
        rowView(d, 0).findViewById(R.id.danmu_item_zan).performClick();
        waitToast("操作成功!");
        idleUntil("the unliked row", () -> ((TextView) rowView(d, 0).findViewById(R.id.danmu_item_zanNum)).getText().toString().equals("" + votes));
        assertEquals(R.drawable.zan_unselect, drawable(rowView(d, 0).findViewById(R.id.danmu_item_zan)));
        assertEquals(0, danmuOf(1, auth()).get(0).getInt("is_voted"));
    }

    @Test
    public void job35_replyToDanmu() throws Exception {
        LoginD me = loginNewUser();
        DanMuActivity d = danmuScreen(1);
        DanMuD.DanMu first = row(d, 0);
        // The row's reply button sets the hint from that row's user_name before anything is sent.
        rowView(d, 0).findViewById(R.id.danmu_item_huifu).performClick();
        EditText edit = d.findViewById(R.id.danmuActivity_editView);
        assertEquals("回复" + first.user_name, edit.getHint().toString());
        String text = "回复弹幕" + me.data.uid;
        edit.setText(text);
        d.findViewById(R.id.danmu_send).performClick();
        waitToast("弹幕发送成功!");
        JSONObject sent = danmuOf(1).get(0);
        assertEquals(text, sent.getString("content"));
        // The sent danmu's pInfo holds the first row's content, so the reply went to the row that
        // was tapped.
        assertEquals(first.content, sent.getJSONObject("pInfo").getString("content"));
    }

    @Test
    public void job36_reportDanmuAfterConfirmation() throws Exception {
        loginNewUser();
        DanMuActivity d = danmuScreen(1);
        ListView list = d.findViewById(R.id.danmu_listView);
        // The same danmu is reported twice: the first report succeeds and the second gets the
        // already-reported toast.
        for (String toast : new String[] {"举报成功!", "你已经举报过了"}) {
            // A row click opens a popup window; its report entry then asks for confirmation in an
            // AlertDialog.
            list.performItemClick(rowView(d, 0), 0, 0);
            shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                    .findViewById(R.id.danm_choose_jubao).performClick();
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            waitToast(toast);
        }
    }

    // ---- rules and branches

    /** A guest reads the page without an account, is sent to log in to collect, send or reply, and may share. */
    @Test
    public void guestOnArticle() throws Exception {
        NewsActivity a = article(8);
        // A guest's page URL gets no uid or token.
        assertEquals(pageUrl(8), loaded(a));
        a.findViewById(R.id.news_iv_collect).performClick();
        assertEquals(ThirdLoginActivity.class.getName(), nextStarted(a));

        EditText edit = a.findViewById(R.id.newsactivity_editView);
        // An empty edit is refused with a toast before the login check, so no login screen is
        // started.
        enter(edit);
        assertEquals("请输入弹幕信息!", ShadowToast.getTextOfLatestToast());
        assertEquals(null, nextStarted(a));
        edit.setText("游客弹幕");
        enter(edit);
        assertEquals(ThirdLoginActivity.class.getName(), nextStarted(a));
        // A hand-made reply call also sends a guest to log in; the server is not asked.
        bridge(a, new JSONObject("{\"actType\":5,\"header\":\"\",\"content\":\"c\",\"color\":\"#3399FF\",\"userName\":\"u\",\"danMuId\":\"1\"}"));
        assertEquals(ThirdLoginActivity.class.getName(), nextStarted(a));

        // a guest's share ends well, with no experience to send
        bridge(a, pageCall(a, 2));
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
    }

    /** A guest on the danmu screen is sent to log in to like, reply or report; an empty danmu is refused. */
    @Test
    public void guestOnDanmuScreen() {
        DanMuActivity d = danmuScreen(1);
        ListView list = d.findViewById(R.id.danmu_listView);
        rowView(d, 0).findViewById(R.id.danmu_item_zan).performClick();
        assertEquals(ThirdLoginActivity.class.getName(), nextStarted(d));
        rowView(d, 0).findViewById(R.id.danmu_item_huifu).performClick();
        assertEquals(ThirdLoginActivity.class.getName(), nextStarted(d));
        // Both the popup's reply entry and its report entry send a guest to log in.
        for (int id : new int[] {R.id.danm_choose_huifu, R.id.danm_choose_jubao}) {
            list.performItemClick(rowView(d, 0), 0, 0);
            shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id).performClick();
            assertEquals(ThirdLoginActivity.class.getName(), nextStarted(d));
        }
        // An empty send is refused with a toast before any login check.
        d.findViewById(R.id.danmu_send).performClick();
        assertEquals("请输入弹幕信息!", ShadowToast.getTextOfLatestToast());
        assertEquals(null, nextStarted(d));
    }

    /** Scrolled to the bottom, the list loads the next page until the server has no more; a pull reloads page 1. */
    @Test
    public void danmuPagesToTheEndAndRefreshes() throws Exception {
        DanMuActivity d = danmuScreen(1);
        ListView list = d.findViewById(R.id.danmu_listView);
        int total = danmuOf(1).size();
        // At least two pages are needed for the paging loop to mean anything.
        assertTrue(total > 10);
        // The listener is read from AbsListView's private field so the idle-state callback can be
        // fired directly once the last row is selected.
        Field scroll = AbsListView.class.getDeclaredField("mOnScrollListener");
        scroll.setAccessible(true);
        // shown starts at 10, the size of the first page.
        for (int shown = 10; ; ) {
            list.setSelection(list.getCount() - 1);
            shadowOf(Looper.getMainLooper()).idle();
            ((AbsListView.OnScrollListener) scroll.get(list)).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
            // The loading footer shows as soon as the scroll stops at the bottom.
            assertTrue(shows(d, "正在加载…"));
            // Advances looper time so any delayed work the screen posted before loading gets to
            // run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
            // Each step expects ten more rows, capped at the total. For a total of 23 the steps go
            // 20, then 23, then 23 again; that last page lies past the end and ends the loop.
            int expected = Math.min(total, shown + 10);
            idleUntil("the next page", () -> !shows(d, "正在加载…") && list.getAdapter().getCount() - 1 == expected);
            if (shown == total) {
                break; // the page past the end changed nothing
            }
            shown = expected;
        }

        // A second user posts after the list is loaded, so only a reload can show the new danmu.
        LoginD other = loginNewUser();
        post("/news/danmu", auth("nid", "1", "tid", "1", "pid", "0", "content", "刷新后可见" + other.data.uid));
        pull(d.findViewById(R.id.swipeLayout));
        // Laying the list out again lets the reloaded rows become children.
        layOut(list);
        // A pull reloads page 1 only, so the count drops back to ten and the new danmu is first.
        idleUntil("page 1 again", () -> list.getAdapter().getCount() - 1 == 10);
        assertEquals("刷新后可见" + other.data.uid, row(d, 0).content);
    }
}
