/*
 * Runs the token request on the given dispatcher and folds the answer into a single Route, so
 * callers only switch on the result. Only IOException is caught; any other exception reaches the
 * caller.
 */
package com.server.auditor.ssh.client.help

import com.server.auditor.ssh.client.app.ApiClientFactory
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import java.io.IOException

/**
 * Asks the server how a feature request is made: on the board with a token that signs the account
 * in, or through the browser or email.
 */
class FeatureRequestInteractor(
    private val apiClientFactory: ApiClientFactory,
    private val dispatcher: CoroutineDispatcher
) {

    sealed class Route {
        class Form(val jwtToken: String) : Route()
        object Browser : Route()
        object Email : Route()
    }

    suspend fun requestFeature(): Route = withContext(dispatcher) {
        // Logged out there is no one to sign in: the board is open in the browser to anyone.
        val api = apiClientFactory.syncRestInterface ?: return@withContext Route.Browser
        try {
            val response = api.requestFeatureRequestToken()
            val body = response.body()
            val token = body?.token
            when {
                // A failed call or an empty body falls back to email.
                !response.isSuccessful || body == null -> Route.Email
                // The token is checked before the channel, so a body with both a token and channel
                // "browser" still gives Form.
                token != null -> Route.Form(token)
                body.channel == "browser" -> Route.Browser
                else -> Route.Email
            }
        } catch (e: IOException) {
            // email works without the server
            Route.Email
        }
    }
}
