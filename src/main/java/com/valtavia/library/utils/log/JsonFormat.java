package com.valtavia.library.utils.log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description:格式化json字符串，用于日志；null或非json原样返回
 */
public class JsonFormat {

    public static String format(String json) {
        if (json == null) {
            return null;
        }
        String s = json.trim();
        try {
            if (s.startsWith("{")) {
                return new JSONObject(s).toString(2);
            }
            if (s.startsWith("[")) {
                return new JSONArray(s).toString(2);
            }
        } catch (JSONException e) {
            // not JSON: fall through
        }
        return json;
    }
}
