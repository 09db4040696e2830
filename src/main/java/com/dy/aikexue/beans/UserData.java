/*
 * Keeps the signed-in user's profile in one private SharedPreferences file, with one key per
 * field. Each setter writes a single key with apply(), which updates the in-memory copy at once
 * and saves to disk in the background. Each getter reads its key back, falling back to "", false
 * or 0 when the key was never written. setData writes the whole profile from a UserBean in one
 * edit and refuses it when nickname, token or id is empty. CleanLocalData blanks most of the same
 * keys in one edit.
 */
package com.dy.aikexue.beans;

import android.content.Context;
import android.content.SharedPreferences;

public class UserData {
    /**
     * The file name and the USERDATA key share the string "userData"; a file name and a key inside
     * it are separate namespaces, so they do not clash.
     */
    private static final String USER_DB = "userData";
    private static final String USERDATA = "userData";
    private static final String ISANONYMOUS = "isAnonymous";
    private static final String NICKNAME = "nickname";
    private static final String TOKEN = "token";
    private static final String HEAD = "head";
    private static final String PHONE = "phone";
    private static final String SEX = "sex";
    private static final String BIRTHDAY = "birthday";
    private static final String LOGIN_TIME = "logintime";
    private static final String ID = "id";
    private static final String ACCOUNT = "account";
    /**
     * Opened once in the constructor; the platform hands out one SharedPreferences instance per
     * file name within a process, so several UserData objects see the same values.
     */
    private SharedPreferences sp;
    private Context ctx;
    public UserData(Context ctx) {
        this.ctx = ctx;
        sp = this.ctx.getSharedPreferences(USER_DB, Context.MODE_PRIVATE);
    }

    public void setIsAnonymous(boolean isAnonymous) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(ISANONYMOUS, isAnonymous);
        editor.apply();
    }

    public boolean getIsAnonymous() {
        // Returns false when the key was never written, while CleanLocalData stores true, so a
        // fresh install and a cleared login read differently.
        return sp.getBoolean(ISANONYMOUS, false);
    }

    public void setNickname(String nickname) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(NICKNAME, nickname);
        editor.apply();
    }

    public String getNickname() {
        return sp.getString(NICKNAME, "");
    }


    public void setToken(String token) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(TOKEN, token);
        editor.apply();
    }

    public String getToken() {
        return sp.getString(TOKEN, "");
    }

    public void setHead(String head) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(HEAD, head);
        editor.apply();
    }

    public String getHead() {
        return sp.getString(HEAD, "");
    }

    public void setPhone(String phone) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(PHONE, phone);
        editor.apply();
    }

    public String getPhone() {
        return sp.getString(PHONE, "");
    }

    public void setSex(String sex) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(SEX, sex);
        editor.apply();
    }

    public String getSex() {
        return sp.getString(SEX, "");
    }

    public void setBirthday(String birthday) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(BIRTHDAY, birthday);
        editor.apply();
    }

    public String getBirthday() {
        return sp.getString(BIRTHDAY, "");
    }

    public void setUserData(String userData) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(USERDATA, userData);
        editor.apply();
    }

    public String getUserData() {
        return sp.getString(USERDATA, "");
    }



    public void setLoginTime(long loginTime) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong(LOGIN_TIME, loginTime);
        editor.apply();
    }

    public long getLoginTime() {
        return sp.getLong(LOGIN_TIME, 0);
    }

    public void setID(String id) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(ID, id);
        editor.apply();
    }

    public String getID() {
        return sp.getString(ID, "");
    }

    public void setAccount(String account) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(ACCOUNT, account);
        editor.apply();
    }

    public String getAccount() {
        return sp.getString(ACCOUNT, "");
    }
    /**
     * Blanks the user data, id, nickname, token, head and phone keys and marks the user anonymous,
     * all in one apply(); sex, birthday, account and login time keep their old values. The result
     * is always true, since nothing sets res to false.
     */
    public boolean CleanLocalData(){
        boolean res = true;
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(USERDATA, "");
        editor.putString(ID,"");
        editor.putBoolean(ISANONYMOUS,true);
        editor.putString(NICKNAME, "");
        editor.putString(TOKEN, "");
        editor.putString(HEAD, "");
        editor.putString(PHONE, "");
        editor.apply();
        return res;
    }

    /**
     * Calls assign() on the bean before reading it, then checks nickname, token and id, each of
     * which must be non-empty. If any is empty the method returns false and writes nothing,
     * because apply() is never reached. On success every profile key except login time is written
     * in one edit. Gender 0 is stored as 女, 1 as 男 and any other number as 保密, so getSex returns
     * those labels rather than the number.
     */
    public boolean setData(UserBean userBean,String uData, boolean isAnonymous) {
        boolean res = true;
        userBean.assign();
        SharedPreferences.Editor editor = sp.edit();
        if (userBean.getNickName().isEmpty() ||
                userBean.getToken().isEmpty() ||
                userBean.getId().isEmpty()
                ) {
            res = false;
        } else {
            editor.putString(USERDATA, uData);
            editor.putBoolean(ISANONYMOUS,isAnonymous);
            editor.putString(NICKNAME, userBean.getNickName());
            editor.putString(TOKEN, userBean.getToken());
            editor.putString(HEAD, userBean.getAvatar());
            editor.putString(PHONE, userBean.getPhoneNumber());
            if (userBean.getGender() == 0) {
                editor.putString(SEX, "女");
            } else if (userBean.getGender() == 1) {
                editor.putString(SEX, "男");
            } else {
                editor.putString(SEX, "保密");
            }
            editor.putString(BIRTHDAY, userBean.getBirthday());
            editor.putString(ACCOUNT, userBean.getAccount());
            editor.putString(ID,userBean.getId());
            editor.apply();
        }
        return res;
    }
}
