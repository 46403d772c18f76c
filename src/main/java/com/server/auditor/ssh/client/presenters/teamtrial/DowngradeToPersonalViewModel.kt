/*
 * Converts a team trial back to a personal account and walks the screen through it. On create or
 * retry it fetches the user's shared data from the sync API. It re-maps every supported entity
 * through an encryption-aware bulk mapper, posts the result as a deactivation request, and writes
 * the returned account and team fields into local storage. The view is stored once in onCreate,
 * and every later callback uses it, so onCreate must run before retry, cancel or back. Failures
 * are split into timeouts, shown directly as connection errors, and everything else, which is
 * settled by a live connectivity check.
 */
package com.server.auditor.ssh.client.presenters.teamtrial

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.server.auditor.ssh.client.app.AppState
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.encryption.AlternativeEncryptor
import com.server.auditor.ssh.client.encryption.DefaultEncryptor
import com.server.auditor.ssh.client.encryption.EncryptionHelper
import com.server.auditor.ssh.client.encryption.EncryptionProvider
import com.server.auditor.ssh.client.encryption.mappers.BulkMapperPrimary
import com.server.auditor.ssh.client.encryption.mappers.BulkMapperSecondary
import com.server.auditor.ssh.client.fragments.hostngroups.GroupSharingHelper
import com.server.auditor.ssh.client.synchronization.api.models.bulk.BulkModelFullData
import com.server.auditor.ssh.client.synchronization.api.models.bulk.DeactivateTeamRequestBody
import com.server.auditor.ssh.client.synchronization.api.models.bulk.DeactivateTeamTerminalObjects
import com.server.auditor.ssh.client.synchronization.retrofit.RetrofitHelper
import com.server.auditor.ssh.client.utils.ConnectivityChecker
import com.server.auditor.ssh.client.utils.analytics.AnalyticsTracker
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

class DowngradeToPersonalViewModel : ViewModel(), DowngradeContract {

    /**
     * Assigned only in onCreate; being lateinit, reading it in onRetryClicked, onCancelClicked or
     * onBackClicked before onCreate throws UninitializedPropertyAccessException.
     */
    private lateinit var mainView: DowngradeContract.MainView

    override fun onCreate(view: DowngradeContract.MainView) {
        mainView = view
        // The downgrade starts at once on create, inside viewModelScope, so the running request is
        // cancelled when the ViewModel is cleared.
        viewModelScope.launch {
            startDowngrade(mainView)
        }

    }

    override fun onRetryClicked() {
        // Reruns the whole flow from the fetch step; nothing from a failed attempt is kept or
        // reused.
        viewModelScope.launch {
            startDowngrade(mainView)
        }
    }

    override fun onCancelClicked() {
        mainView.closeScreen()
    }

    override fun onBackClicked() {
        mainView.closeScreen()
    }

    /**
     * Callback given to ConnectivityChecker after a non-timeout failure: when the device reports a
     * connection, the generic error screen is shown, otherwise the connection error screen is
     * shown.
     */
    private class DowngradeCallback(private val view: DowngradeContract.MainView) : (Boolean) -> Unit {
        override fun invoke(isConnected: Boolean) {
            if (isConnected) {
                view.showErrorScreen()
            } else {
                view.showConnectionError()
            }
        }
    }

    private suspend fun startDowngrade(view: DowngradeContract.MainView) {
        try {
            // Loading is shown on the scope's own context before switching dispatchers, and the
            // success screens below are also shown back on that context.
            view.showLoading()
            withContext(AppState.dispatcher) {
                val requestBodyWithSharedData = fetchSharedDataForDeactivate()
                // This flag picks the body format: true builds it with BulkMapperSecondary (V2,
                // which also carries telnet configs), false with BulkMapperPrimary (V1).
                val isSecondEncryptorEnabled = TermiusStorage
                        .getInstance()
                        .isSecondEncryptionEnabled

                val deactivateBody = if (isSecondEncryptorEnabled) {
                    requestBodyWithSharedData.toDeactivateBodyV2()
                } else {
                    requestBodyWithSharedData.toDeactivateBodyV1()
                }

                // Runs only after mapping has finished, so any exception in fetch or mapping stops
                // the flow before anything is posted.
                deactivateTeamTrial(deactivateBody)

            }
            // Reached whenever nothing above threw, including the case where deactivateTeamTrial
            // returns early because the api key has gone.
            view.hideLoading()
            view.showSuccessScreen()
        } catch (e: java.net.SocketTimeoutException) {
            Timber.d(e)
            view.showConnectionError()
        } catch (e: Throwable) {
            Timber.d(e)
            ConnectivityChecker.checkInternetConnection(DowngradeCallback(view))
        }
    }

    /**
     * Builds the V1 body: each source list is mapped one to one, so each output list keeps the
     * size and order of its input, and an empty source list yields an empty list.
     */
    private fun BulkModelFullData.toDeactivateBodyV1(): DeactivateTeamRequestBody {
        val isFirstEncryptionEnabled = TermiusStorage.getInstance().isFirstEncryptionEnabled
        val isSecondEncryptionEnabled = TermiusStorage.getInstance().isSecondEncryptionEnabled

        // Both encryptors are created on every call, each paired with its own enable flag read
        // from storage.
        val firstEncryptor = EncryptionProvider(DefaultEncryptor(EncryptionHelper()), isFirstEncryptionEnabled)
        val secondEncryptor = EncryptionProvider(AlternativeEncryptor(EncryptionHelper()), isSecondEncryptionEnabled)
        val mapperV1 = BulkMapperPrimary(firstEncryptor, secondEncryptor)

        val bodyGroups = this.groups.map { group ->
            mapperV1.mapGroup(group)
        }

        val bodyHosts = this.hosts.map { host ->
            mapperV1.mapHost(host)
        }

        val bodySSH = this.sshConfigs.map { ssh ->
            mapperV1.mapSshConfig(ssh)
        }

        val bodySnippets = this.snippets.map { snippet ->
            mapperV1.mapSnippet(snippet)
        }

        val bodyProxies = this.proxies.map { proxy ->
            mapperV1.mapProxy(proxy)
        }

        val bodyIdentities = this.sshIdentities.map { identity ->
            mapperV1.mapIdentity(identity)
        }

        val bodyTags = this.tags.map { tag ->
            mapperV1.mapTag(tag)
        }

        // Seven kinds carry mapped data here; the other eight fields, telnet configs among them,
        // are always sent as empty lists in V1.
        val deactivateFullTerminalObject =
            DeactivateTeamTerminalObjects(
                groups = bodyGroups,
                sshConfigs = bodySSH,
                telnetConfigs = listOf(),
                hosts = bodyHosts,
                identities = bodyIdentities,
                keychains = listOf(),
                tags = bodyTags,
                tagsOnHosts = listOf(),
                keychainsOnIdentity = listOf(),
                proxies = bodyProxies,
                snippets = bodySnippets,
                knownHosts = listOf(),
                shareByGroup = listOf(),
                dedicatedServiceTokens = listOf(),
                clientLevelSettings = listOf()
            )
        return DeactivateTeamRequestBody(deactivateFullTerminalObject)
    }

    /**
     * Same shape as V1, but uses BulkMapperSecondary and also maps telnet configs, so eight kinds
     * carry data and seven fields are always empty.
     */
    private fun BulkModelFullData.toDeactivateBodyV2(): DeactivateTeamRequestBody {
        val isFirstEncryptionEnabled = TermiusStorage.getInstance().isFirstEncryptionEnabled
        val isSecondEncryptionEnabled = TermiusStorage.getInstance().isSecondEncryptionEnabled

        val firstEncryptor = EncryptionProvider(DefaultEncryptor(EncryptionHelper()), isFirstEncryptionEnabled)
        val secondEncryptor = EncryptionProvider(AlternativeEncryptor(EncryptionHelper()), isSecondEncryptionEnabled)
        val mapperV2 = BulkMapperSecondary(firstEncryptor, secondEncryptor)

        val bodyGroups = this.groups.map { group ->
            mapperV2.mapGroup(group)
        }

        val bodyHosts = this.hosts.map { host ->
            mapperV2.mapHost(host)
        }

        val bodySSH = this.sshConfigs.map { ssh ->
            mapperV2.mapSshConfig(ssh)
        }

        // Telnet configs are mapped only in this V2 path.
        val bodyTelnet = this.telnetConfigs.map { telnet ->
            mapperV2.mapTelnetConfig(telnet)
        }

        val bodySnippets = this.snippets.map { snippet ->
            mapperV2.mapSnippet(snippet)
        }

        val bodyProxies = this.proxies.map { proxy ->
            mapperV2.mapProxy(proxy)
        }

        val bodyIdentities = this.sshIdentities.map { identity ->
            mapperV2.mapIdentity(identity)
        }

        val bodyTags = this.tags.map { tag ->
            mapperV2.mapTag(tag)
        }

        val deactivateFullTerminalObject =
            DeactivateTeamTerminalObjects(
                groups = bodyGroups,
                sshConfigs = bodySSH,
                telnetConfigs = bodyTelnet,
                hosts = bodyHosts,
                identities = bodyIdentities,
                keychains = listOf(),
                tags = bodyTags,
                tagsOnHosts = listOf(),
                keychainsOnIdentity = listOf(),
                proxies = bodyProxies,
                snippets = bodySnippets,
                knownHosts = listOf(),
                shareByGroup = listOf(),
                dedicatedServiceTokens = listOf(),
                clientLevelSettings = listOf()
            )
        return DeactivateTeamRequestBody(deactivateFullTerminalObject)
    }

    /**
     * Throws instead of returning null, so a missing key or missing authorization lands in
     * startDowngrade's catch-all branch and goes through the connectivity check.
     */
    private suspend fun fetchSharedDataForDeactivate(): BulkModelFullData {
        val apiKey = TermiusStorage.getInstance().apiKey
        if (apiKey == null || apiKey.authorization == null) {
            throw IllegalStateException("Apikey is incorrect")
        }

        // The fetch uses this interface; the deactivation post below uses
        // getAuthSyncRestInterfaceWithoutSerializeNulls instead.
        val authSyncRestInterface = RetrofitHelper.getAuthSyncRestInterface(apiKey)

        return authSyncRestInterface.requestUserSharedDataForDeactivate()
    }

    /**
     * Posts the body, then mirrors the response into two stores: the editor of
     * insensitiveKeyValueRepository for plain strings, flags and ints, and keyValueStorage for
     * byte values. Without a key or authorization, it returns without posting or changing
     * anything.
     */
    private suspend fun deactivateTeamTrial(deactivateBodyWithSharedFullData: DeactivateTeamRequestBody) {
        val apiKey = TermiusStorage.getInstance().apiKey
        if (apiKey == null || apiKey.authorization == null) {
            return
        }

        val authSyncRestInterface =
                RetrofitHelper.getAuthSyncRestInterfaceWithoutSerializeNulls(apiKey)

        val authenticationData = authSyncRestInterface.postDeactivateTeamTrial(deactivateBodyWithSharedFullData)
        val termiusStorage = TermiusStorage.getInstance()
        val editor = termiusStorage.insensitiveKeyValueRepository.edit()
        val accountInfo = authenticationData.account
        // With a null account nothing is written or removed; the editor is applied with no changes
        // and group sharing is still refreshed.
        if (accountInfo != null) {
            TermiusStorage.getInstance().setPlanType(accountInfo.planType)
            editor.putString("key_account_now", accountInfo.now)
            editor.putString("key_account_user_type", accountInfo.userType)
            val currentPeriod = accountInfo.currentPeriod
            // Both period keys are written together or removed together, so they never disagree
            // about whether a period exists.
            if (currentPeriod != null) {
                editor.putString("key_user_account_period_from", currentPeriod.from)
                editor.putString("key_user_account_period_until", currentPeriod.until)
            } else {
                editor.remove("key_user_account_period_from")
                editor.remove("key_user_account_period_until")
            }
            val authorizedFeatures = accountInfo.authorizedFeatures
            // If features are present but the promo flag is null, the stored flag keeps its old
            // value; only a missing features object removes it.
            if (authorizedFeatures != null) {
                val showCreateTeamPromotions = authorizedFeatures.showCreateTeamPromotions
                if (showCreateTeamPromotions != null) {
                    editor.putBoolean(
                            "authorized_feature_show_create_team_promo",
                            showCreateTeamPromotions
                    )
                }
            } else {
                editor.remove("authorized_feature_show_create_team_promo")
            }
            val expiredScreenType = accountInfo.expiredScreenType
            if (expiredScreenType != null) {
                editor.putString("expired_screen_type", expiredScreenType)
            } else {
                editor.remove("expired_screen_type")
            }
            val teamInfoObject = authenticationData.team
            // With a team, its name and owner are stored as the bytes of String.toByteArray, and
            // the owner flag, slot count and analytics team id are set. Without a team, four
            // keyValueStorage entries are removed, two of which this method never writes, and the
            // owner flag, slot count and analytics team are cleared.
            if (teamInfoObject != null) {
                val keyValueStorage = TermiusStorage.getInstance().keyValueStorage
                keyValueStorage.put("7465616D5F696E666F5F6E616D65", teamInfoObject.name.toByteArray())
                keyValueStorage.put("7465616D5F696E666F5F6F776E6572", teamInfoObject.owner.toByteArray())
                editor.putBoolean("key_is_team_owner", teamInfoObject.isOwner())
                editor.putInt("team_slots_count", teamInfoObject.slotsCount)
                AnalyticsTracker.getInstance().setTeamId(teamInfoObject.id)
            } else {
                val keyValueStorage = TermiusStorage.getInstance().keyValueStorage
                keyValueStorage.remove("7465616D5F696E666F5F6E616D65")
                keyValueStorage.remove("7465616D5F696E666F5F6F776E6572")
                keyValueStorage.remove("7465616D5F72656D6F74655F656E6372797074696F6E5F6B6579")
                keyValueStorage.remove("7465616D5F6F776E65725F7075626C69635F6B6579")

                editor.remove("key_is_team_owner")
                editor.remove("team_slots_count")

                AnalyticsTracker.getInstance().clearTeam()
            }
            // Pro mode is updated last in the account block; the plan type was set at its start,
            // directly on TermiusStorage rather than through the editor.
            TermiusStorage.getInstance().setProMode(accountInfo.proMode)
        }
        // Only the editor's puts and removes take effect here; the keyValueStorage, plan type and
        // pro mode writes above were made directly.
        editor.apply()
        val groupSharingHelper = GroupSharingHelper()
        // Runs on every completed post, whether or not an account came back, and only after the
        // local writes have been applied.
        groupSharingHelper.refresh()
    }

    /**
     * Each attach method only calls show on the view passed in; none of them uses or changes
     * mainView.
     */
    fun attachErrorView(view: DowngradeContract.ErrorView) {
        view.show()
    }

    fun attachBlockedView(view: DowngradeContract.BlockedView) {
        view.show()
    }

    fun attachSuccessView(view: DowngradeContract.SuccessView) {
        view.show()
    }
}
