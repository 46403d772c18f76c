/*
 * Drives the app's storage and client factory against a StubServer. Before a key is stored there
 * is no sync interface. A stored key yields one whose bulk-account call returns the account's id,
 * and a wrong key gets 401. JUnit makes a new instance for each test method, so each test gets its
 * own server, which is stopped afterwards.
 */
package com.server.auditor.ssh.client.synchronization

import com.server.auditor.ssh.client.app.AppState
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubserver.StubServer

/** The REST client carries the stored API key, and the server answers only to a valid one. */
@RunWith(RobolectricTestRunner::class)
class RestClientTest {

    private val server = StubServer.start()

    @After
    fun stop() = server.stop()

    @Test
    fun callsCarryTheStoredApiKey() = runBlocking {
        val account = server.addAccount("ann@example.com", "correct horse", null)
        val storage = TermiusStorage.getInstance()
        assertFalse(storage.isLoggedIn)
        assertNull(AppState.apiClientFactory.syncRestInterface)

        storage.apiKey = ApiKey("ann@example.com", account.apiKey, account.salt, account.hmacSalt)
        assertTrue(storage.isLoggedIn)
        val response = AppState.apiClientFactory.syncRestInterface!!.requestBulkAccount()
        assertEquals(account.id, response.body()!!.account!!.userId)

        // Only the key differs from the one accepted above, so the refusal is tied to the key.
        storage.apiKey = ApiKey("ann@example.com", "not-the-key", account.salt, account.hmacSalt)
        assertEquals(401, AppState.apiClientFactory.syncRestInterface!!.requestBulkAccount().code())
    }
}
