/*
 * Runs the 我 tab's screens in Robolectric against the test server, one test per job. Most tests
 * log in a fresh user, open a screen from the tab or build it directly, tap its views, and then
 * check two things: what the screen shows, and what the server reports afterwards. The private
 * helpers open the tab, follow a tap into the activity it starts, wait for a toast text, and read
 * the user's info or followed stars back from the server. SERVER.down(true) makes requests fail,
 * which is how the error toasts are reached.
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
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ys.data.LoginD;
import com.ys.data.RhsjD;
import com.ys.data.Xbg_GifD;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Jobs 60-69 of 我: followed stars, level rules, invite code, medals, settings, log out, skin and events. */
public class WoSetJobsTest extends JobTestBase {

    /** The 我 tab of the home page, as the logged-in user opens it. */
    private static HomePageActivity woTab() {
        // setup() takes the activity through create, start and resume. The click on menuLayout4
        // switches to the tab. Idling the main looper runs whatever that click posted, so callers
        // find the tab's views in place.
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        home.findViewById(R.id.menuLayout4).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    /** Taps a view of the screen and starts the screen that it opens. */
    private static <A extends Activity> A open(Activity from, int viewId, Class<A> type) {
        // If the tap starts nothing, getNextStartedActivity returns null and the next line throws
        // a NullPointerException rather than failing the assertion.
        from.findViewById(viewId).performClick();
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // The screen is built from the very intent the tap produced, so extras such as ID reach it
        // as they would in the app.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void toast(String text) {
        // Only the latest toast is compared. If it already reads text when this is called, the
        // wait ends at once.
        idleUntil("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The logged-in user as the server has it now. */
    private static LoginD.Data info() {
        // Each call makes a fresh /user/info request, so it sees values that earlier taps stored
        // on the server.
        return new Gson().fromJson(get("/user/info", auth()), LoginD.class).data;
    }

    private static String likes() {
        // Only page 1 of the followed stars is read, and callers search its raw JSON text.
        return get("/Collect/getLikeStars", auth("p", "1"));
    }

    @Test
    public void job60_petStarsOpenAndUnfollowStarsAndNetStars() {
        // The user follows star 1 and net star 101 through the server before the screen opens. The
        // list then holds two rows plus a footer, three children in all.
        loginNewUser();
        get("/star/likestar", auth("id", "1"));
        get("/net_star/likenetstar", auth("id", "101"));
        WoPetStarActivity pets = open(woTab(), R.id.itemLayout3, WoPetStarActivity.class);
        ListView list = pets.findViewById(R.id.listView);
        idleUntil("the followed stars", () -> list.getChildCount() == 3);

        // Row 0 is the net star, opening XingBaGuaWangHongInfoActivity with ID 101. Row 1 is the
        // star, opening MingXingGeRenActivity with ID 1. The two kinds of row lead to different
        // screens.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent net = shadowOf(pets).getNextStartedActivity();
        assertEquals(XingBaGuaWangHongInfoActivity.class.getName(), net.getComponent().getClassName());
        assertEquals("101", net.getStringExtra("ID"));
        list.performItemClick(list.getChildAt(1), 1, 0);
        Intent star = shadowOf(pets).getNextStartedActivity();
        assertEquals(MingXingGeRenActivity.class.getName(), star.getComponent().getClassName());
        assertEquals("1", star.getStringExtra("ID"));
        list.performItemClick(list.getChildAt(2), 2, 0);   // the footer row
        assertNull(shadowOf(pets).getNextStartedActivity());
        SwipeRefreshLayout swipe = pets.findViewById(R.id.swipeLayout);
        // The pull reloads the same two follows. The list is laid out again before its children
        // are counted.
        pull(swipe);
        layOut(list);
        idleUntil("the stars pulled again", () -> list.getChildCount() == 3);

        // the net star is unfollowed as a net star, the star as a star
        list.getChildAt(0).findViewById(R.id.petView).performClick();
        // The adapter count includes the footer, so 2 means one followed star is left.
        idleUntil("the net star unfollowed", () -> list.getAdapter().getCount() == 2);
        assertEquals("已取消收藏", ShadowToast.getTextOfLatestToast());
        // The server must still hold star 1 and no longer net star 101, so the tap removed the
        // right kind of follow.
        assertTrue(likes().contains("\"id\":\"1\"") && !likes().contains("\"id\":\"101\""));
        list.getChildAt(0).findViewById(R.id.petView).performClick();
        // Once both are unfollowed the count is 1, the footer alone.
        idleUntil("the star unfollowed", () -> list.getAdapter().getCount() == 1);
        assertTrue(likes().contains("\"data\":[]"));

        // a failed page hides the footer and stops the spinner
        SERVER.down(true);
        // Only the footer row is left, so child 0 is its container and that container's first
        // child is the part shown while a page loads.
        View foot = ((ViewGroup) list.getChildAt(0)).getChildAt(0);
        // The idle scroll state is sent straight to the list's scroll listener through its shadow;
        // with the server down, this starts a page load that fails.
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // The footer shows at once, before any reply. It is hidden again only after the failure
        // toast.
        assertEquals(View.VISIBLE, foot.getVisibility());
        toast("获取数据失败");
        assertEquals(View.GONE, foot.getVisibility());
        // A pull while the server is still down must end with the spinner stopped.
        pull(swipe);
        idleUntil("the spinner stopped", () -> !swipe.isRefreshing());
    }

    @Test
    public void job61_levelRulesEachRowShowsItsOwnRule() {
        loginNewUser();
        WoUpgradeActivity upgrade = open(woTab(), R.id.itemLayout5, WoUpgradeActivity.class);
        ListView list = upgrade.findViewById(R.id.listView);
        // The expected rules are read straight from /user/getRule, and the screen's row count must
        // match their number.
        RhsjD rules = new Gson().fromJson(get("/user/getRule", auth()), RhsjD.class);
        idleUntil("the rules", () -> list.getCount() == rules.data.size());
        assertTrue(shows(upgrade, rules.data.get(0).title));

        // a row scrolled out and reused for another rule shows that rule
        View row = list.getAdapter().getView(0, null, list);
        View reused = list.getAdapter().getView(1, row, list);
        assertEquals(rules.data.get(1).title, ((TextView) reused.findViewById(R.id.title)).getText().toString());
        assertEquals(rules.data.get(1).desc, ((TextView) reused.findViewById(R.id.thingIntroduction)).getText().toString());
    }

    @Test
    public void job62_inviteCodeCopiedAndAFriendsRedeemedEmptyAndUnknownRefused() {
        // The first user exists only to supply a valid invitation code. The second login is the
        // one the screen uses.
        String friendCode = loginNewUser().data.invitation_code;
        LoginD me = loginNewUser();
        WoInviteActivity invite = open(woTab(), R.id.itemLayout8, WoInviteActivity.class);
        assertTrue(shows(invite, "我的邀请码：" + me.data.invitation_code));

        invite.findViewById(R.id.copyButton).performClick();
        assertEquals("邀请码已复制", ShadowToast.getTextOfLatestToast());
        ClipboardManager clipboard = (ClipboardManager) invite.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard holds the bare code, without the prefix the screen shows.
        assertEquals(me.data.invitation_code, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // Copying earns experience on the server. Here experience is compared as a string, so the
        // wait ends at anything but "0".
        idleUntil("the copy's experience", () -> !info().experience.equals("0"));

        EditText code = invite.findViewById(R.id.editView);
        invite.findViewById(R.id.sureView).performClick();
        // An empty code is refused on the spot, so this toast is checked without waiting; the
        // server's answers below are waited for.
        assertEquals("邀请码不能为空", ShadowToast.getTextOfLatestToast());
        code.setText("NOSUCHCODE");
        invite.findViewById(R.id.sureView).performClick();
        toast("邀请码无效");
        code.setText(friendCode);
        SERVER.down(true);
        invite.findViewById(R.id.sureView).performClick();
        toast("验证失败");
        SERVER.down(false);
        invite.findViewById(R.id.sureView).performClick();
        // The screen finishes itself on success. Only then are the toast and is_invited checked,
        // both in JsApp.loginD and on the server.
        idleUntil("the code redeemed", invite::isFinishing);
        assertEquals("验证成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, JsApp.loginD.data.is_invited);
        assertEquals(1, info().is_invited);
    }

    @Test
    public void job63_medalWallShowsTheThreeMedalsAndATapShowsItsTip() {
        loginNewUser();
        MedalWallActivity wall = open(woTab(), R.id.medalLayout, MedalWallActivity.class);
        assertTrue(shows(wall, "据说家") && shows(wall, "爆料达人") && shows(wall, "弹幕飞人"));

        GridView grid = wall.findViewById(R.id.gridView1);
        // Tapping the cell at index 2 shows a PopupWindow, which Robolectric records as the
        // application's latest popup.
        grid.performItemClick(grid.getChildAt(2), 2, 0);
        PopupWindow tip = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(tip.isShowing());
        assertEquals("在道听途说爆料次数高达90次并且验证都属于真实爆料",
                ((TextView) tip.getContentView().findViewById(R.id.tipTextView1)).getText().toString());
    }

    @Test
    public void job64_bindWeiboSwitchesTheAccountARefusedSignInDoesNot() {
        LoginD me = loginNewUser();
        WoSetActivity set = open(woTab(), R.id.itemLayout7, WoSetActivity.class);
        // Each settings row holds its own view with id button, so the row is found first and then
        // its button.
        Button weibo = set.findViewById(R.id.wo_set_item_1).findViewById(R.id.button);
        assertEquals("绑定", weibo.getText().toString());

        // With no sharesdk.SinaWeibo.user property the sign-in is refused. The uid and
        // JsApp.loginType 1 are left as they were.
        weibo.performClick();
        toast("授权异常");
        assertEquals(me.data.uid, JsApp.loginD.data.uid);
        assertEquals(1, JsApp.loginType);

        // The property gives the account the Weibo sign-in returns: an id and a user name joined
        // by a comma. It is cleared in finally, so no later test sees it, even if the click
        // throws.
        System.setProperty("sharesdk.SinaWeibo.user", "wb" + me.data.uid + ",微博星迷" + me.data.uid);
        try {
            weibo.performClick();
        } finally {
            System.clearProperty("sharesdk.SinaWeibo.user");
        }
        idleUntil("Weibo bound", () -> "已绑定".contentEquals(weibo.getText()));
        // Binding switches to another account: the uid changes, the user name is the Weibo one,
        // and the stored LOGIN_TYPE becomes 2.
        assertNotEquals(me.data.uid, JsApp.loginD.data.uid);
        assertEquals("微博星迷" + me.data.uid, JsApp.loginD.data.user_name);
        assertEquals(2, JsApp.xs.getIValue("LOGIN_TYPE", 0));
    }

    @Test
    public void job64_switchToPhoneShowsThePhoneAccountOnReturn() {
        loginNewUser();
        // LOGIN_TYPE is stored before the screen is built, so the WeChat row reads as bound from
        // the first frame.
        JsApp.xs.setValue(JsApp.LOGIN_TYPE, 3);   // signed in through WeChat
        ActivityController<WoSetActivity> screen = Robolectric.buildActivity(WoSetActivity.class).setup();
        Button wechat = screen.get().findViewById(R.id.wo_set_item_2).findViewById(R.id.button);
        Button phone = screen.get().findViewById(R.id.wo_set_item_3).findViewById(R.id.button);
        assertEquals("已绑定", wechat.getText().toString());

        phone.performClick();
        // Pausing and stopping mirror the phone login covering the screen. restart().resume()
        // later replays the return, after which the phone button must read bound and the WeChat
        // one unbound.
        screen.pause().stop();
        PhoneLoginActivity1 login = Robolectric.buildActivity(PhoneLoginActivity1.class, shadowOf(screen.get()).getNextStartedActivity()).setup().get();
        ((EditText) login.findViewById(R.id.accEditView)).setText("13800000003");
        ((EditText) login.findViewById(R.id.psdEditView)).setText("123456");
        login.findViewById(R.id.loginView).performClick();
        idleUntil("the phone login", login::isFinishing);
        screen.restart().resume();
        assertEquals("已绑定", phone.getText().toString());
        assertEquals("绑定", wechat.getText().toString());
    }

    @Test
    public void job65_danmuAndPushTurnOffAndBackOn() {
        loginNewUser();
        WoSetActivity set = Robolectric.buildActivity(WoSetActivity.class).setup().get();
        View danmu = set.findViewById(R.id.danMuLayout).findViewById(R.id.button);
        View push = set.findViewById(R.id.pushLayout).findViewById(R.id.button);

        SERVER.down(true);
        // The failed tap leaves the setting unchanged: the next tap, with the server up, still
        // turns danmu off.
        danmu.performClick();
        toast("修改失败");
        SERVER.down(false);
        danmu.performClick();
        toast("已关闭弹幕");
        // info() reads the server, so 0 and 1 prove the setting was stored and not only shown.
        assertEquals(0, info().is_tanmu);
        danmu.performClick();
        toast("已开启弹幕");
        assertEquals(1, info().is_tanmu);
        push.performClick();
        toast("已关闭推送");
        assertEquals(0, info().is_push);
        // Turning push off also updates the cached JsApp.loginD.
        assertEquals(0, JsApp.loginD.data.is_push);
    }

    /** Danmu turned off: the article page and the GIF channel fly none for the user; turned on, the article's come back. */
    @Test
    public void danmuTurnedOffFliesNoneOnArticlesAndGifs() throws Exception {
        LoginD me = loginNewUser();
        String mine = "我的弹幕" + me.data.uid;
        // A danmu of the user's own is posted on article 2 first, its text made unique by the uid,
        // so its absence and return can both be seen.
        post("/news/danmu", auth("tid", "1", "nid", "2", "content", mine));
        WoSetActivity set = Robolectric.buildActivity(WoSetActivity.class).setup().get();
        View danmu = set.findViewById(R.id.danMuLayout).findViewById(R.id.button);
        danmu.performClick();
        toast("已关闭弹幕");
        assertFalse(pageHtml(article(2)).contains(mine));

        ListView list = openTab(home(), "GIF");
        int at = 0;
        // Walks positions until the first Xbg_GifD item of the GIF channel.
        while (!(list.getItemAtPosition(at) instanceof Xbg_GifD)) {
            at++;
        }
        Xbg_GifD gif = (Xbg_GifD) list.getItemAtPosition(at);
        shownRow(list, at).findViewById(R.id.imageView).performClick();
        // For this user the GIF's danmu come back empty. The unauthenticated request for the same
        // id still has danmu, so the emptiness comes from the setting.
        idleUntil("the GIF's danmu", () -> gif.gifDanMu != null);
        assertTrue(gif.gifDanMu.data.isEmpty());
        assertFalse(get("/news/gifdanmu", "id", "" + gif.data.content_id).contains("\"data\":[]"));   // a guest sees them

        danmu.performClick();
        toast("已开启弹幕");
        assertTrue(pageHtml(article(2)).contains(mine));
    }

    @Test
    public void job66_feedbackSentAnEmptyOneRefused() {
        loginNewUser();
        WoSetActivity set = Robolectric.buildActivity(WoSetActivity.class).setup().get();
        FeedbackActivity feedback = open(set, R.id.feedbackLayout, FeedbackActivity.class);

        feedback.findViewById(R.id.subView).performClick();
        // An empty feedback is refused on the spot, without a request.
        assertEquals("反馈内容不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) feedback.findViewById(R.id.editText)).setText("希望多些演唱会的消息");
        ((EditText) feedback.findViewById(R.id.editPhoneText)).setText("13800000000");
        feedback.findViewById(R.id.subView).performClick();
        idleUntil("the feedback sent", feedback::isFinishing);
        assertEquals("谢谢你的反馈", ShadowToast.getTextOfLatestToast());
        // The server leaves a message for the user once the feedback arrives.
        assertTrue(get("/user/userMsg", auth("p", "1")).contains("你的反馈已收到"));
    }

    @Test
    public void job67_aboutShowsTheAppAndItsVersion() {
        loginNewUser();
        WoSetActivity set = Robolectric.buildActivity(WoSetActivity.class).setup().get();
        AboutActivity about = open(set, R.id.aboutLayout, AboutActivity.class);
        assertTrue(shows(about, about.getString(R.string.app_name)));
        assertTrue(shows(about, "版本 1.0"));
    }

    @Test
    public void job68_logOutClosesEveryScreenAndOpensTheStartScreenLoggedOut() {
        loginNewUser();
        HomePageActivity home = woTab();
        WoSetActivity set = open(home, R.id.itemLayout7, WoSetActivity.class);
        set.findViewById(R.id.exitLayout).performClick();
        // Both screens are finishing right after the click, with no wait.
        assertTrue(home.isFinishing() && set.isFinishing());
        // The default of 0 means a missing value would fail this check; log out stores -1.
        assertEquals(-1, JsApp.xs.getIValue("LOGIN_TYPE", 0));

        Intent start = shadowOf(set).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), start.getComponent().getClassName());
        // JsApp.loginD is checked after LoginActivity is built from the started intent, which is
        // the screen the user is left on.
        Robolectric.buildActivity(LoginActivity.class, start).setup();
        assertNull(JsApp.loginD);
    }

    @Test
    public void job69_skinAndEventsPagesOpenWhenStarted() {
        Context app = RuntimeEnvironment.getApplication();
        // resolveActivity finds both activities through the manifest. Once built, each must show
        // its title text.
        assertNotNull(app.getPackageManager().resolveActivity(new Intent(app, WoSkinActivity.class), 0));
        assertNotNull(app.getPackageManager().resolveActivity(new Intent(app, WoWonderfulActivity.class), 0));
        assertTrue(shows(Robolectric.buildActivity(WoSkinActivity.class).setup().get(), "皮肤"));
        assertTrue(shows(Robolectric.buildActivity(WoWonderfulActivity.class).setup().get(), "精彩活动"));
    }
}
