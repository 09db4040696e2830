/*
 * Gives tests a freshly started Backend and a way to run the main looper until a condition holds.
 * It mixes Robolectric's looper clock with real time so that work done off the main thread can
 * finish.
 */
package com.dy.aikexue;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import backend.Backend;

/** The host's part in the tests: the backend stand-in, and running the main looper. */
public final class Host {
    private Host() {
    }

    /** The backend stand-in on its port, with fresh state. */
    public static Backend backend() {
        try {
            // The IOException from Backend.start is rethrown unchecked so callers need no throws
            // clause.
            return Backend.start();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper (its clock too) until the condition holds; fails after 15 s. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            // Each round moves the looper clock 100 ms, running the tasks due by then, and sleeps
            // 20 ms of real time for other threads; because the deadline is real time, 15 s allows
            // at most about 750 rounds.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        // A final idle runs anything already due that the last round left queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper for a while, long enough for a request to the stand-in to be answered. */
    public static void settle() {
        long end = System.currentTimeMillis() + 1500;
        // The condition only checks the clock, so the looper runs for 1.5 s of real time, at most
        // about 75 rounds or 7.5 s of looper time.
        waitFor("the answers", () -> System.currentTimeMillis() > end);
    }
}
