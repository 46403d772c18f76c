package com.server.auditor.ssh.client.data.api

import com.google.gson.Gson
import com.server.auditor.ssh.client.app.ApiClientFactory
import kotlinx.coroutines.CoroutineDispatcher

// The REST services of the account flows besides the SRP login. Their endpoints come with
// registration, trial registration, password reset and the legacy login.

class AuthApiService(
    private val apiClientFactory: ApiClientFactory,
    private val dispatcher: CoroutineDispatcher,
    private val gson: Gson
)

class RegistrationApiService(
    private val apiClientFactory: ApiClientFactory,
    private val dispatcher: CoroutineDispatcher,
    private val gson: Gson
)

class ResetPasswordApiService(private val apiClientFactory: ApiClientFactory, private val dispatcher: CoroutineDispatcher)

class TrialApiService(
    private val apiClientFactory: ApiClientFactory,
    private val dispatcher: CoroutineDispatcher,
    private val gson: Gson
)
