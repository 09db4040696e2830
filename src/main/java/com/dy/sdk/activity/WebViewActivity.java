/*
 * Full-screen web viewer. getStartIntent packs the address and title into the intent; onCreate
 * reads them back to fill the title bar and load the page. The back button finishes the screen,
 * which also ends the time record kept by the base class.
 */
package com.dy.sdk.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.dy.sdk.R;
import com.dy.sdk.utils.StatusBarTool;

/**
 * Shows a web page (a text file's markdown view, or a media file) under a title bar.
 */
public class WebViewActivity extends CollectActionActivity {

    /**
     * The extra keys "Url" and "Title" must match the ones read in onCreate; a null url or title
     * is stored as is.
     */
    public static Intent getStartIntent(Context context, String url, String title) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("Url", url);
        intent.putExtra("Title", title);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        // Colours the title bar to match the status bar chosen by the base class.
        StatusBarTool.setTitleColor(findViewById(R.id.rela_top_not), this);
        TextView title = (TextView) findViewById(R.id.tv_title);
        title.setText(getIntent().getStringExtra("Title"));
        findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        WebView webView = (WebView) findViewById(R.id.web_view);
        // JavaScript is switched on because the pages shown may need it to render.
        webView.getSettings().setJavaScriptEnabled(true);
        // Pages opened from the page stay in this view.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("Url"));
    }
}
