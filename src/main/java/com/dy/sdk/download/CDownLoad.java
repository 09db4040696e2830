/*
 * Process-wide download manager. downLoad creates or reuses a database record for a url and path,
 * then queues a Task, and startWaiting keeps at most MAX_RUNNING worker threads going. Each worker
 * streams the response into the file, asking for a byte range when resuming. It reports progress
 * about every 200 ms, then marks the record done or paused and calls the callbacks. The tasks map,
 * the waiting queue and the running count are only touched under this object's monitor. Pausing
 * works through a volatile flag that the worker checks between reads, so a running download stops
 * at its next chunk rather than right away.
 */
package com.dy.sdk.download;

import android.content.Context;
import android.net.Uri;
import android.os.SystemClock;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import com.dy.sdk.utils.CFileTool;
import com.dy.sdk.utils.MimeUtils;

import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HResp;
import org.cny.awf.net.http.dlm.DlmC;

/**
 * 下载管理：文件下载到本地路径，每个下载在数据库（DownLoadSqlUtil）中有一条记录，
 * 进度、成功、失败通知已注册的 DownCallBack。
 * 下载在工作线程进行，回调也在工作线程，一次只回调一个。
 * 记录的 status：1 下载中，2 暂停（或失败，可继续），3 完成；progress 为 0..1 的小数字符串。
 */
public class CDownLoad {
    /**
     * Log tag for failed downloads.
     */
    private static final String TAG = "CDownLoad";
    /** 同时下载的数量，其余排队 */
    private static final int MAX_RUNNING = 3;
    /**
     * Record status values stored through DownLoadSqlUtil; a failed download is stored as
     * STATUS_PAUSE so it can be resumed.
     */
    public static final int STATUS_DOWNING = 1;
    public static final int STATUS_PAUSE = 2;
    public static final int STATUS_DONE = 3;
    /** 不属于某个用户的记录 */
    private static final String NO_USER = "-123456";

    /**
     * Created on first getInstance and kept for the life of the process.
     */
    private static CDownLoad instance;
    /**
     * The last id handed out; only read or changed inside the synchronized newDownId.
     */
    private static long lastId;

    private final DownLoadSqlUtil sqlUtil;
    /**
     * Copy-on-write, so registering or removing during a callback loop does not break the
     * iteration.
     */
    private final List<DownCallBack> callBacks = new CopyOnWriteArrayList<>();
    /**
     * Held while delivering any callback, so the listeners never run at the same time for
     * different downloads.
     */
    private final Object callBackLock = new Object();
    /** 排队或下载中的任务，按下载地址 */
    private final Map<String, Task> tasks = new HashMap<>();
    /**
     * The number of worker threads started and not yet finished; it never passes MAX_RUNNING.
     */
    private final LinkedList<Task> waiting = new LinkedList<>();
    private int running;

    /**
     * 下载回调，在工作线程调用。
     */
    public interface DownCallBack {
        /**
         * @param downId    下载id，同 dlmC.id
         * @param url       下载地址
         * @param localPath 本地文件路径
         */
        void onSuccess(String downId, String url, String localPath, DlmC dlmC, HResp resp);

        /**
         * @param kbSpeed 速度，KB/s
         * @param rate    进度 0..1
         */
        void onProcess(DlmC dlmC, float kbSpeed, float rate);

        void onError(DlmC dlmC, String localPath, Throwable throwable);
    }

    /**
     * One queued or running download; it is created once per downLoad call and not reused after it
     * finishes.
     */
    private static class Task {
        final DlmC dlmC;
        final String localPath;
        /** 继续下载时已有的字节数 */
        final long from;
        /**
         * Volatile because it is set under the monitor from the caller's thread but read without a
         * lock by the worker.
         */
        volatile boolean paused;

        Task(DlmC dlmC, String localPath, long from) {
            this.dlmC = dlmC;
            this.localPath = localPath;
            this.from = from;
        }
    }

    private CDownLoad(Context context) {
        // Keeps the application context, so holding the singleton does not keep an activity alive.
        sqlUtil = DownLoadSqlUtil.getInstance(context.getApplicationContext());
    }

    public static synchronized CDownLoad getInstance(Context context) {
        if (instance == null) {
            instance = new CDownLoad(context);
        }
        return instance;
    }

    public void registerDownCallBack(DownCallBack callBack) {
        // Null and already-registered callbacks are ignored, so registering twice does not deliver
        // twice.
        if (callBack != null && !callBacks.contains(callBack)) {
            callBacks.add(callBack);
        }
    }

    public void removeDownCallBack(DownCallBack callBack) {
        callBacks.remove(callBack);
    }

    /**
     * 下载 url 到 localPath。已在排队或下载中的地址不再重复下载；isPriority 为 true 时排到队首。
     * 暂停过的下载从已有的部分继续。
     */
    public synchronized void downLoad(String url, String localPath, boolean isPriority) {
        // Deduplication is by url alone; a second call with the same url but another path is
        // ignored while the first is active.
        Task task = tasks.get(url);
        if (task != null) {
            // A priority request moves a queued task to the front; a running task is not in the
            // queue, so remove returns false and nothing changes.
            if (isPriority && waiting.remove(task)) {
                waiting.addFirst(task);
            }
            return;
        }
        // Looks up an existing record for this url and path and returns its id, or null when there
        // is none.
        String downId = sqlUtil.getDownLoadInfo(url, localPath);
        long from = 0;
        if (downId == null) {
            downId = newDownId();
            DownLoadInfo info = new DownLoadInfo();
            info.setDownLoadId(downId);
            info.setUserId(NO_USER);
            info.setTitle(new File(localPath).getName());
            info.setTime(System.currentTimeMillis());
            info.setStatus(STATUS_DOWNING);
            info.setProgress("0");
            info.setUrl(url);
            info.setLocalUrl(localPath);
            sqlUtil.insertDownLoad(info);
        } else {
            DownLoadInfo info = sqlUtil.getDownLoadInfo_ById(downId);
            File file = new File(localPath);
            // Resumes only from a paused record whose partial file still exists; otherwise from
            // stays 0 and the file is fetched from the start.
            if (info.getStatus() == STATUS_PAUSE && file.exists()) {
                from = file.length();
            }
            sqlUtil.updateDownLoad(downId, "-1", STATUS_DOWNING);
        }
        // The record id doubles as the DlmC id that callbacks receive.
        task = new Task(new DlmC(downId, url), localPath, from);
        tasks.put(url, task);
        if (isPriority) {
            waiting.addFirst(task);
        } else {
            waiting.addLast(task);
        }
        // Starts workers at once if slots are free; otherwise the task waits until a running one
        // finishes.
        startWaiting();
    }

    /**
     * 暂停所有下载。
     */
    public synchronized void pauseDownAll() {
        // Iterates over a copy because pause can remove entries from tasks.
        for (Task task : new ArrayList<>(tasks.values())) {
            pause(task);
        }
    }

    /**
     * 暂停这些下载地址以外的所有下载。
     */
    public synchronized void pauseDownOther(String... urls) {
        List<String> keep = Arrays.asList(urls);
        for (Task task : new ArrayList<>(tasks.values())) {
            if (!keep.contains(task.dlmC.getUrl())) {
                pause(task);
            }
        }
    }

    /**
     * A queued task is dropped and recorded as paused here. A running task only gets the flag; its
     * worker records the pause at its next read, and finished() removes its map entry.
     */
    private void pause(Task task) {
        task.paused = true;
        if (waiting.remove(task)) {
            tasks.remove(task.dlmC.getUrl());
            sqlUtil.updateDownLoad(task.dlmC.id, "-1", STATUS_PAUSE);
        }
    }

    /**
     * 下载完成且文件还在时为 true。
     */
    public static boolean isHasDownFile(Context context, String url) {
        return isHasDownFile(context, url, STATUS_DONE) != null;
    }

    /**
     * 该地址状态为 status 的记录的本地文件路径，没有记录或文件不存在时为 null。
     */
    public static String isHasDownFile(Context context, String url, int status) {
        // Returns the path only when the file still exists on disk, so a deleted file reads as not
        // downloaded even if the record says done.
        DownLoadInfo info = DownLoadSqlUtil.getInstance(context).getDownLoadInfo(url, status);
        if (info == null || info.getLocalUrl() == null || !new File(info.getLocalUrl()).exists()) {
            return null;
        }
        return info.getLocalUrl();
    }

    /**
     * 该地址的下载记录，没有时为 null。
     */
    public static DownLoadInfo getDownLoadInfo(Context context, String url) {
        DownLoadSqlUtil sqlUtil = DownLoadSqlUtil.getInstance(context);
        // Finds the record by url, then reloads it by its id to get the full record.
        DownLoadInfo info = sqlUtil.getDownLoadInfo(url, 0);
        if (info == null) {
            return null;
        }
        return sqlUtil.getDownLoadInfo_ById(info.getDownLoadId());
    }

    /**
     * 速度文字，如 "512.0KB/s"、"1.5MB/s"。
     */
    public static String calculateSpeed(float kbSpeed) {
        // Worked: 512 gives "512.0KB/s" and 1536 gives 1536/1024 = "1.5MB/s".
        if (kbSpeed < 1024) {
            return String.format(Locale.getDefault(), "%.1fKB/s", kbSpeed);
        }
        return String.format(Locale.getDefault(), "%.1fMB/s", kbSpeed / 1024);
    }

    /** 数字id，每次不同 */
    private static synchronized String newDownId() {
        // Ids rise strictly and are at least the current time in ms: two calls in the same
        // millisecond t return t and then t+1.
        lastId = Math.max(lastId + 1, System.currentTimeMillis());
        return String.valueOf(lastId);
    }

    private void startWaiting() {
        // Fills free slots from the head of the queue; it runs under the monitor, from downLoad or
        // from finished.
        while (running < MAX_RUNNING && !waiting.isEmpty()) {
            final Task task = waiting.removeFirst();
            running++;
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        load(task);
                    } finally {
                        finished(task);
                    }
                }
            }, "cdownload");
            // A daemon thread does not keep the JVM from exiting.
            thread.setDaemon(true);
            thread.start();
        }
    }

    private synchronized void finished(Task task) {
        // Removes the entry only if it is still this task. A pause followed by a new downLoad for
        // the same url may already have put a newer task there.
        if (tasks.get(task.dlmC.getUrl()) == task) {
            tasks.remove(task.dlmC.getUrl());
        }
        // Freeing the slot and calling startWaiting under the same lock lets the next queued task
        // start at once.
        running--;
        startWaiting();
    }

    private void load(Task task) {
        String downId = task.dlmC.id;
        float rate = 0;
        HResp resp;
        HttpURLConnection con = null;
        try {
            con = (HttpURLConnection) new URL(task.dlmC.getUrl()).openConnection();
            con.setConnectTimeout(15000);
            con.setReadTimeout(60000);
            // Asks for the rest of the file after the bytes already on disk.
            if (task.from > 0) {
                con.setRequestProperty("Range", "bytes=" + task.from + "-");
            }
            int code = con.getResponseCode();
            // Error statuses become an IOException, so they go through the same paused-record and
            // onError path as network failures.
            if (code >= 400) {
                throw new IOException("HTTP " + code + " for " + task.dlmC.getUrl());
            }
            // Only a 206 reply appends to the file. A 200 means the server sent the whole file, so
            // the file is overwritten and counting restarts at 0.
            boolean append = code == HttpURLConnection.HTTP_PARTIAL;
            long done = append ? task.from : 0;
            // Worked: resuming from 1000 with a 206 length of 9000 gives a total of 10000. With no
            // length the total is -1, and the rate stays 0 until the end.
            long total = con.getContentLength() < 0 ? -1 : done + con.getContentLength();
            File file = new File(task.localPath);
            file.getParentFile().mkdirs();
            long lastTime = SystemClock.elapsedRealtime();
            long lastDone = done;
            InputStream in = con.getInputStream();
            OutputStream out = new FileOutputStream(file, append);
            try {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    // Checked after each read: a paused task records its last rate, and the return
                    // still runs the finally blocks, which close the streams and the connection.
                    // No callback is made.
                    if (task.paused) {
                        sqlUtil.updateDownLoad(downId, String.valueOf(rate), STATUS_PAUSE);
                        return;
                    }
                    out.write(buffer, 0, len);
                    done += len;
                    // Worked: 2500 of 10000 bytes gives 0.25; min keeps it at most 1 if the server
                    // sends more than it announced.
                    rate = total > 0 ? Math.min(1f, done / (float) total) : 0;
                    long now = SystemClock.elapsedRealtime();
                    // Progress is reported about every 200 ms, not on every 8 KB chunk. Worked:
                    // 102400 bytes in 500 ms gives 100/0.5 = 200 KB/s.
                    if (now - lastTime >= 200) {
                        process(task, (done - lastDone) / 1024f / ((now - lastTime) / 1000f), rate);
                        lastTime = now;
                        lastDone = done;
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            long now = SystemClock.elapsedRealtime();
            // A final report at rate 1 before the record is marked done; max(..., 1) avoids
            // dividing by zero if the last report was just made.
            process(task, (done - lastDone) / 1024f / (Math.max(now - lastTime, 1) / 1000f), 1f);
            sqlUtil.updateDownLoad(downId, "1", STATUS_DONE);
            // The body is already in the file, so callbacks get an empty response object.
            resp = new HResp(new byte[0]);
        } catch (IOException e) {
            Log.w(TAG, task.dlmC + " failed: " + e);
            // A failure is stored as paused with the last rate reached, so a later downLoad or
            // continueDownLoad resumes from the bytes on disk.
            sqlUtil.updateDownLoad(downId, String.valueOf(rate), STATUS_PAUSE);
            // If the user paused the task and the stream then failed, no error is reported.
            if (!task.paused) {
                synchronized (callBackLock) {
                    for (DownCallBack callBack : callBacks) {
                        callBack.onError(task.dlmC, task.localPath, e);
                    }
                }
            }
            return;
        } finally {
            if (con != null) {
                con.disconnect();
            }
        }
        // Success callbacks run only after the streams and the connection are closed, so the file
        // is complete when listeners open it.
        synchronized (callBackLock) {
            for (DownCallBack callBack : callBacks) {
                callBack.onSuccess(downId, task.dlmC.getUrl(), task.localPath, task.dlmC, resp);
            }
        }
    }

    /**
     * Called from the worker threads; the shared lock delivers one download's progress at a time.
     */
    private void process(Task task, float kbSpeed, float rate) {
        synchronized (callBackLock) {
            for (DownCallBack callBack : callBacks) {
                callBack.onProcess(task.dlmC, kbSpeed, rate);
            }
        }
    }

    /**
     * 下载列表（DownListAdapter）查看所有下载的进度，与 registerDownCallBack 相同。
     */
    public void addLookDownCallBack(DownCallBack callBack) {
        registerDownCallBack(callBack);
    }

    /**
     * 暂停这条记录排队或进行中的下载，记录状态改为暂停，continueDownLoad 从已下载的部分继续；
     * 没有在下载的记录（如已完成的）不变。
     */
    public synchronized void pauseDownLoad(DownLoadInfo info) {
        // Unlike pause, this removes the map entry at once, so the same url can be queued again
        // right away; a running worker still stops at its next read.
        Task task = tasks.remove(info.getUrl());
        if (task != null) {
            task.paused = true;
            waiting.remove(task);
            sqlUtil.updateDownLoad(info.getDownLoadId(), "-1", STATUS_PAUSE);
            // Also updates the caller's in-memory record, so a list showing it changes without
            // reloading.
            info.setStatus(STATUS_PAUSE);
        }
    }

    public synchronized void continueDownLoad(DownLoadInfo info) {
        // Queued at the front. The record is now paused, so downLoad resumes from the partial
        // file's length.
        downLoad(info.getUrl(), info.getLocalUrl(), true);
        info.setStatus(STATUS_DOWNING);
    }

    /**
     * 用其他应用打开下载的文件。
     */
    public void openDownFile(String localUrl) {
        // Uses the library's shared context and a MIME type guessed from the file path.
        CFileTool.openFile(H.CTX, Uri.fromFile(new File(localUrl)), MimeUtils.getPathContentType(localUrl));
    }

    /**
     * 停止这个下载，删除它的记录和文件。
     */
    public synchronized void deleteDownFile(String downloadId, String localUrl) {
        // Matches by record id rather than url; a running worker stops at its next read.
        for (Task task : new ArrayList<>(tasks.values())) {
            if (task.dlmC.id.equals(downloadId)) {
                task.paused = true;
                waiting.remove(task);
                tasks.remove(task.dlmC.getUrl());
            }
        }
        sqlUtil.deleteDownLoad(downloadId, localUrl);
    }
}
