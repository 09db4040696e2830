/*
 * Exam summary used as the value type of GetHomeBean.exams, where getTmpData keys it by _id.
 * Unlike the float fields in ExamDetailBean, favor and price here are doubles. TypeToken overrides
 * serve the CRes single and list forms.
 */
package com.dy.aikexue.beans;

import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.cny.awf.net.http.cres.CRes;

public class IndexFragmentExamsBean extends CRes.BaseRes<IndexFragmentExamsBean> {
    public String _id;
    public String type;
    public String image;
    public int size;
    public String title;
    public double favor;
    public double price;
    public int examCount;

    @Override
    public TypeToken<CRes<IndexFragmentExamsBean>> createToken() {
        return new TypeToken<CRes<IndexFragmentExamsBean>>() {
        };
    }

    @Override
    public TypeToken<CRes<List<IndexFragmentExamsBean>>> createTokenL() {
        return new TypeToken<CRes<List<IndexFragmentExamsBean>>>() {
        };
    }
}
