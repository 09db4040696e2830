/*
 * Shows a paged list of exams fetched from a server and opens the chosen one in CocosActivity.
 * initView builds the API base URL from app metadata, binds the adapter to the static examData
 * list and requests page 1. Each successful getExamBase response is stored in the static
 * reExamData, converted by baseReExamToMyExamBean, appended to examData, and then the adapter is
 * refreshed. GetNext asks for the following page. Tapping a row starts CocosActivity plus a
 * polling thread, and the start button appends the text field's content to a file on external
 * storage.
 */
package com.dy.aikexue.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.dy.aikexue.BaseApp;
import com.dy.aikexue.R;
import com.dy.aikexue.adapter.TestPlayAdapter;
import com.dy.aikexue.beans.GetExamBean;
import com.dy.aikexue.beans.ReturnExamBean;
import com.dy.aikexue.beans.myExamBean;
import com.dy.sdk.cocos.CocosActivity;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HResp;
import org.cny.awf.net.http.cres.CRes;

public class TestPlayActivity extends Activity implements View.OnClickListener {
    private static boolean refreshData = false;
    /**
     * Set in onCreate before initView, because the row click listener passes it to
     * CocosActivity.getIntent as the context.
     */
    public static TestPlayActivity activity;
    Button btn_open;
    ImageButton ib_back;
    EditText et_start_exam;
    ListView examList;
    Context context, c2;
    TestPlayAdapter testPlayAdapter;
    public static GetExamBean reExamData;
    /**
     * Created once in initView and handed to the adapter; later pages are added to this same list
     * with addAll rather than replacing it.
     */
    public static List<myExamBean> examData;
    public static String baseApi = "";
    /**
     * Pre-incremented before every request, so the first request asks for page=1, the next for
     * page=2, and so on.
     */
    public int page = 0;
    public static final int REQUEST_CODE_ASK_WRITE_STORGE = 123;
    private final String TAG = "TestPlayActivity";
    private int[] isok = new int[]{R.drawable.fail, R.drawable.succeed};
    CocosActivity cocosActivity = new CocosActivity();

    public String path = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before setContentView; Android rejects window feature requests once content has
        // been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // FLAG_TRANSLUCENT_STATUS exists only from KitKat (API 19), so older devices skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        activity = this;
        setContentView(R.layout.activity_test_play);
        initView();
    }

    void initView() {
        // For an akxUrl value of <akxUrl>, this gives <akxUrl>/pub/api/searchExam?type=exam, and
        // each request appends &page=N to it.
        baseApi = BaseApp.getMetaData("akxUrl") + "/pub/api/searchExam?type=exam";
        btn_open = (Button) findViewById(R.id.btn_testplay_start);
        ib_back = (ImageButton) findViewById(R.id.ib_testpaly_back);
        et_start_exam = (EditText) findViewById(R.id.et_testplay_startexam);
        examList = (ListView) findViewById(R.id.lv_testpla_exam);

        //exam adapter
        examData = new ArrayList<myExamBean>();
        testPlayAdapter = new TestPlayAdapter(this, examData);
        examList.setAdapter(testPlayAdapter);

        btn_open.setOnClickListener(this);    //open exam
        ib_back.setOnClickListener(this);    //close
        examList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.i("TestPlayActicity", "position:" + position + "    id:" + id);
                // The clicked position is used directly as an index into examData.
                myExamBean mExamBean = examData.get(position);
                Log.i("TestPlayActicity", "name:" + mExamBean.Title + "    id:" + mExamBean.Id + "   abbrtitle+" + mExamBean.abbrTitle);
                Intent intent2 = CocosActivity.getIntent(activity, mExamBean.Id, mExamBean.abbrTitle);
                startActivity(intent2);
                // Called after startActivity, so the Cocos screen is already launching when this
                // flag is set.
                CocosActivity.setIsTestAikexue("YES");
                // Polls CocosActivity.isShowExpSuccess while the Cocos screen runs; the thread
                // only logs and changes no state here.
                IAmAThread thread = new IAmAThread();
                thread.start();
            }
        });


        getExamBase(baseApi + "&page=" + (++page));
    }

    /**
     * Every call takes a new page number. Overlapping calls append their results in the order
     * responses arrive, not in page order.
     */
    public void GetNext() {
        getExamBase(baseApi + "&page=" + (++page));
    }

    public List<myExamBean> GetExamData() {
        return examData;
    }

    public void ShowToast(String content) {
        Toast.makeText(this, content, Toast.LENGTH_SHORT).show();
    }

    /**
     * Returns false straight after the permission dialog is shown, because the user's answer comes
     * later and is not part of this call's result.
     */
    public boolean IniWriteEnv() {
        boolean bSuccess = true;
        bSuccess = GetWritePession();
        if (!bSuccess) {
            ShowToast("不给权限不给于操作");
        }
        return bSuccess;
    }

    /**
     * Below API 23, storage permission is granted at install, so this returns true. On 23+ it
     * returns true only if the permission is already held; otherwise it requests it with code 123
     * and returns false.
     */
    public boolean GetWritePession() {
        boolean bSuccess = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { // api >= 23 需要动态获取权限问题
            int hasWritePermission = ContextCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (hasWritePermission != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        REQUEST_CODE_ASK_WRITE_STORGE);
            } else {
                bSuccess = true;
            }
        } else {
            bSuccess = true;
        }
        return bSuccess;
    }

    /**
     * Appends tempData to FileName under the external storage root. Any exception, including a
     * failed open, is caught, printed, and reported as false rather than thrown.
     */
    public boolean WriteData(String FileName, String tempData) throws IOException {
        try {
            File f = new File(Environment.getExternalStorageDirectory(), FileName);
            // The append flag is true, so repeated writes build up in the file with no separator
            // added between them.
            BufferedWriter bw = new BufferedWriter(new FileWriter(f, true));
            bw.write(tempData);
            bw.flush();
            System.out.println("写入成功");
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_testplay_start:
                try {
                    // Each press appends the current text field content to 1.txt.
                    WriteData("1.txt", et_start_exam.getText().toString());
                } catch (IOException e) {
                    e.printStackTrace();
                }

                View item = examList.getChildAt(0);
                break;
            case R.id.ib_testpaly_back:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * 获取Api上实验列表
     */
    public void getExamBase(String url) {
        Log.e("getExamBase", url);
        // The response is parsed into GetExamBean. On error, the toast is shown with
        // BaseApp.mainActivity as its context instead of this activity.
        H.doGet(url, new CRes.HResCallback<GetExamBean>(GetExamBean.class) {
            @Override
            public void onError(CBase c, CRes<GetExamBean> cache, Throwable err) throws Exception {
                Log.e("网络请求失败", "--------------");
                Toast.makeText(BaseApp.mainActivity, "网络请求失败", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onSuccess(CBase c, HResp res, CRes<GetExamBean> data) throws Exception {
                // The static field is overwritten on every response, and reExamToMyExamBean reads
                // it, so this assignment has to come first.
                reExamData = data.data;
                Log.e("getExam", "获取到实验数据:" + data.data.toString());
                reExamToMyExamBean();
                // Runs after the new rows are added to examData so the list view shows them.
                testPlayAdapter.notifyDataSetChanged();
            }
        });

    }

    /**
     * A null reExamData does nothing. A response whose list is null means no more exams and shows
     * a toast. Otherwise the converted entries are appended.
     */
    public void reExamToMyExamBean() {
        if (reExamData != null && reExamData.list == null) {
            Toast.makeText(this, "没有更多实验了", Toast.LENGTH_SHORT).show();
        } else if (reExamData != null && reExamData.list != null) {
            examData.addAll(baseReExamToMyExamBean(reExamData));
        }
    }

    /*
     * 将Data类型转换为myExamBean
     */
    public static List<myExamBean> baseReExamToMyExamBean(GetExamBean reExam) {
        // Precondition: reExam.list must not be null, which reExamToMyExamBean checks first. For
        // each entry, a realPrice of 0.0 or less gives state "2" and, for example, 9.9 gives "3".
        // A null version becomes 1, and otherwise its android value is used. A null abbreviated
        // title becomes an empty string. The exam count and a fixed 101 are passed as strings.
        List<myExamBean> myExamList = new ArrayList<>();
        for (ReturnExamBean exam : reExam.list) {
            float realPrice = exam.getRealPrice();
            float pPrice = exam.getPrice();
            float favor = exam.getFavor();
            String currentState;
            if (realPrice <= 0) {
                currentState = "2";
            } else {
                currentState = "3";
            }
            int mVersion = 1;
            if (exam.getVersion() != null) {
                mVersion = exam.getVersion().android;
            }
            String absSpell = "";
            if (exam.getAbbrTitle() != null) {
                absSpell = exam.getAbbrTitle();
            }
            myExamBean myExam = new myExamBean(exam.get_id(), exam.getImage(), pPrice, realPrice, exam.getDesc(), exam.getSize(),
                    String.valueOf(exam.getExamCount()), exam.getTitle(), currentState, String.valueOf(101), favor,
                    mVersion, exam.getType(), absSpell);
            myExamList.add(myExam);
        }
        return myExamList;
    }


    /**
     * Named background thread, started once for each row tap.
     */
    public class IAmAThread extends Thread {
        public IAmAThread() {
            super("IAmAThread");
        }

        public void run() {
            // Checks up to 40 times with 3-second sleeps, so at most about 120 seconds, and stops
            // at the first true result. An interrupt is printed and the loop carries on.
            for (int j = 0; j < 40; j++) {
                Log.i("TestPlayActivity", "isok" + CocosActivity.isShowExpSuccess());
                if (CocosActivity.isShowExpSuccess()) {
                    Log.i("TestPlayActivity", "播放成功");
                    Log.i("TestPlayActivity", "isok" + CocosActivity.isShowExpSuccess());
                    break;
                }
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
