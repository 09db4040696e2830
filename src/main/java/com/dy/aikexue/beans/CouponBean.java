/*
 * Coupon list response that pairs an int count with the CouponDetail entries. Its TypeToken
 * overrides keep CRes<CouponBean> and CRes<List<CouponBean>> intact at runtime for Gson.
 */
package com.dy.aikexue.beans;

import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.cny.awf.net.http.cres.CRes;

public class CouponBean extends CRes.BaseRes<CouponBean> {
    public int count;
    public List<CouponDetail> coupons;

    @Override
    public TypeToken<CRes<CouponBean>> createToken() {
        return new TypeToken<CRes<CouponBean>>() {
        };
    }

    @Override
    public TypeToken<CRes<List<CouponBean>>> createTokenL() {
        return new TypeToken<CRes<List<CouponBean>>>() {
        };
    }

}
