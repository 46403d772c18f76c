/*
 * Gathers the help desk's non-view work behind the constructor's collaborators. The bug report
 * text comes from the formatter, with a team note added for team accounts. The clipboard copy is
 * handed straight to ClipboardCopier. The feature request suspends on the interactor and then
 * calls exactly one Listener method for the route it returns.
 */
package com.server.auditor.ssh.client.help

import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.TermiusApplication
import com.server.auditor.ssh.client.app.setup.TeamInfoRepository
import com.server.auditor.ssh.client.preferences.ClipboardCopier

/**
 * The help desk's work that goes beyond the view: the bug report's text, the clipboard, and the
 * feature request, whose route comes back through [Listener].
 */
class HelpDeskPresenter(
    private val featureRequestInteractor: FeatureRequestInteractor,
    private val appInfoFormatter: AppInfoFormatter,
    private val clipboardCopier: ClipboardCopier,
    private val teamInfoRepository: TeamInfoRepository,
    private val listener: Listener
) {

    interface Listener {
        fun requestFeatureWithJwt(jwtToken: String)
        fun requestFeatureViaBrowser()
        fun requestFeatureByEmail()
    }

    fun buildBugReport(): String {
        val context = TermiusApplication.getTermiusAppContext()
        val info = appInfoFormatter.getInfoText(context)
        // The team note goes on its own line after the device and app info.
        return if (teamInfoRepository.isInTeam()) info + "\n" + context.getString(R.string.helpdesk_team_account) else info
    }

    fun copyToClipboard(label: String, text: String) {
        clipboardCopier.copyToClipboard(label, text)
    }

    suspend fun requestFeature() {
        // The when is exhaustive over the sealed Route, so a new route would have to be handled
        // here before this compiles.
        when (val route = featureRequestInteractor.requestFeature()) {
            is FeatureRequestInteractor.Route.Form -> listener.requestFeatureWithJwt(route.jwtToken)
            FeatureRequestInteractor.Route.Browser -> listener.requestFeatureViaBrowser()
            FeatureRequestInteractor.Route.Email -> listener.requestFeatureByEmail()
        }
    }
}
