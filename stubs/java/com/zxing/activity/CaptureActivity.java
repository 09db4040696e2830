/*
 * Stand-in for the ZXing QR scanner screen (a camera device screen, not rebuilt here). Instead of a
 * camera picture it has one field holding what the camera would have read; "OK" answers RESULT_OK
 * with that text in the extra "result", back answers RESULT_CANCELED.
 */
package com.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class CaptureActivity extends Activity {
    private EditText read;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        read = new EditText(this);
        read.setHint("扫描内容");
        Button ok = new Button(this);
        ok.setText("确定");
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                data.putExtra("result", read.getText().toString());
                setResult(RESULT_OK, data);
                finish();
            }
        });
        root.addView(read);
        root.addView(ok);
        setContentView(root);
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        finish();
    }
}
