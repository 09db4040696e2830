/*
 * Runs an exam search screen. Typing Enter, tapping a history row or pressing the search button
 * each reset page to 1 and call searchKey. searchKey saves the key in a history list kept in
 * SharedPreferences and requests one page from the server. The response goes through showData,
 * which appends only results not already listed to resListAdapter, and the adapter's lazy-load
 * hook calls searchKey again for the next page. showHistryBoard switches between the history panel
 * and the results and clears the results, so any edit to the box discards them; page is advanced
 * before each request and stepped back on failure.
 */
package com.dy.aikexue.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dy.aikexue.BaseApp;
import com.dy.aikexue.R;
import com.dy.aikexue.adapter.SearchExamListAdapter;
import com.dy.aikexue.beans.GetExamBean;
import com.dy.aikexue.beans.UserData;
import com.dy.aikexue.beans.myExamBean;
import com.dy.aikexue.fragment.SearchExamFragment;
import com.dy.aikexue.view.LoadingAnimation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HResp;
import org.cny.awf.net.http.cres.CRes;

public class MainSearchActivity extends Activity implements View.OnClickListener {
    private LinearLayout llHistoryContainer;
    private ListView lvResShow,lvHistory;
    private LoadingAnimation dlg;
    private View rlShowNothing;
    private TextView tvNoTip,tvHistoryTip;
    private View btnSearch;
    private ImageButton cleanBtn;
    private EditText edSeatchKey;
    private boolean listMine;
    private SharedPreferences sp;
    /**
     * Recent search keys, newest first, and never more than four once addHistoryData trims them;
     * both the history ListView and its click handler index into this list.
     */
    private ArrayList<String> history;
    private HistoryListAdapter myAdapter = new HistoryListAdapter();
    /**
     * Joins history entries into one preference string; String.split reads it as a regular
     * expression, so it must stay free of regex metacharacters to split back as written.
     */
    final String sep = "AACE885";
    final String spKey = "key";
    final String spName = "history_data";
    private String searchHomePageId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        // The launching Intent must carry an extras Bundle, since the two reads below call
        // getExtras() without a null check.
        setContentView(R.layout.activity_main_search);
        // 搜索的是否是用户自己的试题
        listMine = getIntent().getExtras().getBoolean("listMine");
        // 不为空时只在该主页下搜索
        searchHomePageId = getIntent().getExtras().getString("homePageId");
        rlShowNothing = findViewById(R.id.rl_show_nothing);
        tvNoTip = (TextView) findViewById(R.id.tv_show_no_tip);
        if (tvNoTip != null) {
            BaseApp.setFont(tvNoTip);
        }
        llHistoryContainer = (LinearLayout) findViewById(R.id.ll_history_container);
        lvResShow = (ListView) findViewById(R.id.lv_res_show);
        lvResShow.setDivider(null);
        // 存储用户搜索的历史记录
        sp = getSharedPreferences(spName,MODE_PRIVATE);
        // 获取存储的数据(最近4条)
        history = getHistoryData();
        lvHistory = (ListView)findViewById(R.id.lv_search_history);
        lvHistory.setDivider(null);
        lvHistory.setAdapter(myAdapter);
        lvHistory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Guards taps on padding rows: the history adapter always reports four rows, even
                // when fewer keys are stored.
                if (position < history.size()){
                    edSeatchKey.setText(history.get(position));
                    hideInput(edSeatchKey);
                    page = 1;
                    dlg.show();
                    showHistryBoard(false);
                    searchKey();
                }
            }
        });
        resListAdapter = new SearchExamListAdapter(this,null, 100);
        resListAdapter.dyLoad = new SearchExamListAdapter.DyLoad() {
            @Override
            public void onDyLoad(int pos) {
                // 至少加载的数据还有四项就触发懒加载请求数据
                if (pos == (page-1)*pageCount-4){
                    // page has already moved past the last requested page, so after the first
                    // search page is 2 and this fires at position (2-1)*10-4 = 6, four rows before
                    // the ten loaded end; the next request then fires at 16.
                    searchKey();
                }
            }
        };
        dlg = LoadingAnimation.createDialog(this);
        cleanBtn = (ImageButton) findViewById(R.id.btn_clean);
        // 搜索按钮
        btnSearch = findViewById(R.id.search_btn);
        // 返回键
        View back = findViewById(R.id.search_return_btn);
        // 清空输入框
        View del = findViewById(R.id.search_del);
        cleanBtn.setOnClickListener(this);
        btnSearch.setOnClickListener(this);
        back.setOnClickListener(this);
        del.setOnClickListener(this);
        edSeatchKey = (EditText) findViewById(R.id.search_key);
        edSeatchKey.requestFocus();
        edSeatchKey.setOnClickListener(this);
        BaseApp.setFont(edSeatchKey);
        tvHistoryTip = (TextView) findViewById(R.id.tv_history_tip);
        BaseApp.setFont(tvHistoryTip);
        edSeatchKey.addTextChangedListener(new TextWatcher() {
            // 记录按下软回车之前的字符串,监听回车按下后传入编辑框的字符
            String pre;
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Snapshot taken before every change, so afterTextChanged can restore the text as
                // it was before the newline arrived.
                pre = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
    // 每次输入会清空搜索结果并显示历史记录的界面
                resListAdapter.data.clear();
                resListAdapter.notifyDataSetChanged();
                showHistryBoard(true);
                // Only a trailing newline counts as Enter; a newline pasted into the middle of the
                // text starts no search.
                if (s.toString().endsWith("\n")){
                    // 恢复输入法回车之前的状态,不显示换行
                    edSeatchKey.removeTextChangedListener(this);
                    // The watcher detaches itself first, because setText would otherwise re-enter
                    // afterTextChanged and repeat these resets; it is re-attached once the search
                    // has started.
                    edSeatchKey.setText(pre);
                    // 收起键盘
                    hideInput(edSeatchKey);
                    // 页面重置为一
                    page = 1;
                    // 隐藏无结果提示界面
                    rlShowNothing.setVisibility(View.INVISIBLE);
                     dlg.show();
                    showHistryBoard(false);
                    searchKey();
                    edSeatchKey.addTextChangedListener(this);
                }
            }
        });
        lvResShow.setAdapter(resListAdapter);
    }

    /**
     * Rebuilds the list from the single stored string: "a<sep>b<sep>" splits to [a, b] because
     * split drops trailing empty pieces, while a missing key gives the default "", which splits to
     * [""] and is removed below.
     */
    private ArrayList<String> getHistoryData() {
        ArrayList<String> ar = new ArrayList<>();
        String[] s = sp.getString(spKey,"").split(sep);
        ar.addAll(Arrays.asList(s));
        // 去除空数据
        ar.remove("");
        return ar;
    }
    // 显示历史搜索界面
    private void showHistryBoard(boolean show) {
        // Showing is skipped when there is no history, so an empty panel never appears; hiding
        // always goes ahead.
        if (show && (history == null || history.isEmpty()))
            return;
        int vis = show ? View.VISIBLE :View.GONE;
        cleanBtn.setVisibility(vis);
        tvHistoryTip.setVisibility(vis);
        llHistoryContainer.setVisibility(vis);
        // Both showing and hiding empty the result list, so every call discards loaded results.
        resListAdapter.data.clear();
        resListAdapter.notifyDataSetChanged();
    }
    private void addHistoryData(){
        // Relies on key having just been set by searchKey; blank keys are never stored.
        if (TextUtils.isEmpty(key))return;
        // 去除相同的数据
        if (history.contains(key)){
            history.remove(key);
        }
        history.add(0,key);
        // Caps the list at four: with four keys stored, adding a new one gives size 5 and the
        // oldest, now last, is dropped.
        if (history.size() >=5)
        {
            history.remove(history.size() - 1);
        }
        // Every entry is followed by sep, including the last; getHistoryData's split discards that
        // trailing piece.
        StringBuilder sb = new StringBuilder();
        for (String str: history){
            sb.append(str).append(sep);
        }
        // commit writes synchronously before the history list is redrawn.
        sp.edit().putString(spKey,sb.toString()).commit();
        myAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        // Any click hides the no-results panel first, whichever view was pressed.
        rlShowNothing.setVisibility(View.INVISIBLE);
        switch (v.getId()){
            case R.id.search_return_btn:
                finish();
                break;
            // 点击输入框时显示历史记录
            case R.id.search_key:
                showHistryBoard(true);
                break;
            case R.id.search_del:
                edSeatchKey.setText("");
                break;
            case R.id.search_btn:
                dlg.show();
                page = 1;
                // 每次点击开始搜索的时候清空加载的列表项
                resListAdapter.data.clear();
                showHistryBoard(false);
                // A null argument only hides the keyboard and leaves the cursor where it is.
                hideInput(null);
                searchKey();
                break;
            case R.id.btn_clean:
                // 清除历史记录
                sp.edit().remove(spKey).commit();
                // The adapter still reports four rows, which now render blank.
                history.clear();
                myAdapter.notifyDataSetChanged();
                break;
        }
    }

    private void searchKey() {
        // Read from the box on each call, including lazy-load calls for later pages.
        key = edSeatchKey.getText().toString().trim();
        UserData u = new UserData(this);
        String token = u.getToken();
        // Without a token no request is made and page stays unchanged.
        if (token.isEmpty()) {
            Toast.makeText(this, "请重新登录", Toast.LENGTH_SHORT).show();
            dlg.dismiss();
            return;
        }
        // Each page request re-adds the key, so lazy loads also move it back to the front of the
        // history.
        addHistoryData();
        String url = String.format("%s/pub/api/searchExam?key=%s&page=%d&pageCount=%d&token=%s", BaseApp.getMetaData("akxUrl"), Uri.encode(key), page, pageCount,token);
        // 限定在某个主页下搜索的url
        if (!TextUtils.isEmpty(searchHomePageId)){
            url = String.format("%s/pub/api/searchExam?key=%s&page=%d&pageCount=%d&token=%s&homePageId=%s", BaseApp.getMetaData("akxUrl"), Uri.encode(key), page, pageCount,token,searchHomePageId);
        }else if (listMine){
            url = String.format("%s/usr/api/listMyExam?key=%s&page=%d&pageCount=%d&token=%s", BaseApp.getMetaData("akxUrl"), Uri.encode(key), page, pageCount, token);
        }
        // Advanced before the response arrives, so the lazy-load threshold and the page==2 check
        // in showData refer to the page after the one requested. A failed request steps it back.
        page++;
        Log.e("滑动加载", "开始请求数据");
        H.doGet(url, new CRes.HResCallback<GetExamBean>(GetExamBean.class) {
            @Override
            public void onError(CBase c, CRes<GetExamBean> cache, Throwable err) throws Exception {
                dlg.dismiss();
                page--;
                Log.e("网络请求失败", "--------------");
                Toast.makeText(BaseApp.mainActivity, "网络请求失败", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onSuccess(CBase c, HResp res, CRes<GetExamBean> data) throws Exception {
                // listMine decides whether showData reads res.exams or res.list.
                showData(data.data, listMine);
                dlg.dismiss();
            }
        });
    }
    SearchExamListAdapter resListAdapter;
    int pageCount = 10;
    private int page = 1;
    private String key;
    /**
     * An empty response shows a toast only when nothing is listed yet, and shows the no-results
     * panel only for the first page. Any other response is converted, filtered against Ids already
     * loaded, and appended.
     */
    private void showData(GetExamBean res,boolean listmine) {
        // 判断返回的数据是不是为空
        boolean myDataEmpty = false;
        // A null res counts as empty in both modes; in listMine mode only res.exams is checked,
        // otherwise only res.list.
        if (res == null || listmine && (res.exams == null || res.exams.isEmpty()))
        {
            myDataEmpty = true;
        }
        boolean otherDataEmpty = false;
        if (res == null || !listmine && (res.list == null || res.list.isEmpty()))
        {
            otherDataEmpty = true;
        }
        if (!listmine && otherDataEmpty || listmine && myDataEmpty)
        {
            if (resListAdapter.data == null || resListAdapter.data.size() == 0) {
            // 列表中没有数据时提示
                Toast.makeText(BaseApp.instance.getApplicationContext(), "没有更多数据了", Toast.LENGTH_LONG).show();
                // page was advanced before the request, so 2 means page 1 came back empty; an
                // empty later page leaves the panel hidden.
                if (page == 2){
                    rlShowNothing.setVisibility(View.VISIBLE);
                }
            }
        }else{
            List<myExamBean> dataToShow = SearchExamFragment.baseReExamToMyExamBean(res, listmine);
            Iterator<myExamBean> it = dataToShow.iterator();
            while(it.hasNext())
            {
                myExamBean t = it.next();
                // 去除重复数据
                for (myExamBean m: resListAdapter.data){
                    // Items with an empty Id are never treated as duplicates; a match is removed
                    // through the iterator, which avoids a ConcurrentModificationException on
                    // dataToShow.
                    if (!TextUtils.isEmpty(m.Id) && m.Id.equals(t.Id)){
                        it.remove();
                        break;
                    }
                }
            }
            resListAdapter.data.addAll(dataToShow);
            resListAdapter.notifyDataSetChanged();
        }
    }

    // 收起输入法，并把光标移到输入框末尾
    private void hideInput(EditText v) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        } else {
            Toast.makeText(this, "收起失败", Toast.LENGTH_SHORT).show();
        }
        if (v != null){
            CharSequence text = v.getText();
            // An EditText's text is an Editable, which is Spannable, so the cast holds and the
            // cursor lands after the last character.
            Spannable spanText = (Spannable) text;
            Selection.setSelection(spanText, text.length());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 100 and 101 equal PayComfirmActivity's REQUEST_CODE and RESPONSE_CODE_SUCCEED.
        if (requestCode == 100 && resultCode== 101){
            // 返回成功时更新列表
            resListAdapter.updateItem();
        }
    }
    /**
     * Always shows four rows: stored keys first, then blank rows for any remaining slots.
     */
    class HistoryListAdapter extends BaseAdapter{
        @Override
        public int getCount() {
            return 4;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }
        /**
         * Flips on each non-empty row bound, so the shading follows the order in which getView is
         * called, not the row position.
         */
        private boolean bgHighlight = false;
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View target;
            if (convertView != null) {
                target = convertView;
            }else {
                target = View.inflate(parent.getContext(), R.layout.item_search_history, null);
            }
            TextView tv = (TextView) target.findViewById(R.id.tv_history_key);
            String data = "";
            if (position < history.size()) data = history.get(position);
            tv.setText(data);
            BaseApp.setFont(tv);
            // 交替设置颜色
            target.setBackgroundColor(Color.parseColor("#F8FEE7"));
            if (!TextUtils.isEmpty(data)){
                if (bgHighlight)target.setBackgroundColor(Color.parseColor("#F1FBD9"));
                bgHighlight = !bgHighlight;
            }
            return target;
        }
    }
}
