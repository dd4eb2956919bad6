/*
 * Volley request whose reply body is decoded by Gson into the given class. For GET, the params are
 * encoded into the url before the superclass sees it; otherwise they are returned from getParams
 * for Volley to send as a form. An optional progress dialog opens when the request is constructed
 * and closes when either success or error is delivered.
 */
package com.velrerio.volley;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 用 Gson 解析返回数据的请求。POST 以表单提交 params，GET 把 params 拼到地址后面；
 * loading 为 true 时请求期间显示加载框。
 */
public class GsonRequest<T> extends Request<T> {

    private final Gson gson = new Gson();

    private final Class<T> type;

    private final Map<String, String> params;

    private final Response.Listener<T> listener;

    private ProgressDialog progressDialog;

    public GsonRequest(int method, String url, Class<T> type, Map<String, String> params,
                       Response.Listener<T> listener, Response.ErrorListener errorListener,
                       Context context, boolean loading) {
        // The url must be final before the superclass constructor runs, which is why getUrl is
        // static.
        super(method, method == Method.GET ? getUrl(url, params) : url, errorListener);
        this.type = type;
        this.params = params;
        this.listener = listener;
        // A dialog needs an activity window, so other contexts get no dialog even when loading is
        // true.
        if (loading && context instanceof Activity) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("加载中...");
            progressDialog.show();
        }
    }

    /**
     * Example: "/list" with page=2 gives "/list?page=2", and "/list?a=1" gives "/list?a=1&page=2".
     * A url already ending in ? or & gets no extra separator. Keys and values are UTF-8 encoded,
     * and a null value is sent as empty.
     */
    private static String getUrl(String url, Map<String, String> params) {
        if (params == null || params.isEmpty()) {
            return url;
        }
        StringBuilder builder = new StringBuilder(url);
        if (!url.endsWith("?") && !url.endsWith("&")) {
            builder.append(url.contains("?") ? "&" : "?");
        }
        try {
            boolean first = true;
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (!first) {
                    builder.append("&");
                }
                first = false;
                builder.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append("=")
                        .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return builder.toString();
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        return params;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            // The charset comes from the Content-Type header. A reply whose JSON is the literal
            // null decodes to null, so listeners check for it.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            return Response.success(gson.fromJson(json, type), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException | JsonSyntaxException e) {
            // Bad JSON becomes a ParseError sent to the error listener instead of crashing.
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        dismissLoading();
        listener.onResponse(response);
    }

    @Override
    public void deliverError(VolleyError error) {
        dismissLoading();
        super.deliverError(error);
    }

    private void dismissLoading() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }
}
