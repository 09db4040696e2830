/*
 * Shows one exam's detail page and decides whether the user sees Buy, Open or Update. getData
 * reads the exam id and two flags from the launching Intent, then loads the exam only when a
 * token, the id and the base URL are all present. On reply code 0 it keeps the reply in respdata,
 * and initData fills the views and picks the button. Open and Update both launch CocosActivity,
 * and for coupon or zero-price exams they first call joinExam to register the user and record the
 * exam locally. Buy opens PayComfirmActivity with request code 100, and onActivityResult reacts to
 * its result 101. While the activity is alive it is published in BaseApp.examDetailActivity, and
 * onDestroy clears it.
 */
package com.dy.aikexue.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dy.aikexue.BaseApp;
import com.dy.aikexue.R;
import com.dy.aikexue.Utils.MyExamsUtils;
import com.dy.aikexue.Utils.Utils;
import com.dy.aikexue.beans.ExamAndExamPgBean;
import com.dy.aikexue.beans.ExamOrderBean;
import com.dy.aikexue.beans.FreeExamBean;
import com.dy.aikexue.beans.UserData;
import com.dy.aikexue.beans.VersionType;
import com.dy.aikexue.beans.myExamBean;
import com.dy.aikexue.view.StrokeTextView;
import com.dy.sdk.cocos.CocosActivity;
import com.facebook.drawee.view.SimpleDraweeView;

import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HResp;
import org.cny.awf.net.http.cres.CRes;

public class ExamDetailActivity extends Activity {

    UserData userData;
    String examId;
    String abbrTitle;
    private TextView tv_title_back;
    private StrokeTextView tv_title_center;
    private ImageView iv_title_right;
    private TextView tv_exam_name, tv_exam_size, tv_exam_intro;
    private SimpleDraweeView iv_exam_cover;
    private StrokeTextView tv_exam_price;
    private Button btn_buy, btn_open, btn_update;
    private LinearLayout mExamGallery;
    private LayoutInflater mInflater;
    ExamDetailActivity examDetailActivity;
    private float price;
    /**
     * Null until the first successful load; onClick ignores every tap while it or its exam is
     * null.
     */
    private ExamAndExamPgBean respdata;
    boolean isFreeExam = false;//是否为优惠卷兑换的实验  初始为false
    boolean isPgPayed = false;//是否购买过实验包  初始为false

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.activity_exam_detail);
        userData = new UserData(this);
        // Static reference to this screen, cleared again in onDestroy.
        BaseApp.examDetailActivity = this;
        mInflater = LayoutInflater.from(this);
        // Views and data are set up only when an inflater is available, because initData needs it
        // to build the screenshot items.
        if (mInflater != null) {
            examDetailActivity = this;
            initView();
            getData();
        }
    }

    /**
     * 给界面赋值
     */
    private void initView() {
        tv_title_back = (TextView) findViewById(R.id.txt_left);
        tv_title_center = (StrokeTextView) findViewById(R.id.txt_title);
        iv_title_right = (ImageView) findViewById(R.id.img_right);
        RelativeLayout layoutBack = (RelativeLayout) findViewById(R.id.layout_back);
        // Each null check returns early, so if a view is absent, the fonts, strokes and back
        // listener set further down are skipped without any message.
        if (tv_title_back == null || tv_title_center == null || iv_title_right == null || layoutBack == null) {
            return;
        }
        tv_exam_name = (TextView) findViewById(R.id.tv_expName);//标题
        iv_exam_cover = (SimpleDraweeView) findViewById(R.id.iv_exam_cover);//封面
        tv_exam_size = (TextView) findViewById(R.id.tv_exam_pg_sum);//大小
        tv_exam_intro = (TextView) findViewById(R.id.tv_exp_intro);//介绍
        if (tv_exam_name == null || iv_exam_cover == null || tv_exam_size == null || tv_exam_intro == null) {
            return;
        }
        tv_exam_price = (StrokeTextView) findViewById(R.id.tv_price);//合计
        btn_buy = (Button) findViewById(R.id.btn_buy);
        btn_open = (Button) findViewById(R.id.btn_open);
        btn_update = (Button) findViewById(R.id.btn_update);
        if (tv_exam_price == null || btn_buy == null || btn_open == null || btn_update == null) {
            return;
        }

        mExamGallery = (LinearLayout) findViewById(R.id.ll_exp_picture);
        if (mExamGallery == null) {
            return;
        }
        if (iv_title_right != null) {
            iv_title_right.setVisibility(View.INVISIBLE);
        }
        if (tv_title_center != null) {
            tv_title_center.setText("实验详情");
        }
        TextView tv_tip_screenshots = (TextView) findViewById(R.id.tv_exp_tip);//实验截图
        TextView tv_tip_content = (TextView) findViewById(R.id.tv_content_title);//实验介绍
        if (tv_tip_screenshots == null || tv_tip_content == null) {
            return;
        }
        BaseApp.setFont(tv_tip_screenshots);
        BaseApp.setFont(tv_tip_content);
        BaseApp.setFont(tv_title_back);
        BaseApp.setFont(tv_exam_name);
        // Outline colour and width for the price text; the title gets its own colour two lines
        // below.
        tv_exam_price.setStrokeColorAndWith(Color.parseColor("#4B3422"), 3);
        BaseApp.setFont(tv_exam_price);
        tv_title_center.setStrokeColorAndWith(Color.parseColor("#345F16"), 3);
        BaseApp.setFont(tv_title_center);

        layoutBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * 请求接口
     */
    public void getData() {

        Intent intent = getIntent();
        // Both flags default to false when the caller leaves them out; isPgPayed later lets Open
        // show even when the exam itself has a price.
        examId = intent.getStringExtra("id");
        isPgPayed = intent.getBooleanExtra("isPgPayed", false);
        isFreeExam = intent.getBooleanExtra("isFreeExam", false);
        if (userData != null) {
            // A null or empty token means no request is sent, and the page keeps its empty layout
            // with no message.
            if (null != userData.getToken() && null != userData.getToken() && userData.getToken().length() > 0 && !userData.getToken().isEmpty()) {
                String token = userData.getToken();
                //登录状态下的接口
                if (null != examId && examId.length() > 0 && !examId.isEmpty()) {
                    String url = BaseApp.getMetaData("akxUrl");
                    if (null != url && url.length() > 0 && !url.isEmpty()) {
                        // The base URL is read from metadata again here rather than reusing url;
                        // the reply is parsed into ExamAndExamPgBean by the callback.
                        H.doGet(BaseApp.getMetaData("akxUrl") + "/pub/api/loadExam?eid=" + examId + "&token=" + token, new CRes.HResCallback<ExamAndExamPgBean>(ExamAndExamPgBean.class) {
                            @Override
                            public void onError(CBase cBase, CRes<ExamAndExamPgBean> cache, Throwable throwable) throws Exception {
                                Toast.makeText(ExamDetailActivity.this, "网络请求失败", Toast.LENGTH_LONG).show();

                            }

                            @Override
                            public void onSuccess(CBase cBase, HResp hResp, CRes<ExamAndExamPgBean> data) throws Exception {

                                // Code 0 with an exam fills the page, 301 shows the log-off
                                // prompt, and any other code leaves the page unchanged without a
                                // message.
                                switch (data.code) {
                                    case 0:
                                        if (data.data != null && data.data.exam != null) {
                                            respdata = data.data;
                                            // Replaces the exam's _id with the id from the Intent,
                                            // so the buttons and local records use the caller's
                                            // id.
                                            respdata.exam._id = examId;
                                            abbrTitle = respdata.exam.abbrTitle;
                                            initData();
                                        }
                                        break;
                                    case 301:
                                        BaseApp.showLogOff(ExamDetailActivity.this);
                                        break;
                                    default:
                                        break;
                                }
                            }
                        });

                    }
                }
            }
        }
    }

    /**
     * 初始化数据
     */
    private void initData() {
        if (respdata.exam != null) {
            if (null != respdata.exam.title && respdata.exam.title.length() > 0 && !respdata.exam.title.isEmpty()) {//标题
                tv_exam_name.setText(respdata.exam.title);
            }
            // A size of 0 is still formatted and shown; only a negative size leaves the size field
            // blank.
            if (respdata.exam.size >= 0) {//大小
                String examSize = Utils.changeSizeToMB(respdata.exam.size);
                if (null != examSize && examSize.length() > 0 && !examSize.isEmpty()) {
                    tv_exam_size.setText(examSize);
                }
            }
            if (null != respdata.exam.desc && respdata.exam.desc.length() > 0 && !respdata.exam.desc.isEmpty()) {//介绍
                tv_exam_intro.setText(respdata.exam.desc);
            }
            if (null != respdata.exam.image && respdata.exam.image.length() > 0 && !respdata.exam.image.isEmpty()) {//封面
                Uri coverUri = Uri.parse(respdata.exam.image);
                if (coverUri != null) {
                    iv_exam_cover.setImageURI(coverUri);
                }
            }
            //截图
            mExamGallery.removeAllViews();
            if (respdata.exam.screenshots != null) {
                for (String screenshot : respdata.exam.screenshots) {
                    if (null != screenshot && screenshot.length() > 0 && !screenshot.isEmpty()) {
                        Uri uri = Uri.parse(screenshot);
                        View view = mInflater.inflate(R.layout.item_exam_screenshots, mExamGallery, false);
                        SimpleDraweeView iv_exam_picture = (SimpleDraweeView) view.findViewById(R.id.iv_product);
                        // Returning here ends initData completely, so the price and buttons below
                        // stay unset if an item layout lacks iv_product.
                        if (iv_exam_picture == null) {
                            return;
                        }
                        iv_exam_picture.setImageURI(uri);
                        mExamGallery.addView(view);
                    }
                }
            }
            // A blank abbrTitle is shown as an expired exam: the price line carries the notice and
            // all three buttons are hidden.
            if (null != respdata.exam.abbrTitle && respdata.exam.abbrTitle.length() > 0 && !respdata.exam.abbrTitle.isEmpty()) {//保证实验失效是不空白
                //是否购买 或 免费券免费 或者优惠价为0元 或 是实验包免费
                if (respdata.exam.price - respdata.exam.favor > 0 && (respdata.purchased == null || respdata.purchased.status == null || !"NORMAL".equals(respdata.purchased.status)) &&
                        !isPgPayed) {
                    //合计未购买
                    tv_exam_price.setText("合计:￥" + String.format("%.2f", (respdata.exam.price - respdata.exam.favor)) + "   ");
                    // Reached when the net price (price − favor) is positive, there is no NORMAL
                    // purchase record and the package was not bought. For example, price 12.5 and
                    // favor 2.5 show 合计:￥10.00 with only Buy visible.
                    btn_buy.setVisibility(View.VISIBLE);
                    btn_open.setVisibility(View.INVISIBLE);
                } else {
                    // Covers a net price of 0 or less, a NORMAL purchase, or a bought package;
                    // isFreeExam plays no part in this choice.
                    btn_buy.setVisibility(View.INVISIBLE);
                    showOpenOrUpdateBtn(respdata.exam.version, examId);//判断更新还是打开
                }
            } else {//实验失效
                tv_exam_price.setText("该实验已经失效");
                btn_buy.setVisibility(View.INVISIBLE);
                btn_open.setVisibility(View.INVISIBLE);
                btn_update.setVisibility(View.INVISIBLE);
            }

        }


    }

    /**
     * 判断更新还是打开
     */
    void showOpenOrUpdateBtn(VersionType version, String examId) {
        // Stays 0 when examId is empty, so any server version above 0 then shows Update.
        int localversion = 0;
        if (null != examId && !examId.isEmpty() && examId.length() > 0) {
            localversion = Utils.getVersion(this, examId);
            Log.e("----localversion----", "" + localversion);
        }

        // Update is shown only when the server's android version is above the stored one, e.g.
        // stored 3 and server 4. Both branches then store the server version, so the same
        // comparison gives Open on a later visit.
        if (version != null && localversion >= 0 && version.android > localversion) {//不是最新版本才更新
            Utils.setVersion(this, examId, version.android);
            //记录版本号
            btn_open.setVisibility(View.INVISIBLE);
            btn_update.setVisibility(View.VISIBLE);
        } else {
            //记录版本号
            if (version != null) {
                Utils.setVersion(this, examId, version.android);
            }
            btn_open.setVisibility(View.VISIBLE);
            btn_update.setVisibility(View.INVISIBLE);
        }
    }

    //点击事件
    public void onClick(View v) {
        // Ignores taps until data has loaded, then checks id, abbreviation, cover, title and
        // numbers in that order, stopping with a toast at the first one that fails.
        if (respdata == null || respdata.exam == null) {
            return;
        }
        if (null == examId || examId.length() <= 0 || examId.isEmpty()) {
            Toast.makeText(this, "实验id为空", Toast.LENGTH_LONG).show();
            return;
        }
        if (null == abbrTitle || abbrTitle.length() <= 0 || abbrTitle.isEmpty()) {
            Toast.makeText(this, "实验标题缩写为空", Toast.LENGTH_LONG).show();
            return;
        }
        if (null == respdata.exam.image || respdata.exam.image.isEmpty() || respdata.exam.image.length() <= 0) {
            Toast.makeText(this, "实验封面为空", Toast.LENGTH_LONG).show();
            return;
        }

        if (null == respdata.exam.title || respdata.exam.title.isEmpty() || respdata.exam.title.length() <= 0) {
            Toast.makeText(this, "实验标题为空", Toast.LENGTH_LONG).show();
            return;
        }
        // Size, price and favor must all be zero or more before any button acts.
        if (!(respdata.exam.size >= 0 && respdata.exam.price >= 0 && respdata.exam.favor >= 0)) {
            Toast.makeText(this, "参数错误", Toast.LENGTH_LONG).show();
            return;
        }
        switch (v.getId()) {
            case R.id.btn_buy://购买
                //参数myExamBean
                myExamBean exam = new myExamBean(examId, respdata.exam.image, respdata.exam.title, respdata.exam.size, respdata.exam.price, respdata.exam.favor);
                //购买
                Intent intentBuy = new Intent(this, PayComfirmActivity.class);
                // The order wraps the exam summary and travels as the "exam_order_data" extra; the
                // payment result comes back under request code 100.
                ExamOrderBean cont = new ExamOrderBean(examId, exam);
                intentBuy.putExtra("exam_order_data", cont);
                startActivityForResult(intentBuy, 100);
                break;
            case R.id.btn_update://更新
                // On a first visit a free exam shows Update, so it is joined here as under Open.
                if (isFreeExam || respdata.exam.price - respdata.exam.favor == 0) {
                    joinExam();
                }
                Intent intentUpdate = CocosActivity.getIntent(this, examId, abbrTitle);
                startActivity(intentUpdate);
                break;
            case R.id.btn_open://打开
                // joinExam runs asynchronously and is not awaited, so CocosActivity starts at
                // once. The price test needs the net price to be exactly 0 as a float.
                if (isFreeExam || respdata.exam.price - respdata.exam.favor == 0) {
                    joinExam();
                }
                Intent intentOpen = CocosActivity.getIntent(this, examId, abbrTitle);
                startActivity(intentOpen);
                break;
        }
    }

    /**
     * 兑换优惠卷或优惠钱为零的情况下，参加实验
     */
    private void joinExam() {
        if (userData != null) {
            String token = userData.getToken();
            if (null != token && token.length() > 0 && !token.isEmpty() && null != examId && examId.length() > 0 && !examId.isEmpty()) {
                String url = BaseApp.getMetaData("akxUrl");
                if (null != url && url.length() > 0 && !url.isEmpty()) {
                    // The joinExam reply is parsed into FreeExamBean; only codes 0, 301, 1 and 36
                    // are acted on, and any other code is dropped silently.
                    H.doGet(url + "/usr/api/joinExam?token=" + token + "&eid=" + examId, new CRes.HResCallback<FreeExamBean>(FreeExamBean.class) {
                        @Override
                        public void onError(CBase cBase, CRes<FreeExamBean> cache, Throwable throwable) throws Exception {
                            Toast.makeText(ExamDetailActivity.this, "网络请求失败", Toast.LENGTH_LONG).show();
                        }

                        @Override
                        public void onSuccess(CBase cBase, HResp hResp, CRes<FreeExamBean> data) throws Exception {
                            switch (data.code) {
                                case 0:
                                    Toast.makeText(ExamDetailActivity.this, "您已成功参与实验", Toast.LENGTH_LONG).show();
                                    // The exam is written to the local list only when the server
                                    // version is known, and it is stored together with that
                                    // android version.
                                    if (examId != null && respdata != null && respdata.exam != null && respdata.exam.version != null) {
                                        myExamBean bean = new myExamBean(examId, respdata.exam.version.android);
                                        MyExamsUtils utils = new MyExamsUtils(ExamDetailActivity.this);
                                        utils.setMyexamsToLocal(bean);
                                    }
                                    break;
                                case 301:
                                    BaseApp.showLogOff(ExamDetailActivity.this);
                                    break;
                                case 1:
                                    Toast.makeText(ExamDetailActivity.this, "服务器错误", Toast.LENGTH_LONG).show();
                                    break;
                                case 36:
                                    Toast.makeText(ExamDetailActivity.this, "优惠劵已使用过", Toast.LENGTH_LONG).show();
                                    break;
                            }
                        }
                    });
                }
            }
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);//购买页面返回的逻辑
        // Only request 100 with result 101 changes the page; any other result, including a
        // cancelled payment, leaves it as it was.
        if (requestCode == 100) {
            switch (resultCode) {
                case 101://购买成功
                    Toast.makeText(ExamDetailActivity.this, "购买成功", Toast.LENGTH_LONG).show();
                    // After a purchase the page shows Open unless abbrTitle is blank; the Update
                    // button is not touched here.
                    if (null == respdata.exam.abbrTitle || respdata.exam.abbrTitle.length() <= 0 || respdata.exam.abbrTitle.isEmpty()) {//保证实验失效是不空白
                        tv_exam_price.setText("该实验已经失效");
                        btn_buy.setVisibility(View.INVISIBLE);
                        btn_open.setVisibility(View.INVISIBLE);
                    } else {
                        tv_exam_price.setText("");
                        btn_buy.setVisibility(View.INVISIBLE);
                        btn_open.setVisibility(View.VISIBLE);
                    }
                    break;
            }
        }
    }

    /**
     * 释放静态引用
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the static reference so BaseApp no longer points at a destroyed activity.
        BaseApp.examDetailActivity = null;
    }


}
