/*
 * Builds a white, round-cornered dialog with an optional title, optional text, an optional custom
 * view, and one, two or three buttons along the bottom. Each nested builder gathers settings
 * through chained setters, and build() passes the builder to the private constructor. The
 * constructor inflates the layout, chooses the button setup from the builder's runtime type, then
 * applies the title, text, custom view and cancel flags. Every button click goes to onClick, which
 * finds the matching listener and dismiss flag. Those listener and flag fields are written once
 * during construction and only read afterwards.
 */
package com.dy.sdk.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dy.sdk.R;
import com.dy.sdk.listener.OnDialogButtonClickListener;
import com.dy.sdk.utils.SelectorLoader;
import com.dy.sdk.utils.ShapeLoader;

/**
 * 带标题、带确定取消/确定/确定、中间自定义取消/用户取消（一个按钮默认中间位置、取消、确定位置、中间取消确定位置）的普通Dailog
 *
 */
public class CommonDialog extends Dialog implements View.OnClickListener {

	/** 相关布局、相关控件的相关颜色及样式 */
	private LinearLayout llt_parent;
	/**
	 * Holds the builder's custom view, if one is set. When content text is also set, the view is
	 * placed below tv_content.
	 */
	private RelativeLayout rlt_content;
	private TextView tv_title;
	private TextView tv_content;
	private TextView tv_left;
	private TextView tv_right;
	private TextView tv_center;
	/**
	 * The left divider is hidden only in the one-button setup.
	 */
	private View line_left;
	/**
	 * The right divider is hidden in both the one-button and two-button setups, so it shows only
	 * with three buttons or with an unrecognised builder.
	 */
	private View line_right;
	/** shape生成器 */
	private ShapeLoader shapeLoader;
	/** selector生成器 */
	private SelectorLoader selectorLoader;

	/** 左、右、中间按钮的监听 */
	private OnDialogButtonClickListener leftListener;
	/**
	 * A listener that the chosen setup does not assign stays null. For example, the two-button
	 * setup never assigns the center listener. onClick checks each listener for null before
	 * calling it.
	 */
	private OnDialogButtonClickListener rightListener;
	private OnDialogButtonClickListener centerListener;
	/** 点击左右、中间按钮后，Dialog是否消失 */
	private boolean isLeftDismissAfterClick;
	/**
	 * These flags start as false, so a button whose setup does not copy a flag never dismisses the
	 * dialog. Every builder, though, defaults its own flags to true.
	 */
	private boolean isRightDismissAfterClick;
	private boolean isCenterDismissAfterClick;

	/**
	 * The order of steps matters. The two loaders must be assigned before initView, because
	 * initView uses them to draw backgrounds. initView must look up the widgets before the
	 * init*Button methods fill and style them. For content text: if the text is empty and a title
	 * is set, tv_content is hidden; if both are empty, tv_content stays visible with whatever the
	 * layout gives it.
	 */
	private CommonDialog(CommonBuilder builder) {
		// 创建对话框
		super(builder.context, builder.themeId);
		// 设置布局
		setContentView(R.layout.dialog_common);
		// 拿到生成器的实例
		shapeLoader = ShapeLoader.getInstance();
		selectorLoader = SelectorLoader.getInstance();

		/** 初始化控件 */
		initView();
		// The first matching type decides the button setup. A builder of any other type gets no
		// button setup, so all three buttons keep their layout state and this class attaches no
		// click handler to them.
		if (builder instanceof TwoButtonBuilder) {
			initTwoButton((TwoButtonBuilder) builder);
		} else if (builder instanceof OneButtonBuilder) {
			initOneButton((OneButtonBuilder) builder);
		} else if (builder instanceof ThreeButtonBuilder) {
			initThreeButton((ThreeButtonBuilder) builder);
		}

		/** 标题处理 */
		if (builder.title == null || builder.title.equals("")) {
			// 如果没有标题，隐藏
			tv_title.setVisibility(View.GONE);
		} else {
			// 如果有标题，设置相应内容
			tv_title.setText(builder.title == null ? "" : builder.title);
		}

		/** 内容处理 */
		if (builder.contentText == null || builder.contentText.equals("")) {
			// 如果没有内容文字
			if (builder.title != null && !builder.title.equals("")) {
				// 如果有标题，则隐藏掉内容
				tv_content.setVisibility(View.GONE);
			}
		} else {
			// 如果有内容，设置相应内容
			tv_content.setText(builder.contentText == null ? ""
					: builder.contentText);
		}

		/** 自定义View处理 */
		if (builder.contentView != null) {
			// A view from an earlier build of this builder leaves that dialog, keeping the top
			// padding it was given there.
			boolean isBuilt = builder.contentView.getParent() != null;
			// A View can have only one parent, and addView throws if the view is still attached. A
			// view left inside a dialog from an earlier build is therefore detached first.
			if (isBuilt) {
				((ViewGroup) builder.contentView.getParent()).removeView(builder.contentView);
			}
			// 如果为带确定取消/确定的Dialog，带有文字内容
			if (builder.contentText != null && !builder.contentText.equals("")) {
				// Text is present, so the view is anchored BELOW tv_content. Without that rule it
				// would overlap the text inside the RelativeLayout.
				try {
					RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.MATCH_PARENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT);
					// 置于tv_content下面
					layoutParams.addRule(RelativeLayout.BELOW, R.id.tv_content);
					builder.contentView.setLayoutParams(layoutParams);
					// The extra 20dp of top padding is added only on the first build. Example: top
					// padding of 8px, with dp2Px(20) returning 60, gives 68. A second build of the
					// same builder finds isBuilt true and keeps 68 rather than growing to 128.
					builder.contentView.setPadding(
							builder.contentView.getPaddingLeft(), builder.contentView.getPaddingTop() + (isBuilt ? 0 : (int)shapeLoader.dp2Px(20)),
							builder.contentView.getPaddingRight(),
							builder.contentView.getPaddingBottom());
				} catch (Exception e) {
					// Any exception while setting the layout params or padding is only printed.
					// The view is still added on the next line.
					e.printStackTrace();
				}
				rlt_content.addView(builder.contentView);
			} else {
				// 如果为纯自定义View的Dialog
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				// This branch adds no BELOW rule, so RelativeLayout places the view by its default
				// at the top-left of rlt_content.
				builder.contentView.setLayoutParams(layoutParams);
				// Same padding rule as the text branch: 20dp is added only when the view had no
				// parent, so rebuilding does not stack padding.
				builder.contentView.setPadding(
						builder.contentView.getPaddingLeft(), builder.contentView.getPaddingTop() + (isBuilt ? 0 : (int)shapeLoader.dp2Px(20)),
						builder.contentView.getPaddingRight(),
						builder.contentView.getPaddingBottom());
				rlt_content.addView(builder.contentView);
			}
		}
		// 是否可以手动取消
		setCancelable(builder.isCancelable);
		// 空白处是否可以取消
		setCanceledOnTouchOutside(builder.isCanceledOnTouchOutside);
		// builder中是否显示，如果为true，那么就调用show方法
		if (builder.isNeedToShow) {
			// This calls the overridden show() below, so any exception thrown while showing from
			// inside the constructor is caught there. build() still returns the dialog.
			show();
		}
	}

	/**
	 * 初始化相应的帮助对象的数据
	 * 
	 * @param builder
	 */
	private void initThreeButton(ThreeButtonBuilder builder) {
		// 初始化左、右、中间按钮的监听
		leftListener = builder.leftClickListener;
		// Listeners may be null here. Clicking a button with no listener then only applies its
		// dismiss flag.
		rightListener = builder.rightClickListener;
		centerListener = builder.centerClickListener;
		// 初始化按钮文字
		tv_left.setText(builder.leftButtonText == null ? ""
				: builder.leftButtonText);
		// A null button text is shown as an empty string. The button stays visible and clickable.
		tv_right.setText(builder.rightButtonText == null ? ""
				: builder.rightButtonText);
		tv_center.setText(builder.centerButtonText == null ? ""
				: builder.centerButtonText);
		// 初始化点击后是否dismiss
		isLeftDismissAfterClick = builder.isLeftDismissAfterClick;
		isRightDismissAfterClick = builder.isRightDismissAfterClick;
		isCenterDismissAfterClick = builder.isCenterDismissAfterClick;
		// 设置点击监听
		tv_left.setOnClickListener(this);
		tv_right.setOnClickListener(this);
		// All three buttons share this dialog as their click handler. The center button sits
		// between the two side buttons, so below it gets a square white/grey selector. The side
		// buttons keep the rounded selectors that initView gave them.
		tv_center.setOnClickListener(this);

		/* 设置不同样式的背景 */
		// 中间按钮的背景样式
		selectorLoader.setBackgroundSelector(
				tv_center,
				shapeLoader.getRectBackground(getContext().getResources()
						.getColor(R.color.white)),
				shapeLoader.getRectBackground(getContext().getResources()
						.getColor(R.color.line_grey)));
	}

	/**
	 * 初始化相应的帮助对象的数据
	 * 
	 * @param builder
	 */
	private void initOneButton(OneButtonBuilder builder) {
		// 初始化中间按钮的监听
		centerListener = builder.centerClickListener;
		// 初始化按钮文字
		tv_center.setText(builder.centerButtonText == null ? ""
				: builder.centerButtonText);
		// 初始化点击后是否dismiss
		isCenterDismissAfterClick = builder.isCenterDismissAfterClick;
		// 隐藏左右按钮及分割线
		tv_left.setVisibility(View.GONE);
		tv_right.setVisibility(View.GONE);
		line_left.setVisibility(View.GONE);
		// Only the center button remains, so below it receives a selector whose last four
		// corner-array values are 10dp. This is the same span that the left and right defaults
		// cover together, so the single button closes off the card by itself.
		line_right.setVisibility(View.GONE);
		// 设置点击监听
		tv_center.setOnClickListener(this);

		/* 设置不同样式的背景 */
		// 中间按钮的背景样式(即整体的背景样式)
		selectorLoader.setBackgroundSelector(tv_center, shapeLoader
				.getRectConnerBackground(getContext().getResources().getColor(
						R.color.white), new float[] { 0, 0, 0, 0,
						shapeLoader.dp2Px(10), shapeLoader.dp2Px(10),
						shapeLoader.dp2Px(10), shapeLoader.dp2Px(10) }),
				shapeLoader.getRectConnerBackground(getContext().getResources()
						.getColor(R.color.line_grey), new float[] { 0, 0, 0, 0,
						shapeLoader.dp2Px(10), shapeLoader.dp2Px(10),
						shapeLoader.dp2Px(10), shapeLoader.dp2Px(10) }));
	}

	/**
	 * 初始化相应的帮助对象的数据
	 * 
	 * @param builder
	 */
	private void initTwoButton(TwoButtonBuilder builder) {
		// 初始化左按钮和右按钮的监听
		leftListener = builder.leftClickListener;
		// The center listener and center flag are not touched here, so the hidden center button
		// would do nothing even if clicked.
		rightListener = builder.rightClickListener;
		// 初始化按钮文字
		tv_left.setText(builder.leftButtonText == null ? ""
				: builder.leftButtonText);
		tv_right.setText(builder.rightButtonText == null ? ""
				: builder.rightButtonText);
		// 初始化点击后是否dismiss
		isLeftDismissAfterClick = builder.isLeftDismissAfterClick;
		isRightDismissAfterClick = builder.isRightDismissAfterClick;
		// 隐藏右分割线和中间按钮
		line_right.setVisibility(View.GONE);
		// The center button and right divider are hidden. The left divider stays between the two
		// side buttons.
		tv_center.setVisibility(View.GONE);
		// 设置点击监听
		tv_left.setOnClickListener(this);
		tv_right.setOnClickListener(this);

		/* 设置不同样式的背景 */
		if (builder.leftButtonText == null
				|| "".equals(builder.leftButtonText)) {
			// A null or empty left text hides the left button. The right button's initView
			// selector is then replaced with the full rounding used by the one-button setup, so
			// the right button spans the card's bottom on its own.
			tv_left.setVisibility(View.GONE);
			// 右按钮的背景样式(即视为整体的背景样式)
			selectorLoader.setBackgroundSelector(tv_right, shapeLoader
					.getRectConnerBackground(
							getContext().getResources().getColor(R.color.white),
							new float[] { 0, 0, 0, 0, shapeLoader.dp2Px(10),
									shapeLoader.dp2Px(10),
									shapeLoader.dp2Px(10),
									shapeLoader.dp2Px(10) }), shapeLoader
							.getRectConnerBackground(getContext()
									.getResources()
									.getColor(R.color.line_grey),
									new float[] { 0, 0, 0, 0,
											shapeLoader.dp2Px(10),
											shapeLoader.dp2Px(10),
											shapeLoader.dp2Px(10),
											shapeLoader.dp2Px(10) }));
		}
		// 中间按钮的背景样式
		selectorLoader.setBackgroundSelector(
				tv_center,
				shapeLoader.getRectBackground(getContext().getResources()
						.getColor(R.color.white)),
				shapeLoader.getRectBackground(getContext().getResources()
						.getColor(R.color.line_grey)));
	}

	/**
	 * 初始化相应的帮助控件、默认样式
	 */
	private void initView() {
		/** 初始化相应控件 */
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_content = (TextView) findViewById(R.id.tv_content);
		tv_left = (TextView) findViewById(R.id.tv_left);
		tv_right = (TextView) findViewById(R.id.tv_right);
		tv_center = (TextView) findViewById(R.id.tv_center);
		line_left = findViewById(R.id.line_left);
		line_right = findViewById(R.id.line_right);
		// llt_parent gets the card background, white with every corner rounded by 10dp. The button
		// selectors below repeat that rounding so their pressed grey does not poke past the card's
		// corners.
		llt_parent = (LinearLayout) findViewById(R.id.llt_parent);
		// In the defaults below, the right button gets 10dp at corner-array entries 5–6 and the
		// left button at entries 7–8. Together they cover the same entries 5–8 that a lone button
		// uses. The single-button and right-only setups later overwrite these defaults.
		rlt_content = (RelativeLayout) findViewById(R.id.rlt_content);

		/** 设置不同样式的背景 */
		// 整体的背景样式
		shapeLoader.setRectConnerBackground(llt_parent, getContext()
				.getResources().getColor(R.color.white),
				shapeLoader.dp2Px(10));
		// 右按钮的背景样式
		selectorLoader.setBackgroundSelector(
				tv_right,
				shapeLoader.getRectConnerBackground(getContext().getResources()
						.getColor(R.color.white), new float[] { 0, 0, 0, 0,
						shapeLoader.dp2Px(10), shapeLoader.dp2Px(10), 0, 0 }),
				shapeLoader.getRectConnerBackground(getContext().getResources()
						.getColor(R.color.line_grey), new float[] { 0, 0, 0,
						0, shapeLoader.dp2Px(10), shapeLoader.dp2Px(10), 0, 0 }));
		// 左按钮的背景样式
		selectorLoader.setBackgroundSelector(
				tv_left,
				shapeLoader.getRectConnerBackground(getContext().getResources()
						.getColor(R.color.white), new float[] { 0, 0, 0, 0, 0,
						0, shapeLoader.dp2Px(10), shapeLoader.dp2Px(10) }),
				shapeLoader.getRectConnerBackground(getContext().getResources()
						.getColor(R.color.line_grey), new float[] { 0, 0, 0,
						0, 0, 0, shapeLoader.dp2Px(10), shapeLoader.dp2Px(10) }));
	}

	@Override
	public void onClick(View v) {
		// The clicked view is compared by identity with the three button fields; a click on any
		// other view does nothing. The listener runs before dismiss, so it still sees the dialog
		// showing. If the listener throws, dismiss is skipped.
		if (v == tv_left) {
			if (leftListener != null) {
				leftListener.onDialogButtonClick(v);
			}
			if (isLeftDismissAfterClick) {
				this.dismiss();
			}
		} else if (v == tv_right) {
			if (rightListener != null) {
				rightListener.onDialogButtonClick(v);
			}
			if (isRightDismissAfterClick) {
				this.dismiss();
			}
		} else if (v == tv_center) {
			if (centerListener != null) {
				centerListener.onDialogButtonClick(v);
			}
			if (isCenterDismissAfterClick) {
				this.dismiss();
			}
		}
	}

	@Override
	public void show() {
		// Any exception from Dialog.show is caught and dropped, for example a BadTokenException
		// when the window's activity is gone. Callers get no signal that nothing appeared.
		try {
			super.show();
		} catch (Exception e) {
		}
	}

	@Override
	public void dismiss() {
		// The same silent catch applies to dismiss, and it also covers the dismiss calls made from
		// onClick.
		try {
			super.dismiss();
		} catch (Exception e) {
		}
	}

	/**
	 * 自定义的三按钮的Builder类
	 */
	public static class ThreeButtonBuilder extends CommonBuilder {
		/** 中按钮的文字和按钮监听,及在点击后是否自动消失，默认强制自动消失 */
		private CharSequence centerButtonText = "稍后";
		/**
		 * Field initializers and the constructor set the same defaults, so a builder is fully set
		 * even before any setter runs.
		 */
		private OnDialogButtonClickListener centerClickListener = null;
		private boolean isCenterDismissAfterClick = true;
		/** 左按钮和右按钮的文字和按钮监听,及在点击后是否自动消失，默认强制自动消失 */
		private CharSequence leftButtonText = "取消";
		private CharSequence rightButtonText = "确定";
		private OnDialogButtonClickListener leftClickListener = null;
		private OnDialogButtonClickListener rightClickListener = null;
		private boolean isLeftDismissAfterClick = true;
		private boolean isRightDismissAfterClick = true;

		/**
		 * The constructor resets every field except contentView. Defaults: empty title and text,
		 * not shown on build, back key cancels, outside touch does not cancel, every button
		 * dismisses, and the IOSScaleDialog theme.
		 */
		public ThreeButtonBuilder(Context context) {
			this.context = context;
			this.title = "";
			this.contentText = "";
			this.centerButtonText = "稍后";
			// With this false, build() returns a hidden dialog, and the caller must call show() on
			// it.
			this.isNeedToShow = false;
			this.isCancelable = true;
			this.isCanceledOnTouchOutside = false;
			this.centerClickListener = null;
			this.isCenterDismissAfterClick = true;
			this.leftButtonText = "取消";
			this.rightButtonText = "确定";
			this.leftClickListener = null;
			this.rightClickListener = null;
			this.isLeftDismissAfterClick = true;
			this.isRightDismissAfterClick = true;
			this.themeId = R.style.IOSScaleDialog;
		}

		/**
		 * The Context is read only at build time, so changing it affects only dialogs built later.
		 */
		public ThreeButtonBuilder setContext(Context context) {
			this.context = context;
			return this;
		}

		public ThreeButtonBuilder setThemeId(int themeId) {
			this.themeId = themeId;
			return this;
		}

		/** 是否马上显示，默认为没有，如调用方法show() */
		public ThreeButtonBuilder setIsNeedToShow(boolean isNeedToShow) {
			this.isNeedToShow = isNeedToShow;
			return this;
		}

		/** 设置是否可以触击空白处消失，默认为不能消失 */
		public ThreeButtonBuilder setIsCanceledOnTouchOutside(
				boolean isCanceledOnTouchOutside) {
			this.isCanceledOnTouchOutside = isCanceledOnTouchOutside;
			return this;
		}

		/** 设置是否能按BACK键消失,默认可以消失 */
		public ThreeButtonBuilder setIsCancelable(boolean isCancelable) {
			this.isCancelable = isCancelable;
			return this;
		}

		public ThreeButtonBuilder setTitle(CharSequence title) {
			this.title = title;
			return this;
		}

		public ThreeButtonBuilder setContentText(CharSequence contentText) {
			// An empty text hides tv_content only when a title is also set.
			this.contentText = contentText;
			return this;
		}

		public ThreeButtonBuilder setCenterButtonText(CharSequence centerButton) {
			this.centerButtonText = centerButton;
			return this;
		}

		public ThreeButtonBuilder setCenterClickListener(
				OnDialogButtonClickListener centerClickListener) {
			this.centerClickListener = centerClickListener;
			return this;
		}

		/**
		 * With false, a center click only calls its listener, and the dialog stays open until
		 * dismissed in some other way.
		 */
		public ThreeButtonBuilder setIsCenterDismissAfterClick(
				boolean isCenterDismissAfterClick) {
			this.isCenterDismissAfterClick = isCenterDismissAfterClick;
			return this;
		}

		public ThreeButtonBuilder setLeftButtonText(CharSequence leftButton) {
			this.leftButtonText = leftButton;
			return this;
		}

		public ThreeButtonBuilder setRightButtonText(CharSequence rightButton) {
			this.rightButtonText = rightButton;
			return this;
		}

		public ThreeButtonBuilder setLeftClickListener(
				OnDialogButtonClickListener leftClickListener) {
			this.leftClickListener = leftClickListener;
			return this;
		}

		public ThreeButtonBuilder setRightClickListener(
				OnDialogButtonClickListener rightClickListener) {
			this.rightClickListener = rightClickListener;
			return this;
		}

		public ThreeButtonBuilder setIsLeftDismissAfterClick(
				boolean isLeftDismissAfterClick) {
			this.isLeftDismissAfterClick = isLeftDismissAfterClick;
			return this;
		}

		public ThreeButtonBuilder setIsRightDismissAfterClick(
				boolean isRightDismissAfterClick) {
			this.isRightDismissAfterClick = isRightDismissAfterClick;
			return this;
		}

		/** 传入自定义View */
		public ThreeButtonBuilder setContentView(View contentView) {
			// The same View object is reused on every build. The constructor moves it out of any
			// earlier dialog and adds the 20dp top padding only the first time.
			this.contentView = contentView;
			return this;
		}

		@Override
		public CommonDialog build() {
			// Each call creates a new dialog. If isNeedToShow is true, the dialog is shown from
			// inside the constructor before build() returns.
			return new CommonDialog(this);
		}

		/**
		 * Copies settings from the given builder into this one and returns this. context and
		 * contentView are not among the copied fields, so they keep this builder's own values.
		 */
		public ThreeButtonBuilder cloneBuilder(ThreeButtonBuilder builder) {
			this.title = builder.title;
			this.contentText = builder.contentText;
			this.leftButtonText = builder.leftButtonText;
			this.rightButtonText = builder.rightButtonText;
			this.isNeedToShow = builder.isNeedToShow;
			this.isCancelable = builder.isCancelable;
			this.isCanceledOnTouchOutside = builder.isCanceledOnTouchOutside;
			this.leftClickListener = builder.leftClickListener;
			this.rightClickListener = builder.rightClickListener;
			this.isLeftDismissAfterClick = builder.isLeftDismissAfterClick;
			this.isRightDismissAfterClick = builder.isRightDismissAfterClick;
			this.themeId = builder.themeId;
			this.centerButtonText = builder.centerButtonText;
			this.centerClickListener = builder.centerClickListener;
			this.isCenterDismissAfterClick = builder.isCenterDismissAfterClick;

			return this;
		}

		@Override
		public String toString() {
			// Builds one brace-wrapped line of key:value pairs, such as {title:Hi,
			// contentText:Sure?, ...}. Listeners, context and contentView are not included.
			String title = "title:" + this.title;
			String contentText = ", contentText:" + this.contentText;
			String leftButton = ", leftButtonText:" + this.leftButtonText;
			String rightButton = ", rightButtonText:" + this.rightButtonText;
			String isNeedToShow = ", isNeedToShow:" + this.isNeedToShow;
			String isCancelable = ", isCancelable:" + this.isCancelable;
			String isCanceledOnTouchOutside = ", isCanceledOnTouchOutside:"
					+ this.isCanceledOnTouchOutside;
			String isLeftDismissAfterClick = ", isLeftDismissAfterClick:"
					+ this.isLeftDismissAfterClick;
			String isRightDismissAfterClick = ", isRightDismissAfterClick:"
					+ this.isRightDismissAfterClick;
			String centerButtonText = ", centerButtonText:" + this.centerButtonText;
			String isCenterDismissAfterClick = ", isCenterDismissAfterClick:"
					+ this.isCenterDismissAfterClick;
			String themeId = ", themeId:" + this.themeId;

			return "{" + title + contentText + leftButton + rightButton
					+ isNeedToShow + isCancelable + isCanceledOnTouchOutside
					+ isLeftDismissAfterClick + isRightDismissAfterClick
					+ centerButtonText + isCenterDismissAfterClick + themeId + "}";
		}


	}

	/**
	 * 自定义的两个按钮的Dailog 的Builder类
	 */
	public static class TwoButtonBuilder extends CommonBuilder {

		/** 左按钮和右按钮的文字和按钮监听,及在点击后是否自动消失，默认强制自动消失 */
		private CharSequence leftButtonText = "取消";
		private CharSequence rightButtonText = "确定";
		private OnDialogButtonClickListener leftClickListener = null;
		private OnDialogButtonClickListener rightClickListener = null;
		private boolean isLeftDismissAfterClick = true;
		private boolean isRightDismissAfterClick = true;

		/**
		 * Defaults match the three-button builder except that there is no center button: empty
		 * title and text, not shown on build, both buttons dismiss, and the IOSScaleDialog theme.
		 */
		public TwoButtonBuilder(Context context) {
			this.context = context;
			this.title = "";
			this.contentText = "";
			this.leftButtonText = "取消";
			this.rightButtonText = "确定";
			this.isNeedToShow = false;
			this.isCancelable = true;
			this.isCanceledOnTouchOutside = false;
			this.leftClickListener = null;
			this.rightClickListener = null;
			this.isLeftDismissAfterClick = true;
			this.isRightDismissAfterClick = true;
			this.themeId = R.style.IOSScaleDialog;
		}

		public TwoButtonBuilder setContext(Context context) {
			this.context = context;
			return this;
		}

		public TwoButtonBuilder setThemeId(int themeId) {
			this.themeId = themeId;
			return this;
		}

		/** 是否马上显示，默认为没有，如调用方法show() */
		public TwoButtonBuilder setIsNeedToShow(boolean isNeedToShow) {
			// If false, call show() on the returned dialog. If true, build() shows it immediately.
			this.isNeedToShow = isNeedToShow;
			return this;
		}

		/** 设置是否可以触击空白处消失，默认为不能消失 */
		public TwoButtonBuilder setIsCanceledOnTouchOutside(
				boolean isCanceledOnTouchOutside) {
			this.isCanceledOnTouchOutside = isCanceledOnTouchOutside;
			return this;
		}

		/** 设置是否能按BACK键消失,默认可以消失 */
		public TwoButtonBuilder setIsCancelable(boolean isCancelable) {
			this.isCancelable = isCancelable;
			return this;
		}

		public TwoButtonBuilder setTitle(CharSequence title) {
			this.title = title;
			return this;
		}

		public TwoButtonBuilder setContentText(CharSequence contentText) {
			this.contentText = contentText;
			return this;
		}

		public TwoButtonBuilder setLeftButtonText(CharSequence leftButton) {
			// Setting this to null or empty removes the left button, and the right button then
			// takes the full-width rounded background.
			this.leftButtonText = leftButton;
			return this;
		}

		public TwoButtonBuilder setRightButtonText(CharSequence rightButton) {
			this.rightButtonText = rightButton;
			return this;
		}

		public TwoButtonBuilder setLeftClickListener(
				OnDialogButtonClickListener leftClickListener) {
			this.leftClickListener = leftClickListener;
			return this;
		}

		public TwoButtonBuilder setRightClickListener(
				OnDialogButtonClickListener rightClickListener) {
			this.rightClickListener = rightClickListener;
			return this;
		}

		public TwoButtonBuilder setIsLeftDismissAfterClick(
				boolean isLeftDismissAfterClick) {
			// With false, a left click only calls its listener, and the dialog stays open.
			this.isLeftDismissAfterClick = isLeftDismissAfterClick;
			return this;
		}

		public TwoButtonBuilder setIsRightDismissAfterClick(
				boolean isRightDismissAfterClick) {
			this.isRightDismissAfterClick = isRightDismissAfterClick;
			return this;
		}

		/** 传入自定义View */
		public TwoButtonBuilder setContentView(View contentView) {
			// If content text is also set, this view goes below the text. Otherwise it sits at the
			// top of the content area.
			this.contentView = contentView;
			return this;
		}

		@Override
		public CommonDialog build() {
			// Returns a new dialog on every call. Dialogs built from one builder share its
			// contentView, which ends up in the most recently built dialog.
			return new CommonDialog(this);
		}

		/**
		 * Copies every button and flag setting from the given builder and returns this. context
		 * and contentView stay as they were.
		 */
		public TwoButtonBuilder cloneBuilder(TwoButtonBuilder builder) {
			this.title = builder.title;
			this.contentText = builder.contentText;
			this.leftButtonText = builder.leftButtonText;
			this.rightButtonText = builder.rightButtonText;
			this.isNeedToShow = builder.isNeedToShow;
			this.isCancelable = builder.isCancelable;
			this.isCanceledOnTouchOutside = builder.isCanceledOnTouchOutside;
			this.leftClickListener = builder.leftClickListener;
			this.rightClickListener = builder.rightClickListener;
			this.isLeftDismissAfterClick = builder.isLeftDismissAfterClick;
			this.isRightDismissAfterClick = builder.isRightDismissAfterClick;
			this.themeId = builder.themeId;
			return this;
		}

		@Override
		public String toString() {
			// Same single-line key:value format as the three-button builder, without the center
			// fields.
			String title = "title:" + this.title;
			String contentText = ", contentText:" + this.contentText;
			String leftButton = ", leftButtonText:" + this.leftButtonText;
			String rightButton = ", rightButtonText:" + this.rightButtonText;
			String isNeedToShow = ", isNeedToShow:" + this.isNeedToShow;
			String isCancelable = ", isCancelable:" + this.isCancelable;
			String isCanceledOnTouchOutside = ", isCanceledOnTouchOutside:"
					+ this.isCanceledOnTouchOutside;
			String isLeftDismissAfterClick = ", isLeftDismissAfterClick:"
					+ this.isLeftDismissAfterClick;
			String isRightDismissAfterClick = ", isRightDismissAfterClick:"
					+ this.isRightDismissAfterClick;					
			String themeId = ", themeId:" + this.themeId;

			return "{" + title + contentText + leftButton + rightButton
					+ isNeedToShow + isCancelable + isCanceledOnTouchOutside
					+ isLeftDismissAfterClick + isRightDismissAfterClick
					+ themeId + "}";
		}

	}
	/**
	 * 自定义的一个按钮的Dailog 的Builder类
	 */
	public static class OneButtonBuilder extends CommonBuilder {

		/** 中间按钮的文字和按钮监听,及在点击后是否自动消失，默认强制自动消失 */
		private CharSequence centerButtonText = "确定";
		private OnDialogButtonClickListener centerClickListener = null;
		private boolean isCenterDismissAfterClick = true;

		/**
		 * Defaults: empty title and text, not shown on build, back key cancels, outside touch does
		 * not cancel, the button dismisses on click, and the IOSScaleDialog theme.
		 */
		public OneButtonBuilder(Context context) {
			this.context = context;
			this.title = "";
			this.contentText = "";
			this.centerButtonText = "确定";
			this.isNeedToShow = false;
			this.isCancelable = true;
			this.isCanceledOnTouchOutside = false;
			this.centerClickListener = null;
			this.isCenterDismissAfterClick = true;
			this.themeId = R.style.IOSScaleDialog;
		}

		public OneButtonBuilder setContext(Context context) {
			this.context = context;
			return this;
		}

		public OneButtonBuilder setThemeId(int themeId) {
			this.themeId = themeId;
			return this;
		}

		/** 是否马上显示，默认为没有，如调用方法show() */
		public OneButtonBuilder setIsNeedToShow(boolean isNeedToShow) {
			this.isNeedToShow = isNeedToShow;
			return this;
		}

		/** 设置是否可以触击空白处消失，默认为不能消失 */
		public OneButtonBuilder setIsCanceledOnTouchOutside(
				boolean isCanceledOnTouchOutside) {
			this.isCanceledOnTouchOutside = isCanceledOnTouchOutside;
			return this;
		}

		/** 设置是否能按BACK键消失,默认可以消失 */
		public OneButtonBuilder setIsCancelable(boolean isCancelable) {
			this.isCancelable = isCancelable;
			return this;
		}

		public OneButtonBuilder setTitle(CharSequence title) {
			this.title = title;
			return this;
		}

		public OneButtonBuilder setContentText(CharSequence contentText) {
			this.contentText = contentText;
			return this;
		}

		public OneButtonBuilder setCenterButtonText(CharSequence centerButton) {
			// A null or empty text leaves the single button visible and clickable with no label,
			// unlike the left button of the two-button builder.
			this.centerButtonText = centerButton;
			return this;
		}

		public OneButtonBuilder setCenterClickListener(
				OnDialogButtonClickListener centerClickListener) {
			this.centerClickListener = centerClickListener;
			return this;
		}

		public OneButtonBuilder setIsCenterDismissAfterClick(
				boolean isCenterDismissAfterClick) {
			// With false, the only button no longer closes the dialog. The dialog then closes only
			// by the back key, an outside touch if enabled, or a dismiss call made elsewhere.
			this.isCenterDismissAfterClick = isCenterDismissAfterClick;
			return this;
		}

		/** 传入自定义View */
		public OneButtonBuilder setContentView(View contentView) {
			// Behaves the same as in the other builders: the view is detached from any earlier
			// dialog, and its padding is raised only on the first build.
			this.contentView = contentView;
			return this;
		}

		@Override
		public CommonDialog build() {
			// The constructor picks the one-button setup because this builder is a
			// OneButtonBuilder.
			return new CommonDialog(this);
		}

		/**
		 * Copies title, text, button, flags and theme from the given builder and returns this.
		 * context and contentView are not copied.
		 */
		public OneButtonBuilder cloneBuilder(OneButtonBuilder builder) {
			this.title = builder.title;
			this.contentText = builder.contentText;
			this.centerButtonText = builder.centerButtonText;
			this.isNeedToShow = builder.isNeedToShow;
			this.isCancelable = builder.isCancelable;
			this.isCanceledOnTouchOutside = builder.isCanceledOnTouchOutside;
			this.centerClickListener = builder.centerClickListener;
			this.isCenterDismissAfterClick = builder.isCenterDismissAfterClick;
			this.themeId = builder.themeId;
			return this;
		}

		@Override
		public String toString() {
			// Produces {title:..., contentText:..., centerButtonText:..., ...} on one line. The
			// listener, context and contentView are not included.
			String title = "title:" + this.title;
			String contentText = ", contentText:" + this.contentText;
			String centerButtonText = ", centerButtonText:" + this.centerButtonText;
			String isNeedToShow = ", isNeedToShow:" + this.isNeedToShow;
			String isCancelable = ", isCancelable:" + this.isCancelable;
			String isCanceledOnTouchOutside = ", isCanceledOnTouchOutside:"
					+ this.isCanceledOnTouchOutside;
			String isCenterDismissAfterClick = ", isCenterDismissAfterClick:"
					+ this.isCenterDismissAfterClick;				
			String themeId = ", themeId:" + this.themeId;

			return "{" + title + contentText + centerButtonText 
					+ isNeedToShow + isCancelable + isCanceledOnTouchOutside
					+ isCenterDismissAfterClick
					+ themeId + "}";
		}

	}

}
