/*
 * Declares the presenter side and the view side it reports to. The presenter receives the view
 * through setMainView, along with the credentials and the two-factor code.
 */
package com.server.auditor.ssh.client.presenters

import com.server.auditor.ssh.client.synchronization.api.models.user.errormodels.AuthyTokenErrorModel

/** The re-login with the account's password, asked for once the server refuses the stored API key. */
interface MasterPasswordContract {
    fun setMainView(mainView: View)
    fun login(username: String, pass: String)
    fun accept2Fa(code: String)

    interface View {
        fun restoreInputState()
        fun dismissProgress()
        fun showError(message: String)
        fun showUserScheduledToDelete(message: String)
        fun showKeyGenerationError(message: String)
        fun showAuthBlocked(value: Int?)
        fun finishLogin()
        fun prepareForTwoFactor()
        fun showTwoFactorDialog(error: AuthyTokenErrorModel)
    }
}
