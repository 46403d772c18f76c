/*
 * Lets a logged-in user with no team name the team to create and submit it. The screen shares the
 * activity-scoped TeamTrialViaSharingPresenter with the flow's other screens, seen here only as
 * NavigationPresenter. The name must be set on it before onSubmit, which moves the flow on.
 */
package com.server.auditor.ssh.client.navigation.teamtrialviasharing

import android.os.Bundle
import android.view.View
import android.widget.EditText
import androidx.core.widget.doAfterTextChanged
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.server.auditor.ssh.client.R

/** The logged-in account has no team: the name of the team to create. */
class CreateTeamExistingAccountFragment : Fragment(R.layout.team_trial_via_sharing_create_team_existing_account_layout) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val navigationPresenter: NavigationPresenter =
            ViewModelProvider(requireActivity()).get(TeamTrialViaSharingPresenter::class.java)
        val teamName = view.findViewById<EditText>(R.id.team_name)
        val submit = view.findViewById<View>(R.id.create_team_button)
        // Each edit turns Create on only while the name has a non-blank character.
        teamName.doAfterTextChanged { submit.isEnabled = !it.isNullOrBlank() }
        submit.setOnClickListener {
            navigationPresenter.setTeamName(teamName.text.toString().trim())
            navigationPresenter.onSubmit()
        }
        view.findViewById<View>(R.id.back_button).setOnClickListener { navigationPresenter.onBack() }
    }
}
