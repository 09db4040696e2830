/*
 * Shows a preview screen for a remote file and sends the user to the matching viewer. previewFile
 * turns a type string into an intent: text goes straight to a web view, and the other known types
 * open this activity. onCreate fixes the download URL, shows the loading view and requests file
 * info. The reply either starts a photo, video or web activity and finishes this one, or shows a
 * status line whose stored kind decides whether tapping it retries. Some replies also show a
 * download/open button; downloads run through the shared CDownLoad instance, and a static map
 * remembers the local paths of finished downloads across instances.
 */
package com.dy.sdk.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dy.sdk.R;
import com.dy.sdk.bean.FileInfo;
import com.dy.sdk.download.CDownLoad;
import com.dy.sdk.download.DownLoadInfo;
import com.dy.sdk.utils.CConfigUtil;
import com.dy.sdk.utils.CFileTool;
import com.dy.sdk.utils.CToastUtil;
import com.dy.sdk.utils.CommonUtil;
import com.dy.sdk.utils.L;
import com.dy.sdk.utils.MimeUtils;
import com.dy.sdk.utils.StatusBarTool;
import com.dy.sdk.utils.handler.GsonCallBack;
import com.dy.sdk.utils.handler.HResult;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HResp;
import org.cny.awf.net.http.dlm.DlmC;

public class CPreviewActivity extends CollectActionActivity implements View.OnClickListener {

    String title;
    String path;
    String fid;
    String token;
    /**
     * The kind last set by updateFileStatus. It stays 0 until a reply arrives, and only TYPE_RETRY
     * makes a tap on the status view send the request again.
     */
    int type;
    View loading;
    View fileDesc;
    TextView status;
    /**
     * Set to true before the first request and to false in onDestroy. Every network callback
     * checks it, so no views are touched after the activity is gone.
     */
    boolean isShowing = false;
    private final int TYPE_COMPLETE = 2;
    private final int TYPE_RETRY = 1;


    /**
     * These are the type strings that previewFile accepts. Any other value gets a null intent
     * because the switch has no default, and a null type throws NullPointerException when the
     * switch on a String runs.
     */
    public static final String TYPE_TEXT = "text";
    public static final String TYPE_DOC = "doc";
    public static final String TYPE_VIDEO = "video";
    public static final String TYPE_AUDIO = "audio";
    public static final String TYPE_UNKNOWN = "other";

    Button btn_downor_open;
    ProgressBar pb_progress;
    LinearLayout lin_down_progress;
    TextView tv_down_speed;
    /**
     * This is the key for all download state: the path if one was given, otherwise the download
     * URL built from the token and fid.
     */
    String curFileUrl;
    private boolean isDownloadOk;
    private String localUrl;

    /**
     * Created once by initCallBack, registered on the shared downloader at each download, and
     * unregistered in onDestroy.
     */
    private CDownLoad.DownCallBack subCallBack;

    public static Intent previewFile(Context context, String type, String path, String title) {
        return previewFile(context, type, path, title, null, null);
    }

    public static Intent previewFile(Context context, String type, String path, String title, String fid, String token) {
        Intent intent = null;
        switch (type) {
            case TYPE_TEXT:
                String previewUrl;
                // With both fid and token, the preview URL is the file-load URL plus
                // "&type=mdview". Otherwise "/mdview" is appended to the path, so "…/a.md" becomes
                // "…/a.md/mdview".
                if (fid != null && token != null) {
                    previewUrl = CConfigUtil.getFileLoadUrl(token, fid) + "&type=mdview";
                } else {
                    previewUrl = path + "/mdview";
                }
                intent = WebViewActivity.getStartIntent(context, previewUrl, title);
                break;

            case TYPE_DOC:
                // Doc, video, audio and unknown all build the same intent. The type only changes
                // the icon shown while loading.
                intent = getStartIntent(context, type, path, title, fid, token);
                break;

            case TYPE_VIDEO:
                intent = getStartIntent(context, type, path, title, fid, token);
                break;

            case TYPE_AUDIO:
                intent = getStartIntent(context, type, path, title, fid, token);
                break;

            case TYPE_UNKNOWN:
                intent = getStartIntent(context, type, path, title, fid, token);
                break;
        }

        return intent;
    }

    /**
     * The extra keys here are lower case, unlike the keys that CPlayVideoActivity reads.
     */
    private static Intent getStartIntent(Context context, String type, String path, String title, String fid, String token) {
        Intent intent = new Intent(context, CPreviewActivity.class);
        intent.putExtra("path", path);
        intent.putExtra("type", type);
        intent.putExtra("title", title);
        intent.putExtra("fid", fid);
        intent.putExtra("token", token);
        return intent;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        path = getIntent().getStringExtra("path");
        String type = getIntent().getStringExtra("type");
        title = getIntent().getStringExtra("title");
        fid = getIntent().getStringExtra("fid");
        token = getIntent().getStringExtra("token");

        // A null or empty path falls back to a download URL built from the token and fid.
        if (path == null || "".equals(path)) {
            curFileUrl = CConfigUtil.getFileDownLoadUrl(token, fid, 1);
        } else {
            curFileUrl = path;
        }

        setContentView(R.layout.activity_file_reader);
        loading = findViewById(R.id.loading);
        View back = findViewById(R.id.img_back);
        back.setOnClickListener(this);
        TextView titleTxt = (TextView) findViewById(R.id.tv_title);
        titleTxt.setText(title);
        StatusBarTool.setTitleColor(findViewById(R.id.rela_top_not), this);
        // Passes a size of 0, which hides the size line, and the info reply never fills it in
        // later.
        initFileDesc(type, title, 0);
        isShowing = true;
        // The request is sent once here. Later requests come only from a tap on a retry status.
        requestPreviewDoc(path, fid, token, title);

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        isShowing = false;
        // Unregisters the listener so the shared downloader no longer calls back into this
        // destroyed activity.
        removeCallBack();

    }

    @Override
    public void onClick(View v) {

        int id = v.getId();
        if (id == R.id.img_back) {
            onBackPressed();
        } else if (id == R.id.tv_result) {
            // A tap on a TYPE_COMPLETE status does nothing.
            if (type == TYPE_RETRY) {
                loading.setVisibility(View.VISIBLE);
                fileDesc.setVisibility(View.GONE);
                requestPreviewDoc(path, fid, token, title);

            }

        } else if (id == R.id.btn_preview_download) {
            // Once a download has finished, the same button opens localUrl with a content type
            // derived from the title instead of downloading again.
            if (isDownloadOk) {
                String contentType = MimeUtils.getPathContentType(title);
                File file = new File(localUrl);
                CFileTool.openFile(this, Uri.fromFile(file), contentType);
            } else {
                downLoad();
            }
        }

    }

    private void initFileDesc(String type, String title, long size) {
        fileDesc = findViewById(R.id.layout_file_desc);
        TextView fileName = (TextView) findViewById(R.id.tv_file_name);
        TextView fileSize = (TextView) findViewById(R.id.tv_file_size);

        ImageView fileIcon = (ImageView) findViewById(R.id.iv_file_icon);
        initDownView();

        // Doc files use the ppt image. Unknown types pick an icon from the title through
        // MimeUtils.
        if (TYPE_TEXT.equals(type)) {
            fileIcon.setImageResource(R.drawable.img_file_type_text);
        } else if (TYPE_AUDIO.equals(type)) {
            fileIcon.setImageResource(R.drawable.img_file_type_music);
        } else if (TYPE_VIDEO.equals(type)) {
            fileIcon.setImageResource(R.drawable.img_file_type_video);
        } else if (TYPE_DOC.equals(type)) {
            fileIcon.setImageResource(R.drawable.img_file_type_ppt);
        } else {
            Drawable drawable = MimeUtils.getPathDrawable(title);
            fileIcon.setImageDrawable(drawable);
        }

        status = (TextView) findViewById(R.id.tv_result);

        status.setOnClickListener(this);
        fileName.setText(title);
        if (size == 0) {
            fileSize.setVisibility(View.GONE);
        } else {
            String sizeStr = Formatter.formatFileSize(this, size);
            fileSize.setText(sizeStr);
        }
    }

    private void initDownView() {
        btn_downor_open = (Button) findViewById(R.id.btn_preview_download);
        lin_down_progress = (LinearLayout) findViewById(R.id.lin_down_progress);
        pb_progress = (ProgressBar) findViewById(R.id.pb_down_progress);
        tv_down_speed = (TextView) findViewById(R.id.tv_down_speed);
        btn_downor_open.setOnClickListener(this);
    }


    private void requestPreviewDoc(String path, String fid, String token, final String fileName) {
        List<BasicNameValuePair> list = new ArrayList<>();
        // A non-null fid is sent as is. Otherwise a pub value is derived from the path.
        if (fid != null) {
            list.add(new BasicNameValuePair("fid", fid));
        } else {
            // the file name without directory and extension identifies a public file
            String pub = path;
            if (pub != null) {
                int index = pub.lastIndexOf("/");
                // Keeps only the text after the last "/" unless that slash is the final character.
                // Then it drops everything from the last ".", so "files/report.v2.pdf" becomes
                // "report.v2". A null path sends pub with a null value.
                if (index != -1 && index < pub.length() - 1) {
                    pub = pub.substring(index + 1);
                }

                int suffixIndex = pub.lastIndexOf(".");
                if (suffixIndex != -1) {
                    pub = pub.substring(0, suffixIndex);
                }
            }
            list.add(new BasicNameValuePair("pub", pub));
        }
        list.add(new BasicNameValuePair("_hc_", "NO"));
        String url = CConfigUtil.getFileInfoUrl();
        L.debug("url : {}", CommonUtil.getUrl(url, list));
        H.doGet(url, list, new GsonCallBack<HResult<FileInfo>>() {


            @Override
            public void onNext(HResult<FileInfo> result, boolean isCached) throws Exception {
                // Replies that arrive after onDestroy are dropped.
                if (isShowing) {
                    // A missing or unsuccessful result offers a retry.
                    if (result == null || !result.isSuccess()) {
                        updateFileStatus("请求失败, 点击重试", TYPE_RETRY);
                    } else if (result != null) {
                        if (result.getData() != null) {
                            FileInfo fileInfo = result.getData();
                            // Stores the requested fid, not one from the server. So for a pub
                            // request the video branch below sees a null fid and falls back to the
                            // media URL.
                            fileInfo.setFid(fid);
                            fileInfo.setToken(token);
                            // A finished file is routed by its kind: docs with page pictures go to
                            // the photo viewer at index 0, video goes to the player by fid (with
                            // this activity's token) or else by media URL, and other media goes to
                            // a web view. Each successful route finishes this activity; missing
                            // data gives a retry status.
                            if (fileInfo.isDone()) {

                                if (fileInfo.isDocType()) {
                                    ArrayList<String> picPaths = fileInfo.getDocPics();
                                    if (picPaths != null) {
                                        Intent intent = CPhotoViewActivity.getDocIntent(CPreviewActivity.this, picPaths, 0, fileName);
                                        startActivity(intent);
                                        CPreviewActivity.this.finish();

                                    } else {
                                        updateFileStatus("请求失败, 点击重试", TYPE_RETRY);

                                    }
                                } else if (fileInfo.isVideoType()) {
                                    String fid = fileInfo.getFid();
                                    if (fid != null && !"".equals(fid)) {
                                        Intent intent = CPlayVideoActivity.getStartIntent(CPreviewActivity.this, fid, fileName, token);
                                        startActivity(intent);
                                        CPreviewActivity.this.finish();
                                    } else {
                                        String url = fileInfo.getMediaUrl();
                                        if (fileInfo.getMediaUrl() != null) {
                                            Intent intent = CPlayVideoActivity.getStartIntent(CPreviewActivity.this, url, fileName);
                                            startActivity(intent);
                                            CPreviewActivity.this.finish();
                                        } else {
                                            updateFileStatus("请求失败, 点击重试", TYPE_RETRY);
                                        }
                                    }
                                } else if (fileInfo.isMediaType()) {
                                    String url = fileInfo.getMediaUrl();
                                    if (url != null) {
                                        Intent intent = WebViewActivity.getStartIntent(CPreviewActivity.this, url, fileName);
                                        startActivity(intent);
                                        CPreviewActivity.this.finish();
                                    } else {
                                        updateFileStatus("请求失败, 点击重试", TYPE_RETRY);
                                    }
                                } else {
                                    updateFileStatus("该文件暂不支持预览", TYPE_COMPLETE);
                                }
                            } else if (fileInfo.isRunning()) {
                                updateFileStatus("文件正在转码中, 点击刷新", TYPE_RETRY);
                            } else if (fileInfo.isError()) {
                                updateFileStatus("文件转码失败", TYPE_COMPLETE);
                            } else {
                                // In any other state, the download button is offered only when
                                // isSupportChangeCode is true.
                                if (fileInfo.isSupportChangeCode()) {
                                    updateFileStatus("该文件暂不支持预览", TYPE_COMPLETE);
                                    judgeDownLoad(fileInfo.getFileSize());
                                } else {
                                    updateFileStatus("请求失败, 点击重试", TYPE_RETRY);
                                }
                            }

                        } else {
                            updateFileStatus("请求失败, 点击重试", TYPE_RETRY);
                        }

                    }
                }

            }

            @Override
            public void onError(HResult<FileInfo> result, Throwable e) throws Exception {
                if (isShowing) {
                    // A failed request, as opposed to an unsuccessful reply, shows the network
                    // message with a retry.
                    updateFileStatus("请检查网络后重试", TYPE_RETRY);
                }
            }

            @Override
            public void onComplete() throws Exception {
            }
        });
    }

    /**
     * Stores the kind for onClick and swaps the loading view for the description block.
     */
    private void updateFileStatus(String text, int type) {
        this.type = type;
        status.setText(text);
        loading.setVisibility(View.GONE);
        fileDesc.setVisibility(View.VISIBLE);
    }


    /**
     * If a finished local copy exists, the button offers to open it. If CDownLoad reports this URL
     * as currently downloading, downLoad() runs again to attach the callback and show progress.
     * Otherwise the button shows the size string exactly as the server sent it.
     */
    private void judgeDownLoad(String size) {

        localUrl = getFileDownPath(curFileUrl);
        if (localUrl == null) {
            isDownloadOk = false;
            DownLoadInfo info = CDownLoad.getDownLoadInfo(this, curFileUrl);
            if (info != null) {
                int status = info.getStatus();
                if (status == CDownLoad.STATUS_DOWNING) {
                    downLoad();
                    return;
                }
            }

            updateBtnStatus(View.VISIBLE, "下载（" + size + "）");

        } else {
            isDownloadOk = true;
            updateBtnStatus(View.VISIBLE, "用其他应用打开");
        }

    }

    private void downLoad() {
        // Hides the button and shows the progress row before the download starts. The call after
        // downLoad repeats the same state.
        updateBtnStatus(View.GONE, null);
        // The target path is derived from the title, so two files with the same title share a
        // path.
        String localPath = CFileTool.getKuxiaoExtraPath(title);
        initCallBack();
        CDownLoad cDownLoad = CDownLoad.getInstance(H.CTX);
        // The callback is registered before the download is started, so its first progress events
        // are not missed.
        cDownLoad.registerDownCallBack(subCallBack);
        cDownLoad.downLoad(curFileUrl, localPath, true);
        updateBtnStatus(View.GONE, null);
        CToastUtil.toastShort(H.CTX, "开始下载文件 " + title);
    }

    private void initCallBack() {
        if (subCallBack == null) {
            subCallBack = new CDownLoad.DownCallBack() {
                @Override
                public void onProcess(DlmC downId, final float speed, final float rate) {
                    // The callbacks hand all view work to the UI thread through runOnUiThread.
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {

                            // The rate is scaled as a fraction, so 0.42 becomes progress 42.
                            setProgress((int) (rate * 100), CDownLoad.calculateSpeed(speed));
                        }
                    });

                }

                @Override
                public void onSuccess(String downId, final String url, final String localPath, DlmC response, HResp entry) {

                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {

                            updateBtnStatus(View.VISIBLE, "用其他应用打开");
                            isDownloadOk = true;
                            localUrl = localPath;
                            // Records the path in the static map, so later instances see the file
                            // as downloaded without asking CDownLoad.
                            fileDownMap.put(url, localUrl);
                        }
                    });


                }

                @Override
                public void onError(DlmC downId, String tag, Throwable cause) {

                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            isDownloadOk = false;
                            // A null text keeps the previous label, for example "下载（…）", and the
                            // user can then start the download again.
                            updateBtnStatus(View.VISIBLE, null);
                        }
                    });

                }
            };
        }


    }

    public void setProgress(int progress, String speed) {
        pb_progress.setProgress(progress);
        tv_down_speed.setText(speed);

    }

    public void removeCallBack() {
        if (subCallBack != null) {
            CDownLoad.getInstance(H.CTX).removeDownCallBack(subCallBack);
        }
    }

    /**
     * Static and created lazily. It is shared by all instances for the life of the process, and it
     * stores only paths that were found, so a miss is checked again on every call.
     */
    static Map<String, String> fileDownMap;

    /**
     * Returns a cached path if there is one; otherwise it asks CDownLoad for a finished download
     * of the URL and caches any non-null result. On the first call the map is created empty, so
     * the lookup always goes to CDownLoad.
     */
    public static String getFileDownPath(final String url) {
        String path;
        if (fileDownMap == null) {
            fileDownMap = new HashMap<>();
        } else {
            if (fileDownMap.containsKey(url)) {
                path = fileDownMap.get(url);
                return path;
            }
        }

        path = CDownLoad.isHasDownFile(H.CTX, url, CDownLoad.STATUS_DONE);
        if (path != null) {
            fileDownMap.put(url, path);
        }
        return path;
    }


    /**
     * A visible button hides the progress row and resets the bar to 0. A hidden button shows the
     * progress row.
     */
    private void updateBtnStatus(int visibility, String text) {
        btn_downor_open.setVisibility(visibility);
        if (text != null) {
            btn_downor_open.setText(text);
        }
        if (visibility == View.VISIBLE) {
            lin_down_progress.setVisibility(View.GONE);
            pb_progress.setProgress(0);
        } else {
            lin_down_progress.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Turns off the transition animation for launches that go through this two-argument overload.
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        overridePendingTransition(0, 0);
    }
}
