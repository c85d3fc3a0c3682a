/*
 * Robolectric tests that drive the home screen's 星八皮 section and the screens it opens: posts,
 * concerts, the star net, hot tags, tag news and the fans' trip calendar. They check what lists,
 * dialogs, toasts and started intents show against what the test server returns through get and
 * post. Most tests open the section with xingBaPi or xingBaPiTab, wait with rows until a sub-tab's
 * list holds data, then act by clicks and read the next started activity. Steps that wait on a
 * reply, a layout or an animation go through idle, waitFor or idleUntil. Several tests set
 * SERVER.down(true) and leave the screen before the failed reply is handled, then call answered().
 */
package com.ys.js;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.jp.wheelview.WheelView;
import com.ys.custom.view.NetImageView;
import com.ys.custom.view.NetLayout;
import com.ys.custom.view.NetLayout1;
import com.ys.data.DttsD;
import com.ys.data.HotTagD;
import com.ys.data.HotTagItem;
import com.ys.data.LyxzD;
import com.ys.data.SZSCD;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.function.BooleanSupplier;


import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The 星八皮 jobs: posts, concerts, the star cloud, hot tags and the fans' trip calendar. */
public class XingBaPiJobsTest extends JobTestBase {

    /** Lets queued work and the frames of layout and animation run. */
    private static void idle() {
        // Advances the main looper's clock by 100 ms, running tasks posted for that span, delayed
        // ones included, so one call covers a short delay or a frame.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** As idleUntil, with the clock running, for what waits on a delay, a layout or an animation. */
    private static void waitFor(String what, BooleanSupplier condition) {
        // The clock is advanced before each check, so a condition met only by posted or delayed
        // work can come true between checks.
        idleUntil(what, () -> {
            idle();
            return condition.getAsBoolean();
        });
    }

    /** HomePageActivity on its 星八皮 tab, once the star ranking that seeds the star cloud has come. */
    private static HomePageActivity xingBaPi() {
        // setup() takes the activity through create, start, resume and visible.
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        // The ranking lands in the static JsApp.mxkD; the star cloud test reads its first top star
        // from there, so the tab is opened only after it is set.
        idleUntil("the star ranking", () -> JsApp.mxkD != null);
        // The click commits the section's fragment; the idle lets it attach and lay out before
        // callers look for its views.
        home.findViewById(R.id.menuLayout1).performClick();
        idle();
        return home;
    }

    /**
     * The id contentLayout is used at two levels: the section fragment sits in the activity's
     * container and the shown sub-tab in that fragment's child container, so the id is looked up
     * in both managers in turn.
     */
    private static Fragment subTab(HomePageActivity home) {
        Fragment pi = home.getSupportFragmentManager().findFragmentById(R.id.contentLayout);
        return pi.getChildFragmentManager().findFragmentById(R.id.contentLayout);
    }

    /**
     * Opens the section, then the sub-tab whose title view has the given id, titleView0 to
     * titleView3.
     */
    private static HomePageActivity xingBaPiTab(int title) {
        HomePageActivity home = xingBaPi();
        home.findViewById(title).performClick();
        idle();
        return home;
    }

    /** The list of the sub-tab, once it has rows. */
    private static ListView rows(Activity activity) {
        // The last adapter item is a footer row, so a count of one means no data yet; a child
        // count above zero also waits for layout.
        ListView list = activity.findViewById(R.id.listView);
        waitFor("the list", () -> list.getAdapter().getCount() > 1 && list.getChildCount() > 0);
        // Back to the top, so getChildAt(0) is the view of item 0, as callers expect.
        list.setSelection(0);
        idle();
        return list;
    }

    /**
     * getDeclaredField sees only fields declared on type itself, not on its subclasses, so the
     * declaring class is passed in; any reflection failure fails the test.
     */
    private static Object field(Object owner, Class<?> type, String name) {
        try {
            Field f = type.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The user's scroll comes to rest at the list's end. */
    private static void scrollToEnd(ListView list) {
        // setSelection moves the list without any scroll-state change, so the listener is taken
        // from AbsListView's private mOnScrollListener and told the scroll is idle, as a user's
        // fling would end.
        list.setSelection(list.getCount() - 1);
        idle();
        ((AbsListView.OnScrollListener) field(list, AbsListView.class, "mOnScrollListener"))
                .onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /** The user pulls the list down. */
    private static void pullToRefresh(Activity activity) {
        // swipeLayout is the SwipeRefreshLayout around the list.
        pull(activity.findViewById(R.id.swipeLayout));
    }

    /** Another sub-tab takes the place of the shown one at once, before any answer is handled. */
    private static void switchTo(HomePageActivity home, int title) {
        // executePendingTransactions on the section's child manager swaps the sub-tab at once,
        // with no idle, so any reply still pending for the old sub-tab arrives after it is gone.
        home.findViewById(title).performClick();
        home.getSupportFragmentManager().findFragmentById(R.id.contentLayout).getChildFragmentManager().executePendingTransactions();
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * The server's list replies carry their items in a top-level data array.
     */
    private static JsonArray data(String json) {
        return new Gson().fromJson(json, JsonObject.class).getAsJsonArray("data");
    }

    // 37
    @Test
    public void subTabsStartAtTheStarCloud() {
        // The star cloud, XingBaPiFrgment2, is shown on entry; the loop then visits 0, 1, 3 and 2
        // so each click lands on a different tab and the last comes back to it.
        HomePageActivity home = xingBaPi();
        assertTrue(subTab(home) instanceof XingBaPiFrgment2);
        Class<?>[] tabs = {XingBaPiFrgment0.class, XingBaPiFrgment1.class, XingBaPiFrgment2.class, XingBaPiFrgment3.class};
        int[] titles = {R.id.titleView0, R.id.titleView1, R.id.titleView2, R.id.titleView3};
        for (int i : new int[]{0, 1, 3, 2}) {
            home.findViewById(titles[i]).performClick();
            idle();
            assertEquals(tabs[i], subTab(home).getClass());
        }
    }

    // 38
    @Test
    public void postsFilteredByAppraisalOpenAsPosts() {
        HomePageActivity home = xingBaPiTab(R.id.titleView0);
        ListView list = rows(home);
        // typeView opens the appraisal filter dialog and typeView1 picks appraisal 1.
        home.findViewById(R.id.typeView).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.typeView1).performClick();
        // Waiting on the count alone would pass on the unfiltered rows already shown, so the first
        // item's appraisal must also read 1.
        waitFor("the appraised posts", () -> list.getAdapter().getCount() > 1
                && ((DttsD.Item) list.getItemAtPosition(0)).appraisal == 1);
        // Stops before the footer item, which is not a DttsD.Item.
        for (int i = 0; i < list.getAdapter().getCount() - 1; i++) {
            assertEquals(1, ((DttsD.Item) list.getItemAtPosition(i)).appraisal);
        }
        list.setSelection(0);
        idle();
        DttsD.Item first = (DttsD.Item) list.getItemAtPosition(0);
        assertTrue(shows(home, first.content));
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent news = shadowOf(home).getNextStartedActivity();
        // A post opens its info page on the test server as NEWSURL; TID is read with a default of
        // 1, so a missing extra fails against 2.
        assertEquals(SERVER.baseUrl() + "/broke/info?id=" + first.id, news.getStringExtra("NEWSURL"));
        assertEquals(2, news.getIntExtra("TID", 1));

        // The pull fails with the server down; the sub-tab is left before that failure is handled.
        SERVER.down(true);
        pullToRefresh(home);
        layOut(list);   // the pull took the rows away
        switchTo(home, R.id.titleView1);   // left before the failed answer
        answered();
    }

    // 39
    @Test
    public void postIsLikedAndUnlikedShowsItsImagesAndIsRepliedToAsAPost() {
        // A fresh user posts a scoop with two images through the API before the screen opens, so
        // it is first on page 1; the uid keeps its content unique.
        loginNewUser();
        String imgs = "[\"/img/mine1.jpg\",\"/img/mine2.jpg\"]";
        post("/broke/add", auth("content", "我的第一条爆料" + JsApp.loginD.data.uid, "addr", "", "imgs", imgs));
        HomePageActivity home = xingBaPiTab(R.id.titleView0);
        ListView list = rows(home);
        DttsD.Item mine = (DttsD.Item) list.getItemAtPosition(0);
        View row = list.getChildAt(0);
        assertTrue(findText(row, mine.content) != null);

        // zanLayout toggles the like: the first click gives a count of 1, the second 0 again; each
        // waits on its toast, the sign that the reply was handled.
        row.findViewById(R.id.zanLayout).performClick();
        idleUntil("the like", () -> "点赞成功".equals(toast()));
        assertEquals("1", ((TextView) row.findViewById(R.id.zanTextView)).getText().toString());
        row.findViewById(R.id.zanLayout).performClick();
        idleUntil("the unlike", () -> "已取消赞".equals(toast()));
        assertEquals("0", ((TextView) row.findViewById(R.id.zanTextView)).getText().toString());
        // Page 1 read as the same user confirms the unlike reached the server, not only the row.
        JsonObject onServer = data(get("/broke/main", auth("p", "1"))).get(0).getAsJsonObject();
        assertEquals(mine.id, onServer.get("id").getAsInt());
        assertEquals(0, onServer.get("votes_num").getAsInt());

        // imageView1 is the second image, so the viewer, started with the post's whole imgs list
        // as URLARR, shows position 2 of 2.
        row.findViewById(R.id.imageView1).performClick();
        Intent images = shadowOf(home).getNextStartedActivity();
        assertEquals(mine.imgs, images.getStringArrayListExtra("URLARR"));
        ShowImageActivity show = Robolectric.buildActivity(ShowImageActivity.class, images).setup().get();
        assertTrue(shows(show, "2/2"));

        // The reply button starts the same info page as a row click.
        row.findViewById(R.id.replyView).performClick();
        Intent reply = shadowOf(home).getNextStartedActivity();
        assertEquals(SERVER.baseUrl() + "/broke/info?id=" + mine.id, reply.getStringExtra("NEWSURL"));
        assertEquals(2, reply.getIntExtra("TID", 1));
    }

    /** Ten photos saved to the gallery (MediaStore) that AddPhotoDialog lists. */
    private static void gallery(Activity activity) throws Exception {
        // Each row is inserted into MediaStore, its DATA path is read back, and a 40x30 JPEG is
        // written there, so every listed path points to a real file that can be decoded.
        for (int i = 0; i < 10; i++) {
            ContentValues row = new ContentValues();
            row.put(MediaStore.Images.Media.DISPLAY_NAME, "photo" + i + ".jpg");
            row.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            Uri photo = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
            String path;
            try (Cursor c = activity.getContentResolver().query(photo, null, null, null, null)) {
                c.moveToFirst();
                path = c.getString(c.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
            // The parent folders may not exist yet in the test file system.
            new File(path).getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(path)) {
                Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        }
    }

    /**
     * Returns null once the picker is dismissed, which the scoop test uses as the sign that it
     * closed.
     */
    private static AddPhotoDialog addPhotoDialog() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AddPhotoDialog && dialog.isShowing()) {
                return (AddPhotoDialog) dialog;
            }
        }
        return null;
    }

    // 40
    @Test
    public void scoopWithNinePhotosAndAPlaceShowsAtTheTopOfThePosts() throws Exception {
        loginNewUser();
        HomePageActivity home = xingBaPiTab(R.id.titleView0);
        ListView list = rows(home);
        // The scoop screen is started for a result and then built from that intent, so its result
        // can be handed back to home by hand.
        home.findViewById(R.id.baoLiaoLayout).performClick();
        IntentForResult toScoop = shadowOf(home).getNextStartedActivityForResult();
        XingBaPiBaoLiaoActivity scoop = Robolectric.buildActivity(XingBaPiBaoLiaoActivity.class, toScoop.intent).setup().get();
        GridView photos = scoop.findViewById(R.id.gridView);
        gallery(scoop);

        // The first cell of the empty photo grid shows the picker.
        photos.performItemClick(photos.getChildAt(0), 0, 0);
        AddPhotoDialog picker = addPhotoDialog();
        GridView gallery = picker.findViewById(R.id.gridView);
        // Eleven items: the ten gallery photos plus one more cell at position 0, so the photos are
        // items 1 to 10.
        idleUntil("the gallery", () -> gallery.getAdapter().getCount() == 11);
        // Ten selections go one over the limit of nine: the tenth is refused with a toast and the
        // button counts 9 of 9.
        for (int i = 1; i <= 10; i++) {
            gallery.getAdapter().getView(i, null, gallery).findViewById(R.id.selectView).performClick();
        }
        assertEquals("选择的图片总数不能超过9张", toast());
        TextView ok = picker.findViewById(R.id.rightTextView);
        assertEquals("确定(9/9)", ok.getText().toString());
        ok.performClick();
        // With nine photos in the grid and the picker closed, clicking the first cell again is
        // refused with the same limit toast.
        waitFor("the nine photos", () -> photos.getAdapter().getCount() == 9 && addPhotoDialog() == null);
        photos.performItemClick(photos.getChildAt(0), 0, 0);
        assertEquals("选择的图片总数不能超过9张", toast());

        // posLayout opens PosActivity for a result.
        scoop.findViewById(R.id.posLayout).performClick();
        IntentForResult toPos = shadowOf(scoop).getNextStartedActivityForResult();
        PosActivity pos = Robolectric.buildActivity(PosActivity.class, toPos.intent).setup().get();
        ListView places = pos.findViewById(R.id.posListView);
        String province = (String) places.getItemAtPosition(0);
        // The first click picks the first province and the list then shows its places; the second
        // picks the first of those, and the result is handed back to the scoop screen, which shows
        // them joined by a space.
        places.performItemClick(null, 0, 0);
        String place = province + " " + places.getItemAtPosition(0);
        places.performItemClick(null, 0, 0);
        shadowOf(scoop).receiveResult(toPos.intent, shadowOf(pos).getResultCode(), shadowOf(pos).getResultIntent());
        assertTrue(shows(scoop, place));

        String text = "我的爆料" + JsApp.loginD.data.uid;
        ((TextView) scoop.findViewById(R.id.editView)).setText(text);
        // Another post by the same user is sent just before, so the scoop sent from the screen
        // must still come out on top although both may fall in the same second.
        post("/broke/add", auth("content", "同一秒里先发的爆料"));
        scoop.findViewById(R.id.rightTextView).performClick();
        // The screen finishes once the scoop is sent, with a toast that it is under review.
        idleUntil("the scoop to be sent", scoop::isFinishing);
        assertEquals("爆料正在审核中…表急", toast());

        // After home gets the scoop's result, the new post is awaited at position 0 of the posts.
        shadowOf(home).receiveResult(toScoop.intent, shadowOf(scoop).getResultCode(), shadowOf(scoop).getResultIntent());
        waitFor("the new post", () -> list.getItemAtPosition(0) instanceof DttsD.Item
                && text.equals(((DttsD.Item) list.getItemAtPosition(0)).content));
        DttsD.Item mine = (DttsD.Item) list.getItemAtPosition(0);
        // The post keeps the chosen place as addr and all nine photos.
        assertEquals(place, mine.addr);
        assertEquals(9, mine.imgs.size());
        list.setSelection(0);
        idle();
        assertTrue(shows(home, text));
    }

    @Test
    public void scoopRefusesEmptyTextAndNoPhoto() {
        loginNewUser();
        // Checks run in order: empty text is refused first, then text without a photo; neither
        // finishes the screen.
        XingBaPiBaoLiaoActivity scoop = Robolectric.buildActivity(XingBaPiBaoLiaoActivity.class).setup().get();
        scoop.findViewById(R.id.rightTextView).performClick();
        assertEquals("发表内容不能为空", toast());
        ((TextView) scoop.findViewById(R.id.editView)).setText("没有图");
        scoop.findViewById(R.id.rightTextView).performClick();
        assertEquals("发表图片不能为空", toast());
        assertFalse(scoop.isFinishing());
    }

    @Test
    public void guestIsSentToLogInToLikeOrScoop() {
        // With no login, liking a row and opening the scoop both start ThirdLoginActivity.
        HomePageActivity home = xingBaPiTab(R.id.titleView0);
        ListView list = rows(home);
        list.getChildAt(0).findViewById(R.id.zanLayout).performClick();
        assertEquals(ThirdLoginActivity.class.getName(), nextStarted(home));
        home.findViewById(R.id.baoLiaoLayout).performClick();
        assertEquals(ThirdLoginActivity.class.getName(), nextStarted(home));
    }

    // 41
    @Test
    public void concertsOpenTheirPages() {
        HomePageActivity home = xingBaPiTab(R.id.titleView1);
        ListView list = rows(home);
        LyxzD.Item first = (LyxzD.Item) list.getItemAtPosition(0);
        // The first row matches page 1 of the concert API.
        assertEquals(data(get("/Concert/main", "p", "1")).get(0).getAsJsonObject().get("name").getAsString(), first.name);
        assertTrue(shows(home, first.name));
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent page = shadowOf(home).getNextStartedActivity();
        assertEquals(NewsActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(SERVER.baseUrl() + "/Concert/info?id=" + first.id, page.getStringExtra("NEWSURL"));
        // Clicking the footer row starts nothing.
        list.performItemClick(null, list.getCount() - 1, 0);   // the 正在加载… footer row
        assertNull(nextStarted(home));

        pullToRefresh(home);
        layOut(list);   // the pull took the rows away
        rows(home);
        // With the server down, reaching the end gives a failure toast; once it is back up the
        // next scroll loads page 2, for 12 data rows plus the footer.
        SERVER.down(true);
        scrollToEnd(list);
        waitFor("the failed page", () -> "获得数据失败".equals(toast()));
        SERVER.down(false);
        scrollToEnd(list);
        waitFor("page 2 after all", () -> list.getCount() == 12 + 1);
        // A failed pull must still stop the refresh spinner.
        SERVER.down(true);
        pullToRefresh(home);
        waitFor("the failed pull", () -> !((SwipeRefreshLayout) home.findViewById(R.id.swipeLayout)).isRefreshing());
    }

    /**
     * Only NetImageView children are star heads; the net also holds other views, such as the info
     * with nameView.
     */
    private static List<NetImageView> heads(NetLayout net) {
        List<NetImageView> heads = new ArrayList<>();
        for (int i = 0; i < net.getChildCount(); i++) {
            if (net.getChildAt(i) instanceof NetImageView) {
                heads.add((NetImageView) net.getChildAt(i));
            }
        }
        return heads;
    }

    /** The star whose info the net shows, with its relations drawn around it. */
    private static void centred(NetLayout net, String name) {
        // Centred means the info names the star and more than one head is drawn, so the wait
        // outlasts info text that comes before the heads.
        waitFor("the net of " + name, () -> {
            View info = net.findViewById(R.id.nameView);
            return info != null && name.contentEquals(((TextView) info).getText()) && heads(net).size() > 1;
        });
    }

    /** The names of the five related stars under the net. */
    private static List<String> relatedStars(Activity home) {
        // An empty name means that slot is not filled yet.
        List<String> names = new ArrayList<>();
        for (int id : new int[]{R.id.headLayout0, R.id.headLayout1, R.id.headLayout2, R.id.headLayout3, R.id.headLayout4}) {
            names.add(((TextView) home.findViewById(id).findViewById(R.id.nameView)).getText().toString());
        }
        return names;
    }

    // 42
    @Test
    public void starCloudCentresStarsShowsTheirInfoAndRelatedStarsAndSearches() {
        HomePageActivity home = xingBaPi();
        NetLayout net = home.findViewById(R.id.netLayout);
        // The net starts on the first top star of the ranking that xingBaPi waited for.
        String top = JsApp.mxkD.data.topStar.get(0).name;
        centred(net, top);
        // The heads are the related stars of the three levels plus the centre star.
        JsonObject rel = new Gson().fromJson(get("/star/relationstars", "id", "" + JsApp.mxkD.data.topStar.get(0).id), JsonObject.class)
                .getAsJsonObject("data");
        int related = rel.getAsJsonArray("first_level").size() + rel.getAsJsonArray("second_level").size()
                + rel.getAsJsonArray("third_level").size();
        assertEquals(related + 1, heads(net).size());
        // The info view shows the server's desc for the centre star.
        assertEquals(rel.get("desc").getAsString(), ((TextView) net.findViewById(R.id.infoView)).getText().toString());

        // Clicking a head centres the net on that star; lookMoreView then opens its profile with
        // its id as a string.
        NetImageView outer = heads(net).get(0);
        outer.performClick();
        centred(net, outer.getItem().name);
        net.findViewById(R.id.lookMoreView).performClick();
        Intent profile = shadowOf(home).getNextStartedActivity();
        assertEquals(MingXingGeRenActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("" + outer.getItem().id, profile.getStringExtra("ID"));

        // The related stars fill after the net; clicking the first one's head centres it, and
        // changeView brings a batch of names that differs from before.
        waitFor("the related stars", () -> !relatedStars(home).contains(""));
        List<String> before = relatedStars(home);
        home.findViewById(R.id.headLayout0).findViewById(R.id.headView).performClick();
        centred(net, before.get(0));
        home.findViewById(R.id.changeView).performClick();
        waitFor("another batch", () -> !relatedStars(home).equals(before));

        // Typing searches without the search button; the wait needs two result children before
        // reading the second.
        TextView search = home.findViewById(R.id.editView);
        search.setText("星");
        ListView results = home.findViewById(R.id.searchResultListView);
        waitFor("the stars found", () -> results.getAdapter() != null && results.getChildCount() == 2);
        String picked = ((TextView) results.getChildAt(1)).getText().toString();
        results.performItemClick(results.getChildAt(1), 1, 1);
        centred(net, picked);
        // A name typed in full centres that star with no pick, and the field is cleared.
        search.setText("许嘉言");
        centred(net, "许嘉言");
        assertEquals("", search.getText().toString());
    }

    @Test
    public void starSearchRefusesAnEmptyNameAndSaysWhenNoneIsFound() {
        HomePageActivity home = xingBaPi();
        // searchView with an empty field is refused with a toast; a name with no match gives a
        // no-data toast.
        home.findViewById(R.id.searchView).performClick();
        assertEquals("搜索内容不能为空", toast());
        TextView search = home.findViewById(R.id.editView);
        search.setText("无此人");
        idleUntil("the search", () -> "暂无数据".equals(toast()));
        // A search cleared before its reply must leave the results hidden.
        search.setText("星");
        search.setText("");   // cleared before the answer
        answered();
        assertNotEquals(View.VISIBLE, home.findViewById(R.id.searchResultLayout).getVisibility());

        NetLayout net = home.findViewById(R.id.netLayout);
        // Id "0" is a star the server lacks, so the reply has no data.
        net.requestData("0", true);   // a star that the server does not have: an answer without data
        answered();
        // changeView with the server down, then the sub-tab is left before the failure is handled.
        SERVER.down(true);
        home.findViewById(R.id.changeView).performClick();
        switchTo(home, R.id.titleView1);   // left before the failed answer
        answered();
    }

    /** NetLayout1 shows on no screen: here it is built as one would show it. */
    @Test
    public void starNetOneDrawsItsLinesOpensOneInfoAndSwitchesOnlyToNewData() {
        // A bare activity hosts the view in a 480x800 frame so it gets a real size to lay out.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NetLayout1 net = new NetLayout1(activity, null);
        FrameLayout frame = new FrameLayout(activity);
        frame.addView(net, 480, 800);
        activity.setContentView(frame);
        idle();
        // The star id comes from the server's search for one known name.
        net.requestData(data(get("/star/searchstar", "name", "许嘉言")).get(0).getAsJsonObject().get("id").getAsString(), true);
        waitFor("the net", () -> net.getChildCount() > 2);
        int heads = net.getChildCount();
        int[] lines = {0};
        // A Canvas subclass counts drawLine calls; the net draws one line fewer than it has
        // children.
        frame.draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawLine(float startX, float startY, float stopX, float stopY, Paint paint) {
                lines[0]++;
            }
        });
        assertEquals(heads - 1, lines[0]);

        // Two clicks on the centre open its info once: after closeView dismisses it, no closeView
        // is left, which a second info would leave.
        View center = net.getChildAt(0);
        center.performClick();
        center.performClick();
        net.findViewById(R.id.closeView).performClick();
        assertNull(net.findViewById(R.id.closeView));

        // With the server down, clicking another head starts the switch but no new net comes; once
        // the animation ends the old children are all still there.
        SERVER.down(true);
        net.getChildAt(1).performClick();   // the net of this star does not come
        waitFor("the switch", () -> net.getAnimation() == null);
        answered();
        assertEquals(heads, net.getChildCount());
    }

    /** The tags of the groups that the hot tag list shows, in order. */
    private static List<String> shownTags(ListView list) {
        // Skips the footer; each item is a group of tags, flattened in order.
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getCount() - 1; i++) {
            for (HotTagD.Item tag : ((HotTagItem) list.getItemAtPosition(i)).tagList) {
                names.add(tag.name);
            }
        }
        return names;
    }

    /**
     * Tag names of the first pages of /tags/main, in server order.
     */
    private static List<String> serverTags(int pages) {
        List<String> names = new ArrayList<>();
        for (int p = 1; p <= pages; p++) {
            for (JsonElement tag : data(get("/tags/main", "p", "" + p))) {
                names.add(tag.getAsJsonObject().get("name").getAsString());
            }
        }
        return names;
    }

    // 43
    @Test
    public void hotTagsOpenTheirNewsAndAreFoundByName() {
        HomePageActivity home = xingBaPiTab(R.id.titleView3);
        ListView list = rows(home);
        // Each row holds several tags; clicking the first one's text opens HotTagNewsActivity with
        // its name as TITLE and id as CATID.
        HotTagD.Item first = ((HotTagItem) list.getItemAtPosition(0)).tagList.get(0);
        TextView tag = findText(list.getChildAt(0), first.name);
        tag.performClick();
        Intent news = shadowOf(home).getNextStartedActivity();
        assertEquals(HotTagNewsActivity.class.getName(), news.getComponent().getClassName());
        assertEquals(first.name, news.getStringExtra("TITLE"));
        assertEquals(first.id, news.getStringExtra("CATID"));

        ((TextView) home.findViewById(R.id.editView)).setText("综艺");
        // Typing fills searchListView; two children are needed before reading position 1.
        ListView found = home.findViewById(R.id.searchListView);
        waitFor("the tags found", () -> found.getChildCount() == 2);
        assertTrue(findText(found, "综艺名场面") != null);
        HotTagD.Item second = (HotTagD.Item) found.getItemAtPosition(1);
        found.performItemClick(found.getChildAt(1), 1, 1);
        layOut(found);   // the pick took the found tags away
        news = shadowOf(home).getNextStartedActivity();
        assertEquals(second.name, news.getStringExtra("TITLE"));
        assertEquals(second.id, news.getStringExtra("CATID"));
        ((TextView) home.findViewById(R.id.editView)).setText("萌宠");
        // A search with one match opens that tag's news directly, with no pick.
        idleUntil("the one tag found", () -> shadowOf(home).peekNextStartedActivity() != null);
        assertEquals("萌宠", shadowOf(home).getNextStartedActivity().getStringExtra("TITLE"));
        ((TextView) home.findViewById(R.id.editView)).setText("综艺");
        ((TextView) home.findViewById(R.id.editView)).setText("");   // cleared before the answer
        // A search cleared before its reply leaves the found tags hidden.
        answered();
        assertNotEquals(View.VISIBLE, found.getVisibility());
    }

    @Test
    public void hotTagPagesKeepEveryTagInOrderToTheEndAndRefreshStartsOver() {
        HomePageActivity home = xingBaPiTab(R.id.titleView3);
        ListView list = rows(home);
        SwipeRefreshLayout swipe = home.findViewById(R.id.swipeLayout);
        // Three server pages make the whole expected sequence of tags.
        List<String> all = serverTags(3);
        // The footer's first child is its loading indicator; GONE means no page request is
        // pending.
        View loading = ((ViewGroup) list.getAdapter().getView(list.getCount() - 1, null, list)).getChildAt(0);
        for (int round = 0; round < 4; round++) {   // rows are cut at random: a few times to the end
            waitFor("no page loading", () -> loading.getVisibility() == View.GONE);   // the last scroll may still ask for one
            // Clears the last toast so the previous round's end toast cannot end this round's
            // wait.
            ShadowToast.reset();
            pullToRefresh(home);
            layOut(list);   // the pull took the rows away
            waitFor("page 1 again", () -> !swipe.isRefreshing());
            List<String> shown = shownTags(list);
            // After a refresh the shown tags must be a prefix of the server order.
            assertEquals(all.subList(0, shown.size()), shown);

            scrollToEnd(list);
            // Page 2 must extend that prefix with no gap and no repeat.
            waitFor("page 2", () -> shownTags(list).size() > 10);
            shown = shownTags(list);
            assertEquals(all.subList(0, shown.size()), shown);
            // Scrolls to the end again until the end-of-data toast; then every server tag is shown
            // once, in order.
            waitFor("the end of the tags", () -> {
                if (!"已全部加载完毕".equals(toast())) {
                    scrollToEnd(list);
                }
                return "已全部加载完毕".equals(toast());
            });
            assertEquals(all, shownTags(list));
        }
    }

    @Test
    public void hotTagSearchButtonSearchesAndSaysWhenNoneIsFound() {
        // Typing searches on its own; after the toast is reset, the search button repeats the
        // search with the same no-data toast.
        HomePageActivity home = xingBaPiTab(R.id.titleView3);
        ((TextView) home.findViewById(R.id.editView)).setText("无此标签");
        idleUntil("the search", () -> "暂无数据".equals(toast()));
        ShadowToast.reset();
        home.findViewById(R.id.searchView).performClick();
        idleUntil("the search by the button", () -> "暂无数据".equals(toast()));
    }

    // 44
    @Test
    public void tagNewsListsTheTagsNewsAndOpensThem() {
        // Tag 3 is opened directly with a title and id, as a tag click would.
        Intent intent = new Intent().putExtra("TITLE", "综艺").putExtra("CATID", "3");
        ActivityController<HotTagNewsActivity> screen = Robolectric.buildActivity(HotTagNewsActivity.class, intent).setup();
        HotTagNewsActivity tagNews = screen.get();
        assertTrue(shows(tagNews, "综艺"));
        ListView list = rows(tagNews);
        JsonArray expected = data(get("/collect/getTagsRelationArticle", "tagid", "3", "p", "1"));
        // The list holds page 1 of the tag's articles plus the footer.
        assertEquals(expected.size(), list.getCount() - 1);
        SZSCD.Item first = (SZSCD.Item) list.getItemAtPosition(0);
        assertEquals(expected.get(0).getAsJsonObject().get("title").getAsString(), first.title);
        assertTrue(shows(tagNews, first.title));
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent news = shadowOf(tagNews).getNextStartedActivity();
        assertEquals(NewsActivity.class.getName(), news.getComponent().getClassName());
        // An article opens its own link as NEWSURL.
        assertEquals(first.link, news.getStringExtra("NEWSURL"));

        pullToRefresh(tagNews);
        layOut(list);   // the pull took the rows away
        rows(tagNews);
        // With the server down, a footer click while page 2 is pending starts nothing, and the
        // failure hides the loading indicator with a toast.
        SERVER.down(true);
        scrollToEnd(list);
        list.performItemClick(null, list.getCount() - 1, 0);   // the 正在加载… footer row
        assertNull(nextStarted(tagNews));
        View loading = ((ViewGroup) list.getAdapter().getView(list.getCount() - 1, null, list)).getChildAt(0);
        waitFor("the failed page", () -> "获取数据失败".equals(toast()) && loading.getVisibility() == View.GONE);
        // A last pull, failing, is still pending when the screen is destroyed.
        pullToRefresh(tagNews);
        screen.pause().stop().destroy();   // left before the failed answer
        answered();
    }

    // 45
    @Test
    public void fansTripShowsTheMonthWithLunarDaysAndAnotherMonthOnRequest() {
        // The trip screen is reached from the menuLayout3 tab through fansTripView.
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        home.findViewById(R.id.menuLayout3).performClick();
        idle();
        home.findViewById(R.id.fansTripView).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        FansTripActivity trip = Robolectric.buildActivity(FansTripActivity.class, intent).setup().get();
        Calendar now = Calendar.getInstance();
        TextView date = trip.findViewById(R.id.dateView);
        // The date reads year.month with months counted from 1.
        assertEquals(now.get(Calendar.YEAR) + "." + (now.get(Calendar.MONTH) + 1), date.getText().toString());

        date.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        WheelView years = dialog.findViewById(R.id.yearView);
        WheelView months = dialog.findViewById(R.id.monthView);
        // Year index 0 is five years back and month index 1 is February, so the title becomes that
        // year followed by .2.
        years.setDefault(0);
        months.setDefault(1);
        int year = now.get(Calendar.YEAR) - 5;
        dialog.findViewById(R.id.okView).performClick();
        idle();
        assertEquals(year + ".2", date.getText().toString());
        GridView days = trip.findViewById(R.id.gridView);
        // The month grid has 42 cells, six rows of seven days.
        assertEquals(42, days.getAdapter().getCount());
        Calendar day = Calendar.getInstance();
        day.set(year, Calendar.FEBRUARY, 1);
        // DAY_OF_WEEK is 1 for Sunday, so the first cell is the Sunday on or before February 1; if
        // February 1 is a Wednesday (4), the date moves back 3 days.
        day.add(Calendar.DATE, 1 - day.get(Calendar.DAY_OF_WEEK));
        // Only the laid-out cells are checked; each shows its day of month and, in cDayNumView,
        // the lunar day from Lunar for the same date.
        for (int i = 0; i < days.getChildCount(); i++, day.add(Calendar.DATE, 1)) {
            View cell = days.getChildAt(i);
            assertEquals("" + day.get(Calendar.DATE), ((TextView) cell.findViewById(R.id.dayNumView)).getText().toString());
            assertEquals(new Lunar(day).getChinaDay(), ((TextView) cell.findViewById(R.id.cDayNumView)).getText().toString());
        }
    }
}
