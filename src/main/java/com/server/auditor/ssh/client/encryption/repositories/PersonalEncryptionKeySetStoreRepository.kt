/*
 * Stores the personal key set as the bytes of its string under PERSONAL_KEY_SET.
 */
package com.server.auditor.ssh.client.encryption.repositories

import com.server.auditor.ssh.client.encryption.EncryptionHelper
import com.server.auditor.ssh.client.encryption.keyring.KeyValueStorage

/** Keeps the account's encrypted personal key set in the encrypted storage, where EncryptionHelper reads it. */
class PersonalEncryptionKeySetStoreRepository(private val storage: KeyValueStorage) {
    fun store(encryptedPersonalKey: String): Boolean {
        storage.put(EncryptionHelper.PERSONAL_KEY_SET, encryptedPersonalKey.toByteArray())
        // Reads the value back and compares bytes, so true means the storage now returns exactly
        // what was written, and a put that did not take gives false.
        return storage.getValue(EncryptionHelper.PERSONAL_KEY_SET, ByteArray(0)).contentEquals(encryptedPersonalKey.toByteArray())
    }
}
