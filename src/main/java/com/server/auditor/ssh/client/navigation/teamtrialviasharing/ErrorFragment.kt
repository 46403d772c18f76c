/*
 * Shows the failure screen of team creation and forwards its two buttons to the activity-scoped
 * flow presenter: retry as onRetry, close as onCancel. The presenter, not this screen, decides
 * what each event leads to.
 */
package com.server.auditor.ssh.client.navigation.teamtrialviasharing

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.server.auditor.ssh.client.R

/** The team could not be created: retry the request, or leave the flow. */
class ErrorFragment : Fragment(R.layout.team_trial_via_sharing_error_fragment_layout) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val navigationPresenter: NavigationPresenter =
            ViewModelProvider(requireActivity()).get(TeamTrialViaSharingPresenter::class.java)
        view.findViewById<View>(R.id.retry_button).setOnClickListener { navigationPresenter.onRetry() }
        view.findViewById<View>(R.id.close_button).setOnClickListener { navigationPresenter.onCancel() }
    }
}
