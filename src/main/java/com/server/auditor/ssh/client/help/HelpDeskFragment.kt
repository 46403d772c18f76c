/*
 * Turns clicks into view model calls, and carries out the view model's answers by starting intents
 * for links and emails. Links go through openLink and emails through sendEmail; both end in start.
 * start drops the request once the fragment is detached and shows a dialog naming the link or
 * address when no app can handle it.
 */
package com.server.auditor.ssh.client.help

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.server.auditor.ssh.client.R

/**
 * The help desk screen: links, the bug report and feature requests, support's address.
 */
class HelpDeskFragment : Fragment(R.layout.help_desk_fragment_layout), HelpDeskContract.View {

    /**
     * ViewModelProvider(this) scopes the view model to this fragment, so the same instance
     * survives a configuration change.
     */
    private val viewModel: HelpDeskViewModel by lazy { ViewModelProvider(this).get(HelpDeskViewModel::class.java) }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel.attachView(this)
    }

    override fun initView() {
        // Each id must exist in the layout, because findViewById's result is used without a null
        // check. The bound references all call the one view model instance.
        val actions = mapOf(
            R.id.help_close to viewModel::onCloseClicked,
            R.id.help_rate to viewModel::showRateDialog,
            R.id.help_support to viewModel::onSupportClicked,
            R.id.help_documentation to viewModel::showDocumentation,
            R.id.help_changelog to viewModel::showChangelog,
            R.id.help_feature_request to viewModel::requestFeatureButtonClicked,
            R.id.help_feedback_form to viewModel::showFeedbackForm,
            R.id.help_bug_report to viewModel::reportBug,
            R.id.help_libraries to viewModel::showLibraries,
            R.id.help_terms to viewModel::showTermsOfService,
            R.id.help_privacy_policy to viewModel::showPrivacyPolicy
        )
        actions.forEach { (id, action) -> requireView().findViewById<View>(id).setOnClickListener { action() } }
        // Kept out of the map because this action takes the label and the address as arguments.
        requireView().findViewById<View>(R.id.help_copy_support_email).setOnClickListener {
            viewModel.copySupportEmailToClipBoard(getString(R.string.helpdesk_support_email_label), getString(R.string.helpdesk_support_email))
        }
    }

    override fun close() {
        parentFragmentManager.popBackStack()
    }

    override fun showRateDialog() {
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.helpdesk_rate_title)
            .setMessage(R.string.helpdesk_rate_message)
            .setPositiveButton(R.string.helpdesk_rate) { _, _ -> openLink("market://details?id=" + requireContext().packageName) }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }

    override fun openSupport() = openLink(getString(R.string.helpdesk_support_url))

    override fun openTermsOfService() = openLink(getString(R.string.helpdesk_terms_url))

    override fun openLibraries() = openLink(getString(R.string.helpdesk_libraries_url))

    override fun sendBugReport(report: String) =
        sendEmail(getString(R.string.helpdesk_support_email), getString(R.string.helpdesk_bug_report_subject), report)

    override fun setProgressVisible(visible: Boolean) {
        // the answer may come after the screen was closed
        view?.findViewById<View>(R.id.help_progress)?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * Uri.Builder encodes the token, so the result is the feature request URL with ?token=...
     * added.
     */
    override fun openFeatureRequestForm(jwtToken: String) = openLink(
        Uri.parse(getString(R.string.helpdesk_feature_request_url)).buildUpon()
            .appendQueryParameter("token", jwtToken).build().toString()
    )

    override fun openFeatureRequestInBrowser() = openLink(getString(R.string.helpdesk_feature_request_url))

    /**
     * The body is empty; only the address and the subject are filled in.
     */
    override fun openFeatureRequestByEmail() =
        sendEmail(getString(R.string.helpdesk_feature_request_email), getString(R.string.helpdesk_feature_request_subject), "")

    override fun openPrivacyPolicy() = openLink(getString(R.string.helpdesk_privacy_policy_url))

    override fun openChangelog() = openLink(getString(R.string.helpdesk_changelog_url))

    override fun openDocumentation() = openLink(getString(R.string.helpdesk_documentation_url))

    override fun openFeedbackForm() = openLink(getString(R.string.helpdesk_feedback_form_url))

    /**
     * The URL itself serves as the target that the error dialog names.
     */
    private fun openLink(url: String) = start(Intent(Intent.ACTION_VIEW, Uri.parse(url)), url)

    /**
     * Builds a mailto: URI for the address, with the subject and the text as extras; the error
     * dialog names the address.
     */
    private fun sendEmail(address: String, subject: String, text: String) = start(
        Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:$address"))
            .putExtra(Intent.EXTRA_SUBJECT, subject)
            .putExtra(Intent.EXTRA_TEXT, text),
        address
    )

    private fun start(intent: Intent, target: String) {
        // An answer such as the feature request route can arrive after the fragment has been
        // detached, when startActivity and requireContext would throw.
        if (!isAdded) {
            return
        }
        try {
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            AlertDialog.Builder(requireContext())
                .setTitle(R.string.helpdesk_could_not_open_title)
                .setMessage(getString(R.string.helpdesk_could_not_open_message, target))
                .setPositiveButton(android.R.string.ok, null)
                .show()
        }
    }
}
