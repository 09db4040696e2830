/*
 * Tests for the profile screen, opened by tapping the head image on the profile tab, check that it
 * shows the account's stored nickname and sex, asks for storage permission when the head row is
 * tapped, closes on back, and reloads values on resume. The AccountFlow helpers give the profile
 * tab, open a screen from a tapped view, and read the signed-in user's data.
 */
package com.dy.aikexue.activity;

import static com.dy.aikexue.activity.AccountFlow.open;
import static com.dy.aikexue.activity.AccountFlow.profileTab;
import static com.dy.aikexue.activity.AccountFlow.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.widget.TextView;

import com.dy.aikexue.Host;
import com.dy.aikexue.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import backend.Backend;
import backend.Store;

/** J10: the profile screen, opened from the head on the profile tab. */
@RunWith(RobolectricTestRunner.class)
public class UserInfoActivityTest {

    private static String text(UserInfoActivity s, int id) {
        return ((TextView) s.findViewById(id)).getText().toString();
    }

    /** Shows the stored nickname and sex of the account the stand-in made; back closes it. */
    @Test
    public void showsTheStoredNicknameAndSex() {
        Backend b = Host.backend();
        // open is given the tab, the view to tap and the screen class expected to start.
        UserInfoActivity info = open(profileTab(), R.id.sdv_user_img, UserInfoActivity.class);
        Store.User u = b.store.user(user().getToken());
        assertEquals(u.nickName, text(info, R.id.tv_user_nickname));
        assertEquals("保密", text(info, R.id.tv_user_sex));
        // The avatar in the backend store matches the head saved for the user.
        assertEquals(u.avatar, user().getHead());

        // a tap on the head row asks for the storage its photo needs
        info.findViewById(R.id.rl_user_info_head).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(info).getLastRequestedPermission();
        // Request code 1, with write access to external storage as the first permission asked for.
        assertEquals(1, asked.requestCode);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked.requestedPermissions[0]);

        info.findViewById(R.id.rl_user_info_back).performClick();
        assertTrue(info.isFinishing());
    }

    /** What changed while the screen was away shows when it comes back. */
    @Test
    public void reloadsOnResume() {
        Host.backend();
        profileTab();
        // Built directly, once profileTab() has set up the signed-in user.
        ActivityController<UserInfoActivity> c = Robolectric.buildActivity(UserInfoActivity.class).setup();
        user().setNickname("小科");
        user().setSex("男");
        // A full stop and restart cycle that ends in resume, where the new nickname and sex are
        // read again.
        c.pause().stop().restart().start().resume();
        assertEquals("小科", text(c.get(), R.id.tv_user_nickname));
        assertEquals("男", text(c.get(), R.id.tv_user_sex));
    }
}
