/*
 * Exam query response holding two ReturnExamBean lists: list paired with an int total, and exams
 * paired with a string count. It also has a purchase map keyed by string, with TypeToken overrides
 * for the CRes single and list forms.
 */
package com.dy.aikexue.beans;

import com.google.gson.reflect.TypeToken;

import java.util.List;
import java.util.Map;

import org.cny.awf.net.http.cres.CRes;

public class GetExamBean extends CRes.BaseRes<GetExamBean> {

    public List<ReturnExamBean> list;
    public int total;

    public String count;
    public List<ReturnExamBean> exams;
    //实验购买信息
    public Map<String,Purchase>purchased;

    @Override
    public TypeToken<CRes<GetExamBean>> createToken() {
        return new TypeToken<CRes<GetExamBean>>() {
        };
    }

    @Override
    public TypeToken<CRes<List<GetExamBean>>> createTokenL() {
        return new TypeToken<CRes<List<GetExamBean>>>() {
        };
    }
}
