/*
 * Pairs the actions that the fragment calls on clicks with View, which the fragment implements to
 * carry out their results. The fragment passes itself to attachView from onViewCreated.
 */
package com.server.auditor.ssh.client.help

/**
 * The help desk screen's actions; the view opens the links, dialogs and emails that they lead to.
 */
interface HelpDeskContract {
    fun attachView(view: View)
    fun onCloseClicked()
    fun showRateDialog()
    fun onSupportClicked()
    fun showTermsOfService()
    fun showLibraries()
    fun reportBug()
    fun copySupportEmailToClipBoard(label: String, text: String)
    fun requestFeatureButtonClicked()
    fun showPrivacyPolicy()
    fun showChangelog()
    fun showDocumentation()
    fun showFeedbackForm()

    /**
     * setProgressVisible can arrive after the screen has gone, so its implementation must tolerate
     * having no view.
     */
    interface View {
        fun initView()
        fun close()
        fun showRateDialog()
        fun openSupport()
        fun openTermsOfService()
        fun openLibraries()
        fun sendBugReport(report: String)
        fun setProgressVisible(visible: Boolean)
        // The fragment appends the token to the feature request URL as its token query parameter.
        fun openFeatureRequestForm(jwtToken: String)
        fun openFeatureRequestInBrowser()
        fun openFeatureRequestByEmail()
        fun openPrivacyPolicy()
        fun openChangelog()
        fun openDocumentation()
        fun openFeedbackForm()
    }
}
