/*
 * Shows a framework AlertDialog holding an indeterminate ProgressBar and keeps a reference to it
 * so that isShowing and dismiss can reach it; a null title leaves the dialog without one.
 */
package com.server.auditor.ssh.client.utils.dialogs

import android.app.AlertDialog
import android.content.Context
import android.widget.ProgressBar

/** A dialog that shows a long task running; it can't be cancelled by the user. */
class ProgressDialogBuilder(private val title: String?, private val message: String) {

    constructor(message: String) : this(null, message)

    private var dialog: AlertDialog? = null

    val isShowing: Boolean get() = dialog?.isShowing == true

    fun show(context: Context) {
        dialog = AlertDialog.Builder(context)
            .setTitle(title)
            .setMessage(message)
            .setView(ProgressBar(context))
            .setCancelable(false)
            .show()
    }

    fun dismiss() {
        dialog?.dismiss()
        // Cleared so that isShowing turns false and a second dismiss does nothing.
        dialog = null
    }
}
