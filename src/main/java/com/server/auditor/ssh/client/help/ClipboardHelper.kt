/*
 * Holds a Context to look up the system clipboard service and builds plain-text clips for it.
 */
package com.server.auditor.ssh.client.help

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context

class ClipboardHelper(private val context: Context) {

    fun getClipboardManager(): ClipboardManager {
        return context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    }

    fun createPlainClip(label: String, text: String): ClipData {
        return ClipData.newPlainText(label, text)
    }
}
