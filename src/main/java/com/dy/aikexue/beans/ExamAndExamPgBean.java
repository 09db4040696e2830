/*
 * Serializable response that carries a single exam with its purchase record, and string-keyed maps
 * of exam details, purchase records and pack payment objects. TypeToken overrides cover the CRes
 * wrapper in single and list form.
 */
package com.dy.aikexue.beans;

import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import org.cny.awf.net.http.cres.CRes;

public class ExamAndExamPgBean extends CRes.BaseRes<ExamAndExamPgBean> implements Serializable{

    public ExamDetailBean exam;
    public Map<String,ExamDetailBean> examInfo;

    public Purchase purchased;

    public Map<String,Purchase> examPurchased;
    public Map<String,PackPayObject> packPay;


    @Override
    public TypeToken<CRes<ExamAndExamPgBean>> createToken() {
        return new TypeToken<CRes<ExamAndExamPgBean>>() {
        };
    }

    @Override
    public TypeToken<CRes<List<ExamAndExamPgBean>>> createTokenL() {
        return new TypeToken<CRes<List<ExamAndExamPgBean>>>() {
        };
    }
}
