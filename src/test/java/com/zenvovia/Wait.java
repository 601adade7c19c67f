/*
 * Polls a condition between main-looper runs and fails the test if the condition never becomes
 * true.
 */
package com.zenvovia;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Runs the main looper until a condition holds: Volley, sockets and the stand-ins answer from other threads. */
public final class Wait {
    private Wait() {
    }

    public static void until(BooleanSupplier condition) throws InterruptedException {
        // At most 200 rounds of idle plus a 50 ms sleep, so about 10 s; a condition that is
        // already true returns without idling.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // The last check also counts work done in the final round.
        assertTrue("timed out", condition.getAsBoolean());
    }
}
