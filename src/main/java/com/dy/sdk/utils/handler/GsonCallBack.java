/*
 * Turns the string bodies delivered by an HCacheCallback into objects of type T with Gson and
 * passes them to three abstract hooks. The TypeToken is either passed in or read from the first
 * type argument of the subclass's direct superclass, e.g. an anonymous new GsonCallBack<User>()
 * {}. On success or error, onComplete runs first, then onNext(…, false) or onError with the error
 * text converted to T. Cached data goes to onNext(…, true) without onComplete. Exceptions from the
 * hooks are printed and swallowed, so the second hook still runs if the first throws.
 */
package com.dy.sdk.utils.handler;

import com.dy.sdk.utils.GsonUtil;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;

/**
 * gson callback
 *
 */
public abstract class GsonCallBack<T> extends HCallback.HCacheCallback {

    /**
     * Stays null when the no-arg constructor cannot resolve a type argument; convert then hands a
     * null token to GsonUtil.fromJson.
     */
    public TypeToken<T> typeToken;

    @SuppressWarnings("unchecked")
    public GsonCallBack() {
        try {
            // A raw subclass has a plain Class as its superclass, so this cast throws, the catch
            // prints it, and typeToken stays null.
            ParameterizedType parameterizedType = (ParameterizedType) getClass().getGenericSuperclass();
            Type type = parameterizedType.getActualTypeArguments()[0];
            typeToken = (TypeToken<T>) TypeToken.get(type);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public GsonCallBack(TypeToken<T> typeToken) {
        this.typeToken = typeToken;
    }

    public T convert(String data) {
        return GsonUtil.fromJson(data, typeToken);
    }

    public abstract void onNext(T data, boolean isCache) throws Exception;
    public abstract void onError(T data, Throwable e) throws Exception;
    public abstract void onComplete() throws Exception;

    @Override
    public final void onError(CBase client, String error, Throwable e) throws Exception {
        try {
            onComplete();
        } catch (Exception e2) {
            e2.printStackTrace();
        }

        try {
            onError(convert(error), e);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    @Override
    public final void onSuccess(CBase client, HResp resp, String data) throws Exception {
        try {
            onComplete();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            onNext(convert(data), false);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    @Override
    public void onCache(CBase client, HResp resp, String data) throws Exception {
        try {
            onNext(convert(data), true);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }
}
