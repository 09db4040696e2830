/*
 * Shows a centred, translucent message box holding the given text. The class extends Dialog but
 * builds and drives a separate inner Dialog. show and dismiss are forwarded to that inner one, so
 * the outer Dialog itself is never displayed. All layout work happens once, in the constructor.
 */
package com.dy.aikexue.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.dy.aikexue.BaseApp;
import com.dy.aikexue.R;

/**
 *
 悬浮提示框
 * 用于提示动作的执行结果
 */

public class PopupDialog extends Dialog {
    private Context context;
    private Dialog dialog;
    private String msg = "";
    private TextView dialogTitle,dialogText;

    public PopupDialog(Context context, String msg) {
        super(context);
        this.context = context;
        this.msg = msg;
        dialog = new Dialog(context, R.style.Translucent_NoTitle);
        initView();
    }

    public void initView() {
        dialog.setContentView(R.layout.popup_dialog);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);

        WindowManager m = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display d = m.getDefaultDisplay();
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);
        // The window is three fifths of the display each way; for example, a 1080 x 1920 display
        // gives a 648 x 1152 window.
        lp.height = d.getHeight() * 3 / 5;
        lp.width = d.getWidth()*3/5;
        dialogWindow.setAttributes(lp);
        // A fresh copy of the layout is inflated and installed at the end, replacing the one set
        // above; only this copy receives the message.
        View view = LayoutInflater.from(context).inflate(R.layout.popup_dialog, null);
        dialogTitle = (TextView) view.findViewById(R.id.dialog_title);
        BaseApp.setFont(dialogTitle);
        dialogText = (TextView) view.findViewById(R.id.dialog_text);
        BaseApp.setFont(dialogText);
        // The title sits a tenth and the text two tenths of the window height below lp.y; with a
        // height of 1152, integer division makes those offsets 115 and 230.
        dialogTitle.setY(lp.y+lp.height*1/10);
        dialogText.setY(lp.y+lp.height*2/10);
        dialogText.setText(msg);
        dialog.setContentView(view);
    }

    @Override
    public void show() {
        dialog.show();
    }

    @Override
    public void dismiss() {
        dialog.dismiss();
    }
}
