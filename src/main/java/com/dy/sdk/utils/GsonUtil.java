/*
 * Wraps one shared Gson instance in static JSON conversion helpers. Apart from the plain
 * toJson(Object), they print the stack trace and return null instead of throwing when conversion
 * fails.
 */
package com.dy.sdk.utils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class GsonUtil {

    private static Gson mGson = new Gson();

    public static Gson getInstance() {
        return mGson;
    }

    private GsonUtil() {
    }

    public static String toJson(Object src) {
        return getInstance().toJson(src);
    }

    /**
     * Returns null when serialization throws.
     */
    public static String toJson(Object src, Type typeOfSrc) {
        String json = null;

        try {
            json = getInstance().toJson(src, typeOfSrc);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return json;
    }

    /**
     * Only JsonSyntaxException is caught here; the TypeToken and Class overloads below catch any
     * Exception.
     */
    public static <T> T fromJson(String json, Type type) {
        T t = null;

        try {
            t = getInstance().<T>fromJson(json, type);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }

        return t;
    }

    public static <T> T fromJson(String json, TypeToken<T> typeToken) {
        T t = null;

        try {
            t = getInstance().<T>fromJson(json, typeToken.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return t;
    }

    public static <T> T fromJson(String json, Class<T> classOfT) {
        T t = null;

        try {
            t = getInstance().<T>fromJson(json, classOfT);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return t;
    }

}
