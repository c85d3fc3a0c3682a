/*
 * Drives the 我 tab of HomePageActivity and the screens it opens (own posts, messages, collects,
 * profile editing) under Robolectric. Server state is set up with direct HTTP calls, and the rows
 * and toasts are checked against it. Helpers read server lists as Gson trees, wait for list rows
 * with row, and read a view's text or drawable id. Several tests log in two fresh users so one can
 * answer the other; the user logged in last is the one the screens and auth() act for. The last
 * tests use reflection on fragments and on Glide's engine to feed replies or watch loads.
 */
package com.ys.js;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ys.data.LoginD;
import com.ys.data.SZSCD;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Jobs of 我, the user's own pages (issue 13, jobs 51-59). */
public class WoJobsTest extends JobTestBase {

    private static void idle() {
        // Drains only what is queued now; replies that background threads post later need another
        // idle or an idleUntil.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** HomePageActivity with its 我 tab open, as a logged-in user reaches it. */
    private static HomePageActivity woTab() {
        // setup runs the activity through resume, so the home screen is shown before its fourth
        // menu item is tapped.
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        home.findViewById(R.id.menuLayout4).performClick();
        idle();
        return home;
    }

    private static <A extends Activity> A start(Class<A> type) {
        return Robolectric.buildActivity(type).setup().get();
    }

    private static JsonObject json(String body) {
        return JsonParser.parseString(body).getAsJsonObject();
    }

    private static JsonArray list(String path) {
        // Always the first page, with the logged-in user's credentials; the tests read get(0) as
        // the newest item.
        return json(get(path, auth("p", "1"))).getAsJsonArray("data");
    }

    /** The shown row of a list at a position, once the list holds it (its footer rows aside). */
    private static View row(AbsListView list, int position) {
        // For a ListView, footers count as adapter items, so they are taken off before checking
        // that the position holds data; a GridView has none.
        int footers = list instanceof ListView ? ((ListView) list).getFooterViewsCount() : 0;
        idleUntil("row " + position, () -> {
            // Each poll advances 20 ms of looper time so delayed posts run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            // The position must both hold data and be laid out as a child before shownRow is asked
            // for it.
            return list.getCount() - footers > position && list.getChildCount() > position;
        });
        return shownRow(list, position);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static int drawn(View root, int id) {
        // Gives the resource id the image's drawable was created from, for comparing with
        // R.drawable constants.
        return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** A new post of the logged-in user, answering its id; danmu here touch no other test's items. */
    private static String newPost(String content) {
        post("/broke/add", auth("content", content));
        // The user's own list is newest first, so index 0 is the post just added.
        return list("/user/getSelfBrokes").get(0).getAsJsonObject().get("id").getAsString();
    }

    private static void danmu(LoginD as, String nid, String pid, String content) {
        // Sent as the given user rather than the logged-in one, so two users can talk; tid 2 is
        // used for danmu on posts, and pid "0" marks a top-level danmu.
        post("/news/danmu", "uid", as.data.uid, "userToken", as.data.user_token, "tid", "2", "nid", nid, "pid", pid, "content", content);
    }

    private static void writeJpeg(Uri uri, int size) throws Exception {
        // The output Uri is a file Uri, so its path is the file to write; the parent folders are
        // created first so ImageIO can write there.
        File file = new File(uri.getPath());
        file.getParentFile().mkdirs();
        // The image is a black RGB square, size pixels on each side, written as JPEG.
        ImageIO.write(new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB), "jpeg", file);
    }

    @Test
    public void job51_profileSummaryRefreshesFromUserInfo() throws Exception {
        LoginD me = loginNewUser();
        HomePageActivity home = woTab();
        assertTrue(shows(home, me.data.user_name));
        // A new user starts at level LV0 with 0 gold.
        assertEquals("LV0", text(home.getWindow().getDecorView(), R.id.personLevelView));
        assertEquals("0", text(home.getWindow().getDecorView(), R.id.goldNumView));

        // One post and a rename before the pull: after it, the screen is expected to show the new
        // name, 2 gold, 10.0 experience and one post.
        post("/broke/add", auth("content", "刷新之前发的爆料"));
        post("/user/updateInfo", auth("user_name", "改过的名字"));
        pull((SwipeRefreshLayout) home.findViewById(R.id.swipeLayout));
        idleUntil("the new name", () -> shows(home, "改过的名字"));
        assertEquals("2", text(home.getWindow().getDecorView(), R.id.goldNumView));
        assertEquals("10.0", text(home.getWindow().getDecorView(), R.id.currentExpView));
        assertEquals("(1)", text(home.getWindow().getDecorView(), R.id.numView));
        // The refresh indicator stops once the data has arrived.
        assertFalse(((SwipeRefreshLayout) home.findViewById(R.id.swipeLayout)).isRefreshing());

        int[] rows = {R.id.itemLayout0, R.id.itemLayout1, R.id.itemLayout2, R.id.editView};
        Class<?>[] screens = {WoFaBuActivity.class, WoMsgActivity.class, WoCollectActivity.class, WoModifyActivity.class};
        // Each of the four rows starts its own screen, in the order of the two arrays.
        for (int i = 0; i < rows.length; i++) {
            home.findViewById(rows[i]).performClick();
            assertEquals(screens[i].getName(), nextStarted(home));
        }

        JsApp.loginD.data.user_token = "expired";   // a session whose token the server no longer takes
        pull((SwipeRefreshLayout) home.findViewById(R.id.swipeLayout));
        // Waits for the refused refresh to stop its indicator, as the only visible sign of the
        // refusal.
        idleUntil("the refusal", () -> !((SwipeRefreshLayout) home.findViewById(R.id.swipeLayout)).isRefreshing());
        // A refused refresh keeps the user data already held.
        assertEquals("改过的名字", JsApp.loginD.data.user_name);
    }

    @Test
    public void job52_changeAvatarWithCameraAndCrop() throws Exception {
        // A fresh 11-digit mobile: 139 plus nanoTime mod 100000000, padded to eight digits. For
        // example, a nanoTime ending in 123456789 gives 13923456789.
        String mobile = "139" + String.format("%08d", System.nanoTime() % 100000000);
        post("/user/getVerification", "mobile", mobile);
        String body = post("/user/regByMobile", "mobile", mobile, "code", SERVER.verificationCode(mobile), "pass", "e10adc3949ba59abbe56e057f20f883e");
        JsApp.loginD = new Gson().fromJson(body, LoginD.class);
        // loginType 4 is the phone login, which the avatar picker requires (see the next test).
        JsApp.loginType = 4;
        HomePageActivity home = woTab();
        String before = JsApp.loginD.data.header;

        home.findViewById(R.id.userHeadView).performClick();
        // The picker dialog's camera entry starts the capture for a result.
        ShadowDialog.getLatestDialog().findViewById(R.id.cameraView).performClick();
        IntentForResult camera = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The photo is written at EXTRA_OUTPUT before the OK result, since the capture returns no
        // data intent.
        writeJpeg((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT), 640);
        shadowOf(home).receiveResult(camera.intent, Activity.RESULT_OK, null);

        IntentForResult crop = shadowOf(home).getNextStartedActivityForResult();
        // The crop request asks for a 300-pixel output, so the cropped file is written at that
        // size.
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertEquals(300, crop.intent.getIntExtra("outputX", 0));
        Uri cropped = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        writeJpeg(cropped, 300);
        // The crop answers with an empty intent; the upload reads the cropped file itself.
        shadowOf(home).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        // The header in the local login data changing is the sign that the upload finished.
        idleUntil("the upload", () -> !before.equals(JsApp.loginD.data.header));

        String header = json(get("/user/info", auth())).getAsJsonObject("data").get("header").getAsString();
        assertEquals(header, JsApp.loginD.data.header);
        assertTrue(header.endsWith(".jpg"));
        // The bytes served at the new header URL match the cropped file's size.
        assertEquals(new File(cropped.getPath()).length(), new OkHttpClient().newCall(
                new Request.Builder().url(header).build()).execute().body().bytes().length);
    }

    @Test
    public void avatarPickerOnlyForPhoneUsersAndFromTheGallery() {
        loginNewUser();
        HomePageActivity home = woTab();
        home.findViewById(R.id.userHeadView).performClick();
        // loginNewUser's login is not a phone login, so tapping the head shows no dialog.
        assertNull("a third-party user gets no picker", ShadowDialog.getLatestDialog());

        JsApp.loginType = 4;
        home.findViewById(R.id.userHeadView).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.cameraView).performClick();
        IntentForResult camera = shadowOf(home).getNextStartedActivityForResult();
        shadowOf(home).receiveResult(camera.intent, Activity.RESULT_CANCELED, null);
        // A cancelled capture starts no crop.
        assertNull("a cancelled photo is not cropped", shadowOf(home).getNextStartedActivityForResult());

        home.findViewById(R.id.userHeadView).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.photoView).performClick();
        IntentForResult gallery = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        ContentValues image = new ContentValues();
        image.put(MediaStore.Images.Media.DISPLAY_NAME, "picked.jpg");
        image.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // A row inserted into the media store gives a content Uri that the screen can resolve to a
        // file under Pictures.
        Uri picked = home.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);
        shadowOf(home).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picked));
        IntentForResult crop = shadowOf(home).getNextStartedActivityForResult();
        // The crop gets a file Uri for the picked image, not the content Uri the gallery answered.
        assertTrue(crop.intent.getData().getPath().matches(".*/Pictures/picked.*\\.jpg"));

        // a picture from another gallery app, whose provider answers no file path
        home.findViewById(R.id.userHeadView).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.photoView).performClick();
        gallery = shadowOf(home).getNextStartedActivityForResult();
        // A content Uri from a provider the resolver doesn't know gives no path, so no crop is
        // started and a failure toast shows instead.
        shadowOf(home).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://com.example.gallery/images/7")));
        assertNull(shadowOf(home).getNextStartedActivityForResult());
        assertEquals("修改头像失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void job53_editPersonalInfoWithPlaceFromPosActivity() {
        loginNewUser();
        WoModifyActivity modify = start(WoModifyActivity.class);
        View name = modify.findViewById(R.id.itemLayout0);
        ((EditText) name.findViewById(R.id.editView)).setText("新昵称");
        // wonLayout sets the sex that the server then holds as 2.
        modify.findViewById(R.id.wonLayout).performClick();

        modify.findViewById(R.id.itemLayout2).findViewById(R.id.editView).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so 6 is July; 30 July gives the sign shown here and
        // star_sign 5 on the server.
        date.updateDate(1995, 6, 30);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("狮子座", text(modify.findViewById(R.id.itemLayout3), R.id.editView));

        modify.findViewById(R.id.itemLayout4).findViewById(R.id.editView).performClick();
        IntentForResult toPos = shadowOf(modify).getNextStartedActivityForResult();
        PosActivity pos = Robolectric.buildActivity(PosActivity.class, toPos.intent).setup().get();
        ListView places = pos.findViewById(R.id.posListView);
        // The first pick at position 0 changes the list to the next level, and the pick at
        // position 2 there finishes PosActivity with the chosen place.
        places.performItemClick(null, 0, 0);
        places.performItemClick(null, 2, 0);
        assertTrue(pos.isFinishing());
        // PosActivity's own result code and intent are handed back, as the system would do.
        shadowOf(modify).receiveResult(toPos.intent, shadowOf(pos).getResultCode(), shadowOf(pos).getResultIntent());
        assertEquals("北京 朝阳区", text(modify.findViewById(R.id.itemLayout4), R.id.editView));
        ((EditText) modify.findViewById(R.id.itemLayout5).findViewById(R.id.editView)).setText("每天都开心");
        ((EditText) modify.findViewById(R.id.itemLayout6).findViewById(R.id.editView)).setText("音乐");

        // The save button sends every field; the screen finishes only once the server accepts.
        modify.findViewById(R.id.rightTextView).performClick();
        idleUntil("saved", modify::isFinishing);
        JsonObject info = json(get("/user/info", auth())).getAsJsonObject("data");
        assertEquals("新昵称", info.get("user_name").getAsString());
        assertEquals(2, info.get("sex").getAsInt());
        assertEquals(5, info.get("star_sign").getAsInt());
        assertEquals("北京 朝阳区", info.get("address").getAsString());
        assertEquals("每天都开心", info.get("signature").getAsString());
        assertEquals("音乐", info.get("tags").getAsString());
        // birth_day is in seconds, hence the times 1000; it is formatted in the default time zone,
        // as the picker used.
        assertEquals("1995-07-30", new SimpleDateFormat("yyyy-MM-dd").format(new Date(info.get("birth_day").getAsLong() * 1000)));
        // The local login data takes the saved name and address too.
        assertEquals("新昵称", JsApp.loginD.data.user_name);
        assertEquals("北京 朝阳区", JsApp.loginD.data.address);
    }

    @Test
    public void refusedInfoStaysOnTheScreen() {
        LoginD me = loginNewUser();
        WoModifyActivity modify = start(WoModifyActivity.class);
        ((EditText) modify.findViewById(R.id.itemLayout0).findViewById(R.id.editView)).setText("");
        modify.findViewById(R.id.rightTextView).performClick();
        idleUntil("the refusal", () -> "修改失败".equals(ShadowToast.getTextOfLatestToast()));
        // On refusal the screen stays open and the local name is unchanged.
        assertFalse(modify.isFinishing());
        assertEquals(me.data.user_name, JsApp.loginD.data.user_name);
    }

    @Test
    public void job54_myPostsOpenAsPosts() {
        loginNewUser();
        String id = newPost("我自己发的爆料");
        WoFaBuActivity posts = start(WoFaBuActivity.class);
        ListView list = posts.findViewById(R.id.listView);
        assertEquals("我自己发的爆料", text(row(list, 0), R.id.contetView));
        // The tip view hides once the list has rows.
        assertEquals(View.GONE, posts.findViewById(R.id.tipView).getVisibility());

        list.performItemClick(row(list, 0), 0, 0);
        Intent news = shadowOf(posts).getNextStartedActivity();
        assertEquals(NewsActivity.class.getName(), news.getComponent().getClassName());
        assertEquals(id, news.getStringExtra("ID"));
        // Posts open in NewsActivity with TID 2 and a NEWSURL built from the server's base URL and
        // the post id.
        assertEquals(2, news.getIntExtra("TID", 1));
        assertEquals(SERVER.baseUrl() + "/broke/info?id=" + id, news.getStringExtra("NEWSURL"));

        // A pull reloads the list; layOut lets the reloaded rows become children again.
        pull(posts.findViewById(R.id.swipeLayout));
        layOut(list);
        assertEquals("我自己发的爆料", text(row(list, 0), R.id.contetView));
    }

    @Test
    public void job55_repliesToMeWithLike() {
        LoginD other = loginNewUser();
        // The second login is the screens' user; the first only replies.
        LoginD me = loginNewUser();
        String nid = newPost("等人回复的爆料");
        danmu(me, nid, "0", "我的弹幕");
        // The id of my own danmu, so the other user's reply can point at it.
        String mine = list("/user/getTanmu").get(0).getAsJsonObject().get("id").getAsString();
        danmu(other, nid, mine, "别人的回复");

        WoMsgActivity msg = start(WoMsgActivity.class);
        View reply = row((ListView) msg.findViewById(R.id.listView), 0);
        assertEquals(other.data.user_name, text(reply, R.id.nameView));
        assertEquals("别人的回复", text(reply, R.id.myReplyView));
        assertEquals("我的弹幕", text(reply, R.id.otherReplyView));
        // A new reply starts with no likes, shown as 0 followed by 赞.
        assertEquals("0赞", text(reply, R.id.zanNumView));

        reply.findViewById(R.id.zanLayout).performClick();
        // Rows are polled until the count reads 1; the icon changes with it.
        idleUntil("the like", () -> "1赞".equals(text(reply, R.id.zanNumView)));
        assertEquals("点赞成功", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.zan_selected, drawn(reply, R.id.zanView));
        // The server's comment list now marks the reply as voted by me.
        JsonObject onServer = list("/user/getComments").get(0).getAsJsonObject();
        assertEquals(1, onServer.get("is_voted").getAsInt());

        // The title opens the post the reply belongs to, with TID 2.
        reply.findViewById(R.id.titleView).performClick();
        Intent news = shadowOf(msg).getNextStartedActivity();
        assertEquals(nid, news.getStringExtra("ID"));
        assertEquals(2, news.getIntExtra("TID", 1));
    }

    @Test
    public void job56_myDanmuWithLike() {
        LoginD other = loginNewUser();
        LoginD me = loginNewUser();
        String nid = newPost("有弹幕的爆料");
        danmu(other, nid, "0", "别人先说的");
        // The post's danmu list is read without auth; its newest danmu is the other user's.
        String theirs = json(get("/news/danmulist", "tid", "2", "id", nid, "p", "1")).getAsJsonArray("data")
                .get(0).getAsJsonObject().get("id").getAsString();
        danmu(me, nid, theirs, "我回的弹幕");

        WoMsgActivity msg = start(WoMsgActivity.class);
        // tabLayout1 shows my own danmu, with the danmu each one answered.
        msg.findViewById(R.id.tabLayout1).performClick();
        idle();
        View mine = row((ListView) msg.findViewById(R.id.listView), 0);
        assertEquals("我回的弹幕", text(mine, R.id.replyView));
        assertEquals(me.data.user_name, text(mine, R.id.nameView));
        assertEquals(other.data.user_name, text(mine, R.id.otherNameView));
        assertEquals("别人先说的", text(mine, R.id.otherReplyView));

        mine.findViewById(R.id.zanLayout).performClick();
        idleUntil("the like", () -> "1赞".equals(text(mine, R.id.zanNumView)));
        assertEquals("点赞成功", ShadowToast.getTextOfLatestToast());
        // My danmu list on the server marks it as voted.
        assertEquals(1, list("/user/getTanmu").get(0).getAsJsonObject().get("is_voted").getAsInt());

        // The content area opens the post the danmu belongs to.
        mine.findViewById(R.id.contentLayout).performClick();
        Intent news = shadowOf(msg).getNextStartedActivity();
        assertEquals(nid, news.getStringExtra("ID"));
    }

    @Test
    public void myDanmuShowsItsLikeAndTogglesBack() {
        LoginD me = loginNewUser();
        danmu(me, newPost("自己赞自己"), "0", "赞过的弹幕");
        get("/news/danmuvote", auth("id", list("/user/getTanmu").get(0).getAsJsonObject().get("id").getAsString()));

        WoMsgActivity msg = start(WoMsgActivity.class);
        msg.findViewById(R.id.tabLayout1).performClick();
        idle();
        View mine = row((ListView) msg.findViewById(R.id.listView), 0);
        assertEquals("1赞", text(mine, R.id.zanNumView));
        assertEquals(R.drawable.zan_selected, drawn(mine, R.id.zanView));

        mine.findViewById(R.id.zanLayout).performClick();
        // A second tap takes the like back, with its own toast and the unselected icon.
        idleUntil("the like taken back", () -> "0赞".equals(text(mine, R.id.zanNumView)));
        assertEquals("已取消赞", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.zan_unselect, drawn(mine, R.id.zanView));
        assertEquals(0, list("/user/getTanmu").get(0).getAsJsonObject().get("is_voted").getAsInt());
    }

    @Test
    public void job57_systemNoticesAndTheirEmptyState() throws Exception {
        loginNewUser();
        WoMsgActivity msg = start(WoMsgActivity.class);
        msg.findViewById(R.id.tabLayout2).performClick();
        // Runs the pending fragment change now, so the notice fragment exists before it is looked
        // up.
        msg.getSupportFragmentManager().executePendingTransactions();
        TextView tip = msg.findViewById(R.id.tipView);
        ListView notices = msg.findViewById(R.id.listView);
        Object fragment = msg.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof WoMsgFragment2).findFirst().get();
        // pageIndex is read by reflection; the test treats it reaching 2 as the first page's reply
        // having been handled.
        Field page = WoMsgFragment2.class.getDeclaredField("pageIndex");
        page.setAccessible(true);
        idleUntil("the first page", () -> {
            try {
                return page.getInt(fragment) == 2;
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        });
        assertEquals("no notice yet", View.VISIBLE, tip.getVisibility());
        // Only the footer item is left when there are no notices.
        assertEquals(0, notices.getAdapter().getCount() - notices.getFooterViewsCount());

        // Sending feedback makes the server add a notice, which the pull then lists.
        post("/user/feedback", auth("content", "多些通知", "server_name", "Android", "tel", ""));
        pull(msg.findViewById(R.id.swipeLayout));
        row(notices, 0);
        assertEquals(View.GONE, tip.getVisibility());
        assertNotNull(findText(notices, "反馈通知"));
        assertNotNull(findText(notices, "你的反馈已收到，感谢你的支持！"));
        // The list holds as many notices as the server's first page.
        assertEquals(list("/user/userMsg").size(), notices.getAdapter().getCount() - notices.getFooterViewsCount());
    }

    @Test
    public void job58_collectedArticlesOpenTheArticle() {
        loginNewUser();
        get("/news/collect", auth("tid", "1", "nid", "5"));
        JsonObject item = list("/collect/getCollect").get(0).getAsJsonObject();
        WoCollectActivity collect = start(WoCollectActivity.class);
        ListView list = collect.findViewById(R.id.listView);
        View row = row(list, 0);
        assertEquals(item.get("title").getAsString(), text(row, R.id.mingXingNewsTitleView));
        assertEquals(item.get("view").getAsString(), text(row, R.id.mingXingCollectView));

        list.performItemClick(row, 0, 0);
        Intent news = shadowOf(collect).getNextStartedActivity();
        assertEquals("5", news.getStringExtra("ID"));
        // The item's link becomes the NEWSURL of the article that opens.
        assertEquals(item.get("link").getAsString(), news.getStringExtra("NEWSURL"));
    }

    @Test
    public void job59_collectedGifsShowTheirViewsAndPlay() {
        loginNewUser();
        get("/news/collect", auth("tid", "1", "nid", "5"));
        get("/news/collect", auth("tid", "1", "nid", "36"));
        JsonArray gifs = list("/collect/getCollectGif");
        assertEquals(1, gifs.size());
        JsonObject item = gifs.get(0).getAsJsonObject();
        WoCollectActivity collect = start(WoCollectActivity.class);
        collect.findViewById(R.id.tabLayout1).performClick();
        idle();
        View cell = row((AbsListView) collect.findViewById(R.id.gridView), 0);
        assertEquals(item.get("title").getAsString(), text(cell, R.id.mingXingNewsTitleView));
        assertEquals(item.get("cat_name").getAsString(), text(cell, R.id.mingXingNewsTypeView));
        assertEquals(item.get("view").getAsString(), text(cell, R.id.mingXingCollectView));

        cell.findViewById(R.id.mingXingNewsHeadView).performClick();
        // The first tap plays the GIF and hides its icon; the second tap stops it and shows the
        // icon again.
        idleUntil("the GIF playing", () -> cell.findViewById(R.id.gifIconView).getVisibility() == View.INVISIBLE);
        cell.findViewById(R.id.mingXingNewsHeadView).performClick();
        idle();
        assertEquals(View.VISIBLE, cell.findViewById(R.id.gifIconView).getVisibility());
    }

    /** Taps tabs one after another, each fragment replaced at once, with no reply handled between. */
    private static void switchTabs(FragmentActivity screen, int... tabs) {
        for (int tab : tabs) {
            screen.findViewById(tab).performClick();
            // Each change is run at once, so the next tap finds the new fragment and no server
            // reply is handled between taps.
            screen.getSupportFragmentManager().executePendingTransactions();
        }
    }

    @Test
    public void pulledListsOfMessagesAndCollectsTellTheirAdapters() {
        LoginD other = loginNewUser();
        LoginD me = loginNewUser();
        String nid = newPost("拉一下");
        danmu(me, nid, "0", "我的弹幕");
        danmu(other, nid, list("/user/getTanmu").get(0).getAsJsonObject().get("id").getAsString(), "回复");
        post("/user/feedback", auth("content", "通知", "server_name", "Android", "tel", ""));
        get("/news/collect", auth("tid", "1", "nid", "5"));
        // The message screen has three tabs and the collect screen one list tab; data for each was
        // set up above.
        FragmentActivity[] screens = {start(WoMsgActivity.class), start(WoCollectActivity.class)};
        int[][] tabs = {{R.id.tabLayout0, R.id.tabLayout1, R.id.tabLayout2}, {R.id.tabLayout0}};
        for (int i = 0; i < screens.length; i++) {
            for (int tab : tabs[i]) {
                switchTabs(screens[i], tab);
                ListView list = screens[i].findViewById(R.id.listView);
                // The list must show rows both before the pull and after it, so every adapter is
                // told of its reloaded data.
                row(list, 0);
                pull(screens[i].findViewById(R.id.swipeLayout));
                layOut(list);
                row(list, 0);
            }
        }
    }

    @Test
    public void repliesAfterLeavingATabOfMessagesOrCollectsAreDropped() {
        loginNewUser();
        WoMsgActivity msg = start(WoMsgActivity.class);
        WoCollectActivity collect = start(WoCollectActivity.class);
        // Lets the first loads of both screens be answered before the server goes down.
        answered();
        SERVER.down(true);
        // With the server down, each tab's request fails while the tabs keep changing.
        switchTabs(msg, R.id.tabLayout1, R.id.tabLayout2, R.id.tabLayout0, R.id.tabLayout1);
        switchTabs(collect, R.id.tabLayout1, R.id.tabLayout0, R.id.tabLayout1);
        // Delivers the failures once the taps are done.
        answered();
        // Each of the two failure wordings was shown at least once.
        assertTrue(ShadowToast.showedToast("获得数据失败"));
        assertTrue(ShadowToast.showedToast("获取数据失败"));
    }

    /** Hands the shown tab's fragment the reply to a request: a 200 whose body is an error page. */
    private static void answerWithAPage(FragmentActivity screen, int request) {
        // The fragment's Handler is read by field name from whichever fragment currently fills
        // contentLayout.
        Handler handler = ReflectionHelpers.getField(screen.getSupportFragmentManager().findFragmentById(R.id.contentLayout), "handler");
        // The message's what is the request code and its obj is the body, here an HTML page rather
        // than JSON.
        handler.obtainMessage(request, 100, 0, "<html><body>502 Bad Gateway</body></html>").sendToTarget();
        idle();
    }

    @Test
    public void repliesThatAreNotJsonChangeNothing() {
        loginNewUser();
        WoMsgActivity msg = start(WoMsgActivity.class);
        WoCollectActivity collect = start(WoCollectActivity.class);
        answerWithAPage(msg, 101);
        switchTabs(msg, R.id.tabLayout1);
        answerWithAPage(msg, 100);
        answerWithAPage(msg, 101);
        switchTabs(msg, R.id.tabLayout2);
        answerWithAPage(msg, 0);
        answerWithAPage(collect, 0);
        switchTabs(collect, R.id.tabLayout1);
        answerWithAPage(collect, 0);
        // No toast at all: a reply that is not JSON changes nothing and shows no message, on any
        // tab.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void collectedGifCellsShowTheirOwnGifThroughScrollsAndAPull() {
        loginNewUser();
        // Twelve GIFs are collected, ids 36 to 47, more than one screen of cells.
        for (int nid = 36; nid <= 47; nid++) {
            get("/news/collect", auth("tid", "1", "nid", "" + nid));
        }
        // The engine's map of running loads, read by reflection; it is empty of new keys once
        // every load has ended.
        Map<?, ?> loads = ReflectionHelpers.getField(ReflectionHelpers.getField(Glide.get(RuntimeEnvironment.getApplication()), "engine"), "jobs");
        Set<Object> earlier = new HashSet<>(loads.keySet()); // loads of earlier tests, whose replies went with their looper
        WoCollectActivity collect = start(WoCollectActivity.class);
        switchTabs(collect, R.id.tabLayout1);
        GridView grid = collect.findViewById(R.id.gridView);
        // Waits for the cells to show and for every load started here to end.
        idleUntil("the GIFs", () -> grid.getChildCount() > 0 && earlier.containsAll(loads.keySet()));
        grid.scrollListBy(grid.getHeight()); // down and back at once: the top cells come back while the loads of the rows below still run
        grid.scrollListBy(-grid.getHeight());
        idleUntil("the late loads", () -> earlier.containsAll(loads.keySet()));
        for (int i = 0; i < grid.getChildCount(); i++) {
            // The item behind each visible cell, by its adapter position.
            String gif = ((SZSCD.Item) grid.getItemAtPosition(grid.getFirstVisiblePosition() + i)).gif;
            Bitmap shown = ((GlideBitmapDrawable) ((ImageView) grid.getChildAt(i).findViewById(R.id.mingXingNewsHeadView)).getDrawable()).getBitmap();
            // Each GIF's name ends in its width and height, so a bitmap of another size in a cell
            // means it shows a neighbour's GIF.
            assertTrue(gif, gif.endsWith("_" + shown.getWidth() + "x" + shown.getHeight() + ".gif"));
        }

        // After a pull and a scroll, the grid still lays out a first cell.
        pull(collect.findViewById(R.id.swipeLayout));
        grid.scrollListBy(grid.getHeight());
        row(grid, 0);
    }
}
