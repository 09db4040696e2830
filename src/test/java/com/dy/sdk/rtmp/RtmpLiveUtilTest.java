/*
 * Checks RtmpLiveUtil's static server bases, its check for the stream library, and its asset
 * copying under Robolectric. The expected course and comment bases are read from the application's
 * manifest meta-data, not hard-coded. setUp blanks the static server fields before each test, and
 * the URL test shows they are filled in again on first use.
 */
package com.dy.sdk.rtmp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.pm.PackageManager;

import com.dy.sdk.utils.CConfigUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;

/**
 * S19: the live-stream helper builds its URLs on the configured course and comment servers,
 * checks for the stream library and copies assets out, folders included.
 */
@RunWith(RobolectricTestRunner.class)
public class RtmpLiveUtilTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // The static fields outlive a single test in the same JVM. Blanking them makes each test
        // see the bases filled in from the meta-data again, as the URL test then asserts for
        // COURSERV.
        RtmpLiveUtil.COURSERV = "";
        RtmpLiveUtil.APPRAISERV = "";
    }

    private String meta(String key) throws Exception {
        // Reads the meta-data bundle of the app under test; the expected URL prefixes come from
        // here.
        return context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA)
                .metaData.getString(key);
    }

    @Test
    public void urlsAreBuiltOnTheConfiguredServers() throws Exception {
        String course = meta("course");
        // The assertion message carries the actual value, so a wrong manifest entry shows up in
        // the failure.
        assertTrue(course, course.startsWith("http://127.0.0.1:"));
        // The course URL is the base plus a fixed query order. With token "tk" and lcid "lc7" it
        // reads "lcid=lc7&host=<rcp host>&source=ANDROID&token=tk".
        assertEquals(course + "usr/api/getAttendeeLiveUrl?lcid=lc7&host=" + CConfigUtil.getRcpHost() + "&source=ANDROID&token=tk",
                RtmpLiveUtil.getCourseLiveInfoURL("tk", "lc7"));
        assertEquals(course, RtmpLiveUtil.COURSERV);
        // The comment URL puts the token before targetId, unlike the course URL.
        assertEquals(meta("appraise") + "usr/api/searchComment?token=tk&targetId=t9",
                RtmpLiveUtil.getAppraiseInfoURL("tk", "t9"));
    }

    @Test
    public void streamLibraryCountsOnlyWithBytes() throws Exception {
        // The library file lives under the private "libs" directory at armeabi/libtxrtmpsdk.so. An
        // empty file still counts as missing; one written byte makes it count.
        assertFalse(RtmpLiveUtil.haveCrossWalk(context));
        File lib = new File(context.getDir("libs", Context.MODE_PRIVATE), "armeabi/libtxrtmpsdk.so");
        assertTrue(lib.createNewFile());
        assertFalse(RtmpLiveUtil.haveCrossWalk(context));
        try (FileOutputStream out = new FileOutputStream(lib)) {
            out.write(1);
        }
        assertTrue(RtmpLiveUtil.haveCrossWalk(context));
    }

    @Test
    public void assetsAreCopiedFileByFileAndFolderByFolder() throws Exception {
        // A folder of files (Robolectric lists a nested folder's files with their sub-paths, so
        // the folder given here holds files only).
        File out = new File(context.getFilesDir(), "copy/kuxiao");
        // Copying a folder writes each listed asset into the target directory under the same name.
        RtmpLiveUtil.copyFilesFromAssets(context, "emotion/kuxiao", out.getPath());
        String[] names = context.getAssets().list("emotion/kuxiao");
        assertTrue(names.length > 0);
        // Only the count is checked here; the loop below compares every file byte for byte.
        assertEquals(names.length, out.list().length);
        for (String name : names) {
            try (InputStream in = context.getAssets().open("emotion/kuxiao/" + name)) {
                byte[] expected = new byte[in.available()];
                assertEquals(expected.length, in.read(expected));
                assertArrayEquals(expected, Files.readAllBytes(new File(out, name).toPath()));
            }
        }

        File cities = new File(context.getFilesDir(), "cities.json");
        // A single asset path is copied to exactly the given file path, not into a directory.
        RtmpLiveUtil.copyFilesFromAssets(context, "cities.json", cities.getPath());
        assertTrue(new String(Files.readAllBytes(cities.toPath()), "UTF-8").startsWith("{\"citylist\""));
    }
}
