/*
 * Runs a countdown coroutine in the caller's scope, reporting whole seconds left and then the end.
 */
package com.server.auditor.ssh.client.app.setup

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/** Counts down to a deadline (epoch seconds), ticking each second with the seconds left. */
class TimerRepository {

    interface TimerListener {
        fun onTimerFinished()
        fun onTimerTick(timeLeft: Int)
    }

    private var job: Job? = null

    fun startTimer(scope: CoroutineScope, deadlineEpochSec: Long, listener: TimerListener) {
        job = scope.launch {
            while (true) {
                // The time left comes from the wall clock on each pass, so delays don't add up. A
                // deadline already passed gives no tick, only onTimerFinished. A deadline about 3
                // seconds ahead ticks 3, 2, 1.
                val left = deadlineEpochSec - System.currentTimeMillis() / 1000
                if (left <= 0) break
                listener.onTimerTick(left.toInt())
                delay(1000)
            }
            listener.onTimerFinished()
        }
    }

    fun stopTimer() {
        // A cancelled job stops inside delay, so onTimerFinished isn't called.
        job?.cancel()
        job = null
    }
}
