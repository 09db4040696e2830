/*
 * Shows every download record that DownLoadSqlUtil holds under NO_USER in a ListView through
 * DownListAdapter. The records are read once in onCreate, and the list and the empty-text view
 * swap visibility depending on whether any came back. The adapter's callback is removed in
 * onDestroy, before the activity is torn down.
 */
package com.dy.sdk.download;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.dy.sdk.R;
import com.dy.sdk.activity.CollectActionActivity;
import com.dy.sdk.utils.StatusBarTool;

import java.util.List;

/**
 * The download list: CDownLoad's records, newest first, with their progress and pause, continue,
 * open and delete buttons (DownListAdapter). With no records it says so instead.
 */
public class CDownLoadActivity extends CollectActionActivity {

    /**
     * CDownLoad keeps its records under this user id (they belong to no user).
     */
    private static final long NO_USER = -123456;

    private ListView lv_download;
    private View tv_no_download;
    private DownListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_list);
        StatusBarTool.setTitleColor(findViewById(R.id.rela_top_not), this);
        findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        lv_download = (ListView) findViewById(R.id.lv_download);
        tv_no_download = findViewById(R.id.tv_no_download);
        // Read once, synchronously, when the activity is created. A null result goes to the
        // adapter as it is and is treated as empty just below.
        List<DownLoadInfo> list = DownLoadSqlUtil.getInstance(this).getAllDownLoadInfo(NO_USER);
        adapter = new DownListAdapter(this);
        adapter.setDownList(list);
        lv_download.setAdapter(adapter);
        // Null and an empty list both count as no records and show the empty text.
        hideOrShowListView(list != null && !list.isEmpty());
    }

    /**
     * Shows the list, or the "no downloads" text in its place.
     */
    public void hideOrShowListView(boolean isShow) {
        // The two views always get opposite visibilities, so exactly one of them shows.
        lv_download.setVisibility(isShow ? View.VISIBLE : View.GONE);
        tv_no_download.setVisibility(isShow ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        // Runs before super.onDestroy, so the adapter's callback is gone before the activity
        // finishes tearing down.
        adapter.deleteCallBack();
        super.onDestroy();
    }
}
