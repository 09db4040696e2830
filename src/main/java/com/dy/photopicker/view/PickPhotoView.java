/*
 * Shows the current picks as a fixed-column grid of square or custom-height cells, and sends the
 * selection to PhotoPickerActivity and GalleryActivity and back. mPhotos is the source of truth:
 * updatePhotos rebuilds every child from it, while a delete removes one cell and its list entry in
 * place. Both paths end in updateAddPhotoBtn, which keeps the add button as the last child exactly
 * while fewer than mItemMaxCount photos are picked. The cell size is fixed on the first measure
 * with a known width, and the host activity must pass its onActivityResult calls to handleResult.
 */
package com.dy.photopicker.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dy.photopicker.R;
import com.dy.photopicker.activity.GalleryActivity;
import com.dy.photopicker.activity.PhotoPickerActivity;
import com.dy.photopicker.model.Photo;
import com.dy.photopicker.util.BitmapUtil;
import com.dy.photopicker.util.PhotosUtil;
import com.dy.photopicker.util.theme.BaseTheme;
import com.dy.photopicker.util.theme.BlueTheme;
import com.dy.photopicker.util.theme.GreenTheme;

import java.util.ArrayList;

/**
 * 已选照片的网格：columnCount 列，每项一张照片或视频（带删除按钮），未满 maxSize 张时末尾是"添加"按钮，
 * 点击它打开 PhotoPickerActivity，选择结果经 handleResult 取回。
 */
public class PickPhotoView extends ViewGroup implements View.OnClickListener {

    /**
     * The add button and the preview share this code, so both results arrive through handleResult;
     * subclasses can override getRequestCode to tell several grids in one activity apart.
     */
    private static final int REQUEST_CODE_PICK_PHOTO = 5;

    protected ArrayList<Photo> mPhotos;
    /**
     * Sent to and read back from the picker as "pickPhotoPrimitive"; this view only carries it.
     */
    protected boolean mIsPrimitive;
    protected int mItemMaxCount;
    /**
     * Stays -1 until ensureItemSize runs with a measured width.
     */
    protected int mItemSize = -1;
    protected boolean mIsHeightCustom;
    protected int mHeightCustomSize;

    private int mColumnCount;
    private int mSpacing;
    private int mWidth;
    private View mAddPhotoBtn;
    /**
     * Tracks whether mAddPhotoBtn is currently a child, since adding a view that already has a
     * parent throws.
     */
    private boolean hasAddPhotoBtn;
    private BaseTheme mTheme;
    private onDeletePhotoListener mOnDeletePhotoListener;

    public PickPhotoView(Context context) {
        this(context, null);
    }

    public PickPhotoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PickPhotoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PickPhotoView, defStyle, 0);
        mIsHeightCustom = a.hasValue(R.styleable.PickPhotoView_height);
        // When the height attribute is set, cells keep the column width but use this height.
        mHeightCustomSize = a.getDimensionPixelSize(R.styleable.PickPhotoView_height, 0);
        mItemMaxCount = a.getInt(R.styleable.PickPhotoView_maxSize, 9);
        mColumnCount = a.getInt(R.styleable.PickPhotoView_columnCount, 4);
        int addPhotoBtnSrc = a.getResourceId(R.styleable.PickPhotoView_addPhotoBtnSrc, R.drawable.btn_add_photo);
        a.recycle();
        mSpacing = getResources().getDimensionPixelSize(R.dimen.margin_1_dp);

        // Inflated once and left unattached, so updateAddPhotoBtn can add and remove this same
        // view; with no photos yet, the grid starts with just this button.
        mAddPhotoBtn = LayoutInflater.from(context).inflate(R.layout.item_add_photo, this, false);
        ((ImageView) mAddPhotoBtn.findViewById(R.id.btn_add_photo)).setImageResource(addPhotoBtnSrc);
        mAddPhotoBtn.findViewById(R.id.btn_add_photo).setOnClickListener(this);
        updateAddPhotoBtn();
    }

    /**
     * 选图页面的主题，默认按登录身份（老师蓝色，其他绿色），最多可选 maxSize 张
     */
    public BaseTheme getTheme() {
        if (mTheme == null) {
            // Made once, and its limit copies mItemMaxCount so the picker is given this grid's
            // maximum.
            mTheme = PhotosUtil.isLoginByTeacher(getContext()) ? new BlueTheme() : new GreenTheme();
            mTheme.setMaxSelectImageSize(mItemMaxCount);
        }
        return mTheme;
    }

    protected int getRequestCode() {
        return REQUEST_CODE_PICK_PHOTO;
    }

    public ArrayList<Photo> getPhotos() {
        return mPhotos;
    }

    protected void setPhotos(ArrayList<Photo> photos) {
        // Keeps the caller's list itself, so later deletes here change that list too.
        mPhotos = photos;
        updatePhotos();
    }

    public int getPhotoSize() {
        return mPhotos == null ? 0 : mPhotos.size();
    }

    public boolean isIsPrimitive() {
        return mIsPrimitive;
    }

    public void clearAllPhotos() {
        if (mPhotos != null) {
            mPhotos.clear();
        }
        updatePhotos();
    }

    protected onDeletePhotoListener getOnDeletePhotoListener() {
        return mOnDeletePhotoListener;
    }

    public void setOnDeletePhotoListener(onDeletePhotoListener listener) {
        mOnDeletePhotoListener = listener;
    }

    /**
     * 取回 PhotoPickerActivity（或 GalleryActivity 预览）的选择结果，替换已选照片
     */
    public boolean handleResult(int requestCode, int resultCode, Intent data) {
        // Other request codes or a cancel return false and leave the grid untouched, so the host
        // can route the result elsewhere; on a match the returned list replaces mPhotos wholesale
        // and the grid is rebuilt.
        if (requestCode == getRequestCode() && resultCode == Activity.RESULT_OK) {
            mIsPrimitive = data.getBooleanExtra("pickPhotoPrimitive", false);
            mPhotos = (ArrayList<Photo>) data.getSerializableExtra("pickPhotoData");
            updatePhotos();
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_add_photo) {
            Intent intent = new Intent(getContext(), PhotoPickerActivity.class);
            intent.putExtra("pickPhotoData", mPhotos);
            intent.putExtra("pickPhotoPrimitive", mIsPrimitive);
            intent.putExtra("custom_theme", getTheme());
            ((Activity) getContext()).startActivityForResult(intent, getRequestCode());
        } else if (id == R.id.adapter_gridview_photo_item_select_delete) {
            // The delete view's tag, keyed by the layout id, holds the Photo; findViewWithTag then
            // finds the cell whose plain tag is that same object.
            Photo photo = (Photo) v.getTag(R.id.adapter_gridview_photo_item_layout);
            View photoView = findViewWithTag(photo);
            if (photoView != null) {
                removeView(photoView);
                // The cell goes first, so a full grid that drops from 9 to 8 gets the add button
                // back as its last child.
                deletePhoto(photo);
                if (mOnDeletePhotoListener != null) {
                    mOnDeletePhotoListener.onDeletePhoto(photoView, photo);
                }
            }
        } else if (id == R.id.adapter_gridview_photo_item_img) {
            Photo photo = (Photo) v.getTag(R.id.adapter_gridview_photo_item_img);
            // The lookup is by identity; a null list or a missing photo ignores the tap.
            int index = mPhotos == null ? -1 : mPhotos.indexOf(photo);
            if (index == -1) {
                return;
            }
            // The preview uses the same request code, so whatever it returns also replaces the
            // selection in handleResult.
            Intent intent = new Intent(getContext(), GalleryActivity.class);
            intent.putExtra("totalPhotos", mPhotos);
            intent.putExtra("imgIndex", index);
            intent.putExtra("pickPhotoPrimitive", mIsPrimitive);
            intent.putExtra("custom_theme", getTheme());
            ((Activity) getContext()).startActivityForResult(intent, getRequestCode());
        }
    }

    protected void deletePhoto(Photo photo) {
        if (mPhotos != null) {
            mPhotos.remove(photo);
        }
        updateAddPhotoBtn();
    }

    /**
     * 按 mPhotos 重建全部子项
     */
    protected void updatePhotos() {
        // This also removes the add button, so the flag is cleared and updateAddPhotoBtn appends
        // it again after the photos.
        removeAllViews();
        hasAddPhotoBtn = false;
        if (mPhotos != null) {
            for (Photo photo : mPhotos) {
                addView(generatePhotoView(photo));
            }
        }
        updateAddPhotoBtn();
    }

    /**
     * 未满 mItemMaxCount 张时末尾显示添加按钮，满了就去掉
     */
    private void updateAddPhotoBtn() {
        // A null list counts as 0, so the button shows unless the limit is 0 or less.
        if (getPhotoSize() < mItemMaxCount) {
            if (!hasAddPhotoBtn) {
                addView(mAddPhotoBtn);
                hasAddPhotoBtn = true;
            }
        } else if (hasAddPhotoBtn) {
            removeView(mAddPhotoBtn);
            hasAddPhotoBtn = false;
        }
    }

    protected View generatePhotoView(Photo photo) {
        // Inflated without a parent, so the layout params are set by hand below; onMeasure still
        // forces the exact cell size.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.item_pick_photo, null);
        ImageView img = (ImageView) view.findViewById(R.id.adapter_gridview_photo_item_img);
        View videoLayout = view.findViewById(R.id.adapter_gridview_video_layout);
        TextView duration = (TextView) view.findViewById(R.id.adapter_gridview_video_duration);
        View delete = view.findViewById(R.id.adapter_gridview_photo_item_select_delete);

        int height = mIsHeightCustom ? mHeightCustomSize : mItemSize;
        view.setLayoutParams(new LayoutParams(mItemSize, height));
        img.setImageBitmap(loadImage(photo, mItemSize));
        if (photo.isVideo()) {
            videoLayout.setVisibility(VISIBLE);
            long seconds = photo.getDuration() / 1000;
            // Milliseconds to m:ss, e.g. 125000 ms gives 125 s and "2:05"; minutes are never
            // folded into hours.
            duration.setText(String.format("%d:%02d", seconds / 60, seconds % 60));
        }
        LayoutParams deleteParams = delete.getLayoutParams();
        // The delete badge is a quarter of the cell height, e.g. 50 px in a 200 px cell.
        deleteParams.width = height / 4;
        deleteParams.height = height / 4;
        delete.setLayoutParams(deleteParams);

        img.setOnClickListener(this);
        // Three tags lead back to the Photo: the image's for previews, the delete button's for
        // deletes, and the cell's plain tag for findViewWithTag.
        img.setTag(R.id.adapter_gridview_photo_item_img, photo);
        delete.setOnClickListener(this);
        delete.setTag(R.id.adapter_gridview_photo_item_layout, photo);
        view.setTag(photo);
        return view;
    }

    /**
     * 缩略图：视频用其缩略图文件，按路径缓存在内存中
     */
    protected Bitmap loadImage(Photo photo, int size) {
        return BitmapUtil.thumbnail(photo, size);
    }

    /**
     * 量得宽度后算出每项的边长（-1 表示还没量过）
     */
    protected void ensureItemSize() {
        if (mItemSize == -1 && mWidth > 0) {
            // E.g. width 1080, no padding, 4 columns and 3 px spacing give (1080 - 9) / 4 = 267;
            // it is computed once, so a later width change keeps the old size.
            mItemSize = (mWidth - getPaddingLeft() - getPaddingRight() - (mColumnCount - 1) * mSpacing) / mColumnCount;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        mWidth = MeasureSpec.getSize(widthMeasureSpec);
        ensureItemSize();
        // Clamps -1 to 0 while the width is still unknown.
        int size = Math.max(mItemSize, 0);
        int itemHeight = mIsHeightCustom ? mHeightCustomSize : size;
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY));
        }
        // Rounds up: 5 children in 4 columns make 2 rows, so with the numbers above the height is
        // padding + 2 x 267 + 3.
        int rows = (count + mColumnCount - 1) / mColumnCount;
        int height = getPaddingTop() + getPaddingBottom() + (rows == 0 ? 0 : rows * itemHeight + (rows - 1) * mSpacing);
        setMeasuredDimension(mWidth, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            // Row-major order: with 4 columns, child 5 sits in column 1 of row 1.
            int left = getPaddingLeft() + (i % mColumnCount) * (child.getMeasuredWidth() + mSpacing);
            int top = getPaddingTop() + (i / mColumnCount) * (child.getMeasuredHeight() + mSpacing);
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
    }

    public interface onDeletePhotoListener {
        void onDeletePhoto(View view, Photo photo);
    }
}
