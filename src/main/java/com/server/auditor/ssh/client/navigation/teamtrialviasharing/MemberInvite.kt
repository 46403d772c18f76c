/*
 * Values of status are the three companion constants. A new invite starts pending with an empty
 * message unless told otherwise.
 */
package com.server.auditor.ssh.client.navigation.teamtrialviasharing

/**
 * An invite to the team, sent and not yet accepted. The team-created screen also shows its own
 * sending: [status] and [resultMessage].
 */
data class MemberInvite(
    val id: Long,
    val email: String,
    val role: String,
    val status: Int = STATUS_PENDING,
    val resultMessage: String = ""
) {
    companion object {
        const val STATUS_PENDING = 0
        const val STATUS_FAILED = 1
        const val STATUS_DONE = 2
    }
}
