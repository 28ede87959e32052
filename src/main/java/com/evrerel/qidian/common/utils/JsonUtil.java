/*
 * Parses a JSON string into an instance of the given class with fastjson, and logs parse failures
 * instead of throwing them.
 */
package com.evrerel.qidian.common.utils;

import com.alibaba.fastjson.JSON;

public class JsonUtil {

    /**
     * 通过json字符串，获取到响应的对象
     * 
     * @param response
     *            请求返回
     * @param type
     *            请求的类型
     * @return 返回的对象
     */
    public static Object getObjectFromJson(String response, Class<?> type) {

        Object obj = null;
        try {
            obj = JSON.parseObject(response, type);

        } catch (Exception e) {
            MyLogger.getLogger(JsonUtil.class.getName()).e("json parse error" + e.getMessage());

        }

        // This is null whenever parsing threw.
        return obj;
    }

}
