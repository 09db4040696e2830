/*
 * Wrapper whose list field holds CategoryBean entries. Its TypeToken overrides capture
 * CRes<GetCategories> and CRes<List<GetCategories>> for Gson.
 */
package com.dy.aikexue.beans;

import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.cny.awf.net.http.cres.CRes;

public class GetCategories extends CRes.BaseRes<GetCategories> {
    public List<CategoryBean> list;

    @Override
    public TypeToken<CRes<GetCategories>> createToken() {
        return new TypeToken<CRes<GetCategories>>() {
        };
    }

    @Override
    public TypeToken<CRes<List<GetCategories>>> createTokenL() {
        return new TypeToken<CRes<List<GetCategories>>>() {
        };
    }
}
