/*
 * Reports the OS release and the app's version name, each read afresh on every access and empty
 * when absent.
 */
package com.server.auditor.ssh.client.app.setup

import android.os.Build
import com.server.auditor.ssh.client.app.TermiusApplication

/**
 * The versions that the login reports, by which the server turns away outdated apps.
 */
class SecurityInfoProvider {
    val osVersion: String get() = Build.VERSION.RELEASE.orEmpty()
    val appVersion: String
        get() = TermiusApplication.getTermiusAppContext().let {
            // Flags 0 asks the package manager for basic package info only.
            it.packageManager.getPackageInfo(it.packageName, 0).versionName.orEmpty()
        }
}
