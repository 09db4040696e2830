/*
 * Category entry with a name and a tag list that other packages can only read through the getters.
 * Its TypeToken overrides give Gson the full generic type of CRes wrapping one category or a list
 * of categories.
 */
package com.dy.aikexue.beans;

import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.cny.awf.net.http.cres.CRes;

public class CategoryBean extends CRes.BaseRes<CategoryBean> {
    String name;
    List<String> tags;

    public String getName() {
        return name;
    }

    public List<String> getTags() {
        return tags;
    }

    @Override
    public TypeToken<CRes<CategoryBean>> createToken() {
        return new TypeToken<CRes<CategoryBean>>() {
        };
    }

    @Override
    public TypeToken<CRes<List<CategoryBean>>> createTokenL() {
        return new TypeToken<CRes<List<CategoryBean>>>() {
        };
    }
}
