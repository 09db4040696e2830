/*
 * One coupon with an id, a boxed Float price (null when unset), a status and millisecond
 * timestamps; isOverdue compares startTime and endTime with the current clock.
 */
package com.dy.aikexue.beans;

import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.cny.awf.net.http.cres.CRes;

public class CouponDetail extends CRes.BaseRes<CouponDetail> {
    public String _id;
    public long createTime;
    public Float price;
    public long startTime;
    public long lastTime;
    public long endTime;
    public String status;

    @Override
    public TypeToken<CRes<CouponDetail>> createToken() {
        return new TypeToken<CRes<CouponDetail>>() {
        };
    }

    @Override
    public TypeToken<CRes<List<CouponDetail>>> createTokenL() {
        return new TypeToken<CRes<List<CouponDetail>>>() {
        };
    }


    //过期返回true，未过期返回false
    public boolean isOverdue() {
        long curTime = System.currentTimeMillis();
        // True when now is at or past endTime, or at or before startTime. With startTime 1000 and
        // endTime 5000, now 3000 gives false, while now 1000 or 5000 gives true.
        return (endTime - curTime <=0 ) || (curTime-startTime<=0);
    }

    public String getStatus() {
        return status;
    }
}
