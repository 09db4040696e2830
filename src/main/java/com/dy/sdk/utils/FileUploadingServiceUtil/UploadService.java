/*
 * Queues file uploads keyed by file path and runs them one at a time. addTask checks the success
 * cache and the network, puts what remains into waitTaskMap, and starts RootRunnable on a
 * single-thread executor. That loop removes one entry, hands a TaskRunnable to a second executor
 * and waits on this object's monitor. TaskRunnable and the HCall callbacks record a ReturnEntity
 * and call notifyAll, which wakes the loop for the next file. When the queue is empty, the loop
 * passes the gathered results to uploadTaskComplete and clears isWaitTask.
 */
package com.dy.sdk.utils.FileUploadingServiceUtil;

import android.support.annotation.NonNull;

import com.dy.sdk.bean.UpLoadFileBean;
import com.dy.sdk.utils.MimeUtils;
import com.dy.sdk.utils.ScreenUtil;
import com.dy.sdk.utils.Util;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.entity.ContentType;
import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;
import org.cny.awf.net.http.PIS;
import org.cny.awf.net.http.f.FPis;

public class UploadService {
    /**
     * Static, so every UploadService instance reads and writes the same queue. It is a Hashtable
     * keyed by file path, so re-adding a waiting path only replaces its URL.
     */
    private static Hashtable<String, String> waitTaskMap;                //待上传集合
    /**
     * Filled only by a parsed success and keyed by file path; judgeIsUpload answers repeat
     * requests from it without uploading again.
     */
    private HashMap<String, UploadEntity> succedMap = new HashMap<>();       //成功的数据

    /**
     * Results gathered since the last completion report; sendCompleteListener hands over a copy
     * and empties it.
     */
    List<ReturnEntity> returnList = new ArrayList<>();
    private Gson gson;  //解析工具
    /**
     * Both executors have one thread each: the first runs the queue loop, and the second runs each
     * TaskRunnable while that loop waits.
     */
    private ExecutorService threadPollRoot;
    private ExecutorService threadPollUpload;
    private FileUploadingService.OnUploadErrorListener onUploadErrorListener;
    private FileUploadingService.OnUploadSucceedListener onUploadSucceedListener;
    //判断等待队列是否执行完成的
    private boolean isWaitTask;
    // 服务器默认错误的
    public static final int SERVICE_REPLY = 3;
    //文件不存在的
    public static final int FILE_NOT_FONT = 2;
    /**
     * Sent to the error listener when there is no network, an HTTP error, an empty response or a
     * response that fails to parse.
     */
    public static final int DEFAULT_UPLOAD_CODE = -1;
    //默认的上传地址
    private String default_upload_url;

    protected UploadService() {
        init();
    }

    protected void setDefault_upload_url(String default_upload_url) {
        this.default_upload_url = default_upload_url;
    }

    protected String getDefault_upload_url() {
        return default_upload_url;
    }

    private void init() {
        threadPollRoot = Executors.newSingleThreadExecutor();
        threadPollUpload = Executors.newSingleThreadExecutor();
    }


    /**
     * 添加上传任务
     */

    protected synchronized void addTask(String url, String filePath) {
        //新建集合
        newObject();
        // A path already uploaded to the same URL replays its success callback and is not queued.
        // Its result stays in returnList until the next completion report.
        boolean isLoad = judgeIsUpload(filePath, url);
        if (isLoad) {
            return;
        }
        // Without network the task is reported as failed and a completion report goes out at once,
        // so nothing is queued.
        if (!singleJudgeNet (url, filePath)) {
            return;
        }
        waitTaskMap.put(filePath, url);
        uploadTask();
    }

    private boolean singleJudgeNet(String url, String filePath) {
        //没网络的时候添加失败的
        if (!Util.isNetworkAvailable(H.CTX)) {
            HashMap<String, String> h = new HashMap<>();
            h.put(filePath, url);
            judgeNet(h);
            //失败回调
            if (onUploadErrorListener != null) {
                onUploadErrorListener.LoadError(url, filePath, DEFAULT_UPLOAD_CODE);
            }
            returnList.add(new ReturnEntity(new UploadEntity(url, filePath, "", null), false));
            sendCompleteListener();
            return false;
        }
        return true;
    }

    /**
     * 添加上传任务文件集合
     */

    protected synchronized void addTask(HashMap<String, String> addMap) {
        // Entries are removed from the caller's map itself: first those answered from the success
        // cache, then, when there is no network, all the rest.
        if (addMap == null || addMap.isEmpty()) {
            return;
        }
        newObject();
        //如果集合里面含有已经上传的文件
        Set<String> set = addMap.keySet();
        Iterator<String> iterator = set.iterator();
        List<String> removeList = new ArrayList<>();
        // Paths are collected first and removed after the loop, because removing from the map
        // while iterating its key set would break the iterator.
        while (iterator.hasNext()) {
            String filePath = iterator.next();
            String url = addMap.get(filePath);
            boolean isLoad = judgeIsUpload(filePath, url);
            if (isLoad) {        //如果上传成功集合包含文件变回调上传成功
                removeList.add(filePath);
            }
        }
        //移除集合中的上传文件
        for (int i = 0; i < removeList.size(); i++) {
            addMap.remove(removeList.get(i));
        }
        //没网络的时候添加失败的
        judgeNet(addMap);


        //如果集合中不为空就添加到执行队列中
        if (!addMap.isEmpty()) {
            // When cache hits and the network check leave nothing, no loop starts, so the else
            // branch sends the completion report itself.
            waitTaskMap.putAll(addMap);
            uploadTask();
        } else {
            //加入完成集合
            sendCompleteListener();
        }
    }

    /**
     * @param addMap 判断网络 ， 没网络的时候添加到失败返回中
     */
    private void judgeNet(HashMap<String, String> addMap) {
        //没网络的时候添加失败的
        if (!Util.isNetworkAvailable(H.CTX)) {
            // Each entry becomes a failed ReturnEntity with an empty server address, and the map
            // is cleared so the caller queues nothing.
            Iterator<String> iterator = addMap.keySet().iterator();
            while (iterator.hasNext()) {
                String filePath = iterator.next();
                String url = addMap.get(filePath);
                UploadEntity bean = new UploadEntity(url, filePath, "", null);
                //加入完成集合
                returnList.add(new ReturnEntity(bean, false));
            }
            //清空执行队列
            addMap.clear();

        }
    }

    /**
     * 当前任务是上传是否成功完成
     */
    private synchronized void sendCompleteListener() {
        // The list is copied and cleared before the callback, so a listener gets only results
        // since the last report. With no listener set, results keep accumulating.
        if (onUploadSucceedListener != null) {
            List<ReturnEntity> newList = new ArrayList<>();
            newList.addAll(returnList);
            returnList.clear();
            onUploadSucceedListener.uploadTaskComplete(newList);
        }
    }

    /**
     * @param filePath 检查文件是否上传过
     * @param url      上传地址
     * @return
     */
    private boolean judgeIsUpload(String filePath, String url) {
        // A cached path counts as uploaded only when the URL matches; the same path sent to a
        // different URL is uploaded again.
        if (succedMap.containsKey(filePath)) {
            UploadEntity entity = succedMap.get(filePath);
            if (entity.getUploadUrl().equals(url)) {
                if (onUploadSucceedListener != null) {
                    onUploadSucceedListener.uploadSucceed(entity.uploadUrl, entity.filePath, entity.httpUrl, entity.bean);
                }
                //加入完成集合
                returnList.add(new ReturnEntity(entity, true));
                return true;
            }
        }
        return false;
    }

    private void newObject() {
        // Lazily creates the shared queue and the JSON parser. Each addTask calls this before
        // touching either.
        if (waitTaskMap == null) {
            waitTaskMap = new Hashtable<>();
        }
        if (gson == null) {
            gson = new Gson();
        }
    }

    /**
     * 开启任务上传
     */
    private synchronized void uploadTask() {
        // A new root loop starts only when this flag is false. RootRunnable's finally clears it
        // under the same monitor, and starts the next loop for a file added meanwhile.
        if (!isWaitTask) {
            isWaitTask = true;
            threadPollRoot.execute(new RootRunnable());
        }
    }

    protected void setOnUploadErrorListener(FileUploadingService.OnUploadErrorListener onUploadErrorListener) {
        this.onUploadErrorListener = onUploadErrorListener;
    }

    protected void setOnUploadSucceedListener(FileUploadingService.OnUploadSucceedListener onUploadSucceedListener) {
        this.onUploadSucceedListener = onUploadSucceedListener;
    }


    /**
     * Only a path still waiting can be removed. RootRunnable removes each entry before uploading
     * it, so the file in flight returns false.
     */
    protected boolean removeTask(String filePath) {
        if (waitTaskMap == null) {
            return false;
        }
        String url = waitTaskMap.remove(filePath);
        if (url != null) {
            return true;
        } else {
            return false;
        }
    }

    protected int getWaitTaskCount() {
        // Zero before the first addTask, since the queue is created lazily.
        return waitTaskMap == null ? 0 : waitTaskMap.size();
    }

    /**
     * 任务上传线程
     */
    class TaskRunnable implements Runnable {
        private String url;
        private String filePath;

        public TaskRunnable(String filePath, String url) {
            this.url = url;
            this.filePath = filePath;
        }

        @Override
        public void run() {
            // Every outcome of this run must lead to notifyAll, either directly on a failure here
            // or later from HCall, or the queue loop stays blocked in wait.
            synchronized (UploadService.this) {
                //任务上传文件
                File f = new File(this.filePath);
                if (!f.exists() && onUploadErrorListener != null) {
                    onUploadErrorListener.LoadError(url, this.filePath, FILE_NOT_FONT);
                    returnList.add(new ReturnEntity(new UploadEntity(url, this.filePath, "", null), false));
                    UploadService.this.notifyAll();
                } else {
                    PIS fPis = null;
                    try {
                        fPis = getPis(f);
                        // A null stream is turned into an exception so it takes the same path as a
                        // creation error: FILE_NOT_FONT, a failed result, then notifyAll.
                        if (fPis == null) {
                            throw new IllegalArgumentException("fPis is null");
                        }
                    } catch (Exception e) {
                        if (onUploadErrorListener != null) {
                            onUploadErrorListener.LoadError(url, this.filePath, FILE_NOT_FONT);
                        }
                        returnList.add(new ReturnEntity(new UploadEntity(url, this.filePath, "", null), false));
                        UploadService.this.notifyAll();
                        return;
                    }
                    String contentType = MimeUtils.getPathContentType(f.getPath());
                    ContentType type = ContentType.create(contentType);
                    fPis.setCt(type);
                    // No notifyAll here; HCall's onError or onSuccess calls it.
                    H.doPost(url, fPis, new HCall(this.filePath, url));
                }
            }

        }

        @NonNull
        private PIS getPis(File f) throws FileNotFoundException {
            PIS fPis;
            if (f == null) {
                fPis = null;
            } else {
                String path = f.getAbsolutePath();
                String contentType = MimeUtils.getPathContentType(path);
                // MIME types containing "image", such as image/png, use the FPis form that also
                // takes the screen width and height. Other files use the form that takes the File
                // and its content type.
                if (contentType.contains("image")) {
                    fPis = FPis.create("file", f.getName(), f.getPath(), ScreenUtil.getScreenWidth(H.CTX), ScreenUtil.getScreenHeight(H.CTX), 40);

                } else {
                    fPis = FPis.create("file", f, contentType);
                }
            }
            return fPis;
        }

    }

    /**
     * 线程池执行者
     */
    class RootRunnable implements Runnable {

        @Override
        public void run() {
            try {
                // Takes one entry per pass in the Hashtable's iteration order, so files are not
                // necessarily sent in the order they were added.
                while (!waitTaskMap.isEmpty()) {
                    Set<String> setKey = waitTaskMap.keySet();
                    if (setKey == null || setKey.isEmpty()) {
                        break;
                    }
                    //使用迭代器循环遍历
                    Iterator<String> intertor = setKey.iterator();
                    String filePath = "";
                    while (intertor.hasNext()) {
                        filePath = intertor.next();
                        break;
                    }
                    // Removed before the upload, so removeTask and getWaitTaskCount no longer see
                    // the file in flight.
                    String url = waitTaskMap.remove(filePath);
                    synchronized (UploadService.this) {
                        // Submitted under the monitor, so the task's notifyAll comes only once
                        // this loop waits. Blocks until the running task calls notifyAll.
                        threadPollUpload.execute(new TaskRunnable(filePath, url));
                        UploadService.this.wait();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs even when the loop ends by exception, so gathered results are still
                // reported.
                sendCompleteListener();
                synchronized (UploadService.this) {
                    UploadService.this.isWaitTask = false;
                    if (!waitTaskMap.isEmpty()) {
                        uploadTask();
                    }
                }
            }

        }
    }

    //文件上传监听类
    class HCall extends HCallback.HCacheCallback {
        private String filePath;
        private String url;

        public HCall(String filePath, String url) {
            this.filePath = filePath;
            this.url = url;
        }

        @Override
        public void onProcess(CBase base, PIS pis, float rate) {
            super.onProcess(base, pis, rate);
            //可以加入进度特效 ，但是正常情况不要进行任何更新UI操作
        }

        @Override
        public void onError(CBase base, String msg, Throwable e) throws Exception {
            // A network or HTTP failure is recorded as failed with DEFAULT_UPLOAD_CODE, then
            // notifyAll wakes the queue loop for the next file.
            synchronized (UploadService.this) {
                if (onUploadErrorListener != null) {
                    onUploadErrorListener.LoadError(url, filePath, DEFAULT_UPLOAD_CODE);
                }
                returnList.add(new ReturnEntity(new UploadEntity(url, filePath, "", null), false));
                UploadService.this.notifyAll();
            }
        }

        @Override
        public void onSuccess(CBase base, HResp resp, String result) throws Exception {
            synchronized (UploadService.this) {
                try {
                    if (result == null) {
                        if (onUploadErrorListener != null) {
                            onUploadErrorListener.LoadError(url, filePath, DEFAULT_UPLOAD_CODE);
                        }
                        returnList.add(new ReturnEntity(new UploadEntity(url, filePath, "", null), false));
                    } else {
                        //返回的数据不为空  ,解析服务器返回的数据
                        UpLoadFileBean bean = gson.fromJson(result, UpLoadFileBean.class);
                        // A null bean or a nonzero code is a failure. For example, code 301
                        // reaches the listener as 301, while code 5 or a null bean becomes
                        // SERVICE_REPLY, 3.
                        if (bean == null || bean.getCode() != 0) {

                            //服务器异常  ,服务器默认异常  , 或者是登陆异常
                            if (onUploadErrorListener != null) {
                                onUploadErrorListener.LoadError(url, filePath, bean != null ? (bean.getCode() == 301 ? 301 : SERVICE_REPLY) : SERVICE_REPLY);
                            }
                            //加入完成集合
                            returnList.add(new ReturnEntity(new UploadEntity(url, filePath, "", null), false));

                        } else {
                            UploadEntity entity = new UploadEntity(url, filePath, bean.getData(), bean);
                            //成功的文件
                            succedMap.put(filePath, new UploadEntity(url, filePath, bean.getData(), bean));
                            //解析正常
                            if (onUploadSucceedListener != null) {
                                onUploadSucceedListener.uploadSucceed(url, filePath, bean.getData(), bean);
                                //加入完成集合
                                returnList.add(new ReturnEntity(entity, true));
                            }
                        }
                    }
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    if (onUploadErrorListener != null) {
                        onUploadErrorListener.LoadError(url, filePath, DEFAULT_UPLOAD_CODE);
                    }
                    //加入完成集合
                    returnList.add(new ReturnEntity(new UploadEntity(url, filePath, "", null), false));
                    // The finally block still runs after this return, so the queue loop is woken
                    // on parse failures too.
                    return;
                } finally {
                    UploadService.this.notifyAll();
                }
            }
        }
    }

    /**
     * One result per file handed to uploadTaskComplete: the entity plus whether it succeeded.
     * Failed entries carry an empty server address and no bean.
     */
    public static class ReturnEntity {
        UploadEntity entity;
        boolean isUploadSucceed;    //文件上传是否成功

        public ReturnEntity(UploadEntity entity, boolean isUploadSucceed) {
            this.entity = entity;
            this.isUploadSucceed = isUploadSucceed;
        }

        public UploadEntity getEntity() {
            return entity;
        }

        public void setEntity(UploadEntity entity) {
            this.entity = entity;
        }

        public boolean isUploadSucceed() {
            return isUploadSucceed;
        }

        public void setUploadSucceed(boolean uploadSucceed) {
            isUploadSucceed = uploadSucceed;
        }

        /**
         * 如果数据完整返回类型,如果不完整返回空字符串
         *
         * @return
         */
        public String getContentType() {
            //检查数据全面性
            if (entity == null || entity.bean == null || entity.bean.getBase() == null || entity.bean.getBase().getExec() == null)
                return "";

            // Reached only when base and exec exist. It returns the suffix of the server-reported
            // filename, not of the local path.
            if (entity.bean.getBase().getExec() != null) {
                return MimeUtils.getPathSuffix(entity.getBean().getBase().getFilename());
            }
            return "";
        }

        @Override
        public String toString() {
            return entity.httpUrl + " " + entity.getUploadUrl() + " " + entity.getFilePath() + " ";
        }
    }

    /**
     * Pairs a local path and its upload URL with the server's reply; on success httpUrl holds the
     * bean's data field.
     */
    public static class UploadEntity {
        private String uploadUrl;   //上传地址
        private String filePath;    //文件路径
        private String httpUrl;     //服务器返回的文件地址
        UpLoadFileBean bean;

        public UploadEntity(String uploadUrl, String filePath, String httpUrl, UpLoadFileBean bean) {
            this.uploadUrl = uploadUrl;
            this.filePath = filePath;
            this.httpUrl = httpUrl;
            this.bean = bean;
        }

        public String getHttpUrl() {
            return httpUrl;
        }

        public void setHttpUrl(String httpUrl) {
            this.httpUrl = httpUrl;
        }

        public String getUploadUrl() {
            return uploadUrl;
        }

        public void setUploadUrl(String uploadUrl) {
            this.uploadUrl = uploadUrl;
        }

        public String getFilePath() {
            return filePath;
        }

        public void setFilePath(String filePath) {
            this.filePath = filePath;
        }

        public UpLoadFileBean getBean() {
            return bean;
        }

        public void setBean(UpLoadFileBean bean) {
            this.bean = bean;
        }
    }


}
