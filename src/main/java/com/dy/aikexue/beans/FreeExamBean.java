/*
 * Free-exam entry holding a type, an exam id array, a ResUrl and an ExamDetailBean in
 * package-private fields with no accessors. TypeToken overrides serve the CRes single and list
 * forms.
 */
package com.dy.aikexue.beans;

import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.cny.awf.net.http.cres.CRes;

public class FreeExamBean extends CRes.BaseRes<FreeExamBean> {
    String type;
    String[] examIds;
    ResUrl resUrl;
    ExamDetailBean examInfo;

    @Override
    public TypeToken<CRes<FreeExamBean>> createToken() {
        return new TypeToken<CRes<FreeExamBean>>() {
        };
    }

    @Override
    public TypeToken<CRes<List<FreeExamBean>>> createTokenL() {
        return new TypeToken<CRes<List<FreeExamBean>>>() {
        };
    }
}
