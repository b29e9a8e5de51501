/*
 * Test helper that drives Robolectric's paused main looper forward in fixed steps until a
 * condition holds or a budget of looper-clock time runs out.
 */
package com.solleto.nbc014c2;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Advances Robolectric's clock in small steps, letting ExoPlayer's own threads keep up. */
final class Clock {
    private Clock() {
    }

    /** Advances until done holds or maxMillis of clock time pass; returns whether done holds. */
    static boolean advanceUntil(BooleanSupplier done, long maxMillis) throws InterruptedException {
        long end = SystemClock.uptimeMillis() + maxMillis;
        while (!done.getAsBoolean()) {
            if (SystemClock.uptimeMillis() >= end) {
                return false;
            }
            // Each step moves the looper clock 100 ms and runs what fell due, so a 20 000 ms
            // budget allows about 200 steps.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(2);
        }
        return true;
    }
}
