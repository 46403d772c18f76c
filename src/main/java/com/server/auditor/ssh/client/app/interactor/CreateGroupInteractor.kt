/*
 * Sends one member invite through the remote source and reports either the server's invite list or
 * a failure to the callback.
 */
package com.server.auditor.ssh.client.app.interactor

import com.server.auditor.ssh.client.navigation.teamtrialviasharing.MemberInvite
import com.server.auditor.ssh.client.repositories.sources.GroupRemoteSource
import java.io.IOException

/** Invites members to the team that the new shared group is for. */
class CreateGroupInteractor(private val remoteSource: GroupRemoteSource, private val callback: Callback) {

    interface Callback {
        /** The server took one more invite: it counts against the team's seats. */
        fun onTrialInvitesReady(list: List<MemberInvite>)

        /** The team's invites, the new one with them. */
        fun onTrialInvitesAdded(list: List<MemberInvite>)

        fun onFailed()
    }

    /**
     * Only an IOException becomes onFailed, and it returns before either list callback; other
     * exceptions reach the caller. On success the same list goes to onTrialInvitesReady and then
     * to onTrialInvitesAdded, in that order.
     */
    suspend fun sendInvite(email: String, role: String) {
        val invites = try {
            remoteSource.sendInvite(email, role)
        } catch (e: IOException) {
            callback.onFailed()
            return
        }
        callback.onTrialInvitesReady(invites)
        callback.onTrialInvitesAdded(invites)
    }
}
