/*
 * Shows an exam order's price, discount and coupon state, lets the user pick Alipay or WeChat,
 * asks the server to create the order, and hands the returned signed payload to the chosen payment
 * SDK. onCreateView reads the user and the ExamOrderBean from the host intent and fills the views.
 * The confirm button runs invokePay, then getOrderRequestURL, then H.doGet with getPayCallBack,
 * and finally handlePayCallBack. Alipay runs on a worker thread and posts its result back to the
 * main looper. WeChat's outcome comes back through the static wxPayStaus, which checkWxpayResult
 * reads in onResume. The selected coupon lives in the CouponModel singleton and is read both for
 * the displayed price and the request URL.
 */
package com.dy.aikexue.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.dy.aikexue.BaseApp;
import com.dy.aikexue.R;
import com.dy.aikexue.activity.BindPhoneNumberActivity;
import com.dy.aikexue.activity.PayComfirmActivity;
import com.dy.aikexue.beans.AlipayResult;
import com.dy.aikexue.beans.CouponDetail;
import com.dy.aikexue.beans.ExamOrderBean;
import com.dy.aikexue.beans.UserData;
import com.dy.aikexue.model.CouponModel;
import com.dy.aikexue.view.StrokeTextView;
import com.dy.aikexue.wxapi.WXPayEntryActivity;
import com.dy.aikexue.wxapi.WXReq;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Acts as the single click listener for every view registered in initView, and expects its host to
 * be PayComfirmActivity, which it casts to and calls for success and failure reporting.
 */
public class PayFragment extends Fragment implements  View.OnClickListener{

	private static final Logger L = LoggerFactory.getLogger(PayFragment.class);
	
	private ExamOrderBean mExamOrder;
	private RelativeLayout mAlipyLayout;
	private RelativeLayout mWechatLayout;
	private RelativeLayout mBankcardLayout;
	private RelativeLayout mCouponLayout;
	private LinearLayout mBindphoneTip;

	private View mAlipayRadioBt;
	private View mWechatRadioBt;
	private View mBankcardRadioBt;
	private TextView mBindPhoneTvBt;

	private Button mConfirmBt;
	private View mBackButton;

	private StrokeTextView mTitleTv;
	private SimpleDraweeView mExamImage;
	private TextView mExamTitleTv;
	private TextView mExamCountTv;
	private TextView mExamFileSizeTv;
	private StrokeTextView mExamFavor;
	private StrokeTextView mExamPrice;
	private TextView mCouponCount;

	private TextView mAlipayTv;
	private TextView mWxpayTv;
	private TextView mBankpayTv;
	private TextView mCouponTv;
	private TextView mBindphoneTipTv;
	
	private final int PAY_TYPE_WEIXIN = 1;
	private final int PAY_TYPE_ALI = 2;
	
	/**
	 * Stays -1 until setOneRadioChecked picks Alipay or WeChat; while it matches neither constant,
	 * invokePay does nothing.
	 */
	private int mPayTypeNow = -1;
	private PayComfirmActivity payComfirmActivity;
	
	//微信支付状态
	public enum WxPayStaus{
		NO_ORDER, 
		WAITING, 
		SUCCESS, 
		FAIL
	};
	public static WxPayStaus wxPayStaus = WxPayStaus.NO_ORDER;

	/**
	 * Every clickable layout routes to onClick; the bank card row is clickable but
	 * setOneRadioChecked turns it away with a toast.
	 */
	private void initView( View rootView){
		mAlipyLayout = (RelativeLayout) rootView.findViewById(R.id.relayout_pay_alipay);
		mWechatLayout = (RelativeLayout) rootView.findViewById(R.id.relayout_pay_wechat);
		mBankcardLayout = (RelativeLayout) rootView.findViewById(R.id.relayout_pay_bankcard);
		mCouponLayout = (RelativeLayout) rootView.findViewById(R.id.relayout_pay_coupon);
		mBindphoneTip  = (LinearLayout) rootView.findViewById(R.id.relayout_pay_bind_phone_tip);
		
		mAlipayRadioBt = rootView.findViewById(R.id.rbt_pay_alipay);
		mWechatRadioBt = rootView.findViewById(R.id.rbt_pay_wechat);
		mBankcardRadioBt = rootView.findViewById(R.id.rbt_pay_bankcard);	
		mBindPhoneTvBt = (TextView) rootView.findViewById(R.id.tv_pay_to_bind_phone);
		
		mConfirmBt = (Button) rootView.findViewById(R.id.bt_pay_comfirm);
		mBackButton = rootView.findViewById(R.id.bt_pay_goback);
		mTitleTv = (StrokeTextView) rootView.findViewById(R.id.tv_pay_title);
		mExamImage = (SimpleDraweeView) rootView.findViewById(R.id.iv_pay_exam_image);
		mExamTitleTv = (TextView) rootView.findViewById(R.id.tv_pay_exam_title);
		mExamCountTv = (TextView) rootView.findViewById(R.id.tv_pay_exam_count);
		mExamFileSizeTv = (TextView) rootView.findViewById(R.id.tv_pay_exam_filesize);
		mExamFavor = (StrokeTextView) rootView.findViewById(R.id.tv_pay_favor);
		mExamPrice = (StrokeTextView) rootView.findViewById(R.id.tv_pay_exam_price);
		mCouponCount = (TextView) rootView.findViewById(R.id.tv_pay_coupon_count);
		
		mAlipayTv = (TextView) rootView.findViewById(R.id.tv_pay_alipay_title);
		mWxpayTv = (TextView) rootView.findViewById(R.id.tv_pay_wxpay_title);
		mBankpayTv = (TextView) rootView.findViewById(R.id.tv_pay_bankpay_title);
		mCouponTv = (TextView) rootView.findViewById(R.id.tv_pay_coupon_title);
		mBindphoneTipTv = (TextView) rootView.findViewById(R.id.tv_pay_bind_phone_long_tip);
		
		mAlipyLayout.setOnClickListener(this);
		mWechatLayout.setOnClickListener(this);
		mBankcardLayout.setOnClickListener(this);
		mCouponLayout.setOnClickListener(this);
		mBindPhoneTvBt.setOnClickListener(this);
		mConfirmBt.setOnClickListener(this);
		mBackButton.setOnClickListener(this);
		mTitleTv.setStrokeColorAndWith(Color.parseColor("#345F16"), 3);
		BaseApp.setFont(mExamTitleTv);
		BaseApp.setFont(mCouponCount);
		BaseApp.setFont(mAlipayTv);
		BaseApp.setFont(mWxpayTv);
		BaseApp.setFont(mBankpayTv);
		BaseApp.setFont(mCouponTv);
		BaseApp.setFont(mBindphoneTipTv);
		BaseApp.setFont(mBindPhoneTvBt);
		
		mExamPrice.setStrokeColorAndWith(Color.parseColor("#4B3422"), 3);
		mExamFavor.setStrokeColorAndWith(Color.parseColor("#4B3422"), 3);
		BaseApp.setFont(mExamFavor);
		BaseApp.setFont(mExamPrice);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_pay, container, false);		
		// A host that is not PayComfirmActivity fails here with a ClassCastException.
		payComfirmActivity = (PayComfirmActivity)getActivity();
		initView(rootView);
		// Must run before initValueForView, which dereferences mExamOrder.eInfo without a null
		// check.
		getExtraDataFromActivity();
		if (mExamOrder == null) { // 用户或订单缺失：已提示，关闭页面
			getActivity().finish();
			return rootView;
		}
		initValueForView();
		
		// The meta-data app id replaces the static WXAPPID only when non-empty, and this has to
		// happen before registerApp below uses it.
		String key = BaseApp.getMetaData("WxPayAPPID");
		if (!TextUtils.isEmpty(key)) {
			WXPayEntryActivity.WXAPPID = key;
		}
		
		mIWXAPI = WXAPIFactory.createWXAPI(getActivity(), null);
		mIWXAPI.registerApp(WXPayEntryActivity.WXAPPID);
		return rootView;
	}	
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Refreshes state that may have changed while another screen was on top: the coupon picked
		// in the selection fragment, the phone bound in BindPhoneNumberActivity, and the WeChat
		// payment status.
		UserData userData = new UserData(getActivity());
		setCouponSelected();
		showBindPhoneTip("" + userData.getPhone());
		checkWxpayResult();
	}	
	
	/**
	 * Posts to the main looper so it can be called from any thread and still touch views.
	 */
	public void updateCouponlist(){
		mHandle.post(new Runnable() {
			public void run() {
				setCouponSelected();
			}
		});
		
	}
	
	//根据微信支付状态显示支付结果
	private void checkWxpayResult(){
		// Each handled case resets the status to NO_ORDER so a result is reported only once;
		// WAITING at resume means no result was recorded and is treated as a failure; SUCCESS
		// leaves the confirm button unclickable.
		switch(wxPayStaus){
		case WAITING:
			payComfirmActivity.puchaseFail();
			wxPayStaus = WxPayStaus.NO_ORDER;
			setComfirmBtClickable(true);
			break;
		case SUCCESS:
			payComfirmActivity.purchaseSucceed();
			wxPayStaus = WxPayStaus.NO_ORDER;	
			break;
		case FAIL:
			payComfirmActivity.puchaseFail();
			wxPayStaus = WxPayStaus.NO_ORDER;		
			setComfirmBtClickable(true);
			break;
	    default:
			break;				
		}
	}
	
	/**
	 * With an empty user id only a toast is shown and mExamOrder stays null, so onCreateView
	 * finishes the activity; a missing token only warns, and the empty token later makes
	 * getOrderRequestURL return "".
	 */
	private void getExtraDataFromActivity() {
		UserData userData = new UserData(getActivity());
		if (userData.getID().isEmpty()) {
			L.debug("userBean is null");
			showArgumentError();
		}else{
			mExamOrder = null;
			Bundle bundle = getActivity().getIntent().getExtras();
			if (bundle != null){
				mExamOrder = (ExamOrderBean) bundle.getSerializable("exam_order_data");
			}
			
			if (null == mExamOrder) {
				L.debug("mExamOrder is null");
				showArgumentError();
				getActivity().finish();
				return;
			}
		
			if (TextUtils.isEmpty(userData.getToken())) {
				L.debug("token is null");
				showTokenNull();
			}
			
			mExamOrder.token = userData.getToken();
		}
	}
	
	/**
	 * The coupon count starts at 0 here and is overwritten by setCouponSelected in onResume; the
	 * initial radio comes from payTypeSelected, which also sets mPayTypeNow.
	 */
	private void initValueForView() {
		UserData userData = new UserData(getActivity());
		showExamTitle(mExamOrder.eInfo.title);
		showExamFileSize(mExamOrder.eInfo.fileSize);
		showExamPrice(mExamOrder.eInfo.price, mExamOrder.eInfo.favor);
		showExamFavor(mExamOrder.eInfo.favor);
		showExamImage(mExamOrder.eInfo.image);
		showExamCount(mExamOrder.eInfo.count);
		showCouponCount(0);
		showBindPhoneTip("" + userData.getPhone());
		setOneRadioChecked(payTypeSelected);
	}

	/**
	 * Without a selected coupon it shows how many valid coupons exist and the plain price; with
	 * one it folds the coupon's price into the discount.
	 */
	private void setCouponSelected() {
	
		CouponDetail mCoupon =  CouponModel.getInstance().getmSelectedCoupon();
		if (mExamOrder == null) return;
		if ( null == mCoupon  )  {
			showCouponCount(CouponModel.getInstance().getValidCouponCount());
			showExamPrice(mExamOrder.eInfo.price, mExamOrder.eInfo.favor);
			showExamFavor(mExamOrder.eInfo.favor);
		}else{
			updataPriceAndFavor(mExamOrder.eInfo.price, mExamOrder.eInfo.favor, 
					CouponModel.getInstance().getmSelectedCoupon().price);
		}	
	}
	
	/**
	 * Example: price 30, favor 5, coupon 10 gives a total discount of 15, so "待支付:¥15.00" and a
	 * discount of 15. With a coupon of 30 the total is 35, which exceeds 30, so the price shows
	 * 0.00 and the discount is capped at 30.
	 */
	private void updataPriceAndFavor( float price, float favor, float couponPrice){
		L.debug("updataPriceAndFavor, prive: {}, favor: {}, couponPrice: {}", price, favor, couponPrice);
		showHowMuchFavorSelected(couponPrice);		
		showExamPrice(price, (favor + couponPrice) );
		showExamFavor(  (favor + couponPrice) > price ? price : (favor + couponPrice));
	}

	@Override
	public void onClick(View view) {
		// The three payment rows share one branch, and setOneRadioChecked decides which are
		// accepted.
		switch (view.getId()) {
		case R.id.relayout_pay_alipay:
		case R.id.relayout_pay_wechat:
		case R.id.relayout_pay_bankcard:
			setOneRadioChecked(view.getId());
			break;
		case R.id.relayout_pay_coupon:
			payComfirmActivity.showSecectFragment();			
			break;
		case R.id.tv_pay_to_bind_phone: {
			Intent intent = new Intent(getActivity(),
					BindPhoneNumberActivity.class);
			startActivity(intent);
			}break;
		case R.id.bt_pay_comfirm:
			invokePay();
			break;
		case R.id.bt_pay_goback:
			getActivity().onBackPressed();
			break;
		default:
			break;

		}
	}
	
	private IWXAPI mIWXAPI;
	private WXReq mWXReq;
	/**
	 * WeChat installation is checked before any server call, so no order is created when the app
	 * is missing.
	 */
	private void invokePay() {
		if(mPayTypeNow  == PAY_TYPE_WEIXIN){
			if (!mIWXAPI.isWXAppInstalled()) {
				showToast("请先安装微信客户端");
				return;
			}
			invokeWxPay();
		} else if(mPayTypeNow == PAY_TYPE_ALI){
			invokeAliPay();		
		}
	}

	/**
	 * Returns "" when the payHost meta-data or the token is missing, and callers treat "" as an
	 * account error. Otherwise it builds akxUrl + "/usr/api/createExamOrder?host=H&eid=E&token=T",
	 * plus "&cid=C" when a coupon with an id is selected; the caller appends the pay parameter.
	 */
	private String getOrderRequestURL(){
		String url="";		
		if (TextUtils.isEmpty(BaseApp.getMetaData("payHost") )){
			url = "";
		} else if (TextUtils.isEmpty(mExamOrder.token)) {
			url = "";
		}else {
			url =  BaseApp.getMetaData("akxUrl")+ "/usr/api/createExamOrder?host=" 
			+ BaseApp.getMetaData("payHost") 
			+ "&";
			url += "eid=" + mExamOrder.eid
			+ "&token=" + mExamOrder.token;				
			CouponDetail coupon =  CouponModel.getInstance().getmSelectedCoupon();
			if (coupon != null && !TextUtils.isEmpty(  coupon._id ) ){			
				url += "&cid=" + coupon._id;
			}
		}
		return url;
	}

	//支付宝支付
	private void invokeAliPay(){	
		String url = getOrderRequestURL();
		if (url.equals("")) {
			showTokenNull();
		} else {
			url = url + "&pay=2";   
			// The token is replaced with asterisks so it does not appear in the log.
			L.debug("Alipay order request : {}", url.replace(mExamOrder.token, "***"));
			// The button stays unclickable until getPayCallBack answers, so a second tap cannot
			// start a duplicate order.
			setComfirmBtClickable(false); // 下单期间不可再次确认
			H.doGet( url,  getPayCallBack);
		}
	}
	
	//微信支付
	private void invokeWxPay(){		
		String url = getOrderRequestURL();
		if (url.equals("")) {
			showTokenNull();
			return;
		}
		
		url = url + "&pay=8";
		L.debug("WXPay order request : {}", url.replace(mExamOrder.token, "***"));
		setComfirmBtClickable(false); // 下单期间不可再次确认
		H.doGet(url, getPayCallBack);
	}
	
	/**
	 * Shared by both payment types; the sign field it reads depends on mPayTypeNow at the moment
	 * the response arrives.
	 */
	protected HCallback.HCacheCallback getPayCallBack = new HCallback.HCacheCallback() {

		@Override
		public void onError(CBase cBase, String s, Throwable throwable) throws Exception {
			setComfirmBtClickable(true); // 下单未成，可再次确认
			L.debug("request url : {}", cBase.toString());
			showArgumentError();
		}
		@Override
		public void onSuccess(CBase cBase, HResp hResp, String s) throws Exception {
			// Any response re-enables the button; handlePayCallBack disables it again only when a
			// non-empty sign is handed to an SDK.
			setComfirmBtClickable(true); // 交给支付时(handlePayCallBack)再禁用
			L.debug("getPayCallBack.onSuccess, s: {}" + s);
			try {			
				JSONObject resJson = new JSONObject(s);
				// Only code 0 continues to the payload; the coupon codes and 2 show their own
				// toasts, 301 logs the user off, and any other value shows the generic error.
				Object objExit = resJson.get("code");
				if (objExit != null && !TextUtils.isEmpty(objExit.toString())) {
					int code = Integer.parseInt(objExit.toString());
					boolean flag = false;
					switch (code) {
					case 0:
						flag = true;
						break;
					case 2:
						showToast("服务器错误");
						break;
					case 30:
						showToast("优惠券不存在");
						break;
					case 36:
						showToast("优惠券已使用过");
						break;
					case 35:
						showToast("优惠券已过期");
						break;
					case 301:
						BaseApp.showLogOff(payComfirmActivity.getApplicationContext());
						break;
					default:
						showArgumentError();
						break;
					}
					if (flag) {
						if (resJson.isNull("data")) {
							showArgumentError();
						} else {
							JSONObject dataObj = resJson.getJSONObject("data");
							// A "msg" inside data means the server settled the order without an
							// SDK step: "success" reports a purchase, and anything else reports
							// failure.
							if (!dataObj.isNull("msg")) {
								String msg = dataObj.getString("msg");
								if ("success".equals(msg)) {
									payComfirmActivity.purchaseSucceed();
								} else {
									payComfirmActivity.puchaseFail();
								}	
							} else {
								JSONObject order = dataObj.getJSONObject("order");
								if (null == order) {
									String msg = dataObj.getString("msg");
									if ("success".equals(msg)) {
										payComfirmActivity.purchaseSucceed();	
									}	 					
								} else {
									String ono = order.getString("ono");
									if (TextUtils.isEmpty(ono)) {
										showArgumentError();
									} else {
										// The server's order number is stored on the order bean
										// before payment starts.
										mExamOrder.ono = ono;
										String signStr;
										// Alipay reads "alipay_a" and WeChat reads "weixin_a";
										// with neither type selected it stops after the error
										// toast.
										if (mPayTypeNow == PAY_TYPE_ALI) {
											signStr = dataObj.getString("alipay_a");
										} else if (mPayTypeNow == PAY_TYPE_WEIXIN) {
											signStr = dataObj.getString("weixin_a");
										} else {
											showArgumentError();
											return;
										}
										handlePayCallBack(signStr);
									}
								}
							}
						}	
					}
				} else {
					showArgumentError();
				}	
			} catch (Exception e) {
				e.printStackTrace();
				showArgumentError();
			}
		}
	};	
	
	/**
	 * An empty payload does nothing, and the button stays clickable from onSuccess.
	 */
	private void handlePayCallBack(final String data) throws Exception {
		if (!TextUtils.isEmpty(data)) {
			setComfirmBtClickable(false);
			if (mPayTypeNow == PAY_TYPE_ALI) {
				L.debug("Alipay sign : {}", data);
				// PayTask.pay blocks until the Alipay flow ends, so it runs on a new thread and
				// posts its result to the main looper, because handleAlipayResult touches views.
				// The detach check happens only once, before paying.
				Runnable payRunnable = new Runnable() {
					@Override
					public void run() {
						if (getActivity() == null)
							return;

						PayTask alipay = new PayTask(getActivity());
						final String result = alipay.pay(data, true);
						Handler handler = new Handler(
								Looper.getMainLooper());
						handler.post(new Runnable() {
							@Override
							public void run() {
								handleAlipayResult(result);
							}
						});
					}
				};
				Thread payThread = new Thread(payRunnable);
				payThread.start();
			} else if (mPayTypeNow == PAY_TYPE_WEIXIN) {
				L.debug("Wxpay sign : {}", data);
				// The payload is parsed as JSON into WXReq. A true return from sendReq only means
				// the request was handed over, so the status becomes WAITING and the outcome is
				// read in onResume.
				mWXReq = new Gson().fromJson(data, WXReq.class);
				boolean isSuccess = mIWXAPI.sendReq(mWXReq.getWXPayReq());
				if (isSuccess) {
					showToast("正在跳转到微信");
					wxPayStaus =WxPayStaus.WAITING;
				} else {
					showToast("请求失败，请先安装或打开微信");					
					wxPayStaus = WxPayStaus.NO_ORDER;
					setComfirmBtClickable(true);
				}
			}
		}
	}


	/**
	 * An empty result counts as failure. Otherwise AlipayResult splits it, and resultStatus picks
	 * one of three branches; nothing happens if the fragment has detached.
	 */
	private void handleAlipayResult(String result) {
		if (TextUtils.isEmpty(result)) {
			((PayComfirmActivity) getActivity()).puchaseFail();
			showArgumentError();
		} else {
			AlipayResult payResult = new AlipayResult(result);
			String resultInfo = payResult.getResult();
			String resultStatus = payResult.getResultStatus();

			L.debug("ALIPAY, resultStatus : {}, resultInfo : {}", resultStatus, resultInfo);
			
			if (getActivity() != null) {
				// Only "9000" reports success. "8000" shows the confirming toast but still reports
				// failure to the activity and re-enables the button, and every other status
				// reports failure.
				if (TextUtils.equals(resultStatus, "9000")) {
					showPayResult(true);
					((PayComfirmActivity) getActivity()).purchaseSucceed();
				} else if (TextUtils.equals(resultStatus, "8000")) {
					showToast("支付结果确认中");
					((PayComfirmActivity) getActivity()).puchaseFail();
					setComfirmBtClickable(true);
				} else {
					((PayComfirmActivity) getActivity()).puchaseFail();
					showPayResult(false);
					setComfirmBtClickable(true);
				}
			}
		}
	}
	
	/**
	 * Silently skips the toast when the fragment is not attached to an activity.
	 */
	private void showToast(String s) {
		if (getActivity() != null
				&& getActivity().getApplicationContext() != null)
			Toast.makeText(getActivity().getApplicationContext(), s,
					Toast.LENGTH_SHORT).show();
	}

	private Handler mHandle = new Handler(Looper.getMainLooper());
	/**
	 * Defaults to the Alipay row id and feeds the first setOneRadioChecked call in
	 * initValueForView.
	 */
	private int payTypeSelected = R.id.relayout_pay_alipay;
	
	private void showExamTitle(String em) {
		if(em != null) 
			mExamTitleTv.setText(em);
		
	}
	
	private void showExamFileSize(String fileSize){
		if (fileSize != null) {
			mExamFileSizeTv.setText( fileSize);
		}
	}

	/**
	 * A negative price shows the error toast and reports failure; otherwise the amount due is
	 * price minus favor as formatted by getTruePrice.
	 */
	private void showExamPrice(float em, float favor) {
		L.debug("price and favor: {} , {}", em, favor);
		if (em < 0) {
			showArgumentError();
			L.debug("showExamPrice, price: {} ", em);
			((PayComfirmActivity) getActivity()).puchaseFail();
		} else {
			mExamPrice.setText( "待支付:"+"¥" + getTruePrice(em, favor) + " ");
		}
	}
	
	private void showExamFavor(float em){
		L.debug("showExamFavor: {}", em);	
		// A discount of zero or below hides the label entirely.
		if( em <= 0){
			mExamFavor.setVisibility(View.GONE);
		}else{
			mExamFavor.setVisibility(View.VISIBLE);
			mExamFavor.setText("(已优惠:¥" + getTruePrice(em, 0) + ")");
		}
		
	}
	
	private void showHowMuchFavorSelected( float em){
		mCouponCount.setText("已选择¥" +getTruePrice(em, 0 ) + "优惠券");		
	}

	private void showExamImage(String em) {
		if (!TextUtils.isEmpty(em)) {
			Uri coverUri = Uri.parse(em);
			mExamImage.setImageURI(coverUri);
		}
	}

	/**
	 * Only a negative count hides the label; zero still shows a count of 0.
	 */
	private void showExamCount(int em) {
		if (em < 0) {
			mExamCountTv.setVisibility(View.GONE);
		} else {
			mExamCountTv.setText("共" + em + "个实验");
		}
	}

	/**
	 * Zero clears the text instead of showing a count of 0.
	 */
	private void showCouponCount(int em) {
		if (em == 0) {
			mCouponCount.setText("");
		} else {
			mCouponCount.setText(em + "个优惠券可用");
		}
	}

	/**
	 * INVISIBLE, rather than GONE, keeps the tip's space in the layout when a phone is present.
	 */
	private void showBindPhoneTip(String em) {
		if (!TextUtils.isEmpty(em)) {
			mBindphoneTip.setVisibility(View.INVISIBLE);
		} else {
			mBindphoneTip.setVisibility(View.VISIBLE);
		}
	}

	
	/**
	 * For any other id, such as the bank card row, the radio backgrounds and mPayTypeNow stay as
	 * they were, and payTypeSelected is set to the Alipay id.
	 */
	private void setOneRadioChecked(int id) {
		payTypeSelected = id;
		if (id == R.id.relayout_pay_alipay) {
			mAlipayRadioBt.setBackgroundResource(R.drawable.pay_select_btn_3x);
			mWechatRadioBt.setBackgroundResource(R.drawable.pay_unselect_btn_3x);
			mPayTypeNow = PAY_TYPE_ALI;
		} else if (id == R.id.relayout_pay_wechat) {
			mAlipayRadioBt.setBackgroundResource(R.drawable.pay_unselect_btn_3x);
			mWechatRadioBt.setBackgroundResource(R.drawable.pay_select_btn_3x);
			mPayTypeNow = PAY_TYPE_WEIXIN;
		} else {
			showToast("银行卡支付暂不可用");
			payTypeSelected = R.id.relayout_pay_alipay;
		}
	}
	
	private void setComfirmBtClickable(boolean clickable){
		mConfirmBt.setClickable(clickable);	
	}

	//支付结果显示
	private void showPayResult(boolean isSuccess) {
		if (isSuccess) {
			showToast("支付成功");
		} else {
			showToast("支付失败");
		}
	}

	private void showArgumentError() {
		showToast("参数异常，请稍后再试");
	}

	private void showTokenNull() {
		showToast("账号异常，请退出重试");
	}

	/**
	 * Clamps to "0.00" when favor exceeds price; otherwise it formats the difference to two
	 * decimals, so 19.9 and 5 give "14.90".
	 */
	private String getTruePrice(final float price, float favor) {
		String rlt = "0.00";
		if (price < favor) {
			rlt = "0.00";
		} else {
			float em = price - favor;
			L.debug("getTruePrice: {}", em);
			rlt = String.format("%.2f", em);
		}
		return rlt;
	}	
}
