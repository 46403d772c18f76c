/*
 * Singleton object of shared helpers, created on first access. The dispatcher, Gson, HTTP client
 * and API client factory are single instances, while clipboardHelper builds a new copier on every
 * read from the application context, so it needs TermiusApplication.onCreate to have run.
 */
package com.server.auditor.ssh.client.app

import com.google.gson.Gson
import com.server.auditor.ssh.client.help.ClipboardHelper
import com.server.auditor.ssh.client.preferences.ClipboardCopier
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import okhttp3.OkHttpClient

/**
 * Process-wide helpers that the interactors and repositories are built with.
 */
object AppState {
    /** Where blocking work (storage, network) runs. */
    val dispatcher: CoroutineDispatcher = Dispatchers.IO
    val gson: Gson = Gson()
    /** One HTTP client for the whole app; RetrofitHelper derives the authenticated ones from it. */
    val httpClient: OkHttpClient = OkHttpClient()
    /**
     * The factory reads the stored API key on each access to syncRestInterface, so this one
     * instance serves logins and logouts alike.
     */
    val apiClientFactory: ApiClientFactory = ApiClientFactory()
    /** Copies text to the system clipboard of the running application. */
    val clipboardHelper: ClipboardCopier
        get() = ClipboardCopier(ClipboardHelper(TermiusApplication.getTermiusAppContext()))
}
