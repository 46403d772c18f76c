/*
 * Holds the lock pattern as the bytes of a SHA-1 string of the drawn cells, read from and written
 * to the key-value storage under one fixed key. loadPattern must run before any other pattern
 * call, since it fills the lateinit fields those calls read. Changes stay in memory until
 * savePattern. The enabled and dirty flags split the state into lock required (enabled and clean)
 * and unlock pending (enabled and dirty).
 */
package com.server.auditor.ssh.client.pincode.pattern

import com.server.auditor.ssh.client.encryption.EncryptionUtil
import com.server.auditor.ssh.client.encryption.keyring.KeyValueStorage
import com.server.auditor.ssh.client.pincode.PinCodeContract
import com.server.auditor.ssh.client.pincode.pattern.widget.LockPatternUtils
import com.server.auditor.ssh.client.pincode.pattern.widget.LockPatternView

class PatternLockHelper(private val keyValueStorage: KeyValueStorage) : PinCodeContract.PatternLockContract {

    companion object {

        // Default returned by the storage when no pattern has been saved
        private val unsetMarker = byteArrayOf(-11, -2, -8, -2)
    }

    private lateinit var pattern: ByteArray
    private lateinit var emptyPattern: ByteArray
    private var patternIsSetInternal: Boolean = false
    private var dirty: Boolean = false
    private var enabled: Boolean = false

    override fun resetPattern() {
        // Puts the disabled-pattern digest in place, which loadPattern reads back as no pattern
        // once it has been saved; patternIsSet is not updated here.
        pattern = emptyPattern
        setDirty(false)
    }

    override fun setDirty(dirty: Boolean) {
        this.dirty = dirty
    }

    override fun savePattern() {
        keyValueStorage.put("70696E5F73637265656E5F6C6F636B5F636F6465", pattern)
    }

    override fun isLockRequired(): Boolean = isEnabled() && !isDirty()

    override fun isEnabled(): Boolean = enabled

    /**
     * Hashes the cells the same way setPattern does, so a match needs the exact cell order that
     * was set.
     */
    override fun matchesPattern(patternCells: List<LockPatternView.Cell>): Boolean =
        pattern.contentEquals(LockPatternUtils.patternToSha1(patternCells).toByteArray())

    override fun setPattern(patternCells: List<LockPatternView.Cell>) {
        pattern = LockPatternUtils.patternToSha1(patternCells).toByteArray()
    }

    override fun hasStoredPattern(): Boolean = !pattern.contentEquals(unsetMarker)


    override fun setPatternSet(patternIsSet: Boolean) {
        patternIsSetInternal = patternIsSet
    }

    override fun isUnlockPending(): Boolean = isEnabled() && isDirty()

    override fun isPatternSet(): Boolean = patternIsSetInternal

    fun loadPattern() {
        // A stored value equal to this digest, or nothing stored, counts as no pattern, so
        // patternIsSet becomes false.
        emptyPattern = EncryptionUtil.getSHA1("disabled_lock_pattern").toByteArray()
        pattern = keyValueStorage.getValue("70696E5F73637265656E5F6C6F636B5F636F6465", unsetMarker)
        // True only if something other than the fallback and the disabled digest was read.
        setPatternSet(hasStoredPattern() && !pattern.contentEquals(emptyPattern))
        setDirty(false)
    }

    fun isDirty(): Boolean = dirty

    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }
}
