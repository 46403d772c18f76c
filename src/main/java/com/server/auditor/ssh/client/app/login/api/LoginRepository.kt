/*
 * Posts the two steps of a token request through its own AccountRepository, built on the app's
 * shared HTTP client and dispatcher. The challenge comes first: its salt and server value feed
 * ClientInfoProvider.startSession, whose publicData and proof then go to requestToken.
 */
package com.server.auditor.ssh.client.app.login.api

import com.server.auditor.ssh.client.app.AppState
import com.server.auditor.ssh.client.network.account.AccountRepository

/** The server's side of a token request: an SRP-6a challenge, then the client's proof for a token. */
class LoginRepository {

    private val accountRepository = AccountRepository(AppState.httpClient, AppState.dispatcher)

    /** The challenge's "salt" (Base64) and "serverPublicData" (hex). */
    suspend fun requestChallenge(): AccountRepository.Reply =
        accountRepository.post("api/v1/account/token/challenge/", emptyMap())

    /** A "token" when the proof holds; a "password" error when it doesn't. */
    suspend fun requestToken(publicData: String, proof: String): AccountRepository.Reply =
        accountRepository.post("api/v1/account/token/", mapOf("publicData" to publicData, "proof" to proof))
}
