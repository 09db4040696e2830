/*
 * Hosts a Cocos2d-x scene and copies the launch intent's course id, experiment id and two folder
 * paths into static fields. Static methods read those fields without needing an instance: GetKey
 * maps a key name to one of them, and Testing and isShowExpSuccess share a flag. Cocos
 * initialization waits for the activity to be resumed. initCocosEv runs initCocos2dx at once
 * unless the activity is paused; otherwise it sets isNeedInit, and onResume runs the deferred
 * initialization once.
 */
package com.dy.sdk.cocos;

import android.os.Bundle;
import android.util.Log;

import com.dy.sdk.view.dialog.LoadProgressDialog;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public abstract class AbsCocosActivity extends Cocos2dxActivity {

    /**
     * Testing returns this value, and setIsTestAikexue replaces it.
     */
    public static String IS_TEST_AIKEXUE = "NO";
    protected static String COMMONFOLDER;
    protected static String EXPFOLDER;
    protected static String COURSEID;
    protected static String EXPERIMENTID;
    /**
     * onCreate resets this and Testing sets it, so isShowExpSuccess() tells whether Testing has
     * run since the latest creation.
     */
    protected static boolean isShowExpSuccess = false;
    protected static LoadProgressDialog loadingDialog;
    /**
     * Holds the latest created instance for finishAct. onDestroy sets it back to null, and
     * finishAct called after that throws NullPointerException.
     */
    protected static AbsCocosActivity cocosContext = null;
    protected boolean isOnPause = false;
    protected boolean isNeedInit = false;


    /**
     * Keys other than the three listed return the empty string. A listed key returns null when its
     * intent extra was absent; for example, "EXPPATH" returns EXPFOLDER, and String.valueOf makes
     * the log show "null".
     */
    public static String GetKey(String key) {
        String str = "";
        switch (key) {
            case "GAMEKEY":
                str = EXPERIMENTID;
                Log.e("GAMEKEY", String.valueOf(EXPERIMENTID));
                break;
            case "COMMONPATH":
                str = COMMONFOLDER;
                Log.e("COMMONPATH", String.valueOf(COMMONFOLDER));
                break;
            case "EXPPATH":
                str = EXPFOLDER;
                Log.e("EXPPATH", String.valueOf(EXPFOLDER));
                break;
        }
        return str;
    }

    public static void setIsTestAikexue(String isTest){
        IS_TEST_AIKEXUE = isTest;
    }
    public static String Testing(){
        isShowExpSuccess = true;
        return IS_TEST_AIKEXUE;
    }
    public static boolean isShowExpSuccess(){
        return isShowExpSuccess;
    }
    /**
     * Overrides the folder paths that onCreate took from the intent.
     */
    protected void setCommon_ExpPath(String common,String exp){
        COMMONFOLDER = common;
        EXPFOLDER = exp;
    }

    @Override
    public Cocos2dxGLSurfaceView onCreateView() {
        final Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
        // create stencil buffer
        glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);

        return glSurfaceView;
    }

    /**
     * 关闭loading加载
     */
    public static void cancelLoading() {
        // A dialog that exists but is not showing is neither dismissed nor released.
        if (null != loadingDialog && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    public static void finishAct() {
        cocosContext.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isShowExpSuccess = false;
        cocosContext = this;
        // getStringExtra yields null for a missing extra, so these fields can be null.
        COURSEID = getIntent().getStringExtra("CourseId");
        EXPERIMENTID = getIntent().getStringExtra("ExperimentId");
        COMMONFOLDER = getIntent().getStringExtra("CommonFolder");
        EXPFOLDER = getIntent().getStringExtra("ExpFolder");

    }

    /**
     * 初始化cocos
     */
    protected void initCocosEv() {
        // If called while paused, initialization is only marked and happens in onResume.
        if (!isOnPause) {
            initCocos2dx();
        } else {
            isNeedInit = true;
        }
    }

    /// Get key,java端的接口类
    public static String GetKey() {
        // Overloads GetKey(String) and returns a fixed string, whatever the static fields hold.
        return "rsxz";
    }

    @Override
    protected void onResume() {
        super.onResume();
        isOnPause = false;
        // Runs the initialization that initCocosEv deferred, then clears the mark so later resumes
        // don't repeat it.
        if (isNeedInit) {
            initCocos2dx();
            isNeedInit = false;
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        isOnPause = true;
    }

    @Override
    public void onBackPressed() {
        // Finishes the activity directly instead of the default back handling.
        finish();
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears both static references so the destroyed activity is not kept reachable through
        // them.
        sContext = null;
        cocosContext = null;
    }

}
