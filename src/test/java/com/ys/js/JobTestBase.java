package com.ys.js;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.viewpagerindicator.TabPageIndicator;
import com.ys.data.LoginD;
import com.ys.http.OkHttpUtils;
import com.ys.tools.T;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import okhttp3.Dispatcher;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import stub.api.ApiServer;

/**
 * Base of the job tests: one API server stand-in for the sandbox, whose address reaches the app
 * through js.api before U loads; a guest session before each test; waiting on the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTestBase {
    protected static final ApiServer SERVER;
    private static final AtomicInteger USERS = new AtomicInteger();
    private static final OkHttpClient HTTP = new OkHttpClient();

    static {
        try {
            SERVER = ApiServer.start(0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        System.setProperty("js.api", SERVER.baseUrl());
    }

    /** A guest, and Robolectric's own touch mode, which a test class may have changed before. */
    @Before
    public void guestSession() {
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        JsApp.loginD = null;
        JsApp.mxkD = null;
        JsApp.loginType = 0;
    }

    @After
    public void closeDialogs() {
        SERVER.down(false);
        T.closeProgressDialog();
    }

    /** Runs the main looper until the condition holds (the server answers off the main thread). */
    protected static void idleUntil(String what, BooleanSupplier condition) {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    /** A new third-party account, logged in as the app does it (JsApp.loginD from /user/login). */
    protected static LoginD loginNewUser() {
        int n = USERS.incrementAndGet();
        String json = post("/user/login", "name", "测试用户" + n, "type", "1", "unicode", "A_test" + n, "header", "");
        JsApp.loginD = new Gson().fromJson(json, LoginD.class);
        JsApp.loginType = 1;
        return JsApp.loginD;
    }

    /** A GET to the API server (path after /api), with name-value pairs; answers the body. */
    protected static String get(String path, String... params) {
        HttpUrl.Builder url = HttpUrl.get(SERVER.baseUrl() + path).newBuilder();
        for (int i = 0; i < params.length; i += 2) {
            url.addQueryParameter(params[i], params[i + 1]);
        }
        return call(new Request.Builder().url(url.build()).build());
    }

    /** A form POST to the API server (path after /api); answers the body. */
    protected static String post(String path, String... params) {
        FormBody.Builder body = new FormBody.Builder();
        for (int i = 0; i < params.length; i += 2) {
            body.add(params[i], params[i + 1]);
        }
        return call(new Request.Builder().url(SERVER.baseUrl() + path).post(body.build()).build());
    }

    private static String call(Request request) {
        try (Response response = HTTP.newCall(request).execute()) {
            return response.body().string();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The logged-in user's uid and userToken, as the app sends them. */
    protected static String[] auth(String... params) {
        String[] all = new String[params.length + 4];
        all[0] = "uid";
        all[1] = "" + JsApp.loginD.data.uid;
        all[2] = "userToken";
        all[3] = "" + JsApp.loginD.data.user_token;
        System.arraycopy(params, 0, all, 4, params.length);
        return all;
    }

    /** The shown TextView (or Button) under root whose text equals the given one, or null. */
    protected static TextView findText(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    protected static boolean shows(Activity activity, String text) {
        return findText(activity.getWindow().getDecorView(), text) != null;
    }

    /** The row at a position, scrolled into view and laid out there. */
    protected static View shownRow(AbsListView list, int position) {
        list.setSelection(position);
        idleUntil("row " + position + " in view", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return list.getFirstVisiblePosition() <= position && position <= list.getLastVisiblePosition();
        });
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** Runs the main looper until the app's requests on their way are answered, and handles the answers. */
    protected static void answered() {
        Dispatcher calls = requests();
        idleUntil("the answers", () -> calls.runningCallsCount() + calls.queuedCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits, the main looper left still, until each request that the app made has its answer queued there. */
    protected static void answersQueued() {
        Dispatcher calls = requests();
        for (int i = 0; i < 500 && calls.runningCallsCount() + calls.queuedCallsCount() > 0; i++) {
            LockSupport.parkNanos(20_000_000);
        }
    }

    private static Dispatcher requests() {
        return ReflectionHelpers.<OkHttpClient>getField(OkHttpUtils.getInstance(), "client").dispatcher();
    }

    /**
     * A layout pass of a list that is not measured again, as when its bottom edge moves by a pixel:
     * ListView throws here if its adapter's data changed without a notification.
     */
    protected static void layOut(View list) {
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom() - 1);
    }

    /** A pull on a list: the spinner shows and the layout calls its refresh listener, as once the user lets go. */
    protected static void pull(SwipeRefreshLayout swipe) {
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
    }

    /** The component of the next activity that the given one started, or null. */
    protected static String nextStarted(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null || intent.getComponent() == null ? null : intent.getComponent().getClassName();
    }

    /** HomePageActivity as the launcher opens it, its first tab showing the news channels. */
    protected static HomePageActivity home() {
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        idleUntil("the channels", () -> tabs(home).size() > 1);
        return home;
    }

    protected static ViewGroup tabRow(HomePageActivity home) {
        return (ViewGroup) ((TabPageIndicator) home.findViewById(R.id.xingbagua_indicator)).getChildAt(0);
    }

    /** The titles that the channel tab row shows. */
    protected static List<String> tabs(HomePageActivity home) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabRow(home).getChildCount(); i++) {
            titles.add(((TextView) tabRow(home).getChildAt(i)).getText().toString());
        }
        return titles;
    }

    /** Taps a channel's tab; answers the list of the page that it shows, once loaded. */
    protected static ListView openTab(HomePageActivity home, String title) {
        findText(tabRow(home), title).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = home.findViewById(R.id.xingbagua_viewPager);
        XingBaGuaBaseFragment page = (XingBaGuaBaseFragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
        ListView list = page.getView().findViewById(R.id.tuijian_listView);
        idleUntil("the channel " + title, () -> list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
        return list;
    }

    protected static String pageUrl(int id) {
        return SERVER.baseUrl().replace("/api", "") + "/page/news?id=" + id;
    }

    /** An article, opened with the extras that the feeds give. */
    protected static NewsActivity article(int id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsActivity.class)
                .putExtra("NEWSURL", pageUrl(id)).putExtra("ID", "" + id).putExtra("TITLE", "title");
        return Robolectric.buildActivity(NewsActivity.class, intent).setup().get();
    }

    protected static String loaded(NewsActivity a) {
        return shadowOf((WebView) a.findViewById(R.id.newsactivity_wv_view)).getLastLoadedUrl();
    }

    /** The page that the article loaded, as the server answers it. */
    protected static String pageHtml(NewsActivity a) throws IOException {
        try (InputStream in = new URL(loaded(a)).openStream()) {
            return new String(in.readAllBytes(), UTF_8);
        }
    }
}
