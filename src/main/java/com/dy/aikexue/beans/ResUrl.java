/*
 * Holds one package-private android string with no accessor, referenced from ExamDetailBean and
 * FreeExamBean. Its TypeToken overrides give Gson the CRes single and list types.
 */
package com.dy.aikexue.beans;

import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.cny.awf.net.http.cres.CRes;

public class ResUrl extends CRes.BaseRes<ResUrl> {
    String android;
    @Override
    public TypeToken<CRes<ResUrl>> createToken() {
        return new TypeToken<CRes<ResUrl>>() {
        };
    }
    @Override
    public TypeToken<CRes<List<ResUrl>>> createTokenL() {
        return new TypeToken<CRes<List<ResUrl>>>() {
        };
    }
}
