/*
 * Checks the typed PIN against the stored lock code through PinCodeHelper on each tap of confirm.
 */
package com.server.auditor.ssh.client.pincode

import android.app.Activity
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.TermiusStorage

/**
 * Asks for the app's PIN before a secret is shown (action "pin_screen_action_confirm_4"): the
 * right PIN finishes with RESULT_OK, going back finishes with RESULT_CANCELED.
 */
class PinScreenActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.pin_screen_layout)
        // Set before any input, so every exit other than a matching PIN, back included, reports
        // RESULT_CANCELED to the caller.
        setResult(Activity.RESULT_CANCELED)
        val pinCodeInput = findViewById<EditText>(R.id.pin_code_input)
        findViewById<Button>(R.id.pin_code_confirm).setOnClickListener {
            val keyValueStorage = TermiusStorage.getInstance().keyValueStorage
            if (PinCodeHelper().matchesPinCode(keyValueStorage, pinCodeInput.text.toString())) {
                setResult(Activity.RESULT_OK)
                finish()
            } else {
                // A wrong PIN clears the field and shows the error on it; the screen stays open
                // for another try.
                pinCodeInput.text = null
                pinCodeInput.error = getString(R.string.pin_code_wrong)
            }
        }
    }
}
