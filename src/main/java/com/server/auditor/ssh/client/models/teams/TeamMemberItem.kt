/*
 * Holds one team member's email and role, and exposes two private access flags only through
 * getters; the list type names a whole team as one type.
 */
package com.server.auditor.ssh.client.models.teams

/** A team member as the server lists them (the owner aside); a pending invite has no access yet. */
class TeamMemberItem(
    val email: String,
    val role: String,
    private val accessGranted: Boolean,
    private val pendingInvite: Boolean
) {
    fun isAccessGranted() = accessGranted

    fun isPendingInvite() = pendingInvite
}

class TeamMemberItemList : ArrayList<TeamMemberItem>()
