/*
 * Holds one shared, lazily created cache of the current user's coupons, split into a list of
 * unused coupons (status NORMAL) and a list of all others. updateCoupons fetches the list over
 * HTTP. On a good reply it refills both lists, moves expired unused coupons to the end and reports
 * through the OnUpdateCoupons callback. Screens then read the lists, or mark one coupon with
 * setmSelectedCoupon so that deleteSelectedCoupon can drop it from the unused list.
 */
package com.dy.aikexue.model;

import android.text.TextUtils;

import com.dy.aikexue.BaseApp;
import com.dy.aikexue.beans.CouponBean;
import com.dy.aikexue.beans.CouponDetail;

import java.util.ArrayList;
import java.util.List;

import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HResp;
import org.cny.awf.net.http.cres.CRes;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CouponModel{
    private static final Logger L = LoggerFactory.getLogger(CouponModel.class);

    /**
     * Created on the first getInstance call with no locking, so every caller on one thread shares
     * these lists.
     */
    private static CouponModel instance;
    private List<CouponDetail> mUnuseCouponList = new ArrayList<>();
    private List<CouponDetail> mUsedCouponList = new ArrayList<>();


    /**
     * Set by setmSelectedCoupon and only read by deleteSelectedCoupon; removing the coupon does
     * not clear it.
     */
    private CouponDetail mSelectedCoupon = null;

    public static CouponModel getInstance(){
        if(instance == null){
            instance = new CouponModel();
        }
        return instance;
    }
    public interface OnUpdateCoupons{
        void onUpdateSuccess();

        void onUpdateFail();

        void onArgError();

        void onTokenOverdue();
    }
    public void updateCoupons(final OnUpdateCoupons onUpdated, final String token, final String uid){
        StringBuilder stringBuilder = new StringBuilder();
        // The base address comes from app meta-data under akxUrl. The query asks for all coupons,
        // not only valid ones, with uid and token appended exactly as passed.
        stringBuilder.append(BaseApp.getMetaData("akxUrl"));
        stringBuilder.append("/usr/api/listMyCoupon?isOnlyValid=0&sortBy=2&");
        stringBuilder.append("uid=");
        stringBuilder.append(uid);
        stringBuilder.append("&token=");
        stringBuilder.append(token);
        H.doGet(stringBuilder.toString(), new CRes.HResCallback<CouponBean>(CouponBean.class) {
            @Override
            public void onError(CBase cBase, CRes<CouponBean> cRes, Throwable throwable) throws Exception {
                //请求出错
                onUpdated.onUpdateFail();
            }

            @Override
            public void onSuccess(CBase cBase, HResp hResp, CRes<CouponBean> cRes) throws Exception {
                // A non-zero code never touches the cached lists. 301 is reported as an expired
                // token, and every other non-zero code as a failed update.
                if(cRes.code != 0){
                    if(cRes.code == 301){
                        //token过期
                        onUpdated.onTokenOverdue();
                    }else{
                        //服务器出错
                        onUpdated.onUpdateFail();
                    }
                }else{
                    CouponBean cb = cRes.data;
                    if(cb != null && cb.coupons != null) {
                        // Both lists are cleared only once a non-null coupon array has arrived, so
                        // a failed or empty reply leaves the previous cache in place.
                        mUnuseCouponList.clear();
                        mUsedCouponList.clear();
                        for(CouponDetail d : cb.coupons){
                            // The constant-first equals also handles a null status, which sends
                            // that coupon to the used list.
                            if("NORMAL".equals(d.status)){
                                mUnuseCouponList.add(d);
                            }else{
                                mUsedCouponList.add(d);
                            }
                        }
                        // Sorting happens before onUpdateSuccess, so the listener already sees
                        // expired coupons at the end.
                        sortUnuseCouponList();
                        onUpdated.onUpdateSuccess();
                    }else {
                        onUpdated.onUpdateFail();
                    }
                }
            }


        });
    }

    /**
     * 将已兑换的优惠券删除，即从未使用列表中删除 setmSelectedCoupon 设置的优惠券
     */
    public void deleteSelectedCoupon(){
        if(mSelectedCoupon != null){
            // Removes the first element equal to the selection by CouponDetail's equals; nothing
            // happens if it is not in the list.
            mUnuseCouponList.remove(mSelectedCoupon);
        }
    }

    public List<CouponDetail> getUnuseCouponList(){
        // Returns the live cached list rather than a copy, so callers see later updates and any
        // change they make alters the cache.
        return mUnuseCouponList;
    }

    public int getValidCouponCount(){
        int res = 0;
        for(CouponDetail d : mUnuseCouponList){
            if(!d.isOverdue()){
                res++;
            }
        }
        return res;
    }
    /**
     * A null or empty id returns false; otherwise the id is matched against _id of each coupon in
     * the used list.
     */
    public boolean isCouponUsed(String eid){
        if(!TextUtils.isEmpty(eid)){
            for(CouponDetail d : mUsedCouponList){
                if(d._id.equals(eid)){
                    return true;
                }
            }
        }
        return false;
    }

    // 未过期的排在前面，已过期的排在后面
    private void sortUnuseCouponList(){
        // Keeps relative order within each group: unused [A expired, B valid, C expired, D valid]
        // becomes [B, D, A, C].
        List<CouponDetail> temp = new ArrayList<>();

        for(CouponDetail d : mUnuseCouponList){
            if(!d.isOverdue()){
                temp.add(d);
            }
        }

        for(CouponDetail d : mUnuseCouponList){
            if(d.isOverdue()){
                temp.add(d);
            }
        }

        mUnuseCouponList.clear();
        mUnuseCouponList.addAll(temp);
    }

    /**
     * Prepends the coupon without removing duplicates, so [B, D] plus X becomes [X, B, D]; null is
     * ignored.
     */
    public void addOneToTop(CouponDetail cd){
        if(cd != null) {
            List<CouponDetail> temp = new ArrayList<>();
            temp.add(cd);
            temp.addAll(mUnuseCouponList);
            mUnuseCouponList.clear();
            mUnuseCouponList.addAll(temp);
        }
    }

    public void setmSelectedCoupon(CouponDetail d){
        mSelectedCoupon = d;
    }

    public CouponDetail getmSelectedCoupon() {
        return mSelectedCoupon;
    }
}
