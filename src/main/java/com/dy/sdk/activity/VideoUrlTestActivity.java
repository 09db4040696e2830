/*
 * Test screen: tapping the submit view hands the text typed into edContent to the CVideoView's
 * play method.
 */
package com.dy.sdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dy.sdk.R;
import com.dy.sdk.view.CVideoView;

public class VideoUrlTestActivity extends Activity implements View.OnClickListener{

    TextView edContent;
    CVideoView videoView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_url_test);

        findViewById(R.id.submit).setOnClickListener(this);
        edContent = findViewById(R.id.edContent);
        videoView = findViewById(R.id.videoView);

    }

    @Override
    public void onClick(View v) {
        // 库模块中的资源id不是常量，不能用于switch
        if (v.getId() == R.id.submit) {
            doSubmit();
        }
    }

    private void doSubmit() {
        // The text is passed as typed, with no trimming or empty check.
        videoView.play(edContent.getText().toString());
    }
}
