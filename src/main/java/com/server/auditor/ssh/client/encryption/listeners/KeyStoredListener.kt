/*
 * The callback that EncryptionHelper.generateKeys runs after it has stored both derived keys.
 */
package com.server.auditor.ssh.client.encryption.listeners

fun interface KeyStoredListener {
    fun onKeyStored()
}
