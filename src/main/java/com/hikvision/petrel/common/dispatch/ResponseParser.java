/*
 * Static helpers that turn server response text into a result code, a nested JSONObject,
 * Gson-bound objects or lists, or SimpleXML objects. They also map numeric result codes to
 * localized messages, showing each message as a toast. Codes 206-208 also clear the application
 * cache. Parse failures are logged and produce 0 or null instead of throwing, except in the Gson
 * helpers.
 */
package com.hikvision.petrel.common.dispatch;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.hikvision.petrel.common.R;
import com.hikvision.petrel.common.base.BaseApplication;
import com.hikvision.petrel.common.util.AppContext;
import com.hikvision.petrel.common.util.ToastUtils;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.simpleframework.xml.core.Persister;

/**
 * 返回值处理
 */
public class ResponseParser {

    /**
     * Returns null when the response is null or lacks "data"; optJSONObject also gives null when
     * "data" exists but is not an object.
     */
    public static JSONObject getData(JSONObject response) {
        if (response != null && response.has("data")) {
            return response.optJSONObject("data");
        } else {
            return null;
        }
    }

    /**
     * JSON解析
     */
    public static int parseCode(String body) {
        // Stays 0 when the body is not valid JSON or has no numeric "code", so a parse failure
        // returns the same value as an explicit 0.
        int code = 0;
        try {
            JSONObject json = new JSONObject(body);
            code = json.optInt("code");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return code;
    }

    /**
     * Json解析成对象
     * @param jsonString String
     * @param cls Class<T>
     */
    public static <T> T parseObject(String jsonString, Class<T> cls) {
        return new Gson().fromJson(jsonString, cls);
    }

    /**
     * Json解析成列表
     * @param jsonString String
     * @param cls Class<T>
     */
    public static <T> ArrayList<T> parseList(String jsonString, Class<T> cls) {
        // The array is first parsed as generic JsonObjects because the TypeToken cannot carry the
        // runtime class cls; each element is then bound to cls one at a time.
        Type type = new TypeToken<ArrayList<JsonObject>>() { }.getType();
        ArrayList<JsonObject> jsonObjects = new Gson().fromJson(jsonString, type);
        ArrayList<T> arrayList = new ArrayList<>();
        // Input that Gson parses to null, such as a JSON null, yields null rather than an empty
        // list.
        if (jsonObjects == null) {
            return null;
        }
        for (JsonObject jsonObject : jsonObjects) {
            arrayList.add(new Gson().fromJson(jsonObject, cls));
        }
        return arrayList;
    }

    /**
     * XML解析
     */
    public static <T> T parseXml(String xml, Class<T> cls) {
        try {
            if (!TextUtils.isEmpty(xml) && cls != null) {
                // The text is encoded and decoded as UTF-8 so non-ASCII characters survive; empty
                // input, a null class or any read error returns null.
                return new Persister().read(cls, new InputStreamReader(new ByteArrayInputStream(xml.getBytes("UTF-8")), "utf-8"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 返回结果提示语
     * @param result int
     */
    public static String getResultMessage(int result) {
        // Codes not listed return the empty string and show no toast.
        String message = "";
        switch (result) {
            case 201:
                message = AppContext.getString(R.string.result_sign_error);
                ToastUtils.postLong(message);
                break;
            case 202:
                message = AppContext.getString(R.string.result_time_error);
                ToastUtils.postLong(message);
                break;
            case 203:
                message = AppContext.getString(R.string.result_param_error);
                ToastUtils.postLong(message);
                break;
            case 205:
                message = AppContext.getString(R.string.result_failure);
                ToastUtils.postLong(message);
                break;
            // Codes 206, 207 and 208 also clear the application cache after the toast.
            case 206:
                message = AppContext.getString(R.string.result_session_timeout);
                ToastUtils.postLong(message);
                BaseApplication.getInstance().clearCache();
                break;
            case 207:
                message = AppContext.getString(R.string.result_user_frozen);
                ToastUtils.postLong(message);
                BaseApplication.getInstance().clearCache();
                break;
            case 208:
                message = AppContext.getString(R.string.result_user_expire);
                ToastUtils.postLong(message);
                BaseApplication.getInstance().clearCache();
                break;
            case 230:
                message = AppContext.getString(R.string.result_exception);
                ToastUtils.postLong(message);
                break;
            default:
                break;
        }
        return message;
    }

}
