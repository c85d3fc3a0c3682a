/*
 * Walks through the app's login jobs with Robolectric against the API server set up in
 * JobTestBase. It covers relaunch, guest browsing, third-party logins on the start screen and
 * inside the app, phone login, registration and password reset by verification code, star picking,
 * the article page's login prompt, and the home tabs. A sharesdk.<platform>.user system property
 * gives the platform's user as an id and a name. With none set, the Wechat login is refused. Tests
 * click views, wait on the main looper for a login or toast, then check the next activity, saved
 * settings and server state.
 */
package com.ys.js;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ys.data.GoD;
import com.ys.data.LoginD;
import com.ys.http.OkHttpUtils;

import java.io.IOException;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.OkHttpClient;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginJobsTest extends JobTestBase {

    @After
    public void signOutPlatforms() {
        // Clears every platform user that a test may have set, so no login carries over into the
        // next test.
        for (String name : new String[] {"QQ", "SinaWeibo", "Wechat"}) {
            System.clearProperty("sharesdk." + name + ".user");
        }
    }

    private static String md5(String s) throws Exception {
        // Signum 1 keeps the digest positive and %032x pads with zeros, so a digest starting with
        // a zero byte still gives 32 hex digits.
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))));
    }

    /** A phone account made through the API (as job 5 makes one). */
    private static void register(String mobile, String pass) throws Exception {
        get("/user/getVerification", "mobile", mobile);
        // The password goes to the server as its MD5 hex, as in the login calls below, and the
        // code is the one the server issued for the number.
        post("/user/regByMobile", "mobile", mobile, "code", SERVER.verificationCode(mobile), "pass", md5(pass));
    }

    private static boolean toast(String text) {
        // Only the latest toast counts, so each check must follow the action that shows it.
        return text.equals(ShadowToast.getTextOfLatestToast());
    }

    private static void type(Object screen, int id, String text) {
        // Dialogs and activities both look views up by id, so one helper serves both kinds of
        // screen.
        EditText edit = screen instanceof Dialog ? ((Dialog) screen).findViewById(id) : ((Activity) screen).findViewById(id);
        edit.setText(text);
    }

    /** The app's saved settings hold no plain password. */
    private static void keptNowhere(String pass) {
        // Mode 0 is MODE_PRIVATE; the check fails if any saved value equals the plain password.
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("AppInfo", 0).getAll().containsValue(pass));
    }

    /** Runs the step with every request of the app failing as with no network. */
    private static void offline(Runnable step) throws Exception {
        Field client = OkHttpUtils.class.getDeclaredField("client");
        client.setAccessible(true);
        Object online = client.get(OkHttpUtils.getInstance());
        // Every call through the replaced client fails with an IOException before reaching the
        // network.
        client.set(OkHttpUtils.getInstance(), new OkHttpClient.Builder().addInterceptor(chain -> {
            throw new IOException("offline");
        }).build());
        try {
            step.run();
        } finally {
            // Restored in finally, so a failing step does not leave later tests offline.
            client.set(OkHttpUtils.getInstance(), online);
        }
    }

    // Job 1: the launcher logs a returning user in again from the saved LOGIN_TYPE; one who logged in before goes to GoActivity.
    @Test
    public void launchLogsInAgain() {
        System.setProperty("sharesdk.SinaWeibo.user", "wb-launch,微博用户");
        // Creates the Weibo account on the server first, so the launch finds a user to log back
        // in.
        post("/user/login", "name", "微博用户", "type", "2", "unicode", "A_wb-launch", "header", "");
        // The saved type 2 is what makes the launcher log in by Weibo without a click.
        JsApp.xs.setValue(JsApp.LOGIN_TYPE, 2);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        idleUntil("login", JsApp::isLogin);
        assertEquals("微博用户", JsApp.loginD.data.user_name);
        assertEquals(GoActivity.class.getName(), nextStarted(login));
        assertTrue(login.isFinishing());
    }

    // Job 2
    @Test
    public void guestBrowses() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The guest entry starts the home page at once, so nothing is waited for.
        login.findViewById(R.id.loginSbView).performClick();
        assertEquals(HomePageActivity.class.getName(), nextStarted(login));
        assertTrue(login.isFinishing());
        assertFalse(JsApp.isLogin());
    }

    // Job 3, and the start screen's account is the one that the in-app logins ("A_" + id) reach.
    @Test
    public void startScreenThirdPartyLogin() {
        System.setProperty("sharesdk.QQ.user", "qq-start,QQ用户");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.loginQQView).performClick();
        idleUntil("login", JsApp::isLogin);
        assertEquals(HomePageActivity.class.getName(), nextStarted(login));
        // A QQ login on the start screen saves type 1 for the next launch.
        assertEquals(1, JsApp.xs.getIValue(JsApp.LOGIN_TYPE, -1));
        // Logging in again with type 1 and unicode A_ plus the QQ id returns the same uid, so the
        // start screen and in-app logins share one account.
        LoginD inApp = new Gson().fromJson(post("/user/login", "name", "QQ用户", "type", "1", "unicode", "A_qq-start", "header", ""), LoginD.class);
        assertEquals(inApp.data.uid, JsApp.loginD.data.uid);
    }

    // Job 3's error paths: a refused authorisation, and a login request that fails.
    @Test
    public void startScreenLoginFailures() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // No Wechat user is set yet, so the platform refuses authorisation.
        login.findViewById(R.id.loginWechatView).performClick();
        idleUntil("refusal", () -> toast("授权异常"));
        System.setProperty("sharesdk.Wechat.user", "wx-offline,离线");
        // Now the platform answers, but the login request to the server fails.
        offline(() -> {
            login.findViewById(R.id.loginWechatView).performClick();
            idleUntil("failure", () -> toast("登录失败"));
        });
        assertFalse(JsApp.isLogin());
        // Neither failure starts another screen.
        assertNull(nextStarted(login));
    }

    // Job 4, then the next launch of a phone user: the launcher opens the phone login with the saved account.
    @Test
    public void phoneLoginAndRelaunch() throws Exception {
        register("13988010001", "secret1");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.loginPhoneView).performClick();
        // The intent that LoginActivity started is reused, so its extras reach PhoneLoginActivity
        // as in the app.
        Intent phoneIntent = shadowOf(login).getNextStartedActivity();
        PhoneLoginActivity phone = Robolectric.buildActivity(PhoneLoginActivity.class, phoneIntent).setup().get();
        type(phone, R.id.accEditView, "13988010001");
        type(phone, R.id.psdEditView, "secret1");
        phone.findViewById(R.id.loginView).performClick();
        idleUntil("login", JsApp::isLogin);
        assertEquals(GoActivity.class.getName(), nextStarted(phone));
        // Phone logins save type 4.
        assertEquals(4, JsApp.xs.getIValue(JsApp.LOGIN_TYPE, -1));
        keptNowhere("secret1");

        // A fresh launch with type 4 saved goes straight to the phone login.
        LoginActivity relaunch = Robolectric.buildActivity(LoginActivity.class).setup().get();
        phoneIntent = shadowOf(relaunch).getNextStartedActivity();
        assertEquals(PhoneLoginActivity.class.getName(), phoneIntent.getComponent().getClassName());
        phone = Robolectric.buildActivity(PhoneLoginActivity.class, phoneIntent).setup().get();
        // The account field is prefilled from the saved number.
        assertEquals("13988010001", ((TextView) phone.findViewById(R.id.accEditView)).getText().toString());
    }

    // Job 4's checks; a refused login leaves the app logged out.
    @Test
    public void phoneLoginChecks() throws Exception {
        register("13988010002", "secret2");
        PhoneLoginActivity phone = Robolectric.buildActivity(PhoneLoginActivity.class).setup().get();
        // Four local checks in order: empty number, a 7-digit number, empty password and a
        // 5-character password; each toast is checked right after the click, so none waits on the
        // server.
        String[][] cases = {{"", "secret2", "电话号码不能为空"}, {"1398801", "secret2", "电话号码长度不合法"},
                {"13988010002", "", "密码不能为空"}, {"13988010002", "12345", "密码太短"}};
        for (String[] c : cases) {
            type(phone, R.id.accEditView, c[0]);
            type(phone, R.id.psdEditView, c[1]);
            phone.findViewById(R.id.loginView).performClick();
            // The expected text doubles as the failure message, naming the case that broke.
            assertTrue(c[2], toast(c[2]));
        }
        // The number from the last case is still in its field, so only the password changes, and
        // the server refuses it.
        type(phone, R.id.psdEditView, "wrong-pass");
        phone.findViewById(R.id.loginView).performClick();
        idleUntil("refusal", () -> toast("登录失败"));
        assertFalse(JsApp.isLogin());
        assertNull(nextStarted(phone));
    }

    // Job 5: a code is sent, a wrong one is refused, the right one registers and logs in.
    @Test
    public void registerByPhone() {
        PhoneLoginActivity phone = Robolectric.buildActivity(PhoneLoginActivity.class).setup().get();
        phone.findViewById(R.id.registerView).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The register option opens the account dialog titled 注册账号.
        assertEquals("注册账号", ((TextView) dialog.findViewById(R.id.titleView)).getText().toString());
        type(dialog, R.id.accEditView, "13988010003");
        dialog.findViewById(R.id.getVerView).performClick();
        // Requesting a code makes the server issue one, which verificationCode reads back.
        idleUntil("code", () -> toast("验证码申请已提交"));
        String code = SERVER.verificationCode("13988010003");
        // Appending a digit makes a code that cannot match.
        type(dialog, R.id.verEditView, code + "0");
        type(dialog, R.id.psdEditView, "secret3");
        dialog.findViewById(R.id.subView).performClick();
        idleUntil("refusal", () -> toast("验证码错误"));
        assertFalse(JsApp.isLogin());
        type(dialog, R.id.verEditView, code);
        dialog.findViewById(R.id.subView).performClick();
        idleUntil("registration", JsApp::isLogin);
        // After registration the phone login goes to the home page and closes.
        assertEquals(HomePageActivity.class.getName(), nextStarted(phone));
        assertTrue(phone.isFinishing());
        // Only the number is saved under ACCOUNT; keptNowhere checks that the password is not.
        assertEquals("13988010003", JsApp.xs.getSValue("ACCOUNT", ""));
        keptNowhere("secret3");
    }

    // Job 6: the new password is the one that the server takes.
    @Test
    public void resetPassword() throws Exception {
        register("13988010004", "oldpass");
        PhoneLoginActivity phone = Robolectric.buildActivity(PhoneLoginActivity.class).setup().get();
        // The forgotten-password dialog uses the same field ids as the register dialog.
        phone.findViewById(R.id.forPsdView).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        type(dialog, R.id.accEditView, "13988010004");
        dialog.findViewById(R.id.getVerView).performClick();
        idleUntil("code", () -> toast("验证码申请已提交"));
        type(dialog, R.id.verEditView, SERVER.verificationCode("13988010004"));
        type(dialog, R.id.psdEditView, "newpass");
        dialog.findViewById(R.id.subView).performClick();
        // A successful reset also logs the user in.
        idleUntil("reset", JsApp::isLogin);
        assertEquals(GoActivity.class.getName(), nextStarted(phone));
        // The server answers code 1 to the new password and code 0 to the old one.
        assertTrue(post("/user/login", "type", "5", "unicode", "13988010004", "pass", md5("newpass")).contains("\"code\":1"));
        assertTrue(post("/user/login", "type", "5", "unicode", "13988010004", "pass", md5("oldpass")).contains("\"code\":0"));
    }

    // Jobs 5 and 6's checks: an empty code is refused; a failed request is shown and the dialog stays.
    @Test
    public void accountDialogFailures() throws Exception {
        PhoneLoginActivity phone = Robolectric.buildActivity(PhoneLoginActivity.class).setup().get();
        phone.findViewById(R.id.registerView).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        type(dialog, R.id.accEditView, "13988010005");
        type(dialog, R.id.psdEditView, "secret5");
        // Submitting without a code is refused on the device before any request.
        dialog.findViewById(R.id.subView).performClick();
        assertTrue(toast("验证码不能为空"));
        // Any six digits will do, since the request fails before reaching the server.
        type(dialog, R.id.verEditView, "123456");
        offline(() -> {
            dialog.findViewById(R.id.subView).performClick();
            idleUntil("failure", () -> toast("登录失败"));
        });
        // The dialog stays open after the failure.
        assertTrue(dialog.isShowing());
        assertFalse(JsApp.isLogin());
    }

    // Job 7: select, 换一批, select again, GO; the chosen stars are followed on the server.
    @Test
    public void pickRecommendedStars() {
        // Star picking needs a logged-in user, and the follows are checked with auth below.
        loginNewUser();
        GoActivity go = Robolectric.buildActivity(GoActivity.class).setup().get();
        GridView grid = go.findViewById(R.id.gridView);
        // More than two items are needed for the clicks on positions 1 and 2.
        idleUntil("stars", () -> grid.getAdapter().getCount() > 2);
        // Kept so that the new batch can be told apart by the identity of its first item.
        Object before = grid.getAdapter().getItem(0);
        // A pick from the first batch, before 换一批 replaces the grid's items.
        grid.performItemClick(null, 0, 0);
        go.findViewById(R.id.changeView).performClick();
        idleUntil("another batch", () -> grid.getAdapter().getCount() > 2 && grid.getAdapter().getItem(0) != before);
        grid.performItemClick(null, 1, 0);
        grid.performItemClick(null, 2, 0);
        // Ids are read after the clicks, from the batch now shown.
        int a = ((GoD.Item) grid.getAdapter().getItem(1)).id;
        int b = ((GoD.Item) grid.getAdapter().getItem(2)).id;
        go.findViewById(R.id.goView).performClick();
        idleUntil("home", go::isFinishing);
        assertEquals(HomePageActivity.class.getName(), nextStarted(go));
        String mine = get("/star/catstar", auth());
        // The trailing comma stops id 1 from matching inside "id":12, for example.
        assertTrue(mine, mine.contains("\"id\":" + a + ",") && mine.contains("\"id\":" + b + ","));
    }

    // Job 8: a guarded action's login screen logs in and closes.
    @Test
    public void inAppLogin() {
        System.setProperty("sharesdk.Wechat.user", "wx-inapp,微信用户");
        ThirdLoginActivity third = Robolectric.buildActivity(ThirdLoginActivity.class).setup().get();
        third.findViewById(R.id.wechatLoginLayout).performClick();
        idleUntil("login", JsApp::isLogin);
        // The in-app screen confirms with 登录成功 and closes instead of opening another screen.
        assertTrue(toast("登录成功"));
        assertTrue(third.isFinishing());
        assertEquals("微信用户", JsApp.loginD.data.user_name);
        // Wechat logins save type 3.
        assertEquals(3, JsApp.xs.getIValue(JsApp.LOGIN_TYPE, -1));
    }

    // Job 9: the article page's alert asks for a login; after it the page loads again with the user's token.
    @Test
    public void articleLoginPrompt() {
        System.setProperty("sharesdk.QQ.user", "qq-article,看文章的人");
        // The article URL is the API base with /api replaced by /page/news?id=1.
        String url = SERVER.baseUrl().replace("/api", "/page/news?id=1");
        Intent intent = new Intent().putExtra("ID", "1").putExtra("NEWSURL", url);
        NewsActivity news = Robolectric.buildActivity(NewsActivity.class, intent).setup().get();
        WebView web = news.findViewById(R.id.newsactivity_wv_view);
        // A page alert whose message is login is what asks for a login.
        shadowOf(web).getWebChromeClient().onJsAlert(web, url, "login", new JsResult(result -> { }));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ThirdLoginDialog);
        dialog.findViewById(R.id.qqLoginLayout).performClick();
        idleUntil("login", JsApp::isLogin);
        assertFalse(dialog.isShowing());
        // The page reloads with uid and userToken joined by &, since the URL already has a query:
        // ?id=1&uid=...&userToken=....
        assertEquals(url + "&uid=" + JsApp.loginD.data.uid + "&userToken=" + JsApp.loginD.data.user_token,
                shadowOf(web).getLastLoadedUrl());
    }

    // Job 9: the prompt's phone option opens the phone login and answers the page's alert, so its script goes on.
    @Test
    public void articleLoginPromptByPhoneAnswersThePage() {
        String url = SERVER.baseUrl().replace("/api", "/page/news?id=1");
        NewsActivity news = Robolectric.buildActivity(NewsActivity.class, new Intent().putExtra("ID", "1").putExtra("NEWSURL", url)).setup().get();
        WebView web = news.findViewById(R.id.newsactivity_wv_view);
        AtomicBoolean answered = new AtomicBoolean();
        // The JsResult's callback records that the page's alert was answered.
        shadowOf(web).getWebChromeClient().onJsAlert(web, url, "login", new JsResult(result -> answered.set(true)));
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.phoneLoginLayout).performClick();
        // The phone option opens PhoneLoginActivity1, not the start screen's PhoneLoginActivity.
        assertEquals(PhoneLoginActivity1.class.getName(), nextStarted(news));
        assertFalse(dialog.isShowing());
        assertTrue(answered.get());

        answered.set(false); // the prompt closed by the back key answers it too
        shadowOf(web).getWebChromeClient().onJsAlert(web, url, "login", new JsResult(result -> answered.set(true)));
        ShadowDialog.getLatestDialog().onBackPressed();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(answered.get());
    }

    // Job 10: the in-app login screen's phone option; the phone login returns to the screen that asked.
    @Test
    public void inAppPhoneLogin() throws Exception {
        register("13988010006", "secret6");
        ThirdLoginActivity third = Robolectric.buildActivity(ThirdLoginActivity.class).setup().get();
        third.findViewById(R.id.phoneLoginLayout).performClick();
        Intent intent = shadowOf(third).getNextStartedActivity();
        // ThirdLoginActivity hands over to the phone login and closes at once.
        assertTrue(third.isFinishing());
        PhoneLoginActivity1 phone = Robolectric.buildActivity(PhoneLoginActivity1.class, intent).setup().get();
        type(phone, R.id.accEditView, "13988010006");
        type(phone, R.id.psdEditView, "secret6");
        phone.findViewById(R.id.loginView).performClick();
        idleUntil("login", JsApp::isLogin);
        assertTrue(phone.isFinishing());
        // PhoneLoginActivity1 starts nothing, so the screen below it shows again.
        assertNull(nextStarted(phone));
        // This phone login also saves the number under ACCOUNT.
        assertEquals("13988010006", JsApp.xs.getSValue("ACCOUNT", ""));
        keptNowhere("secret6");
    }

    // Job 11: the star list reaches JsApp.mxkD; the tabs show their sections; a guest's 我 asks for a login.
    @Test
    public void homeTabs() {
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        // The star list arrives from the server after setup, so the test waits for JsApp.mxkD.
        idleUntil("star list", () -> JsApp.mxkD != null);
        assertFalse(JsApp.mxkD.data.topStar.isEmpty());
        // Tab 0 comes last, so the check also covers a switch back to the first section from
        // another one.
        int[] tabs = {R.id.menuLayout1, R.id.menuLayout2, R.id.menuLayout3, R.id.menuLayout0};
        Class<?>[] shown = {XingBaPiFragment.class, MingXingQuanFragment.class, FansGroupFragment.class, XingBaGuaFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            home.findViewById(tabs[i]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Fragment f = home.getSupportFragmentManager().findFragmentById(R.id.contentLayout);
            assertEquals(shown[i], f.getClass());
        }
        home.findViewById(R.id.menuLayout4).performClick();
        // For a guest, the 我 tab starts the in-app login instead of showing a section.
        assertEquals(ThirdLoginActivity.class.getName(), nextStarted(home));
        loginNewUser();
        // Once logged in, the same tab shows WoFragment.
        home.findViewById(R.id.menuLayout4).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(WoFragment.class, home.getSupportFragmentManager().findFragmentById(R.id.contentLayout).getClass());
    }
}
