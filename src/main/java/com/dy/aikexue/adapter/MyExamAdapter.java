/*
 * Binds the fragment's experiment list to rows, reusing recycled row views through a ViewHolder
 * kept in the view tag. Each bind picks which of the two buttons is visible from the bean's stage.
 * It also attaches a listener that starts the experiment engine through CocosActivity. The
 * activity is taken from the fragment when a button is tapped, not when the adapter is built.
 */
package com.dy.aikexue.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.dy.aikexue.BaseApp;
import com.dy.aikexue.R;
import com.dy.aikexue.Utils.Utils;
import com.dy.aikexue.beans.myExamBean;
import com.dy.aikexue.fragment.MyExamFragement;
import com.dy.sdk.cocos.CocosActivity;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

/**
 * Rows of the my-experiments tab: cover, title, description and size, with Update for Stage "1"
 * (the server has a newer version than the one kept locally) and Open otherwise. Both start the
 * experiment; a tap on the row itself is left to the list's item click listener.
 */
public class MyExamAdapter extends BaseAdapter {
    /**
     * Used only to reach the hosting activity when a button is tapped.
     */
    private final MyExamFragement fragment;
    /**
     * The fragment's list, held by reference: the fragment clears and refills it, then notifies.
     */
    private final List<myExamBean> data;

    public MyExamAdapter(MyExamFragement fragment, List<myExamBean> data) {
        this.fragment = fragment;
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids, so ids are not stable across a refill of the list.
        return position;
    }

    class ViewHolder {
        SimpleDraweeView ivCover;
        TextView tvName;
        TextView tvIntro;
        TextView tvSize;
        Button btnOpen;
        Button btnUpdate;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // The holder and the font are set up only for new views. Recycled views reuse both, so
            // setFont runs once per created row.
            convertView = View.inflate(parent.getContext(), R.layout.item_my_exam, null);
            holder = new ViewHolder();
            holder.ivCover = (SimpleDraweeView) convertView.findViewById(R.id.iv_exam_cover);
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_expName);
            holder.tvIntro = (TextView) convertView.findViewById(R.id.tv_expIntro);
            holder.tvSize = (TextView) convertView.findViewById(R.id.tv_ExpSize);
            holder.btnOpen = (Button) convertView.findViewById(R.id.iv_open);
            holder.btnUpdate = (Button) convertView.findViewById(R.id.btn_update);
            BaseApp.setFont(holder.tvName);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Final so that the click listener built below captures this row's bean.
        final myExamBean exam = data.get(position);
        // A null or empty image string skips setImageURI.
        if (exam.Image != null && !exam.Image.isEmpty()) {
            holder.ivCover.setImageURI(exam.Image);
        }
        holder.tvName.setText(exam.Title);
        holder.tvIntro.setText(exam.Desc);
        holder.tvSize.setText(Utils.changeSizeToMB(exam.Size));
        // Calling equals on the constant keeps a null Stage from throwing. A null Stage falls into
        // the Open branch.
        if (myExamBean.StageUpdate.equals(exam.Stage)) {
            holder.btnUpdate.setVisibility(View.VISIBLE);
            holder.btnOpen.setVisibility(View.GONE);
        } else {
            holder.btnUpdate.setVisibility(View.GONE);
            holder.btnOpen.setVisibility(View.VISIBLE);
        }
        // Both buttons share one listener because they start the same experiment. The listener is
        // replaced on every bind, so a recycled row never starts the previous row's bean.
        View.OnClickListener start = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open(exam);
            }
        };
        holder.btnOpen.setOnClickListener(start);
        holder.btnUpdate.setOnClickListener(start);
        return convertView;
    }

    /**
     * Starts the experiment with its id and abbrTitle, the engine's name of it.
     */
    private void open(myExamBean exam) {
        // Read at tap time from the fragment.
        Activity activity = fragment.getActivity();
        Intent intent = CocosActivity.getIntent(activity, exam.Id, exam.abbrTitle);
        // A null intent is reported with a toast and is not passed to startActivity.
        if (intent == null) {
            Toast.makeText(activity, "参数错误，无法加载实验", Toast.LENGTH_LONG).show();
            return;
        }
        activity.startActivity(intent);
    }
}
