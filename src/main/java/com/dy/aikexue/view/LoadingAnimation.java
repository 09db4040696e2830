/*
 * A full-screen loading dialog with a frame animation and a stroked caption. createDialog builds
 * the dialog, stores it in a static field and returns it. The caption stroke, the animation and
 * the back-key handler are attached only when window focus changes, and always to the dialog
 * created last. StvThread cycles the caption text and depends on the caption found in that focus
 * callback.
 */
package com.dy.aikexue.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.dy.aikexue.R;

public class LoadingAnimation extends Dialog {

	private StrokeTextView stv_text;
	private static LoadingAnimation loadingAnimation;
	public LoadingAnimation(Context context) {
		super(context);
	}
	
	public LoadingAnimation(Context context,int theme){
		super(context, theme);
	}
	
	protected LoadingAnimation(Context context,
			boolean cancelable, OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}


	/**
	 * 监听返回键,关闭STV动画
	 */
	private static DialogInterface.OnKeyListener keylistener=new DialogInterface.OnKeyListener(){

		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			
			// Only the first back press (repeat count 0) dismisses the dialog and returns false.
			// Held-back repeats and all other keys return true and are consumed.
			if (keyCode==KeyEvent.KEYCODE_BACK&&event.getRepeatCount()==0) {
				Log.d("dfdfd", "djffsfd");
				if(loadingAnimation!=null){
					loadingAnimation.dismiss();
				}
				return false;
			}
			return true;
		}
	};
	/**
	 * 创建加载动画
	 */
	public static LoadingAnimation createDialog(Context context){
		
		loadingAnimation = new LoadingAnimation(context, R.style.Translucent_NoTitle_anim);//创建dialog
		
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Window dialogWindow = loadingAnimation.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();     //设置dialog的布局属性
		
		// The window takes the full display width and height, so the dialog covers the whole
		// screen.
		int width=windowManager.getDefaultDisplay().getWidth();		//宽度
		lp.width = width; // 宽度         
		lp.height = windowManager.getDefaultDisplay().getHeight(); //高度
		dialogWindow.setAttributes(lp);//将设置好的属性设置进去
		
		loadingAnimation.setCanceledOnTouchOutside(false);//设置按屏幕其他地方是否可让动画消失
		// Back cannot cancel the dialog on its own; the key listener attached on focus is what
		// dismisses it.
		loadingAnimation.setCancelable(false);//设置 按后退键是否可以取消动画
		loadingAnimation.setContentView(R.layout.dialog_loading_q);

		return loadingAnimation;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Runs on every focus change, gained or lost, so the animation start and listener setup
		// repeat each time.
		if(loadingAnimation!=null){
			stv_text=(StrokeTextView)loadingAnimation.findViewById(R.id.stv_loading_q_text);
			stv_text.setStrokeColorAndWith(Color.parseColor("#FFFFFF"), 2);
			ImageView iv_img=(ImageView)loadingAnimation.findViewById(R.id.iv_dialog_loading_img);
			AnimationDrawable animationDrawable=(AnimationDrawable)iv_img.getDrawable();
			animationDrawable.start();
			loadingAnimation.setOnKeyListener(keylistener);//设置back键监听
		}
	}

	/**
	 * 让STV 不停地动态更换文字
	 */
	public class StvThread extends Thread{

		public StvThread(){
			super("StvThread");
		}
		
		public void run(){

			while(true){
				// Shows the caption with zero to three dots, 200 ms apart, so one cycle takes 800
				// ms and repeats forever. stv_text must already be set by the focus callback.
				for(int i=0;i<4;i++){
					switch (i%4) {
					case 0:
						stv_text.setText("加载中");
						break;
					case 1:
						stv_text.setText("加载中.");
						break;
					case 2:
						stv_text.setText("加载中..");
						break;
					case 3:
						stv_text.setText("加载中...");
						break;
					default:
						break;
					}
					try {
						sleep(200);
					} catch (InterruptedException e) {
						e.toString();
					}
				}
			}
		}
	}
}
