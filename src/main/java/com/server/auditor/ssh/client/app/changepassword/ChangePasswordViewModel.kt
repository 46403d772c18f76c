/*
 * Both fields start null until something assigns them. Being a ViewModel, they outlive activity
 * recreation, but not the process ending.
 */
package com.server.auditor.ssh.client.app.changepassword

import androidx.lifecycle.ViewModel

/** The passwords typed on the change-password screen, kept across configuration changes. */
class ChangePasswordViewModel : ViewModel() {
    var newPassword: String? = null
    var oldPassword: String? = null
}
