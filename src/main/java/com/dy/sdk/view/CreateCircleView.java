/*
 * Composes and publishes a post for one course from a form with text, photos from a picker and a
 * privacy toggle. The listeners enable the send button when there is non-blank text or a photo,
 * and disable it when neither remains. A send made with no network can be appended as JSON to the
 * "tempmessage" preferences under the course id; otherwise startUpLoad shows progress and hands
 * the work to a single worker thread. The worker holds this view's monitor and uploads each photo
 * as a JPEG, waiting each time until the upload callback stores the returned value and calls
 * notifyAll. It then posts the JSON body and waits for the answer, whose success resets the form,
 * reports HTTP_OK and caches the returned card in the "temp2" preferences. A connectivity
 * broadcast resends queued posts the same way, init must supply token, hosts and course fields
 * before any send, and registerReceiver is paired with upRegiterReceiver.
 */
package com.dy.sdk.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.dy.photopicker.model.Photo;
import com.dy.photopicker.view.PickPhotoView;
import com.dy.sdk.R;
import com.dy.sdk.bean.CardBean;
import com.dy.sdk.bean.CreateCircleBean;
import com.dy.sdk.bean.UploadImgBean;
import com.dy.sdk.utils.CBitmapTool;
import com.dy.sdk.utils.CConfigUtil;
import com.dy.sdk.utils.Util;
import com.google.gson.Gson;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;
import org.cny.awf.net.http.PIS;
import org.cny.awf.net.http.f.FPis;
import org.json.JSONObject;

/**
 * The hosting context must be an Activity, because several methods cast getContext() to Activity
 * to reach runOnUiThread, the window manager and preferences, and the cast throws
 * ClassCastException otherwise.
 */
public class CreateCircleView extends LinearLayout implements View.OnClickListener {

    public EditText et_note;
    private PickPhotoView pick_photo_view;


    /**
     * Upload and offline-resend tasks run here one at a time, each until its post is answered, so
     * posts never share the upload state. Both synchronize on this view before touching it.
     */
    private ExecutorService threadPoll;
    /**
     * True from startUpLoad until sendCircleOk runs its UI-thread reset; while it is set,
     * sendCircleMsm refuses a new send with the IS_UPLOAD toast.
     */
    private boolean isUpLoad;
    private Button btn_course_content_send_note;
    private Button iv_close_note;

    /**
     * token goes into both the upload and the create URLs, and courseId is the scope owner or pid
     * of a post as well as the key in both preference files.
     */
    private String token;
    private String courseId;
    private String courseType;

    /**
     * Set by uploadImgError; sendUpLoadImgTask checks it before each photo, and sendTask clears it
     * before a post starts.
     */
    private boolean isUpLoadError;
    private ImageView iv_photo;

    /**
     * 软键盘是否显示
     */
    boolean isShowKey;

    private ProgressBar progressBar;
    private TextView tv_count;

    /**
     * Counter limit, 150 unless setMaxContentLenght changes it; MTextWatcher cuts longer text and
     * shows "count/limit".
     */
    private int MAX_CONETNE_LENGHT = 150;

    private TextView tv_size;

    private View rootView;
    private SelectButton ra_is_private;
    private ScrollView scrollView;

    /**
     * Prefix of the create-post URL; fhttpHead below is the prefix of the image-upload URL.
     */
    private String httpHead;

    /**
     * Picks the one-argument bean (type "20" with pid) over the scoped one (type "10"), and lets
     * saveCache merge the answer into an existing cached card.
     */
    private boolean isSendDisscuss;
    private String fhttpHead;

    /**
     * When false, a send with no network only toasts NET_ERROR; when true the post is queued for a
     * later resend.
     */
    private boolean isSaveOffineMessage;
    /**
     * Set while sendOfflineMessaage reads the queue, so judgeCacheMessage does not schedule
     * another read meanwhile.
     */
    private boolean judgeLoadTempMessage;

    /**
     * Codes passed to SendCircleListener.sendCircle: SEND_START before an upload, CLICK_SEND when
     * the form is reset and HTTP_OK when the server accepts the post.
     */
    public static final int HTTP_OK = 108;
    public static final int CLICK_SEND = 109;
    public static final int SEND_START = 111;
    /**
     * Receives the card parsed from a successful create answer.
     */
    SendDiscussOk sendDiscussOk;
    SendStartListener sendStartListener;

    private ConnectivityManager mConnectivityManager;

    private String LOG = "CourseContentActivity";
    /**
     * Messages read from resources by initString and shown by the toasts.
     */
    private String NOT_SEND_EMPTY_MESSAGE;
    private String NOT_FOT_FILE;
    private String IS_UPLOAD;
    private String NET_ERROR;
    private String UP_LOAD_IMG;
    private String SEND_CREATE_DATA_ERROR;
    private String SEND_CREATE_DATA;
    private String NOT_NET_SNED_MESSAGE;

    /**
     * Runs first in initView, so every string field is set before any toast can read it.
     */
    private void initString() {
        NOT_SEND_EMPTY_MESSAGE = getResources().getString(R.string.cannotSendEmptyinFormation);
        NOT_FOT_FILE = getResources().getString(R.string.selectPhotoCannotExist);
        IS_UPLOAD = getResources().getString(R.string.arePublished);
        NET_ERROR = getResources().getString(R.string.checkNetWork);
        UP_LOAD_IMG = getResources().getString(R.string.uploadingPhotoError);
        SEND_CREATE_DATA = getResources().getString(R.string.pubiishSucceed);
        SEND_CREATE_DATA_ERROR = getResources().getString(R.string.pubiishFailure);
        NOT_NET_SNED_MESSAGE = getResources().getString(R.string.cannotNetWorkSendCircle);
    }

    /**
     * Must run before a send: token, httpHead and fhttpHead build both request URLs, and courseId
     * and courseType fill the scope or pid of each post.
     */
    public void init(@NonNull String courseid, String courseType, String token, String httpHead, String fhttpHead) {
        this.courseId = courseid;
        this.courseType = courseType;
        this.token = token;
        this.httpHead = httpHead;
        this.fhttpHead = fhttpHead;
    }

    /**
     * Turns the offline queue on or off for sends made without network.
     */
    public void isSaveOfflineMessage(boolean isTrue) {
        isSaveOffineMessage = isTrue;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public void setCourseType(String courseType) {
        this.courseType = courseType;
    }

    /**
     * Starts listening for connectivity changes so queued posts are resent; pair each call with
     * upRegiterReceiver.
     */
    public void registerReceiver() {
        regisBro();
    }

    /**
     * Needs a prior registerReceiver, because Android throws IllegalArgumentException when
     * unregistering a receiver that is not registered.
     */
    public void upRegiterReceiver() {
        upRegisBro();
    }

    public void setFhttpHead(String fhttphead) {
        this.fhttpHead = fhttphead;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // handleResult tells whether the result belonged to the picker; when it returns false
        // nothing here changes.
        if (pick_photo_view.handleResult(requestCode, resultCode, data)) {
            pick_photo_view.isIsPrimitive();
            ArrayList<Photo> photos = pick_photo_view.getPhotos();
            // With photos, e.g. three, the badge shows "3" and send is enabled; an empty selection
            // leaves badge and button as they were.
            if (photos != null && !photos.isEmpty()) {
                tv_count.setVisibility(View.VISIBLE);
                int count = photos.size();
                tv_count.setText("" + count);
                btn_course_content_send_note.setEnabled(true);
            }
        }
    }

    public CreateCircleView(Context context) {
        super(context);
        initView();
    }

    public CreateCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * initString must run first because the toasts read the cached strings. tv_count and tv_size
     * are looked up on this view, so they are only found after addView.
     */
    private void initView() {
        initString();
        // A single thread, so uploads and offline resends run one after another in the order they
        // were submitted.
        threadPoll = Executors.newFixedThreadPool(1);
        rootView = View.inflate(getContext(), R.layout.fragment_create_circle, null);
        // The empty listener makes the root clickable, so taps on its blank area are consumed here
        // instead of reaching views behind the form.
        rootView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        rootView.setLayoutParams(params);
        addView(rootView);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        et_note = (EditText) rootView.findViewById(R.id.et_course_content_edit_note);
        pick_photo_view = (PickPhotoView) rootView.findViewById(R.id.pick_photo_view);
        ra_is_private = (SelectButton) rootView.findViewById(R.id.ra_is_private);
        iv_close_note = (Button) rootView.findViewById(R.id.iv_close_note);
        btn_course_content_send_note = (Button) rootView.findViewById(R.id.btn_course_content_send_note);

        iv_photo = (ImageView) rootView.findViewById(R.id.iv_photo);


        tv_count = (TextView) findViewById(R.id.tv_count);
        tv_size = (TextView) findViewById(R.id.tv_size);
        // The badge stays hidden until photos are picked.
        tv_count.setVisibility(View.GONE);
        iv_photo.setOnClickListener(this);
        iv_close_note.setOnClickListener(this);
        btn_course_content_send_note.setOnClickListener(this);
        // Touching the text hides the picker; the watcher keeps the button state and the length
        // limit.
        et_note.setOnTouchListener(new MOnTouch());
        pick_photo_view.setOnDeletePhotoListener(new OnDelectPick());
        et_note.addTextChangedListener(new MTextWatcher());

        // The context is cast to Activity to read the display metrics.
        DisplayMetrics metric = new DisplayMetrics();
        ((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(metric);
        final int widthPixels = metric.widthPixels;


        //修改视图树的监听的位置设置

        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                getWindowVisibleDisplayFrame(rect);
                // Height hidden below the visible frame; when it is taller than this view the
                // keyboard is taken as open. Example: a root 1920 px tall with frame bottom 1100
                // gives 820, so a view 600 px tall sets isShowKey true and one 900 px tall sets it
                // false.
                int rootInvisibleHeight = getRootView().getHeight() - rect.bottom;
                if (rootInvisibleHeight > getHeight()) {
                    isShowKey = true;
                } else {
                    isShowKey = false;
                }

            }
        });
    }

    /**
     * After a deletion with no photos left, the button depends only on non-blank text; with photos
     * left, e.g. two, send stays enabled and the badge shows "2".
     */
    class OnDelectPick implements PickPhotoView.onDeletePhotoListener {
        @Override
        public void onDeletePhoto(View view, Photo photo) {
            int count = pick_photo_view.getPhotoSize();
            if (count == 0) {
                tv_count.setVisibility(View.GONE);
                // Text made only of spaces counts as empty here, so it cannot keep send enabled.
                if (!et_note.getText().toString().equals("") && !et_note.getText().toString().trim().equals("")) {
                    btn_course_content_send_note.setEnabled(true);
                } else {
                    btn_course_content_send_note.setEnabled(false);
                }
            } else {
                btn_course_content_send_note.setEnabled(true);
                if (tv_count.getVisibility() == View.GONE) {
                    tv_count.setVisibility(View.VISIBLE);
                }
                tv_count.setText("" + count);
            }
        }
    }

    /**
     * Reports the privacy toggle; true becomes ACL ALL 0 in the scoped post.
     */
    public boolean isLock() {
        return ra_is_private.isChecked();
    }

    /**
     * With the picker showing only focus is requested; otherwise focus is requested and the
     * keyboard toggled.
     */
    public void showKey() {

        if (pick_photo_view.getVisibility() == VISIBLE) {
            et_note.requestFocus();
        } else {
            showOrHideSoftInput(true, et_note);
        }
    }

    /**
     * The icon is the "select_false" drawable while the picker shows and "select" while it is
     * hidden; each branch acts only when the state actually changes.
     */
    public void isShowSelectPhoto(boolean isShow) {
        if (isShow) {
            if (pick_photo_view.getVisibility() == View.GONE) {
                pick_photo_view.setVisibility(View.VISIBLE);
                iv_photo.setImageDrawable(getResources().getDrawable(R.drawable.course_content_image_select_false));
            }
        } else {
            if (pick_photo_view.getVisibility() == View.VISIBLE) {
                pick_photo_view.setVisibility(View.GONE);
                iv_photo.setImageDrawable(getResources().getDrawable(R.drawable.course_content_image_select));
            }
        }
    }

    class MOnTouch implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Touching the text closes the picker first, and opens the keyboard only when the
            // layout listener saw it closed.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                pick_photo_view.setVisibility(View.GONE);
                iv_photo.setImageDrawable(getResources().getDrawable(R.drawable.course_content_image_select));
                if (!isShowKey) {
                    showKey();
                }
            }
            // Returning false lets the EditText handle the touch as usual, for cursor placement
            // and focus.
            return false;
        }
    }

    /**
     * Gaining focus hides the picker and losing it shows the picker again, each with the matching
     * icon.
     */
    class MFocusChangeListener implements View.OnFocusChangeListener {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                pick_photo_view.setVisibility(View.GONE);
                iv_photo.setImageDrawable(getResources().getDrawable(R.drawable.course_content_image_select));
            } else {
                pick_photo_view.setVisibility(View.VISIBLE);
                iv_photo.setImageDrawable(getResources().getDrawable(R.drawable.course_content_image_select_false));

            }
        }
    }


    /**
     * Enables send for non-blank text (else leaves it to the photo count), trims text past
     * MAX_CONETNE_LENGHT and keeps tv_size in step.
     */
    class MTextWatcher implements TextWatcher {
        /**
         * Set when an over-limit edit began at index MAX_CONETNE_LENGHT - 1; the next cut then
         * keeps one extra character.
         */
        boolean isTrue;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        /**
         * Start index of the latest change, saved by onTextChanged for afterTextChanged.
         */
        int start = 0;

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            this.start = start;
        }

        @Override
        public void afterTextChanged(Editable s) {
            int count = s.length();
            // Blank text disables send only when no photo is picked, so photos alone keep it
            // enabled.
            if (count > 0 && s.toString().trim().length() > 0) {
                btn_course_content_send_note.setEnabled(true);
            } else {
                int size = pick_photo_view.getPhotoSize();
                if (size == 0) {
                    btn_course_content_send_note.setEnabled(false);
                }
            }


            if (count > MAX_CONETNE_LENGHT) {
                // Example with limit 150: pasting 10 characters at index 145 gives length 160 and
                // start 145, so everything from index 150 is cut and the counter shows 150/150.
                // Typing at index 149 of a 150-character text gives 151 with start 149: nothing is
                // cut, isTrue becomes true and the counter shows 151/150, and a later over-limit
                // edit cuts from index 151.
                if (start != MAX_CONETNE_LENGHT - 1) {
                    s.delete(isTrue ? MAX_CONETNE_LENGHT + 1 : MAX_CONETNE_LENGHT, s.length());
                    count = s.length();
                } else {
                    isTrue = true;
                }
            } else {
                // Back within the limit, isTrue is cleared.
                isTrue = false;
            }
            tv_size.setText(count + "/" + MAX_CONETNE_LENGHT);
        }
    }


    /**
     * Receivers of close and send codes and of upload progress; both are optional and checked for
     * null before use.
     */
    private SendCircleListener sendCircleCall;
    private SendCirclePlanListener sendCirclePlanListener;

    /**
     * 显示或者隐藏输入键盘
     *
     * @param show
     * @param edit
     */
    private void showOrHideSoftInput(boolean show, View edit) {
        // A null view does nothing. Showing requests focus and then toggles, so a keyboard already
        // up would close; hiding acts only when isSoftKeyBoardShowing returns true.
        if (edit != null) {
            InputMethodManager mInputMethodManager = (InputMethodManager) edit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (show) {
                edit.requestFocus();
                mInputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            } else {
                boolean isShowing = isSoftKeyBoardShowing(edit);
                if (isShowing) {
                    mInputMethodManager.hideSoftInputFromWindow(edit.getWindowToken(), 0);
                }
            }
        }
    }

    /**
     * 判断是否有软键盘显示
     *
     * @param edit
     * @return
     */
    public boolean isSoftKeyBoardShowing(View edit) {
        // The answer comes from InputMethodManager.isActive() called without a view argument.
        InputMethodManager mInputMethodManager = (InputMethodManager) edit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        return mInputMethodManager.isActive();
    }


    /**
     * 发送讨论判断内容是否为空
     */
    public void sendCircleMsm() {
        // Checks run in this order: no network without queueing toasts NET_ERROR; no network with
        // queueing stores the post and resets the form; an upload in progress toasts IS_UPLOAD;
        // empty text with no photos toasts; otherwise every photo file must exist before the send
        // starts.
        String content = et_note.getText().toString();
        ArrayList<Photo> photos = pick_photo_view.getPhotos();
        boolean isPrivate = ra_is_private.isChecked();
        ArrayList<Photo> photosCopy;
        // A copy of the list goes to the worker or the queue, so clearing the picker after a reset
        // does not empty it.
        if (photos == null)
            photosCopy = new ArrayList<>();
        else
            photosCopy = (ArrayList<Photo>) pick_photo_view.getPhotos().clone();
        if (!Util.isNetworkAvailable(getContext()) && !isSaveOffineMessage) {
            Toast.makeText(getContext(), NET_ERROR, Toast.LENGTH_SHORT).show();
        } else if (!Util.isNetworkAvailable(getContext())) {
            // Queued post: saved with the copied photos and privacy flag, then the form is cleared
            // as if it had been sent.
            Toast.makeText(getContext(), NOT_NET_SNED_MESSAGE, Toast.LENGTH_SHORT).show();
            saveSendMessage(content, photosCopy, isPrivate);
            initCreateCircleUI();
        } else if (isUpLoad) {
            Toast.makeText(getContext(), IS_UPLOAD, Toast.LENGTH_SHORT)
                    .show();
        } else if (content.equals("") && pick_photo_view.getPhotoSize() == 0) {
            // Only exactly empty text counts here, so whitespace alone passes this check.
            Toast.makeText(getContext(), NOT_SEND_EMPTY_MESSAGE, Toast.LENGTH_SHORT).show();
        } else {
            //判断所有图片是否存在，如果不存在，不发送action
            if (judgeImageFiles(photosCopy)) {
                // Listeners hear SEND_START before the upload is scheduled.
                if (sendCircleCall != null)
                    sendCircleCall.sendCircle(SEND_START);
                if (onSendCircleCall != null)
                    onSendCircleCall.call(content, photosCopy);
                startUpLoad(content, photosCopy, isPrivate, false);
            }
        }
    }


    /**
     * Optional hook, called with the text and copied photos just before startUpLoad.
     */
    OnSendCircleCall onSendCircleCall;

    interface OnSendCircleCall {
        void call(String content, List<Photo> photos);
    }

    /**
     * Progress scale: 10 units per photo and 10 for the post, plus 3. Example: two photos give (2
     * + 1) * 10 + 3 = 33, with the bar starting at 3.
     */
    int max;//最大值
    int currPlan;

    /**
     * The new limit takes effect from the next edit checked by MTextWatcher.
     */
    public void setMaxContentLenght(int lenght) {
        MAX_CONETNE_LENGHT = lenght;
    }

    /**
     * 保存失败消息
     * @param content
     * @param photos
     * @param isPrivate
     */
    public void saveSendMessage(String content, ArrayList<Photo> photos, boolean isPrivate) {
        // Appends the post to the queue stored as JSON under courseId in "tempmessage". An empty
        // entry starts a new list holding this post; otherwise the stored MessageList is parsed, a
        // null list replaced by a new one and the post added at the end. commit writes
        // synchronously.
        SendMessage entity = new SendMessage(content, photos, isPrivate);
        Gson gson = new Gson();
        String json = gson.toJson(entity);
        if (json != null && !json.equals("")) {
            SharedPreferences shard = getContext().getSharedPreferences(SAVE_TEMP_MESSAGE, Context.MODE_PRIVATE);
            String saved = shard.getString(courseId, "");
            if (saved.equals("")) {
                MessageList entitys = new MessageList();
                entitys.list = new ArrayList<>();
                entitys.list.add(entity);
                String str = gson.toJson(entitys);
                shard.edit().putString(courseId, str).commit();
            } else {
                MessageList messagelist = gson.fromJson(saved, MessageList.class);
                if (messagelist.list == null)
                    messagelist.list = new ArrayList<>();
                messagelist.list.add(entity);
                String str = gson.toJson(messagelist);
                shard.edit().putString(courseId, str).commit();
            }
        }
    }

    /**
     * 初始化根圈子UI
     */
    public void initCreateCircleUI() {
        ((Activity) getContext()).runOnUiThread(new Runnable() {
            // Posted to the UI thread so callbacks on other threads can reset the form: listeners
            // get CLICK_SEND first, then text, picker photos, privacy toggle, badge and send
            // button are reset.
            @Override
            public void run() {
                if (sendCircleCall != null) {
                    sendCircleCall.sendCircle(CLICK_SEND);
                }
                // Clearing the text runs MTextWatcher too; the button is still disabled explicitly
                // at the end.
                et_note.setText("");
                iv_photo.setImageDrawable(getResources().getDrawable(R.drawable.course_content_image_select));
                pick_photo_view.setVisibility(GONE);
                pick_photo_view.clearAllPhotos();
                ra_is_private.setIsChecked(false);
                tv_count.setVisibility(GONE);
                btn_course_content_send_note.setEnabled(false);
            }
        });
    }

    public void setSendCircleListener(SendCircleListener sendCircleCall) {
        this.sendCircleCall = sendCircleCall;
    }

    public void setSendCirclePlanListener(SendCirclePlanListener sendCirclePlanListener) {
        this.sendCirclePlanListener = sendCirclePlanListener;
    }

    /**
     * Dispatches by view id: close asks the listener to close, send runs sendCircleMsm and the
     * photo icon toggles the picker.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_close_note) {
            if (sendCircleCall != null)
                sendCircleCall.closeCircle();
        } else if (id == R.id.btn_course_content_send_note) {
            sendCircleMsm();
        } else if (id == R.id.iv_photo) {
            showOrHidePickView();
        }
    }

    /**
     * 显示或者隐藏选择图片窗口
     */
    private void showOrHidePickView() {
        // Opening the picker hides the keyboard first and shows the picker 200 ms later, so it
        // appears after the keyboard has gone; closing is immediate.
        if (pick_photo_view.getVisibility() == View.VISIBLE) {
            pick_photo_view.setVisibility(View.GONE);
            iv_photo.setImageDrawable(getResources().getDrawable(R.drawable.course_content_image_select));
        } else if (pick_photo_view.getVisibility() == View.GONE) {
            hideKey();
            Handler h = new Handler();
            h.postDelayed(new Runnable() {
                @Override
                public void run() {
                    //强制关闭键盘后选择
                    pick_photo_view.setVisibility(View.VISIBLE);
                    iv_photo.setImageDrawable(getResources().getDrawable(R.drawable.course_content_image_select_false));
                }
            }, 200);
        }
    }

    public void hideKey() {
        showOrHideSoftInput(false, et_note);
    }

    /**
     * Makes et_note focusable again before requesting focus.
     */
    public void obainFocus() {
        et_note.setFocusable(true);
        et_note.setFocusableInTouchMode(true);
        et_note.requestFocus();
    }

    /**
     * Only hides the keyboard; focus is left where it is.
     */
    public void cancelFocus() {
        hideKey();
    }

    public void setSendDiscussOk(SendDiscussOk sendDiscussOk) {
        this.sendDiscussOk = sendDiscussOk;
    }


    /**
     * Returns true for a null or empty list; otherwise stops at the first photo whose data path
     * does not exist, toasts and returns false. It shows a Toast directly, so it must run on a
     * thread with a Looper such as the UI thread.
     */
    public boolean judgeImageFiles(ArrayList<Photo> photos) {
        if (photos != null && photos.size() != 0) {
            for (int i = 0; i < photos.size(); i++) {
                File file = new File(photos.get(i).getDataPath());
                if (!file.exists()) {
                    Toast.makeText(getContext(), NOT_FOT_FILE, Toast.LENGTH_SHORT).show();
                    return false;
                }
            }
            return true;
        } else {
            return true;
        }
    }

    /**
     * 开始上传图片及文字
     *
     * @param content   文本内容
     * @param photos    图片内容
     * @param isPrivate 可见权限
     * @param isResend  是否离线队列重发
     */
    public synchronized void startUpLoad(final String content, final ArrayList<Photo> photos, final boolean isPrivate, final boolean isResend) {
        ((Activity) getContext()).runOnUiThread(new Runnable() {
            // Posts the progress setup to the UI thread and queues sendTask on the single worker;
            // the two parts start independently of each other.
            @Override
            public void run() {
                isUpLoad = true;
                max = photos.size() + 1;
                //计算上传进度
                max = max * 10 + 3;
                currPlan = 3;
                progressBar.setMax(max);
                progressBar.setProgress(currPlan);
                if (sendCirclePlanListener != null) {
                    sendCirclePlanListener.planCircle(max, 0);
                }
                sendCircleStart();
            }
        });
        // The worker task holds the monitor for the whole post, so the next queued post starts
        // only after this one's callbacks have notified.
        threadPoll.execute(new Runnable() {
            @Override
            public void run() {
                // sendTask must hold this view's monitor because it and sendUpLoadImgTask call
                // wait() on it.
                synchronized (CreateCircleView.this) {
                    sendTask(photos, content, isPrivate, isResend);
                }
            }
        });
    }

    /**
     * 任务执行
     *
     * @param photos
     * @param content
     * @param isPrivate
     * @param isResend
     */
    public void sendTask(ArrayList<Photo> photos, String content, boolean isPrivate, boolean isResend) {
        // Called from the worker task in startUpLoad with this view's monitor held, which wait()
        // requires. The error flag is cleared so a failure in an earlier post does not stop this
        // one.
        isUpLoadError = false;
        // && binds before ||: the post goes ahead with at least one photo or with non-empty text;
        // otherwise only the upload state is reset.
        if (photos != null && !photos.isEmpty() || !content.equals("")) {
            try {

                // True means the image loop stopped early and has already reset the state, so no
                // post is sent.
                boolean isError = sendUpLoadImgTask(photos);
                if (!isError) {
                    String createCircleUrl = CConfigUtil.getCreateDiscussUrl(token);
                    // The URL used is built from httpHead, token and CConfigUtil.getRcpHost().
                    createCircleUrl = httpHead + "usr/api/createDiscuss?token=" + token + "&host=" + CConfigUtil.getRcpHost();

                    CreateCircleBean createCircleBean;
                    // Both beans take their image list from listImgs, filled by the upload
                    // callbacks in photo order.
                    if (isSendDisscuss) {
                        createCircleBean = getCreateCircleBean(content);
                    } else {
                        createCircleBean = getCreateCircleBean(content, isPrivate);
                    }
                    Gson gson = new Gson();
                    String josn = gson.toJson(createCircleBean);
                    Log.e("createCircleUrl:", "" + httpHead + "usr/api/createDiscuss");
                    // isResend goes to the callback so a resent post does not clear the form.
                    H.doPostData(createCircleUrl, josn,
                            new UpLoadUpContent(isResend));
                    // The answer's callback clears this post's image lists and then wakes this task.
                    wait();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else {
            // Nothing to send: only the UI-thread reset of progress and lists runs.
            sendCircleOk();
        }
    }


    /**
     * 是否发送的讨论
     *
     * @param is
     */
    public void setIsSendDisscuss(boolean is) {
        isSendDisscuss = is;
    }

    /**
     * 设置token
     * @param token
     */
    public void setToken(String token) {
        this.token = token;
    }

    /**
     * Upload endpoint on fhttpHead with pub=1 and the token.
     */
    private String getUpLoadUrl(String token) {
        return fhttpHead + "usr/api/uload?pub=1&token=" + token;
    }


    public void setHttpHead(String httpHead) {
        this.httpHead = httpHead;
    }

    /**
     * Scoped post: ACL ALL is 0 when isPrivate and 1 otherwise, owner type and type are "10",
     * images come from listImgs, and one scope names courseId with courseType. Example: isPrivate
     * true gives ALL 0.
     */
    @NonNull
    public CreateCircleBean getCreateCircleBean(String content, boolean isPrivate) {
        CreateCircleBean createCircleBean;
        createCircleBean = new CreateCircleBean();
        createCircleBean.setAcl(new CreateCircleBean.AclEntity());
        createCircleBean.getAcl().setALL(isPrivate ? 0 : 1);
        createCircleBean.setNeedData(true);
        createCircleBean.setOwnerType("10");
        createCircleBean.setContent(content);
        createCircleBean.setFiles(new CreateCircleBean.FilesEntity());
        createCircleBean.getFiles().setIMG(listImgs);
        createCircleBean.setScopes(new ArrayList<CreateCircleBean.ScopesEntity>());
        CreateCircleBean.ScopesEntity scopesEntity = new CreateCircleBean.ScopesEntity();
        createCircleBean.setType("10");
        scopesEntity.setOwnerId(courseId);
        scopesEntity.setOwnerType(courseType);
        createCircleBean.getScopes().add(scopesEntity);
        return createCircleBean;
    }

    /**
     * Discussion post: ALL fixed at 1, type "20", pid set to courseId and no scopes, with the same
     * image list and owner type "10".
     */
    public CreateCircleBean getCreateCircleBean(String content) {
        CreateCircleBean createCircleBean;
        createCircleBean = new CreateCircleBean();
        createCircleBean.setAcl(new CreateCircleBean.AclEntity());
        createCircleBean.getAcl().setALL(1);
        createCircleBean.setContent(content);
        createCircleBean.setFiles(new CreateCircleBean.FilesEntity());
        createCircleBean.getFiles().setIMG(listImgs);
        createCircleBean.setType("20");
        createCircleBean.setPid(courseId);
        createCircleBean.setOwnerType("10");
        createCircleBean.setNeedData(true);
        return createCircleBean;
    }


    public void setPriveteButtonShow(boolean isShow) {
        if (isShow) {
            ra_is_private.setVisibility(View.VISIBLE);
        } else {
            ra_is_private.setVisibility(View.GONE);
        }
    }

    public void setContentHint(String hintString) {
        this.et_note.setHint(hintString);
    }

    /**
     * Values returned by each successful upload, in upload order; created on the first success and
     * cleared by sendCircleOk.
     */
    List<String> listImgs;
    /**
     * Local paths of the photos being sent, added just before each upload; saveCache copies them
     * into the cached card.
     */
    List<String> listTempPath;

    /**
     * 上传发送的图片
     *
     * @param photos
     * @return
     * @throws InterruptedException
     */
    public boolean sendUpLoadImgTask(ArrayList<Photo> photos) throws InterruptedException {
        // For each photo in turn: stop if the last upload failed, check the file, decode it with
        // CBitmapTool, re-encode it as JPEG, record its path, post it and wait for the callback.
        // Every early stop returns true; after the last photo it returns isUpLoadError, false when
        // all uploads succeeded and true when the last one failed. An empty list posts nothing and
        // returns false.
        for (int i = 0; i < photos.size(); i++) {
            // The previous upload's callback set the flag and woke this loop; the reset runs and
            // the flag is cleared before stopping.
            if (isUpLoadError) {
                sendCircleOk();
                isUpLoadError = false;
                return true;
            } else {
                String url = getUpLoadUrl(token);
                Photo entity = photos.get(i);
                File file = new File(entity.getDataPath());
                // A file removed since the check in sendCircleMsm toasts and resets on the UI
                // thread.
                if (!file.exists()) {
                    ((Activity) getContext()).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getContext(), NOT_FOT_FILE, Toast.LENGTH_SHORT).show();
                            sendCircleOk();
                        }
                    });
                    return true;
                }
                Bitmap bitmap = CBitmapTool.getRightBitmap(getContext(), CBitmapTool.TYPE_FILE, file.getPath(), null);
                // An image that cannot be decoded goes the upload-error way.
                if (bitmap == null) {
                    uploadImgError("");
                    return true;
                }
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                // The JPEG at quality 100 becomes the request body held in buff.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                byte[] buff = outputStream.toByteArray();
                // The bitmap is recycled once its bytes are copied, since only buff is used
                // afterwards.
                bitmap.recycle();
                Log.e(LOG, "图片大小:" + buff.length);
                InputStream inputStream = new ByteArrayInputStream(buff);

                if (inputStream == null) {
                    Toast.makeText(getContext(), NOT_FOT_FILE, Toast.LENGTH_SHORT).show();
                    sendCircleOk();
                    return true;
                }

                if (listTempPath == null) {
                    listTempPath = new ArrayList<>();
                }
                // The path is recorded before the request, so after a failed upload listTempPath
                // holds one more entry than listImgs.
                listTempPath.add(file.getPath());

                // Sent as form field "file" under the file's own name, with the JPEG byte count as
                // length.
                PIS fPis = FPis.create("file", file.getName(), inputStream, buff.length);
                Log.e("upimgurl:", "" + fhttpHead + "usr/api/uload");

                H.doPost(url, fPis, new UpLoadImgCall(inputStream,
                        outputStream));
                // wait releases this view's monitor so the callback can take it, store the result
                // and call notifyAll; the loop then moves to the next photo.
                wait();
            }
        }
        return isUpLoadError;
    }

    /**
     * End-of-post reset, posted to the UI thread: clears the upload flag and both image lists and
     * hides the bar. Callbacks that read the lists do so before calling it.
     */
    public void sendCircleOk() {
        ((Activity) getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                isUpLoad = false;
                if (listImgs != null) {
                    listImgs.clear();
                }
                if (listTempPath != null) {
                    listTempPath.clear();
                }
                progressBar.setVisibility(View.GONE);

            }
        });
    }

    /**
     * Shows the bar and marks an upload as running, on the UI thread.
     */
    public void sendCircleStart() {
        ((Activity) getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.VISIBLE);
                isUpLoad = true;
            }
        });
    }

    /**
     * Toasts directly on the main thread or through post from another thread, sets the error flag,
     * resets, and wakes the waiting worker.
     */
    private void uploadImgError(String s) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(getContext(), UP_LOAD_IMG, Toast.LENGTH_SHORT).show();
        } else {
            post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getContext(), UP_LOAD_IMG, Toast.LENGTH_SHORT).show();
                }
            });
        }
        isUpLoadError = true;
        sendCircleOk();
        Log.e(LOG, "上次图片失败:" + s);
        // notifyAll needs this view's monitor; the empty catch swallows the
        // IllegalMonitorStateException thrown when it is not held.
        try {
            this.notifyAll();
        } catch (Exception e2) {
        }
    }

    /**
     * 判断离线缓存消息
     */
    private synchronized void judgeCacheMessage() {
        // Schedules a resend only with network and while no read of the queue is in progress; the
        // task runs after any upload already queued on the single worker.
        if (Util.isNetworkAvailable(getContext()) && !judgeLoadTempMessage) {
            threadPoll.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        sendOfflineMessaage();
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A failure while reading clears the flag so a later broadcast can try
                        // again.
                        judgeLoadTempMessage = false;
                    }
                }
            });
        }
    }

    /**
     * Reads the queue for courseId and then removes it from the "tempmessage" file before
     * resending, so a later trigger will not send the same posts again. Queues of other course ids
     * stay for their own views. Each post goes through startUpLoad.
     */
    private void sendOfflineMessaage() {
        judgeLoadTempMessage = true;
        SharedPreferences shard = getContext().getSharedPreferences(SAVE_TEMP_MESSAGE, Context.MODE_PRIVATE);
        String saved = shard.getString(courseId, "");
        shard.edit().remove(courseId).commit();
        if (!saved.equals("")) {
            Gson gson = new Gson();
            MessageList messageList = gson.fromJson(saved, MessageList.class);
            Log.e(LOG, "查看有没离线需要发送");
            if (messageList.list != null && messageList.list.size() > 0) {
                Log.e(LOG, "有离线信息" + messageList.list.size() + "条");
                for (int i = 0; i < messageList.list.size(); i++) {
                    Log.e(LOG, "发送离线信息" + (i + 1) + "条");
                    SendMessage entity = messageList.list.get(i);
                    // Each post becomes its own task on the single worker, queued behind this one,
                    // so they run one by one in list order after this read returns; isResend true
                    // leaves the form untouched.
                    startUpLoad(entity.content, entity.list, entity.isPrivate, true);
                }
            } else {
                Log.e(LOG, "无离线需要发送");
            }
        }
        judgeLoadTempMessage = false;
    }

    /**
     * 声明一个node
     */
    class SendMessage {
        /**
         * Shape stored in the queue by Gson: text, photo list and privacy flag.
         */
        public String content;
        public ArrayList<Photo> list;
        public boolean isPrivate;

        public SendMessage(String content, ArrayList<Photo> list, boolean isPrivate) {
            this.content = content;
            this.list = list;
            this.isPrivate = isPrivate;
        }
    }

    /**
     * 缓存列表list
     */
    class MessageList {
        /**
         * Root object of the queue JSON for one course.
         */
        public List<SendMessage> list;
    }

    /**
     * 监听网络变化
     */
    private BroadcastReceiver myNetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Other actions are ignored; with an available active network the queue is checked,
            // and a lost network is only logged.
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                mConnectivityManager = (ConnectivityManager) getContext()
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo netInfo = mConnectivityManager.getActiveNetworkInfo();
                if (netInfo != null && netInfo.isAvailable()) {
                    Log.e(LOG, "有网络连接查看离线消息队列");
                    netInfo.getTypeName();
                    judgeCacheMessage();
                } else {
                    Log.e(LOG, "网络断开");
                }
            }
        }
    };

    /**
     * Registers the receiver on the context for CONNECTIVITY_ACTION.
     */
    public void regisBro() {
        getContext().registerReceiver(myNetReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public void upRegisBro() {
        if (myNetReceiver != null)
            getContext().unregisterReceiver(myNetReceiver);
    }

    /**
     * Preferences file of queued posts, keyed by course id.
     */
    private static final String SAVE_TEMP_MESSAGE = "tempmessage";

    /**
     * Callback of the create-post request; each outcome resets the state and wakes the worker
     * waiting in sendTask.
     */
    class UpLoadUpContent extends HCallback.HCacheCallback {
        /**
         * A resent queued post leaves the form alone: it was reset when the post was queued and may
         * now hold a new post.
         */
        boolean isResend;

        UpLoadUpContent(boolean isResend) {
            this.isResend = isResend;
        }

        @Override
        public void onProcess(CBase c, PIS pis, float rate) {
            super.onProcess(c, pis, rate);
            if (progressBar != null) {
                // Each report adds (int)(10 * rate) to the current bar value. Example: bar at 23
                // and rate 0.5 give 28, which is also passed with max to the plan listener.
                int step = (int) (10 * rate);
                int sum = step + progressBar.getProgress();
                progressBar.setProgress(sum);
                if (sendCirclePlanListener != null)
                    sendCirclePlanListener.planCircle(max, sum);
            }
        }

        @Override
        public void onError(CBase cBase, String s, Throwable throwable) throws Exception {
            Log.e(LOG, "创建圈子失败:" + s);
            Toast.makeText(getContext(), SEND_CREATE_DATA_ERROR, Toast.LENGTH_SHORT).show();
            sendCircleOk();
            synchronized (CreateCircleView.this) {
                CreateCircleView.this.notifyAll();
            }
        }

        @Override
        public void onSuccess(CBase cBase, HResp hResp, String s) throws Exception {

            try {
                Log.e(LOG, "" + s);
                JSONObject jb = new JSONObject(s);
                int code = jb.getInt("code");
                // Code 0 resets the form (unless resent), notifies HTTP_OK and caches the new card.
                // Any other code only shows a failure toast. sendCircleOk runs in both cases.
                if (code == 0) {
                    if (!isResend)
                        initCreateCircleUI();
                    if (sendCircleCall != null)
                        sendCircleCall.sendCircle(HTTP_OK);
                    Toast.makeText(getContext(), SEND_CREATE_DATA, Toast.LENGTH_SHORT).show();
                    pick_photo_view.setVisibility(GONE);
                    // saveCache runs before sendCircleOk, so listImgs and listTempPath still hold
                    // this post's images.
                    saveCache(s);
                    Log.e(LOG, "创建圈子成功");
                } else {
                    Log.e(LOG, "创建圈子失败:" + s);
                    Toast.makeText(getContext(), SEND_CREATE_DATA_ERROR, Toast.LENGTH_SHORT).show();
                }
                sendCircleOk();
            } catch (Exception e) {
                e.printStackTrace();
                sendCircleOk();
                Toast.makeText(getContext(), SEND_CREATE_DATA_ERROR, Toast.LENGTH_SHORT).show();
            }
            // Notified after both the try and the catch, so the worker waiting in sendTask is
            // released even when the answer cannot be parsed.
            synchronized (CreateCircleView.this) {
                CreateCircleView.this.notifyAll();
            }
        }

        /**
         * 保存缓存
         * @param s
         */
        public void saveCache(String s) {
            // Parses the answer as a CardBean, refills the image list of the first discuss entry's
            // root files with local photo paths, passes the card to sendDiscussOk, then writes the
            // "temp2" cache under courseId.
            Gson gson = new Gson();
            CardBean cardBean = gson.fromJson(s, CardBean.class);
            /**
             * 保存缓存文件地址
             */
            CardBean.DataEntity.DiscussEntity.RootEntity.FilesEntity files = cardBean.getData().getDiscuss().get(0).getRoot().getFiles();
            if (files == null) {
                files = new CardBean.DataEntity.DiscussEntity.RootEntity.FilesEntity();
            }
            List<String> fileLlist = files.getIMG();
            if (fileLlist == null) {
                fileLlist = new ArrayList<>();
            }
            // Once listImgs has been created, the image list is cleared and refilled with the
            // local paths from listTempPath.
            if (listImgs != null) {
                fileLlist.clear();
                for (int i = 0; i < listTempPath.size(); i++) {
                    fileLlist.add(listTempPath.get(i));
                }

            }
            SharedPreferences sharedPreferences = ((Activity) getContext()).getSharedPreferences("temp2", Context.MODE_PRIVATE);
            String json = sharedPreferences.getString(courseId, "");
            if (sendDiscussOk != null) {
                sendDiscussOk.sendDisssCussOk(cardBean);
            }
            // A discussion post with an existing cache is merged into it; in any other case the
            // cache becomes the raw answer, replacing what was there.
            if (!json.equals("") && isSendDisscuss) {
                CardBean oldCarbean = gson.fromJson(json, CardBean.class);
                if (oldCarbean.getData().getDiscuss() == null) {
                    oldCarbean.getData().setDiscuss(new ArrayList<CardBean.DataEntity.DiscussEntity>());
                }
                /**
                 * 向第一条列队中插入数据
                 */
                oldCarbean.getData().getDiscuss().add(0, cardBean.getData().getDiscuss().get(0));
                // Only the first key of the answer's usr map is copied into the cached map; an
                // empty map makes next() throw NoSuchElementException, which onSuccess catches.
                Set<String> usrs = cardBean.getData().getUsr().keySet();
                Iterator<String> intertor = usrs.iterator();
                String t = intertor.next();
                oldCarbean.getData().getUsr().put(t, cardBean.getData().getUsr().get(t));
                String newJson = gson.toJson(oldCarbean);
                if (isSendDisscuss) {
                    sharedPreferences.edit().putString(courseId, newJson).commit();
                }
                Log.e(LOG, "保存到缓存中");
            } else {
                sharedPreferences.edit().putString(courseId, s).commit();
            }
        }

    }

    /**
     * Receives the card of each accepted post.
     */
    public interface SendDiscussOk {
        void sendDisssCussOk(CardBean cardbean);
    }

    public interface SendStartListener {
        void sendStartCirlce(CardBean cardBean);
    }

    /**
     * closeCircle comes from the close button; sendCircle gets SEND_START, CLICK_SEND or HTTP_OK.
     */
    public interface SendCircleListener {
        void closeCircle();

        void sendCircle(int code);
    }

    /**
     * Receives the scale set in startUpLoad and the running progress value.
     */
    public interface SendCirclePlanListener {
        void planCircle(int Max, int progress);
    }

    /**
     * Callback of one image upload; it keeps that upload's streams so they can be closed when the
     * upload ends.
     */
    class UpLoadImgCall extends HCallback.HCacheCallback {
        InputStream inputStream;
        OutputStream outputStream;

        public UpLoadImgCall(InputStream inputStream, ByteArrayOutputStream outputStream) {
            this.inputStream = inputStream;
            this.outputStream = outputStream;
        }

        @Override
        public void onProcess(CBase c, PIS pis, float rate) {
            super.onProcess(c, pis, rate);
            Log.e(LOG, "上传进度：" + rate);
            // Same additive step as the create callback, e.g. a rate of 1.0 adds 10.
            int step = (int) (10 * rate);
            int sum = progressBar.getProgress() + step;
            progressBar.setProgress(sum);
            if (sendCirclePlanListener != null) {
                sendCirclePlanListener.planCircle(max, sum);
            }

        }

        @Override
        public void onError(CBase cBase, String s, Throwable throwable) throws Exception {
            sendError(s);
        }

        /**
         * Runs under this view's monitor so the notifyAll in uploadImgError can wake the worker,
         * then closes the input stream.
         */
        public void sendError(String s) {
            synchronized (CreateCircleView.this) {
                uploadImgError(s);
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        @Override
        public void onSuccess(CBase cBase, HResp hResp, String s) throws Exception {
            synchronized (CreateCircleView.this) {
                try {
                    Log.e(LOG, "上传图片返回数据：" + s);
                    Gson gson = new Gson();
                    UploadImgBean bean = gson.fromJson(s, UploadImgBean.class);
                    // A non-zero code goes the upload-error way; the woken loop sees isUpLoadError
                    // and stops.
                    if (bean.getCode() != 0) {
                        uploadImgError(s);
                    } else {
                        // Created on the first success, then grows by one value per uploaded
                        // photo.
                        if (listImgs == null)
                            listImgs = new ArrayList<>();
                        listImgs.add(bean.getData());
                    }
                    if (inputStream != null) {
                        inputStream.close();
                    }
                    if (outputStream != null) {
                        outputStream.close();
                    }
                    // Wakes the worker in sendUpLoadImgTask for the next photo, or to stop when
                    // the error flag is set.
                    CreateCircleView.this.notifyAll();
                    Log.e(LOG, "上传图片成功：" + bean.getData());
                } catch (Exception e) {
                    e.printStackTrace();
                    sendError(s);
                    Toast.makeText(CreateCircleView.this.getContext(), UP_LOAD_IMG, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
