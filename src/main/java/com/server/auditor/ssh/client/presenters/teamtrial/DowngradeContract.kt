/*
 * Declares the calls a downgrade presenter takes from its screen (create with the view, retry,
 * cancel, back) and the states it drives back on the main view, while each kind of step view only
 * needs to show itself.
 */
package com.server.auditor.ssh.client.presenters.teamtrial

/** The switch from a team trial to a personal account (DowngradeToPersonalActivity and its steps). */
interface DowngradeContract {
    fun onCreate(view: MainView)
    fun onRetryClicked()
    fun onCancelClicked()
    fun onBackClicked()

    interface MainView {
        fun showLoading()
        fun hideLoading()
        fun showSuccessScreen()
        fun showConnectionError()
        fun showErrorScreen()
        fun closeScreen()
    }

    /** A step screen, shown once it is attached to the view model. */
    interface StepView {
        fun show()
    }

    interface ErrorView : StepView
    interface BlockedView : StepView
    interface SuccessView : StepView
}
