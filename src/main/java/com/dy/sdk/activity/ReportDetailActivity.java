/*
 * Shows the report notice text. When started through getJumpIntent with a replacement word, every
 * "举报" in the text is swapped for that word and the title becomes the word plus "须知". Without the
 * extra, the text and the layout's title stay as they are.
 */
package com.dy.sdk.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dy.sdk.R;
import com.dy.sdk.utils.StatusBarTool;

public class ReportDetailActivity extends CollectActionActivity {
    private static final String REPLACE="replace";
    TextView tv;
    private ImageView img_back;
    private RelativeLayout rela_top_not;
    TextView tv_title;
    public static Intent getJumpIntent(String replaceStr, Context context){
        Intent intent =new Intent(context,ReportDetailActivity.class);
        intent.putExtra(REPLACE,replaceStr);
        return  intent;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_detail);
        rela_top_not = ((RelativeLayout) findViewById(R.id.rela_top_not));
        tv_title = ((TextView) findViewById(R.id.tv_title));
        StatusBarTool.setTitleColor(rela_top_not,this);
        tv = (TextView) findViewById(R.id.tv_1);
        String str=getString(R.string.reportDetailText);
        String replaceStr=getIntent().getStringExtra(REPLACE);
        if(replaceStr!=null){
            // replaceAll treats the search text as a regex and replaceStr as a regex replacement,
            // so a "$" or "\" in replaceStr has special meaning.
            str= str.replaceAll("举报",replaceStr);
            tv_title.setText(replaceStr+"须知");
        }
        tv.setText(str);
        img_back = ((ImageView) findViewById(R.id.img_back));
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            finish();
            }
        });
    }
}
