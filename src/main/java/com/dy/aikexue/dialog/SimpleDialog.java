package com.dy.aikexue.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

public class SimpleDialog extends Dialog {
    private Context context;
    /**
     * The builder makes the visible window. show() builds and shows a new AlertDialog on every
     * call, unless the activity it was made for is closing, and the Dialog this class extends is
     * not shown.
     */
    private AlertDialog.Builder dialog;
    private String msg;

    public SimpleDialog(Context context,String msg) {
        super(context);
        this.context = context;
        this.msg = msg;
        createDialog();
    }

    public void createDialog() {
        dialog = new AlertDialog.Builder(context);
        dialog.setCancelable(true);
        dialog.setTitle("提示");
        dialog.setMessage(msg);
        dialog.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }

    @Override
    public void show() {
        // a closed screen has no window left to show it on
        if (context instanceof Activity && ((Activity) context).isFinishing())
            return;
        dialog.show();
    }
}
