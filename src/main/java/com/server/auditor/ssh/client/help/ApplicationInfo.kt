/*
 * Reads the device's build fields and the installed package's versionName once, at construction; a
 * missing versionName becomes an empty string.
 */
package com.server.auditor.ssh.client.help

import android.os.Build
import com.server.auditor.ssh.client.app.TermiusApplication

/**
 * The device and the app's version, as a bug report gives them.
 */
class ApplicationInfo {
    val manufacturer: String = Build.MANUFACTURER
    val model: String = Build.MODEL
    val device: String = Build.DEVICE
    val appVersion: String = TermiusApplication.getTermiusAppContext().let {
        it.packageManager.getPackageInfo(it.packageName, 0).versionName ?: ""
    }
}
