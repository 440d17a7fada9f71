/*
 * Parses a {code, msg, data} JSON envelope. A missing code becomes -1 and a missing msg becomes
 * "". Absent or JSON-null data becomes "", and body mirrors data. Malformed JSON throws
 * JSONException.
 */
package com.dalterio.framework.net;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 接口响应 {code, msg, data}
 */
public class ApiResponse {
    public int code;
    public String message;
    // data 的文本形式（对象为 JSON 文本，布尔为 "true"/"false"）
    public String data;
    // 与 data 相同
    public String body;

    public static ApiResponse parse(String json) throws JSONException {
        JSONObject jb = new JSONObject(json);
        ApiResponse response = new ApiResponse();
        response.code = jb.optInt("code", -1);
        response.message = jb.optString("msg", "");
        Object d = jb.opt("data");
        response.data = (d == null || d == JSONObject.NULL) ? "" : d.toString();
        response.body = response.data;
        return response;
    }
}
