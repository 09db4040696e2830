/*
 * Holds one exam or package entry as the network layer parses it, with its nested version numbers
 * in a VersionType. The two token methods return anonymous TypeToken subclasses. These keep the
 * full generic type, a single CRes or a CRes of a list, at runtime, so Gson can rebuild it despite
 * erasure.
 */
package com.dy.aikexue.beans;

import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.cny.awf.net.http.cres.CRes;

public class UserExamBean extends CRes.BaseRes<UserExamBean> {
    public String _id;
    public String title;
    public String abbrTitle;
    public String desc;
    public String image;
    public String status;
    public int size;
    public int examCount;
    public float favor;
    public float price;
    public String[] screenshots;
    public String type;
    public String[] tags;
    public VersionType version;
    public String[] examIds;

    @Override
    public TypeToken<CRes<UserExamBean>> createToken() {
        return new TypeToken<CRes<UserExamBean>>() {
        };
    }

    @Override
    public TypeToken<CRes<List<UserExamBean>>> createTokenL() {
        return new TypeToken<CRes<List<UserExamBean>>>() {
        };
    }
}
