/*
 * User account model in two layers: public nested classes mirror a response tree (data, usr,
 * attrs, basic, extra, privated), and private flat fields hold the values the getters return.
 * assign copies from the tree into the flat fields, so it must run after data is filled.
 * setNickName and setPhoneNumber write both layers at once. LocalInfo, created on demand, keeps
 * login time and the anonymity flag outside the tree.
 */
package com.dy.aikexue.beans;

import android.util.Log;

import java.util.List;

public class UserBean {
    public int code;
    public data data;

    public static class usr {
        public List<String> usr;
        public String id;
        public String status;
        public String account;
        public String pwd;
        public String avatar;

        public long time;
        public long last;

        public attrs attrs;
    }

    public static class data {
        public usr usr;
        public String token;
    }

    public static class attrs {
        public basic basic;
        public extra extra;
        public privated privated;
    }

    public static class basic {
        public String avatar;
        public String phone;
        public String nickName;
        public int gender;
        public String email;
        public String desc;
    }

    public static class extra {
        public String country;
        public String province;
        public String city;
        public String job;
        public String[] specialty;
        public String[] hobby;
        public String birthday;
        public int age;
    }

    public static class  privated{
        public String phone;
    }

    //用户信息。
    private String id = "";
    private String account;
    private String pwd = "";
    private String avatar = ""; //server avatar.
    private int gender;

    //绑定手机号字段
    private String bindPhoneNumber;

    //额外属性
    private String nickName = "";
    private int age;
    private String birthday;

    //本地头像
    private String avatarLocal = "";

    private String token = "";


    /*
    * 用户获取信息时候的状态
    * 0为用户还未读取信息状态。
    * */
    private int usrState = 0;

    //用户本地记录信息。
   public static class LocalInfo{
        public long loginTime;
        public boolean isAnonymous;

    }


    /**
     * Null until setIsAnonymous or setLoginTime runs; until then the getters fall back to false
     * and 0.
     */
    private LocalInfo localInfo;


    /**
     * Copies level by level and returns at the first null level, so later flat fields keep their
     * earlier values. For example, with attrs null, token, id, account and pwd are updated while
     * avatar, gender, nickName, the phone number, age and birthday keep what they held.
     */
    public void assign() {
        if(data == null) {
            Log.d("UserBean","data is null");
            return;
        }
        //user data.
        token = data.token;
        if(data.usr == null) {
            Log.d("UserBean","data.usr is null");
            return;
        }
        id = data.usr.id;
        account = data.usr.account;
        pwd= data.usr.pwd;
        //user attrs.
        if( data.usr.attrs == null) {
            Log.d("UserBean","data.usr.attrs is null");
            return;
        }
        if(data.usr.attrs.basic == null) {
            Log.d("UserBean","data.usr.attrs.basic is null");
            return;
        }
        avatar = data.usr.attrs.basic.avatar;
        gender = data.usr.attrs.basic.gender;
        nickName = data.usr.attrs.basic.nickName;

        // privated is optional: when it is missing, bindPhoneNumber is left unchanged and the copy
        // still goes on to extra.
        if(data.usr.attrs.privated != null){
            bindPhoneNumber = data.usr.attrs.privated.phone;
        }

        if(data.usr.attrs.extra == null){
            Log.d("UserBean","data.usr.attrs.extra is null");
            return;
        }
        // extra is checked last, so when it is null every earlier field has already been copied.
        age = data.usr.attrs.extra.age;
        birthday = data.usr.attrs.extra.birthday;
    }

    public void Show() {
        Log.i("UserBean","show user data:");
        Log.i("usr.id",id + "");

        Log.i("basic.avatar   ", avatar + "");
        Log.i("basic.gender  ", gender + "");
        Log.i("basic.nickName  ", nickName + "");
        Log.i("extra.birthday  ", birthday +  "");
        Log.i("extra.age  ", age + "");
        // the token is a credential, so only its presence is logged
        Log.i("extra.token  ", token == null || token.isEmpty() ? "" : "***");
    }

    public int getCode() {
        return code;
    }

    public String getAccount() {
        return account;
    }

    public String getPwd() {
        return pwd;
    }
    public String getId() {
        return id;
    }

    public String getAvatar() {
        // Returns "" when assign copied a null avatar. getNickName and getToken do the same, but
        // getAccount, getPwd, getBirthday and getPhoneNumber pass null through.
        return avatar == null?"":avatar;
    }

    public int getGender() {
        return gender;
    }

    public String getNickName() {
        return nickName==null?"":nickName;
    }

    public int getAge() {
        return age;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getToken () { return token == null?"":token; }

    public UserBean() {

    }

    public void setUsrState(int userState) {
        this.usrState = userState;
    }

    public int getUsrState() {
        return usrState;
    }


    /**
     * Needs data, data.usr and data.usr.attrs to exist already; only privated is created here.
     * Writes both the tree and the flat field, so a later assign reads back the same number.
     */
    public void setPhoneNumber(String phoneNumber) {
        if(data.usr.attrs.privated == null){
            data.usr.attrs.privated = new UserBean.privated();
        }
        data.usr.attrs.privated.phone = phoneNumber;
        this.bindPhoneNumber = phoneNumber;
    }

    public String getPhoneNumber(){
        return bindPhoneNumber;
    }

    /**
     * Builds any missing level of the tree, then writes the nickname into both basic and the flat
     * field, so a later assign keeps the same value.
     */
    public void setNickName(String nickName){
        if(data == null){
            data = new UserBean.data();
        }
        if(data.usr == null){
            data.usr = new UserBean.usr();
        }
        if(data.usr.attrs == null){
            data.usr.attrs = new UserBean.attrs();
        }
        if(data.usr.attrs.basic == null){
            data.usr.attrs.basic = new UserBean.basic();
        }

        data.usr.attrs.basic.nickName = nickName;
        this.nickName = nickName;
    }


    /**
     * LocalInfo lies outside the tree, so assign never touches the values set here.
     */
    public void setIsAnonymous(boolean isAnonymous) {
        if(localInfo == null){
            localInfo = new LocalInfo();
        }
        localInfo.isAnonymous = isAnonymous;
    }

    public boolean getIsAnonymous(){
        return localInfo == null ? false :localInfo.isAnonymous;
    }

    public void setLoginTime(long loginTime) {
        if(localInfo == null){
            localInfo = new LocalInfo();
        }
        localInfo.loginTime = loginTime;
    }

    public long getLoginTime(){
        return  localInfo == null ? 0 : localInfo.loginTime;
    }

}
