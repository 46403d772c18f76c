/*
 * Runs a multi-screen team-trial flow that starts from sharing. onCreate reads a group id, a
 * sharing type and an editor group name from the launch intent and passes them to a navigation
 * view model. That view model then calls back the show methods, and each one swaps a single
 * fragment into one container. A second view model sends the team-trial requests, and its outcomes
 * come back through showError, showRetry and showMessage, which are passed on to the navigation
 * object. Every screen change and finish waits in launchWhenResumed until the activity is resumed.
 */
package com.server.auditor.ssh.client.navigation.teamtrialviasharing

import android.app.AlertDialog
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.contracts.teamtrial.TeamTrialNavigationListener
import com.server.auditor.ssh.client.contracts.teamtrial.TeamTrialPresenter
import com.server.auditor.ssh.client.navigation.TransparentStatusBarActivity
import com.server.auditor.ssh.client.presenters.teamtrial.TeamTrialViaSharingViewModel

class TeamTrialViaSharingFlowActivity : TransparentStatusBarActivity(), NavigationPresenter.TeamTrialNavigationView,
    TeamTrialNavigationListener {

    companion object {
        /**
         * These are the intent extra keys that onCreate reads, each with a fallback when the extra
         * is missing.
         */
        const val GROUP_ID_KEY = "group_id_key"
        const val SHARING_KEY = "sharing_key"
        const val EDITOR_GROUP_NAME = "editorGroupName"
    }

    /**
     * onCreate receives this as a name string and falls back to GROUP_SHARING.name when no extra
     * is given.
     */
    enum class SharingType {
        GROUP_SHARING, HOST_SHARING_WITHOUT_TEAM, HOST_SHARING_HAS_TEAM
    }

    enum class NavigationRequest {
        NONE, REQUEST_REGISTRATION, REQUEST_LOGIN, REQUEST_TEAM_CREATION, REQUEST_SHARING
    }

    /**
     * Set in onCreate before any callback can arrive. It holds the groupId, groupName, teamName,
     * email and password that later screens and startTeamCreation read.
     */
    private lateinit var navigationPresenter: NavigationPresenter
    private lateinit var presenter: TeamTrialPresenter

    private fun lockPortraitOnPhone() {
        if (!resources.getBoolean(R.bool.isTablet)) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before super.onCreate and setContentView, so the orientation request is in place
        // before the layout is inflated. Tablets keep free rotation.
        lockPortraitOnPhone()
        super.onCreate(savedInstanceState)
        // When the extra is absent, the group id is -1L.
        val groupId: Long = intent.getLongExtra(GROUP_ID_KEY, -1L)
        val sharingType: String = intent.getStringExtra(SHARING_KEY) ?: SharingType.GROUP_SHARING.name
        val editorGroupName: String = intent.getStringExtra(EDITOR_GROUP_NAME) ?: ""

        setContentView(R.layout.group_sharing_activity_layout)
        // ViewModelProvider keeps this instance across configuration changes, yet start is still
        // called on every onCreate with the intent values.
        ViewModelProvider(this).get(TeamTrialViaSharingPresenter::class.java).let { presenter ->
            presenter.start(this, groupId, sharingType, editorGroupName)
            this.navigationPresenter = presenter
        }
        // setView hands the activity to the request view model so its outcomes reach the three
        // callbacks below.
        ViewModelProvider(this).get(TeamTrialViaSharingViewModel::class.java).let { presenter ->
            presenter.setView(this)
            this.presenter = presenter
        }
    }

    /**
     * super.onBackPressed is never called, so only the navigation object decides whether back
     * moves to another screen or leaves the flow.
     */
    override fun onBackPressed() {
        navigationPresenter.onBack()
    }

    override fun showOnBoardingScreen() {
        // launchWhenResumed holds the transaction until the activity is resumed, which avoids
        // committing after the state has been saved.
        lifecycleScope.launchWhenResumed {
            with(supportFragmentManager.beginTransaction()) {
                setCustomAnimations(R.anim.fragment_fade_enter, R.anim.fragment_fade_exit)
                // replace is used without addToBackStack, so fragments never pile up and back
                // handling stays with the navigation object.
                replace(R.id.sharing_fragment_container, TeamTrialOnboardingFragment())
                commit()
            }
        }
    }

    override fun showHostWithGroupSharingScreen() {
        lifecycleScope.launchWhenResumed {
            with(supportFragmentManager.beginTransaction()) {
                val shareHostWithGroupFragment = ShareHostWithGroupFragment()
                val args = Bundle()
                // Both values are read when the deferred block runs, not when the method is
                // called. The fragment reads them back under these literal keys.
                args.putLong("sharingGroupId", navigationPresenter.groupId)
                args.putString("groupNameKey", navigationPresenter.groupName)
                shareHostWithGroupFragment.arguments = args
                setCustomAnimations(R.anim.fragment_fade_enter, R.anim.fragment_fade_exit)
                replace(R.id.sharing_fragment_container, shareHostWithGroupFragment)
                commit()
            }
        }
    }

    override fun showTeamSuccessfullyCreatedScreen() {
        lifecycleScope.launchWhenResumed {
            with(supportFragmentManager.beginTransaction()) {
                val fragment = TeamTrialViaSharingTeamSuccessfullyCreatedFragment()
                val args = Bundle()
                args.putLong(
                    "sharingGroupId",
                    navigationPresenter.groupId
                )
                // This screen receives the team name instead of the group name.
                args.putString("teamNameKey", navigationPresenter.teamName)
                fragment.arguments = args
                setCustomAnimations(R.anim.fragment_fade_enter, R.anim.fragment_fade_exit)
                replace(R.id.sharing_fragment_container, fragment)
                commit()
            }
        }
    }

    // The view model's outcomes: a refused request shows the error screen, a lost connection the
    // offline one, and a created team the team's screen.
    override fun showError() {
        // This only forwards to the navigation object, which chooses the next screen. The same
        // holds for showRetry and showMessage.
        navigationPresenter.onTrialInfo()
    }

    override fun showRetry() {
        navigationPresenter.onContinue()
    }

    override fun showMessage() {
        navigationPresenter.onDone()
    }

    override fun showErrorScreen() {
        lifecycleScope.launchWhenResumed {
            with(supportFragmentManager.beginTransaction()) {
                setCustomAnimations(R.anim.fragment_fade_enter, R.anim.fragment_fade_exit)
                replace(R.id.sharing_fragment_container, ErrorFragment())
                commit()
            }
        }
    }

    override fun showOfflineScreen() {
        lifecycleScope.launchWhenResumed {
            with(supportFragmentManager.beginTransaction()) {
                setCustomAnimations(R.anim.fragment_fade_enter, R.anim.fragment_fade_exit)
                replace(R.id.sharing_fragment_container, OfflineErrorFragment())
                commit()
            }
        }
    }

    override fun showHostWithoutGroupSharingScreen() {
        lifecycleScope.launchWhenResumed {
            with(supportFragmentManager.beginTransaction()) {
                setCustomAnimations(R.anim.fragment_fade_enter, R.anim.fragment_fade_exit)
                replace(R.id.sharing_fragment_container, ShareHostWithoutGroupFragment())
                commit()
            }
        }
    }

    override fun showCreateTeamWithNewAccountScreen() {
        lifecycleScope.launchWhenResumed {
            with(supportFragmentManager.beginTransaction()) {
                setCustomAnimations(R.anim.fragment_fade_enter, R.anim.fragment_fade_exit)
                replace(R.id.sharing_fragment_container, CreateTeamNewAccountFragment())
                commit()
            }
        }
    }

    override fun showCreateTeamWithExistingAccountScreen() {
        lifecycleScope.launchWhenResumed {
            with(supportFragmentManager.beginTransaction()) {
                setCustomAnimations(R.anim.fragment_fade_enter, R.anim.fragment_fade_exit)
                replace(R.id.sharing_fragment_container, CreateTeamExistingAccountFragment())
                commit()
            }
        }
    }

    override fun loadAndStartPresenter() {
        // The loading fragment is deferred until the activity is resumed, while retryLastRequest
        // is called straight away. The request can therefore start before the spinner appears.
        showLoadingScreen()
        presenter.retryLastRequest()
    }

    override fun startTeamCreation() {
        // The team name and credentials come from values that earlier screens stored on the
        // navigation object.
        showLoadingScreen()
        presenter.startTeamTrial(
            navigationPresenter.groupId,
            navigationPresenter.teamName,
            navigationPresenter.email,
            navigationPresenter.password
        )
    }

    private fun showLoadingScreen() {
        lifecycleScope.launchWhenResumed {
            with(supportFragmentManager.beginTransaction()) {
                setCustomAnimations(R.anim.fragment_fade_enter, R.anim.fragment_fade_exit)
                replace(R.id.sharing_fragment_container, LoadingFragment())
                commit()
            }
        }
    }

    override fun finishWithSuccess(groupId: Long) {
        lifecycleScope.launchWhenResumed {
            val resultIntent = Intent()
            // The caller reads the group id back under this key.
            resultIntent.putExtra("groupIdForUpdate", groupId)
            setResult(
                1002,
                resultIntent
            )
            finish()
        }
    }

    override fun finishWithCancel() {
        lifecycleScope.launchWhenResumed {
            // No data intent is attached on cancel.
            setResult(RESULT_CANCELED)
            finish()
        }
    }

    override fun openHibpInfoLink() {
        lifecycleScope.launchWhenResumed {
            val link = getString(R.string.how_we_check_passwords)
            val intent = Intent(Intent.ACTION_VIEW).apply {
                data = Uri.parse(link)
            }

            // resolveActivity returns null when no app can handle ACTION_VIEW for the link. In
            // that case startActivity would throw ActivityNotFoundException, so the link is shown
            // in a dialog instead.
            if (intent.resolveActivity(packageManager) != null) {
                startActivity(intent)
            } else {
                AlertDialog.Builder(this@TeamTrialViaSharingFlowActivity)
                    .setTitle(R.string.message_could_not_open_browser)
                    .setMessage(link)
                    .setPositiveButton(android.R.string.ok, null)
                    .show()
            }
        }
    }
}
