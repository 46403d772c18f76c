/*
 * Reads Android's Build fields on every access and turns a null into an empty string.
 */
package com.server.auditor.ssh.client.synchronization.api.models

import android.os.Build

/** How this device is named to the server. */
class MobileDeviceHelper {
    val deviceName: String get() = Build.MODEL.orEmpty()
    val deviceSubName: String get() = Build.MANUFACTURER.orEmpty()
}
