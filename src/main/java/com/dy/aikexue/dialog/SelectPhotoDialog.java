/*
 * Shows a bottom sheet with two choice rows and a cancel button, whose labels depend on the dialog
 * type passed in: photo, sex or feedback. For the photo and feedback types, the first row starts
 * the camera and the second starts the gallery picker. Both go through startActivityForResult on
 * the given activity, so results arrive in that activity's onActivityResult with request code 1 or
 * 2. For the sex type, both rows only close the sheet and report no choice. Each handled click
 * ends with dismiss().
 */
package com.dy.aikexue.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dy.aikexue.BaseApp;
import com.dy.aikexue.R;

import java.io.File;
import java.util.List;

public class SelectPhotoDialog {
    private static final String TAG = "DialogPersonalSelect";
    /**
     * These are the request codes the calling activity must match in onActivityResult: 1 for the
     * camera and 2 for the gallery.
     */
    private static final int TAKE_PHOTO_REQUEST_ONE = 1;
    private static final int TAKE_PHOTO_REQUEST_TWO = 2;
    private static final int TAKE_PHOTO_REQUEST_THREE = 3;
    private static final int GET_PERMISSION_REQUEST_CODE = 1;

    /**
     * These select the labels in initView and the actions in the click listener. Any other value
     * keeps the layout's own labels and makes both rows just close the sheet.
     */
    static final int DIALOG_TYPE_PHOTO = 1;
    static final int DIALOG_TYPE_SEX = 2;
    public static final int DIALOG_TYPE_FEEDBACK = 3;

    protected Context context;
    protected Activity activity;
    private Dialog dialog;
    private Display display;
    TextView tv_one, tv_two;
    Button btn_cancel;
    RelativeLayout rl_one, rl_two;
    private int dialogType;

    /**
     * 构造参数，从构造传进来dialog的样式
     *
     * @param context
     * @param activity
     * @param dialogType
     */
    public SelectPhotoDialog(Context context, Activity activity, int dialogType) {
        this.context = context;
        this.activity = activity;
        this.dialogType = dialogType;
        initView();
    }

    private void initView() {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
        dialog = new Dialog(context, R.style.Translucent_NoTitle);
        dialog.setContentView(R.layout.dialog_select_photo);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Bottom gravity makes lp.y an offset up from the bottom edge, so the sheet floats 20
        // pixels above it. It spans nine tenths of the display width, for example 972 px on a 1080
        // px display.
        dialogWindow.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        int width = windowManager.getDefaultDisplay().getWidth();
        lp.y = 20;
        lp.width = width * 9 / 10;

        dialogWindow.setAttributes(lp);
        // The inflated copy replaces the layout set above, and it is the one whose views get
        // labels and listeners.
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_select_photo, null);
        tv_one = (TextView) view.findViewById(R.id.tv_personal_select_one);
        tv_two = (TextView) view.findViewById(R.id.tv_personal_select_two);
        btn_cancel = (Button) view.findViewById(R.id.btn_personal_select_cancel);

        rl_one = (RelativeLayout) view.findViewById(R.id.rl_personal_select_one);
        rl_two = (RelativeLayout) view.findViewById(R.id.rl_personal_select_two);

        if (dialogType == DIALOG_TYPE_PHOTO) {
            tv_one.setText("拍照当头像");
            tv_two.setText("从相册选取头像");
        } else if (dialogType == DIALOG_TYPE_SEX) {
            tv_one.setText("男");
            tv_two.setText("女");
        } else if(dialogType==DIALOG_TYPE_FEEDBACK){
            tv_one.setText("拍照");
            tv_two.setText("从相册选取图片");
        }

        rl_one.setOnClickListener(new selectDialogOnClickListener());
        rl_two.setOnClickListener(new selectDialogOnClickListener());
        btn_cancel.setOnClickListener(new selectDialogOnClickListener());

        dialog.setContentView(view);

    }

    public void show() {
        dialog.show();
    }

    /**
     * 处理拍照对话框点击事件
     */
    class selectDialogOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.rl_personal_select_one:
                    Log.d(TAG, "click the first");
                    if(dialogType==DIALOG_TYPE_PHOTO||dialogType==DIALOG_TYPE_FEEDBACK) {
                        Log.d(TAG, "click the first");
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // 判断存储卡是否可以用，可用进行存储
                        if (BaseApp.temPhotoDir == null) {
                            Toast.makeText(context, "内存空间不足", Toast.LENGTH_SHORT).show();
                            dismiss();
                            break;
                        }
                        // The name is appended without a separator, so temPhotoDir must already
                        // end in one. Every capture reuses this file and overwrites the last one.
                        File file = new File(BaseApp.temPhotoDir + "tempImg.png");
                        if (file == null) {
                            Toast.makeText(context, "内存空间不足", Toast.LENGTH_SHORT).show();
                            dismiss();
                            break;
                        }

                        // The authority is the package name plus .provider and must match a
                        // FileProvider declared with that authority, or getUriForFile throws.
                        Uri photoURI = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", file);
                        // Every app that can handle the capture intent gets read and write access
                        // to the URI, because the camera app that writes the image runs in another
                        // process.
                        List<ResolveInfo> resInfoList = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                        for (ResolveInfo resolveInfo : resInfoList) {
                            String packageName = resolveInfo.activityInfo.packageName;
                            context.grantUriPermission(packageName, photoURI, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        }
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        // EXTRA_OUTPUT makes the camera save the full image at the URI instead of
                        // returning a small thumbnail in the result.
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                        activity.startActivityForResult(intent, TAKE_PHOTO_REQUEST_ONE);
                        dismiss();
                        break;
                    }
                    dismiss();
                    break;
                case R.id.rl_personal_select_two:
                    if(dialogType==DIALOG_TYPE_PHOTO||dialogType==DIALOG_TYPE_FEEDBACK) {
                        Intent intent2 = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        intent2.setType("image/*");
                        activity.startActivityForResult(intent2, TAKE_PHOTO_REQUEST_TWO);
                        dismiss();
                        break;
                    }
                    dismiss();
                    break;
                case R.id.btn_personal_select_cancel:
                    dismiss();
                    break;
                default:
                    break;
            }
        }
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
