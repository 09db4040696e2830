/*
 * Report screen: the user picks one reason from the reportArr string array and sends it with the
 * caller's token, target id, type and optional id list. Callers build the launch Intent with one
 * of the getJumpIntent overloads, and initData reads those extras back. ReportAdapter lists the
 * reasons; onItemClick records the chosen text in reason and moves the check mark. The send button
 * passes reason to loadData, which builds the URL through CConfigUtil, issues a GET whose result
 * HCall turns into a toast, and finishes the activity without waiting for the response.
 */
package com.dy.sdk.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dy.sdk.R;
import com.dy.sdk.utils.CConfigUtil;
import com.dy.sdk.utils.CToastUtil;
import com.dy.sdk.utils.CTools;
import com.dy.sdk.utils.StatusBarTool;
import com.dy.sdk.utils.ThemeUtil;
import com.google.gson.Gson;

import java.util.List;

import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 举报
 */
public class ReportActivity extends CollectActionActivity implements AdapterView.OnItemClickListener {
    /**
     * Extra keys shared by getJumpIntent and initData; both sides must use the same constants.
     */
    private static final String TOKEN = "token";
    private static final String TID = "id";
    private static final String MESSAGE = "message";
    private static final String TYPE = "type";
    //课程者
    public static final String TYPE_COURSE = "course";
    //评论者
    public static final String TYPE_COMMENT = "comment";
    //讨论评论者
    public static final String TYPE_DISCUSS = "discuss";
    //回复评论者
    public static final String TYPE_REPLY = "reply";
    //视角者
    public static final String TYPE_USR = "user";
    //范围者
    public static final String TYPE_SCOPE = "scope";
    //班群的
    public static final String TYPE_GROUP = "group";
    //直播
    public static final String TYPE_LIVE = "live";

    ListView listView;
    String[] strArr;
    Button bt_send;
    /**
     * Target id; initData turns a missing extra into "", so the field is not null after initData.
     */
    String tID;
    private ImageView img_back;
    /**
     * Check-mark image of the last picked row, or null before the first pick; onItemClick hides it
     * when another row is chosen.
     */
    ImageView imageView;
    private TextView tv_reportDetail;
    private RelativeLayout rela_top_not;
    String token;
    /**
     * JSON text of ReportData from the list overload, or null when the activity was started with
     * the other overload.
     */
    String listId;
    String type;


    /**
     * Builds an Intent without an id list: MESSAGE stays absent, so listId is null and
     * text_message is hidden.
     */
    public static Intent getJumpIntent(String token, String tId, Context context,String type){
        Intent intent =new Intent(context,ReportActivity.class);
        Bundle bundle =new Bundle();
        bundle.putString(TID,tId);
        bundle.putString(TOKEN,token);
        bundle.putString(TYPE,type);
        intent.putExtras(bundle);
        return  intent;
    }

    public static Intent getJumpIntent(String token, String tId, Context context, List<String> listID,String type){
        Intent intent =new Intent(context,ReportActivity.class);
        Bundle bundle =new Bundle();
        bundle.putString(TID,tId);
        bundle.putString(TOKEN,token);
        ReportData data = new ReportData();
        data.setData(listID);
        // Gson writes the list under its field name, e.g. ids ["a","b"] become {"data":["a","b"]}.
        // This string is later passed as it is to CConfigUtil.getReportUrl.
        bundle.putString(MESSAGE,new Gson().toJson(data));
        bundle.putString(TYPE,type);
        intent.putExtras(bundle);
        return  intent;
    }

    /**
     * Wrapper that gives the id list a named JSON field for Gson.
     */
    public static class ReportData{
        List<String> data;

        public void setData(List<String> data) {
            this.data = data;
        }

        public List<String> getData() {
            return data;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);
        // initData must come first: initView reads listId, and the adapter built next needs strArr
        // as well as listView from initView.
        initData();
        initView();
        ReportAdapter adapter = new ReportAdapter(strArr, this);
        listView.setAdapter(adapter);

    }

    private void initData() {
        strArr = getResources().getStringArray(R.array.reportArr);
        tID = getIntent().getStringExtra(TID);
        if (tID==null) tID="";
        token=getIntent().getStringExtra(TOKEN);
        listId=getIntent().getStringExtra(MESSAGE);
        type=getIntent().getStringExtra(TYPE);
    }

    private void initView() {
        listView = ((ListView) findViewById(R.id.listView));
        bt_send = ((Button) findViewById(R.id.bt_send));
        img_back = ((ImageView) findViewById(R.id.img_back));
        tv_reportDetail = ((TextView) findViewById(R.id.tv_reportDetail));
        rela_top_not = ((RelativeLayout) findViewById(R.id.rela_top_not));
        bt_send.setBackgroundDrawable(ThemeUtil.getButtonSolidSelectDrawable(this));
        StatusBarTool.setTitleColor(rela_top_not,this);
        listView.setOnItemClickListener(this);
        TextView text_message =(TextView) findViewById(R.id.text_message);
        // The message view appears only when an id list was supplied. Gson output is never empty,
        // so with the list overload it always shows.
        if (listId==null||listId.equals("")){
            text_message.setVisibility(View.GONE);
        }else {
            text_message.setVisibility(View.VISIBLE);
        }

        tv_reportDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ReportActivity.this, ReportDetailActivity.class);
                startActivity(intent);

            }
        });

        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        bt_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // reason stays "" until a row is tapped. Sending is blocked until then.
                if(reason.equals("")){
                    CToastUtil.toastShort(ReportActivity.this,getString(R.string.selectReportContent));
                }else {
                    loadData();
                }


            }
        });
    }


    public void loadData() {
        // Without a connection the screen stays open so the user can retry, and no request is
        // made.
        if(!CTools.hasInternet(this)){
            Toast.makeText(this, R.string.checkNetWork, Toast.LENGTH_SHORT).show();
            return;
        }else {
            // token, type and listId may be null here if the caller left them out; reason is the
            // text of the chosen row.
            String url = CConfigUtil.getReportUrl(token,type,tID,listId,reason);
            H.doGet(url,new HCall());
            // The activity finishes right after issuing the request, so the result toasts from
            // HCall appear after this screen has closed.
            finish();
        }
    }

    /**
     * Maps the server reply to a toast. A JSON body with code 0 counts as success; any other code,
     * a body that is not JSON or lacks code, or a transport error shows reportError.
     */
    class HCall extends HCallback.HCacheCallback{

        @Override
        public void onError(CBase request, String message, Throwable throwable) throws Exception {
            Log.e("ReportActivity","举报失败");
            CToastUtil.toastShort(ReportActivity.this,getString(R.string.reportError));
        }

        @Override
        public void onSuccess(CBase request, HResp response, String result) throws Exception {
            try {
                JSONObject jsonObject = new JSONObject(result);
                // getInt throws JSONException when code is missing or not numeric, and the catch
                // below treats that as failure.
                int code = jsonObject.getInt("code");
                if(code==0){
                    Log.e("ReportActivity","举报成功");
                    CToastUtil.toastShort(ReportActivity.this,getString(R.string.reportSucceed));
                }else {
                    CToastUtil.toastShort(ReportActivity.this,getString(R.string.reportError));
                    Log.e("ReportActivity","举报失败");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                CToastUtil.toastShort(ReportActivity.this,getString(R.string.reportError));
                Log.e("ReportActivity","举报失败");
            }
        }

    }

    /**
     * Text of the selected reason; "" means nothing is picked yet.
     */
    String reason = "";
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tag is the ViewHolder set by ReportAdapter.getView, so every row view carries one.
        ReportAdapter.ViewHolder viewHolder = (ReportAdapter.ViewHolder) view.getTag();
        if (imageView != null) {
            imageView.setVisibility(View.GONE);
        }
        // Only one mark is visible at a time: the old row's image is hidden above before this one
        // is shown and remembered.
        viewHolder.img.setVisibility(View.VISIBLE);
        reason = viewHolder.tv.getText().toString();
        imageView = viewHolder.img;
    }

    /**
     * Lists the reason strings, one row per array entry, with row id equal to the position.
     */
    public static class ReportAdapter extends BaseAdapter{
        private String[] strArr;
        private Context context;

        public ReportAdapter(String[] strArr,Context context ){
            this.strArr = strArr;
            this.context =context;

        }

        @Override
        public int getCount() {
           return  strArr.length;
        }

        @Override
        public Object getItem(int position) {
            return strArr[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Rows are recycled: a view is inflated and given a ViewHolder only when convertView
            // is null; otherwise the holder stored in its tag is reused.
            if(convertView==null){
                convertView=View.inflate(context,R.layout.item_repost_layout,null);
                viewHolder = new ViewHolder();
                viewHolder.line = convertView.findViewById(R.id.line);
                viewHolder.tv = ((TextView) convertView.findViewById(R.id.tv_1));
                viewHolder.img = ((ImageView) convertView.findViewById(R.id.img));
                viewHolder.rootView = ((LinearLayout) convertView.findViewById(R.id.rootView));
                StateListDrawable stateListDrawable = new StateListDrawable();
                // White when not pressed and line_color while pressed, which gives each row touch
                // feedback.
                stateListDrawable.addState(new int[]{-android.R.attr.state_pressed},new ColorDrawable(Color.WHITE));
                stateListDrawable.addState(new int[]{android.R.attr.state_pressed},new ColorDrawable(context.getResources().getColor(R.color.line_color)));
                viewHolder.rootView.setBackgroundDrawable(stateListDrawable);
                convertView.setTag(viewHolder);
            }else{
                viewHolder=(ViewHolder)convertView.getTag();
            }
            String str =strArr[position];
            viewHolder.tv.setText(str);
            // Every bind clears the mark, so a recycled view never carries the check of the row it
            // showed before.
            viewHolder.img.setVisibility(View.GONE);
            // The divider is hidden under the last row only; e.g. with 5 reasons, position 4 has
            // no line.
            if(position==strArr.length-1){
                viewHolder.line.setVisibility(View.GONE);
            }else {
                viewHolder.line.setVisibility(View.VISIBLE);
            }
            return convertView;
        }

        public static class ViewHolder{
            public View line;
            public TextView tv;
            public TextView tv_status;
            public ImageView img;
            public LinearLayout rootView;
        }
    }
}
