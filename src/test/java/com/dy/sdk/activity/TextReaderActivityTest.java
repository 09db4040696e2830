/*
 * Checks that the text reader shows a long UTF-8 file one page at a time and adds the next page
 * each time its scroll view reaches the bottom. A helper writes the file into the caller's private
 * files folder. A second helper starts the reader through its own start method and replays the
 * recorded intent. The paging test scrolls repeatedly, waiting each time for the text to grow,
 * until the whole file is shown. A second test opens a file that does not exist.
 */
package com.dy.sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dy.aikexue.Host;
import com.dy.sdk.R;
import com.dy.sdk.view.BottomScrollView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

/** S4: a long text file is read a page at a time, the next page at each scroll to the bottom. */
@RunWith(RobolectricTestRunner.class)
public class TextReaderActivityTest {
    /**
     * Plain activity that starts the reader and whose private files folder holds the test files.
     */
    private Activity caller;

    @Before
    public void setUp() {
        caller = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Writes the text as UTF-8 bytes, replacing any earlier file of that name, and returns the
     * file for the reader to open.
     */
    private File write(String name, String text) throws Exception {
        File file = new File(caller.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return file;
    }

    /**
     * Uses the intent that start recorded on the caller, so the reader gets exactly the extras
     * start puts in, and then builds and sets up the activity with it.
     */
    private TextReaderActivity open(File file) {
        TextReaderActivity.start(caller, file);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        return Robolectric.buildActivity(TextReaderActivity.class, intent).setup().get();
    }

    @Test
    public void longFilePagesForwardAtTheBottom() throws Exception {
        StringBuilder sb = new StringBuilder();
        // Appends numbered lines until the text has at least 12000 characters, so the file is too
        // long for one page.
        for (int i = 1; sb.length() < 12000; i++) {
            sb.append("第").append(i).append("行：观察光从空气进入水中时的偏折，记录入射角与折射角。\n");
        }
        String text = sb.toString(); // about 33 KB, mostly three-byte characters: three pages of 11 KB
        File file = write("notes.txt", text);
        // The reader has to work with a file it may only read.
        file.setReadOnly();
        TextReaderActivity reader = open(file);
        TextView shown = reader.findViewById(R.id.text);
        BottomScrollView scroll = reader.findViewById(R.id.content);
        // The first page arrives after setup returns, so the checks wait until the view has text.
        Host.waitFor("the first page", () -> shown.length() > 0);
        assertEquals("notes.txt", ((TextView) reader.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(View.VISIBLE, scroll.getVisibility());
        // The first page must be a strict prefix of the file: shorter than the file, and starting
        // where the file starts.
        assertTrue(shown.length() < text.length());
        assertTrue(text.startsWith(shown.getText().toString()));

        int pages = 1;
        // Each pass scrolls to the full height of the scroll view's child, which counts as
        // reaching the bottom, and then waits for the text to grow; a page that never comes fails
        // the wait instead of looping forever.
        while (shown.length() < text.length()) {
            int before = shown.length();
            scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
            Host.waitFor("the next page", () -> shown.length() > before);
            pages++;
            assertTrue(text.startsWith(shown.getText().toString()));
        }
        // Three pages in all: the first, plus one after each of the two scrolls.
        assertEquals(3, pages);
        assertEquals(text, shown.getText().toString());
        // No replacement character means no page boundary cut a multi-byte character in half.
        assertFalse(shown.getText().toString().contains("\uFFFD"));
    }

    @Test
    public void missingFileClosesTheScreen() {
        // A path with no file behind it makes the reader finish during setup.
        TextReaderActivity reader = open(new File(caller.getFilesDir(), "none.txt"));
        assertTrue(reader.isFinishing());
    }
}
