/*
 * Purchase record made of an eid and a status string. It is the value type of the purchase maps in
 * GetExamBean and ExamAndExamPgBean, and the type of the purchased field.
 */
package com.dy.aikexue.beans;

import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.cny.awf.net.http.cres.CRes;

public class Purchase extends CRes.BaseRes<Purchase> {
    public String eid;
    public String status;

    @Override
    public TypeToken<CRes<Purchase>> createToken() {
        return new TypeToken<CRes<Purchase>>() {
        };
    }

    @Override
    public TypeToken<CRes<List<Purchase>>> createTokenL() {
        return new TypeToken<CRes<List<Purchase>>>() {
        };
    }

}
