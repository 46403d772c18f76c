package com.server.auditor.ssh.client.app.setup

/**
 * The synced records, re-encrypted for a new password, that go with the password change. The app
 * keeps no synced records yet (see BulkModelFullData), so each kind is empty.
 */
class ChangePasswordModelProvider {
    fun getSshKeyModels(): List<Any> = emptyList()
    fun getIdentityModels(): List<Any> = emptyList()
    fun getSshConfigModels(): List<Any> = emptyList()
    fun getTelnetConfigModels(): List<Any> = emptyList()
    fun getHostModels(): List<Any> = emptyList()
    fun getGroupModels(): List<Any> = emptyList()
    fun getSnippetModels(): List<Any> = emptyList()
    fun getPortForwardingModels(): List<Any> = emptyList()
    fun getKnownHostModels(): List<Any> = emptyList()
    fun getProxyModels(): List<Any> = emptyList()
}
