/*
 * Named home section that lists exam ids as a string array; getTmpData builds one with two ids.
 * TypeToken overrides cover the CRes single and list forms.
 */
package com.dy.aikexue.beans;

import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.cny.awf.net.http.cres.CRes;

public class HomePageBean extends CRes.BaseRes<HomePageBean> {

    public String _id;
    public String name;
    public String[] examIds;

    @Override
    public TypeToken<CRes<HomePageBean>> createToken() {
        return new TypeToken<CRes<HomePageBean>>() {
        };
    }

    @Override
    public TypeToken<CRes<List<HomePageBean>>> createTokenL() {
        return new TypeToken<CRes<List<HomePageBean>>>() {
        };
    }
}
