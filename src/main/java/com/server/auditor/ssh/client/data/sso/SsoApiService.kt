package com.server.auditor.ssh.client.data.sso

import com.google.gson.Gson
import com.server.auditor.ssh.client.app.ApiClientFactory
import kotlinx.coroutines.CoroutineDispatcher

/** The REST service of the Google sign-in; its endpoint comes with that job. */
class SsoApiService(
    private val apiClientFactory: ApiClientFactory,
    private val dispatcher: CoroutineDispatcher,
    private val gson: Gson
)
