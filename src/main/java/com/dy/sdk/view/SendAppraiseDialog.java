/*
 * Shows a dialog where the user picks one of three votes and types a comment, then posts it as
 * JSON, either as a new comment or as an edit of one already sent. The layout, window animation
 * and send-button background are chosen once from the screen orientation while the dialog is
 * built, so every view exists before show. A click goes through loadData, which chooses publish or
 * update from isUpdata, and then setText locks or reopens the field. The HTTP callbacks report
 * through toasts, restore the field on failure, and on success send a local broadcast carrying the
 * server reply. The click path, setText and both callbacks share the fields isShowText, isUpdata,
 * isSetText and UpDatacontent.
 */
package com.dy.sdk.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Toast;

import com.dy.sdk.R;
import com.dy.sdk.bean.SendAppraiseEntity;
import com.dy.sdk.bean.SendAppraiseReplyBean;
import com.dy.sdk.bean.UpdateAppraise;
import com.dy.sdk.utils.CConfigUtil;
import com.dy.sdk.utils.CToastUtil;
import com.dy.sdk.utils.ScreenUtil;
import com.dy.sdk.utils.SelectorLoader;
import com.dy.sdk.utils.ShapeLoader;
import com.dy.sdk.utils.ThemeUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;
import org.json.JSONObject;

public class SendAppraiseDialog extends Dialog implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {
    private View rootView;
    private Button bt_send;
    private EditText ed_content;
    private RadioButton ra_zan, ra_y, ra_c;
    /**
     * Vote sent with a publish. It changes only when a radio becomes checked, so it keeps the last
     * choice. It starts at PRAISE, which matches the hint set in init.
     */
    private int send_type = PRAISE;
    /**
     * isAutoDismiss defaults to true, so a click dismisses as soon as the request is issued,
     * before any reply arrives.
     */
    private boolean isAutoDismiss = true, isAutoClear = false;//这两个变量是控制，点击send后是否自动消失和自清理。
    /**
     * Server ids of the sent comment record and of its single content entry. They are filled by
     * setUpdateId or by a successful publish, and upDateAppraise sends them.
     */
    private String appraiseArrId, appraiseId;

    Gson gson;
    /**
     * Base address that is joined directly to "usr/api/..." with no separator, so it must end with
     * a slash.
     */
    private String htttHead;
    /**
     * Sent as the token query parameter on both the publish and the update endpoint.
     */
    private String token;
    private String uid;
    private String targetId; //对方id
    //两个竖屏和横屏的按钮选择器区别
    private boolean isPortrait;

    /**
     * Fallback text: setText replaces an empty content with this value, and a successful update
     * stores the new text here.
     */
    String UpDatacontent = "";

    public void setUpDatacontent(String upDatacontent) {
        UpDatacontent = upDatacontent;
    }

    public String getUpDatacontent() {
        return UpDatacontent;
    }

    /**
     * Vote values. They are sent as scores.vote and map to rb1, rb2 and rb3 in that order.
     */
    private final static int PRAISE = 1;
    private final static int GENERAL = 2;
    private final static int STEP = 3;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getTargetId() {
        return targetId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    /**
     * Must finish before initView reads isPortrait. The starting hint matches the default PRAISE
     * vote.
     */
    private void init() {
        int orientation = this.getContext().getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Log.i("info", "landscape");//横屏
            rootView = View.inflate(getContext(), R.layout.layout_landscape_appraise, null);
            isPortrait = false;
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            isPortrait = true;
            Log.i("info", "portrait");//竖屏
            rootView = View.inflate(getContext(), R.layout.item_send_dialog, null);
        }
        initView();
        ed_content.setHint(getContext().getString(R.string.YouPointAPraiseOh));
    }


    /**
     * The whole view tree is built here rather than in onCreate, so setText, setIsShowTest and the
     * view getters work before show. The type defaults to course.
     */
    public SendAppraiseDialog(Context context, final String Vid, final String htttHead, final String token, final String uid) {
        this(context, R.style.BottomDialog);
        targetId = Vid;
        this.htttHead = htttHead;
        this.token = token;
        this.uid = uid;
        gson = new Gson();
        this.type = TYPE_COURSE;
        init();
        Log.e("url:", CConfigUtil.getAddress("appraise") + "");
    }

    /**
     * In the publish body these become "course" and "live". Any other value leaves the body type
     * unset.
     */
    public static final int TYPE_COURSE = 1;
    public static final int TYPE_LIVE = 2;
    private int type;

    /**
     * 这个tyoe是用来判断当前是在直播还是课程的
     *
     * @param context
     * @param Vid
     * @param token
     * @param type
     */
    public SendAppraiseDialog(Context context, final String Vid, final String token, int type) {
        // Takes the base address from CConfigUtil and an empty uid, then overrides the course
        // default with the given type.
        this(context, Vid, CConfigUtil.getAddress("appraise"), token, "");
        this.type = type;
    }

    private SendAppraiseDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    private SendAppraiseDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        init();
    }

    private boolean isShowText;

    /**
     * The flag is inverted. Passing true makes the inputs editable with a commit label and sets
     * isShowText false. Passing false disables every input, labels the button cancel, and makes
     * the next click only dismiss, provided isAutoDismiss is set.
     */
    public void setIsShowTest(boolean is) {
        if (is) {
            isShowText = false;
        } else {
            isShowText = true;
        }
        if (!is) {
            ra_c.setEnabled(false);
            ra_zan.setEnabled(false);
            ra_y.setEnabled(false);
            ed_content.setEnabled(false);
            bt_send.setText(getContext().getString(R.string.cancel));
        } else {
            ra_c.setEnabled(true);
            ra_zan.setEnabled(true);
            ra_y.setEnabled(true);
            ed_content.setEnabled(true);
            bt_send.setText(getContext().getString(R.string.commit));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // rootView was already inflated by the constructor.
        setContentView(rootView);
    }

    private void initView() {
        setDialogFillWindow();
        bt_send = (Button) rootView.findViewById(R.id.btSend);
        ed_content = (EditText) rootView.findViewById(R.id.ed_content);

        ShapeLoader shape = ShapeLoader.getInstance();
        // The eight-value radius array leaves the first four values at zero and rounds the last
        // four by 20dp. The pressed state is white and the normal state is light grey.
        Drawable selectDrawable = shape.getRectConnerBackground(Color.parseColor("#ffffffff"), new float[]{0, 0, 0, 0, ScreenUtil.dip2px(getContext(), 20), ScreenUtil.dip2px(getContext(), 20), ScreenUtil.dip2px(getContext(), 20), ScreenUtil.dip2px(getContext(), 20)});
        Drawable normalDrawable = shape.getRectConnerBackground(Color.parseColor("#ffF7F9FC"), new float[]{0, 0, 0, 0, ScreenUtil.dip2px(getContext(), 20), ScreenUtil.dip2px(getContext(), 20), ScreenUtil.dip2px(getContext(), 20), ScreenUtil.dip2px(getContext(), 20)});
        SelectorLoader select = SelectorLoader.getInstance();
        Drawable pressDrawable = select.getPressStateSelectorDrawable(selectDrawable, normalDrawable);

        ra_zan = (RadioButton) rootView.findViewById(R.id.rb1);
        ra_y = (RadioButton) rootView.findViewById(R.id.rb2);
        ra_c = (RadioButton) rootView.findViewById(R.id.rb3);
        ra_zan.setOnCheckedChangeListener(this);
        ra_y.setOnCheckedChangeListener(this);
        ra_c.setOnCheckedChangeListener(this);

        bt_send.setOnClickListener(this);
        ed_content.addTextChangedListener(new MTextWatcher());
        // Portrait uses the pressed-state selector. Landscape swaps in the blue drawable only
        // under the teach theme and otherwise keeps the layout's background.
        if (isPortrait) {
            bt_send.setBackgroundDrawable(pressDrawable);
        } else {
            if (ThemeUtil.isTeach(getContext())) {
                bt_send.setBackgroundResource(R.drawable.select_send_appraise_button_blue);
            }
        }
    }

    public EditText getEdTextContent() {
        return ed_content;
    }

    public Button getBtSend() {
        return bt_send;
    }

    public RadioButton getRa1() {
        return ra_zan;
    }

    public RadioButton getRa2() {
        return ra_y;
    }

    public RadioButton getRa3() {
        return ra_c;
    }


    public String getContent() {
        return ed_content.getText().toString();
    }

    /**
     * isSetText makes the text watcher skip its length cut for this one change, so content longer
     * than the limit is kept whole.
     */
    public void setContent(String content) {
        isSetText = true;
        ed_content.setText(content);
        ed_content.setSelection(ed_content.getText().length());
    }


    /**
     * toggleSoftInput flips the keyboard state rather than forcing it open. The hide branch runs
     * only when isSoftKeyBoardShowing reports true.
     */
    private void showOrHideSoftInput(boolean isShow, View view) {
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (isShow) {
                view.requestFocus();
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            } else if (isSoftKeyBoardShowing(view)) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    /**
     * imm.isActive() with no argument reports whether any view is active in the input method, not
     * whether the keyboard is visible.
     */
    public boolean isSoftKeyBoardShowing(View edit) {
        boolean result = false;
        InputMethodManager imm = (InputMethodManager) edit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            result = true;
        }
        return result;
    }

    /**
     * Called from initView after isPortrait is set, so the animation follows the orientation.
     */
    private void setDialogFillWindow() {
        Window window = getWindow();
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        // 设置Dialog的动画
        if (isPortrait)
            window.setWindowAnimations(R.style.AnimBottom);
        else {
            window.setWindowAnimations(R.style.send_appraise_landscape_animation);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Unchecking events match no branch, so setting the other two buttons false re-enters this
        // listener without effect. Setting the tapped button true again is a no-op. Each checked
        // branch also swaps the hint text.
        int id = buttonView.getId();
        if (id == R.id.rb1 && isChecked) {
            ra_zan.setChecked(true);
            ra_y.setChecked(false);
            ra_c.setChecked(false);
            send_type = PRAISE;
            ed_content.setHint(getContext().getString(R.string.YouPointAPraiseOh));

        } else if (id == R.id.rb2 && isChecked) {
            ra_zan.setChecked(false);
            ra_y.setChecked(true);
            ra_c.setChecked(false);
            ed_content.setHint(getContext().getString(R.string.GeneralCourse));
            send_type = GENERAL;
        } else if (id == R.id.rb3 && isChecked) {
            ra_zan.setChecked(false);
            ra_y.setChecked(false);
            ra_c.setChecked(true);
            ed_content.setHint(getContext().getString(R.string.ThinkOfCourseTooBad));
            send_type = STEP;
        }
    }


    @Override
    public void onClick(View v) {
        // In the editable state a click submits and then locks the field through setText. In the
        // read-only state a click acts only as cancel.
        if (!isShowText) {
            loadData();
            // Whitespace-only text becomes "", so setText falls back to UpDatacontent. Example: "
            // " with UpDatacontent "" leaves the field editable in update mode with the radios
            // disabled.
            String s = ed_content.getText().toString().trim().equals("") ? "" : ed_content.getText().toString();
            // Runs right after the request is issued, not after a reply. With the text "ok" it
            // disables the inputs and labels the button cancel.
            setText(send_type, s, false);
        } else {
            if (isAutoDismiss) {
                dismiss();
            }
        }
        // Runs after setText, so it empties whatever setText wrote. The watcher is not flagged for
        // this change, but an empty text passes its length check anyway.
        if (isAutoClear) {
            ed_content.setText("");
        }
    }

    public void setOnClickAutoDismiss(boolean is) {
        isAutoDismiss = is;
    }

    public void setOnClickAutoClear(boolean is) {
        isAutoClear = is;
    }

    private void loadData() {
        // In update mode, blank text is refused with a toast, and the early return skips the
        // dismiss. onClick still calls setText afterwards.
        if (isUpdata) {
            if (ed_content.getText().toString().equals("") || ed_content.getText().toString().trim().equals("")) {
                CToastUtil.toastShort(getContext(), getContext().getString(R.string.updateAppraiseContentNotNone));
                return;
            } else {
                upDateAppraise();
            }
        } else {
            sendAppraise();
        }
        // The dialog may close here while the request is still pending. The callbacks still show
        // their toasts and call setText.
        if (isAutoDismiss) {
            dismiss();
        }
    }

    /**
     * 更新已发出的评论内容
     */
    private void upDateAppraise() {
        String url = htttHead + "usr/api/updateComment?token=" + token;
        final UpdateAppraise entity = new UpdateAppraise();
        List<UpdateAppraise.ContentsEntity> list = new ArrayList<>();
        UpdateAppraise.ContentsEntity contentsEntity = new UpdateAppraise.ContentsEntity();
        contentsEntity.setCid(appraiseId);
        String content = ed_content.getText().toString();
        contentsEntity.setText(content);
        // The body names the record by appraiseArrId and its one content by appraiseId. Both must
        // already be set, either by setUpdateId or by an earlier successful publish.
        entity.setId(appraiseArrId);
        list.add(contentsEntity);
        entity.setContents(list);
        String data = gson.toJson(entity);
        try {
            // The callback captures the text, vote and id at send time, so later edits do not
            // change what it restores. An exception while starting the request is only logged: no
            // toast appears and the field is not restored.
            H.doPostData(url, data, new UpdataHCall(content, send_type, appraiseId));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * The record id comes first and the content id second, which is the reverse of the field
     * declaration order.
     */
    public void setUpdateId(String appraiseArrId, String appraiseId) {
        this.appraiseId = appraiseId;
        this.appraiseArrId = appraiseArrId;
    }

    private void sendAppraise() {
        String url = htttHead + "usr/api/publishComment?token=" + token;
        SendAppraiseEntity entity = new SendAppraiseEntity();
        SendAppraiseEntity.ContentsEntity contentsEntity = new SendAppraiseEntity.ContentsEntity();
        // The raw text is sent unchanged, even when it is empty or only whitespace.
        contentsEntity.setText(ed_content.getText().toString());

        List<SendAppraiseEntity.ContentsEntity> list = new ArrayList<>();
        list.add(contentsEntity);
        entity.setContents(list);
        SendAppraiseEntity.ScoresEntity scoresEntity = new SendAppraiseEntity.ScoresEntity();
        scoresEntity.setVote(send_type);
        entity.setScores(scoresEntity);
        if (TYPE_LIVE == type) {
            entity.setType("live");
        } else if (TYPE_COURSE == type) {
            entity.setType("course");
        }
        entity.setTarget(targetId);
        String data = gson.toJson(entity);
        try {
            // The callback keeps the sent text and vote so a failure can put them back.
            H.doPostData(url, data, new HCall(ed_content.getText().toString(), send_type));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Order matters here. Checking a radio fires onCheckedChanged, which sets send_type and the
     * hint. setIsShowTest re-enables the radios, and only then does setRadioButtonEnabed set their
     * final state. A vote outside 1..3 leaves the radios untouched. Example: setText(2, "", false)
     * with UpDatacontent "" gives an editable field, disabled radios, update mode, and send_type
     * 2.
     */
    public void setText(int vote, String content, boolean ischangeEnabed) {
        if (content.equals("")) {
            content = UpDatacontent;
        }
        if (vote == PRAISE) {
            ra_zan.setChecked(true);
        } else if (vote == GENERAL) {
            ra_y.setChecked(true);

        } else if (vote == STEP) {
            ra_c.setChecked(true);
        }
        // Content that is still empty after the fallback always reopens the field. Otherwise
        // ischangeEnabed decides.
        if (content.equals("")) {
            setIsShowTest(true);
        } else {
            setIsShowTest(ischangeEnabed);
        }
        // Update mode is entered only when the content is empty and editing is not requested. With
        // ischangeEnabed true the dialog stays in publish mode and the radios are re-enabled.
        if (content == null || (content.equals("") && !ischangeEnabed)) {
            setRadioButtonEnabed(false);
            isUpdata = true;
        } else {
            isUpdata = false;
            if (!ischangeEnabed) {
                setRadioButtonEnabed(false);
            } else {
                setRadioButtonEnabed(true);
            }
        }
        // Flags this programmatic change so the watcher does not cut it.
        isSetText = true;
        ed_content.setText(content);
        ed_content.setSelection(ed_content.getText().toString().length());
    }

    private void setRadioButtonEnabed(boolean is) {
        ra_c.setEnabled(is);
        ra_y.setEnabled(is);
        ra_zan.setEnabled(is);
    }

    /**
     * One-shot flag that the next afterTextChanged consumes and clears.
     */
    boolean isSetText;

    /**
     * Chooses updateComment over publishComment in loadData. Only setText writes it.
     */
    boolean isUpdata;

    /**
     * Set true after a successful update.
     */
    boolean isUpdataContent;

    class MTextWatcher implements TextWatcher {
        boolean isTrue;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        int start;

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Records where the latest change began; afterTextChanged compares it with the limit
            // minus one.
            this.start = start;
        }

        @Override
        public void afterTextChanged(Editable s) {
            int count = s.length();
            // Text written by setText or setContent skips the cut once.
            if (isSetText) {
                isSetText = false;
            } else {
                // Example with a limit of 100: pasting 130 characters at index 0 gives start 0,
                // which is not 99, so delete(100, 130) leaves 100 characters. The delete re-enters
                // this watcher, which then sees 100 characters and clears isTrue.
                if (count > MAX_CONETNE_LENGHT) {
                    // When the change began at index limit-1, nothing is cut and isTrue is set, so
                    // later cuts start one character further and the text keeps limit+1
                    // characters.
                    if (start != MAX_CONETNE_LENGHT - 1) {
                        int start = isTrue ? MAX_CONETNE_LENGHT + 1 : MAX_CONETNE_LENGHT;
                        s.delete(start, s.length());
                    } else {
                        isTrue = true;
                    }
                } else {
                    isTrue = false;
                }
            }

        }
    }

    class HCall extends HCallback.HCacheCallback {

        String content;
        int vote;

        public HCall(String content, int vote) {
            this.content = content;
            this.vote = vote;
        }

        @Override
        public void onError(CBase pR, String pMsg, Throwable pErr) throws Exception {
            Toast.makeText(getContext(), getContext().getString(R.string.pubiishFailure), Toast.LENGTH_SHORT).show();
            // Restoring with ischangeEnabed true, for example setText(2, "hi", true), re-enables
            // the inputs with a commit label in publish mode so the user can resend.
            setText(vote, content, true);
        }

        @Override
        public void onSuccess(CBase pR, HResp pRsp, String pData) throws Exception {
            try {
                if (pData == null) {
                    Toast.makeText(getContext(), getContext().getString(R.string.pubiishFailure), Toast.LENGTH_SHORT).show();
                    setText(vote, content, true);
                } else {
                    SendAppraiseReplyBean entity = gson.fromJson(pData, SendAppraiseReplyBean.class);
                    if (entity.getCode() == 0) {
                        // Stores the ids for a later update. get(0) needs at least one content
                        // entry. An empty list or missing data throws, lands in the catch, and is
                        // restored as a failure.
                        appraiseArrId = entity.getData().getId();
                        appraiseId = entity.getData().getContents().get(0).getCid();
                        // When the server echoes empty text, the dialog switches to update mode so
                        // the next click edits this comment.
                        if (entity.getData().getContents().get(0).getText().equals("")) {
                            setText(vote, "", false);
                        }
                        Toast.makeText(getContext(), getContext().getString(R.string.appraiseSendOk), Toast.LENGTH_SHORT).show();
                        // The raw reply is broadcast under APPRAISE_KEY. Receivers tell a publish
                        // from an update by the absence of the UPDATA_STR prefix.
                        Intent intent = new Intent(SENDAPPRAISEDIALOG_BROADCAST_ACTION);
                        intent.putExtra(APPRAISE_KEY, pData);
                        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                        if (isAutoDismiss) {
                            dismiss();
                        }
                    } else {
                        // 301 means the login has failed and 3 means a reply already exists. Every
                        // non-zero code restores the sent text for a retry.
                        if (entity.getCode() == 301) {
                            Toast.makeText(getContext(), getContext().getString(R.string.loginFailure), Toast.LENGTH_SHORT).show();
                        } else if (entity.getCode() == 3) {
                            Toast.makeText(getContext(), getContext().getString(R.string.alerdayReply), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getContext(), getContext().getString(R.string.pubiishFailure), Toast.LENGTH_SHORT).show();
                        }
                        setText(vote, content, true);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(getContext(), getContext().getString(R.string.pubiishFailure), Toast.LENGTH_SHORT).show();
                setText(vote, content, true);
            }
        }

    }

    class UpdataHCall extends HCallback.HCacheCallback {

        String content;
        int vote;
        String appraiseId;

        public UpdataHCall(String content, int vote, String appraiseId) {
            this.content = content;
            this.vote = vote;
            this.appraiseId = appraiseId;
        }

        @Override
        public void onError(CBase pR, String pMsg, Throwable pErr) throws Exception {
            Toast.makeText(getContext(), getContext().getString(R.string.pubiishFailure), Toast.LENGTH_SHORT).show();
            restoreContent();
        }

        /**
         * setText(vote, "", false) falls back to UpDatacontent. If that is empty, the field
         * becomes editable in update mode with the radios disabled. The attempted text is then
         * written back with the cursor at the end. This second write is not flagged, so the length
         * cut applies to it.
         */
        private void restoreContent() {
            setText(vote, "", false);
            ed_content.setText(content);
            ed_content.setSelection(content.length());
        }

        @Override
        public void onSuccess(CBase pR, HResp pRsp, String pData) throws Exception {
            try {
                if (pData == null) {
                    // A null body also takes the restore path.
                    Toast.makeText(getContext(), getContext().getString(R.string.appraiseSendOk), Toast.LENGTH_SHORT).show();
                    restoreContent();
                } else {
                    JSONObject json = new JSONObject(pData);
                    int code = json.getInt("code");
                    if (code == 0) {
                        // A successful update makes the new text the fallback for later empty
                        // setText calls.
                        isUpdataContent = true;
                        UpDatacontent = content;
                        Toast.makeText(getContext(), getContext().getString(R.string.appraiseSendOk), Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(SENDAPPRAISEDIALOG_BROADCAST_ACTION);
                        // Example: content "nice" and appraiseId "c1" give "[!update]:nice:c1:"
                        // followed by the reply. The content is not escaped, so a colon inside it
                        // adds a field.
                        intent.putExtra(APPRAISE_KEY, UPDATA_STR + ":" + content + ":" + appraiseId + ":" + pData);
                        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                    } else if (code == 301) {
                        Toast.makeText(getContext(), getContext().getString(R.string.loginFailure), Toast.LENGTH_SHORT).show();
                        restoreContent();
                    } else {
                        Toast.makeText(getContext(), getContext().getString(R.string.pubiishFailure), Toast.LENGTH_SHORT).show();
                        restoreContent();
                    }
                }
            } catch (Exception e) {
                // Here only a toast is shown; the field is not restored.
                e.printStackTrace();
                Toast.makeText(getContext(), getContext().getString(R.string.pubiishFailure), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 编辑框最长字符
     */
    private int MAX_CONETNE_LENGHT = 100;

    /**
     * A new limit applies from the next user edit. Text already in the field is not trimmed.
     */
    public void setMaxCountLenght(int maxCountLenght) {
        MAX_CONETNE_LENGHT = maxCountLenght;
    }

    public int getMaxCountLenght() {
        return MAX_CONETNE_LENGHT;
    }

    /**
     * Name of the extra that carries the reply in both broadcasts.
     */
    public static final String APPRAISE_KEY = "appraise_key";
    /**
     * Prefix that marks update payloads, as opposed to the raw publish reply.
     */
    public static final String UPDATA_STR = "[!update]";
    /**
     * Sent through LocalBroadcastManager, so only receivers registered with that manager in this
     * process get it.
     */
    public static final String SENDAPPRAISEDIALOG_BROADCAST_ACTION = "sendAppraiseBroadcast";

    @Override
    public void show() {
        super.show();
        // The fullscreen flag is set after super.show, once the window is showing.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (!isPortrait) {
            Window window = getWindow();
            // Landscape spans the full width at the top with a zero offset;
            // onWindowAttributesChanged applies the edited attributes.
            WindowManager.LayoutParams wl = window.getAttributes();
            wl.x = 0;
            wl.y = 0;
            wl.width = WindowManager.LayoutParams.MATCH_PARENT;
            wl.height = WindowManager.LayoutParams.WRAP_CONTENT;

            window.setGravity(Gravity.TOP);
            onWindowAttributesChanged(wl);
        }
        // Clearing these flags lets the edit field take input-method focus inside the dialog
        // window.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        // The keyboard is opened only in the editable state.
        if (!isShowText) {
            showOrHideSoftInput(true, ed_content);
        }
    }
}
