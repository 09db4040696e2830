/*
 * Drives the experiment screen against the backend through downloading, unpacking, recording
 * versions and starting the engine, and also tests the download helpers directly. A callback
 * registered with CDownLoad records which URLs reported progress, failure or success. A listener
 * records what an experiment download told its caller. CocosProcess resets the SDK's static state
 * to imitate a fresh install or a new process, and sets the network type. Every screen the tests
 * build is tracked so teardown can destroy it.
 */
package com.dy.sdk.cocos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dy.aikexue.Host;
import com.dy.sdk.R;
import com.dy.sdk.download.CDownLoad;
import com.dy.sdk.utils.CFileTool;
import com.dy.sdk.view.dialog.CommonDialog;
import com.dy.sdk.view.dialog.LoadProgressDialog;
import com.google.gson.JsonElement;

import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HResp;
import org.cny.awf.net.http.dlm.DlmC;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

import backend.Backend;

/** J9: opening an experiment downloads its files from the stand-in, unpacks them and starts the engine. */
@RunWith(RobolectricTestRunner.class)
public class CocosActivityTest {
    /**
     * Controllers of every experiment screen built, so teardown can destroy each one.
     */
    private final List<ActivityController<?>> opened = new CopyOnWriteArrayList<>();
    /** Remote URLs that CDownLoad reported progress, success or failure for. */
    private final Set<String> downloaded = new CopyOnWriteArraySet<>();
    /**
     * Remote URLs whose download succeeded; a set, so repeated reports count once.
     */
    private final Set<String> succeeded = new CopyOnWriteArraySet<>();
    /**
     * Progress and error both count a URL as downloaded, so a set that stays empty proves no
     * download even started.
     */
    private final CDownLoad.DownCallBack watcher = new CDownLoad.DownCallBack() {
        @Override
        public void onSuccess(String downId, String url, String localPath, DlmC dlmC, HResp resp) {
            succeeded.add(url);
        }

        @Override
        public void onProcess(DlmC dlmC, float kbSpeed, float rate) {
            downloaded.add(dlmC.getUrl());
        }

        @Override
        public void onError(DlmC dlmC, String localPath, Throwable throwable) {
            downloaded.add(dlmC.getUrl());
        }
    };

    /** What an experiment download told its caller, in order. */
    private final List<String> heard = new CopyOnWriteArrayList<>();
    /**
     * Records success and error in order as short strings; progress is ignored.
     */
    private final IDownOneCallback listener = new IDownOneCallback.AbsDownOneCallImp() {
        @Override
        public void onSuccess(String key) {
            heard.add("ok " + key);
        }

        @Override
        public void onError(String key, int code, String message) {
            heard.add("error " + code + " " + key);
        }

        @Override
        public void onProgress(String key, int progress, String speed) {
        }
    };
    /**
     * Backend whose seeded data the tests change to make requests fail.
     */
    private Backend backend;

    /**
     * fresh discards the CDownLoad instance, so watch must run afterwards to register on the new
     * one. Wi-Fi is the default network, so downloads start without asking.
     */
    @Before
    public void setUp() {
        backend = Host.backend();
        CocosProcess.fresh();
        watch();
        CocosProcess.network(ConnectivityManager.TYPE_WIFI);
    }

    /**
     * Destroys every screen built during the test, whatever lifecycle state each was left in.
     */
    @After
    public void tearDown() {
        for (ActivityController<?> c : opened) {
            c.pause().stop().destroy();
        }
    }

    /**
     * Registers on the current CDownLoad instance and forgets URLs heard earlier.
     */
    private void watch() {
        CDownLoad.getInstance(H.CTX).registerDownCallBack(watcher);
        downloaded.clear();
        succeeded.clear();
    }

    /** What a new process of the app starts with; the files on disk stay. */
    private void restart() {
        // restart replaces the CDownLoad instance, so the watcher is registered again.
        CocosProcess.restart();
        watch();
    }

    /** The experiment's screen, started the way the detail screen does. */
    private ActivityController<CocosActivity> screen(String examId, String key) {
        // Caller used only to build the intent, as the detail screen would.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // Returned before setup, so each test chooses which lifecycle steps to run.
        ActivityController<CocosActivity> c = Robolectric.buildActivity(CocosActivity.class,
                CocosActivity.getIntent(caller, examId, key));
        opened.add(c);
        return c;
    }

    private CocosActivity open(String examId, String key) {
        return screen(examId, key).setup().get();
    }

    /**
     * Text of all visible TextViews in the window, one per line.
     */
    private static String shown(Activity activity) {
        StringBuilder sb = new StringBuilder();
        texts(activity.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    private static void texts(View v, StringBuilder sb) {
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE) {
            sb.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), sb);
            }
        }
    }

    /**
     * Returns the first dialog of the given type among those Robolectric recorded as shown, or
     * null if there is none.
     */
    private static <T extends Dialog> T dialog(Class<T> type) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (type.isInstance(d)) {
                return type.cast(d);
            }
        }
        return null;
    }

    private static String cocosRoot() {
        return Cocos2dDownResUtil.getLocalCocosFolderPath(H.CTX);
    }

    /**
     * Reads the saved version file; Gson parses its numbers as Double, which is why the checks
     * compare against 2.0 and 1.0.
     */
    private static Map<String, Map<String, Object>> savedVersions() {
        return com.dy.sdk.utils.GsonUtil.getInstance().fromJson(
                CFileTool.getTxtFileContent(cocosRoot() + "/versionConifg.json"),
                new com.google.gson.reflect.TypeToken<Map<String, Map<String, Object>>>() {
                }.getType());
    }

    /**
     * The engine shows its game key as text once it has started.
     */
    private void waitForEngine(CocosActivity activity, String key) {
        Host.waitFor("the engine with " + key, () -> shown(activity).contains("GAMEKEY: " + key));
    }

    @Test
    public void opensExperimentAfterDownloadingItsFilesAndNextTimeDownloadsNothing() {
        // Stops at resume, before visible, so the loading dialog can be checked while the download
        // runs.
        ActivityController<CocosActivity> screen = screen("e1", "refraction").create().start().resume();
        LoadProgressDialog loading = dialog(LoadProgressDialog.class);
        assertTrue(loading.isShowing());
        CocosActivity activity = screen.visible().get();
        waitForEngine(activity, "refraction");

        String root = cocosRoot();
        String text = shown(activity);
        assertTrue(text, text.contains("COMMONPATH: " + root + "/common"));
        assertTrue(text, text.contains("EXPPATH: " + root + "/refraction"));
        assertTrue(text, text.contains("Testing: NO"));
        ProgressBar bar = (ProgressBar) loading.findViewById(R.id.pb_loading);
        // When loading ends, the bar is at its maximum of 300.
        assertEquals(300, bar.getMax());
        assertEquals(300, bar.getProgress());
        assertFalse(loading.isShowing());

        assertTrue(CFileTool.getTxtFileContent(root + "/refraction/refraction.txt").contains("光的折射"));
        assertTrue(new File(root + "/common/common.txt").exists());
        assertFalse(new File(root + "/refraction/refraction1.zip").exists());
        // The engine library file exists at the engine's path and is not empty.
        assertTrue(new File(Cocos2dxActivity.getSoPath(activity)).length() > 0);
        Map<String, Map<String, Object>> saved = savedVersions();
        assertEquals(2.0, saved.get("refraction").get("downState"));
        assertEquals(1.0, saved.get("refraction").get("localVersion"));
        assertEquals(2.0, saved.get("common").get("downState"));
        // Three distinct URLs were fetched on the first open.
        assertEquals(3, downloaded.size());

        // After a new process, the files on disk and the saved version file are enough, so the
        // second open downloads nothing.
        restart();
        CocosActivity again = open("e1", "refraction");
        waitForEngine(again, "refraction");
        assertTrue(downloaded.isEmpty());
    }

    @Test
    public void onlyWhatIsMissingIsDownloaded() {
        waitForEngine(open("e3", "neutralize"), "neutralize");
        // Only the engine library is removed, so the next open fetches libcocos.zip and nothing
        // else.
        assertTrue(new File(Cocos2dxActivity.getSoPath(H.CTX)).delete());

        restart();
        waitForEngine(open("e3", "neutralize"), "neutralize");
        assertEquals(1, downloaded.size());
        assertTrue(downloaded.iterator().next(), downloaded.iterator().next().endsWith("/libcocos.zip"));
    }

    @Test
    public void engineWaitsWhileTheScreenIsAway() {
        // Paused before the files are ready: the screen only marks that the engine still has to
        // start.
        ActivityController<CocosActivity> screen = screen("e4", "photosynthesis").create().start().resume().pause();
        CocosActivity activity = screen.get();
        Host.waitFor("the files to be ready", () -> activity.isNeedInit);
        assertFalse(shown(activity).contains("GAMEKEY"));
        screen.resume();
        // No wait is needed after resume; the engine is started during resume itself.
        assertTrue(shown(activity).contains("GAMEKEY: photosynthesis"));
    }

    @Test
    public void engineStartsAtOnceAfterTheScreenCameBack() {
        ActivityController<CocosActivity> screen = screen("e4", "photosynthesis").create().start().resume();
        // Pausing and resuming while downloads run must not lose the engine start.
        screen.pause().resume();
        waitForEngine(screen.get(), "photosynthesis");
    }

    /** A download the app starts itself on a fresh install lands in the experiments folder and is recorded. */
    @Test
    public void directDownloadIsUnpackedAndRecorded() {
        Cocos2dDownResUtil.getInstance().downCocsExp(H.CTX, "refraction", true);
        // The in-memory record holds an Integer 2, unlike the Double read back from the file.
        Host.waitFor("the record", () -> Cocos2dDownResUtil.cocosVersionMap.get("refraction").get("downState").equals(2));
        assertTrue(CFileTool.getTxtFileContent(cocosRoot() + "/refraction/refraction.txt").contains("version 1"));
        assertEquals(1, Cocos2dDownResUtil.getDownVersion("refraction"));
    }

    /** An experiment whose zip can't be unpacked is not ready, whichever download ends last. */
    @Test
    public void failedUnpackIsNotReady() {
        // a folder stands where the unpacked file goes
        assertTrue(new File(cocosRoot(), "refraction/refraction.txt").mkdirs());
        // Downloads the experiment directly, without a screen, reporting to the listener.
        CocosDownOneAll down = new CocosDownOneAll(Robolectric.buildActivity(Activity.class).setup().get(), "e1", "refraction", false, listener);
        down.startDownOne();
        // All three downloads succeed; settle lets the unpacking after them finish before the
        // checks.
        Host.waitFor("the three downloads", () -> succeeded.size() == 3);
        Host.settle();
        assertFalse(down.isExpOk);
        // The listener hears exactly one outcome, an error with code 500, and no success.
        assertEquals("[error 500 refraction]", heard.toString());
    }

    /** After the version list failed, a later start asks for it again; the Wi-Fi question acts on the latest experiment. */
    @Test
    public void laterStartAfterAFailedVersionListAsksAgain() {
        // Mobile data makes the download ask before starting.
        CocosProcess.network(ConnectivityManager.TYPE_MOBILE);
        // the server cannot give the version list at first
        JsonElement versions = backend.store.seed.remove("cocos");
        CocosDownExp down = new CocosDownExp(Robolectric.buildActivity(Activity.class).setup().get(), "e1", listener);
        down.startDownOne("refraction");
        Host.waitFor("the question", () -> dialog(CommonDialog.class) != null);
        // tv_left declines the question.
        dialog(CommonDialog.class).findViewById(R.id.tv_left).performClick();
        // The version list is available again for the next start.
        backend.store.seed.add("cocos", versions);

        // A second start, now for circuit, must ask for the version list again and show the
        // question again.
        down.startDownOne("circuit");
        Host.waitFor("the question again", () -> dialog(CommonDialog.class).isShowing());
        dialog(CommonDialog.class).findViewById(R.id.tv_right).performClick();
        // Accepting with tv_right downloads circuit; the declined refraction never succeeds.
        Host.waitFor("the download", () -> heard.contains("ok circuit"));
        assertFalse(heard.contains("ok refraction"));
    }

    @Test
    public void downloadVersionFollowsLocalAndServerVersions() {
        // Server 3 with no local version gives 1, and with local version 1 gives 2.
        assertEquals(1, Cocos2dDownResUtil.getRequestDownVersion(versions(3.0, null)));
        assertEquals(2, Cocos2dDownResUtil.getRequestDownVersion(versions(3.0, 1.0)));
        // Equal versions give 3, and a local version above the server's gives 0.
        assertEquals(3, Cocos2dDownResUtil.getRequestDownVersion(versions(3.0, 3.0)));
        assertEquals(0, Cocos2dDownResUtil.getRequestDownVersion(versions(2.0, 3.0)));
    }

    /**
     * A null local version leaves the key out entirely, which is how an experiment never
     * downloaded looks.
     */
    private static Map<String, Object> versions(Double net, Double local) {
        Map<String, Object> map = new HashMap<>();
        map.put("version", net);
        if (local != null) {
            map.put("localVersion", local);
        }
        return map;
    }

    @Test
    public void notOnWifiAsksBeforeDownloading() {
        CocosProcess.network(ConnectivityManager.TYPE_MOBILE);
        CocosActivity activity = open("e2", "circuit");
        Host.waitFor("the question", () -> dialog(CommonDialog.class) != null);
        CommonDialog question = dialog(CommonDialog.class);
        // Before an answer nothing has started, and the question shows the not-on-Wi-Fi text.
        assertEquals("当前网络不是WIFI连接，是否继续下载实验资源",
                ((TextView) question.findViewById(R.id.tv_content)).getText().toString());
        assertTrue(downloaded.isEmpty());

        // Accepting closes the question and starts the same three downloads as on Wi-Fi.
        question.findViewById(R.id.tv_right).performClick();
        waitForEngine(activity, "circuit");
        assertFalse(question.isShowing());
        assertEquals(3, downloaded.size());
    }

    @Test
    public void notOnWifiDeclinedClosesTheScreen() {
        CocosProcess.network(ConnectivityManager.TYPE_MOBILE);
        CocosActivity activity = open("e2", "circuit");
        Host.waitFor("the question", () -> dialog(CommonDialog.class) != null);
        // Declining closes the screen with the disconnected toast, and nothing is downloaded.
        dialog(CommonDialog.class).findViewById(R.id.tv_left).performClick();
        Host.waitFor("the screen to close", activity::isFinishing);
        assertEquals("网络连接已断开", ShadowToast.getTextOfLatestToast());
        assertTrue(downloaded.isEmpty());
    }

    @Test
    public void offlineClosesTheScreenWithAMessage() {
        // No active network: the screen closes at once with the same toast and downloads nothing.
        CocosProcess.network(null);
        CocosActivity activity = open("e1", "refraction");
        Host.waitFor("the screen to close", activity::isFinishing);
        assertEquals("网络连接已断开", ShadowToast.getTextOfLatestToast());
        assertTrue(downloaded.isEmpty());
    }

    @Test
    public void failedDownloadClosesTheScreenAndIsRecorded() {
        // An unknown key fails: the screen closes with a toast, downState 3 is recorded, and the
        // other two downloads still finish.
        CocosActivity activity = open("e1", "nosuch");
        Host.waitFor("the screen to close", activity::isFinishing);
        assertEquals("加载课程实验失败", ShadowToast.getTextOfLatestToast());
        assertEquals(3, Cocos2dDownResUtil.cocosVersionMap.get("nosuch").get("downState"));
        Host.waitFor("the other downloads", () -> succeeded.size() == 2);
    }
}
