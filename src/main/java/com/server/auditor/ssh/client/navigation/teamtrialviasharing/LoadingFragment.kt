package com.server.auditor.ssh.client.navigation.teamtrialviasharing

import androidx.fragment.app.Fragment
import com.server.auditor.ssh.client.R

/** Shown while a request of the flow runs. */
class LoadingFragment : Fragment(R.layout.team_trial_via_sharing_loading_fragment_layout)
