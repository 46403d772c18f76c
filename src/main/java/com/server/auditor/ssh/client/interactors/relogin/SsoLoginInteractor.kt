package com.server.auditor.ssh.client.interactors.relogin

import android.content.Context
import android.widget.Toast
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.AppState
import com.server.auditor.ssh.client.app.TermiusApplication
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.data.api.AuthApiService
import com.server.auditor.ssh.client.data.api.CallResult
import com.server.auditor.ssh.client.synchronization.SyncServiceHelper
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/**
 * Logs in again with the saved login and password hash (the REST login), without the form: stores
 * the API key, starts the sync and ends the screen through [onLoggedIn].
 */
class SsoLoginInteractor(private val syncServiceHelper: SyncServiceHelper) {
    var onLoggedIn: () -> Unit = {}

    fun login(context: Context, login: String, password: String) {
        MainScope().launch {
            when (val result = AuthApiService(AppState.apiClientFactory, AppState.dispatcher, AppState.gson).login(login, password)) {
                is CallResult.Success -> result.body?.let {
                    TermiusStorage.getInstance().apiKey = ApiKey(login, it.token, it.salt, it.hmacSalt)
                    TermiusApplication.setLoginRequired(false)
                    syncServiceHelper.startProfileAndBulkSync()
                    onLoggedIn()
                }
                else -> Toast.makeText(context, R.string.login_registration_unexpected_error, Toast.LENGTH_LONG).show()
            }
        }
    }
}
