/*
 * Appends query parameters to web page URLs. The Context overload adds the stored user id and
 * token and lets ParamsBuilder expand them into the full parameter set. It then passes the map to
 * the second overload, which sorts the keys and URL-encodes each pair.
 */
package com.dalterio.framework.url;

import android.content.Context;
import android.text.TextUtils;

import com.dalterio.framework.config.SdkPrefs;
import com.dalterio.framework.http.ParamsBuilder;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * 网页地址拼参
 */
public class UrlHelper {

    /**
     * 给 H5 地址加上 SDK 标准参数（应用、渠道、用户、签名）
     */
    public static String buildUrl(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            // A null or empty URL is returned unchanged, without reading preferences.
            return url;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", SdkPrefs.getUserId(context));
        params.put("access_token", SdkPrefs.getToken(context));
        return buildUrl(url, ParamsBuilder.build(context, params));
    }

    /**
     * base + ("?" 或 "&") + 编码后的 k=v&...
     */
    public static String buildUrl(String baseUrl, HashMap<String, String> params) {
        if (params == null || params.isEmpty()) {
            return baseUrl;
        }
        List<String> keys = new ArrayList<>(params.keySet());
        // Sorting gives a fixed output order regardless of HashMap iteration order.
        Collections.sort(keys);
        StringBuilder sb = new StringBuilder(baseUrl == null ? "" : baseUrl);
        // For example, "a.html" with {b=2, a=1} gives "a.html?a=1&b=2", while "a.html?x=0" gives
        // "a.html?x=0&a=1&b=2".
        boolean first = !sb.toString().contains("?");
        for (String k : keys) {
            String v = params.get(k);
            sb.append(first ? '?' : '&');
            first = false;
            sb.append(encode(k)).append('=').append(encode(v == null ? "" : v));
        }
        return sb.toString();
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this fallback to raw text is
            // not reached in practice.
            return s;
        }
    }
}
