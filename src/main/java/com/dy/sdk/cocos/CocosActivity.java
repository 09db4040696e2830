/*
 * Activity that makes sure an experiment's cocos resources are present before it starts the cocos
 * environment. getIntent builds the launch intent, onCreate shows a progress dialog and starts a
 * CocosDownOneAll download, and that download's callback either sets the common and experiment
 * resource paths and calls initCocosEv, or shows the error and closes the activity. The native
 * library is loaded from getSoPath instead of the default path. onDestroy detaches the download
 * callbacks so no callback fires on a finished activity.
 */
package com.dy.sdk.cocos;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dy.sdk.utils.CToastUtil;
import com.dy.sdk.view.dialog.LoadProgressDialog;

import java.io.File;

import org.cny.awf.net.http.H;

/**Cocos 本地实验加载界面.*/
public class CocosActivity extends AbsCocosActivity {
    private final String LOADING_TEXT = "正在初始化环境，请稍后...";

    private AbsCocosDownOne downOne;
    /**
     * Progress runs on a 0 to 300 scale, and onProgress changes the message at each third.
     */
    private int progressMax = 300;

    public static Intent getIntent(Activity activity, String courseId, String experimentId){
        Intent intent = new Intent(activity, CocosActivity.class);
        intent.putExtra("CourseId", courseId);
        intent.putExtra("ExperimentId", experimentId);

        // Returns null when either id is null or empty, so callers must check the result before
        // starting the activity.
        if (courseId == null || "".equals(courseId)) {
            intent = null;
        }

        if(experimentId == null || "".equals(experimentId)){
            intent = null;
        }
        return intent;
    }

    private void initLoadingDialog(String message){
        if(loadingDialog == null){
            loadingDialog = new LoadProgressDialog(this, message, progressMax);
        }else{
            loadingDialog.setMessage(message);
        }
    }

    /**
     * The speed text is what is shown as the dialog message here.
     */
    private void setLoadingProgress(int progress, String message){
        if(loadingDialog == null){
            loadingDialog = new LoadProgressDialog(this, LOADING_TEXT, progressMax);
        }
        loadingDialog.setProgress(progress, message);
    }

    private void dismissLoading(){
        // Only a showing dialog is dismissed and cleared; onDestroy clears the field anyway.
        if(loadingDialog != null && loadingDialog.isShowing()){
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initLoadingDialog(LOADING_TEXT);
        loadingDialog.show();
        downOne = new CocosDownOneAll(this, COURSEID, EXPERIMENTID, false, new IDownOneCallback.AbsDownOneCallImp(){
            @Override
            public void onProgress(String key, int progress, String speed) {
                //下载进度条逻辑处理，提供默认的进度条dialog。
                if(progress > 0 && progress < 100){
                    initLoadingDialog("正在玩命加载数据..");
                }else if(progress > 100 && progress < 200){
                    initLoadingDialog("再等一会就好啦..");
                }
                else if (progress > 200){
                    initLoadingDialog("马上就要加载好了");
                }

                setLoadingProgress(progress, speed);
            }

            @Override
            public void onSuccess(String key) {
                //下载完成后设置素材路径并初始化cocos环境。
                downOne.removeDownOneCallback();
                // The callbacks are removed before the environment starts, so later events cannot
                // affect the running scene.
                downOne.removeDownCallback();
                // Paths are built from the same root as the download folders, with the shared
                // "common" folder next to the experiment's folder.
                String common = Cocos2dDownResUtil.getLocalCocosFolderPath(H.CTX)+ File.separator + Cocos2dDownResUtil.CocosCommonId;
                String commonExp = Cocos2dDownResUtil.getLocalCocosFolderPath(H.CTX)+File.separator + key;
                setCommon_ExpPath(common, commonExp);
                initCocosEv();
            }

            @Override
            public void onError(String key, int errorCode, String message) {
                //提示请求失败或者下载遇到问题。
                dismissLoading();
                CToastUtil.toastLong(H.CTX, message);
                finish();
            }

        });
        downOne.startDownOne();
    }

    @Override
    protected boolean loadNativeLibraries() {
        try {
            String soFullName = getSoPath(this);
            // Load errors are only printed, and true is always returned, so the activity carries
            // on even if the library failed to load.
            System.load(soFullName);
        } catch (Exception | UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // onCreate always sets downOne, so it is not null here.
        downOne.removeDownOneCallback();
        downOne.removeDownCallback();
        dismissLoading();
        loadingDialog = null;
    }
}
