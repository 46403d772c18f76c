/*
 * Wraps a String in a new Editable from the platform's shared Editable.Factory, as a static call
 * for Java.
 */
package com.server.auditor.ssh.client.utils

import android.text.Editable

object EditableUtils {
    @JvmStatic
    fun toEditable(text: String): Editable = Editable.Factory.getInstance().newEditable(text)
}
