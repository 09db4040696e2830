/*
 * Listens for connectivity broadcasts, logs the active network, and then asks each open screen to
 * reload its data. onReceive filters the broadcast and logs; refreshData reaches each screen
 * through static references held on BaseApp. refreshData can also be called outside a broadcast,
 * as the test-button view does. BaseApp.mainActivity must be set before any refresh, because it is
 * dereferenced without a null check.
 */
package com.dy.aikexue.receiver;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.dy.aikexue.BaseApp;
import com.dy.aikexue.activity.ExamDetailActivity;
import com.dy.aikexue.activity.ExamPackageActivity;
import com.dy.aikexue.fragment.FirstMainFragment;
import com.dy.aikexue.fragment.MyExamFragement;
import com.dy.aikexue.fragment.SearchExamFragment;
import com.dy.aikexue.fragment.UserFragment;

public class ConnectionChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Any other action sent to this receiver is ignored, so nothing is refreshed for it.
        if (!action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) return;

        ConnectivityManager cm = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

        if (activeNetwork != null && activeNetwork.isAvailable()) {
            String name = activeNetwork.getTypeName();
            Log.e("mark", "当前网络名称：" + name);
        } else {
            Log.e("mark", "没有可用网络");
        }
        // Runs in both branches, so losing the network triggers every reload as well as regaining
        // it.
        refreshData();
    }

    public void refreshData() {
        //刷新主界面的数据
        Fragment fragment = BaseApp.mainActivity.firstMainFragment;
        // isAdded() keeps the request from running on a fragment that exists but is not attached
        // to the activity.
        if (fragment != null && fragment instanceof FirstMainFragment && fragment.isAdded()) {
            FirstMainFragment firstMainFragment = (FirstMainFragment) fragment;
            firstMainFragment.startNetWorkRequest();
        }

        ExamPackageActivity taoTiActivity = BaseApp.examPackageActivity;
        ExamDetailActivity showActivity = BaseApp.examDetailActivity;

        if (taoTiActivity != null) {
            taoTiActivity.getData();
        }
        if (showActivity != null) {
            showActivity.getData();
        }
        //刷新搜索界面的内容
        if (BaseApp.mainActivity.CurFragment instanceof SearchExamFragment) {
            // The search and practice screens are reloaded only when they are the fragment
            // currently shown, and through static methods rather than an instance.
            SearchExamFragment.getCategories();
            SearchExamFragment.getExamBase(SearchExamFragment.Api);
        }
        //刷新我的练习界面的内容
        if (BaseApp.mainActivity.CurFragment instanceof MyExamFragement) {
            MyExamFragement.getData();

        }
        Fragment userFragment = BaseApp.mainActivity.userFragment;
        if (userFragment != null && userFragment instanceof UserFragment && userFragment.isAdded()) {
            UserFragment f = (UserFragment) userFragment;
            f.setData();
        }
    }
}
