/*
 * Builds registration's device details from android.os.Build: manufacturer and model joined by a
 * space, and "Android " followed by the release.
 */
package com.server.auditor.ssh.client.data.device

import android.app.Application
import android.os.Build

/** The device details that registration sends. */
class DeviceInfoProvider(private val application: Application) {
    val deviceName: String get() = "${Build.MANUFACTURER} ${Build.MODEL}"
    val osVersion: String get() = "Android ${Build.VERSION.RELEASE}"
}
