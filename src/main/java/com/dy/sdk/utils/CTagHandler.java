/*
 * Makes images in HTML-rendered text clickable. For an img tag, it finds the ImageSpan on the last
 * character of the output and lays a ClickableImage span carrying that image's source over the
 * same character. Clicking passes that single URL to the registered OnHtmlTagClickListener.
 */
package com.dy.sdk.utils;

import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.view.View;

import java.util.ArrayList;
import java.util.Locale;

import org.xml.sax.XMLReader;

/** 
 * XML元素标签点击事件
 */
public class CTagHandler implements Html.TagHandler {

    public static final String TAG_IMG = "img";
    public static final String TAG_AUDIO = "audio";
    public static final String TAG_VIDEO = "video";

    private String tag;
    private OnHtmlTagClickListener htmlClickListener;

    public CTagHandler(String tag) {
        this.tag = tag;
    }

    public CTagHandler(String tag, OnHtmlTagClickListener htmlClickListener) {
        this.tag = tag;
        this.htmlClickListener = htmlClickListener;
    }

    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        // opening is not checked, so this runs on both the start and the end call for the tag; the
        // tag comparison ignores case.
        if (tag.toLowerCase(Locale.getDefault()).equals(TAG_IMG)) {
            int len = output.length();
            // Expects an ImageSpan covering the last character; images[0] is the first match.
            ImageSpan[] images = output.getSpans(len-1, len, ImageSpan.class);
            String imgURL = images[0].getSource();
            output.setSpan(new ClickableImage(tag, imgURL), len - 1, len, Spannable.SPAN_MARK_MARK);
        }
    }

    private class ClickableImage extends ClickableSpan {
        private String tag;
        private String url;


        public ClickableImage(String tag, String url) {
            this.tag = tag;
            this.url = url;
        }

        public void onClick(View widget) {
            // The listener always receives a one-element list with position 0.
            ArrayList<String> photoList = new ArrayList<String>();
            photoList.add(url);
            if (htmlClickListener != null) {
                htmlClickListener.onHtmlClick(tag, photoList, 0);
            }
        }
    }

    /**
     * 监听点击事件回调
     */
    public interface OnHtmlTagClickListener {

        public void onHtmlClick(String tag, ArrayList<String> urls, int pos);
    }

    public void setHtmlClickListener(OnHtmlTagClickListener htmlClickListener) {
        this.htmlClickListener = htmlClickListener;
    }
}
