/*
 * Talks to the sign-on server for the anonymous account and keeps each successful answer. Login
 * signs in again with credentials read from the stored body, and iniUsr asks the server for a new
 * auto account. Both requests are asynchronous and pass their responses to store, which checks the
 * code and then writes the body, user and login time into UserData. A failure is only logged;
 * nothing is retried or reported to the caller.
 */
package com.dy.aikexue;

import android.content.Context;
import android.util.Log;

import com.dy.aikexue.beans.UserBean;
import com.dy.aikexue.beans.UserData;
import com.google.gson.Gson;

import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;

/**
 * Signs the local user on through the sso server (ssoUrl) and keeps the answer in UserData: the
 * whole body, the token and the profile, with the login time.
 */
public class UsrController {
    /**
     * Local persistence for the signed-on user, shared by both request paths through store.
     */
    private UserData userData;

    public UsrController(Context ctx) {
        userData = new UserData(ctx);
    }

    /**
     * 解析用户信息: the sign-on body as a UserBean; call assign() before reading its getters.
     */
    public UserBean parsingUsrJson(String json) {
        return new Gson().fromJson(json, UserBean.class);
    }

    /**
     * 匿名用户重新登录: logs the stored anonymous user in again with the account and pwd kept in the
     * stored body, for a new token. The new body is stored as the user's, still anonymous.
     */
    public void Login() {
        // Reads the body saved earlier by store, so Login depends on a previous successful
        // sign-on.
        UserBean stored = parsingUsrJson(userData.getUserData());
        stored.assign();
        // The server comes from the ssoUrl meta-data, resolved through BaseApp.keyPrefix, so the
        // selected environment decides which server is asked.
        H.doGet(BaseApp.getMetaData("ssoUrl") + "/sso/api/login?usr=" + stored.getAccount() + "&pwd="
                + stored.getPwd() + "&source=ANDROID", new HCallback.HCacheCallback() {
            @Override
            public void onSuccess(CBase c, HResp res, String data) throws Exception {
                // Runs later in the HTTP layer's callback, after Login has already returned.
                store(data);
            }

            @Override
            public void onError(CBase c, String cache, Throwable err) throws Exception {
                Log.e("UsrController", "login error " + err.toString());
            }
        });
    }

    /**
     * 初始化用户: sets an anonymous user up again (after UserData.CleanLocalData) through createAuto.
     */
    public void iniUsr() {
        H.doGet(BaseApp.getMetaData("ssoUrl") + "/sso/api/createAuto?login=1&source=ANDROID", new HCallback.HCacheCallback() {
            @Override
            public void onSuccess(CBase c, HResp res, String data) throws Exception {
                store(data);
            }

            @Override
            public void onError(CBase c, String cache, Throwable err) throws Exception {
                Log.e("UsrController", "createAuto error " + err.toString());
            }
        });
    }

    /**
     * Keeps a sign-on answer whose code is 0 as the anonymous user, with the login time now.
     */
    private void store(String data) {
        UserBean userBean = parsingUsrJson(data);
        // A null bean, as from an empty body, or any nonzero code leaves the stored user
        // unchanged.
        if (userBean == null || userBean.getCode() != 0) {
            Log.e("UsrController", "sign-on failed, code " + (userBean == null ? "none" : userBean.getCode()));
            return;
        }
        // assign must come before setData, because the bean's getters are only filled in by it.
        userBean.assign();
        // The third argument stores the user as anonymous. The login time is written only when
        // setData reports success.
        if (userData.setData(userBean, data, true)) {
            userData.setLoginTime(System.currentTimeMillis());
        } else {
            Log.e("UsrController", "用户信息解析出错");
        }
    }
}
