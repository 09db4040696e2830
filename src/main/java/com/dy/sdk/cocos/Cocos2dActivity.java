/*
 * Concrete Cocos activity. getIntent builds the launch intent carrying the four extras that
 * AbsCocosActivity.onCreate reads, and onCreate starts Cocos initialization right after them.
 */
package com.dy.sdk.cocos;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class Cocos2dActivity extends AbsCocosActivity {

    /**
     * Returns null unless all four values are non-null and non-empty, so callers must check the
     * result before starting the activity.
     */
    public static Intent getIntent(Activity activity, String courseId, String experimentId, String commonFolder, String expFolder) {
        Intent intent = null;
        if (null != courseId && !"".equals(courseId)
                && null != experimentId && !"".equals(experimentId)
                && null != commonFolder && !"".equals(commonFolder)
                && null != expFolder && !"".equals(expFolder)
                ) {
            intent = new Intent(activity, Cocos2dActivity.class);
            intent.putExtra("CourseId", courseId);
            intent.putExtra("ExperimentId", experimentId);
            intent.putExtra("CommonFolder", commonFolder);
            intent.putExtra("ExpFolder", expFolder);
        }
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, so the static ids and paths are set. isOnPause is still false
        // at creation, so initialization is not deferred.
        initCocosEv();
    }

    @Override
    protected boolean loadNativeLibraries() {
        // Loads the native library named cocos. The method returns true whether or not loading
        // failed.
        try {
            System.loadLibrary("cocos");
        } catch (Exception | UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
        return true;
    }

}
