/*
 * Sends authenticated JSON POST requests to the REST base address and turns every outcome into a
 * Reply instead of throwing on network failure. post serialises the body with the app's shared
 * Gson and runs the blocking OkHttp call on the injected dispatcher. It then parses an
 * object-shaped reply into the field map that Reply's error helpers read.
 */
package com.server.auditor.ssh.client.network.account

import com.google.gson.reflect.TypeToken
import com.server.auditor.ssh.client.app.AppState
import com.server.auditor.ssh.client.app.ServerAddresses
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.synchronization.retrofit.RetrofitHelper
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import java.io.IOException

/** The account's own endpoints (email, two-factor, purchases), called with the stored API key. */
class AccountRepository(private val httpClient: OkHttpClient, private val ioDispatcher: CoroutineDispatcher) {

    /** The status and JSON fields of a reply; status 0 when the server could not be reached. */
    class Reply(val status: Int, val fields: Map<String, Any?>) {
        val isSuccessful get() = status in 200..299

        /** The server's first error text of [field] (errors come as lists of texts per field). */
        fun error(field: String): String = (fields[field] as? List<*>)?.firstOrNull()?.toString() ?: ""

        /**
         * Keys are tried in the map's order. For {"email": ["taken"], "password": []} the result
         * is "taken", and with no error text anywhere it is empty.
         */
        fun firstError(): String = fields.keys.map { error(it) }.firstOrNull { it.isNotEmpty() } ?: ""
    }

    suspend fun post(path: String, body: Map<String, Any?>): Reply = withContext(ioDispatcher) {
        // Without a stored API key no request is made, and callers see the same 401 as for a
        // refused key.
        val apiKey = TermiusStorage.getInstance().apiKey ?: return@withContext Reply(401, emptyMap())
        val request = Request.Builder().url(ServerAddresses.getRestBaseUrl() + path)
            .header("Authorization", RetrofitHelper.authorizationHeader(apiKey))
            .post(RequestBody.create(MediaType.parse("application/json"), AppState.gson.toJson(body)))
            .build()
        try {
            httpClient.newCall(request).execute().use { response ->
                val text = response.body()?.string().orEmpty()
                // Only a body starting with { is parsed, so an empty body or a JSON array leaves
                // the fields empty.
                val fields: Map<String, Any?>? = if (text.startsWith("{")) AppState.gson.fromJson(text, FIELDS) else null
                Reply(response.code(), fields ?: emptyMap())
            }
        } catch (e: IOException) {
            // A network failure gives status 0, which isSuccessful rejects.
            Reply(0, emptyMap())
        }
    }

    private companion object {
        val FIELDS = object : TypeToken<Map<String, Any?>>() {}.type
    }
}
