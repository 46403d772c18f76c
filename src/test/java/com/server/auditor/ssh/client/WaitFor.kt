/*
 * Polls a condition from the test thread for up to twenty seconds, draining the main looper before
 * each check so that callbacks posted by background work run first.
 */
package com.server.auditor.ssh.client

import android.os.Looper
import org.robolectric.Shadows.shadowOf

/** Lets the main looper run until the condition holds: the stub server answers on other threads. */
fun waitFor(condition: () -> Boolean) {
    val deadline = System.currentTimeMillis() + 20_000
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        // The condition is checked before the deadline, so a condition that holds on the last
        // round still passes.
        check(System.currentTimeMillis() < deadline) { "timed out" }
        Thread.sleep(20)
    }
}
