/*
 * Shows a paged list of exams and study packs fetched from the server, with sorting, tag
 * filtering, a search button and a way to join an exam. On first launch, initViews binds the
 * views, checks whether the user has a token and reads the title argument to pick a request type.
 * It then builds the base query in Api and requests page 1. Each response goes through getExamBase
 * into reExamToMyExamBean, which appends converted rows to examData before the adapter is
 * notified. Most state is static, so the public static methods can rebuild the query, reset paging
 * or refresh the list without holding an instance.
 */
package com.dy.aikexue.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dy.aikexue.BaseApp;
import com.dy.aikexue.R;
import com.dy.aikexue.Utils.MyExamsUtils;
import com.dy.aikexue.activity.MainSearchActivity;
import com.dy.aikexue.adapter.SearchExamListAdapter;
import com.dy.aikexue.beans.CategoryBean;
import com.dy.aikexue.beans.FreeExamBean;
import com.dy.aikexue.beans.GetCategories;
import com.dy.aikexue.beans.GetExamBean;
import com.dy.aikexue.beans.Purchase;
import com.dy.aikexue.beans.ReturnExamBean;
import com.dy.aikexue.beans.UserData;
import com.dy.aikexue.beans.myExamBean;
import com.dy.aikexue.popupWindow.FilterWindow;
import com.dy.aikexue.popupWindow.SortWindow;
import com.dy.aikexue.view.LoadingAnimation;
import com.dy.aikexue.view.StrokeTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HResp;
import org.cny.awf.net.http.cres.CRes;

public class SearchExamFragment extends Fragment implements View.OnClickListener {
    /**
     * Maps each category name to its tag list and is refilled by getCategories; a duplicate name
     * keeps the tags of the last category with that name.
     */
    public static Map<String, List<String>> Categories = new HashMap<>();
    private static LoadingAnimation loadingAnim;
    /**
     * True when the stored token is empty; such requests are sent without a token and joinExam
     * does nothing.
     */
    private static boolean unBind = false;
    private static Activity ctx;
    private static ListView examList;
    private static List<myExamBean> examData;
    public static List<String> tags = new ArrayList<>();
    /**
     * Sent as the "sort" query value by getSortExam.
     */
    public static int sortType = 0;
    private static boolean isLastPage;
    private static SearchExamListAdapter examListAdapter;
    private static View layout_search_fail;
    private static String title = "全部实验";
    private static String homePageId = "";
    /**
     * Base query of the current listing without a page number; paging appends "&page=N" to it, and
     * it carries the token whenever the user is bound.
     */
    public static String Api = "";
    /**
     * Set by getSortExam so that the next response replaces the list instead of extending it.
     */
    private static boolean refreshData = false;
    public static GetExamBean reExamData;
    static MyExamsUtils utils;
    /**
     * Number of the last page requested; it is incremented before each paged request, so the first
     * request asks for page 1.
     */
    private static int page = 0;
    Context context;
    private FilterWindow filterWindow;
    private SortWindow sortWindow;
    private RelativeLayout back_layout;
    private RelativeLayout view_sort;
    private RelativeLayout view_tag;
    private View filter_line;
    private View layout;
    private ImageView search;
    private StrokeTextView txt_title;
    private StrokeTextView search_fail_1;
    private StrokeTextView search_fail_2;
    private static UserData userData;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        userData = new UserData(getActivity());
        layout = inflater.inflate(R.layout.fragment_search_exam, container, false);
        utils = new MyExamsUtils(getActivity());
        return layout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // When arguments hold a saved state (the view is made again), restoreState wires and
        // fills the new view as a first launch does.
        if (!restoreStateFromArguments()) {
            onFirstTimeLaunched();
        }
    }

    protected void onFirstTimeLaunched() {
        initViews();
        setOnListener();
        getCategories();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        saveStateToArguments();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        saveStateToArguments();
    }

    /**
     * The fragment must have been given arguments: getArguments() returns null otherwise, and
     * putBundle would then throw. The bundle is kept in the arguments so that it outlives the
     * destroyed view and can be read again in onActivityCreated.
     */
    private void saveStateToArguments() {
        if (getView() != null)
            savedState = saveState();
        if (savedState != null) {
            Bundle b = getArguments();
            b.putBundle("internalSavedViewState8954201239547", savedState);
        }
    }

    private boolean restoreStateFromArguments() {
        Bundle b = getArguments();
        savedState = b.getBundle("internalSavedViewState8954201239547");
        if (savedState != null) {
            restoreState();
            return true;
        }
        return false;
    }

    private void restoreState() {
        if (savedState != null) {
            onFirstTimeLaunched();
        }
    }

    /**
     * Holds only the current Api string, and only its presence is checked when restoring.
     */
    Bundle savedState;

    private Bundle saveState() {
        Bundle state = new Bundle();
        state.putString("url", Api);
        return state;
    }

    private void setOnListener() {
        view_sort.setOnClickListener(this);
        view_tag.setOnClickListener(this);
        back_layout.setOnClickListener(this);
        search.setOnClickListener(this);
    }

    public void initViews() {
        // Paging is reset here because page and isLastPage are static and may still hold values
        // from an earlier instance.
        isLastPage = false;
        page = 0;

        ctx = getActivity();
        loadingAnim = LoadingAnimation.createDialog(ctx);

        filter_line = layout.findViewById(R.id.filter_line);
        layout_search_fail = layout.findViewById(R.id.layout_search_fail);

        view_sort = (RelativeLayout) layout.findViewById(R.id.view_sort);
        view_tag = (RelativeLayout) layout.findViewById(R.id.view_tag);
        examList = (ListView) layout.findViewById(R.id.examList);
        back_layout = (RelativeLayout) layout.findViewById(R.id.layout_back);
        examData = new ArrayList<>();
        examListAdapter = new SearchExamListAdapter(ctx, examData);
        examList.setAdapter(examListAdapter);

        search = (ImageView) layout.findViewById(R.id.img_right);
        txt_title = (StrokeTextView) layout.findViewById(R.id.txt_title);
        search_fail_1 = (StrokeTextView) layout.findViewById(R.id.search_fail_1);
        search_fail_2 = (StrokeTextView) layout.findViewById(R.id.search_fail_2);

        txt_title.setStrokeColorAndWith(Color.parseColor("#247561"), 4);
        search_fail_1.setStrokeColorAndWith(Color.parseColor("#98ffd0"), 4);
        search_fail_2.setStrokeColorAndWith(Color.parseColor("#98ffd0"), 4);

        if(userData == null){
            userData = new UserData(ctx);
        }
        // An empty token marks the user as unbound, so later requests leave the token out and
        // purchase status cannot be shown.
        if(userData.getToken().isEmpty()){
            unBind = true;
            Toast.makeText(BaseApp.mainActivity, "未绑定用户，无法查询购买情况", Toast.LENGTH_LONG).show();
        }else{
            unBind = false;
        }

        // checkType shows the loading dialog, and the request path dismisses it, either on an
        // unknown type or when a response or error arrives.
        int i = checkType();
        getExamOrPack(i);

        // load the next page when the list scrolls near the end of the loaded items
        examListAdapter.dyLoad = new SearchExamListAdapter.DyLoad() {
            @Override
            public void onDyLoad(int pos) {
                // Fires once the adapter reaches the fourth item from the end of the pages loaded
                // so far, assuming pages of 10 rows. With page 1 that is position 6, which
                // requests page 2; with page 2 the next load is requested at position 16.
                if (pos == page * 10 - 4) {
                    if (!isLastPage) {
                        getExamBase(Api + "&page=" + ++page);
                    }
                }
            }
        };
    }

    /**
     * Expects a "title" argument: an exact "全部实验" gives type 0 with no homePageId. Any other title
     * reads "id" and is matched by substring in the order "实验", "学习包", "免费", so a title holding
     * both "实验" and "免费" gives type 1; a title matching none gives -1.
     */
    private int checkType() {
        if (loadingAnim != null)
            loadingAnim.show();
        Bundle bundle = getArguments();
        title = bundle.getString("title");
        txt_title.setText(title);
        int i;
        if (title.equals("全部实验")) {
            i = 0;
            homePageId = "";
        } else {
            try {
                homePageId = bundle.getString("id");
            } catch (Exception e) {
                homePageId = "";
            }
            if (title.contains("实验")) {
                i = 1;
            } else if (title.contains("学习包")) {
                i = 2;
            } else if (title.contains("免费")) {
                i = 3;
            } else {
                i = -1;
            }
        }
        return i;
    }

    /**
     * Each get* method only sets Api, and the first page is fetched afterwards. For type 0 the
     * token is already inside Api when the user is bound. For the other types it is appended to
     * both the request and Api, so later pages send it as well. For example, type 1 with token T
     * requests ".../searchExam?type=exam&homePageId=X&token=T&page=1".
     */
    private void getExamOrPack(int i) {
        if (i == -1) {
            if (loadingAnim != null)
                loadingAnim.dismiss();
            Toast.makeText(BaseApp.mainActivity, "无法识别该类型实验", Toast.LENGTH_LONG).show();
        } else {
            switch (i) {
                case AllExamAndPack:
                    getExamAndPack();
                    break;
                case AllExam:
                    getAllExam();
                    break;
                case LearnPack:
                    getLearnPack();
                    break;
                case Free:
                    getFree();
                    break;
            }
            if(i == AllExamAndPack || unBind){
                getExamBase(Api + "&page=" + ++page);
            }else {
                getExamBase(Api + "&token=" + userData.getToken() + "&page=" + ++page);
                Api = Api + "&token=" + userData.getToken();
            }
        }
    }

    private static final int AllExamAndPack = 0, AllExam = 1, LearnPack = 2, Free = 3;

    public static void initData() {
        examListAdapter.notifyDataSetChanged();
    }

    /**
     * Clears Categories before refilling it from the response. If reading the response throws, the
     * exception is swallowed and the map keeps only the entries added before the failure.
     */
    public static void getCategories() {
        H.doGet(BaseApp.getMetaData("akxUrl") + "/pub/api/getCategories", new CRes.HResCallback<GetCategories>(GetCategories.class) {
            @Override
            public void onError(CBase c, CRes<GetCategories> cache, Throwable err) throws Exception {
                Toast.makeText(BaseApp.mainActivity, "网络请求失败", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onSuccess(CBase c, HResp res, CRes<GetCategories> data) throws Exception {
                if (data != null) {
                    try {
                        GetCategories categories = data.data;

                        //init tags
                        Categories.clear();
                        for (CategoryBean category : categories.list) {
                            String name = category.getName();
                            Categories.put(name, category.getTags());
                        }
                    } catch (Exception e) {
                    }
                }
            }
        });
    }

    /**
     * Does nothing when the user is unbound or exam is null. On response code 0 the joined exam's
     * id and version are saved locally, but only once a fragment has created utils. Codes 1 and 36
     * show their own messages, and any other code shows nothing.
     */
    public static void joinExam(myExamBean exam) {
        if (!unBind && exam != null) {
            if(userData == null){
                userData = new UserData(BaseApp.instance);
            }
            if (userData.getToken().isEmpty()) {
                Toast.makeText(BaseApp.mainActivity, "用户身份已过期，请重新登陆", Toast.LENGTH_LONG).show();
            } else {
                final String examId = exam.Id;
                H.doGet(BaseApp.getMetaData("akxUrl") + "/usr/api/joinExam?token=" + userData.getToken() + "&eid=" + examId, new CRes.HResCallback<FreeExamBean>(FreeExamBean.class) {
                    @Override
                    public void onError(CBase c, CRes<FreeExamBean> cache, Throwable err) throws Exception {
                        Toast.makeText(BaseApp.mainActivity, "网络请求失败", Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onSuccess(CBase c, HResp res, CRes<FreeExamBean> data) throws Exception {
                        if (data != null) {
                            switch (data.code) {
                                case 0:
                                    Toast.makeText(BaseApp.mainActivity, "您已成功参与实验", Toast.LENGTH_LONG).show();
                                    myExamBean bean = new myExamBean(examId, exam.version);
                                    if(utils != null)
                                        MyExamsUtils.setMyexamsToLocal(bean);
                                    break;
                                case 1:
                                    Toast.makeText(BaseApp.mainActivity, "服务器错误", Toast.LENGTH_LONG).show();
                                    break;
                                case 36:
                                    Toast.makeText(BaseApp.mainActivity, "优惠劵已使用过", Toast.LENGTH_LONG).show();
                                    break;

                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * After a sort or filter change, the old rows are cleared and the list scrolls back to the top
     * before the new rows are added; smoothScrollToPosition is used only from API 8 on. A response
     * with no list marks the last page, which stops further scroll loads. A missing response shows
     * the no-results layout.
     */
    public static void reExamToMyExamBean() {
        if (refreshData) {
            examData.clear();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                examList.smoothScrollToPosition(0);
            } else {
                examList.setSelection(0);
            }
        }
        if (reExamData != null && reExamData.list == null) {
            isLastPage = true;
            Toast.makeText(ctx, "这是最后一页啦", Toast.LENGTH_SHORT).show();
        } else if (reExamData != null && reExamData.list != null) {
            layout_search_fail.setVisibility(View.GONE);
            examData.addAll(baseReExamToMyExamBean(reExamData));
            // refreshData is cleared only when rows arrive, so a sort that returns no list still
            // clears the rows on the next response.
            refreshData = false;
        } else {
            layout_search_fail.setVisibility(View.VISIBLE);
        }
    }

    public static List<myExamBean> baseReExamToMyExamBean(GetExamBean reExam) {
        return baseReExamToMyExamBean(reExam, false);
    }

    /**
     * isMine reads the response's exams list, otherwise its list field. A real price of 0 or below
     * gives status "2", and a positive one gives "3". For example, real price 9.9 gives "3", which
     * updateStatus turns into "2" when purchased maps that exam's id to status "NORMAL". A missing
     * version defaults to 1, and a missing short title defaults to "".
     */
    public static List<myExamBean> baseReExamToMyExamBean(GetExamBean reExam, boolean isMine) {
        List<myExamBean> myExamList = new ArrayList<>();
        if (reExam != null) {
            List<ReturnExamBean> tar;
            if (isMine) {
                tar = reExam.exams;
            } else {
                tar = reExam.list;
            }
            myExamBean myExam;
            for (ReturnExamBean exam : tar) {
                String status;
                float curPrice = exam.getRealPrice();
                float Price = exam.getPrice();
                float favor = exam.getFavor();

                if (curPrice <= 0) {
                    status = "2";
                } else {
                    status = "3";
                }

                int version = 1;
                if (null != exam.getVersion()) {
                    version = exam.getVersion().android;
                }

                String abbrTitle = "";
                if (null != exam.getAbbrTitle()) {
                    abbrTitle = exam.getAbbrTitle();
                }

                myExam = new myExamBean(exam.get_id(), exam.getImage(), Price, curPrice, exam.getDesc(), exam.getSize(), String.valueOf(exam.getExamCount()), exam.getTitle(), status, "101", favor, version, exam.getType(), abbrTitle);
                myExamList.add(myExam);
            }

            if (reExam.purchased != null) {
                updateStatus(myExamList, reExam.purchased);
            }
        }
        return myExamList;
    }

    /**
     * For each purchase entry, only the first exam with a matching Id is checked, and the inner
     * loop stops there. Entries whose status is not "NORMAL" leave Stage unchanged.
     */
    public static void updateStatus(List<myExamBean> myExamList, Map<String, Purchase> purchasedData) {
        if (purchasedData != null) {
            for (Map.Entry<String, Purchase> pData : purchasedData.entrySet()) {
                for (int i = 0; i < myExamList.size(); i++) {
                    Purchase pValue = pData.getValue();
                    myExamBean exam = myExamList.get(i);
                    if (exam.Id.equals(pData.getKey())) {
                        if (pValue.status.equals("NORMAL")) {
                            exam.Stage = "2";
                        }
                        break;
                    }
                }
            }
        }
    }

    public static void getExamBase(String url) {
        if (url != null) {
            // The token value is masked in the log, so "…&token=abc&page=2" is logged as
            // "…&token=***&page=2".
            Log.e("getExamBase url:", url.replaceAll("token=[^&]*", "token=***"));
            H.doGet(url, new CRes.HResCallback<GetExamBean>(GetExamBean.class) {
                @Override
                public void onError(CBase c, CRes<GetExamBean> cache, Throwable err) throws Exception {
                    if (loadingAnim != null)
                        loadingAnim.dismiss();
                    Toast.makeText(BaseApp.mainActivity, "网络请求失败", Toast.LENGTH_LONG).show();
                }

                @Override
                public void onSuccess(CBase c, HResp res, CRes<GetExamBean> data) throws Exception {
                    // Order matters: the rows are converted and added to examData before initData
                    // notifies the adapter, and the loading dialog is dismissed last.
                    reExamData = data.data;
                    reExamToMyExamBean();
                    initData();
                    if (loadingAnim != null)
                        loadingAnim.dismiss();
                }
            });
        }
    }

    /**
     * Joins tags with commas and drops the trailing comma, so tags [a, b] with sortType 1 give
     * "searchExam?tags=a,b&sort=1&homePageId=…". This first request has no page parameter. Api is
     * stored without a page so that scroll loads can append one.
     */
    public static void getSortExam() {
        refreshData = true;
        String url = BaseApp.getMetaData("akxUrl") + "/pub/api/searchExam?";
        if (tags.size() != 0) {
            String allTag = "tags=";
            for (String tag : tags) {
                allTag += tag + ",";
            }
            allTag = allTag.substring(0, allTag.length() - 1);
            url += allTag + "&sort=" + sortType;
        } else {
            url += "sort=" + sortType;
        }
        url += "&homePageId=" + homePageId;
        if(!unBind)
            getExamBase(url + "&token=" + userData.getToken());
        else
            getExamBase(url);

        Api = unBind ? url : url + "&token=" + userData.getToken();
    }

    /**
     * Unbound users get a base URL ending in "?", so the first paged request reads
     * "searchExam?&page=1".
     */
    public void getExamAndPack() {
        if(!unBind){
            Api = BaseApp.getMetaData("akxUrl") + "/pub/api/searchExam?token=" + userData.getToken();
        } else {
            Api = BaseApp.getMetaData("akxUrl") + "/pub/api/searchExam?";
        }
    }

    public void getAllExam() {
        Api = BaseApp.getMetaData("akxUrl") + "/pub/api/searchExam?type=exam&homePageId=" + homePageId;
    }

    public void getLearnPack() {
        Api = BaseApp.getMetaData("akxUrl") + "/pub/api/searchExam?type=package&homePageId=" + homePageId;
    }

    /**
     * Unlike the two methods above, no type parameter is sent; only homePageId narrows the result.
     */
    public void getFree() {
        Api = BaseApp.getMetaData("akxUrl") + "/pub/api/searchExam?homePageId=" + homePageId;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_sort:
                sortWindow = new SortWindow(ctx);
                sortWindow.showPopupWindow(filter_line);
                break;
            case R.id.view_tag:
                filterWindow = new FilterWindow(ctx);
                filterWindow.showPopupWindow(filter_line);
                // The selected tags are cleared each time the filter window opens, so a new filter
                // starts from no tags.
                tags.clear();
                break;
            case R.id.layout_back:
                BaseApp.mainActivity.destroyCurFragment = true;
                BaseApp.mainActivity.fragmentBack();
                break;
            case R.id.img_right:
                // Passes the current homePageId so the search screen stays within the same home
                // page. isLastPage is reset so that scroll loading can resume afterwards.
                Intent it = new Intent(BaseApp.instance.getApplicationContext(), MainSearchActivity.class);
                it.putExtra("homePageId", homePageId);
                startActivity(it);
                isLastPage = false;
                break;
        }
    }

    /**
     * Sets page to 1 to match a freshly loaded first page, so the next scroll-triggered load
     * requests page 2 at position 6.
     */
    public static void initPage() {
        page = 1;
        isLastPage = false;
    }
}
