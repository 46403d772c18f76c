/*
 * Puts the two sealing schemes of EncryptionHelper behind one Encryptor interface;
 * EncryptionProvider adds an on-off switch and null handling on top of either.
 */
package com.server.auditor.ssh.client.encryption

fun interface Encryptor {
    fun encrypt(value: String): String
}

/** The local keys' CBC-and-HMAC sealing (EncryptionHelper.encrypt). */
class DefaultEncryptor(private val helper: EncryptionHelper) : Encryptor {
    override fun encrypt(value: String): String = helper.encrypt(value)
}

/** The local keys' GCM sealing (EncryptionHelper.encryptAuthenticated). */
class AlternativeEncryptor(private val helper: EncryptionHelper) : Encryptor {
    override fun encrypt(value: String): String = helper.encryptAuthenticated(value)
}

/** An encryptor that is on or off: while off, values pass as they are. */
class EncryptionProvider(private val encryptor: Encryptor, private val isEnabled: Boolean) {
    /**
     * A null value stays null even while enabled, so callers can pass optional fields straight
     * through.
     */
    fun encrypt(value: String?): String? = if (isEnabled && value != null) encryptor.encrypt(value) else value
}
