/*
 * Home entry with type, _id, eid and image strings. Its TypeToken overrides let Gson read CRes of
 * one entry or of a list; getTmpData fills four of these with _id "1".
 */
package com.dy.aikexue.beans;

import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.cny.awf.net.http.cres.CRes;

public class HomeForcesBean extends CRes.BaseRes<HomeForcesBean> {
    public String type;
    public String _id;
    public String eid;
    public String image;

    @Override
    public TypeToken<CRes<HomeForcesBean>> createToken() {
        return new TypeToken<CRes<HomeForcesBean>>() {
        };
    }

    @Override
    public TypeToken<CRes<List<HomeForcesBean>>> createTokenL() {
        return new TypeToken<CRes<List<HomeForcesBean>>>() {
        };
    }
}
