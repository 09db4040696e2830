/*
 * Brings the shared "common" Cocos resource pack and the native Cocos so library onto the device,
 * and reports when both are usable. getReadyData checks what is already installed, then reports
 * success, starts downloading, asks through a dialog on a non-WIFI connection, or reports a
 * no-network error. downResource starts only the missing parts. One shared callback tracks both
 * URLs, merges their progress and sets isCommonOk and isSoFileOk as each part is unpacked.
 * downComplete runs after every finished part but reports success only once both flags are true.
 */
package com.dy.sdk.cocos;

import android.app.Activity;
import android.util.Log;

import com.dy.sdk.download.CDownLoad;
import com.dy.sdk.utils.CFileTool;
import com.dy.sdk.utils.CTools;

import java.io.File;
import java.util.HashMap;

import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HResp;
import org.cny.awf.net.http.dlm.DlmC;

public class CocosDownCommon extends AbsCocosDownOne{

    private String mKeyId;

    public CocosDownCommon( Activity context) {
        this(context,false,null);
    }

    public CocosDownCommon( Activity context ,boolean isPauseOther,IDownOneCallback mOneCallback) {
        super(context,mOneCallback);
        this.isPauseOther = isPauseOther;
        mKeyId = "common";
    }

    @Override
    protected int getTotalProgress() {
        // 200 is the ceiling of the reported progress: each of the two parts adds its rate, from 0
        // to 1, scaled by 100.
        return 200;

    }

    @Override
    protected void  getReadyData(String _mKeyId) {
        isCommonOk =  initCocosRes("common") ;
        isSoFileOk = Cocos2dDownResUtil.haveCocos2dSoFile(context);
        downResourceReady() ;
    }

    /**
     * Chooses in a fixed order: success when both parts are present, an immediate download on
     * WIFI, a confirmation dialog on any other connection, and a no-network error otherwise.
     */
    private void downResourceReady() {
        if(isCommonOk  && isSoFileOk){
            dealDownSuccess(mKeyId);
        }else if(CTools.isWifiConnected(context)){
            downResource(mKeyId);
        }else if(CTools.hasInternet(context)){
            initDialog(mKeyId,"\u5f53\u524d\u7f51\u7edc\u4e0d\u662fWIFI\u8fde\u63a5\uff0c\u662f\u5426\u7ee7\u7eed\u4e0b\u8f7d\u5b9e\u9a8c\u8d44\u6e90");
        }else{
            //无网络
            dealError(mKeyId, CODE_NO_NET, "\u7f51\u7edc\u8fde\u63a5\u5df2\u65ad\u5f00");
        }
    }

    @Override
    protected void  downResource(String _mKeyId) {
        // The URLs must be stored before the callback is built, because the callback recognises
        // this job's downloads only by comparing against them.
        int downComVersion = getDownVersion("common");
        commonUrl = Cocos2dDownResUtil.getDownCocosResUrl("common",downComVersion);
        soUrl = Cocos2dDownResUtil.getCocosSoDownUrl()  ;
        initCallBack();
        if(isPauseOther){
           Cocos2dDownResUtil.pauseAllOther(H.CTX,commonUrl,soUrl);
        }
        // The callback is registered before any download starts, so no early event is missed; only
        // parts whose flag is still false are fetched.
        CDownLoad.getInstance(context).registerDownCallBack(subCallBack);
        if (!isCommonOk) {
            Cocos2dDownResUtil.getInstance().downCocsExp(context, "common", true);
        }
        if (!isSoFileOk) {
            loadCocos2dSoFile() ;
        }
    }

    /**
     * Falls back to version 1 when the shared map has no entry for the key. The map is created on
     * first use, so the save in downComplete never sees null.
     */
    private int getDownVersion(String idKey) {
        int v = 1;
        if(Cocos2dDownResUtil.cocosVersionMap==null){
            Cocos2dDownResUtil.cocosVersionMap = new HashMap<>();
        }
        if(Cocos2dDownResUtil.cocosVersionMap.containsKey(idKey)){
            v  = Cocos2dDownResUtil.getRequestDownVersion(Cocos2dDownResUtil.cocosVersionMap.get(idKey));
        }
        return v;
    }

    private void loadCocos2dSoFile() {
        // The so file is checked again, so if it has appeared since getReadyData the download is
        // skipped and completion is tried at once. Otherwise the library zip goes to the local zip
        // path that unzipAndInitCocos2d later reads.
        boolean isHas = Cocos2dDownResUtil.haveCocos2dSoFile(context);
        if(isHas){
            isSoFileOk = true;
            downComplete(mKeyId);
        }else {
            String zipPath = Cocos2dDownResUtil.getCocosLocalZipPath(context);
            CDownLoad download = CDownLoad.getInstance(context);
            download.downLoad(soUrl, zipPath, true);
        }
    }


    @Override
    protected void downComplete(String _mKeyId) {
        if( isCommonOk && isSoFileOk)
        {
            Cocos2dDownResUtil.saveCocosVersionMapTxt(H.CTX,Cocos2dDownResUtil.cocosVersionMap);
            CDownLoad.getInstance(context).removeDownCallBack(subCallBack);
            dealDownSuccess(_mKeyId);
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
                    if (url.equals(soUrl)) {
                        soRate = rate;
                        isHas = true;
                    }

                    // A part installed before downloading counts as fully done. Example: so file
                    // present and common pack at rate 0.5 gives (0.5 + 1) × 100 = 150 out of 200.
                    if(isHas){
                        if (isCommonOk) {
                            commonRate = 1f;
                        }
                        if (isSoFileOk) {
                            soRate = 1f;
                        }
                        progress = (int) ((commonRate + soRate) * 100);
                        long curTime = System.currentTimeMillis();
                        if((curTime - updateTime) > 1000) {
                            updateTime = curTime;
                            curSpeedStr = CDownLoad.calculateSpeed(speed);
                        }
                        dealDownProgress(mKeyId,progress,curSpeedStr);
                    }
                }

                @Override
                public boolean doSuccess(String downId,String url, String localPath, DlmC downCache, HResp resp) {
                    boolean isUnzipSuccess =  super.doSuccess(downId,url, localPath, downCache, resp) ;
                    if (url.equals(commonUrl)) {
                        //Unzip complete;
                        Log.i("common","common down--unzip Complete");
                        isCommonOk = initCocosRes("common") ;
                        if(isCommonOk && isUnzipSuccess){
                            downComplete(mKeyId);
                        }else{
                            //加载失败
                            dealError(mKeyId, CODE_UNZIP_ERROR, "\u52a0\u8f7d\u8bfe\u7a0b\u5b9e\u9a8c\u5931\u8d25");
                        }
                    }
                    else if(url.equals(soUrl)){
                        // For the library zip the base result is not consulted;
                        // unzipAndInitCocos2d unpacks it itself and decides between success and
                        // error.
                        unzipAndInitCocos2d( downId,  localPath);
                        Log.i("soUr","soUrl down--unzip Complete");
                    }
                    return isUnzipSuccess ;
                }

                @Override
                public void onError(DlmC downCache,String localPath, Throwable ex) {
                    super.onError(downCache,localPath, ex);
                    String url = downCache.getUrl();
                    if (url.equals(commonUrl) || url.equals(soUrl)) {
                            dealError(mKeyId, CODE_NET_REQUEST_ERROR, "\u52a0\u8f7d\u8bfe\u7a0b\u5b9e\u9a8c\u5931\u8d25");
                    }
                }
            };
        }
    }

    /**
     * Unpacks the library zip into the so folder and records a completed "cocosSo" entry in the
     * version map. On any exception it deletes the so file, reports an unzip error and returns
     * before isSoFileOk is set, so downComplete is not reached.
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
            dealError(mKeyId, CODE_UNZIP_ERROR, "初始化环境失败");
            Log.e("cocos-so","unzip so file error") ;
            return;
        }
            Log.e("cocos-so", "unzip so complete");
            isSoFileOk = true;
            downComplete(mKeyId);

    }
}
