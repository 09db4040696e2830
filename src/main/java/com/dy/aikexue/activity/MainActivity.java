/*
 * Hosts three bottom-tab fragments in one container, covering the screen with a splash view while
 * a user record is loaded from local storage or created through anonymous registration. Fragment
 * changes go through showFragment, which pushes onto a stack whose top is the visible fragment,
 * and fragmentBack, which pops non-tab fragments on Back. Registration failures show a reload
 * view; tapping it retries initUsr and the first fragment's network request. The static
 * JUMP_TO_FRAGMENT lets other code queue a tab switch that onResume performs once.
 */
package com.dy.aikexue.activity;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.dy.aikexue.BaseApp;
import com.dy.aikexue.R;
import com.dy.aikexue.UsrController;
import com.dy.aikexue.beans.UserBean;
import com.dy.aikexue.beans.UserData;
import com.dy.aikexue.fragment.FirstMainFragment;
import com.dy.aikexue.fragment.MyExamFragement;
import com.dy.aikexue.fragment.UserFragment;
import com.dy.aikexue.receiver.ConnectionChangeReceiver;
import com.dy.aikexue.view.RedPointView;
import com.dy.loader.AppStarter;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.Stack;

import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;

public class MainActivity extends Activity implements View.OnClickListener {

    /**
     * Equals the second tab's view id, so assigning it to JUMP_TO_FRAGMENT makes onResume open the
     * exam tab through onClick_Jump.
     */
    public static final int JUMP_TO_MYEXAM_FRAGMENT = R.id.iv_btn2;
	/**
	 * Created hidden in initView over the second tab; being static, it is reachable without a
	 * reference to this activity.
	 */
	public static RedPointView imgPoint = null;
	/**
	 * -1 means no pending jump; any other value is consumed once in onResume and then reset.
	 */
	public static int JUMP_TO_FRAGMENT = -1;

	private Button testImg = null;

	public Fragment firstMainFragment;
	public Fragment userFragment;
	public Fragment myexamFragment;
	public Fragment CurFragment;

	private FragmentManager fragmentManager = getFragmentManager();

	/**
	 * Top is the fragment on screen; entries below are hidden, not removed, unless replaced with
	 * bDestroy.
	 */
	private Stack<Fragment> fragmentStack = new Stack<Fragment>();
	/**
	 * Read by fragmentBack: true removes the popped fragment, false only hides it.
	 */
	public boolean destroyCurFragment = false;

	private SimpleDraweeView buttomBtn1;
	private SimpleDraweeView buttomBtn2;
	private SimpleDraweeView buttomBtn3;

	public View reload;
	public View splash;
	/**
	 * Same object as this, used from inside the anonymous network callbacks.
	 */
	private MainActivity activity;
	public ConnectionChangeReceiver netStatusReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

		BaseApp.mainActivity = this;
		activity = this;
		//设置状态栏背景
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		setContentView(R.layout.activity_main);
		reload = findViewById(R.id.reload);
		splash = findViewById(R.id.rl_splash);
		// An empty stack makes the first showFragment take the add branch for the home fragment.
		fragmentStack.clear();
		// The splash stays visible until delay() or finishGetUsr hides it; initView must run
		// before the reload listener can cast firstMainFragment.
		showSplash();
		initUsr();
		initView();

		IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		netStatusReceiver = new ConnectionChangeReceiver();
		// Unregistered in onDestroy.
		registerReceiver(netStatusReceiver, filter);
		reload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Retries registration and reloads the home fragment's data.
				initUsr();
				((FirstMainFragment) firstMainFragment).startNetWorkRequest();
			}
		});
	}

	public void showSplash(){
		splash.setVisibility(View.VISIBLE);
		reload.setVisibility(View.GONE);
	}
	public void finishGetUsr(){
		splash.setVisibility(View.GONE);
	}
	public void showReload(){
		reload.setVisibility(View.VISIBLE);
	}
	private void initView() {

		buttomBtn1 = (SimpleDraweeView) this.findViewById(R.id.iv_btn1);
		buttomBtn2 = (SimpleDraweeView) this.findViewById(R.id.iv_btn2);
		buttomBtn3 = (SimpleDraweeView) this.findViewById(R.id.iv_btn3);

		buttomBtn1.setOnClickListener(this);
		buttomBtn2.setOnClickListener(this);
		buttomBtn3.setOnClickListener(this);

		firstMainFragment = new FirstMainFragment();
		userFragment = new UserFragment();
		myexamFragment = new MyExamFragement();

		// Stack is empty here, so the home fragment is added and pushed; selectBtn(0) then
		// highlights the first tab.
		showFragment(firstMainFragment, false,null);
		selectBtn(0);

		imgPoint = new RedPointView(this, buttomBtn2);
		imgPoint.setSizeContent(10);
		imgPoint.setColorContent(Color.WHITE);
		imgPoint.setColorBg(Color.RED);
		imgPoint.setPosition(Gravity.RIGHT, Gravity.TOP);
		imgPoint.hide();
	}

	@Override
	protected void onResume() {
		super.onResume();


		// Runs after the tab fragments exist, since onCreate precedes onResume.
		if(JUMP_TO_FRAGMENT!=-1)
		{
			onClick_Jump(JUMP_TO_FRAGMENT);
			JUMP_TO_FRAGMENT = -1;
		}

	}

	/**
	 * 显示指定的Fragment
	 */
	public void showFragment(Fragment fragment, boolean bDestroy,Bundle bundle) {
		// Example: stack [home], tap third tab: home is hidden, user is added, stack [home, user];
		// tap first tab: user hidden, home shown because isAdded, stack [home, user, home]. Asking
		// for the fragment already on top changes nothing but CurFragment.
		if (fragment == null) {
			return;
		}

		if (fragmentStack == null) {
			return;
		}

		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();

		if (fragmentStack.isEmpty()) {// 初始显示第一个

			fragmentTransaction
					.add(R.id.fragment_container, fragment)
					.commit();
			fragmentStack.push(fragment);

		} else {

			Fragment rawFragment = fragmentStack.peek();
			CurFragment = fragment;

			if (fragment != rawFragment) {
				if(bundle != null)
					fragment.setArguments(bundle);
				// With bDestroy the previous fragment is removed and popped, so Back cannot return
				// to it.
				if (bDestroy) {
					fragmentTransaction.remove(rawFragment);
					fragmentStack.pop();
				} else {
					fragmentTransaction.hide(rawFragment);
				}

				// A fragment already in the container is only shown again, keeping its state.
				if (!fragment.isAdded()) {
					fragmentTransaction.add(R.id.fragment_container,
							fragment)
							.commit();

				} else {
					fragmentTransaction.show(fragment).commit();
				}

				fragmentStack.push(fragment);
			}

		}
	}

	/**
	 * 返回
	 */
	public boolean fragmentBack() {
		// Returns false, letting onBackPressed finish the activity, when the stack has fewer than
		// two entries or its top is a tab fragment. Example: [home, detail] pops detail, shows
		// home, highlights tab 0 and returns true.
		if (fragmentStack != null && fragmentStack.size() >= 2) {
			Fragment curFragment = fragmentStack.peek();
			if (curFragment == firstMainFragment || curFragment == userFragment || curFragment == myexamFragment) {
				return false;
			} else {
				fragmentStack.pop();

				FragmentTransaction fragmentTransaction = fragmentManager
						.beginTransaction();
				if (destroyCurFragment)
					fragmentTransaction.remove(curFragment);

				else {
					fragmentTransaction.hide(curFragment);
				}
				// The new top decides which tab icon is highlighted before it is shown.
				curFragment = fragmentStack.peek();
				if (curFragment == firstMainFragment) {
					selectBtn(0);
				} else if (curFragment == userFragment) {
					selectBtn(2);
				}else if(curFragment == myexamFragment){
					selectBtn(1);
				}
				fragmentTransaction.show(curFragment).commit();
			}
		} else {
			return false;
		}
		return true;
	}

	@Override
	public void onClick(View v) {
		onClick_Jump(v.getId());
	}

	private void onClick_Jump(int idOfView) {
		switch (idOfView) {
		case R.id.iv_btn1:
			showFragment(firstMainFragment, false,null);
			selectBtn(0);
			break;
		case R.id.iv_btn2:
			showFragment(myexamFragment, false,null);
			selectBtn(1);
			break;
		case R.id.iv_btn3:
			showFragment(userFragment, false,null);
			selectBtn(2);
			break;

		default:
			break;
		}
	}

	/**
	 * Starts at -1 so the first selectBtn(0) is not skipped.
	 */
	int lastBtnIndex = -1;

	private void selectBtn(int index) {

		// Repeated selection of the same tab skips resetting the backgrounds.
		if (lastBtnIndex == index)
			return;

		lastBtnIndex = index;
		// All three icons are reset to the unselected image before the chosen one is set.
		buttomBtn1.setBackgroundResource(R.drawable.fine_up_3x);
		buttomBtn2.setBackgroundResource(R.drawable.experience_up_3x);
		buttomBtn3.setBackgroundResource(R.drawable.mine_up_3x);

		switch (index) {
		case 0:
			buttomBtn1.setBackgroundResource(R.drawable.fine_down_3x);
			break;
		case 1:
			buttomBtn2.setBackgroundResource(R.drawable.experience_down_3x);
			break;
		case 2:
			buttomBtn3.setBackgroundResource(R.drawable.mine_down_3x);
		default:
			break;
		}

	}



	/**
	 * The Handler is bound to the looper of the calling thread, so finishGetUsr runs there 3500 ms
	 * later; both successful paths of initUsr hide the splash this way.
	 */
	private void delay() {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				finishGetUsr();
			}
		}, 3500);
	}

	private void initUsr() {

		final UsrController uCtr = new UsrController(this);
		Log.d("mainactivity", "提取本地的用户信息  ---开始");
		final UserData u = new UserData(activity);
		String uData = u.getUserData();
		// An empty stored string means no user record, which triggers anonymous registration.
		if (uData.isEmpty()) {
			Log.i("mainactivity", "本地用户信息为空，开始匿名注册");
			H.doGet(BaseApp.getMetaData("ssoUrl") + "/sso/api/createAuto?login=1&source=ANDROID",new HCallback.HCacheCallback(){
									@Override
									public void onSuccess(CBase c, HResp res, String data) throws Exception {
										Log.d("mainactivity", "register data ----received"); // the answer holds the token
										UserBean userBean = uCtr.parsingUsrJson(data);
										Log.i("mainactivity", "userBean code = " + userBean.getCode());
										// Any non-zero code leaves the splash in place and exposes
										// the reload view.
										if (userBean.getCode() != 0) {// 返回的数据里 code返回0 才是表示数据是正确的。才对其进行解析
											Log.i("mainactivity", "login re code are not 0,code="+userBean.getCode());
											Toast.makeText(activity, "初始化信息失败失败", Toast.LENGTH_SHORT).show();
											showReload();
										}else{
											userBean.assign();
											// A false result from storing the parsed user also
											// ends in the reload view.
											boolean isok = u.setData(userBean, data, true);
											if(isok == false){
												Log.i("mainactivity", "用户信息解析出错");
												Toast.makeText(activity, "初始化信息失败", Toast.LENGTH_SHORT).show();
												showReload();
											}else{
												//设置登录时间
												long loginTime = System.currentTimeMillis();
												// Stored so a later launch can measure the login's
												// age against the five-day limit.
												u.setLoginTime(loginTime);
												delay();
												// Marks the user tab visible only when both activity
												// and its fragment exist.
												if(activity!= null && activity.userFragment!=null)
													activity.userFragment.setUserVisibleHint(true);
											}
										}
									}

									@Override
									public void onError(CBase c, String cache, Throwable err) throws Exception {
										Log.e("mainactivity", "error " + err.toString());
										Toast.makeText(activity, "请检查你的网络",Toast.LENGTH_SHORT).show();
										// Network failures show the reload view without hiding the
										// splash.
										showReload();
									}

								}
			);
		} else {
			// The stored record holds the token and personal data, so only the fields below are
			// logged.
			Log.i("mainactivity", "本地用户信息为：");
			Log.i("mainactivity", "id" + u.getID());
			Log.i("mainactivity", "token " + (u.getToken() == null ? "null" : "***"));
			Log.i("mainactivity", "nickname " + u.getNickname());
			Log.i("mainactivity", "phone " + (u.getPhone().isEmpty() ? "" : "***"));
			Log.i("mainactivity", "sex" + u.getSex());
			Log.i("mainactivity", "account " + u.getAccount());

			if(u.getIsAnonymous()){
				Log.i("mainactivity", "判断是否是匿名注册在用户，并判断token是否过期");
				long now = System.currentTimeMillis();
				// 1000*60*60*24*5 = 432,000,000 ms, five days, which still fits in an int before
				// widening to long.
				long time = 1000 * 60 * 60 * 24 * 5;
				if (now - u.getLoginTime() > time) {
					Log.i("mainactivity", "用户token是5天前的，需要重新登录，获取新的token");
					// Expired anonymous logins trigger uCtr.Login(); delay() below runs in both
					// cases.
					uCtr.Login();
				}else{
					Log.i("mainactivity", "用户token是5天之内的的，不需要需要重新登录");
				}
			}

			delay();
		}
	}

	@Override
	public void onBackPressed() {
		// fragmentBack returning false means there is no inner page to go back to.
		if(fragmentBack()==false){
			finish();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The null check covers a destroy before the receiver was created.
		if(netStatusReceiver != null)
			unregisterReceiver(netStatusReceiver);
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(newBase);
		// Runs during attachBaseContext, before onCreate, using the application context.
		AppStarter.start(getApplicationContext());
	}
}
