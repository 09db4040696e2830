/*
 * Binds coupon records to selectable list rows: it shows price and validity dates, alternates the
 * row background and styles overdue coupons differently. It also marks the coupon currently chosen
 * in the shared CouponModel singleton. Each bind reads the selection from
 * CouponModel.getInstance(), so the marks move only when the rows are bound again after the
 * selection changes. Rows are inflated once from item_coupon_selectable, and their child views are
 * cached in a ViewHolderNormal kept as the row tag, then reused when the list recycles the row.
 */
package com.dy.aikexue.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dy.aikexue.BaseApp;
import com.dy.aikexue.R;
import com.dy.aikexue.beans.CouponDetail;
import com.dy.aikexue.model.CouponModel;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class CouponSelectAdapter extends BaseAdapter {

    private Context mContext = null;
    private List<CouponDetail> mData = null;

    private static final int TYPE_OVERDUE = 0;
    private static final int TYPE_NORMAL = 1;

    public CouponSelectAdapter(Context context, List<CouponDetail> data){
        mContext = context;
        mData = data;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Every position reports TYPE_OVERDUE, and overdue styling is decided per item later in
        // getView, so all rows stay interchangeable for recycling.
        return TYPE_OVERDUE;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        int type = getItemViewType(position);
        ViewHolderNormal vhBase = null;
        // Inflating only when no recycled row is supplied keeps findViewById to once per row. The
        // tag must hold a ViewHolderNormal, since it is cast back to that class on reuse.
        if(view == null){
            switch (type){
                case TYPE_OVERDUE:
                case TYPE_NORMAL:{
                    vhBase = new ViewHolderNormal();
                    view = LayoutInflater.from(mContext).inflate(R.layout.item_coupon_selectable, viewGroup, false);
                    vhBase.tvPrice = (TextView) view.findViewById(R.id.tv_item_coupon_price);
                    vhBase.tvUsageDate = (TextView) view.findViewById(R.id.tv_coupon_tip_usage_date);
                    vhBase.tvUsageTip = (TextView) view.findViewById(R.id.tv_coupon_tip_usage_range);
                    vhBase.relayoutBackground = (RelativeLayout) view.findViewById(R.id.relayout_item_coupon_parent);
                    // The arrow image also serves as the selection mark set later in getView.
                    vhBase.ivArrow = (ImageView) view.findViewById(R.id.img_coupon_arrow);
                    vhBase.relayoutItemBackground = (RelativeLayout) view.findViewById(R.id.relayout_item_coupon);
                    //set font styles
                    BaseApp.setFont(vhBase.tvUsageTip);BaseApp.setFont(vhBase.tvPrice);
                    view.setTag(vhBase);
                    break;
                }
            }
        }else{
            switch (type){
                case TYPE_OVERDUE:
                case TYPE_NORMAL:{
                    vhBase = (ViewHolderNormal) view.getTag();
                    break;
                }
            }

        }

        CouponDetail item = mData.get(position);
        vhBase.tvPrice.setText(item.price+"");
        vhBase.tvUsageDate.setText("有效期："+getDateFormated(item.startTime)+"-"+getDateFormated(item.endTime));
        // Even positions get bg02_coupon_3x and odd ones have the background cleared. For example,
        // position 0 gives 0 % 2 == 0 and the drawable.
        if(position%2 == 1){
            vhBase.relayoutBackground.setBackgroundResource(0);
        }else {
            vhBase.relayoutBackground.setBackgroundResource(R.drawable.bg02_coupon_3x);
        }

        // With no coupon selected, every row shows the plain arrow. Otherwise only the row whose
        // _id equals the selected coupon's _id shows select_3x. Setting the image in every branch
        // clears a mark left on a recycled row.
        CouponDetail selectedCoupon = CouponModel.getInstance().getmSelectedCoupon();
        if(selectedCoupon == null){
            vhBase.ivArrow.setImageResource(R.drawable.arrow01_3x);
        }else{
            if(selectedCoupon._id.equals(item._id)){
                vhBase.ivArrow.setImageResource(R.drawable.select_3x);
            }else{
                vhBase.ivArrow.setImageResource(R.drawable.arrow01_3x);
            }
        }
        // Every branch sets the same four properties, so styling never carries over from the
        // coupon a recycled row displayed before.
        if(item.isOverdue()){
            vhBase.relayoutItemBackground.setBackgroundResource(R.drawable.coupon02_3x);
            vhBase.tvUsageTip.setTextColor(Color.parseColor("#9CB554"));
            vhBase.tvUsageDate.setTextColor(Color.parseColor("#9CB554"));
            vhBase.tvPrice.setTextColor(Color.parseColor("#afafaf"));
        }else{
            vhBase.relayoutItemBackground.setBackgroundResource(R.drawable.coupon01_3x);
            vhBase.tvUsageTip.setTextColor(Color.parseColor("#3F5B18"));
            vhBase.tvUsageDate.setTextColor(Color.parseColor("#7EA04F"));
            vhBase.tvPrice.setTextColor(Color.parseColor("#DFBC78"));
        }
        return view;
    }

    private static class ViewHolderNormal{
        TextView tvPrice;
        TextView tvUsageTip;
        TextView tvUsageDate;
        RelativeLayout relayoutBackground;
        RelativeLayout relayoutItemBackground;
        ImageView ivArrow;
    }

    private static class ViewHolderOverdue{
    }

    /**
     * Converts epoch milliseconds to a year.month.day string in the default time zone, building a
     * new formatter on each call.
     */
    private String getDateFormated(long dateStr){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
        return sdf.format(new Date(dateStr));
    }

    @Override
    public int getViewTypeCount() {
        return super.getViewTypeCount();
    }
}
