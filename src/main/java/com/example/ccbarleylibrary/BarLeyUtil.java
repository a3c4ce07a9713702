/*
 * Validates and reads JSON replies from the server. getJsonObj checks the "result" field: "OK"
 * passes, "FAIL" throws ApiException with a server message, and any other value throws
 * ApiException("unknown error"). parseLianmaiJson runs the empty check and then this result check,
 * returning nothing. parseUserId runs only the empty check before reading userId.
 */
package com.example.ccbarleylibrary;

import android.text.TextUtils;

import com.bokecc.sskt.base.exception.ApiException;
import com.bokecc.sskt.base.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: json解析工具类
 */
public class BarLeyUtil {
    private static final String TAG = BarLeyUtil.class.getSimpleName();

    private BarLeyUtil() {
        // Throwing here means even a reflective call cannot create an instance.
        throw new UnsupportedOperationException();
    }

    /**
     * 检查json数据是否为空
     *
     * @param tag  TAG
     * @param json json数据
     */
    private static void checkJsonNotEmpty(String tag, String json, boolean showLog) throws JSONException {
        // Null and "" both throw; the tag names the calling method in the message.
        if (TextUtils.isEmpty(json))
            throw new JSONException("[ " + tag + " ] json data is empty");
        if (showLog)
            LogUtil.i(TAG, json);
    }

    /**
     * @param data 返回数据
     */
    private static JSONObject getJsonObj(String data) throws JSONException, ApiException {
        // 检查数据是否为空
        if (TextUtils.isEmpty(data))
            throw new JSONException("[ " + data + " ] json data is empty");
        // 判断返回结果，如果失败，抛出异常，并带上错误信息
        JSONObject jsonObject = new JSONObject(data);
        // A reply with no result key throws JSONException here, not ApiException.
        String jsonResult = jsonObject.getString("result");
        switch (jsonResult) {
            case "OK":
                return jsonObject;
            case "FAIL":
                String errorMsg = jsonObject.optString("errorMsg");
                // For {"result":"FAIL","reason":"busy"}, errorMsg and string are empty, so the
                // message is "busy"; if all three are empty, the raw body is used.
                errorMsg = TextUtils.isEmpty(errorMsg) ? jsonObject.optString("string") : errorMsg;
                errorMsg = TextUtils.isEmpty(errorMsg) ? jsonObject.optString("reason") : errorMsg;
                errorMsg = TextUtils.isEmpty(errorMsg) ? data : errorMsg;
                throw new ApiException(errorMsg);
            default:
                throw new ApiException("unknown error");
        }
    }

    public static void parseLianmaiJson(String json) throws JSONException, ApiException {
        checkJsonNotEmpty("parseLianmaiJson", json, true);
        // An empty body, malformed JSON and a FAIL reply all propagate to the caller.
        getJsonObj(json);
    }

    public static String parseUserId(String json) throws JSONException {
        checkJsonNotEmpty("parseUserId", json, true);
        // The result field is not checked, so a FAIL reply without userId throws JSONException.
        JSONObject jsonObj = new JSONObject(json);
        return jsonObj.getString("userId");
    }
}
