/*
 * Screen that loads a photo from the path in its launching intent, lets the user clip it with
 * ClipImageView, saves the clip and reports both paths. Static state set through setCropListener
 * before launch is shared by every instance: the border margin, the square flag and the listener
 * list. With listeners registered, confirming notifies each one, and back or cancel calls
 * onCancel. With no listeners, confirming returns the paths through setResult. Build the launch
 * intent with getIntent, which returns null for an empty path.
 */
package com.dy.sdk.cropImage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dy.sdk.R;
import com.dy.sdk.activity.CollectActionActivity;
import com.dy.sdk.utils.CBitmapTool;
import com.dy.sdk.utils.CToastUtil;
import com.dy.sdk.utils.CTools;
import com.dy.sdk.utils.StatusBarTool;

import java.util.ArrayList;
import java.util.List;

/**
 * 裁剪头像
 */

public class RoundCropImageActivity extends CollectActionActivity implements View.OnClickListener {
    private static final String SAVEPATH = "savePath";//保存图片的路径
    private static final String SOURCEPATH = "sourcePath";//源图片路径
    private static final String TITLE = "编辑头像";//页面标题
    private final String TAG = RoundCropImageActivity.class.getName();
    /**
     * Used with setResult only when no listener is set.
     */
    private final int RESULTCODE = 500;         // 返回时的resultCode
    /**
     * Quality value passed to saveBitmapToLocal. It is static and never changed here.
     */
    private static int compressData = 100;       // 图片压缩比

    /**
     * The static list outlives any single activity. Listeners stay until removeCropListener is
     * called, and a listener added twice is notified twice.
     */
    private static List<CropPhotoListener> cropListeners;

    private String sourcePath = "";  //源图片路径
    /**
     * Static, so it keeps the last saved clip path across instances.
     */
    protected static String cropPhotoPath;    //裁剪后的图片路径
    private ClipImageView imageView;

    /**
     * Returns null after a toast when the path is null or empty, so callers must check the result.
     * onCreate later sizes the bitmap from CTools.screenWidth and screenHeight.
     */
    public static Intent getIntent(Activity context, String photoPath) {
        Intent intent = null;

        //点击选择头像以后，进入到编辑头像页面
        if (photoPath == null || "".equals(photoPath)) {
            CToastUtil.toastLong(context, context.getString(R.string.common_error_not_photo_address));
        } else {
            CTools.getWindowWH(context);
            intent = new Intent(context, RoundCropImageActivity.class);
            intent.putExtra(SOURCEPATH, photoPath);
        }
        return intent;
    }


    /**
     * 图形监听
     *
     * @param listener     监听
     * @param borderMargin 边框的margin
     */
    public static void setCropListener(CropPhotoListener listener, int borderMargin) {
        setCropListener(listener, borderMargin, false);
    }

    /**
     * @param listener       图形监听
     * @param borderMargin   边框的margin
     * @param isReturnSquare 是否返回方形图片,true:返回
     */
    public static void setCropListener(CropPhotoListener listener, int borderMargin, boolean isReturnSquare) {
        // An out-of-range margin falls back to 100. With screenWidth 1080 the upper bound is 520:
        // a margin of 300 is kept, while 600 or -1 becomes 100. If screenWidth is still 0, the
        // bound is -20 and every margin becomes 100.
        ClipView.BORDERDISTANCE = (borderMargin < 0 || borderMargin > (CTools.screenWidth / 2 - 20)) ? 100 : borderMargin;
        ClipImageView.isReturnSquare = isReturnSquare;

        // The list is created even for a null listener. While it holds a listener the result goes
        // only to listeners and setResult is not used.
        if (cropListeners == null) {
            cropListeners = new ArrayList<>();
        }
        if (listener != null) {
            cropListeners.add(listener);
        }
    }

    public static void removeCropListener(CropPhotoListener listener) {
        if (cropListeners != null) {
            cropListeners.remove(listener);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the bitmap is created, because sourcePath comes from the intent.
        initDatas();
        setContentView(R.layout.activity_crop_round);
        initViews();

        try {
            // The photo is decoded to fit the screen size. A null bitmap and an exception both
            // close the screen with the same toast.
            Bitmap mBitmap = CBitmapTool.createBitmap(sourcePath, CTools.screenWidth, CTools.screenHeight);
            if (mBitmap == null) {
                CToastUtil.toastLong(this, getString(R.string.common_error_not_photo_address));
                finish();
            } else {
                imageView.setImageBitmap(mBitmap);
            }

        } catch (Exception e) {
            CToastUtil.toastLong(this, getString(R.string.common_error_not_photo_address));
            finish();
        }


    }


    private void initDatas() {
        sourcePath = getIntent().getStringExtra(SOURCEPATH);
        Log.e(TAG, "图片路径-- " + sourcePath);

    }

    private void initViews() {
        initTopBar();
        imageView = (ClipImageView) findViewById(R.id.src_pic);
        Button btn_ok = (Button) findViewById(R.id.btn_ok_crop);
        if (StatusBarTool.isLoginByTeacher(this)) {
            btn_ok.setBackgroundResource(R.drawable.select_button_blue);
        }
        btn_ok.setOnClickListener(this);
    }

    private void initTopBar() {
        TextView tv_top_title = (TextView) findViewById(R.id.tv_top_center);
        ImageView iv_top_back = (ImageView) findViewById(R.id.iv_top_back);
        tv_top_title.setText(TITLE);
        iv_top_back.setOnClickListener(this);
    }

    // 裁剪图片并保存到本地
    public void cropRound() {

        Bitmap bitmap = imageView.clip();
        // Sets cropPhotoPath before the listeners or the result intent read it.
        cropPhotoPath = CBitmapTool.saveBitmapToLocal(this, bitmap, compressData);
        Log.e(TAG, "截取后图片路径-" + cropPhotoPath);

    }

    @Override
    public void onClick(View v) {

        int id = v.getId();
        if (id == R.id.btn_ok_crop) {
            cropRound();

            // An empty list counts as none: the caller gets the result intent.
            if (cropListeners != null && !cropListeners.isEmpty()) {
                for (int i = 0; i < cropListeners.size(); i++) {
                    cropListeners.get(i).onSuccess(sourcePath, cropPhotoPath);
                }
            } else {
                Intent intent = new Intent();
                intent.putExtra(SOURCEPATH, sourcePath);
                intent.putExtra(SAVEPATH, cropPhotoPath);
                setResult(RESULTCODE, intent);
            }
            finish();

        } else if (id == R.id.iv_top_back) {
            // setResult is never called on cancel, so a caller waiting for a result gets the
            // activity default, RESULT_CANCELED.
            if (cropListeners != null) {
                for (int i = 0; i < cropListeners.size(); i++) {
                    cropListeners.get(i).onCancel();
                }
            }
            finish();

        }
    }

    @Override
    public void onBackPressed() {
        // Behaves the same as the top back button.
        if (cropListeners != null) {
            for (int i = 0; i < cropListeners.size(); i++) {
                cropListeners.get(i).onCancel();
            }
        }
        super.onBackPressed();
    }

    public interface CropPhotoListener {
        void onSuccess(String sourcePath, String savePath);

        void onCancel();
    }

}
