/*
 * Exercises CTextView and the related views on a fixed 360 by 640 dp xhdpi screen, where one dp is
 * two pixels, with native graphics so drawables really paint pixels. shown() puts a fresh
 * full-width CTextView in the activity and image() returns its single image span's drawable.
 * painted() measures the pixels a drawable actually paints, and liveThreads() snapshots non-daemon
 * threads so a test can see that download threads end. Server images come from Host's backend.
 */
package com.dy.sdk.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dy.aikexue.Host;
import com.dy.sdk.R;
import com.dy.sdk.utils.CHtmlImageGetter;
import com.dy.sdk.view.emoticon.Emoticon;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** S15: rich text. HTML with images from the server, spans, the width count, collapsing text, emoticons. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CTextViewTest {
    private Activity activity;
    private String base;

    @Before
    public void setUp() {
        base = Host.backend().base();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private CTextView shown() {
        // Each call replaces the activity's content, so a view from an earlier call is detached.
        CTextView tv = new CTextView(activity);
        LinearLayout root = new LinearLayout(activity);
        root.addView(tv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        activity.setContentView(root);
        return tv;
    }

    private static Drawable image(TextView tv) {
        // Exactly one image span is allowed; HTML with more images fails here.
        ImageSpan[] spans = ((Spanned) tv.getText()).getSpans(0, tv.getText().length(), ImageSpan.class);
        assertEquals(1, spans.length);
        return spans[0].getDrawable();
    }

    /**
     * Daemon threads are ignored, so only threads that could keep the process alive are compared
     * before and after.
     */
    private static java.util.Set<Thread> liveThreads() {
        java.util.Set<Thread> live = new java.util.HashSet<>();
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (!t.isDaemon()) {
                live.add(t);
            }
        }
        return live;
    }

    /** The box of the pixels the drawable paints, on a white canvas. */
    private static Rect painted(Drawable d) {
        Bitmap bmp = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(Color.WHITE);
        d.draw(new Canvas(bmp));
        // The box starts inverted, with left 400 and right -1, so the first non-white pixel sets
        // it. If nothing is painted, right stays -1, which the waits check with right >= 0.
        Rect box = new Rect(400, 400, -1, -1);
        for (int y = 0; y < 400; y++) {
            for (int x = 0; x < 400; x++) {
                if (bmp.getPixel(x, y) != Color.WHITE) {
                    // union(x, y) stores the last painted coordinate as right and bottom, so a
                    // fully painted 160 by 80 drawable gives (0, 0, 159, 79).
                    box.union(x, y);
                }
            }
        }
        return box;
    }

    /**
     * An article with a picture: the server's image is shown in the width and height asked (in dp),
     * and the download thread ends once idle; a local picture at the default 100dp square, or at
     * the size and left margin a getter is made with.
     */
    @Test
    public void htmlShowsItsImagesAtTheirSize() {
        java.util.Set<Thread> before = liveThreads();
        String url = base + "/img/blue.png";
        Bitmap source = android.graphics.BitmapFactory.decodeStream(getClass().getResourceAsStream("/backend/img/blue.png"));
        String html = "<p>实验步骤</p><img src=\"" + url + "\"/><p>完成</p>";

        CTextView tv = shown();
        // The bounds asserted below are 160 by 80 px, twice 80 and 40 dp at this density.
        tv.setTextHtml(activity, html, 40, 80);
        assertTrue(tv.getText().toString().contains("实验步骤"));
        // The span's drawable is kept: the downloaded image later paints through it, so polling
        // its pixels shows the load.
        final Drawable placeholder = image(tv);
        assertEquals(new Rect(0, 0, 160, 80), placeholder.getBounds());
        Host.waitFor("the image", () -> painted(placeholder).right >= 0);
        assertEquals(new Rect(0, 0, 159, 79), painted(placeholder));
        // Once idle, no non-daemon thread beyond those alive before may remain.
        Host.waitFor("the download thread to end", () -> before.containsAll(liveThreads()));

        java.io.File file = new java.io.File(activity.getCacheDir(), "step.png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
            source.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        CTextView local = shown();
        // A local file with no size given gets 200 by 200 px, the default 100 dp square.
        local.setTextHtml(activity, "<img src=\"" + file.getPath() + "\"/>", null, CTextView.TYPE_FILE);
        Drawable fromFile = image(local);
        assertEquals(new Rect(0, 0, 200, 200), fromFile.getBounds());
        // A getter made with 50 and 30 gives 100 by 60 px.
        assertEquals(new Rect(0, 0, 100, 60),
                new CHtmlImageGetter(activity, local, 50, 30, CTextView.TYPE_FILE).getDrawable(file.getPath()).getBounds());
        // The extra arguments move the left edge to 20 px, which is 10 dp; the width stays 100 px.
        assertEquals(new Rect(20, 0, 120, 60),
                new CHtmlImageGetter(activity, local, 50, 30, 10, 5, CTextView.TYPE_FILE).getDrawable(file.getPath()).getBounds());
    }

    /** An image tag without an address does not hold up the server images after it. */
    @Test
    public void anImageWithoutAddressDoesNotStopTheNext() {
        CTextView tv = shown();
        // The first tag has no source. Waiting on the second span's pixels shows that the server
        // image after it still loads.
        tv.setTextHtml(activity, "<img/><p>图</p><img src=\"" + base + "/img/red.png\"/>", 40, 40);
        ImageSpan[] spans = ((Spanned) tv.getText()).getSpans(0, tv.getText().length(), ImageSpan.class);
        Host.waitFor("the second image", () -> painted(spans[1].getDrawable()).right >= 0);
    }

    /** A span marks only the first match, in the colour resource given; a second text replaces the first. */
    @Test
    public void spanMarksTheFirstMatch() {
        CTextView tv = shown();
        // The colour is set as a resource id before the span is applied and is resolved to the
        // colour value asserted below.
        tv.setTextSpanColor(R.color.green);
        // "水的" occurs at 0 and at 5, and only 0 to 2 gets the span.
        tv.setTextSpan("水的沸点，水的冰点", "水的", Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, CTextView.FOREGROUND);
        Spanned text = (Spanned) tv.getText();
        ForegroundColorSpan[] spans = text.getSpans(0, text.length(), ForegroundColorSpan.class);
        assertEquals(1, spans.length);
        assertEquals(0, text.getSpanStart(spans[0]));
        assertEquals(2, text.getSpanEnd(spans[0]));
        assertEquals(activity.getResources().getColor(R.color.green), spans[0].getForegroundColor());

        // the same view given another text shows that text, marked anew
        tv.setTextSpan("冰的熔点", "熔点", Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, CTextView.FOREGROUND);
        text = (Spanned) tv.getText();
        assertEquals("冰的熔点", text.toString());
        spans = text.getSpans(0, text.length(), ForegroundColorSpan.class);
        assertEquals(1, spans.length);
        // "熔点" starts at index 2 in the new text.
        assertEquals(2, text.getSpanStart(spans[0]));
    }

    /** The width count: ASCII counts half, everything else one, rounded. */
    @Test
    public void contentCountHalvesAscii() {
        CTextView tv = shown();
        tv.setText("ab中");
        // "ab中" counts 0.5 + 0.5 + 1 = 2. "abc" gives 1.5, which rounds to 2, and "实验" gives 2.
        assertEquals(2, tv.getContentCount());
        tv.setText("abc");
        assertEquals(2, tv.getContentCount());
        tv.setText("实验");
        assertEquals(2, tv.getContentCount());
    }

    /**
     * A long description, set once the view is shown, shows three lines and "...更多"; the toggle opens
     * it all and reads "收起"; a new HTML description collapses again.
     */
    @Test
    public void collapseTextViewTogglesLongText() {
        CollapseTextView view = new CollapseTextView(activity);
        activity.setContentView(view);
        // The description is set only after the first layout, as the scenario describes.
        Host.waitFor("the first layout", view::isLaidOut);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 20; i++) {
            text.append("这是一段很长的实验说明文字。");
        }
        view.setDesc(text, TextView.BufferType.NORMAL);
        TextView desc = (TextView) view.findViewById(R.id.tv_desc);
        TextView more = (TextView) view.findViewById(R.id.tv_desc_more);
        // The toggle text is set later, so the test polls for it.
        Host.waitFor("the toggle", () -> "...更多".equals(more.getText().toString()));
        assertEquals(3, desc.getMaxLines());
        assertEquals(View.VISIBLE, more.getVisibility());

        more.performClick();
        Host.waitFor("expanded", () -> "收起".equals(more.getText().toString()));
        // Expanded means no line limit.
        assertEquals(Integer.MAX_VALUE, desc.getMaxLines());

        // A new HTML description puts the view back to three lines with the "...更多" toggle.
        view.setHtmlDesc("<p>" + text + "</p>");
        Host.waitFor("collapsed again", () -> "...更多".equals(more.getText().toString()));
        assertEquals(3, desc.getMaxLines());
    }

    /**
     * TextFormat drawn before it has text draws nothing; it breaks 20 characters of 30 px into lines of
     * 9, 9 and 2 in 300 px: three lines high.
     */
    @Test
    public void textFormatKeepsTheLastLine() {
        TextFormat tf = new TextFormat(activity);
        LinearLayout root = new LinearLayout(activity);
        // The 10 px height given here must survive a draw without text.
        root.addView(tf, new LinearLayout.LayoutParams(300, 10));
        activity.setContentView(root);
        Host.waitFor("layout", tf::isLaidOut);
        Canvas canvas = new Canvas(Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888));
        tf.draw(canvas);
        assertEquals(10, tf.getLayoutParams().height);
        tf.setTextSize(30);
        tf.setText("一二三四五六七八九十一二三四五六七八九十");
        tf.draw(canvas);
        // At 30 px per character, the 20 characters break into lines of 9, 9 and 2 within 300 px:
        // three lines, 3 × 30 = 90 px high.
        assertEquals(90, tf.getLayoutParams().height);
    }

    /**
     * Scrolling text starts only from setTextScroll: started before it, the view draws as before.
     * ScrollTextView shows a long HTML text to its end as the reader scrolls down (here its last
     * tag lies far past the first cut), and a shorter text set later shows alone.
     */
    @Test
    public void scrollingTextShowsItsOwnText() {
        CTextView tv = shown();
        tv.setText("实验");
        // Starting before setTextScroll must leave drawing as before, and the draw must not throw.
        tv.starScroll();
        tv.draw(new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));

        ScrollTextView view = new ScrollTextView(activity);
        activity.setContentView(view);
        // 3500 characters, a bold tag, 4000 more, an italic tag and "末尾": the last tag lies far
        // past the first cut.
        view.setTextHTML(repeat("字", 3500) + "<b>粗</b>" + repeat("字", 4000) + "<i>斜</i>末尾");
        scrollToTheEnd(view);
        assertTrue(view.toString().endsWith("末尾"));

        view.setTextHTML("<p>" + repeat("短", 2000) + "</p>");
        scrollToTheEnd(view);
        // The trimmed length is exactly the new 2000 characters, with nothing left from the long
        // text.
        assertEquals(2000, view.toString().trim().length());
    }

    private static String repeat(String s, int n) {
        // Builds n NUL characters and replaces each one with s.
        return new String(new char[n]).replace("\0", s);
    }

    private static void scrollToTheEnd(ScrollTextView view) {
        // Waits until layout has settled and the text is taller than the viewport, so there is
        // room to scroll.
        Host.waitFor("layout", () -> !view.isLayoutRequested() && view.getTextView().getHeight() > view.getHeight());
        // Scrolls so the bottom of the text meets the bottom of the view.
        view.scrollTo(0, view.getTextView().getHeight() - view.getHeight());
    }

    /** Emoticons by tag, at the emoticon size; an unknown tag has none. */
    @Test
    public void emoticonsComeByTag() {
        Bitmap love = Emoticon.getInstance().getEmoticonBitmap("[爱你]");
        assertNotNull(love);
        // Each emoticon bitmap is square at the emotion_size dimension.
        int size = activity.getResources().getDimensionPixelSize(R.dimen.emotion_size);
        assertEquals(size, love.getWidth());
        assertEquals(size, love.getHeight());
        assertNull(Emoticon.getInstance().getEmoticonBitmap("[没有]"));
        // The sorted map groups bitmaps by type; the kuxiao group is asserted to hold 57.
        assertEquals(57, Emoticon.getInstance().getSortedEmoticonBitmap().get(Emoticon.EMOTICON_TYPE_KUXIAO).size());
    }
}
