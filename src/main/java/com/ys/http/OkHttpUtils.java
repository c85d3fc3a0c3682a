/*
 * Builds OkHttp requests from a URL and a ParamBody and runs them asynchronously on one shared
 * client. GET requests put the GET params in the query string. POST requests also put the GET
 * params in the query string, and send the POST params and files in the body. The result is posted
 * to the caller's Handler as a Message, so the callback code runs on that Handler's thread rather
 * than on OkHttp's worker thread.
 */
package com.ys.http;

import android.os.Handler;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 网络请求(OkHttp)。每个请求只回复一次，以Message发到Handler所在的线程：
 * what为调用时给的请求号，arg1为HttpConst.ACTION_SUCCESS(obj为返回的文本)或HttpConst.ACTION_FAIL。
 */
public class OkHttpUtils {
    /**
     * Created lazily on the first getInstance call; the synchronized getter keeps two threads from
     * creating two instances.
     */
    private static OkHttpUtils instance = null;
    /**
     * A single client is shared by every request, so connections and the dispatcher are reused.
     */
    private OkHttpClient client = new OkHttpClient();

    public static synchronized OkHttpUtils getInstance() {
        if (instance == null) {
            instance = new OkHttpUtils();
        }
        return instance;
    }

    /**
     * Replies with request number 0, so a caller using this form cannot tell concurrent requests
     * apart by what.
     */
    public void getParamBody(Handler handler, String url, ParamBody paramBody) {
        getParamBody(handler, 0, url, paramBody);
    }

    public void getParamBody(Handler handler, int what, String url) {
        getParamBody(handler, what, url, new ParamBody());
    }

    public void getParamBody(Handler handler, int what, String url, ParamBody paramBody) {
        HttpUrl httpUrl = buildUrl(url, paramBody);
        // A null here means HttpUrl.parse rejected the URL. The failure is reported through the
        // same Handler message path, not thrown.
        if (httpUrl == null) {
            reply(handler, what, HttpConst.ACTION_FAIL, null);
            return;
        }
        send(handler, what, new Request.Builder().url(httpUrl).build());
    }

    public void postParamBody(Handler handler, String url, ParamBody paramBody) {
        postParamBody(handler, 0, url, paramBody);
    }

    public void postParamBody(Handler handler, int what, String url, ParamBody paramBody) {
        HttpUrl httpUrl = buildUrl(url, paramBody);
        if (httpUrl == null) {
            reply(handler, what, HttpConst.ACTION_FAIL, null);
            return;
        }
        RequestBody body;
        // With no files the body is URL-encoded form data. Any file switches the whole body to
        // multipart/form-data.
        if (paramBody.fileParams.isEmpty()) {
            FormBody.Builder builder = new FormBody.Builder();
            for (StringParam param : paramBody.postParams) {
                // A null value is sent as an empty string instead of being dropped.
                builder.add(param.key, param.str == null ? "" : param.str);
            }
            body = builder.build();
        } else {
            MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (StringParam param : paramBody.postParams) {
                builder.addFormDataPart(param.key, param.str == null ? "" : param.str);
            }
            for (FileParam param : paramBody.fileParams) {
                builder.addFormDataPart(param.key, param.file.getName(),
                        RequestBody.create(MediaType.parse("image/jpeg"), param.file));
            }
            body = builder.build();
        }
        send(handler, what, new Request.Builder().url(httpUrl).post(body).build());
    }

    private HttpUrl buildUrl(String url, ParamBody paramBody) {
        HttpUrl httpUrl = HttpUrl.parse(url);
        // A null ParamBody leaves the parsed URL without extra query parameters.
        if (httpUrl == null || paramBody == null) {
            return httpUrl;
        }
        HttpUrl.Builder builder = httpUrl.newBuilder();
        // Parameters are appended in insertion order, so a repeated key appears several times in
        // the query.
        for (StringParam param : paramBody.getParams) {
            builder.addQueryParameter(param.key, param.str);
        }
        return builder.build();
    }

    private void send(final Handler handler, final int what, Request request) {
        // enqueue returns at once. The callbacks run later on an OkHttp background thread, which
        // is why results go through the Handler.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                reply(handler, what, HttpConst.ACTION_FAIL, null);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // The body is read before the status is checked, so it is consumed in every
                    // case. On a non-2xx status that text is discarded.
                    String str = response.body().string();
                    if (response.isSuccessful()) {
                        reply(handler, what, HttpConst.ACTION_SUCCESS, str);
                    } else {
                        reply(handler, what, HttpConst.ACTION_FAIL, null);
                    }
                } catch (IOException e) {
                    reply(handler, what, HttpConst.ACTION_FAIL, null);
                } finally {
                    // Closing in finally releases the connection even when reading the body
                    // throws.
                    response.close();
                }
            }
        });
    }

    private void reply(Handler handler, int what, int action, String str) {
        // obtainMessage(what, arg1, arg2, obj) puts the action in arg1 and leaves arg2 at 0. The
        // text, or null on failure, goes in obj.
        handler.sendMessage(handler.obtainMessage(what, action, 0, str));
    }
}
