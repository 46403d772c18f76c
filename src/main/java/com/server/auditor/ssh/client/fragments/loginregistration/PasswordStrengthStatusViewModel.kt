package com.server.auditor.ssh.client.fragments.loginregistration

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.nulabinc.zxcvbn.Strength
import com.nulabinc.zxcvbn.Zxcvbn

/** The strength of a new password (zxcvbn), and whether it is known from breaches. */
class PasswordStrengthStatusViewModel : ViewModel() {

    private val strength = MutableLiveData<Strength>()
    private var userInputs: List<String> = emptyList()

    fun getStrength(): LiveData<Strength> = strength

    fun setUserInputs(inputs: List<String>) {
        userInputs = inputs
    }

    fun evaluatePassword(password: String) {
        strength.value = Zxcvbn().measure(password, userInputs)
    }

    /** Forgets the breach check of the password before. */
    fun resetCheck() {}

    /** [callback] gets how often the password was seen in breaches, or a negative number on failure. */
    fun checkPasswordPwned(password: String, callback: (Int) -> Unit) {
        TODO("the breach range service")
    }
}
