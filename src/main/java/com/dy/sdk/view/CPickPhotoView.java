/*
 * Extends PickPhotoView so one picker grid can hold both existing urls and newly picked local
 * photos. setUrls wraps each url in a Photo flagged isNull and keeps them in mPhotoUrls.
 * handleResult puts those url photos ahead of whatever the picker returns. Photos flagged isNull
 * are drawn from their url, optionally through HandleUrl's preview form, and the rest through
 * loadImage. getUrls and getFilePaths split the list back apart by that flag. Clicks set the
 * picker's remaining quota, open CPhotoViewActivity at the tapped index, or drop a deleted url
 * photo from mPhotoUrls before the base class runs.
 */
package com.dy.sdk.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dy.photopicker.model.Photo;
import com.dy.photopicker.view.PickPhotoView;
import com.dy.sdk.R;
import com.dy.sdk.activity.CPhotoViewActivity;

import java.util.ArrayList;
import java.util.List;

import org.cny.awf.view.ImageView;

/**
 * 选择图片显示的view
 *
 */
public class CPickPhotoView extends PickPhotoView {

    public CPickPhotoView(Context context) {
        super(context);
    }

    public CPickPhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CPickPhotoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_add_photo) {
            // 添加图片
            getTheme().setMaxSelectImageSize(mItemMaxCount - getNullPhotoCount());
            super.onClick(v);
        } else if (id == R.id.adapter_gridview_photo_item_img) {
            // 图片预览
            Photo photo = (Photo) v.getTag(R.id.adapter_gridview_photo_item_img);
            // This index also fits the list from getPhotoPath, because both walk getPhotos in the
            // same order.
            int selectIndex = getPhotos().indexOf(photo);
            if (selectIndex != -1) {
                ArrayList<String> urls = getPhotoPath();
                if (urls == null || urls.isEmpty())
                    return;

                getContext().startActivity(CPhotoViewActivity.getIntent(getContext(), urls, selectIndex, "浏览图片"));
            }
        } else if (id == R.id.adapter_gridview_photo_item_select_delete) {
            // The delete button carries its Photo under the layout id key set in
            // generatePhotoView, not under the image id.
            Photo photo = (Photo) v.getTag(R.id.adapter_gridview_photo_item_layout);
            if (photo != null && photo.isNull() && mPhotoUrls != null) {
                // Removing the url photo here keeps a later handleResult from putting a deleted
                // url back, since that method rebuilds from mPhotoUrls.
                mPhotoUrls.remove(photo);
            }
            super.onClick(v);
        } else {
            super.onClick(v);
        }
    }

    private CGridGalleryView.HandleUrl mHandleUrl;

    public CGridGalleryView.HandleUrl getHandleUrl() {
        return mHandleUrl;
    }

    public void setHandleUrl(CGridGalleryView.HandleUrl handleUrl) {
        mHandleUrl = handleUrl;
    }

    /**
     * Counts the url photos in the current list; the result is 0 when that list is null or empty.
     */
    public int getNullPhotoCount() {
        int count = 0;
        if (getPhotos() != null && !getPhotos().isEmpty()) {
            for (Photo photo : getPhotos()) {
                if (photo.isNull()) {
                    ++count;
                }
            }
        }
        return count;
    }

    /**
     * An empty photo list gives an empty result; null is returned only when getPhotos itself is
     * null.
     */
    public ArrayList<String> getPhotoPath() {
        if (getPhotos() == null) {
            return null;
        }

        ArrayList<String> paths = new ArrayList<>();
        for (Photo photo : getPhotos()) {
            paths.add(photo.getDataPath());
        }
        return paths;
    }

    @Override
    public View generatePhotoView(Photo photo) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.item_pick_photo, null);
        // 初始化view
        ImageView imgPhoto = (ImageView) view.findViewById(R.id.adapter_gridview_photo_item_img);
        view.findViewById(R.id.adapter_gridview_video_layout);
        TextView duration = (TextView) view.findViewById(R.id.adapter_gridview_video_duration);
        ImageButton deleteButton = (ImageButton) view.findViewById(R.id.adapter_gridview_photo_item_select_delete);

        // 设置大小
        int width = mItemSize;
        // Cells are square unless mIsHeightCustom is set, in which case mHeightCustomSize gives
        // the height.
        int height = mIsHeightCustom ? mHeightCustomSize : mItemSize;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        view.setLayoutParams(params);

        // 设置显示图片
        if (photo.isNull()) {
            if (mHandleUrl != null) {
                imgPhoto.setUrl(mHandleUrl.getPreviewUrl(photo.getDataPath()));
            } else {
                imgPhoto.setUrl(photo.getDataPath());
            }
        } else {
            imgPhoto.setImageBitmap(loadImage(photo, mItemSize));
        }

        // 设置删除按钮大小
        ViewGroup.LayoutParams deleteParams = deleteButton.getLayoutParams();
        // The delete button is a quarter of the cell height on each side, e.g. a 200 px cell gives
        // a 50×50 button.
        deleteParams.width = height / 4;
        deleteParams.height = height / 4;
        deleteButton.setLayoutParams(deleteParams);

        // 设置监听事件
        imgPhoto.setOnClickListener(this);
        // These tag keys must match the ones onClick reads back for the image and the delete
        // button.
        imgPhoto.setTag(R.id.adapter_gridview_photo_item_img, photo);
        deleteButton.setOnClickListener(this);
        deleteButton.setTag(R.id.adapter_gridview_photo_item_layout, photo);
        view.setTag(photo);

        return view;
    }

    public void setUrls(List<String> urls) {
        ArrayList<Photo> photos = new ArrayList<>();
        // Null or empty input still leaves mPhotoUrls as an empty list rather than null.
        if (urls != null && !urls.isEmpty()) {
            for (String photoUrl : urls) {
                Photo photo = new Photo();
                photo.setIsNull(true);
                photo.setDataPath(photoUrl);

                photos.add(photo);
            }
        }

        mPhotoUrls = photos;
        setPhotos(mPhotoUrls);
    }

    public ArrayList<Photo> mPhotoUrls;
    public ArrayList<Photo> getPhotoUrls() {
        return mPhotoUrls;
    }

    /**
     * Returns only locally picked photos: null when there are no photos at all, and an empty list
     * when every photo is a url.
     */
    public ArrayList<Photo> getPhotoFilePaths() {
        if (getPhotos() == null || getPhotos().isEmpty()) {
            return null;
        }

        ArrayList<Photo> photos = new ArrayList<>();
        for (Photo file : getPhotos()) {
            if (!file.isNull()) {
                photos.add(file);
            }
        }
        return photos;
    }

    public ArrayList<String> getUrls() {
        return getPhotoDataPath(getPhotoUrls());
    }

    public ArrayList<String> getFilePaths() {
        return getPhotoDataPath(getPhotoFilePaths());
    }

    /**
     * Returns null for null or empty input, so callers of getUrls and getFilePaths get null rather
     * than an empty list.
     */
    public static ArrayList<String> getPhotoDataPath(ArrayList<Photo> photos) {
        if (photos == null || photos.isEmpty()) {
            return null;
        }

        ArrayList<String> paths = new ArrayList<>();
        for (Photo file : photos) {
            paths.add(file.getDataPath());
        }
        return paths;
    }

    @Override
    public boolean handleResult(int requestCode, int resultCode, Intent data) {
        boolean result = false;
        // Only this view's request code with RESULT_OK is handled; any other result returns false
        // so the caller can route it elsewhere.
        if (requestCode == this.getRequestCode() && resultCode == Activity.RESULT_OK) {
            mIsPrimitive = data.getBooleanExtra("pickPhotoPrimitive", false);
            ArrayList<Photo> photos = (ArrayList<Photo>) data.getSerializableExtra("pickPhotoData");
            // Without data only the url photos remain; with urls the list is urls then picked
            // photos, e.g. 2 + 3 = 5; with no urls the picked list is used as is.
            if (photos == null) {
                mPhotos = mPhotoUrls;
            } else if (mPhotoUrls != null) {
                mPhotos = new ArrayList<>(mPhotoUrls);
                mPhotos.addAll(photos);
            } else {
                mPhotos = photos;
            }

            updatePhotos();
            result = true;
        }

        return result;
    }
}
