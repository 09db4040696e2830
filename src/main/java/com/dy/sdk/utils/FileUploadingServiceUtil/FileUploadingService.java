/*
 * Forwards upload requests to one UploadService created in the constructor. Single paths, path
 * lists and path-to-URL maps all become queue entries keyed by file path, and bare paths and list
 * entries take the default upload URL. Listeners set here get per-file failures, per-file
 * successes and a batch report once the queue drains, so set them before adding tasks.
 */
package com.dy.sdk.utils.FileUploadingServiceUtil;

import com.dy.sdk.bean.UpLoadFileBean;

import java.util.HashMap;
import java.util.List;

public class FileUploadingService {
    /**
     * Created once and never replaced, so every call on this object shares one queue loop and one
     * success cache.
     */
    private UploadService uploadService;

    public FileUploadingService() {
        init();
    }

    /**
     * 初始化服务
     */
    private void init() {
        uploadService = new UploadService();
    }

    /**
     * 设置文件上传地址
     * @param defaultUploadUrl
     */
    public void setDefaultUploadUrl(String defaultUploadUrl) {
        uploadService.setDefault_upload_url(defaultUploadUrl);
    }

    public String getDefaultUploadUrl() {
        return uploadService.getDefault_upload_url();
    }
    /**
     * 添加上传任务
     * @param uploadURl ： 上传Url
     * @param filePath : 文件地址
     */
    public void addTask(String uploadURl, String filePath) {
        uploadService.addTask(uploadURl, filePath);
    }

    /**
     * 添加上传任务列表
     * @param map ： key为需要上传文件的地址， value为上传到服务器的接口地址
     */
    public void addTask(HashMap<String, String> map) {
        // Keys are file paths and values are URLs, the reverse of the two-argument form's order.
        // UploadService removes entries from this same map, so the caller's map can come back
        // changed.
        addTaskList(map);
    }


    /**
     * 使用默认URl进行上传
     */
    public void addTask(String filePath) {
        // The default URL is read at call time, so a path added before setDefaultUploadUrl is sent
        // with null.
        addTask(getDefaultUploadUrl(), filePath);
    }

    /**
     * 使用默认的URl进行上传
     */
    public void addTask(List<String> uploadPathList) {
        addDefaultPathList(uploadPathList);
    }
    /**
     * 获取当前等等执行的任务数量
     */
    public int getWaitTaskCount(){
        // Counts only entries still waiting; the file currently uploading has already left the
        // queue.
        return uploadService.getWaitTaskCount();
    }

    /**
     * 移除上传任务
     */
    public boolean removeTask(String filePath){
       // Returns true only if the path was still waiting, so the file already taken by the upload
       // loop cannot be withdrawn.
       return uploadService.removeTask(filePath);
    }

    /**
     * 添加默认URL列表上传数据
     */
    private void addDefaultPathList(List<String> uploadPathList) {
        if (uploadPathList == null || uploadPathList.size() == 0) {
            return;
        }
        // Every path maps to the same default URL, and a path listed twice becomes one entry
        // because it is the key.
        HashMap<String, String> addMap = new HashMap<>();
        for (int i = 0; i < uploadPathList.size(); i++) {
            addMap.put(uploadPathList.get(i), getDefaultUploadUrl());
        }
        uploadService.addTask(addMap);
    }

    /**
     * 添加上传任务集合
     */
    private void addTaskList(HashMap<String, String> map) {
        if (map == null || map.isEmpty()) {
            return;
        }
        uploadService.addTask(map);
    }


    /**
     * 文件上传错误
     */
    public interface OnUploadErrorListener {
        /**
         * 上传错误的
         *
         * @param url
         */
        void LoadError(String url, String filePath, int result);
    }

    /**
     * 上传成功
     */
    public interface OnUploadSucceedListener {
        /**
         * 上传成功进行的操作
         *
         * @param uploadUrl
         * @param filePath
         * @param httpUrl
         * @param bean
         */
        void uploadSucceed(String uploadUrl, String filePath, String httpUrl, UpLoadFileBean bean);

        /**
         * 任务完成， 包含上传完成
         */
        void uploadTaskComplete(List<UploadService.ReturnEntity> returnList);
    }

    /**
     * 设置文件上传错误的
     *
     * @param onLoadErrorListener
     */
    public void setOnLoadErrorListener(OnUploadErrorListener onLoadErrorListener) {
        uploadService.setOnUploadErrorListener(onLoadErrorListener);
    }

    /**
     * 设置上传成功
     */

    public void setOnUploadSucceedListener(OnUploadSucceedListener onUploadSucceedListener) {
        uploadService.setOnUploadSucceedListener(onUploadSucceedListener);
    }
}
