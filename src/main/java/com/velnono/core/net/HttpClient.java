package com.velnono.core.net;

import java.nio.charset.Charset;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Asynchronous form POST on RESTClient's shared OkHttpClient, with the same callback rules.
 */
public class HttpClient {

    private static final String TAG = HttpClient.class.getSimpleName();

    private static final MediaType FORM = MediaType.parse("application/x-www-form-urlencoded");
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private static HttpClient instance = null;

    private HttpClient() {
    }

    public static synchronized HttpClient getInstance() {
        if (instance == null) {
            instance = new HttpClient();
        }
        return instance;
    }

    /**
     * POSTs the params as key=value pairs joined with '&', in the map's order and NOT URL-encoded:
     * CartFormActivity puts the later item pairs into the value of "items[0][_id]", so they must
     * reach the server as they are. A null value is sent as "key=".
     */
    public void post(String url, Map<String, String> params, HttpResultInterface result) {
        HttpRequest request = new HttpRequest("POST", url, params);
        HttpUrl httpUrl = url != null ? HttpUrl.parse(url) : null;
        if (httpUrl == null) {
            RESTClient.invalidUrl(request, result);
            return;
        }
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(entry.getKey()).append('=');
                if (entry.getValue() != null) {
                    sb.append(entry.getValue());
                }
            }
        }
        // bytes rather than a String, so OkHttp does not add "; charset=utf-8" to the content type
        RequestBody body = RequestBody.create(FORM, sb.toString().getBytes(UTF_8));
        RESTClient.enqueue(request, new Request.Builder().url(httpUrl).post(body).build(), result);
    }
}
