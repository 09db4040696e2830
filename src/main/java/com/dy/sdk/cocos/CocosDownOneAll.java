/*
 * Makes sure three things are present before an experiment can run: the shared "common" pack, the
 * experiment's own pack and the native Cocos so library. getReadyData checks all three, then
 * reports success, downloads on WIFI, asks through a dialog on other connections, or reports no
 * network. downResource builds the three URLs, registers one shared callback and starts only the
 * missing parts. The callback merges their rates into a 0–300 progress, sets each part's flag as
 * it is unpacked and calls downComplete. downComplete reports success once all three flags are
 * true; every report after setup uses the experimentId field.
 */
package com.dy.sdk.cocos;

import android.app.Activity;
import android.util.Log;

import com.dy.sdk.download.CDownLoad;
import com.dy.sdk.utils.CFileTool;
import com.dy.sdk.utils.CTools;

import java.io.File;

import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HResp;
import org.cny.awf.net.http.dlm.DlmC;

/**
 * Cocos所有资源下载
 */
public class CocosDownOneAll extends AbsCocosDownOne {


    /**
     * Delegates with isPauseOther false and a null result callback.
     */
    public CocosDownOneAll(Activity context, String courseId, String experimentId) {
       this(context, courseId, experimentId,false, null);
    }

    public CocosDownOneAll(Activity context, String courseId, String _mExpId , boolean isPauseOther, IDownOneCallback mOneCallback) {
        super(context,mOneCallback);
        this.courseId = courseId;
        this.experimentId = _mExpId;
        this.isPauseOther = isPauseOther;
    }

    @Override
    protected int getTotalProgress() {
        // Ceiling of the merged progress: three parts, each a rate from 0 to 1 multiplied by 100.
        return 300;
    }

    @Override
    protected void getReadyData(String _mExpId) {
        isCommonOk =  initCocosRes("common") ;
        isExpOk = initCocosRes(_mExpId) ;
        isSoFileOk = Cocos2dDownResUtil.haveCocos2dSoFile(context);
        downResourceReady(_mExpId) ;
    }

    /**
     * Success is immediate only when all three parts are installed; any missing part leads to
     * download, dialog or error depending on connectivity.
     */
    private void downResourceReady(String _mExpId) {
        if(isCommonOk && isExpOk && isSoFileOk){
            dealDownSuccess(_mExpId);
        }else if(CTools.isWifiConnected(context)){
            downResource(_mExpId);
        }else if(CTools.hasInternet(context)){
            initDialog(_mExpId,"\u5f53\u524d\u7f51\u7edc\u4e0d\u662fWIFI\u8fde\u63a5\uff0c\u662f\u5426\u7ee7\u7eed\u4e0b\u8f7d\u5b9e\u9a8c\u8d44\u6e90");
        }else{
            //无网络
            dealError(_mExpId, CODE_NO_NET, "\u7f51\u7edc\u8fde\u63a5\u5df2\u65ad\u5f00");
        }
    }

    @Override
    protected void downResource(String _mExpId) {
        // All three URLs are computed before the callback is built, because the callback
        // identifies events by comparing against them.
        int downComVersion = Cocos2dDownResUtil.getDownVersion("common");
        commonUrl = Cocos2dDownResUtil.getDownCocosResUrl("common",downComVersion);
        int downExpVersion = Cocos2dDownResUtil.getDownVersion(_mExpId);
        expUrl = Cocos2dDownResUtil.getDownCocosResUrl(_mExpId,downExpVersion);
        soUrl = Cocos2dDownResUtil.getCocosSoDownUrl()  ;
        initCallBack();
        // The callback is registered before any download starts, so no event is missed; downloads
        // then start only for parts whose flag is false.
        CDownLoad.getInstance(context).registerDownCallBack(subCallBack);
        if(isPauseOther){
           Cocos2dDownResUtil.pauseAllOther(H.CTX,commonUrl,expUrl,soUrl);
        }
        if (!isCommonOk) {
            Cocos2dDownResUtil.getInstance().downCocsExp(context, "common", true);
        }
        if (!isExpOk) {
            Cocos2dDownResUtil.getInstance().downCocsExp(context, _mExpId, true);
        }
        if (!isSoFileOk) {
            loadCocos2dSoFile() ;
        }
    }

    private void loadCocos2dSoFile() {
         // The so file is checked again. If it now exists the download is skipped and completion
         // is attempted; otherwise the library zip is fetched to the local zip path that
         // unzipAndInitCocos2d reads.
         boolean isHas = Cocos2dDownResUtil.haveCocos2dSoFile(context);
         if(isHas){
             isSoFileOk = true;
             downComplete(experimentId);
         }else {
             String zipPath = Cocos2dDownResUtil.getCocosLocalZipPath(context);
             CDownLoad download = CDownLoad.getInstance(context);
             download.downLoad(soUrl, zipPath, true);
         }
    }


    @Override
    protected void downComplete(String _mExpId) {
        if( isExpOk && isCommonOk && isSoFileOk)
        {
          dealDownSuccess(_mExpId);
        }
    }

    private void initCallBack() {
        if( subCallBack== null) {
            subCallBack = new DownCocosCallBack(){
                @Override
                public void onProcess(DlmC downCache, float speed, float rate) {
                    super.onProcess(downCache, speed, rate);
                    String url = downCache.getUrl();
                    boolean isHas = false;
                    if (url.equals(commonUrl)) {
                        commonRate = rate;
                        isHas = true;
                    }
                    if (url.equals(expUrl)) {
                        expRate = rate;
                        isHas = true;
                    }
                    if (url.equals(soUrl)) {
                        soRate = rate;
                        isHas = true;
                    }

                    // Parts installed before the download count as finished. Example: common
                    // present, experiment at rate 0.4 and library at 0.2 gives (1 + 0.4 + 0.2) ×
                    // 100 = 160 out of 300.
                    if(isHas){
                        if (isCommonOk) {
                            commonRate = 1f;
                        }
                        if (isExpOk) {
                            expRate = 1f;
                        }

                        if (isSoFileOk) {
                            soRate = 1f;
                        }
                        progress = (int) ((commonRate + expRate + soRate) * 100);
                        long curTime = System.currentTimeMillis();
                        // The speed text refreshes at most once per second and is reused between
                        // refreshes.
                        if((curTime - updateTime) > 1000) {
                            updateTime = curTime;
                            curSpeedStr = CDownLoad.calculateSpeed(speed);
                        }
                        dealDownProgress(experimentId,progress,curSpeedStr);
                    }
                }

                @Override
                public boolean doSuccess(String downId,String url, String localPath, DlmC downCache, HResp resp) {
                    boolean isUnzipSuccess =  super.doSuccess(downId,url, localPath, downCache, resp) ;
                    if (url.equals(commonUrl)) {
                        //Unzip complete;
                        Log.i("common","common down--unzip Complete");
                        // The common pack must both unpack and pass a fresh readiness check before
                        // completion is attempted.
                        isCommonOk = initCocosRes("common") ;
                        if(isCommonOk && isUnzipSuccess){
                            downComplete(experimentId);
                        }else{
                            //加载失败
                            dealError(experimentId, CODE_UNZIP_ERROR, "\u52a0\u8f7d\u8bfe\u7a0b\u5b9e\u9a8c\u5931\u8d25");
                        }
                    }
                    else if(url.equals(expUrl)){
                        // The experiment flag takes the unpack result directly, without a fresh
                        // readiness check.
                        isExpOk = isUnzipSuccess;
                        Log.i("expUrl","expUrl down--unzip Complete");
                        if(isUnzipSuccess){
                            downComplete(experimentId);
                        }else{
                            //加载失败
                            dealError(experimentId, CODE_UNZIP_ERROR, "\u52a0\u8f7d\u8bfe\u7a0b\u5b9e\u9a8c\u5931\u8d25");
                        }
                    }else if( url.equals(soUrl)){
                        // The base result is not used for the library; unzipAndInitCocos2d unpacks
                        // it itself and reports success or failure.
                        unzipAndInitCocos2d( downId ,localPath) ;
                    }
                    return isUnzipSuccess ;
                }

                @Override
                public void onError(DlmC downCache,String localPath, Throwable ex) {
                    super.onError(downCache,localPath, ex);
                    String url = downCache.getUrl();
                    // A network failure on any of the three URLs fails the whole experiment;
                    // events for other URLs are ignored.
                    if (url.equals(commonUrl) || url.equals(expUrl) || url.equals(soUrl)) {
                        dealError(experimentId, CODE_NET_REQUEST_ERROR, "\u52a0\u8f7d\u8bfe\u7a0b\u5b9e\u9a8c\u5931\u8d25");
                    }
                }
            };
        }
    }

    /**
     * Unpacks the library zip into the so folder and records a completed "cocosSo" entry. On any
     * exception it deletes the so file, reports an unzip error and returns before the flag is set.
     */
    private void unzipAndInitCocos2d(String downId, String localPath) {
        String zipPath = Cocos2dDownResUtil.getCocosLocalZipPath(context);
        File zipFile = new File(zipPath);
        try {
            CFileTool.upZipFile(zipFile, CocosActivity.getSoFolderPath(context));
            Cocos2dDownResUtil.getInstance().setCocosVersionMap("cocosSo", downId, localPath, Cocos2dDownResUtil.CocosDownComplete, false);
        } catch (Exception e) {
            e.printStackTrace();
            String soFilePath = CocosActivity.getSoPath(context);
            File soFile = new File(soFilePath);
            soFile.delete();
            dealError(experimentId, CODE_UNZIP_ERROR, "初始化环境失败");
            Log.e("cocos-so","unzip so file error") ;
            return;
        }

        Log.e("cocos-so", "unzip so complete");
        // Because the flag is set only here, a failed unpack never counts the library as ready.
        isSoFileOk = true;
        downComplete(experimentId);

    }

}
