/*
 * Shows the start screen for an expired subscription and carries out the presenter's choices: it
 * finishes the activity, opens the account-fetching screen, moves through the nav graph to one of
 * two expired-plan screens, or swaps in the team-expired activity. Every navigation request waits
 * until the fragment is resumed. Activity results and back presses go straight to the presenter.
 * The presenter reads the activity's "show_basic_plan" extra once, when it is created.
 */
package com.server.auditor.ssh.client.fragments.team

import android.content.Intent
import android.os.Bundle
import androidx.activity.OnBackPressedCallback
import androidx.activity.addCallback
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.views.SubscriptionStartView
import com.server.auditor.ssh.client.navigation.FetchingAccountActivity
import com.server.auditor.ssh.client.navigation.TeamSubscriptionExpiredActivity
import com.server.auditor.ssh.client.presenters.teamtrial.ExpiredSubscriptionStartPresenter
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter

class ExpiredSubscriptionStartFragment : MvpAppCompatFragment(R.layout.expired_subscription_start_fragment_layout),
    SubscriptionStartView {

    private val presenter by moxyPresenter {
        // If the host intent has no "show_basic_plan" extra, the value defaults to true.
        ExpiredSubscriptionStartPresenter(requireActivity().intent.getBooleanExtra(
            "show_basic_plan", true))
    }

    override fun finishScreen() {
        // launchWhenResumed holds the call back while the fragment is paused or stopped, so the
        // screen never finishes or navigates from the background.
        lifecycleScope.launchWhenResumed { requireActivity().finish() }
    }

    override fun showFetchingAccountScreen() {
        lifecycleScope.launchWhenResumed {
            val intent = Intent(requireActivity(), FetchingAccountActivity::class.java)
            startActivityForResult(intent, 5384)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Every result, whatever its request code, is handed to the presenter unfiltered, and the
        // presenter decides what to do with it.
        presenter.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The callback is tied to this fragment's lifecycle, so the presenter sees a back press
        // only while the fragment is at least started.
        onBackPressedCallback = requireActivity().onBackPressedDispatcher.addCallback(this) {
            presenter.onBackPressed()
        }
        onBackPressedCallback.isEnabled = true
    }

    override fun onDestroy() {
        // This runs after onCreate has set the field, so the lateinit value is always initialised
        // at this point.
        onBackPressedCallback.remove()
        super.onDestroy()
    }

    override fun navigateToPremiumExpiredScreen(showBasicPlan: Boolean) {
        lifecycleScope.launchWhenResumed {
            val action = ExpiredSubscriptionStartFragmentDirections.actionToPremiumExpired(showBasicPlan)
            findNavController().navigate(action)
        }
    }

    override fun navigateToTeamTrialExpiredScreen(showBasicPlan: Boolean) {
        lifecycleScope.launchWhenResumed {
            val action = ExpiredSubscriptionStartFragmentDirections.actionToTeamTrialExpired(showBasicPlan)
            findNavController().navigate(action)
        }
    }

    override fun showTeamSubscriptionExpiredScreen() {
        lifecycleScope.launchWhenResumed {
            // CLEAR_TOP removes any activities above an existing TeamSubscriptionExpiredActivity,
            // and finishing the host keeps this flow out of the back stack.
            startActivity(Intent(requireActivity(), TeamSubscriptionExpiredActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
            requireActivity().finish()
        }
    }

    private lateinit var onBackPressedCallback: OnBackPressedCallback
}
