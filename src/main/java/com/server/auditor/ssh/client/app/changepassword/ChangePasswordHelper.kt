package com.server.auditor.ssh.client.app.changepassword

/**
 * Changes the account's password on the server (a new SRP verifier and re-encrypted keys); the
 * server's endpoint comes with the change-password job.
 */
class ChangePasswordHelper(private var activity: ChangePasswordActivity?) {

    fun interface ChangeResultCallback {
        fun onResult(statusCode: Int, message: String)
    }

    fun changePassword(newPassword: String, oldPassword: String, callback: ChangeResultCallback) {
        TODO("the change-password endpoint")
    }

    fun release() {
        activity = null
    }
}
