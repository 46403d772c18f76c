/*
 * Stores the whole invite list as one Gson JSON string under a single key, read and written on the
 * given dispatcher; saving replaces the earlier list entirely.
 */
package com.server.auditor.ssh.client.repositories.local

import com.google.gson.reflect.TypeToken
import com.server.auditor.ssh.client.app.AppState
import com.server.auditor.ssh.client.app.KeyValueRepository
import com.server.auditor.ssh.client.navigation.teamtrialviasharing.MemberInvite
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

/** The invites that the team trial's flow sent, kept on the device. */
class TeamTrialLocalSource(private val repository: KeyValueRepository, private val dispatcher: CoroutineDispatcher) {
    suspend fun getInvites(): List<MemberInvite> = withContext(dispatcher) {
        // A missing key gives an empty list, as does stored JSON that Gson parses to null;
        // malformed JSON makes fromJson throw.
        repository.getString(KEY_INVITES, null)?.let {
            AppState.gson.fromJson<List<MemberInvite>>(it, object : TypeToken<List<MemberInvite>>() {}.type)
        }.orEmpty()
    }

    suspend fun saveInvites(invites: List<MemberInvite>) = withContext(dispatcher) {
        repository.edit().putString(KEY_INVITES, AppState.gson.toJson(invites)).apply()
    }

    private companion object {
        const val KEY_INVITES = "team_trial_invites"
    }
}
