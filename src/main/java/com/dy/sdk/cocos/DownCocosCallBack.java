/*
 * Handles the end of a Cocos resource zip download. On success it looks up the expId registered
 * for the local zip path in the shared Cocos2dDownResUtil map, unzips into that expId's local
 * folder, marks the version entry complete, saves the version map and deletes the zip. On error it
 * marks the same expId's entry as failed and saves the map. Paths with no entry in the map are
 * ignored in both cases.
 */
package com.dy.sdk.cocos;

import android.util.Log;

import com.dy.sdk.download.CDownLoad;
import com.dy.sdk.utils.CFileTool;

import java.io.File;
import java.util.Map;

import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HResp;
import org.cny.awf.net.http.dlm.DlmC;

/**
 * 下载Cocos的监听器：下载zip包完成后解压Zip到指定目录
 */
public class DownCocosCallBack implements CDownLoad.DownCallBack {

    private Map<String, String> getDown_expIdMap() {
        return Cocos2dDownResUtil.getInstance().getDown_expIdMap();
    }

    @Override
    public void onSuccess(String id, String url, String localPath, DlmC dlmC, HResp resp) {
        doSuccess(id, url, localPath, dlmC, resp);
    }

    /**
     * Returns false only when unzipping fails. An unregistered path returns true without touching
     * any file.
     */
    public boolean doSuccess(String id, String url, String localPath, DlmC dlmC, HResp resp) {
        Log.e("Cocos 下载zip完成地址", localPath);
        boolean isUnzipSuccess = true;
        // The map is keyed by the local zip path, as in onError.
        if (getDown_expIdMap().get(localPath) != null) {
            String expId = getDown_expIdMap().get(localPath);
            // 解压Zip到指定目录
            isUnzipSuccess = unZipCocosRes(expId, localPath);
            if (isUnzipSuccess) {
                Log.e("Cocos 解压zip完成", localPath);
                Cocos2dDownResUtil.getInstance().setCocosVersionMap(expId, id, localPath, Cocos2dDownResUtil.CocosDownComplete, false);
                Cocos2dDownResUtil.saveCocosVersionMapTxt(H.CTX, Cocos2dDownResUtil.getCocosVersionMap());
                // The map entry is removed only after a successful unzip. On failure the entry
                // stays, but the zip is still deleted below.
                getDown_expIdMap().remove(localPath);
            }
            // 删除zip包
            CFileTool.deleteFile(localPath);
        }
        return isUnzipSuccess;
    }

    @Override
    public void onProcess(DlmC dlmC, float kbSpeed, float progress) {
    }

    /**
     * @解压下载的Zip包中的资源
     **/
    private boolean unZipCocosRes(String expId, String zipPath) {
        // Starts true and becomes false in two cases: the zip file is missing, or the unzip
        // throws.
        boolean isUnZipSuccess = true;
        try {
            File zipfile = new File(zipPath);
            if (!zipfile.exists()) {
                isUnZipSuccess = false;
            } else {
                String localExpFolder = Cocos2dDownResUtil.getCocosLocalFolder(expId);
                CFileTool.upZipFile(zipfile, localExpFolder);
            }
        } catch (Exception e) {
            isUnZipSuccess = false;
            e.printStackTrace();
        }
        return isUnZipSuccess;
    }

    @Override
    public void onError(DlmC dlmC, String localPath, Throwable throwable) {
        Log.e("Cocos 下载失败", throwable.toString());
        if (getDown_expIdMap().get(localPath) != null) {
            String expId = getDown_expIdMap().get(localPath);
            // Unlike the success path, the version entry records dlmC.id as its id and a null
            // local path.
            Cocos2dDownResUtil.getInstance().setCocosVersionMap(expId, dlmC.id, null, Cocos2dDownResUtil.CocosDownError, false);
            Cocos2dDownResUtil.saveCocosVersionMapTxt(H.CTX, Cocos2dDownResUtil.getCocosVersionMap());
        }
    }


}
