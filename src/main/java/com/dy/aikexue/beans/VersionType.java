/*
 * Holds integer version numbers for ios and android. Both token methods return null, so it
 * supplies no parse type of its own; UserExamBean nests it as its version field.
 */
package com.dy.aikexue.beans;

import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.cny.awf.net.http.cres.CRes;

public class VersionType extends CRes.BaseRes<VersionType> {
    public int ios;
    public int android;
    @Override
    public TypeToken<CRes<VersionType>> createToken() {
        return null;
    }

    @Override
    public TypeToken<CRes<List<VersionType>>> createTokenL() {
        return null;
    }
}
