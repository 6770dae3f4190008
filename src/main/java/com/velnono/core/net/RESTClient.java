package com.velnono.core.net;

import android.util.Log;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Asynchronous GET / PUT / DELETE on OkHttp. GET and DELETE send the params as query parameters
 * (added to any query string the url already has), PUT sends them as a form body. The callbacks
 * run on OkHttp's thread: onSuccess(request, status, body String) for a 2xx answer, otherwise
 * onFailed.
 */
public class RESTClient {

    private static final String TAG = RESTClient.class.getSimpleName();

    /**
     * One client for the whole app (RESTClient and HttpClient), so connections and threads are
     * shared.
     */
    static final OkHttpClient HTTP_CLIENT = new OkHttpClient();

    private final String baseUrl;

    public RESTClient(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    /**
     * GET of baseUrl + path. The path is appended as it is, so getPath("") requests the base URL,
     * query string included.
     */
    public void getPath(String path, Map<String, String> params, HttpResultInterface result) {
        get(baseUrl + (path != null ? path : ""), params, result);
    }

    public void get(String url, Map<String, String> params, HttpResultInterface result) {
        HttpRequest request = new HttpRequest("GET", url, params);
        HttpUrl httpUrl = withQuery(url, params);
        if (httpUrl == null) {
            invalidUrl(request, result);
            return;
        }
        enqueue(request, new Request.Builder().url(httpUrl).get().build(), result);
    }

    public void put(String url, Map<String, String> params, HttpResultInterface result) {
        HttpRequest request = new HttpRequest("PUT", url, params);
        HttpUrl httpUrl = url != null ? HttpUrl.parse(url) : null;
        if (httpUrl == null) {
            invalidUrl(request, result);
            return;
        }
        FormBody.Builder body = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                body.add(entry.getKey(), entry.getValue() != null ? entry.getValue() : "");
            }
        }
        enqueue(request, new Request.Builder().url(httpUrl).put(body.build()).build(), result);
    }

    public void delete(String url, Map<String, String> params, HttpResultInterface result) {
        HttpRequest request = new HttpRequest("DELETE", url, params);
        HttpUrl httpUrl = withQuery(url, params);
        if (httpUrl == null) {
            invalidUrl(request, result);
            return;
        }
        enqueue(request, new Request.Builder().url(httpUrl).delete().build(), result);
    }

    /**
     * The url with the params added as query parameters; null when the url is not an http(s) URL.
     */
    private static HttpUrl withQuery(String url, Map<String, String> params) {
        HttpUrl httpUrl = url != null ? HttpUrl.parse(url) : null;
        if (httpUrl == null || params == null || params.isEmpty()) {
            return httpUrl;
        }
        HttpUrl.Builder builder = httpUrl.newBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            builder.addQueryParameter(entry.getKey(), entry.getValue());
        }
        return builder.build();
    }

    /**
     * An unusable url fails at once, on the caller's thread, with status -1.
     */
    static void invalidUrl(HttpRequest request, HttpResultInterface result) {
        Log.e(TAG, "Invalid URL: " + request.getUrl());
        if (result != null) {
            result.onFailed(request, -1, new IOException("Invalid URL: " + request.getUrl()));
        }
    }

    /**
     * Sends the request on OkHttp's dispatcher and reports it to result (which may be null).
     */
    static void enqueue(final HttpRequest request, Request okRequest, final HttpResultInterface result) {
        HTTP_CLIENT.newCall(okRequest).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, "Request failed: " + request.getMethod() + " " + request.getUrl(), e);
                if (result != null) {
                    result.onFailed(request, -1, e);
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                int code = response.code();
                String body;
                try {
                    ResponseBody responseBody = response.body();
                    body = responseBody != null ? responseBody.string() : "";
                } catch (IOException e) {
                    Log.e(TAG, "Could not read the answer: " + request.getMethod() + " " + request.getUrl(), e);
                    if (result != null) {
                        result.onFailed(request, -1, e);
                    }
                    return;
                } finally {
                    response.close();
                }
                if (result == null) {
                    return;
                }
                if (response.isSuccessful()) {
                    result.onSuccess(request, code, body);
                } else {
                    result.onFailed(request, code, new IOException("HTTP " + code));
                }
            }
        });
    }
}
