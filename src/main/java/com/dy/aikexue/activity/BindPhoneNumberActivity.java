/*
 * Lets a logged-in user bind a phone number through SMS verification. Releasing the get-code
 * button validates the number, swaps the button for a 60-second countdown and calls doGetPhoneMsg.
 * Releasing the confirm button validates number and code, hides the keyboard and calls
 * doGetSendMsg. Each request runs on a new thread, builds a GET URL from the "ssoUrl" metadata and
 * maps the numeric code of the Gson-parsed reply to a dialog or toast. A successful bind stores
 * the phone in UserData, refreshes the main activity's user fragment when present, and closes the
 * screen.
 */
package com.dy.aikexue.activity;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dy.aikexue.BaseApp;
import com.dy.aikexue.R;
import com.dy.aikexue.Utils.MD5;
import com.dy.aikexue.Utils.PhoneAndVtfCheck;
import com.dy.aikexue.beans.FeedBackBean;
import com.dy.aikexue.beans.UserBean;
import com.dy.aikexue.beans.UserData;
import com.dy.aikexue.dialog.SimpleDialog;
import com.dy.aikexue.view.StrokeTextView;
import com.google.gson.Gson;

import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;

//绑定手机号
public class BindPhoneNumberActivity extends AppCompatActivity {
    /**
     * Holds this instance, set in onCreate, so anonymous listeners and worker threads can pass the
     * activity to UserData and BaseApp.
     */
    private BindPhoneNumberActivity activity;
    private RelativeLayout back;//返回按钮
    private StrokeTextView strokeCountDown;//读秒
    private Button identifyCode_get;//获取验证码
    private Button yes;//确认提交

    //手机号和验证码输入框
    private EditText phoneNumber_input;
    private EditText identifyCode_input;

    /**
     * Countdown length in seconds; the timer total is derived from it as COUNT_DOWN * 1000 ms.
     */
    private final static int COUNT_DOWN = 60;//读秒时间
    private final static String defaultPrefixURL = "http://sso.dev.example/tlogin/api";

    /**
     * Seconds left on screen; reset to COUNT_DOWN per request and decremented once per timer tick,
     * shown as for example "59s".
     */
    private int countDown;//读秒显示的值
    /**
     * Written by both worker threads from the input box; the bind success branch saves this value
     * into UserData.
     */
    private String phoneNum;//输入框里输入的手机号

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, otherwise requesting the window feature fails.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        // Assigned before initView so every listener created there can already use it.
        activity = this;
        setContentView(R.layout.activity_bind_phone_number);
        initView();
    }

    //初始化控件
    private void initView() {

        StrokeTextView strokeBindPhoneText = (StrokeTextView) findViewById(R.id.bpn_bindPhone_text);
        strokeBindPhoneText.setStrokeColorAndWith(Color.parseColor("#247561"), 4);//绑定手机号字样

        TextView otherLoginText = (TextView) findViewById(R.id.bpn_otherLoginText);//其他登录方式信息字样
        BaseApp.setFont(otherLoginText);

        strokeCountDown = (StrokeTextView) findViewById(R.id.bpn_countDown);//读秒
        strokeCountDown.setStrokeColorAndWith(Color.parseColor("#3D3D3D"), 3);

        TextView phoneNum_text = (TextView) findViewById(R.id.bpn_phoneNumber_text);//手机号输入框字样
        BaseApp.setFont(phoneNum_text);

        TextView identifyCode_text = (TextView) findViewById(R.id.bpn_identifyCode_text);//验证码输入框字样
        BaseApp.setFont(identifyCode_text);

        //输入框
        phoneNumber_input = (EditText) findViewById(R.id.pn_phoneNum_input);
        BaseApp.setFont(phoneNumber_input);

        identifyCode_input = (EditText) findViewById(R.id.pn_identifyCode_input);
        BaseApp.setFont(identifyCode_input);

        //返回按钮
        back = (RelativeLayout) findViewById(R.id.pn_touch_back);
        //获取验证码按钮
        identifyCode_get = (Button) findViewById(R.id.pn_identifyCode_get);
        BaseApp.setFont(identifyCode_get);

        //确认按钮
        yes = (Button) findViewById(R.id.pn_yes);

        //获取验证码按钮点击事件
        identifyCode_get.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {//按下
                    identifyCode_get.setBackgroundResource(R.drawable.verification_code_down_3x);
                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {//抬起
                    identifyCode_get.setBackgroundResource(R.drawable.verification_code_3x);
                    //判断手机号输入框是否是空或有错误
                    if (PhoneAndVtfCheck.checkPhone(BindPhoneNumberActivity.this, phoneNumber_input.getText().toString())) {
                        identifyCode_input.requestFocus();
                        strokeCountDown.setVisibility(View.VISIBLE);
                        // The button stays hidden until the timer's onFinish, so no second code
                        // request can start during the countdown.
                        identifyCode_get.setVisibility(View.INVISIBLE);
                        //向服务器请求发送短信验证码
                        doGetPhoneMsg();

                        countDown = COUNT_DOWN;//要读的秒
                        strokeCountDown.mySetText(countDown + "s");
                        //计时器
                        new CountDownTimer(countDown * 1000, 1 * 1000) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                                countDown--;
                                strokeCountDown.mySetText(countDown + "s");
                            }

                            @Override
                            public void onFinish() {
                                // Clears the countdown text and brings the get-code button back so
                                // a new code can be requested.
                                strokeCountDown.mySetText(null);
                                identifyCode_get.setVisibility(View.VISIBLE);
                                strokeCountDown.setVisibility(View.INVISIBLE);
                            }
                        }.start();

                    }


                }
                // Returning false leaves the touch unconsumed, so the view's default handling
                // still receives it.
                return false;
            }
        });


        //确认提交按钮点击事件
        yes.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {//按下
                    yes.setBackgroundResource(R.drawable.confirm_btn_down_3x);
                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {//抬起
                    yes.setBackgroundResource(R.drawable.confirm_btn_3x);
                    //判断手机号和验证码输入框是否是空或有错误
                    if (PhoneAndVtfCheck.checkPhoneAndCode(BindPhoneNumberActivity.this, phoneNumber_input.getText().toString(), identifyCode_input.getText().toString())) {
                        // Hides the soft keyboard attached to the touched button's window before
                        // the request goes out.
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                        //向服务器发送手机短信验证码是否通过请求
                        doGetSendMsg();
                    }

                }
                return false;
            }
        });

        //返回按钮
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    //接口功能
    //1请求验证码短信接口
    public void doGetPhoneMsg() {
        // The request is started from a new thread rather than directly inside the touch handler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                phoneNum = phoneNumber_input.getText().toString();
                // The sign is MD5.md5 of this exact string. The URL carries the same mobile value
                // and types=bind beside it, so field order and values here must match the URL
                // below.
                String strToMd5 = "key=YOUR_SIGN_KEY&mobile=" + phoneNum + "&types=bind";
                String getMd5 = MD5.md5(strToMd5);//生成sign
                if (getMd5 != null && getMd5 != "") {//Md5生成不为空和空字符
                    // If the "ssoUrl" metadata is missing, no request is sent and the user sees
                    // nothing.
                    String defaultUrl = BaseApp.getMetaData("ssoUrl");
                    if (defaultUrl != null && defaultUrl != "") {
                        String url = defaultUrl + "/tlogin/api/sendMessage?mobile=" + phoneNum + "&types=bind&sign=" + getMd5;
                        H.doGet(url, new HCallback.HCacheCallback() {
                            @Override
                            public void onSuccess(CBase c, HResp res, String data) throws Exception {
                                System.out.println("请求验证码短信的data:" + data);
                                if (data != null && !data.equals("")) {
                                    // Only a non-empty reply is parsed; an empty reply is silently
                                    // ignored.
                                    UserBean userBean = parsingUserJson(data);

                                    String showMsg = null;//Toast显示的信息
                                    // Code 0 shows a success toast. Codes 1, 2, 3, 4, 7, 10 and 13
                                    // show a dialog with their message. Any other code shows
                                    // nothing.
                                    switch (userBean.getCode()) {
                                        case 0:
                                            Toast.makeText(BindPhoneNumberActivity.this, "获取验证码请求发送成功", Toast.LENGTH_LONG).show();
                                            break;
                                        case 1:
                                            showMsg = "服务器错误";
                                            break;
                                        case 2:
                                            showMsg = "手机号码错误";
                                            break;
                                        case 3:
                                            showMsg = "手机已绑定";
                                            break;
                                        case 4:
                                            // Parameter and signature errors also log the whole
                                            // response object for diagnosis.
                                            Log.d("参数错误", (res).toString());
                                            showMsg = "参数错误";
                                            break;
                                        case 7:
                                            showMsg = "验证码已发送，请稍后再试";
                                            break;
                                        case 10:
                                            showMsg = "验证码错误";
                                            break;
                                        case 13:
                                            Log.d("签名错误", (res).toString());
                                            showMsg = "签名错误";
                                            break;
                                        default:
                                            break;
                                    }

                                    if (showMsg != null) {
                                        SimpleDialog dialog = new SimpleDialog(BindPhoneNumberActivity.this, showMsg);
                                        dialog.show();
                                    }

                                }
                            }

                            @Override
                            public void onError(CBase c, String cache, Throwable err) throws Exception {
                                System.out.println("err:" + err);

                                // Any request failure ends in this network-error dialog, whatever
                                // the cause.
                                SimpleDialog dialog = new SimpleDialog(BindPhoneNumberActivity.this, "请求验证码短信失败，请检查网络设置");
                                dialog.show();
                            }
                        });

                    }
                }

            }
        }).start();
    }

    //2判断短信验证码是否通过请求接口
    public void doGetSendMsg() {
        // Reads both inputs on the worker thread, then sends the bind request with the stored
        // login token.
        new Thread(new Runnable() {
            @Override
            public void run() {
                phoneNum = phoneNumber_input.getText().toString();
                final String pcode = identifyCode_input.getText().toString();
                // UserData built from the activity supplies the token here and later stores the
                // bound phone on success.
                final UserData u = new UserData(activity);

                String token = u.getToken();
                String defaultUrl = BaseApp.getMetaData("ssoUrl");
                if (defaultUrl != null && defaultUrl != "") {
                    // Without a token no request is sent; the user is only told, on the UI thread,
                    // to log in again.
                    if (token != null && !token.equals("")) {
                        String url = defaultUrl + "/tlogin/api/bindPhone?source=ANDROID&pcode=" + pcode + "&phone=" + phoneNum + "&token=" + token + "&t=Bind";
                        H.doGet(url, new HCallback.HCacheCallback() {
                            @Override
                            public void onSuccess(CBase c, HResp res, String data) throws Exception {
                                System.out.println("验证绑定手机验证码是否通过的data:" + data);
                                if (data != null && !data.equals("")) {
                                    FeedBackBean feedBackBean = parsingFeedBackJson(data);

                                    String showMsg = null;
                                    // Code 0 binds and closes the screen, and code 6 logs the user
                                    // off through BaseApp. Other listed codes show a dialog, and
                                    // unlisted codes do nothing.
                                    switch (feedBackBean.code) {
                                        case 0:
                                            // Stores the number read at the start of this request,
                                            // not whatever is in the input box now.
                                            u.setPhone(phoneNum);
                                            // The main activity may be gone, so its user fragment
                                            // is refreshed only when the reference is set.
                                            if(BaseApp.mainActivity != null)
                                            BaseApp.mainActivity.userFragment.setUserVisibleHint(true);
                                            Toast.makeText(BindPhoneNumberActivity.this, "绑定成功", Toast.LENGTH_SHORT).show();;
                                            // Closes the screen after the toast; no dialog follows
                                            // because showMsg is still null.
                                            finish();
                                            break;
                                        case 1:
                                            showMsg = "参数错误";
                                            break;
                                        case 2:
                                            showMsg = "绑定或改绑失败";
                                            break;
                                        case 3:
                                            showMsg = "用户已绑定手机";
                                            break;
                                        case 4:
                                            showMsg = "手机已被绑定";
                                            break;
                                        case 5:
                                            showMsg = "验证码有误";
                                            break;
                                        case 6:
                                            // Leaves showMsg null, so the log-off handling is the
                                            // only feedback for this code.
                                            BaseApp.showLogOff(activity);
                                            break;
                                        case 7:
                                            showMsg = "就绑定手机填写错误";
                                            break;
                                        case 8:
                                            showMsg = "手机填写错误或已验证成功";
                                            break;
                                        case 9:
                                            showMsg = "验证码错误";
                                            break;
                                        case 11:
                                            showMsg = "验证成功但登录失败";
                                            break;
                                        default:
                                            break;
                                    }

                                    if (showMsg != null) {
                                        SimpleDialog dialog = new SimpleDialog(BindPhoneNumberActivity.this, showMsg);
                                        dialog.show();
                                    }

                                }
                            }

                            @Override
                            public void onError(CBase c, String cache, Throwable err) throws Exception {
                                System.out.println("err:" + err);
                                // Any failure of the bind request shows this network-error dialog.
                                SimpleDialog dialog = new SimpleDialog(BindPhoneNumberActivity.this, "发送验证码失败，请检查网络设置");
                                dialog.show();
                            }
                        });

                    } else {
                        // Toast 只能在主线程显示
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(BindPhoneNumberActivity.this, "您的账户登录已失效，请重新登录", Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                }

            }
        }).start();
    }


    //接口的反馈信息
    public FeedBackBean parsingFeedBackJson(String data) {
        // Null is turned into an empty string. Gson returns null for empty input, so a caller
        // passing null or "" gets null back.
        if (data == null) {
            data = "";
        }

        Gson gson = new Gson();
        return gson.fromJson(data, FeedBackBean.class);
    }

    //获取的验证码
    public UserBean parsingUserJson(String data) {
        // Same null handling as parsingFeedBackJson, but parses into UserBean for the SMS request
        // reply.
        if (data == null) {
            data = "";
        }

        Gson gson = new Gson();
        return gson.fromJson(data, UserBean.class);

    }
}
