package com.dy.sdk.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** S17: a finger draws red strokes; undo takes the last one away, redo puts it back, clear empties. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CanvasViewTest {

    private static void stroke(CanvasView v, float y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        for (int x = 20; x <= 90; x += 10) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 90, y, 0));
    }

    private static int at(CanvasView v, int y) {
        return Draw.draw(v, 100, 100).getPixel(50, y);
    }

    @Test
    public void strokesUndoRedoAndClear() {
        CanvasView v = new CanvasView(Robolectric.buildActivity(Activity.class).setup().get());
        stroke(v, 30);
        stroke(v, 70);
        assertEquals(Color.RED, at(v, 30));
        assertEquals(Color.RED, at(v, 70));

        v.undo();
        assertEquals(Color.RED, at(v, 30));
        assertEquals(0, at(v, 70));

        v.redo();
        assertEquals(Color.RED, at(v, 70));
        v.redo(); // nothing more to put back
        assertEquals(Color.RED, at(v, 70));

        v.undo();
        stroke(v, 50);
        v.redo(); // a new stroke ends redo
        assertEquals(0, at(v, 70));

        v.clear();
        assertEquals(0, at(v, 30));
        assertEquals(0, at(v, 50));
        v.undo(); // brings the cleared drawing back
        assertEquals(Color.RED, at(v, 30));
        assertEquals(Color.RED, at(v, 50));
    }
}
