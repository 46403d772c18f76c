package com.server.auditor.ssh.client.utils

/** Makes a `when` over a sealed result an expression, so the compiler checks that every case is handled. */
val <T> T.exhaustive: T
    get() = this

/** Seconds as "mm:ss". */
fun Int.formatAsMmSs(): String = String.format(java.util.Locale.US, "%02d:%02d", this / 60, this % 60)
