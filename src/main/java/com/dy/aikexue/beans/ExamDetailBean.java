/*
 * Serializable exam detail record holding float prices, size, exam count, screenshot names, a
 * ResUrl and a VersionType, all public for direct reads. Its TypeToken overrides let Gson rebuild
 * CRes<ExamDetailBean> and its list form despite erasure.
 */
package com.dy.aikexue.beans;

import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.List;

import org.cny.awf.net.http.cres.CRes;

public class ExamDetailBean extends CRes.BaseRes<ExamDetailBean> implements Serializable {
    public String image;
    /**
     * favor and price are primitive floats, so they read as 0 when never set, not null.
     */
    public float favor;
    public float price;
    public String _id;
    public String type;
    public String desc;
    public String title;
    public int size;
    public int examCount;
    public String[] screenshots;
    public ResUrl resUrl;
    public String abbrTitle;
    public VersionType version;

    @Override
    public TypeToken<CRes<ExamDetailBean>> createToken() {
        return new TypeToken<CRes<ExamDetailBean>>() {
        };
    }

    @Override
    public TypeToken<CRes<List<ExamDetailBean>>> createTokenL() {
        return new TypeToken<CRes<List<ExamDetailBean>>>() {
        };
    }
}
