/*
 * Hashes lock patterns for storage or comparison.
 */
package com.server.auditor.ssh.client.pincode.pattern.widget

import java.security.MessageDigest

object LockPatternUtils {

    /**
     * The SHA-1 of the cells' indexes (row × 3 + column, one byte each, in drawing order), as hex.
     */
    @JvmStatic
    fun patternToSha1(pattern: List<LockPatternView.Cell>): String {
        // Cells (0,0), (1,1), (2,2) give bytes 0, 4, 8; the 20-byte digest becomes 40 hex
        // characters.
        val bytes = ByteArray(pattern.size) { (pattern[it].row * 3 + pattern[it].column).toByte() }
        return MessageDigest.getInstance("SHA-1").digest(bytes).joinToString("") { "%02x".format(it) }
    }
}
