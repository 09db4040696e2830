/*
 * Fills list rows for experiment packages from an ArrayAdapter of Experiment items, showing each
 * package's cover image, name, introduction and size. It then exposes one action button chosen by
 * the item's state string. getView inflates the layout passed to the constructor once per new row
 * and caches its views in a ViewHolder tag. showBtn then hides every button and reveals the one
 * that matches the state. The buy button opens PayComfirmActivity with an order built from the
 * item, while the open and update buttons both start CocosActivity with the item's id and class
 * id.
 */
package com.dy.aikexue.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.dy.aikexue.BaseApp;
import com.dy.aikexue.R;
import com.dy.aikexue.Utils.Utils;
import com.dy.aikexue.activity.PayComfirmActivity;
import com.dy.aikexue.beans.ExamOrderBean;
import com.dy.aikexue.beans.myExamBean;
import com.dy.sdk.cocos.CocosActivity;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

//數據鏈表與界面的通信
//繼承生成一个 ArrayAdapter子類 用于動態生成view數組
public class ExpPackageAdapter extends ArrayAdapter<Experiment> {
    /**
     * State value for which no button is shown; showBtn compares it as a string.
     */
    public static final String StageBuyPg = "10";

    Context context;
    /**
     * Layout resource given to the constructor and inflated for every new row, so it must contain
     * all the view ids looked up in getView.
     */
    private int resourceId;

    //构造函数
    public ExpPackageAdapter(Context context, int textViewResourceId, List<Experiment> objects) {
        super(context, textViewResourceId, objects);
        this.context = context;
        this.resourceId = textViewResourceId;
    }

    class ViewHolder{
        SimpleDraweeView iv_expImage;
        TextView tv_expName;
        TextView tv_expIntro;
        TextView tv_expSize;
       Button btn_open;
        Button btn_update;
        Button btn_buy;
    }

    //重載 getView函数
    @Override
    @NonNull
    public View getView(int position, View convertView, ViewGroup parent) {
        final Experiment exp = getItem(position);
        View view;
        ViewHolder viewHolder;

        if(convertView == null){
            view = LayoutInflater.from(getContext()).inflate(resourceId, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.iv_expImage = (SimpleDraweeView) view.findViewById(R.id.iv_exam_cover);
            viewHolder.tv_expName = (TextView) view.findViewById(R.id.tv_expName);
            viewHolder.tv_expIntro = (TextView) view.findViewById(R.id.tv_expIntro);
            viewHolder.tv_expSize = (TextView) view.findViewById(R.id.tv_ExpSize);
            viewHolder.btn_open = (Button) view.findViewById(R.id.iv_open);
            viewHolder.btn_update = (Button) view.findViewById(R.id.btn_update);
            viewHolder.btn_buy = (Button) view.findViewById(R.id.btn_buy);

            // The font is applied only when the row is first created, since a recycled row already
            // carries it.
            if(viewHolder.tv_expName != null){
                BaseApp.setFont(viewHolder.tv_expName);
            }
            view.setTag(viewHolder);
        }else{
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }

        // Binding is skipped when the adapter has no item at this position, for example a null
        // entry in the list.
        if(exp != null){
            viewHolder.iv_expImage.setImageURI(exp.getImageResourceUri());
            viewHolder.tv_expName.setText(exp.getExpName());
            viewHolder.tv_expIntro.setText(exp.getExpIntro());
            // Only a positive size is converted with Utils.changeSizeToMB and shown.
            if(exp.getExpSize() > 0) {
                String exam_pg_size = Utils.changeSizeToMB(exp.getExpSize());
                viewHolder.tv_expSize.setText(exam_pg_size);
            }
            showBtn(exp, viewHolder);
        }

        return view;
    }

    private void showBtn(final Experiment exp, ViewHolder viewHolder) {

        // A switch on a String throws NullPointerException if getState() returns null. States "1",
        // "2" and "3" each show one button; a recycled row's former button is hidden first.
        viewHolder.btn_buy.setVisibility(Button.GONE);
        viewHolder.btn_open.setVisibility(Button.GONE);
        viewHolder.btn_update.setVisibility(Button.GONE);
        switch (exp.getState()){
            case StageBuyPg:
                // State "10" keeps all three buttons hidden, matching the resets done just above.
                viewHolder.btn_buy.setVisibility(Button.GONE);
                viewHolder.btn_open.setVisibility(Button.GONE);
                viewHolder.btn_update.setVisibility(Button.GONE);
                break;
                // no.3 購買實驗
            case "3":
                viewHolder.btn_buy.setVisibility(Button.VISIBLE);
                // Each bind installs a fresh listener that captures the current exp and replaces
                // the one a recycled row had, so a click always acts on the item now shown.
                viewHolder.btn_buy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //直接跳轉購買
                        final Intent intent = new Intent(context, PayComfirmActivity.class);
                        // The order is built only when the id and name are non-empty, the image
                        // URI is present, the size is zero or more, and price and faver are not
                        // negative. Otherwise the click does nothing.
                        if(exp.id != null && exp.id.length()>0&&!exp.id.isEmpty() && exp.getImageResourceUri() != null&&exp.getExpName()!=null&&exp.getExpName().length()>0&&!exp.getExpName().isEmpty()
                                &&exp.getExpSize()>=0&&!(exp.getPrice()<0)&&!(exp.getFaver()<0)){
                            myExamBean exam = new myExamBean(exp.id, exp.getImageResourceUri().toString(), exp.getExpName(), exp.getExpSize(),exp.getPrice(),exp.getFaver());
                            // The order wraps the exam bean under its id and is passed to
                            // PayComfirmActivity as the exam_order_data extra; putExtra accepts it
                            // only as a Serializable or Parcelable object.
                            ExamOrderBean order = new ExamOrderBean(exam.Id,exam);
                            intent.putExtra("exam_order_data",order);
                            context.startActivity(intent);
                        }
                    }
                });
                break;
            case "2":
                viewHolder.btn_open.setVisibility(Button.VISIBLE);
                viewHolder.btn_open.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A missing or empty id or class id shows a toast and returns before
                        // CocosActivity is started.
                        if(exp.getId() == null || exp.getId().length()<=0 || exp.getId().isEmpty() ||
                                exp.getClassId() == null || exp.getClassId().length()<=0 || exp.getClassId().isEmpty()) {
                            Toast.makeText(context, "参数错误，无法加载实验", Toast.LENGTH_LONG).show();
                            return;
                        }
                        // The cast requires the adapter to have been built with an Activity
                        // context; any other context throws ClassCastException when the button is
                        // clicked.
                        Intent intent = CocosActivity.getIntent((Activity) context, exp.getId(), exp.getClassId());
                        context.startActivity(intent);
                    }
                });
                break;
            case "1":
                // State "1" shows the update button, which runs the same checks and launches the
                // same CocosActivity intent as the open button.
                viewHolder.btn_update.setVisibility(Button.VISIBLE);
                viewHolder.btn_update.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(exp.getId() == null || exp.getId().length()<=0 || exp.getId().isEmpty() ||
                                exp.getClassId() == null || exp.getClassId().length()<=0 || exp.getClassId().isEmpty()) {
                            Toast.makeText(context, "参数错误，无法加载实验", Toast.LENGTH_LONG).show();
                            return;
                        }
                        Intent intent = CocosActivity.getIntent((Activity) context, exp.getId(), exp.getClassId());
                        context.startActivity(intent);
                    }
                });
                break;
        }
    }

}
