/*
 * Every getter builds a new Gson, a new HTTP client and a new Retrofit proxy, reading the base
 * address and the key at that moment; nothing is cached. Key-carrying clients sign each request
 * and, on a 401 answer, flag that the user must log in again.
 */
package com.server.auditor.ssh.client.synchronization.retrofit

import com.google.gson.GsonBuilder
import com.server.auditor.ssh.client.app.AppState
import com.server.auditor.ssh.client.app.ServerAddresses
import com.server.auditor.ssh.client.app.TermiusApplication
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Builds the REST clients, against the server's base address (ServerAddresses).
 */
object RetrofitHelper {

    @JvmStatic
    fun getAuthSyncRestInterface(apiKey: ApiKey): SyncRestInterface = create(apiKey, true)

    /** For the endpoints open to all (sign-up, password reset, the REST login); sends no key. */
    @JvmStatic
    fun getSyncRestInterface(): SyncRestInterface = create(null, true)

    /** Bodies leave out null fields instead of sending them as null. */
    @JvmStatic
    fun getAuthSyncRestInterfaceWithoutSerializeNulls(apiKey: ApiKey): SyncRestInterface = create(apiKey, false)

    /** The header value that tells the server whose key a call carries. */
    @JvmStatic
    fun authorizationHeader(apiKey: ApiKey): String = "ApiKey ${apiKey.username}:${apiKey.authorization}"

    /**
     * The server refused the API key (its session was ended): the main screen asks for the
     * password again (MasterPasswordActivity), whose login removes the flag.
     */
    private fun askForReLogin() {
        TermiusApplication.setReLoginRequired(true)
        // Sets the stored flag as well as the in-memory one. Setting both again is harmless when
        // several 401s arrive together.
        TermiusStorage.getInstance().insensitiveKeyValueRepository.edit().putBoolean("unauthorized_request", true).apply()
    }

    private fun create(apiKey: ApiKey?, serializeNulls: Boolean): SyncRestInterface {
        // Gson drops null fields unless serializeNulls is set. A null encryptedPersonalKeySet is
        // sent as null by one client and left out by the other.
        val gson = GsonBuilder().apply { if (serializeNulls) serializeNulls() }.create()
        // newBuilder keeps the shared client's connection pool and interceptors. The header is
        // rebuilt on every request from the captured ApiKey, whose fields are vars, so changing
        // that object changes later calls. Keyless clients never set the re-login flag.
        val client = if (apiKey == null) AppState.httpClient else AppState.httpClient.newBuilder().addInterceptor { chain ->
            chain.proceed(chain.request().newBuilder().header("Authorization", authorizationHeader(apiKey)).build())
                .also { if (it.code() == 401) askForReLogin() }
        }.build()
        // Endpoint paths have no leading slash, so they are appended to the base URL's path, which
        // Retrofit requires to end in "/".
        return Retrofit.Builder()
            .baseUrl(ServerAddresses.getRestBaseUrl())
            .client(client)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .build()
            .create(SyncRestInterface::class.java)
    }
}
