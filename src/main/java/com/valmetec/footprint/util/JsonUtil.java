package com.valmetec.footprint.util;

import com.google.gson.JsonObject;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class JsonUtil {

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * {"phone":..,"code":..}
     */
    public static String loginJson(String phone, String code) {
        JsonObject json = new JsonObject();
        json.addProperty("phone", phone);
        json.addProperty("code", code);
        return json.toString();
    }

    public static RequestBody body(String json) {
        return RequestBody.create(JSON, json);
    }
}
