/*
 * Callback contract for a single download keyed by expId. It reports success, failure with a code
 * and message, progress, and a boolean success hook that runs on a worker thread.
 */
package com.dy.sdk.cocos;

/**
 * 监听下载结果的回调
 */
public interface IDownOneCallback {
    /**
     * 成功
     */
    void onSuccess(String expId);

    /**
     * 失败
     */
    void onError(String expId, int code, String msg);


    void onProgress(String expId, int progress, String msg);

    /**
     * 在子线程中的成功回调，默认实现返回true
     */
    boolean onSubThreadSuccess(String expId);

    /**
     * Adapter that supplies the worker-thread hook, so subclasses implement only the other three
     * methods.
     */
    static abstract class AbsDownOneCallImp implements IDownOneCallback {
        @Override
        public boolean onSubThreadSuccess(String expId) {
            return true;
        }
    }

}
