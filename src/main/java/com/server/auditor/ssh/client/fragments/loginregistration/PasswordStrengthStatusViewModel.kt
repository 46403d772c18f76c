/*
 * Scores new passwords with zxcvbn and asks HibpCheckInteractor how often a password appeared in
 * breaches. The score is published through LiveData. The breach count goes to a callback from a
 * coroutine in viewModelScope, which ends when the ViewModel is cleared.
 */
package com.server.auditor.ssh.client.fragments.loginregistration

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.nulabinc.zxcvbn.Strength
import com.nulabinc.zxcvbn.Zxcvbn
import com.server.auditor.ssh.client.app.AppState
import com.server.auditor.ssh.client.app.interactor.HibpCheckInteractor
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.IOException

/** The strength of a new password (zxcvbn), and whether it is known from breaches. */
class PasswordStrengthStatusViewModel : ViewModel() {

    private val strength = MutableLiveData<Strength>()
    private var userInputs: List<String> = emptyList()
    private var breachCheck: Job? = null

    fun getStrength(): LiveData<Strength> = strength

    fun setUserInputs(inputs: List<String>) {
        userInputs = inputs
    }

    fun evaluatePassword(password: String) {
        // Words passed to setUserInputs, such as the email, count as guessable, so a password
        // built from them scores lower.
        strength.value = Zxcvbn().measure(password, userInputs)
    }

    /** Forgets the breach check of the password before: its answer would be taken for the new one. */
    fun resetCheck() {
        breachCheck?.cancel()
    }

    /** [callback] gets how often the password was seen in breaches, or a negative number on failure. */
    fun checkPasswordPwned(password: String, callback: (Int) -> Unit) {
        breachCheck = viewModelScope.launch {
            callback(
                try {
                    // The lookup runs on AppState.dispatcher. Only IOException becomes -1, and a
                    // cancelled job never reaches the callback because its CancellationException
                    // is not caught here.
                    withContext(AppState.dispatcher) { HibpCheckInteractor.timesBreached(password) }
                } catch (e: IOException) {
                    -1
                }
            )
        }
    }
}
