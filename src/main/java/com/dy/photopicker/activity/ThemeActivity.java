/*
 * Base activity for the picker screens: onCreate settles the theme before subclasses build their
 * views, and subclasses fill the shared selection list.
 */
package com.dy.photopicker.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.dy.photopicker.model.Photo;
import com.dy.photopicker.util.PhotosUtil;
import com.dy.photopicker.util.theme.BaseTheme;
import com.dy.photopicker.util.theme.BlueTheme;
import com.dy.photopicker.util.theme.GreenTheme;

import java.util.ArrayList;

/**
 * 选图页面的基类：主题取自 "custom_theme"，没有时按登录身份；持有已选照片
 */
public class ThemeActivity extends FragmentActivity {

    public BaseTheme mTheme;
    protected ArrayList<Photo> mSelectPhotos = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A caller such as PickPhotoView sends its theme as "custom_theme"; without it, the
        // fallback keeps BaseTheme's default limit of 9.
        mTheme = (BaseTheme) getIntent().getSerializableExtra("custom_theme");
        if (mTheme == null) {
            mTheme = PhotosUtil.isLoginByTeacher(this) ? new BlueTheme() : new GreenTheme();
        }
    }

    /**
     * Returns the list itself, so callers change the selection directly.
     */
    public ArrayList<Photo> getSelectPhotos() {
        return mSelectPhotos;
    }
}
