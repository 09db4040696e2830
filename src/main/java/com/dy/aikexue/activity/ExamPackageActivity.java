/*
 * Shows the detail screen of an exam package. On creation it builds the title bar and a list whose
 * header holds the package cover, title, size and intro, then loads the package by the "id" intent
 * extra and the user token. The loadExam response is kept in respdata, and initData turns it into
 * Experiment rows, each tagged with a stage string ("1", "2" or "10") from purchase state and
 * stored version; it also sets the price and buy button. A zero net price triggers joinExam to
 * register the package and save it locally. The buy button hands an ExamOrderBean to
 * PayComfirmActivity, and a result code 101 runs getData again.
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dy.aikexue.BaseApp;
import com.dy.aikexue.R;
import com.dy.aikexue.Utils.MyExamsUtils;
import com.dy.aikexue.Utils.Utils;
import com.dy.aikexue.adapter.ExpPackageAdapter;
import com.dy.aikexue.adapter.Experiment;
import com.dy.aikexue.beans.ExamAndExamPgBean;
import com.dy.aikexue.beans.ExamDetailBean;
import com.dy.aikexue.beans.ExamOrderBean;
import com.dy.aikexue.beans.FreeExamBean;
import com.dy.aikexue.beans.UserData;
import com.dy.aikexue.beans.myExamBean;
import com.dy.aikexue.view.ListViewForScrollView;
import com.dy.aikexue.view.StrokeTextView;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HResp;
import org.cny.awf.net.http.cres.CRes;

//集合包 详细页面
public class ExamPackageActivity extends Activity {

    /**
     * Carries the intro layout as a header view, so that view sits at position 0 and the
     * experiment rows start at position 1.
     */
    private ListViewForScrollView expListView;
    /**
     * Backing list shared with expPackageAdapter; initData clears and refills it in place and then
     * notifies the adapter.
     */
    private List<Experiment> expList = new ArrayList<>();
    private ExpPackageAdapter expPackageAdapter;
    /**
     * Last successful loadExam payload. It stays null until the first response, so the buy branch
     * of onClick returns without effect before then.
     */
    private ExamAndExamPgBean respdata;
    private TextView tv_title_back, tv_exam_title, tv_exam_size, tv_exam_intro, tv_exampg_count, tv_more;
    private SimpleDraweeView iv_exam_cover;
    private ImageView iv_title_right;
    UserData userData;
    /**
     * Set by getData from the intent; joinExam also uses it, and it overwrites respdata.exam._id.
     */
    String examId;
    /**
     * Intro toggle state: 1 means collapsed to 3 lines and the next tap expands; 0 means expanded.
     */
    int flag = 1;
    private Button btn_buy;

    private StrokeTextView tv_exam_price, tv_title_center;
    /**
     * Stage of the row being built; each loop pass in initData overwrites it, so it only holds the
     * last item's value afterwards.
     */
    private String exampg_stage;//实验综合状态

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature must run before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // The translucent status bar flag is only applied from API 19 upward.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {// 4.4或以上版本
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        }
        setContentView(R.layout.activity_exam_packagelist);
        // Static handle to this screen, cleared again in onDestroy.
        BaseApp.examPackageActivity = this;
        userData = new UserData(this);
        // The views must be looked up before the request goes out, because the success path
        // reaches initData, which uses them without null checks.
        initView();
        getData();
    }

    /**
     * Looks up views in groups and checks each group before using it; the first missing view ends
     * the setup early, leaving the later fields null.
     */
    private void initView() {
        tv_title_back = (TextView) findViewById(R.id.txt_left);
        tv_title_center = (StrokeTextView) findViewById(R.id.txt_title);
        iv_title_right = (ImageView) findViewById(R.id.img_right);
        if (tv_title_back == null || tv_title_center == null || iv_title_right == null)
            return;
        tv_exam_price = (StrokeTextView) findViewById(R.id.tv_price);
        btn_buy = (Button) findViewById(R.id.btn_buy);
        if (tv_exam_price == null || btn_buy == null)
            return;
        expPackageAdapter = new ExpPackageAdapter(this, R.layout.item_exam_package, expList);//设置适配器
        expListView = (ListViewForScrollView) findViewById(R.id.lv_exp_content);
        if (expPackageAdapter == null || expListView == null)
            return;
        // Inflated with no parent, so the header's own root layout params are not applied against
        // a container.
        View examIntroView = LayoutInflater.from(this).inflate(R.layout.layout_exam_head, null);
        // On older Android versions addHeaderView has to come before setAdapter, which is why the
        // adapter is bound afterwards.
        expListView.addHeaderView(examIntroView);//lv添加头部view

        if (examIntroView == null || expListView == null)
            return;
        expListView.setAdapter(expPackageAdapter);//lv绑定适配器

        // These views live inside the header layout, so they are found through examIntroView
        // rather than through the activity.
        tv_exam_title = (TextView) examIntroView.findViewById(R.id.tv_expName);//集合包标题
        tv_exam_size = (TextView) examIntroView.findViewById(R.id.tv_ExpSize);//集合包大小
        iv_exam_cover = (SimpleDraweeView) examIntroView.findViewById(R.id.iv_exam_cover);//集合包封面
        tv_exam_intro = (TextView) examIntroView.findViewById(R.id.tv_exp_intro);//集合包简介
        tv_exampg_count = (TextView) examIntroView.findViewById(R.id.tv_exam_pg_sum);//集合包内实验的总个数
        tv_more = (TextView) examIntroView.findViewById(R.id.tv_more);//展示更多或者收起
        if (tv_exam_title == null || tv_exam_size == null || iv_exam_cover == null || tv_exam_intro == null || tv_exampg_count == null || tv_more == null)
            return;
        iv_title_right.setVisibility(View.INVISIBLE);  //title的右按键隐藏
        tv_title_back.setText("返回");
        tv_title_center.setText("集合包");
        BaseApp.setFont(tv_title_back);
        BaseApp.setFont(tv_exam_title);
        // Draws a 3-unit outline in the given colour around the price text; the title gets the
        // same treatment below.
        tv_exam_price.setStrokeColorAndWith(Color.parseColor("#4B3422"), 3);//描边
        BaseApp.setFont(tv_exam_price);
        tv_title_center.setStrokeColorAndWith(Color.parseColor("#345F16"), 3);
        BaseApp.setFont(tv_title_center);

    }

    //取网络数据
    public void getData() {
        // Reads the id, the token and the "akxUrl" meta-data value in turn; if any of them is null
        // or empty it returns without a request or a message.
        Intent intent = getIntent();
        examId = intent.getStringExtra("id");//获取传递过来的id

        if (examId == null || examId.length() <= 0 || examId.isEmpty())
            return;
        if (userData == null || userData.getToken() == null || userData.getToken().length() <= 0 || userData.getToken().isEmpty())
            return;
        String token = userData.getToken();
        String akxUrl = BaseApp.getMetaData("akxUrl");
        if (akxUrl == null || akxUrl.length() <= 0 || akxUrl.isEmpty())
            return;
        // For example, with id "42" and token "abc" the request goes to akxUrl +
        // "/pub/api/loadExam?eid=42&token=abc".
        H.doGet(akxUrl + "/pub/api/loadExam?eid=" + examId + "&token=" + token, new CRes.HResCallback<ExamAndExamPgBean>(ExamAndExamPgBean.class) {

            @Override
            public void onError(CBase c, CRes<ExamAndExamPgBean> cache, Throwable err) throws Exception {
                Toast.makeText(ExamPackageActivity.this, "网络请求失败", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onSuccess(CBase c, HResp res, CRes<ExamAndExamPgBean> data) throws Exception {
                // Code 0 with a non-null exam fills the screen, 301 triggers the log-off flow, and
                // any other code is ignored without feedback.
                switch (data.code) {
                    case 0:
                        if (data.data != null && data.data.exam != null) {
                            respdata = data.data;
                            // Replaces the returned exam id with the requested one, so the buy
                            // flow in onClick orders exactly the id this screen was opened with.
                            respdata.exam._id = examId;
                            initData();
                        }
                        break;
                    case 301:
                        BaseApp.showLogOff(ExamPackageActivity.this);
                        break;
                }
            }
        });
    }

    //对获取的数据处理
    private void initData() {
        // isBuy decides the stage of every row and the price area; isPgPayed is passed on to
        // ExamDetailActivity when a row is tapped.
        boolean isBuy = false;   //是否购买过集合包（全部vr实验）
        boolean isPgPayed = false;//实验是否已经购买

        if (respdata.examInfo != null) {
            //从二维转成一维数组，然后显示在lv
            if (respdata.examInfo.size() > 0) {
                String examCount = "共" + respdata.examInfo.size() + "个实验";
                tv_exampg_count.setText(examCount);//vr实验的总个数
            }
            // The package counts as bought when the purchase status is "NORMAL" or the net price
            // is not positive; for example, price 9.9 and favor 9.9 give 0, so it is treated as
            // bought.
            if ((respdata.purchased != null && respdata.purchased.status != null && "NORMAL".equals(respdata.purchased.status))
                    || (respdata.exam.price - respdata.exam.favor) <= 0.0f) {
                isBuy = true;//是否购买集合包
            }
            // Clearing first keeps rows from doubling when getData runs again after a payment
            // result.
            if (expList != null && expList.size() > 0) {
                expList.clear();
            }
            // examInfo is iterated through values(), so the row order follows that map's iteration
            // order.
            for (ExamDetailBean exam_pg : respdata.examInfo.values()) {
                // An item without an id, or with a negative size, is left out of the list.
                if (exam_pg._id == null || exam_pg._id.length() <= 0 || exam_pg._id.isEmpty())
                    continue;
                int localVersion = 0;
                if (isBuy) { //有对应实验的使用状态
                    // The version stored on the device for this experiment is compared with the
                    // server's Android version.
                    localVersion = Utils.getVersion(this, exam_pg._id);
                    Log.e("----------pgversion----", localVersion + "");
                    // For example, with local 3 and server 5 the stage becomes "1" and 5 is
                    // stored; with equal versions the stage is "2". The new version is stored in
                    // both branches, so the "1" shows only until the next load.
                    if (exam_pg.version != null && localVersion >= 0 && exam_pg.version.android > localVersion) {
                        Utils.setVersion(this, exam_pg._id, exam_pg.version.android);
                        exampg_stage = "1";//有新版本
                    } else {
                        if (exam_pg.version != null) {
                            Utils.setVersion(this, exam_pg._id, exam_pg.version.android);
                        }
                        exampg_stage = "2";//打开状态
                    }
                    // For a bought package the price text and buy button are hidden on each pass;
                    // after the loop they are set again from isBuy.
                    tv_exam_price.setText("");//价格
                    btn_buy.setVisibility(View.INVISIBLE);
                    isPgPayed = true;
                } else {
                    // Without a purchase every row gets "10", the to-buy stage.
                    exampg_stage = "10";//去购买
                }
                if (exam_pg.size >= 0) {
                    String tip = "";
                    // A missing abbrTitle marks the row invalid and forces stage "10", even for a
                    // bought package.
                    if (exam_pg.abbrTitle == null || exam_pg.abbrTitle.isEmpty() || exam_pg.abbrTitle.length() <= 0) {
                        tip = "(实验失效)";
                        exampg_stage = "10";//去购买
                    }
                    if (exam_pg.title == null || exam_pg.title.length() <= 0 || exam_pg.title.isEmpty())
                        exam_pg.title = "暂无实验标题";
                    if (exam_pg.desc == null || exam_pg.desc.length() <= 0 || exam_pg.desc.isEmpty())
                        exam_pg.desc = "暂无简介";

                    // A free row replaces any invalid marker in the tip, but the stage stays as
                    // set above; for example, price 0 with no abbrTitle shows "(限时免费)" with stage
                    // "10".
                    if ((exam_pg.price - exam_pg.favor) <= 0.0f) {
                        tip = "(限时免费)";
                    }

                    String examTitle = exam_pg.title + tip;

                    // Rows without an image URL are never added, so the list can be shorter than
                    // the count shown in the header.
                    if (exam_pg.image != null && exam_pg.image.length() > 0 && !exam_pg.image.isEmpty()) {
                        Uri uri = Uri.parse(exam_pg.image);
                        if (uri != null) {
                            Experiment exp = new Experiment(exam_pg.abbrTitle, exam_pg._id, uri, examTitle, exam_pg.desc, exam_pg.size, exampg_stage);
                            expList.add(exp);
                        }

                    }

                } else {
                    continue;
                }
            }

            // One notification after the loop refreshes the list for all added rows together.
            expPackageAdapter.notifyDataSetChanged();
            if (respdata.exam != null) {
                if (respdata.exam.image != null && respdata.exam.image.length() > 0 && !respdata.exam.image.isEmpty()) {
                    Uri coverUri = Uri.parse(respdata.exam.image);
                    if (coverUri != null)
                        iv_exam_cover.setImageURI(coverUri); //图片
                }
                if (respdata.exam.title != null && respdata.exam.title.length() > 0 && !respdata.exam.title.isEmpty())
                    tv_exam_title.setText(respdata.exam.title); //标题
                if (respdata.exam.desc != null && respdata.exam.desc.length() > 0 && !respdata.exam.desc.isEmpty()) {
                    tv_exam_intro.setText(respdata.exam.desc);
                    // Runs only when an intro text exists; with the placeholder text the more link
                    // stays in its layout default state.
                    showMoreIntro();
                } else {
                    tv_exam_intro.setText("暂无实验简介");
                }
                if (respdata.exam.size >= 0) {
                    String examSize = Utils.changeSizeToMB(respdata.exam.size);
                    if (examSize != null && examSize.length() > 0 && !examSize.isEmpty())
                        tv_exam_size.setText("大小 " + examSize);//大小
                }

                // Shows the price only when not bought and the net is positive; for example, price
                // 20 and favor 5 display "合计:￥15.00   " with the buy button visible.
                if (!isBuy && (respdata.exam.price - respdata.exam.favor) > 0.0f) {
                    tv_exam_price.setText("合计:￥" + String.format("%.2f", respdata.exam.price - respdata.exam.favor) + "   ");//保留两位小数
                    btn_buy.setVisibility(View.VISIBLE);
                } else {
                    tv_exam_price.setText("");
                    btn_buy.setVisibility(View.INVISIBLE);
                }

                // Only an exact zero net price registers the package through joinExam; a negative
                // net does not.
                if ((respdata.exam.price - respdata.exam.favor) == 0.0f) {
                    joinExam();//0价格的，直接调用领取接口
                }
                // The listener needs a final copy of isPgPayed, because the local variable is
                // assigned after its declaration.
                final boolean finalIsPgPayed = isPgPayed;
                expListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                        // Position 0 is the header view, so only positions from 1 up open an
                        // experiment. getItemAtPosition already accounts for the header when
                        // picking the row.
                        if (position >= 1) {
                            final Experiment exam = (Experiment) expListView.getItemAtPosition(position);
                            Intent intent = new Intent();
                            if (exam.getId() != null && exam.getId().length() > 0 && !exam.getId().isEmpty()) {
                                intent.putExtra("id", exam.getId());
                                intent.putExtra("isPgPayed", finalIsPgPayed);
                                intent.setClass(ExamPackageActivity.this, ExamDetailActivity.class);
                                startActivity(intent);
                            }
                        }

                    }
                });
            }
        }
    }

    //展示更多和收起
    private void showMoreIntro() {
        // The more link appears only when the intro currently spans more than 3 lines; otherwise
        // no click handler is attached.
        if (tv_exam_intro.getLineCount() > 3) {
            tv_more.setVisibility(View.VISIBLE);
            tv_more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Expanding uses a large line limit (1000), and collapsing goes back to 3
                    // lines.
                    if (flag == 1) {
                        tv_exam_intro.setMaxLines(1000);
                        tv_more.setText("收起");
                        flag = 0;
                    } else {
                        tv_exam_intro.setMaxLines(3);
                        tv_more.setText("更多");
                        flag = 1;
                    }
                }
            });
        }
    }

    //免费实验，领取接口
    private void joinExam() {
        // Uses the same token, id and base URL checks as getData; any missing value skips the call
        // without a message.
        if (userData == null || userData.getToken() == null || userData.getToken().length() <= 0 || userData.getToken().isEmpty())
            return;
        String token = userData.getToken();
        if (examId == null || examId.length() <= 0 || examId.isEmpty())
            return;
        String akxUrl = BaseApp.getMetaData("akxUrl");
        if (akxUrl == null || akxUrl.length() <= 0 || akxUrl.isEmpty())
            return;
        H.doGet(akxUrl + "/usr/api/joinExam?token=" + token + "&eid=" + examId, new CRes.HResCallback<FreeExamBean>(FreeExamBean.class) {

            @Override
            public void onError(CBase c, CRes<FreeExamBean> cache, Throwable err) throws Exception {
                Toast.makeText(ExamPackageActivity.this, "网络请求失败", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onSuccess(CBase c, HResp res, CRes<FreeExamBean> data) throws Exception {
                // Code 0 confirms joining, 1 and 36 show their own messages, 301 triggers the
                // log-off flow, and other codes are ignored.
                switch (data.code) {
                    case 0:
                        Toast.makeText(ExamPackageActivity.this, "您已成功参与学习包", Toast.LENGTH_LONG).show();
                        if (examId != null && respdata != null && respdata.exam != null && respdata.exam.version != null) {

                            // Saves the package id with the package's Android version, and only
                            // when respdata still holds a version.
                            myExamBean bean = new myExamBean(examId, respdata.exam.version.android);
                            new MyExamsUtils(ExamPackageActivity.this);
                            MyExamsUtils.setMyexamsToLocal(bean);//保存到本地
                        }
                        break;
                    case 1:
                        Toast.makeText(ExamPackageActivity.this, "服务器错误", Toast.LENGTH_LONG).show();
                        break;
                    case 36:
                        Toast.makeText(ExamPackageActivity.this, "优惠劵已使用过", Toast.LENGTH_LONG).show();
                        break;
                    case 301:
                        BaseApp.showLogOff(ExamPackageActivity.this);
                        break;
                }

            }
        });
    }

    /**
     * Handles the buy button and the back layout by view id; any other id does nothing.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_buy:
                // The buy step needs a loaded package with an id and a cover image; otherwise the
                // click is ignored.
                if (respdata == null || respdata.exam == null || respdata.exam._id == null || respdata.exam._id.length() <= 0
                        || respdata.exam._id.isEmpty() || respdata.exam.image == null || respdata.exam.image.length() <= 0 || respdata.exam.image.isEmpty()) {
                    return;
                }
                if (respdata.exam.title == null || respdata.exam.title.length() <= 0 || respdata.exam.title.isEmpty())
                    respdata.exam.title = "暂无实验标题";
                // A negative size, price or favor stops the order with a parameter error message.
                if (respdata.exam.size < 0 || respdata.exam.price < 0 || respdata.exam.favor < 0) {
                    Toast.makeText(this, "参数错误", Toast.LENGTH_LONG).show();
                    return;
                }

                myExamBean exam = new myExamBean(respdata.exam._id, respdata.exam.image, respdata.exam.title, respdata.exam.size, respdata.exam.price, respdata.exam.favor);

                Intent intent = new Intent(this, PayComfirmActivity.class);
                // The order carries the package id, the number of experiments in examInfo and the
                // summary bean.
                ExamOrderBean order = new ExamOrderBean(exam.Id, respdata.examInfo.size(), exam);
                intent.putExtra("exam_order_data", order);
                // Request code 100 is the one matched in onActivityResult.
                startActivityForResult(intent, 100);
                break;
            case R.id.layout_back:
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 100 returning result 101 reloads the package, which refreshes the purchase
        // state and the rows.
        switch (requestCode) {
            case 100:
                switch (resultCode) {
                    case 101:
                        getData();
                        break;
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the static reference so it does not point to a destroyed activity.
        BaseApp.examPackageActivity = null;
    }
}
