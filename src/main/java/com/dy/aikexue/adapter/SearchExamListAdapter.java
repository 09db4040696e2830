/*
 * Binds experiments and packages to list rows and routes each row action. Open starts the engine,
 * joining free experiments first. Buy sends an order to the payment screen and waits for a result,
 * and a row tap shows the detail screen that fits the item's type. The bought row is remembered in
 * buying, so when the owning activity gets the payment result for requestCode, updateItem can mark
 * that row owned without a reload. Every bind also reports its position to dyLoad for paging.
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
import com.dy.aikexue.activity.ExamDetailActivity;
import com.dy.aikexue.activity.ExamPackageActivity;
import com.dy.aikexue.activity.PayComfirmActivity;
import com.dy.aikexue.beans.ExamOrderBean;
import com.dy.aikexue.beans.myExamBean;
import com.dy.aikexue.fragment.SearchExamFragment;
import com.dy.sdk.cocos.CocosActivity;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the experiment list (SearchExamFragment) and of the search results (MainSearchActivity):
 * cover, title, size and price. Stage "3" shows Buy; Stage "2" shows Open, marked free when the
 * real price is nothing (Open then joins it first) and bought otherwise. A row opens its detail.
 */
public class SearchExamListAdapter extends BaseAdapter {
    /**
     * Told the position of every row shown, so the owner can load the next page in time.
     */
    public interface DyLoad {
        /**
         * Positions repeat when rows are bound again, so the owner can see the same value more
         * than once.
         */
        void onDyLoad(int pos);
    }

    /**
     * Public and held by reference: owners can replace it or add to it, then call
     * notifyDataSetChanged.
     */
    public List<myExamBean> data;
    public DyLoad dyLoad;
    private final Activity ctx;
    /**
     * PayComfirmActivity is started for this result; updateItem is called when it succeeds.
     */
    private final int requestCode;
    /**
     * The row whose Buy was tapped last.
     */
    private myExamBean buying;

    public SearchExamListAdapter(Activity ctx, List<myExamBean> data) {
        // Uses the payment screen's own request code when the caller needs no separate one.
        this(ctx, data, PayComfirmActivity.REQUEST_CODE);
    }

    public SearchExamListAdapter(Activity ctx, List<myExamBean> data, int requestCode) {
        this.ctx = ctx;
        // A null list is replaced by an empty one, so getCount does not throw for a null argument.
        this.data = data == null ? new ArrayList<myExamBean>() : data;
        this.requestCode = requestCode;
    }

    /**
     * The row being bought was paid for: it is now owned.
     */
    public void updateItem() {
        if (buying != null) {
            // Changes the bean itself and not a position, so the right row updates even if rows
            // have moved since the tap, as long as that bean is still in data.
            buying.Stage = myExamBean.StageOpen;
            notifyDataSetChanged();
        }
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
        return position;
    }

    class ViewHolder {
        SimpleDraweeView ivCover;
        TextView tvTitle;
        TextView tvSize;
        TextView tvPrice;
        Button btnOpen;
        Button btnBuy;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(ctx, R.layout.item_search_exam, null);
            holder = new ViewHolder();
            holder.ivCover = (SimpleDraweeView) convertView.findViewById(R.id.iv_search_exam_cover);
            holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_search_exam_title);
            holder.tvSize = (TextView) convertView.findViewById(R.id.tv_search_exam_size);
            holder.tvPrice = (TextView) convertView.findViewById(R.id.tv_search_exam_price);
            holder.btnOpen = (Button) convertView.findViewById(R.id.btn_search_exam_open);
            holder.btnBuy = (Button) convertView.findViewById(R.id.btn_search_exam_buy);
            BaseApp.setFont(holder.tvTitle);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Final so that the three listeners below capture this row's bean.
        final myExamBean exam = data.get(position);
        // Only null is skipped here; an empty string is still passed to setImageURI.
        if (exam.Image != null) {
            holder.ivCover.setImageURI(exam.Image);
        }
        holder.tvTitle.setText(exam.Title);
        holder.tvSize.setText(Utils.changeSizeToMB(exam.Size));
        if (myExamBean.StageBuy.equals(exam.Stage)) {
            // Example: RealPrice 9.9 shows "¥9.90".
            holder.tvPrice.setText(String.format("¥%.2f", exam.RealPrice));
            holder.btnBuy.setVisibility(View.VISIBLE);
            holder.btnOpen.setVisibility(View.GONE);
        } else {
            // Covers Stage "2" and every other stage, including null. This is setText with a
            // resource id: a price of 0 or less shows the free label, and anything else shows the
            // owned label.
            holder.tvPrice.setText(exam.RealPrice <= 0 ? R.string.search_exam_free : R.string.search_exam_owned);
            holder.btnBuy.setVisibility(View.GONE);
            holder.btnOpen.setVisibility(View.VISIBLE);
        }
        holder.btnOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open(exam);
            }
        });
        holder.btnBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buy(exam);
            }
        });
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDetail(exam);
            }
        });

        // Called after the row is bound, once for every getView call.
        if (dyLoad != null) {
            dyLoad.onDyLoad(position);
        }
        return convertView;
    }

    private boolean isPackage(myExamBean exam) {
        // The constant comes first, so a null type counts as an experiment.
        return myExamBean.Package.equals(exam.type);
    }

    /**
     * A package opens its own screen, which lists its experiments (and joins a free one). A free
     * experiment is joined, then started.
     */
    private void open(myExamBean exam) {
        // A package is never started directly; Open on a package acts like a tap on the row.
        if (isPackage(exam)) {
            showDetail(exam);
            return;
        }
        // A free item is joined every time Open is tapped, not only the first time.
        if (exam.RealPrice <= 0) {
            SearchExamFragment.joinExam(exam);
        }
        Intent intent = CocosActivity.getIntent(ctx, exam.Id, exam.abbrTitle);
        if (intent == null) {
            Toast.makeText(ctx, "参数错误，无法加载实验", Toast.LENGTH_LONG).show();
            return;
        }
        ctx.startActivity(intent);
    }

    private void buy(myExamBean exam) {
        // Remembered before leaving the screen, so updateItem knows which row the result belongs
        // to.
        buying = exam;
        ExamOrderBean order;
        if (isPackage(exam)) {
            // For a package, Num must hold a decimal integer, the count passed to the order.
            // Otherwise parseInt throws NumberFormatException.
            order = new ExamOrderBean(exam.Id, Integer.parseInt(exam.Num), exam);
        } else {
            order = new ExamOrderBean(exam.Id, exam);
        }
        Intent intent = new Intent(ctx, PayComfirmActivity.class);
        intent.putExtra(ExamOrderBean.INTENT_DATA_KEY, order);
        // The result comes to the activity's onActivityResult, which must call updateItem for the
        // row to show as owned.
        ctx.startActivityForResult(intent, requestCode);
    }

    private void showDetail(myExamBean exam) {
        // The type decides which detail screen opens. Both screens get the id under the "id"
        // extra.
        Intent intent = new Intent(ctx, isPackage(exam) ? ExamPackageActivity.class : ExamDetailActivity.class);
        intent.putExtra("id", exam.Id);
        ctx.startActivity(intent);
    }
}
