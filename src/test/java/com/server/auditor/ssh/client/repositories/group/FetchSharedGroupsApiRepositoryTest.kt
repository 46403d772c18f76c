/*
 * Calls the shared-groups repository, built from the app state's API client factory, dispatcher
 * and gson plus a group decryptor, against a stub server as a logged-in account. One test makes
 * the account a team member holding shared and unshared groups, and expects back only the shared
 * ones with their host counts. The other revokes the API key and expects a failed result that
 * carries the server's error text.
 */
package com.server.auditor.ssh.client.repositories.group

import com.server.auditor.ssh.client.app.AppState
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.repositories.group.FetchSharedGroupsApiRepository.SharedGroupsResult
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubserver.StubServer

/** The shared groups of a team-trial owner, fetched from the stub server. */
@RunWith(RobolectricTestRunner::class)
class FetchSharedGroupsApiRepositoryTest {

    private val server = StubServer.start()
    private val account = server.addAccount("ann@example.com", "correct horse", null).also {
        TermiusStorage.getInstance().apiKey = ApiKey(it.email, it.apiKey, it.salt, it.hmacSalt)
    }
    private val repository =
        FetchSharedGroupsApiRepository(AppState.apiClientFactory, AppState.dispatcher, GroupFullDataDecryptor(), AppState.gson)

    @After
    fun stop() = server.stop()

    @Test
    fun eachSharedGroupComesWithItsLabelAndItsOwnHosts() {
        account.joinTeam("Ops", account.email, true)
        for ((title, hosts) in listOf("Prod" to 2, "Staging" to 1)) {
            val group = account.addGroup(title, null).apply { shared = true }
            repeat(hosts) { account.addHost("h$it", "10.0.0.$it", group.id) }
        }
        // Not shared, so the result must leave it out.
        account.addGroup("Personal", null)

        // The cast fails the test if the result is not a Success.
        val groups = (runBlocking { repository.fetchSharedGroups() } as SharedGroupsResult.Success).sharedGroups

        // The result keeps the order and counts each group's own hosts: Prod 2, Staging 1.
        assertEquals(listOf("Prod" to 2, "Staging" to 1), groups.map { it.title to it.countAllNestedHosts })
        assertTrue(groups.all { it.isShared })
    }

    @Test
    fun aRefusedRequestFailsWithTheServersAnswer() {
        account.revokeApiKey()

        val result = runBlocking { repository.fetchSharedGroups() }

        // The failure carries the server's refusal message.
        assertTrue(result is SharedGroupsResult.Failed && result.error.contains("Invalid API key."))
    }
}
