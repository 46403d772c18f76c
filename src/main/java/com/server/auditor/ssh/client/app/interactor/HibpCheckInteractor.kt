package com.server.auditor.ssh.client.app.interactor

import com.nulabinc.zxcvbn.Strength
import com.nulabinc.zxcvbn.Zxcvbn
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import java.util.Locale

/**
 * Judges a new password: its strength (zxcvbn, strong from score 3) and, on request, whether it is
 * known from breaches (the range service comes with registration).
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

    suspend fun checkPassword(password: String) {
        TODO("the breach range service")
    }
}
