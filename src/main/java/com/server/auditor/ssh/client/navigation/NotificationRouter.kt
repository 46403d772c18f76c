/*
 * Turns a notification that forces an action into an AlertDialog with its title, a body rendered
 * from Markdown by Markwon, and two buttons whose choice is reported to AvoEventTracker.
 * Confirming opens NewCryptoActivity with the notification's id. The return value tells the caller
 * whether the notification was taken.
 */
package com.server.auditor.ssh.client.navigation

import android.app.Activity
import android.content.Intent
import androidx.appcompat.app.AlertDialog
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.navigation.notifications.newcrypto.NewCryptoActivity
import com.server.auditor.ssh.client.repositories.AvoEventTracker
import io.noties.markwon.Markwon

/**
 * Puts a notification that must be acted on in front of the user: a dialog with its text, whose
 * button starts the action. Any other notification stays in the list and is not routed.
 */
open class NotificationRouter(
    private val activity: Activity,
    private val avoEventTracker: AvoEventTracker
) {
    /**
     * Returns true once a dialog is shown, or false with nothing shown and nothing tracked.
     */
    open fun route(notification: Notification): Boolean {
        if (!notification.forceToDoAction) return false
        AlertDialog.Builder(activity)
            .setTitle(notification.title)
            .setMessage(Markwon.create(activity).toMarkdown(notification.body))
            .setPositiveButton(notification.buttonName ?: activity.getString(R.string.continue_button)) { _, _ ->
                avoEventTracker.trackYes()
                // The yes choice is tracked before the flow start, and then the new screen opens
                // with the id under action_id.
                avoEventTracker.trackFlowStarted()
                activity.startActivity(
                    Intent(activity, NewCryptoActivity::class.java).putExtra("action_id", notification.id)
                )
            }
            .setNegativeButton(R.string.notification_later) { _, _ -> avoEventTracker.trackNo() }
            .show()
        return true
    }
}
