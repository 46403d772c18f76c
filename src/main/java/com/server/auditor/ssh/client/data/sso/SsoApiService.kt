/*
 * Sends a Google ID token and its email to the server through callServer, which runs the call on
 * the given dispatcher and turns the answer into a CallResult.
 */
package com.server.auditor.ssh.client.data.sso

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.server.auditor.ssh.client.app.ApiClientFactory
import com.server.auditor.ssh.client.data.api.CallResult
import com.server.auditor.ssh.client.data.api.callServer
import kotlinx.coroutines.CoroutineDispatcher

class GoogleSsoRequest(@SerializedName("id_token") val idToken: String, val email: String)

/** The REST service of the Google sign-in: the server signs the email in, or up. */
class SsoApiService(
    private val apiClientFactory: ApiClientFactory,
    private val dispatcher: CoroutineDispatcher,
    private val gson: Gson
) {
    /**
     * Success carries no body to read; a refusal carries the server's detail message.
     */
    suspend fun loginWithGoogle(idToken: String, email: String): CallResult<Unit> =
        callServer(dispatcher, gson) { apiClientFactory.openRestInterface.loginWithGoogle(GoogleSsoRequest(idToken, email)) }
}
