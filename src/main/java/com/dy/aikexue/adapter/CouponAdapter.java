/*
 * Binds a list of coupon records to list rows, showing each coupon's price and validity dates and
 * styling the row by its position and by whether the coupon is overdue. getView inflates
 * item_coupon_selectable once per new row and caches its child views in a ViewHolderNormal stored
 * as the row's tag. When the list recycles a row, that holder is reused. The adapter reads the
 * caller's list directly rather than copying it.
 */
package com.dy.aikexue.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dy.aikexue.BaseApp;
import com.dy.aikexue.R;
import com.dy.aikexue.beans.CouponDetail;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class CouponAdapter extends BaseAdapter {

    private Context mContext = null;
    private List<CouponDetail> mData = null;

    /**
     * Both row types share one layout and one holder; overdue styling is chosen per item inside
     * getView rather than by view type.
     */
    private static final int TYPE_OVERDUE = 0;
    private static final int TYPE_NORMAL = 1;

    public CouponAdapter(Context context, List<CouponDetail> data){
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
        // Every position reports the same type, which matches the single view type BaseAdapter
        // declares by default, so any recycled row can be reused for any coupon.
        return TYPE_OVERDUE;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        int type = getItemViewType(position);
        ViewHolderNormal vhBase = null;
        // A null view means the list has no row to recycle, so the layout is inflated and its
        // child views are looked up once. Otherwise the holder saved as the tag is reused,
        // avoiding repeated findViewById calls.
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
        // Concatenating with an empty string turns the price into text before it is shown.
        vhBase.tvPrice.setText(item.price+"");
        // Shows the validity range as the start and end dates joined by a hyphen, each formatted
        // by getDateFormated.
        vhBase.tvUsageDate.setText("有效期："+getDateFormated(item.startTime)+"-"+getDateFormated(item.endTime));
        // Alternates the outer background: odd positions clear it with resource 0, and even
        // positions get bg02_coupon_3x. For example, position 3 gives 3 % 2 == 1 and no
        // background.
        if(position%2 == 1){
            vhBase.relayoutBackground.setBackgroundResource(0);
        }else {
            vhBase.relayoutBackground.setBackgroundResource(R.drawable.bg02_coupon_3x);
        }
        // Both branches set the item background and all three text colours, so a recycled row
        // never keeps the styling of the coupon it showed before.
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
    }

    /**
     * Treats the value as milliseconds since the epoch and formats it as year.month.day in the
     * device's default time zone, building a new formatter on each call.
     */
    private String getDateFormated(long dateStr){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
        return sdf.format(new Date(dateStr));
    }
}
