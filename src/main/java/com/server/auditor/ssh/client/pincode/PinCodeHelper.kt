/*
 * Reads the lock value as bytes from the given storage, with an empty array when it is absent, and
 * compares it with the UTF-8 bytes of a SHA-1 digest text.
 */
package com.server.auditor.ssh.client.pincode

import com.server.auditor.ssh.client.encryption.EncryptionUtil
import com.server.auditor.ssh.client.encryption.keyring.KeyValueStorage

/**
 * The app's lock code lives in the encrypted storage under the same key as the pattern lock
 * (pattern.PatternLockHelper), as the SHA-1 digest text of the code; the digest of
 * "disabled_lock_pattern" there means the lock is off.
 */
class PinCodeHelper {

    fun isPinCodeSet(keyValueStorage: KeyValueStorage): Boolean {
        val code = keyValueStorage.getValue(LOCK_CODE_KEY, ByteArray(0))
        // A missing value and the disabled marker both count as no PIN.
        return code.isNotEmpty() && !code.contentEquals(EncryptionUtil.getSHA1("disabled_lock_pattern").toByteArray())
    }

    /**
     * The comparison is exact, byte for byte.
     */
    fun matchesPinCode(keyValueStorage: KeyValueStorage, pinCode: String): Boolean =
        keyValueStorage.getValue(LOCK_CODE_KEY, ByteArray(0)).contentEquals(EncryptionUtil.getSHA1(pinCode).toByteArray())

    private companion object {
        const val LOCK_CODE_KEY = "70696E5F73637265656E5F6C6F636B5F636F6465"
    }
}
