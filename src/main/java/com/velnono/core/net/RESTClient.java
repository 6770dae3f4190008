/*
 * Builds OkHttp requests for GET, PUT and DELETE and hands them to one shared OkHttpClient, which
 * runs them asynchronously. get and delete pass the params through withQuery, which appends them
 * to the URL, while put encodes them as a form body; getPath puts baseUrl in front of its path
 * first. Every verb ends in enqueue, which pairs the caller's HttpRequest record with the OkHttp
 * request and turns OkHttp's callback into onSuccess or onFailed.
 */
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

/**
 * Asynchronous GET / PUT / DELETE on OkHttp. GET and DELETE send the params as query parameters,
 * PUT as a form body. The callbacks run on OkHttp's thread: onSuccess(request, status, body
 * String) for a 2xx answer, otherwise onFailed.
 */
public class RESTClient {

    private static final String TAG = RESTClient.class.getSimpleName();

    /**
     * One client for RESTClient and HttpClient, so connections and threads are shared.
     */
    static final OkHttpClient HTTP_CLIENT = new OkHttpClient();

    /**
     * Only getPath uses this prefix, and it joins it by plain string concatenation, so one of the
     * two parts must supply the separating slash; get, put and delete ignore it.
     */
    private final String baseUrl;

    public RESTClient(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    /**
     * GET of baseUrl + path, so getPath("") requests the base URL, query string included.
     */
    public void getPath(String path, Map<String, String> params, HttpResultInterface result) {
        get(baseUrl + path, params, result);
    }

    public void get(String url, Map<String, String> params, HttpResultInterface result) {
        // The HttpRequest keeps the URL without the query, so callbacks and the error log show the
        // bare url while the request sent carries the params.
        enqueue(new HttpRequest("GET", url), new Request.Builder().url(withQuery(url, params)).get().build(), result);
    }

    public void put(String url, Map<String, String> params, HttpResultInterface result) {
        FormBody.Builder body = new FormBody.Builder();
        // A null params map gives an empty form body, which is still sent as a PUT.
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                body.add(entry.getKey(), entry.getValue());
            }
        }
        enqueue(new HttpRequest("PUT", url), new Request.Builder().url(url).put(body.build()).build(), result);
    }

    public void delete(String url, Map<String, String> params, HttpResultInterface result) {
        enqueue(new HttpRequest("DELETE", url), new Request.Builder().url(withQuery(url, params)).delete().build(), result);
    }

    private static HttpUrl withQuery(String url, Map<String, String> params) {
        // addQueryParameter percent-encodes keys and values and appends them after any query the
        // url already has, e.g. a url ending in ".../a?x=1" with y mapped to "2 3" ends in
        // "?x=1&y=2%203".
        HttpUrl.Builder builder = HttpUrl.parse(url).newBuilder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                builder.addQueryParameter(entry.getKey(), entry.getValue());
            }
        }
        return builder.build();
    }

    static void enqueue(final HttpRequest request, Request okRequest, final HttpResultInterface result) {
        HTTP_CLIENT.newCall(okRequest).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // -1 marks that no HTTP status exists because no response arrived.
                result.onFailed(request, -1, e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // The whole body is read into a String before the status check, so on success
                    // the callback receives it as the result object.
                    String body = response.body().string();
                    if (response.isSuccessful()) {
                        result.onSuccess(request, response.code(), body);
                    } else {
                        Log.e(TAG, request.getMethod() + " " + request.getUrl() + ": HTTP " + response.code());
                        result.onFailed(request, response.code(), new IOException("HTTP " + response.code()));
                    }
                } finally {
                    // Closing in finally frees the response's connection for the shared client
                    // even when a callback throws.
                    response.close();
                }
            }
        });
    }
}
