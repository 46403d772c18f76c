/*
 * Connects the help desk screen to its presenter. User actions arrive through the contract
 * methods, are logged to analytics where shown, and are forwarded to the held view. The presenter
 * is built once with this class as its listener. attachView must be called before any other
 * method, because every handler reads the lateinit view.
 */
package com.server.auditor.ssh.client.help

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.server.auditor.ssh.client.app.AppState
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.app.setup.TeamInfoRepository
import com.server.auditor.ssh.client.utils.analytics.Analytics
import com.server.auditor.ssh.client.utils.analytics.AnalyticsEvents
import kotlinx.coroutines.launch

class HelpDeskViewModel : ViewModel(), HelpDeskContract, HelpDeskPresenter.Listener {

    /**
     * Set only in attachView; reading it earlier throws UninitializedPropertyAccessException, so
     * every handler here depends on attachView having run.
     */
    private lateinit var helpDeskView: HelpDeskContract.View
    /**
     * Created with the ViewModel and kept for its lifetime; passing this as the listener lets the
     * presenter call back into this class.
     */
    private val presenter: HelpDeskPresenter = HelpDeskPresenter(
            FeatureRequestInteractor(AppState.apiClientFactory, AppState.dispatcher),
            AppInfoFormatter(ApplicationInfo(), TermiusStorage.getInstance()),
            AppState.clipboardHelper,
            TeamInfoRepository(TermiusStorage.getInstance()),
            this
    )

    override fun attachView(view: HelpDeskContract.View) {
        helpDeskView = view
        // initView runs on every attach, so each newly attached view is set up again.
        helpDeskView.initView()
    }

    override fun onCloseClicked() {
        helpDeskView.close()
    }

    override fun showRateDialog() {
        helpDeskView.showRateDialog()
    }

    override fun onSupportClicked() {
        helpDeskView.openSupport()
    }

    override fun showTermsOfService() {
        helpDeskView.openTermsOfService()
    }

    override fun showLibraries() {
        Analytics.getInstance().sendHelpDeskEvent(AnalyticsEvents.HelpDeskEvent.LIBRARIES)
        helpDeskView.openLibraries()
    }

    override fun reportBug() {
        Analytics.getInstance().sendHelpDeskEvent(AnalyticsEvents.HelpDeskEvent.BUG_REPORT)
        // The report is built synchronously before the view is asked to send it.
        val report = presenter.buildBugReport()
        helpDeskView.sendBugReport(report)
    }

    override fun copySupportEmailToClipBoard(label: String, text: String) {
        // Launched in viewModelScope, so the copy is cancelled if the ViewModel is cleared first.
        viewModelScope.launch {
            presenter.copyToClipboard(label, text)
        }
    }

    override fun requestFeatureButtonClicked() {
        viewModelScope.launch {
            // Progress shows while the server is asked. Each requestFeature* path below hides it
            // when it opens its route.
            helpDeskView.setProgressVisible(true)
            presenter.requestFeature()
        }
    }

    override fun requestFeatureWithJwt(jwtToken: String) {
        // All three feature-request routes log the same FEATURE_REQUEST event, so analytics cannot
        // tell the JWT form, browser and email paths apart.
        Analytics.getInstance().sendHelpDeskEvent(AnalyticsEvents.HelpDeskEvent.FEATURE_REQUEST)
        helpDeskView.setProgressVisible(false)
        helpDeskView.openFeatureRequestForm(jwtToken)
    }

    override fun requestFeatureViaBrowser() {
        Analytics.getInstance().sendHelpDeskEvent(AnalyticsEvents.HelpDeskEvent.FEATURE_REQUEST)
        helpDeskView.setProgressVisible(false)
        helpDeskView.openFeatureRequestInBrowser()
    }

    override fun requestFeatureByEmail() {
        Analytics.getInstance().sendHelpDeskEvent(AnalyticsEvents.HelpDeskEvent.FEATURE_REQUEST)
        helpDeskView.setProgressVisible(false)
        helpDeskView.openFeatureRequestByEmail()
    }

    override fun showPrivacyPolicy() {
        helpDeskView.openPrivacyPolicy()
    }

    override fun showChangelog() {
        Analytics.getInstance().sendHelpDeskEvent(AnalyticsEvents.HelpDeskEvent.CHANGELOG)
        helpDeskView.openChangelog()
    }

    override fun showDocumentation() {
        Analytics.getInstance().sendHelpDeskEvent(AnalyticsEvents.HelpDeskEvent.DOCUMENTATION)
        helpDeskView.openDocumentation()
    }

    override fun showFeedbackForm() {
        helpDeskView.openFeedbackForm()
    }
}
