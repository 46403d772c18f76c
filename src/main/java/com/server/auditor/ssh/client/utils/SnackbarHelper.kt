/*
 * Creates a Material Snackbar without showing it, so the caller calls show(); when view is null,
 * activity must not be null, or the !! throws.
 */
package com.server.auditor.ssh.client.utils

import android.app.Activity
import android.view.View
import androidx.annotation.StringRes
import com.google.android.material.snackbar.Snackbar

object SnackbarHelper {
    /** A snackbar on the given view, or on the activity's content when there is none. */
    @JvmStatic
    fun make(activity: Activity?, view: View?, @StringRes text: Int, duration: Int): Snackbar =
        Snackbar.make(view ?: activity!!.findViewById(android.R.id.content), text, duration)
}
