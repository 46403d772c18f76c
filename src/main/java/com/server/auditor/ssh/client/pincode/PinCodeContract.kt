/*
 * Declares, under PinCodeContract, what a pattern lock store offers: comparing and storing a drawn
 * pattern as a list of LockPatternView cells, and reading or setting the set, enabled, dirty and
 * pending-unlock flags.
 */
package com.server.auditor.ssh.client.pincode

import com.server.auditor.ssh.client.pincode.pattern.widget.LockPatternView

interface PinCodeContract {

    /**
     * The pattern lock's state: the stored pattern, whether it is set, enabled and waiting for unlock.
     */
    interface PatternLockContract {
        fun resetPattern()
        fun setDirty(dirty: Boolean)
        fun savePattern()
        fun isLockRequired(): Boolean
        fun isEnabled(): Boolean
        fun matchesPattern(patternCells: List<LockPatternView.Cell>): Boolean
        fun setPattern(patternCells: List<LockPatternView.Cell>)
        fun hasStoredPattern(): Boolean
        fun setPatternSet(patternIsSet: Boolean)
        fun isUnlockPending(): Boolean
        fun isPatternSet(): Boolean
    }
}
