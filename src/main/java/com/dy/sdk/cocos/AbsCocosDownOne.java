/*
 * Downloads one experiment's resources and reports progress, success and errors to an
 * IDownOneCallback through a Handler. Every start goes through initVersion, which needs the shared
 * version map in Cocos2dDownResUtil. If the map is filled, it calls getReadyData at once;
 * otherwise it queues the id in list and requests the version config only once. The response
 * serves every queued id. Subclasses supply getReadyData, downResource, downComplete and
 * getTotalProgress. A two-button dialog lets the user continue a download (downResource) or abort
 * it, which is reported as CODE_PAUSE_NO_WIFI.
 */
package com.dy.sdk.cocos;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.dy.sdk.download.CDownLoad;
import com.dy.sdk.listener.OnDialogButtonClickListener;
import com.dy.sdk.utils.CTools;
import com.dy.sdk.view.dialog.CommonDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;

public abstract class AbsCocosDownOne {


    /**
     * User-facing messages, passed as the error text in error callbacks.
     */
    static final String LOAD_NET_ERROR = "网络连接已断开";
    static final String LOAD_INIT_ENV_ERROR = "初始化环境失败";
    static final String LOAD_ERROR = "加载课程实验失败";
    static final String DIALOGTITLE = "提示";
    static final String DIALOG_CONTENT = "当前网络不是WIFI连接，是否继续下载实验资源";
    /**
     * Error codes, delivered as the code argument of IDownOneCallback.onError.
     */
    public static final int CODE_NO_NET = 100; //网络连接已断开
    public static final int CODE_PAUSE_NO_WIFI = 200; //网络不是wifi
    public static final int CODE_NO_DATA = 300; //实验数据空
    public static final int CODE_NET_REQUEST_ERROR = 400; //网络请求失败
    public static final int CODE_UNZIP_ERROR = 500; //解压错误

    /**
     * Built on the first initDialog call and reused after that.
     */
    private CommonDialog dialog;
    /**
     * The dialog's buttons read this field rather than a captured id, so they act on the latest
     * request.
     */
    private String dialogExpId;
    String courseId;
    String experimentId;
    String commonUrl;
    String expUrl;
    String soUrl;
    float commonRate;
    float expRate;
    float soRate;
    /**
     * 下载进度
     */
    int progress;
    /**
     * 下载速度
     */
    String curSpeedStr = "0kb";
    Context context;
    private Activity ctxAty;
    /**
     * resource文件是否下载成功
     */
    boolean isCommonOk;
    /**
     * 实验文件是否下载成功
     */
    boolean isExpOk;
    /**
     * so文件是否下载成功
     */
    boolean isSoFileOk;
    /**
     * 实验最后一次更新时间
     */
    long updateTime;
    /**
     * 回调cocos端的监听
     */
    IDownOneCallback iDownOneCallback;
    /**
     * 是否要暂停其他实验
     */
    boolean isPauseOther;

    /**
     * Registered with the CDownLoad singleton; removeDownCallback unregisters it.
     */
    CDownLoad.DownCallBack subCallBack;
    /**
     * 是否有获取过version 网络请求
     */
    boolean isHasReqVersion;
    /**
     * 保存等待版本信息的实验id
     */
    List<String> list = new ArrayList<>();

    /**
     * The application context serves CDownLoad and the network check, while the activity is kept
     * for building the dialog.
     */
    AbsCocosDownOne(Activity activity, IDownOneCallback iDownOneCallback) {
        ctxAty = activity;
        this.context = activity.getApplicationContext();
        this.iDownOneCallback = iDownOneCallback;
    }


    /**
     * Uses the experimentId field and the isPauseOther value from the previous call.
     */
    public void startDownOne() {
        startDownOne(experimentId);
    }

    public void startDownOne(String expId) {
        startDownOne(expId, isPauseOther);
    }

    /**
     * Stores the flag so the shorter overloads reuse it on later starts.
     */
    public void startDownOne(String expId, boolean isPauseOther) {
        this.isPauseOther = isPauseOther;
        initVersion(expId);
    }


    public void removeDownCallback() {
        if (this.subCallBack != null) {
            CDownLoad.getInstance(context).removeDownCallBack(subCallBack);
        }
        subCallBack = null;
    }

    /**
     * Queued handler messages check the callback when delivered, so clearing it here silences
     * them.
     */
    public void removeDownOneCallback() {
        if (this.iDownOneCallback != null) {
            iDownOneCallback = null;
        }
    }

    /**
     * In this class it is only called by the dialog's continue button, with dialogExpId.
     */
    protected abstract void downResource(String expId);

    /**
     * 下载完成
     */
    protected abstract void downComplete(String expId);

    /**
     * 获取服务器数据,如果是网络连接的接口则拿不拿都可以,但是至少有一个要拿到数据
     */
    protected abstract void getReadyData(String expId);

    private void initVersion(String _expId) {
        // A non-empty map means the versions are already loaded, so no request is made.
        if (Cocos2dDownResUtil.cocosVersionMap != null && Cocos2dDownResUtil.cocosVersionMap.size() >= 1) {
            getReadyData(_expId);
            return;
        }
        //没有网
        if (!CTools.hasInternet(context)) {
            // Ids still queued for an earlier request are dropped without a callback of their own;
            // only this id receives the error.
            list.clear();
            dealError(_expId, CODE_NO_NET, LOAD_NET_ERROR);
        } else {
            // Each id is queued, but only the first one starts a request while isHasReqVersion is
            // set. For example, if A and B start before the response, list holds [A, B], one GET
            // is sent, and the response calls getReadyData(A) and then getReadyData(B).
            list.add(_expId);
            if (isHasReqVersion) {
                return;
            }
            isHasReqVersion = true;

            String url = Cocos2dDownResUtil.getCocosVersionConfigUrl();
            H.doGet(url, new HCallback.HCacheCallback() {

                @Override
                public void onError(CBase taskReq, String s, Throwable throwable) throws Exception {
                    Log.e("version error", throwable.toString());
                    // The error path also passes its string to setCocosVersion and then serves the
                    // queue, so queued ids are handled whether the request succeeds or fails.
                    Cocos2dDownResUtil.getInstance().setCocosVersion(AbsCocosDownOne.this.context, s);
                    getReadyVersion();
                }

                @Override
                public void onCache(CBase taskReq, HResp headerField, String s) throws Exception {
                    // A cached response is not applied; only onSuccess or onError serve the queue.
                    super.onCache(taskReq, headerField, s);
                }

                @Override
                public void onSuccess(CBase taskReq, HResp headerField, String s) throws Exception {
                    Cocos2dDownResUtil.getInstance().setCocosVersion(AbsCocosDownOne.this.context, s);
                    getReadyVersion();
                }
            });
        }

    }

    /**
     * 获取version后处理等待中的实验
     */
    private void getReadyVersion() {
        // Each queued id is served once, in arrival order, and the queue is then emptied. The next
        // start that still finds no versions asks for them again.
        isHasReqVersion = false;
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                getReadyData(list.get(i));
            }
            list.clear();
        }
    }

    /**
     * Only one dialog is ever built. Later calls just show it again, so its message stays that of
     * the first call; its buttons act on the expId of the latest call.
     */
    void initDialog(final String _expId, String msg) {
        dialogExpId = _expId;
        if (dialog != null) {
            if (!dialog.isShowing()) dialog.show();
            return;
        }
        CommonDialog.TwoButtonBuilder cDialogBuilder = new CommonDialog.TwoButtonBuilder(ctxAty);
        cDialogBuilder.setTitle(DIALOGTITLE);
        cDialogBuilder.setContentText(msg);
        // With outside touches and back cancellation off, the dialog closes only through one of
        // its two buttons.
        cDialogBuilder.setIsCanceledOnTouchOutside(false);
        cDialogBuilder.setIsCancelable(false);
        cDialogBuilder.setRightClickListener(new OnDialogButtonClickListener() {
            @Override
            public void onDialogButtonClick(View view) {
                dialog.dismiss();
                // The right button goes on with the download despite the warning.
                downResource(dialogExpId);
            }
        });
        cDialogBuilder.setLeftClickListener(new OnDialogButtonClickListener() {
            @Override
            public void onDialogButtonClick(View view) {
                dialog.dismiss();
                // The left button aborts and reports CODE_PAUSE_NO_WIFI with the network message.
                dealDownError(dialogExpId, CODE_PAUSE_NO_WIFI, LOAD_NET_ERROR);
            }
        });
        dialog = cDialogBuilder.build();
        dialog.show();
    }

    /**
     * 初始化cocos文件夹
     *
     * @param idKey
     */
    boolean initCocosRes(String idKey) {
        boolean isKeyOk = false;
        if (Cocos2dDownResUtil.cocosVersionMap != null && Cocos2dDownResUtil.cocosVersionMap.size() > 0) {
            if (Cocos2dDownResUtil.cocosVersionMap.containsKey(idKey)) {
                //实验有下载状态
                if (Cocos2dDownResUtil.cocosVersionMap.get(idKey).containsKey(Cocos2dDownResUtil.CocosDownStateKey)) {
                    int state;
                    // Numbers parsed from JSON can arrive as Double, so a stored 3.0 becomes state
                    // 3.
                    if (Cocos2dDownResUtil.cocosVersionMap.get(idKey).get(Cocos2dDownResUtil.CocosDownStateKey) instanceof Double) {
                        double tp = (double) Cocos2dDownResUtil.cocosVersionMap.get(idKey).get(Cocos2dDownResUtil.CocosDownStateKey);
                        state = (int) tp;
                    } else {
                        // Any other type is cast to int directly; a value that is not an Integer
                        // throws ClassCastException.
                        state = (int) Cocos2dDownResUtil.cocosVersionMap.get(idKey).get(Cocos2dDownResUtil.CocosDownStateKey);
                    }
                    if (state == Cocos2dDownResUtil.CocosDownComplete) {
                        isKeyOk = true;
                    } else if (state == Cocos2dDownResUtil.CocosDownING) {
                        isKeyOk = false;
                    } else if (state == Cocos2dDownResUtil.CocosDownError) {
                        isKeyOk = false;
                    }
                }
                //实验未下载好
                else {
                    isKeyOk = false;
                }
            } else {
                // Registers an unknown id in the shared map with network version 1, so later
                // lookups find it, and reports it as not ready.
                Map<String, Object> map = new HashMap<>();
                map.put(Cocos2dDownResUtil.CocosNetVersionKey, 1);
                Cocos2dDownResUtil.cocosVersionMap.put(idKey, map);
                isKeyOk = false;
            }
        } else {
            dealError(experimentId, CODE_NO_DATA, LOAD_ERROR);
        }
        return isKeyOk;
    }

    /**
     * 将进度+速度、成功及错误代码回调cocos端
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // what selects the callback: 1 is progress (arg1 progress, obj speed), 2 is success,
            // and 3 is error (arg1 code, obj message); other values are ignored. The Handler was
            // built without a Looper, so it delivers on the thread that constructed this object.
            int progressCode = msg.what;
            String expId = "";
            Bundle bundle = msg.getData();
            if (bundle != null) {
                // If the key is missing, getString gives null and the callback receives a null id.
                expId = bundle.getString("ExpId");
            }

            switch (progressCode) {
                case 1:
                    int curPro = msg.arg1;
                    String speed = (String) msg.obj;
                    if (iDownOneCallback != null) {
                        iDownOneCallback.onProgress(expId, curPro, speed);
                    }
                    break;
                case 2:
                    if (iDownOneCallback != null) {
                        iDownOneCallback.onSuccess(expId);
                    }
                    break;
                case 3:
                    int errorCode = msg.arg1;
                    String errorMsg = (String) msg.obj;
                    if (iDownOneCallback != null) {
                        iDownOneCallback.onError(expId, errorCode, errorMsg);
                    }
                    break;
            }
        }
    };

    /**
     * Messages already queued go to the new callback, because the handler reads the field when it
     * delivers them.
     */
    public void setIDownOneCallback(IDownOneCallback iDownOneCallback) {
        this.iDownOneCallback = iDownOneCallback;
    }

    /**
     * 统一处理错误
     *
     * @param expId
     * @param code
     * @param errMsg
     */
    void dealError(String expId, int code, String errMsg) {
        // Errors from every source go through the same handler message as download errors.
        dealDownError(expId, code, errMsg);
    }

    /**
     * 处理进度回调
     *
     * @param curProgress
     * @param speed
     * @param keyId
     */
    void dealDownProgress(String keyId, int curProgress, String speed) {
        Message msg = new Message();
        msg.what = 1;
        msg.obj = speed;
        msg.arg1 = curProgress;
        Bundle bundle = new Bundle();
        bundle.putString("ExpId", keyId);
        msg.setData(bundle);
        // Callable from worker threads; the callback still runs on the handler's thread.
        handler.sendMessage(msg);
    }

    /**
     * 处理子线程成功的成功回调
     *
     * @param keyId
     */
    private void dealSubThreadSuccess(String keyId) {
        if (iDownOneCallback != null) {
            iDownOneCallback.onSubThreadSuccess(keyId);
        }
    }

    /**
     * 处理下载完成后的成功回调
     *
     * @param keyId
     */
    void dealDownSuccess(String keyId) {
        // On a worker thread, onSubThreadSuccess runs synchronously on that thread before the
        // success message is posted.
        if (isSubThread()) {
            dealSubThreadSuccess(keyId);
        }
        Message msg = new Message();
        msg.what = 2;
        Bundle bundle = new Bundle();
        bundle.putString("ExpId", keyId);
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    /**
     * 处理下载失败回调
     *
     * @param keyId
     */
    void dealDownError(String keyId, int code, String errorMsg) {
        Message msg = new Message();
        msg.what = 3;
        msg.obj = errorMsg;
        msg.arg1 = code;
        Bundle bundle = new Bundle();
        bundle.putString("ExpId", keyId);
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    private boolean isSubThread() {
        // A sub-thread is any thread other than the main Looper's thread.
        if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
            return true;
        }
        return false;
    }

    /**
     * 获取实总共要比的进度,如果是实验同时有资源文件和实验中的文件，但是总进度是资源文件的+实验下的全部文件的
     *
     * @return
     */
    protected abstract int getTotalProgress();
}
