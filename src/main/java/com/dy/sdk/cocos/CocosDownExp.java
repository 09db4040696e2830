/*
 * Downloads and unpacks the Cocos resource pack of one experiment and reports progress, success or
 * failure under that experiment's id. The constructor builds and registers one download callback
 * straight away. downResource records each requested URL against its experiment id, and the
 * callback uses that map to turn download events back into ids. getReadyData chooses between
 * immediate success, download, a non-WIFI confirmation dialog and a no-network error.
 */
package com.dy.sdk.cocos;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.dy.sdk.download.CDownLoad;
import com.dy.sdk.utils.CTools;

import java.util.HashMap;
import java.util.Map;

import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HResp;
import org.cny.awf.net.http.dlm.DlmC;

public class CocosDownExp extends AbsCocosDownOne{

    /**
     * Maps a download URL to its experiment id. Entries are added per request and never removed,
     * so one instance can follow several experiments.
     */
    private Map<String, String> expUrl_IdMap  ;


    public CocosDownExp(Activity context,String courseId, IDownOneCallback mOneCallback) {
        super(context,mOneCallback);
        this.courseId = courseId;
        initCallBack() ;
        CDownLoad.getInstance(context).registerDownCallBack(subCallBack);
    }

    private Map<String, String> getExpUrl_IdMap(){
        if(expUrl_IdMap==null){
            expUrl_IdMap = new HashMap<String,String>();
        }
        return expUrl_IdMap ;
    }

    @Override
    protected int getTotalProgress() {
        return 100;
    }

    public static boolean  isDowned(Context ctx,String _mExpId) {
        return Cocos2dDownResUtil.isExpDowned(ctx, _mExpId);
    }

    @Override
    protected void getReadyData(String _mExpId) {
        boolean isExpOk = initCocosRes(_mExpId);
        if (isExpOk) {
            // 直接启动
            dealDownSuccess(_mExpId);
        } else if (CTools.isWifiConnected(context)) {
            downResource(_mExpId) ;
        } else if (CTools.hasInternet(context)) {
            initDialog(_mExpId, "\u5f53\u524d\u7f51\u7edc\u4e0d\u662fWIFI\u8fde\u63a5\uff0c\u662f\u5426\u7ee7\u7eed\u4e0b\u8f7d\u5b9e\u9a8c\u8d44\u6e90");
        } else {
            //无网络
            dealError(_mExpId, CODE_NO_NET, "\u7f51\u7edc\u8fde\u63a5\u5df2\u65ad\u5f00");
        }
    }

    @Override
    protected void downResource(String _mExpId) {
        // The URL is recorded before the download starts, so even the first callback event can be
        // resolved to the id.
        int downExpVersion = Cocos2dDownResUtil.getDownVersion(_mExpId);
        String expUrl = Cocos2dDownResUtil.getDownCocosResUrl(_mExpId,downExpVersion);
        getExpUrl_IdMap().put(expUrl,_mExpId) ;
        if(isPauseOther){
          Cocos2dDownResUtil.pauseAllOther(H.CTX,expUrl);
        }
        Cocos2dDownResUtil.getInstance().downCocsExp(context, _mExpId, true);
    }

    @Override
    protected void downComplete(String _mExpId) {
         // Each completed experiment saves the shared version map and reports success at once; no
         // other part has to finish first.
         Cocos2dDownResUtil.saveCocosVersionMapTxt(H.CTX,Cocos2dDownResUtil.cocosVersionMap);
         dealDownSuccess(_mExpId);
    }

    private void initCallBack() {
        if( subCallBack== null) {
            subCallBack = new DownCocosCallBack(){
                @Override
                public void onProcess(DlmC downCache, float speed, float rate) {
                    super.onProcess(downCache, speed, rate);
                    String url = downCache.getUrl();
                    // Events for URLs missing from the map belong to other downloads and are
                    // ignored.
                    if (getExpUrl_IdMap().get(url)!=null) {
                       String mExpIdValue = getExpUrl_IdMap().get(url);
                       // Progress is this single part's rate scaled to 100; for example, rate 0.37
                       // gives 37.
                       int progress = (int)( 100 * rate);
                       long curTime = System.currentTimeMillis();
                       if((curTime - updateTime) > 1000) {
                           updateTime = curTime;
                           curSpeedStr = CDownLoad.calculateSpeed(speed);
                       }
                       dealDownProgress(mExpIdValue,progress,curSpeedStr);
                    }
                }

                @Override
                public boolean doSuccess(String downId,String url, String localPath, DlmC downCache, HResp resp) {
                    boolean isUnzipSuccess =  super.doSuccess(downId,url, localPath, downCache, resp) ;
                    if (getExpUrl_IdMap().get(url)!=null) {
                        isExpOk = true;
                        String mExpIdValue = getExpUrl_IdMap().get(url);
                        Log.i("expUrl","expUrl down--unzip Complete");
                        // The base class's unpack result alone decides between completion and an
                        // unzip error for the experiment mapped to this URL.
                        if(isUnzipSuccess){
                             downComplete(mExpIdValue);
                        }else{
                            //加载失败
                            dealError(mExpIdValue, CODE_UNZIP_ERROR, "\u52a0\u8f7d\u8bfe\u7a0b\u5b9e\u9a8c\u5931\u8d25");
                        }
                    }
                    return isUnzipSuccess ;
                }

                @Override
                public void onError(DlmC downCache,String localPath, Throwable ex) {
                    super.onError(downCache,localPath, ex);
                    String url = downCache.getUrl();
                    // Network errors are reported only for URLs this instance requested, under the
                    // matching experiment id.
                    if (getExpUrl_IdMap().get(url)!=null) {
                        String mExpIdValue = getExpUrl_IdMap().get(url);
                        dealError(mExpIdValue, CODE_NET_REQUEST_ERROR, "\u52a0\u8f7d\u8bfe\u7a0b\u5b9e\u9a8c\u5931\u8d25");
                    }
                }
            };
        }
    }


}
