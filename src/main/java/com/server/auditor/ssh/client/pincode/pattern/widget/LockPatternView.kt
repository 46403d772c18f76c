/*
 * Only grid cells are modelled; equal row and column make cells equal.
 */
package com.server.auditor.ssh.client.pincode.pattern.widget

/**
 * The 3×3 pattern grid; a drawn pattern is the list of its cells in drawing order.
 */
class LockPatternView {

    data class Cell(val row: Int, val column: Int)
}
