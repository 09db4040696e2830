/*
 * Response model for a user's exams, with a count held as a string and a list of UserExamBean
 * entries. The two TypeToken overrides capture the generic types CRes<AllExamsOfUserBean> and
 * CRes<List<AllExamsOfUserBean>>, which would otherwise be lost to erasure at runtime.
 */
package com.dy.aikexue.beans;

import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.cny.awf.net.http.cres.CRes;

public class AllExamsOfUserBean extends CRes.BaseRes<AllExamsOfUserBean> {
    public String count;
    public List<UserExamBean> exams;

    @Override
    public TypeToken<CRes<AllExamsOfUserBean>> createToken() {
        return new TypeToken<CRes<AllExamsOfUserBean>>() {
        };
    }

    @Override
    public TypeToken<CRes<List<AllExamsOfUserBean>>> createTokenL() {
        return new TypeToken<CRes<List<AllExamsOfUserBean>>>() {
        };
    }
}
