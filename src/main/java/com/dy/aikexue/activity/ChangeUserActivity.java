/*
 * Lets a user sign in to another account with a phone number and an SMS verification code.
 * Releasing the get-code button with a valid phone number calls doGetMsg, which sends a signed SMS
 * request, and starts a 60-second countdown that hides the button. Releasing the confirm button
 * with a valid phone and code hides the keyboard and calls doPostMsg, which posts the login. Both
 * requests build their URL from the "ssoUrl" metadata, parse the JSON reply through parsingJson
 * and turn its numeric code into a toast or dialog. A successful login is stored through UserData
 * and then the activity closes.
 */
package com.dy.aikexue.activity;

import android.content.Context;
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
import com.dy.aikexue.beans.UserBean;
import com.dy.aikexue.beans.UserData;
import com.dy.aikexue.dialog.SimpleDialog;
import com.dy.aikexue.view.StrokeTextView;
import com.google.gson.Gson;

import org.cny.awf.net.http.Args;
import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;

public class ChangeUserActivity extends AppCompatActivity {

    private Button yes;
    private Button identifyCode_get;
    private RelativeLayout back;
    private EditText phoneNumber_input;
    private EditText identifyCode_input;
    private StrokeTextView strokeCountDown;
    /**
     * Holds this instance so the network callbacks can use it as a Context; onCreate sets it
     * before initView installs any listener.
     */
    private ChangeUserActivity activity;

    /**
     * Overwritten by each request thread with whatever the phone input holds when that thread
     * runs.
     */
    private String  phoneNum;
    /**
     * Seconds left, shown on strokeCountDown; it is reset to COUNT_DOWN at each start and lowered
     * by one per timer tick.
     */
    private int     countDown;
    private static final int COUNT_DOWN = 60;

    private static final String defaultPrefixURL="http://sso.dev.example";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, so the no-title request comes
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The translucent status bar flag is only available from KitKat on, hence the version
        // check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        activity=this;
         setContentView(R.layout.activity_change_user);
        initView();
    }

    private void initView(){
        StrokeTextView stroke_change_user_text=(StrokeTextView) findViewById(R.id.cu_change_user_text);
        stroke_change_user_text.setStrokeColorAndWith(Color.parseColor("#247561"), 4);

        strokeCountDown=(StrokeTextView) findViewById(R.id.cu_countdown);
        strokeCountDown.setStrokeColorAndWith(Color.parseColor("#3D3D3D"),3);

        TextView stroke_phone_num=(TextView)findViewById(R.id.cu_phoneNumber);
        BaseApp.setFont(stroke_phone_num);
        TextView stroke_identify_code=(TextView)findViewById(R.id.cu_identifyCode);
        BaseApp.setFont(stroke_identify_code);
        TextView stroke_other_login_text=(TextView) findViewById(R.id.cu_otherLoginText);
        BaseApp.setFont(stroke_other_login_text);


        phoneNumber_input=(EditText)findViewById(R.id.cu_phoneNum_input);
        BaseApp.setFont(phoneNumber_input);
        identifyCode_input=(EditText)findViewById(R.id.cu_identifyCode_input);
        BaseApp.setFont(identifyCode_input);

        back=(RelativeLayout)findViewById(R.id.cu_touch_back);

        identifyCode_get=(Button)findViewById(R.id.cu_identifyCode_get);
        BaseApp.setFont(identifyCode_get);
        yes=(Button)findViewById(R.id.cu_yes);


        // A touch listener rather than a click listener: it shows the pressed image on down,
        // restores it and acts on up, and returning false leaves the event to other handling.
        identifyCode_get.setOnTouchListener(new View.OnTouchListener(){
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if(motionEvent.getAction()==MotionEvent.ACTION_DOWN){
                    identifyCode_get.setBackgroundResource(R.drawable.verification_code_down_3x);
                }else if(motionEvent.getAction()==MotionEvent.ACTION_UP){
                    identifyCode_get.setBackgroundResource(R.drawable.verification_code_3x);

                    // The request and countdown start only when checkPhone accepts the typed
                    // number; otherwise releasing the button just restores its image.
                    if(PhoneAndVtfCheck.checkPhone(ChangeUserActivity.this,phoneNumber_input.getText().toString())){

                        identifyCode_input.requestFocus();//将焦点定位到验证码输入框
                        strokeCountDown.setVisibility(View.VISIBLE);

                        // Hiding the button during the countdown blocks another request until
                        // onFinish shows it again.
                        identifyCode_get.setVisibility(View.INVISIBLE);
                        doGetMsg();
                        //倒计时——开始
                        countDown=COUNT_DOWN;
                        strokeCountDown.mySetText(countDown+"s");
                        // Runs for countDown*1000 = 60000 ms with 1000 ms ticks; the label comes
                        // from the countDown field, not from the millis passed to onTick, so it
                        // reads 60s, 59s and so on.
                        CountDownTimer countDownTimer = new CountDownTimer(countDown*1000,1000){
                            @Override
                            public void onTick(long l){
                                countDown--;
                                strokeCountDown.mySetText(countDown + "s");
                            }

                            @Override
                            public void onFinish() {
                                // At the end the text is cleared and the countdown label is
                                // swapped back for the get-code button.
                                strokeCountDown.mySetText(null);
                                identifyCode_get.setVisibility(View.VISIBLE);
                                strokeCountDown.setVisibility(View.INVISIBLE);
                            }


                        };
                        countDownTimer.start();
                        //倒计时——结束
                    }
                }
                return false;
            }
        });

        yes.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
                if(motionEvent.getAction()==MotionEvent.ACTION_DOWN){
                    yes.setBackgroundResource(R.drawable.confirm_btn_down_3x);
                }else if(motionEvent.getAction()==MotionEvent.ACTION_UP){
                    yes.setBackgroundResource(R.drawable.confirm_btn_3x);

                    // The keyboard is hidden and the login posted only when checkPhoneAndCode
                    // accepts both inputs.
                    if (PhoneAndVtfCheck.checkPhoneAndCode(ChangeUserActivity.this, phoneNumber_input.getText().toString(), identifyCode_input.getText().toString())) {
                        // 隐藏软键盘
                        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                        // Uses the touched view's window token to dismiss the soft keyboard.
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                        doPostMsg();
                    }
                }
                return false;
            }
        });
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Runs on a new thread: reads the phone number, computes an MD5 sign over the key, mobile and
     * types string, and GETs sendMessage only when both the sign and the "ssoUrl" metadata are
     * non-empty; if either is missing nothing is reported to the user.
     */
    public void doGetMsg(){
        new Thread(new Runnable() {
            @Override
            public void run() {
            phoneNum= phoneNumber_input.getText().toString();
            // The signed string fixes the order key, mobile, types; the mobile and types values
            // must match those sent in the query or the sign will not match.
            String strToMd5 = "key=YOUR_SIGN_KEY&mobile="+phoneNum+"&types=login";
            String getMd5= MD5.md5(strToMd5);
            if(getMd5!=null&& !getMd5.isEmpty())
            {
                String defaultUrl = BaseApp.getMetaData("ssoUrl");
                if (defaultUrl != null && !defaultUrl.isEmpty()){
                    // The query carries the same mobile and types=login that were signed, plus the
                    // computed sign.
                    String url = defaultUrl + "/tlogin/api/sendMessage?mobile=" + phoneNum + "&types=login&sign=" + getMd5;
                    H.doGet(url, new HCallback.HCacheCallback() {

                        @Override
                        public void onSuccess(CBase c, HResp res, String data) throws Exception {
                            System.out.println("data:" + data);
                            if (data != null && !data.isEmpty()) {
                                UserBean userBean = parsingJson(data);
                                String showMsg = null;
                                // Code 0 confirms with a toast, each listed error code sets a
                                // dialog message, and any other code shows nothing.
                                switch (userBean.getCode()) {
                                    case 0: Toast.makeText(ChangeUserActivity.this, "获取验证码请求发送成功", Toast.LENGTH_LONG).show(); break;
                                    case 1: showMsg = "服务器错误"; break;
                                    case 2: showMsg = "手机号码错误"; break;
                                    case 3: showMsg = "手机未绑定"; break;
                                    case 4: showMsg = "参数错误"; break;
                                    case 7: showMsg = "验证码已发送，请稍后再试"; break;
                                    case 10: showMsg = "验证码错误"; break;
                                    case 13: showMsg = "签名错误"; break;
                                }

                                if (showMsg != null) {
                                    SimpleDialog simpleDialog = new SimpleDialog(ChangeUserActivity.this, showMsg) ;
                                    simpleDialog.show();
                                }
                            }
                        }

                        @Override
                        public void onError(CBase c, String cache, Throwable err) throws Exception {
                                // Any failure is logged and a network-settings dialog is shown;
                                // the cache argument is not used.
                                Log.d("err:",err.toString());
                                SimpleDialog simpleDialog = new SimpleDialog(ChangeUserActivity.this, "请求验证码短信失败，请检查网络设置") ;
                                simpleDialog.show();
                        }
                    });
                }
            }

            }
        }).start();
    }

    /**
     * Runs on a new thread: reads the phone and code and, if "ssoUrl" is set, posts to loginByCode
     * with source, phone and pcode both in the query string and as form arguments.
     */
    public void doPostMsg(){
        new Thread(new Runnable() {
            @Override
            public void run() {
            phoneNum= phoneNumber_input.getText().toString();
            String pcode = identifyCode_input.getText().toString();
            String defaultUrl = BaseApp.getMetaData("ssoUrl");
            if (defaultUrl != null && !defaultUrl.isEmpty()) {
                String url = defaultUrl + "/sso/api/loginByCode?source=ANDROID&phone=" + phoneNum + "&pcode=" + pcode;
                H.doPost(url, Args.A("source", "ANDROID").A("phone", phoneNum).A("pcode", pcode), new HCallback.HCacheCallback() {
                    @Override
                    public void onSuccess(CBase c, HResp res, String data) throws Exception {
                        if (data != null && !data.isEmpty()) {
                            UserBean userBean = parsingJson(data);
                            String showMsg = null;

                            // Unlisted codes fall through with showMsg null and show nothing;
                            // codes 12 and 301 both open the log-off prompt instead of a dialog.
                            switch (userBean.getCode()) {
                                case 0:
                                    // assign runs before the nickname, token and id getters are
                                    // read below.
                                    userBean.assign();
                                    // Success counts only when nickname, token and id are all
                                    // non-empty; otherwise a failure toast is shown and the switch
                                    // breaks with no dialog.
                                    if (userBean.getNickName().isEmpty() || userBean.getToken().isEmpty() || userBean.getId().isEmpty()) {
                                        Toast.makeText(activity, "用户登录失败", Toast.LENGTH_SHORT).show();
                                    } else {
                                        long loginTime = System.currentTimeMillis();
                                        Log.i("changUserActivity", "loginTime：" + loginTime);
                                        UserData u = new UserData(activity);
                                        // The bean, the raw JSON reply and false are stored, then
                                        // the login time, both before finish.
                                        u.setData(userBean, data, false);
                                        u.setLoginTime(loginTime);
                                        Toast.makeText(ChangeUserActivity.this, "登录成功", Toast.LENGTH_LONG).show();
                                        finish();
                                        // Returning skips the dialog check below, since the
                                        // activity is closing.
                                        return;
                                    }
                                    break;
                                case 1: showMsg = "参数错误"; break;
                                case 2: showMsg = "手机号错误"; break;
                                case 3: showMsg = "登录失败"; break;
                                case 9: showMsg = "验证码错误"; break;
                                case 10: showMsg = "用户被禁用"; break;
                                case 11: showMsg = "用户被删除"; break;
                                case 13: showMsg = "需要先验证登陆手机"; break;
                                case 12:
                                case 301:
                                    BaseApp.showLogOff(ChangeUserActivity.this);
                                    break;
                            }

                            if (showMsg != null) {
                                SimpleDialog simpleDialog = new SimpleDialog(ChangeUserActivity.this, showMsg) ;
                                simpleDialog.show();
                            }
                        }
                    }

                    @Override
                    public void onError(CBase c, String cache, Throwable err) throws Exception {
                        SimpleDialog simpleDialog = new SimpleDialog(ChangeUserActivity.this, "手机验证登录失败，请检查网络设置") ;
                        simpleDialog.show();
                    }
                });
            }
            }
        }).start();
    }
    /**
     * A null input becomes an empty string before Gson maps the JSON onto UserBean.
     */
    public UserBean parsingJson(String data)
    {
        if(data==null){
            data="";
        }
        Gson gson = new Gson();
        return gson.fromJson(data,UserBean.class);
    }
}
