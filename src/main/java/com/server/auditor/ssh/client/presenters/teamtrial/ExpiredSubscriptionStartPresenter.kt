package com.server.auditor.ssh.client.presenters.teamtrial

import android.app.Activity
import android.content.Intent
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.preferences.ExpiredScreenNotifier
import com.server.auditor.ssh.client.preferences.ExpiredScreenRouter
import com.server.auditor.ssh.client.utils.FeatureToggleHelper
import com.server.auditor.ssh.client.views.SubscriptionStartView
import kotlinx.coroutines.launch
import moxy.MvpPresenter
import moxy.presenterScope

/**
 * Fetches the account again first (it may have been renewed elsewhere); a fetch that ends on an
 * expired type routes to its screen, a renewed account or any other end closes the flow.
 */
class ExpiredSubscriptionStartPresenter(private val showBasicPlan: Boolean) :
    MvpPresenter<SubscriptionStartView>(), ExpiredScreenRouter.Callback {

    private val preferences = TermiusStorage.getInstance().insensitiveKeyValueRepository
    private val router = ExpiredScreenRouter(FeatureToggleHelper(), preferences, this)
    private val notifier = ExpiredScreenNotifier(preferences) { type ->
        if (type.isEmpty() || type == "PREMIUM") {
            viewState.finishScreen()
        } else {
            presenterScope.launch { router.routeExpiredScreen() }
        }
    }

    override fun onFirstViewAttach() {
        viewState.showFetchingAccountScreen()
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode != FETCHING_ACCOUNT_REQUEST) return
        if (resultCode == Activity.RESULT_OK) {
            notifier.notifyExpiredScreen()
        } else {
            viewState.finishScreen()
        }
    }

    fun onBackPressed() = viewState.finishScreen()

    override fun onDefaultState() = viewState.navigateToPremiumExpiredScreen(showBasicPlan)

    override fun onTrialOwnerState(withoutMembersAndSharedGroups: Boolean) =
        viewState.navigateToTeamTrialExpiredScreen(withoutMembersAndSharedGroups)

    companion object {
        const val FETCHING_ACCOUNT_REQUEST = 5384
    }
}
