/*
 * Checks OkHttpUtils against a local HTTP server on a free port. One path echoes the request's
 * method, raw query, Content-Type and body on four lines, and another answers 404. Results reach a
 * Handler on Robolectric's main looper, which the test idles until exactly one reply arrives. It
 * then reads what, arg1 as success or failure, and obj as the body.
 */
package com.ys.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Requests reach the Handler once, as 100 with the body or 101, and carry their parameters where the callers put them. */
@RunWith(RobolectricTestRunner.class)
public class OkHttpUtilsTest {
    private HttpServer server;
    private String base;
    private final List<Message> replies = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper(), msg -> {
        // The looper recycles a message after handling it, so a copy is kept.
        replies.add(Message.obtain(msg));
        return true;
    });

    @Before
    public void startEcho() throws Exception {
        // Port 0 lets the system pick a free port, read back below into base.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // answers with the method, the query, the content type and the body it got
        server.createContext("/echo", ex -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = ex.getRequestBody()) {
                // The body is read fully before answering so that POST payloads can be echoed.
                in.transferTo(body);
            }
            byte[] out = (ex.getRequestMethod() + "\n" + ex.getRequestURI().getRawQuery() + "\n"
                    + ex.getRequestHeaders().getFirst("Content-Type") + "\n" + body).getBytes("UTF-8");
            ex.sendResponseHeaders(200, out.length);
            ex.getResponseBody().write(out);
            ex.close();
        });
        server.createContext("/missing", ex -> {
            // A length of -1 sends the 404 with no body.
            ex.sendResponseHeaders(404, -1);
            ex.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopEcho() {
        server.stop(0);
    }

    private Message awaitReply() throws InterruptedException {
        // Up to 500 rounds of idling plus 10 ms sleeps, about five seconds, since the answer is
        // posted from another thread; afterwards exactly one reply must be queued.
        for (int i = 0; i < 500 && replies.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(1, replies.size());
        return replies.remove(0);
    }

    @Test
    public void getCarriesItsParametersInTheQueryAndAnswersSuccess() throws Exception {
        ParamBody body = new ParamBody();
        // Non-ASCII text, a space and an ampersand test the query encoding: the space must become
        // %20 and the ampersand %26, not a separator.
        body.addGetParam("name", "王 菲&");
        body.addGetParam("p", 2);
        // 7 is the what value that the reply must carry back.
        OkHttpUtils.getInstance().getParamBody(handler, 7, base + "/echo", body);
        Message msg = awaitReply();
        assertEquals(7, msg.what);
        assertEquals(HttpConst.ACTION_SUCCESS, msg.arg1);
        String[] lines = msg.obj.toString().split("\n");
        assertEquals("GET", lines[0]);
        assertEquals("name=%E7%8E%8B%20%E8%8F%B2%26&p=2", lines[1]);
    }

    @Test
    public void failuresAnswerOnceWithTheSameWhat() throws Exception {
        OkHttpUtils.getInstance().getParamBody(handler, 5, base + "/missing");
        Message msg = awaitReply();
        assertEquals(5, msg.what);
        assertEquals(HttpConst.ACTION_FAIL, msg.arg1);
        // A 404 counts as failure and carries no body.
        assertNull(msg.obj);

        // With the server stopped the connection itself fails, and the overload without a what
        // value answers with 0.
        stopEcho();
        OkHttpUtils.getInstance().postParamBody(handler, base + "/echo", new ParamBody());
        msg = awaitReply();
        assertEquals(0, msg.what);
        assertEquals(HttpConst.ACTION_FAIL, msg.arg1);
    }

    @Test
    public void postSendsAFormBodyAndKeepsGetParametersInTheQuery() throws Exception {
        ParamBody body = new ParamBody();
        body.addGetParam("uid", "3");
        // Post parameters go in the body while get parameters stay in the URL query.
        body.addPostParam("content", "你好");
        body.addPostParam("type", 5);
        OkHttpUtils.getInstance().postParamBody(handler, 1, base + "/echo", body);
        String[] lines = awaitReply().obj.toString().split("\n");
        assertEquals("POST", lines[0]);
        assertEquals("uid=3", lines[1]);
        // Only the prefix is checked, since a charset may follow the media type.
        assertTrue(lines[2].startsWith("application/x-www-form-urlencoded"));
        assertEquals("content=%E4%BD%A0%E5%A5%BD&type=5", lines[3]);
    }

    @Test
    public void filesGoAsRepeatedMultipartParts() throws Exception {
        File a = File.createTempFile("photoA", ".jpg");
        File b = File.createTempFile("photoB", ".jpg");
        try (FileOutputStream out = new FileOutputStream(a)) {
            out.write("AAA".getBytes());
        }
        try (FileOutputStream out = new FileOutputStream(b)) {
            out.write("BBB".getBytes());
        }
        ParamBody body = new ParamBody();
        body.addGetParam("userToken", "t");
        body.addPostParam("photo[]", a);
        // The same key twice yields two parts, kept in the order added.
        body.addPostParam("photo[]", b);
        OkHttpUtils.getInstance().postParamBody(handler, 100, base + "/echo", body);
        String text = awaitReply().obj.toString();
        String[] lines = text.split("\n");
        assertEquals("userToken=t", lines[1]);
        assertTrue(lines[2].startsWith("multipart/form-data"));
        assertTrue(text.contains("name=\"photo[]\"; filename=\"" + a.getName() + "\""));
        assertTrue(text.contains("name=\"photo[]\"; filename=\"" + b.getName() + "\""));
        // The file contents appear in the body in the order the parts were added.
        assertTrue(text.indexOf("AAA") < text.indexOf("BBB"));
    }
}
