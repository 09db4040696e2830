/*
 * Shows the exams and learning packs of the user whose token is stored, in a pull list loaded from
 * the listMyExam endpoint. Each response body is kept in the static allExamsOfUser. initData
 * rebuilds the static lv_Exams from that cache and marks each row for download or update by
 * comparing its Android version with a per-id version map stored under userExamsJson; it also
 * counts updates into the badge on MainActivity. onCreateView, onResume, reloadContent and the
 * static getData all send the same request but draw different things afterwards. The cache, list,
 * user data and tab view are static, so every instance and getData share them, and getData needs
 * onCreateView to have run first.
 */
package com.dy.aikexue.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dy.aikexue.BaseApp;
import com.dy.aikexue.R;
import com.dy.aikexue.Utils.MyExamsUtils;
import com.dy.aikexue.activity.ExamDetailActivity;
import com.dy.aikexue.activity.ExamPackageActivity;
import com.dy.aikexue.activity.MainActivity;
import com.dy.aikexue.activity.MainSearchActivity;
import com.dy.aikexue.adapter.MyExamAdapter;
import com.dy.aikexue.beans.AllExamsOfUserBean;
import com.dy.aikexue.beans.UserData;
import com.dy.aikexue.beans.UserExamBean;
import com.dy.aikexue.beans.myExamBean;
import com.dy.aikexue.view.LoadingAnimation;
import com.dy.aikexue.view.PullListview;
import com.dy.aikexue.view.StrokeTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HResp;
import org.cny.awf.net.http.cres.CRes;
import org.json.JSONException;

/**
 * Also acts as the click listener for the search button, both tab layouts and the reload button;
 * every one of those clicks is handled in onClick.
 */
public class MyExamFragement extends Fragment implements View.OnClickListener {

    /**
     * Number of exams whose stored version differs from the server version, counted inside
     * initData. Callers reset it to 0 before each rebuild so that the badge counts only the
     * current pass.
     */
    public static int updateNum = 0;
    /**
     * Last response body from listMyExam. It is static, so every instance and getData share it,
     * and it outlives this fragment's views. A request that fails leaves it unchanged.
     */
    static AllExamsOfUserBean allExamsOfUser;
    static RelativeLayout allexamBtn;
    /**
     * Backing list for the adapter. initVew gives this same list object to MyExamAdapter, so
     * clearing it or adding to it and then calling notifyDataSetChanged is how the rows change.
     */
    public static List<myExamBean> lv_Exams = null;
    /**
     * Assigned only in onCreateView. onResume, reloadContent and getData call getToken on it
     * directly, so each of them depends on onCreateView having run first.
     */
    public static UserData userData;
    public String TAG = "in Listmyexam";
    View view;
    List<myExamBean> mexams = null;
    List<myExamBean> notInPadExams = null;
    PullListview myexam_lv;
    MyExamAdapter myexamadpater;
    /**
     * Bound to the same view id as allexamBtn. It is static so that getData can performClick on it
     * and route through onClick's allexam case.
     */
    static RelativeLayout allexam;
    RelativeLayout examInthis;
    StrokeTextView allexamstv, notInthistv;
    /**
     * 加载动画
     */
    private LoadingAnimation ani;

    ImageButton searchBtn;
    RelativeLayout title;
    /**
     * Static, so the loading dialog is shown only on the first onResume of any instance while this
     * class stays loaded.
     */
    private static boolean isFirst = true;
    /**
     * Built from the activity in onCreateView. initData reads the stored version map through its
     * sp field and its ParseMap method.
     */
    MyExamsUtils utils;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The utils object is created before initData is called later in this method, so initData
        // can read the stored versions.
        utils = new MyExamsUtils(getActivity());
        view = inflater.inflate(R.layout.fragement_myexam, container, false);
        // A new list is created on every view creation, before initVew hands it to the adapter, so
        // the static reference always points at the list of the current adapter.
        lv_Exams = new ArrayList<myExamBean>();

        // Views must be bound before the request and the item listener below use errorLayout and
        // myexam_lv.
        initVew();
        // 加载动画
        ani = LoadingAnimation.createDialog(getActivity());

        // A missing token (null) skips the request silently and an empty one is only logged; in
        // both cases the list keeps no click listener.
        userData = new UserData(getActivity());
        String Token = userData.getToken();
        if (null == Token) {
        } else if (Token.isEmpty()) {
            Log.e("token为空", "...............");
        } else if (Token.equals("")) {
            Log.e("token为空", "...............");
        } else {
            // Success here only stores the new data in the cache, or shows the empty state when
            // exams is null or empty. This path does not rebuild the list from the response.
            H.doGet(BaseApp.getMetaData("akxUrl") + "/usr/api/listMyExam?token=" + Token, new
                    CRes.HResCallback<AllExamsOfUserBean>(AllExamsOfUserBean.class) {
                        @Override
                        public void onError(CBase aCBase, CRes<AllExamsOfUserBean> aCRes, Throwable
                                aThrowable) throws Exception {
                            Log.e("网络请求失败", "--------------");
                            // The null checks cover a callback that arrives after the views were
                            // dropped; the toast still appears whenever the main activity is set.
                            if (errorLayout != null && myexam_lv != null) {
                                errorLayout.setVisibility(View.VISIBLE);
                                myexam_lv.setVisibility(View.GONE);
                                showErr();
                            }
                            if (BaseApp.mainActivity != null)
                                Toast.makeText(BaseApp.mainActivity,
                                        "请检查网络设置", Toast.LENGTH_LONG).show();
                        }

                        @Override
                        public void onSuccess(CBase aCBase, HResp aHResp, CRes<AllExamsOfUserBean> aCRes) throws Exception {

                            if (errorLayout != null && myexam_lv != null) {
                                errorLayout.setVisibility(View.GONE);
                                myexam_lv.setVisibility(View.VISIBLE);
                            }
                            if (aCRes != null) {
                                // Code 1 and code 2 are only logged, and code 301 asks BaseApp to
                                // show the log-off flow. Any other code is treated as success and
                                // its data is used.
                                if (aCRes.code == 1) {
                                    Log.e("参数错误", "--------------------");
                                } else if (aCRes.code == 2) {
                                    Log.e("服务端操作失败", "--------------------");
                                } else if (aCRes.code == 301) {
                                    if (BaseApp.mainActivity != null)
                                        BaseApp.showLogOff(BaseApp.mainActivity);
                                } else {
                                    // A null data field leaves the earlier cache in place.
                                    if (aCRes.data != null) {
                                        allExamsOfUser = aCRes.data;

                                        if (allExamsOfUser.exams == null) {
                                            Log.i("实验列表的数据为空", "--------------------");
                                            showNoData();
                                        } else {
                                            if (allExamsOfUser.exams.isEmpty()) {
                                                Log.i("实验列表的数据为空", "--------------------");
                                                showNoData();
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    });

            // This renders whatever allExamsOfUser already holds, which is the cached data from an
            // earlier load, if there is one.
            try {
                initData();
            } catch (JSONException e1) {
                e1.printStackTrace();
            }

            // position indexes lv_Exams directly, so the rows must stay in the same order as the
            // list that initData filled.
            myexam_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parentView, View v, int position, long id) {
                    if (null == lv_Exams) {
                        Log.i("lv_Exams 为空", "------");
                    } else {
                        // Rows whose bean or Id is null are ignored. Every other row opens its
                        // detail screen as owned (isBuy, or isPgPayed for an exam).
                        if (null == lv_Exams.get(position) || null == lv_Exams
                                .get(position).Id) {
                        } else {
                            // Learning packs open ExamPackageActivity and everything else opens
                            // ExamDetailActivity. Both get the row Id under the key "id".
                            if (lv_Exams.get(position).IsLearnPack) {
                                //学习包跳转
                                Intent it = new Intent();
                                it.putExtra("id", lv_Exams.get(position).Id);
                                it.putExtra("isBuy", true);
                                it.setClass(getActivity(), ExamPackageActivity.class);
                                startActivity(it);

                            } else {
                                //实验跳转
                                Intent it = new Intent();
                                it.putExtra("id", lv_Exams.get(position).Id);
                                it.putExtra("isPgPayed", true);
                                it.setClass(getActivity(), ExamDetailActivity.class);
                                startActivity(it);
                            }
                        }
                    }
                }
            });
        }
        return view;
    }

    TextView errTip;
    Button loadErrbtn;
    StrokeTextView bigTip;
    StrokeTextView smallTip;

    /**
     * Needs view to be inflated already. Called from initVew, which makes it the source of the
     * five views that showNoData and showErr need.
     */
    private void initErrView() {
        loadErrbtn = (Button) view.findViewById(R.id.loadErr_btn);
        bigTip = (StrokeTextView) view.findViewById(R.id.bigText);
        smallTip = (StrokeTextView) view.findViewById(R.id.smallText);
        BaseApp.setFont(bigTip);
        BaseApp.setFont(smallTip);
        bigTip.setStrokeColorAndWith(Color.parseColor("#89d19b"), 4);//设置描边色
        smallTip.setStrokeColorAndWith(Color.parseColor("#89d19b"), 4);//设置描边色
        // A tap on the reload button reaches onClick's loadErr_btn case and from there
        // reloadContent.
        loadErrbtn.setOnClickListener(this);
        errTip = (TextView) view.findViewById(R.id.textView2);
    }


    /**
     * title ,按钮的初始化
     */
    void initVew() {
        title = (RelativeLayout) view.findViewById(R.id.title);

        myexam_lv = (PullListview) view.findViewById(R.id.lv_myexam);
        allexamBtn = (RelativeLayout) view.findViewById(R.id.allexam);
        // This click runs before allexam gets its listener at the line setting this as its
        // OnClickListener below, so no handler in this class runs here.
        allexamBtn.performClick();

        // errorLayout is shared by the error state and the empty state; showErr and showNoData
        // only change which parts of it are visible.
        errorLayout = (RelativeLayout) view.findViewById(R.id.loading_error_layout);
        allexam = (RelativeLayout) view.findViewById(R.id.allexam);
        examInthis = (RelativeLayout) view.findViewById(R.id.examInthis);

        searchBtn = (ImageButton) view.findViewById(R.id.ivbtn_exam_fragment_search);

        allexamstv = (StrokeTextView) view.findViewById(R.id.tv_all_exams);
        notInthistv = (StrokeTextView) view.findViewById(R.id.tv_notInPad);

        // The initial styling matches onClick's allexam case, so the all-exams tab starts out
        // highlighted.
        allexamstv.setStrokeColorAndWith(Color.parseColor("#247561"), 4);//设置描边色
        notInthistv.setStrokeColorAndWith(Color.parseColor("#00000000"), 4);//设置描边色

        searchBtn.setOnClickListener(this);
        // 搜索功能隐藏
        searchBtn.setVisibility(View.GONE);
        allexam.setOnClickListener(this);
        examInthis.setOnClickListener(this);

        allexamstv.setTextColor(Color.rgb(255, 255, 255));
        notInthistv.setTextColor(Color.argb(255, 52, 169, 122));

        // 加入失败加载
        initErrView();
        // The adapter receives the fragment itself and the shared lv_Exams instance.
        myexamadpater = new MyExamAdapter(this, lv_Exams);
        myexam_lv.setAdapter(myexamadpater);
    }

    RelativeLayout errorLayout;

    /**
     * Shows the empty state: the layout is visible, the reload button and both tips are hidden,
     * and only the text line is set. Nothing happens unless all five error views are bound.
     */
    private void showNoData() {
        if (title != null) {
            title.setVisibility(View.VISIBLE);
        }
        if (errorLayout != null && loadErrbtn != null && bigTip !=
                null && smallTip != null && errTip != null) {
            errorLayout.setVisibility(View.VISIBLE);
            loadErrbtn.setVisibility(View.GONE);
            bigTip.setVisibility(View.GONE);
            smallTip.setVisibility(View.GONE);
            errTip.setText("您的实验列表为空");
        }
    }

    /**
     * Shows the same layout as showNoData, but with the reload button and tips visible, so the
     * user can retry through reloadContent.
     */
    private void showErr() {
        if (title != null) {
            title.setVisibility(View.VISIBLE);
        }
        if (errorLayout != null && loadErrbtn != null && bigTip !=
                null && smallTip != null && errTip != null) {
            errorLayout.setVisibility(View.VISIBLE);
            loadErrbtn.setVisibility(View.VISIBLE);
            bigTip.setVisibility(View.VISIBLE);
            smallTip.setVisibility(View.VISIBLE);
            errTip.setText("请检查网络情况");
        }
    }

    @Override
    public void onResume() {
        Log.e("onResume", "MyExamFragement");
        super.onResume();
        // The list is cleared first, so the old rows disappear while the new request is pending.
        if (lv_Exams != null && myexamadpater != null) {
            lv_Exams.clear();
            myexamadpater.notifyDataSetChanged();
        }
        // No request is sent when the token is null or empty, and the list then stays empty.
        String Token = userData.getToken();
        if (null == Token || Token.isEmpty() || Token.length() == 0) {
        } else {
            // Both the error layout and the list are hidden while loading. The dialog is rebuilt
            // only when an earlier one exists, and it is shown only on the first resume.
            if (errorLayout != null && myexam_lv != null && ani != null) {
                errorLayout.setVisibility(View.GONE);
                myexam_lv.setVisibility(View.GONE);
                ani = LoadingAnimation.createDialog(getActivity());
            }
            // 只有第一次才会显示这个动画
            if (isFirst) {
                if (ani != null) {
                    ani.show();
                }
                isFirst = false;
            }

            H.doGet(BaseApp.getMetaData("akxUrl") + "/usr/api/listMyExam?token=" + Token, new
                    CRes.HResCallback<AllExamsOfUserBean>(AllExamsOfUserBean.class) {
                        @Override
                        public void onError(CBase aCBase, CRes<AllExamsOfUserBean> aCRes, Throwable
                                aThrowable) throws Exception {
                            Log.e("网络请求失败", "--------------");

                            // The dialog is dismissed only when it and both views exist. showErr
                            // then runs in every case and checks its own views.
                            if (errorLayout != null && myexam_lv != null && ani != null) {
                                ani.dismiss();
                                errorLayout.setVisibility(View.VISIBLE);
                                myexam_lv.setVisibility(View.GONE);
                            }
                            showErr();
                            if (BaseApp.mainActivity != null)
                                Toast.makeText(BaseApp.mainActivity,
                                        "请检查网络设置", Toast.LENGTH_LONG).show();
                        }

                        @Override
                        public void onSuccess(CBase aCBase, HResp aHResp, CRes<AllExamsOfUserBean> aCRes) throws Exception {

                            // 显示列表，隐藏加载错误
                            if (errorLayout != null && myexam_lv != null && ani != null) {
                                // Unlike the callback in onCreateView, a non-empty result here is
                                // drawn at once through initData after updateNum is reset.
                                errorLayout.setVisibility(View.GONE);
                                myexam_lv.setVisibility(View.VISIBLE);
                                ani.dismiss();
                            }

                            if (aCRes != null) {
                                if (aCRes.code == 1) {
                                    Log.e("参数错误", "--------------------");
                                } else if (aCRes.code == 2) {
                                    Log.e("服务端操作失败", "--------------------");
                                } else if (aCRes.code == 301) {
                                    if (BaseApp.mainActivity != null)
                                        BaseApp.showLogOff(BaseApp.mainActivity);
                                } else {
                                    if (aCRes.data != null) {
                                        allExamsOfUser = aCRes.data;
                                        if (allExamsOfUser.exams == null) {
                                            Log.i("实验列表的数据为空", "--------------------");
                                            showNoData();
                                        } else if (allExamsOfUser.exams.isEmpty()) {
                                            Log.i("exam为空集合哦", "--------------------");
                                            showNoData();
                                        } else {
                                            //对里面的数据进行解析加到listview中
                                            updateNum = 0;
                                            // Example: the stored map is {"a1":"3"} and exam a1
                                            // reports version 4, so this pass ends with updateNum
                                            // 1 and the badge shows 1.
                                            initData();
                                        }
                                    }
                                }
                            }
                        }
                    });

        }
    }

    /**
     * This rebuilds lv_Exams from allExamsOfUser and the stored per-id versions. The list is
     * cleared first, so calling it twice gives the same rows. A null or empty exams list leaves
     * the list empty and the badge unchanged.
     */
    void initData() throws JSONException {
        // Clearing first keeps rows from being doubled when several paths call this method one
        // after another.
        if (lv_Exams != null && myexamadpater != null) {
            lv_Exams.clear();
            myexamadpater.notifyDataSetChanged();
        }
        if (allExamsOfUser == null) {
            Log.e("获得的数据为空", "----------------");
        } else {
            List<UserExamBean> exams = allExamsOfUser.exams;
            if (null == exams) {
            } else if (exams.isEmpty()) {

            } else {

                // A fresh list for each pass; its rows are copied into lv_Exams only when at least
                // one exam was read.
                mexams = new ArrayList<myExamBean>();
                notInPadExams = new ArrayList<myExamBean>();
                // Falls back to an empty string when utils or its sp is missing, and ParseMap then
                // receives that empty value.
                String userExamsjson = "";
                if (null != utils) {
                    if (null != utils.sp) {
                        userExamsjson = utils.sp.getString("userExamsJson", "");
                    }
                }
                // ParseMap runs twice when it returns a non-null map. A null result or a missing
                // utils gives an empty map, which makes every row a download row.
                HashMap<String, String> map;
                if (null != utils) {
                    if (null != utils.ParseMap(userExamsjson)) {
                        map = utils.ParseMap(userExamsjson);
                    } else
                        map = new HashMap<String, String>();
                } else
                    map = new HashMap<String, String>();

                // Declared outside the loop, but every branch below assigns it before it is used,
                // so no value carries over from one exam to the next.
                String btnstage = "";
                for (int i = 0; i < exams.size(); i++) {
                    String id;
                    String type = "";
                    String title = "";
                    String desc = "";
                    String image = "";
                    String abbrTitle = "";
                    // Defaults to 1 and stays 1 when the exam has no version object; otherwise it
                    // takes that object's android value.
                    int version = 1;

                    // An exam without _id gets the id "1". The version lookup and the click
                    // payload then use that id.
                    if (null == exams.get(i)._id) {
                        Log.e("这个实验的id为空", "-------");
                        id = "1";
                    } else
                        id = exams.get(i)._id;

                    // A missing type counts as "exam", so such rows open ExamDetailActivity when
                    // clicked.
                    if (null == exams.get(i).type) {
                        type = "exam";
                    } else
                        type = exams.get(i).type;

                    if (null == exams.get(i).version) {
                        version = 1;
                    } else
                        version = exams.get(i).version.android;

                    // "1" means update and "2" means download. Example: with map {"a1":"3"}, exam
                    // a1 at version 4 becomes "1" and adds 1 to updateNum. At version 3 it becomes
                    // "2", and an id that is absent from the map also becomes "2".
                    if (null == map.get(id)) {
                        btnstage = "2";//没有下载，只显示下载按钮
                    } else {
                        // The stored value is text, so version is turned into a string before the
                        // compare; "3" against 3 counts as equal.
                        if (!map.get(id).equals(String.valueOf(version))) {
                            btnstage = "1"; //更新
                            updateNum++;
                        } else
                            btnstage = "2";//没更新，显示下载按钮
                    }

                    // Only the type "package" marks a learning pack; every other type is treated
                    // as an exam.
                    boolean IsLearnPack = false;
                    if (type.equals("package"))
                        IsLearnPack = true;
                    else
                        IsLearnPack = false;

                    if (null != exams.get(i).abbrTitle) {
                        abbrTitle = exams.get(i).abbrTitle;
                    }

                    if (null != exams.get(i).title) {
                        title = exams.get(i).title;
                    }
                    if (null != exams.get(i).desc)
                        desc = exams.get(i).desc;
                    if (null != exams.get(i).image)
                        image = exams.get(i).image;

                    // Missing titles, descriptions, images and short titles are passed as empty
                    // strings. Price, size and examCount are passed as read, and examCount is
                    // turned into a string.
                    myExamBean tmp = new myExamBean(
                            id,
                            title,
                            desc,
                            exams.get(i).price, exams.get(i).size, image,
                            btnstage, type, version, IsLearnPack, String.valueOf
                            (exams.get(i).examCount), abbrTitle
                    );
                    mexams.add(tmp);
                }

                // When no rows were read, the list stays empty and the badge keeps its earlier
                // state.
                if (mexams.isEmpty()) {
                } else {
                    if (lv_Exams != null)
                        lv_Exams.addAll(mexams);
                    if (myexamadpater != null)
                        myexamadpater.notifyDataSetChanged();

                    //显示更新数目
                    if (MainActivity.imgPoint != null) {
                        // A count of zero hides the badge. Any positive count is written to it and
                        // the badge is shown.
                        if (updateNum > 0) {
                            MainActivity.imgPoint.setContent(updateNum);
                            MainActivity.imgPoint.show();
                        } else
                            MainActivity.imgPoint.hide();
                    }
                }
            }
        }
    }


    @Override
    public void onClick(View v) {
        // One handler serves the search button, both tabs and the reload button, with the branch
        // chosen by view id.
        switch (v.getId()) {
            case R.id.ivbtn_exam_fragment_search:
                Intent intent = new Intent(getActivity(), MainSearchActivity.class);
                intent.putExtra("listMine", true);
                startActivity(intent);
                break;

            // Highlights the all-exams tab, then either redraws the list from the cache or shows
            // the empty state when the cache or its exams list is null or empty. No request is
            // sent here.
            case R.id.allexam:
                if (allexamstv != null) {
                    allexamstv.setStrokeColorAndWith(Color.parseColor("#247561"), 4);//设置描边色
                    allexamstv.setTextColor(Color.rgb(255, 255, 255));
                }
                if (notInthistv != null) {
                    notInthistv.setStrokeColorAndWith(Color.parseColor("#00000000"), 4);//设置描边色
                    notInthistv.setTextColor(Color.argb(255, 52, 169, 122));
                }
                if (null == allExamsOfUser) {
                    showNoData();
                    Log.e("获得的数据为空", "----------------");
                } else {
                    if (allExamsOfUser.exams == null) {
                        showNoData();
                        Log.i("实验列表的数据为空", "--------------------");
                    } else {
                        if (allExamsOfUser.exams.isEmpty()) {
                            showNoData();
                            Log.i("exams 为空集合", "--------------------");
                        } else {
                            // Resetting the counter before initData keeps repeated tab taps from
                            // adding up the update count.
                            updateNum = 0;
                            if (lv_Exams != null && myexamadpater != null) {
                                lv_Exams.clear();
                                myexamadpater.notifyDataSetChanged();
                            }
                            try {
                                initData();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                }

                break;
            case R.id.loadErr_btn:
                //点击重新加载内容
                reloadContent();
                break;
            // Moves the highlight to this tab and empties the visible list.
            case R.id.examInthis:
                if (allexamstv != null) {
                    allexamstv.setStrokeColorAndWith(Color.parseColor("#00000000"), 4);//设置描边色
                    allexamstv.setTextColor(Color.argb(255, 52, 169, 122));
                }

                if (notInthistv != null) {
                    notInthistv.setStrokeColorAndWith(Color.parseColor("#247561"), 4);//设置描边色
                    notInthistv.setTextColor(Color.rgb(255, 255, 255));
                }

                if (lv_Exams != null && myexamadpater != null) {
                    lv_Exams.clear();
                    myexamadpater.notifyDataSetChanged();
                }
                break;

            default:
                break;
        }
    }

    /**
     * This clears the list, requests fresh data, and then renders from allExamsOfUser as it stands
     * when the method runs. The response replaces the cache and draws it, as onResume does.
     */
    public void reloadContent() {

        // The list is emptied even when no token exists, so a tap on reload without a token leaves
        // a blank list.
        if (lv_Exams != null && myexamadpater != null) {
            lv_Exams.clear();
            myexamadpater.notifyDataSetChanged();
        }
        String Token = userData.getToken();
        if (null == Token || Token.isEmpty()) {
        } else {

            // On failure this shows the error state with its retry button again. On success it
            // stores and draws the result the way onResume does.
            H.doGet(BaseApp.getMetaData("akxUrl") + "/usr/api/listMyExam?token=" + Token, new
                    CRes.HResCallback<AllExamsOfUserBean>(AllExamsOfUserBean.class) {
                        @Override
                        public void onError(CBase aCBase, CRes<AllExamsOfUserBean> aCRes,
                                            Throwable aThrowable) throws Exception {
                            Log.e("网络请求失败", "--------------");
                            if (errorLayout != null && myexam_lv != null) {
                                errorLayout.setVisibility(View.VISIBLE);
                                myexam_lv.setVisibility(View.GONE);
                            }
                            showErr();
                            if (BaseApp.mainActivity != null)
                                Toast.makeText(BaseApp.mainActivity,
                                        "网络不太好哦，请检查网络设置", Toast.LENGTH_LONG).show();
                        }

                        @Override
                        public void onSuccess(CBase aCBase, HResp aHResp, CRes<AllExamsOfUserBean> aCRes) throws Exception {

                            // Only toggles visibility; this callback shows no loading dialog.
                            if (errorLayout != null && myexam_lv != null) {
                                errorLayout.setVisibility(View.GONE);
                                myexam_lv.setVisibility(View.VISIBLE);
                            }

                            if (aCRes != null) {
                                if (aCRes.code == 1) {
                                    Log.e("参数错误", "--------------------");
                                } else if (aCRes.code == 2) {
                                    Log.e("服务端操作失败", "--------------------");
                                } else if (aCRes.code == 301) {
                                    if (BaseApp.mainActivity != null)
                                        BaseApp.showLogOff(BaseApp.mainActivity);
                                } else {
                                    // A null data field leaves the previous cache in place.
                                    if (aCRes.data != null) {
                                        allExamsOfUser = aCRes.data;
                                        if (allExamsOfUser.exams == null) {
                                            Log.i("实验列表的数据为空", "--------------------");
                                            showNoData();
                                        } else if (allExamsOfUser.exams.isEmpty()) {
                                            showNoData();
                                        } else {
                                            updateNum = 0;
                                            initData();
                                        }
                                    }
                                }
                            }
                        }
                    });
            // initData runs again right after the request is sent, using whatever the cache holds
            // at that moment.
            updateNum = 0;
            try {
                initData();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // This click goes through onClick's allexam case, which highlights that tab again and
            // redraws from the cache a second time, or shows the empty state.
            if (allexam != null) {
                allexam.performClick();
            }

        }
    }

    /**
     * 拿数据的接口
     */
    public static void getData() {
        // Clears the rows without notifying the adapter. The allexam click below handles the
        // redraw.
        if (lv_Exams != null) {
            lv_Exams.clear();
        }
        // Reads the static userData, so calling this before any onCreateView would dereference
        // null.
        String Token = userData.getToken();
        if (null == Token || Token.isEmpty()) {
        } else {
            // This callback only updates the cache and shows no error or empty state; the one
            // visible sign of a failed request is the toast.
            H.doGet(BaseApp.getMetaData("akxUrl") + "/usr/api/listMyExam?token=" + Token, new
                    CRes.HResCallback<AllExamsOfUserBean>(AllExamsOfUserBean.class) {
                        @Override
                        public void onError(CBase aCBase, CRes<AllExamsOfUserBean> aCRes,
                                            Throwable aThrowable) throws Exception {
                            Log.e("网络请求失败", "--------------");
                            if (BaseApp.mainActivity != null)
                                Toast.makeText(BaseApp.mainActivity,
                                        "网络不太好哦，请检查网络设置", Toast.LENGTH_LONG).show();
                        }

                        @Override
                        public void onSuccess(CBase aCBase, HResp aHResp, CRes<AllExamsOfUserBean> aCRes) throws Exception {

                            // Uses the same code handling as the other requests, with 301 leading
                            // to BaseApp's log-off flow.
                            if (aCRes != null) {
                                if (aCRes.code == 1) {
                                    Log.e("参数错误", "--------------------");
                                } else if (aCRes.code == 2) {
                                    Log.e("服务端操作失败", "--------------------");
                                } else if (aCRes.code == 301) {
                                    if (BaseApp.mainActivity != null)
                                        BaseApp.showLogOff(BaseApp.mainActivity);
                                } else {
                                    if (aCRes.data != null) {
                                        allExamsOfUser = aCRes.data;
                                        if (allExamsOfUser.exams == null) {
                                            Log.i("实验列表的数据为空", "--------------------");
                                        } else if (allExamsOfUser.exams.isEmpty()) {
                                        }
                                    }
                                }
                            }
                        }
                    });
            // The static allexam is from the most recently created view, and clicking it draws the
            // cache as it stands when this line runs.
            if (allexam != null) {
                allexam.performClick();
            }

        }
    }
}
