/*
 * Supplies the device name and sub-name from MobileDeviceHelper, plus a token kept under
 * "device_token" in the key-value storage.
 */
package com.server.auditor.ssh.client.data.device

import com.server.auditor.ssh.client.encryption.keyring.KeyValueStorage
import com.server.auditor.ssh.client.synchronization.api.models.MobileDeviceHelper
import java.util.UUID

/**
 * The device's name and its token, made once and kept in the encrypted storage, by which the server
 * tells this device from the account's others.
 */
class DeviceKeyManager(private val mobileDeviceHelper: MobileDeviceHelper, private val storage: KeyValueStorage) {
    val deviceName: String get() = mobileDeviceHelper.deviceName
    val deviceSubName: String get() = mobileDeviceHelper.deviceSubName

    val deviceToken: String
        /**
         * Synchronized so that two concurrent first reads cannot each make and store a different
         * UUID; once a token is stored, every read returns that same string.
         */
        @Synchronized get() {
            val stored = storage.getValue("device_token", ByteArray(0))
            if (stored.isNotEmpty()) return String(stored)
            return UUID.randomUUID().toString().also { storage.put("device_token", it.toByteArray()) }
        }
}
