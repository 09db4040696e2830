/*
 * Resolves a display theme once and caches it, taking the host activity's theme first and
 * otherwise choosing one from the login check; also reads the selection held by the host.
 */
package com.dy.photopicker.fragment;

import android.support.v4.app.Fragment;

import com.dy.photopicker.activity.PhotoPickerActivity;
import com.dy.photopicker.activity.ThemeActivity;
import com.dy.photopicker.model.Photo;
import com.dy.photopicker.util.PhotosUtil;
import com.dy.photopicker.util.theme.BaseTheme;
import com.dy.photopicker.util.theme.BlueTheme;
import com.dy.photopicker.util.theme.GreenTheme;

import java.util.ArrayList;

public class ThemeFragment extends Fragment {
    public BaseTheme mTheme;

    public BaseTheme getCustomTheme() {
        if (this.mTheme != null) {
            return this.mTheme;
        }
        // Needs an attached activity, so calling this before attach throws.
        if (getActivity() == null) {
            throw new IllegalStateException("activity is null");
        }
        if (getActivity() instanceof PhotoPickerActivity) {
            this.mTheme = ((ThemeActivity) getActivity()).mTheme;
        }
        // Also covers a host whose own theme is null.
        if (this.mTheme == null) {
            if (PhotosUtil.isLoginByTeacher(getActivity())) {
                this.mTheme = new BlueTheme();
            } else {
                this.mTheme = new GreenTheme();
            }
        }
        return this.mTheme;
    }

    public ArrayList<Photo> getSelectPhotos() {
        // Host must be a ThemeActivity, else the cast throws.
        return ((ThemeActivity) getActivity()).getSelectPhotos();
    }
}
