/*
 * Runs the new-password checks for a listener. estimateStrength runs zxcvbn on the given
 * dispatcher, then reports the score, the suggestions and a strong/valid or weak/invalid verdict.
 * checkPassword runs the blocking lookup in timesBreached between a started event and a finished
 * event. Only the measuring and the HTTP call run on the dispatcher; listener calls stay on the
 * caller's context.
 */
package com.server.auditor.ssh.client.app.interactor

import com.nulabinc.zxcvbn.Strength
import com.nulabinc.zxcvbn.Zxcvbn
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.AppState
import com.server.auditor.ssh.client.app.ServerAddresses
import com.server.auditor.ssh.client.app.TermiusApplication
import com.server.auditor.ssh.client.encryption.EncryptionUtil
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import okhttp3.Request
import java.io.IOException
import java.util.Locale

/**
 * Judges a new password: its strength (zxcvbn, strong from score 3) and, on request, whether it is
 * known from breaches: the range service gets only the first 5 hex digits of the password's SHA-1
 * and answers the suffixes that it knows under them, with their counts.
 */
class HibpCheckInteractor(private val listener: HibpListener, private val dispatcher: CoroutineDispatcher) {

    interface HibpListener {
        fun onHibpCheckStarted()
        fun onHibpCheckFinished()
        fun onHibpCheckFailed()
        fun onHibpCheckAvailable()
        fun onPasswordPwned(warning: String)
        fun onPasswordNotPwned()
        fun onPasswordStrengthChanged(strength: Strength)
        fun onPasswordStrong()
        fun onPasswordWeak()
        fun onPasswordSuggestions(suggestion: List<String>)
        fun onPasswordValid()
        fun onPasswordInvalid()
    }

    /**
     * zxcvbn scores run from 0 to 4, so 3 and 4 count as strong. A score of 3 gives strong, the
     * breach-check offer and valid. A score of 2 gives weak and invalid, with no offer.
     */
    suspend fun estimateStrength(password: String, userInputs: List<String>) {
        val strength = withContext(dispatcher) { Zxcvbn().measure(password, userInputs) }
        listener.onPasswordStrengthChanged(strength)
        listener.onPasswordSuggestions(strength.feedback.getSuggestions(Locale.ENGLISH))
        if (strength.score >= 3) {
            listener.onPasswordStrong()
            listener.onHibpCheckAvailable()
            listener.onPasswordValid()
        } else {
            listener.onPasswordWeak()
            listener.onPasswordInvalid()
        }
    }

    /**
     * Any count above zero marks the password breached and invalid; zero gives not-pwned. An
     * IOException, including a failed HTTP status raised in timesBreached, becomes
     * onHibpCheckFailed. In both paths onHibpCheckFinished comes last.
     */
    suspend fun checkPassword(password: String) {
        listener.onHibpCheckStarted()
        try {
            if (withContext(dispatcher) { timesBreached(password) } > 0) {
                listener.onPasswordPwned(
                    TermiusApplication.getTermiusAppContext().getString(R.string.password_was_breached_message)
                )
                listener.onPasswordInvalid()
            } else {
                listener.onPasswordNotPwned()
            }
        } catch (e: IOException) {
            listener.onHibpCheckFailed()
        }
        listener.onHibpCheckFinished()
    }

    companion object {
        /** How often the breach range service has seen [password]; blocking, throws IOException. */
        @JvmStatic
        fun timesBreached(password: String): Int {
            // The 40-digit hex digest is upper-cased, so the 5-digit prefix sent and the 35-digit
            // suffix compared have one case whatever EncryptionUtil returns.
            val hash = EncryptionUtil.getSHA1(password).uppercase(Locale.ROOT)
            val request = Request.Builder().url(ServerAddresses.getBreachRangeUrl() + "range/" + hash.take(5)).build()
            AppState.httpClient.newCall(request).execute().use { response ->
                if (!response.isSuccessful) throw IOException("range service answered ${response.code()}")
                // Each answer line has the form "SUFFIX:COUNT". The first line whose suffix
                // matches gives its count, so a match ending ":12" returns 12; no match returns 0.
                return response.body()!!.string().lineSequence()
                    .map { it.trim().split(':') }
                    .firstOrNull { it.size == 2 && it[0].equals(hash.substring(5), ignoreCase = true) }
                    ?.get(1)?.toInt() ?: 0
            }
        }
    }
}
