/*
 * Converts full data records into DeactivateRecord values that keep each record's id and group id
 * and seal its content. Every typed map method goes through the same map, so groups, hosts,
 * configs and the others differ only by name. The subclass decides which EncryptionProvider seals,
 * and only the secondary mapper maps telnet configs.
 */
package com.server.auditor.ssh.client.encryption.mappers

import com.server.auditor.ssh.client.encryption.EncryptionProvider
import com.server.auditor.ssh.client.synchronization.api.models.bulk.DeactivateRecord
import com.server.auditor.ssh.client.synchronization.api.models.bulk.FullDataRecord

/** Turns the shared data into personal records, their content sealed by one of the two schemes. */
abstract class BulkMapper(private val encryptor: EncryptionProvider) {
    /**
     * A null content stays null, since EncryptionProvider passes null through, and a record
     * without a group gives a null group id.
     */
    protected fun map(record: FullDataRecord) = DeactivateRecord(record.id, encryptor.encrypt(record.content), record.group?.id)

    fun mapGroup(group: FullDataRecord) = map(group)
    fun mapHost(host: FullDataRecord) = map(host)
    fun mapSshConfig(sshConfig: FullDataRecord) = map(sshConfig)
    fun mapSnippet(snippet: FullDataRecord) = map(snippet)
    fun mapProxy(proxy: FullDataRecord) = map(proxy)
    fun mapIdentity(identity: FullDataRecord) = map(identity)
    fun mapTag(tag: FullDataRecord) = map(tag)
}

/** The V1 body: the first scheme seals the content. */
class BulkMapperPrimary(firstEncryptor: EncryptionProvider, secondEncryptor: EncryptionProvider) : BulkMapper(firstEncryptor)

/** The V2 body: the second scheme seals the content; telnet configs are carried too. */
class BulkMapperSecondary(firstEncryptor: EncryptionProvider, secondEncryptor: EncryptionProvider) : BulkMapper(secondEncryptor) {
    fun mapTelnetConfig(telnetConfig: FullDataRecord) = map(telnetConfig)
}
