package com.velnono.core.net;

import java.util.Map;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Asynchronous form POST on RESTClient's shared OkHttpClient, with the same callback rules.
 */
public class HttpClient {

    private static final String TAG = HttpClient.class.getSimpleName();

    private static final MediaType FORM = MediaType.parse("application/x-www-form-urlencoded");

    private static HttpClient instance = null;

    private HttpClient() {
    }

    /**
     * Synchronized lazy singleton; it holds no state, since requests run on RESTClient's shared
     * client.
     */
    public static synchronized HttpClient getInstance() {
        if (instance == null) {
            instance = new HttpClient();
        }
        return instance;
    }

    /**
     * POSTs the params as key=value pairs joined with '&', NOT URL-encoded: CartFormActivity puts
     * the later item pairs into the value of "items[0][_id]", so they must reach the server as
     * they are.
     */
    public void post(String url, Map<String, String> params, HttpResultInterface result) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // "&" goes before every pair but the first, in map iteration order, e.g. {a=1, b=2}
            // gives "a=1&b=2".
            sb.append(sb.length() > 0 ? "&" : "").append(entry.getKey()).append('=').append(entry.getValue());
        }
        RequestBody body = RequestBody.create(FORM, sb.toString());
        RESTClient.enqueue(new HttpRequest("POST", url), new Request.Builder().url(url).post(body).build(), result);
    }
}
