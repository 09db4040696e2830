package com.dy.sdk.activity;

import static org.junit.Assert.assertTrue;

import com.dy.sdk.R;
import com.dy.sdk.view.CVideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** S18: the video URL test screen opens with its field, its player and its (empty) submit. */
@RunWith(RobolectricTestRunner.class)
public class VideoUrlTestActivityTest {

    @Test
    public void opensWithItsPlayer() {
        VideoUrlTestActivity screen = Robolectric.buildActivity(VideoUrlTestActivity.class).setup().get();
        assertTrue(screen.findViewById(R.id.videoView) instanceof CVideoView);
        screen.findViewById(R.id.submit).performClick();
        assertTrue(!screen.isFinishing());
    }
}
