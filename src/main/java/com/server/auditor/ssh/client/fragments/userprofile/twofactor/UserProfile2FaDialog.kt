/*
 * Builds the dialog in code from a vertical stack of the code field, an error line and a progress
 * bar. The caller's setCodeListener both shows the dialog and wires the log-in button, and the
 * caller then reports back through setProgressVisible and setErrorMessage. The order matters:
 * AlertDialog creates its buttons only when it is shown, so getButton must follow show(). The
 * log-in button's own click listener replaces the default one, which would dismiss the dialog.
 */
package com.server.auditor.ssh.client.fragments.userprofile.twofactor

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.text.InputType
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.server.auditor.ssh.client.R

/**
 * Asks for the two-factor code: each code entered goes to the listener, and the dialog stays up
 * until the caller dismisses it, showing progress or the error of the last code.
 */
class UserProfile2FaDialog(context: Context) : AlertDialog(context) {

    fun interface CodeListener {
        fun onCodeEntered(code: String)
    }

    private val code = EditText(context).apply {
        id = R.id.two_factor_code
        inputType = InputType.TYPE_CLASS_NUMBER
        setHint(R.string.two_factor_code_hint)
    }
    private val error = TextView(context).apply { visibility = View.GONE }
    private val progress = ProgressBar(context).apply { visibility = View.GONE }
    private var listener: CodeListener? = null

    init {
        setTitle(R.string.two_factor_title)
        setView(LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(code)
            addView(error)
            addView(progress)
        })
        // The empty handlers only make the buttons appear; the positive one is rewired in
        // setCodeListener after show().
        setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.log_in)) { _, _ -> }
        setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(android.R.string.cancel)) { _, _ -> }
    }

    /** Shows the dialog; the log-in button hands the code on and keeps the dialog up. */
    fun setCodeListener(listener: CodeListener) {
        this.listener = listener
        // Clears a previous attempt: hides the error and the progress bar and enables the log-in
        // button again.
        setErrorMessage(null)
        show()
        getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener {
            // Reads the listener field rather than the parameter, so a later setCodeListener call
            // takes effect; the text is trimmed, so " 123456 " is sent as "123456".
            this.listener?.onCodeEntered(code.text.toString().trim())
        }
    }

    fun setProgressVisible(visible: Boolean) {
        progress.visibility = if (visible) View.VISIBLE else View.GONE
        // Disabled while a code is checked, so one code is not sent twice; the safe call covers
        // calls before show(), when there is no button yet.
        getButton(DialogInterface.BUTTON_POSITIVE)?.isEnabled = !visible
    }

    /** The code's answer: the progress goes and the button takes another code. */
    fun setErrorMessage(message: String?) {
        setProgressVisible(false)
        error.text = message
        // Both null and "" hide the error line.
        error.visibility = if (message.isNullOrEmpty()) View.GONE else View.VISIBLE
    }
}
