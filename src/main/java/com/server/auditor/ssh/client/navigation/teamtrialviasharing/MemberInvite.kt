package com.server.auditor.ssh.client.navigation.teamtrialviasharing

/** An invite to the team, sent and not yet accepted. */
data class MemberInvite(val id: Long, val email: String, val role: String)
