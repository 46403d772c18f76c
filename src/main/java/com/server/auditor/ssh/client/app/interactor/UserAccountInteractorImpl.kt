/*
 * Builds the user's subscription state as a UserAccount and keeps it current in one LiveData. The
 * first getUserAccount call seeds that LiveData with an EmptyUserAccount. Each call then launches
 * a rebuild on a single-thread scope. A rebuild reads the account type, period timestamps and team
 * fields from the two stores, posts the result and registers a preference listener. When the
 * stored server time or account type changes, the listener cancels any earlier rebuild and
 * launches a fresh one. Remaining time is measured against the stored server time when there is
 * one, otherwise against the device clock.
 */
package com.server.auditor.ssh.client.app.interactor

import android.content.SharedPreferences
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.crystalnix.terminal.utils.log.ErrorLogger
import com.server.auditor.ssh.client.app.KeyValueRepository
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.encryption.keyring.KeyValueStorage
import com.server.auditor.ssh.client.models.EmptyUserAccount
import com.server.auditor.ssh.client.models.FreeUserAccount
import com.server.auditor.ssh.client.models.NoAccessUserAccount
import com.server.auditor.ssh.client.models.PremiumAccount
import com.server.auditor.ssh.client.models.StudentAccount
import com.server.auditor.ssh.client.models.TeacherAccount
import com.server.auditor.ssh.client.models.TeamMemberAccount
import com.server.auditor.ssh.client.models.TeamOwnerAccount
import com.server.auditor.ssh.client.models.TeamTrialAccount
import com.server.auditor.ssh.client.models.TeamTrialInfo
import com.server.auditor.ssh.client.models.TrialAccount
import com.server.auditor.ssh.client.models.UserAccount
import com.server.auditor.ssh.client.utils.DateUtils
import java.text.ParseException
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

/**
 * Depends on four collaborators. userAccountRepository holds the typed keys from the companion.
 * keyValueStorage holds byte values that are either decoded as UTF-8 or only tested for emptiness.
 * termiusStorage supplies the plan type, and callback receives trial-expiry notices.
 */
class UserAccountInteractorImpl(
    private val userAccountRepository: KeyValueRepository,
    private val keyValueStorage: KeyValueStorage,
    private val termiusStorage: TermiusStorage,
    private val callback: UserAccountInteractor.UserAccountCallback,
) : UserAccountInteractor {

    /**
     * Set on the first getUserAccount, so the EmptyUserAccount placeholder is pushed only once;
     * later calls keep whatever value is already held while their rebuild runs.
     */
    private var accountLoaded = false
    /**
     * The latest rebuild launched by either the listener or getUserAccount. Each rebuild sets it
     * back to null when it finishes, so a non-null value means a rebuild may still be queued or
     * running.
     */
    private var refreshJob : Job? = null

    /**
     * Only the server-time and account-type keys cause work; any other key, and a null key, falls
     * through the when and is ignored. Both branches cancel the previous rebuild before launching
     * a new one, so a queued rebuild that has not started is dropped in favour of the newer read.
     */
    private val preferencesListener = object : SharedPreferences.OnSharedPreferenceChangeListener {
        override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences, key: String?) {
            when (key) {
                USER_SERVER_CURRENT_TIME -> {
                    refreshJob?.cancel()
                    refreshJob = scope.launch {
                        val newAccount = createSpecificUserAccount()
                        accountLiveData.postValue(newAccount)
                        refreshJob = null
                    }
                }
                USER_ACCOUNT_TYPE -> {
                    refreshJob?.cancel()
                    refreshJob = scope.launch {
                        val newAccount = createSpecificUserAccount()
                        accountLiveData.postValue(newAccount)
                        refreshJob = null
                    }
                }
            }
        }
    }

    /**
     * Returns the share of the period still remaining, not the share elapsed, as a whole percent
     * truncated toward zero. Example: from ten days ago until thirty days ahead gives left 30,
     * total 40, so 75. The test totalMillis - passedMillis equals leftMillis, so a period already
     * over gives 0. An empty from, or a ParseException, gives 100. Uses the device clock even when
     * a server time is stored.
     */
    private fun getPeriodProgressPercent(from: String, until: String): Int {
        try {
            if (from.isNotEmpty()) {
                val now = System.currentTimeMillis()
                val passedMillis = now - DateUtils.getMillisFromServerTimestamp(from)
                val leftMillis = DateUtils.getMillisFromServerTimestamp(until) - now
                val totalMillis = leftMillis + passedMillis
                return if (totalMillis - passedMillis > 0) {
                    (leftMillis * 100F / totalMillis).toInt()
                } else 0
            }

        } catch (e: ParseException) {
            ErrorLogger.logException(e)
        }

        return 100
    }

    /**
     * Whole hours from now until the end, truncated: 90 minutes left gives 1, and 59 minutes gives
     * 0. Now is the stored server time when one exists, otherwise the device clock, so with a
     * server time stored the result does not depend on the phone's clock. Returns -1 when the
     * difference is zero or negative, or when a timestamp fails to parse.
     */
    private fun getHoursUntil(until: String): Long {
        val now = userAccountRepository.getString(USER_SERVER_CURRENT_TIME, "") as String
        var millisDiff: Long = -1
        try {
            millisDiff = if (now.isEmpty()) {
                DateUtils.getMillisFromServerTimestamp(until) - System.currentTimeMillis()
            } else {
                DateUtils.getMillisFromServerTimestamp(until) - DateUtils.getMillisFromServerTimestamp(now)
            }

            if (millisDiff > 0) {
                return millisDiff / 1000 / 60 / 60
            }
        } catch (e: ParseException) {
            ErrorLogger.logException(e)
        }

        return -1L
    }

    /**
     * Works like getHoursUntil but counts whole minutes. The result is the total, not what remains
     * after whole hours: 90 minutes left gives 90 here and 1 from getHoursUntil, and 30 seconds
     * left gives 0.
     */
    private fun getMinutesUntil(until: String): Long {
        val now = userAccountRepository.getString(USER_SERVER_CURRENT_TIME, "") as String
        var millisDiff: Long = -1
        try {
            millisDiff = if (now.isEmpty()) {
                DateUtils.getMillisFromServerTimestamp(until) - System.currentTimeMillis()
            } else {
                DateUtils.getMillisFromServerTimestamp(until) - DateUtils.getMillisFromServerTimestamp(now)
            }

            if (millisDiff > 0) {
                return millisDiff / 1000 / 60
            }
        } catch (e: ParseException) {
            ErrorLogger.logException(e)
        }

        return -1L
    }

    /**
     * Uses the same choice between server time and device clock as getHoursUntil, then converts
     * with DateUtils.millisToDays. Unlike the hour and minute helpers, an empty until returns -1
     * before any parsing. A non-positive difference or a parse failure also gives -1, which is the
     * same value as NO_DATA.
     */
    private fun getDaysUntil(until: String): Long {
        val now = userAccountRepository.getString(USER_SERVER_CURRENT_TIME, "") as String
        var millisDiff: Long = -1
        if (until.isNotEmpty()) {
            try {
                millisDiff = if (now.isEmpty()) (DateUtils.getMillisFromServerTimestamp(until) - System.currentTimeMillis()) else {
                    (DateUtils.getMillisFromServerTimestamp(until) - DateUtils.getMillisFromServerTimestamp(now))
                }

                return if (millisDiff > 0) {
                    DateUtils.millisToDays(millisDiff)
                } else -1
            } catch (e: ParseException) {
                ErrorLogger.logException(e)
            }
        }

        return -1L
    }

    /**
     * One LiveData is handed to every caller of getUserAccount; rebuilds post into it from the
     * background.
     */
    private val accountLiveData = MutableLiveData<UserAccount>()
    /**
     * A SupervisorJob, so one failing rebuild cancels neither the scope nor its sibling rebuilds.
     */
    private val job: CompletableJob = SupervisorJob()
    /**
     * Rebuilds read storage on Default, so their results reach the LiveData through postValue
     * rather than setValue. They run one at a time, in the order launched, so a newer account is
     * always posted after an older one.
     */
    private val scope = CoroutineScope(Dispatchers.Default.limitedParallelism(1) + job)

    /**
     * Detaches the preference listener and cancels the rebuilds not yet run, so none registers it
     * again.
     */
    override fun stopObserving() {
        // cancelChildren rather than cancel leaves the scope active, so a later getUserAccount can
        // launch again and register the listener again.
        job.cancelChildren()
        userAccountRepository.unregisterOnSharedPreferenceChangeListener(preferencesListener)
    }

    /**
     * The first call must run on the main thread, because the placeholder goes in through
     * setValue. Every call returns the same LiveData and starts a new rebuild, even if one is
     * already queued.
     */
    override fun getUserAccount(): LiveData<UserAccount> {
        if (!accountLoaded) {
            accountLiveData.value = EmptyUserAccount()
            accountLoaded = true
        }

        // Unlike the listener, this overwrites refreshJob without cancelling the earlier job.
        // Back-to-back calls therefore each post a result, in launch order.
        refreshJob = scope.launch {
            val account = createSpecificUserAccount()
            accountLiveData.postValue(account)
            refreshJob = null

            // The listener is registered only after the first rebuild has posted. This happens on
            // every call to getUserAccount, unless stopObserving came first.
            ensureActive()
            userAccountRepository.registerOnSharedPreferenceChangeListener(
                preferencesListener
            )
        }

        return accountLiveData
    }

    /**
     * Builds the account for a Premium user from the plan string. Only the exact
     * team-trial-expired plan gives a TeamTrialAccount. Any other plan, including an empty one,
     * gives a valid PremiumAccount timed from the user period keys.
     */
    private fun createPlanAccount(plan: String): UserAccount {
        val account: UserAccount
        if (plan == PLAN_TEAM_TRIAL_EXPIRED) {
            // The bytes are decoded as UTF-8; when the ByteArray(0) default comes back, the name
            // is an empty string.
            val name =
                keyValueStorage.getValue("7465616D5F696E666F5F6E616D65", ByteArray(0)).toString(Charsets.UTF_8)
            val membersCount =
                keyValueStorage.getValue("7465616D496E666F4D656D62657273436F756E74", ByteArray(0)).toString(Charsets.UTF_8)
            val trialCreatedAt = userAccountRepository.getString(TEAM_TRIAL_CREATED_AT, "") as String
            val trialValidUntil = userAccountRepository.getString(TEAM_TRIAL_VALID_UNTIL, "") as String
            val daysLeft = getDaysUntil(trialValidUntil)
            val hoursLeft = getHoursUntil(trialValidUntil)
            val minutesLeft = getMinutesUntil(trialValidUntil)
            val daysProgress = getPeriodProgressPercent(trialCreatedAt, trialValidUntil)
            // trialData is timed from the team-trial timestamps. teamInfo carries placeholders: -1
            // for each countdown, 0 progress and isPersonalSubscriptionExpired false. hasAccess is
            // fixed to true because the only caller reaches this method after its access check has
            // passed.
            val trialAccount = TeamTrialAccount(hasAccess = true, trialData = PremiumAccount(
                    isValid = true,
                    daysLeft = daysLeft,
                    hoursLeft = hoursLeft,
                    minutesLeft = minutesLeft,
                    daysProgress = daysProgress
                ), teamInfo = TeamTrialInfo(
                    isPersonalSubscriptionExpired = false,
                    daysLeft = -1,
                    hoursLeft = -1,
                    minutesLeft = -1,
                    daysProgress = 0,
                    name = name,
                    membersCount = membersCount
                ))
            account = trialAccount
        } else {
            val periodFrom = userAccountRepository.getString(USER_ACCOUNT_PERIOD_FROM, "") as String
            val periodUntil = userAccountRepository.getString(USER_ACCOUNT_PERIOD_UNTIL, "") as String
            val daysLeft = getDaysUntil(periodUntil)
            val hoursLeft = getHoursUntil(periodUntil)
            val minutesLeft = getMinutesUntil(periodUntil)
            val daysProgress = getPeriodProgressPercent(periodFrom, periodUntil)
            account = PremiumAccount(isValid = true, daysLeft = daysLeft, hoursLeft = hoursLeft, minutesLeft = minutesLeft, daysProgress = daysProgress)
        }
        return account
    }

    /**
     * Maps the stored account type to a UserAccount subclass. The access check comes first, so an
     * empty value under that key yields NoAccessUserAccount whatever the type. Types are compared
     * as exact strings. Active types get days, hours, minutes and progress from the user period.
     * Most expired types get NO_DATA days, zero hours, zero minutes and zero progress. The method
     * suspends only through handleGetTrialStatusRequest.
     */
    suspend fun createSpecificUserAccount(): UserAccount {
        val accountType = userAccountRepository.getString(USER_ACCOUNT_TYPE, "")
        val hasPersonalSubscription = userAccountRepository.getBoolean(USER_HAS_PERSONAL_SUBSCRIPTION, false)
        // Access is judged only by whether the stored byte value is non-empty; its contents are
        // never examined.
        val hasAccess = keyValueStorage.getValue(
            "6170695F757365726E616D65",
            ByteArray(0)
        ).isNotEmpty()
        val periodFrom = userAccountRepository.getString(USER_ACCOUNT_PERIOD_FROM, "") as String
        val periodUntil = userAccountRepository.getString(USER_ACCOUNT_PERIOD_UNTIL, "") as String
        val account: UserAccount
        when {
            !hasAccess -> account = NoAccessUserAccount()
            accountType == USER_TYPE_PREMIUM -> {
                val plan = termiusStorage.getPlanType()
                account = createPlanAccount(plan)
            }
            accountType == USER_TYPE_PREMIUM_EXPIRED -> {
                Timber.d("account type is premium expired")
                account = PremiumAccount(isValid = false, daysLeft = NO_DATA, hoursLeft = 0L, minutesLeft = 0L, daysProgress = 0)
            }
            accountType == USER_TYPE_TRIAL -> {
                val daysLeft = getDaysUntil(periodUntil)
                val hoursLeft = getHoursUntil(periodUntil)
                val minutesLeft = getMinutesUntil(periodUntil)
                val daysProgress = getPeriodProgressPercent(periodFrom, periodUntil)
                val name = keyValueStorage.getValue("7465616D5F696E666F5F6E616D65", ByteArray(0))
                    .toString(Charsets.UTF_8)
                val membersCount =
                    keyValueStorage.getValue("7465616D496E666F4D656D62657273436F756E74", ByteArray(0))
                        .toString(Charsets.UTF_8)
                // A team-backed trial needs both the personal subscription flag and a non-empty
                // team name. Otherwise a plain TrialAccount is returned, and its teamName may be
                // empty.
                account = if (!hasPersonalSubscription || name.isEmpty()) {
                    TrialAccount(
                        isValid = true,
                        daysLeft = daysLeft,
                        hoursLeft = hoursLeft,
                        minutesLeft = minutesLeft,
                        daysProgress = daysProgress,
                        teamName = name
                    )
                } else {
                    val trialCreatedAt = userAccountRepository.getString(TEAM_TRIAL_CREATED_AT, "") as String
                    val trialValidUntil = userAccountRepository.getString(TEAM_TRIAL_VALID_UNTIL, "") as String
                    // The roles here are the reverse of createPlanAccount. trialData is computed
                    // from the team-trial timestamps, while teamInfo carries the user-period
                    // countdown computed above and is flagged isPersonalSubscriptionExpired =
                    // true.
                    val trialAccount = TeamTrialAccount(hasAccess, PremiumAccount(
                            isValid = true,
                            daysLeft = getDaysUntil(trialValidUntil),
                            hoursLeft = getHoursUntil(trialValidUntil),
                            minutesLeft = getMinutesUntil(trialValidUntil),
                            daysProgress = getPeriodProgressPercent(trialCreatedAt, trialValidUntil)
                        ), teamInfo = TeamTrialInfo(
                            isPersonalSubscriptionExpired = true,
                            daysLeft = daysLeft,
                            hoursLeft = hoursLeft,
                            minutesLeft = minutesLeft,
                            daysProgress = daysProgress,
                            name = name,
                            membersCount = membersCount
                        ))
                    trialAccount
                }

            }
            accountType == USER_TYPE_TRIAL_EXPIRED -> {
                // The expired trial, student and teacher branches may switch to Main to notify the
                // callback before their account is built; the other expired types never do.
                handleGetTrialStatusRequest()
                account = TrialAccount(
                    isValid = false,
                    daysLeft = NO_DATA,
                    hoursLeft = 0L,
                    minutesLeft = 0L,
                    daysProgress = 0
                )
            }
            // Team Trial owner expired and Team owner expired build identical TeamOwnerAccount
            // values; only the stored type string differs.
            accountType == USER_TYPE_TEAM_TRIAL_OWNER_EXPIRED -> {
                val name =
                    keyValueStorage.getValue("7465616D5F696E666F5F6E616D65", ByteArray(0)).toString(Charsets.UTF_8)
                account = TeamOwnerAccount(
                    isValid = false, daysLeft = NO_DATA,
                    hoursLeft = 0L,
                    minutesLeft = 0L,
                    daysProgress = 0,
                    name = name
                )
            }
            accountType == USER_TYPE_TEAM_OWNER_EXPIRED -> {
                val name =
                    keyValueStorage.getValue("7465616D5F696E666F5F6E616D65", ByteArray(0)).toString(Charsets.UTF_8)
                account = TeamOwnerAccount(
                    isValid = false, daysLeft = NO_DATA,
                    hoursLeft = 0L,
                    minutesLeft = 0L,
                    daysProgress = 0,
                    name = name
                )
            }
            accountType == USER_TYPE_TEAM_OWNER -> {
                val daysLeft = getDaysUntil(periodUntil)
                val hoursLeft = getHoursUntil(periodUntil)
                val minutesLeft = getMinutesUntil(periodUntil)
                val daysProgress = getPeriodProgressPercent(periodFrom, periodUntil)
                val name =
                    keyValueStorage.getValue("7465616D5F696E666F5F6E616D65", ByteArray(0)).toString(Charsets.UTF_8)
                account =
                    TeamOwnerAccount(isValid = true, daysLeft = daysLeft, hoursLeft = hoursLeft, minutesLeft = minutesLeft, daysProgress = daysProgress, name = name)
            }
            accountType == USER_TYPE_TEAM_MEMBER_EXPIRED -> {
                val name =
                    keyValueStorage.getValue("7465616D5F696E666F5F6E616D65", ByteArray(0)).toString(Charsets.UTF_8)
                // The owner comes from its own key and, like the name, is an empty string when the
                // default byte array is returned.
                val owner =
                    keyValueStorage.getValue("7465616D5F696E666F5F6F776E6572", ByteArray(0)).toString(Charsets.UTF_8)
                account = TeamMemberAccount(
                    isValid = false,
                    daysLeft = NO_DATA,
                    hoursLeft = 0L,
                    minutesLeft = 0L,
                    daysProgress = 0,
                    name = name,
                    owner = owner
                )
            }
            accountType == USER_TYPE_TEAM_MEMBER -> {
                val daysLeft = getDaysUntil(periodUntil)
                val hoursLeft = getHoursUntil(periodUntil)
                val minutesLeft = getMinutesUntil(periodUntil)
                val daysProgress = getPeriodProgressPercent(periodFrom, periodUntil)
                val name =
                    keyValueStorage.getValue("7465616D5F696E666F5F6E616D65", ByteArray(0)).toString(Charsets.UTF_8)
                val owner =
                    keyValueStorage.getValue("7465616D5F696E666F5F6F776E6572", ByteArray(0)).toString(Charsets.UTF_8)
                account = TeamMemberAccount(
                    isValid = true,
                    daysLeft = daysLeft,
                    hoursLeft = hoursLeft,
                    minutesLeft = minutesLeft,
                    daysProgress = daysProgress,
                    name = name,
                    owner = owner
                )
            }
            accountType == USER_TYPE_GITHUB_STUDENT_EXPIRED -> {
                handleGetTrialStatusRequest()
                account = StudentAccount(
                    isValid = false,
                    daysLeft = NO_DATA,
                    hoursLeft = 0L,
                    minutesLeft = 0L,
                    daysProgress = 0
                )
            }
            accountType == USER_TYPE_GITHUB_STUDENT -> {
                val daysLeft = getDaysUntil(periodUntil)
                val hoursLeft = getHoursUntil(periodUntil)
                val minutesLeft = getMinutesUntil(periodUntil)
                val daysProgress = getPeriodProgressPercent(periodFrom, periodUntil)
                // StudentAccount and TeacherAccount take the countdown values positionally after
                // isValid, so their order must stay days, hours, minutes, progress.
                account = StudentAccount(isValid = true, daysLeft, hoursLeft, minutesLeft, daysProgress)
            }
            accountType == USER_TYPE_GITHUB_TEACHER_EXPIRED -> {
                handleGetTrialStatusRequest()
                account = TeacherAccount(
                    isValid = false,
                    daysLeft = NO_DATA,
                    hoursLeft = 0L,
                    minutesLeft = 0L,
                    daysProgress = 0
                )
            }
            accountType == USER_TYPE_GITHUB_TEACHER -> {
                val daysLeft = getDaysUntil(periodUntil)
                val hoursLeft = getHoursUntil(periodUntil)
                val minutesLeft = getMinutesUntil(periodUntil)
                val daysProgress = getPeriodProgressPercent(periodFrom, periodUntil)
                account = TeacherAccount(isValid = true, daysLeft, hoursLeft, minutesLeft, daysProgress)
            }
            // The free type is matched with a literal rather than a companion constant, and the
            // match is exact and case-sensitive.
            accountType == "Free" -> account = FreeUserAccount()
            // The empty-string branch and else give the same result. An unset type reads as the
            // empty default passed to getString above.
            accountType == "" -> account = EmptyUserAccount()
            else -> account = EmptyUserAccount()
        }
        Timber.d("account type is $account")

        return account
    }

    /**
     * Calls callback.onTrialExpired on Main when the user period end has passed by the device
     * clock and IS_TRIAL_PROMO_SHOWED is still false. The method only reads that flag and never
     * writes it. So every rebuild of an expired trial, student or teacher account calls back again
     * until the flag is set.
     */
    internal suspend fun handleGetTrialStatusRequest() {
        val periodUntil = userAccountRepository.getString(USER_ACCOUNT_PERIOD_UNTIL, "") as String
        val backPressedTimeInMillis = DateUtils.parseTimestampMillis(periodUntil)
        val currentTimeInMillis = System.currentTimeMillis()
        // An end time exactly equal to now counts as expired.
        val isTimeExpired = backPressedTimeInMillis <= currentTimeInMillis

        val wasPromoStarted = userAccountRepository.getBoolean(IS_TRIAL_PROMO_SHOWED, false)

        if (!wasPromoStarted && isTimeExpired) {
            // withContext suspends the rebuild until the callback returns, so the account is
            // posted only afterwards. If the scope is cancelled meanwhile, withContext throws on
            // exit and that post is skipped.
            withContext(Dispatchers.Main) {
                callback.onTrialExpired()
            }
        }
    }

    /**
     * Preference keys, account-type strings and the plan value are matched exactly. Changing any
     * of them stops data already stored under the old text from being recognised.
     */
    companion object {
        private const val USER_SERVER_CURRENT_TIME = "key_account_now"
        private const val USER_ACCOUNT_TYPE = "key_account_user_type"
        private const val USER_HAS_PERSONAL_SUBSCRIPTION = "key_account_has_personal_subscription"
        private const val USER_ACCOUNT_PERIOD_FROM = "key_user_account_period_from"
        private const val USER_ACCOUNT_PERIOD_UNTIL = "key_user_account_period_until"
        private const val TEAM_TRIAL_CREATED_AT = "key_team_trial_created_at"
        private const val TEAM_TRIAL_VALID_UNTIL = "key_team_trial_valid_until"
        private const val IS_TRIAL_PROMO_SHOWED = "IS_TRIAL_PROMO_SHOWED"

        private const val PLAN_TEAM_TRIAL_EXPIRED = "Premium Team Trial Expired"

        private const val USER_TYPE_PREMIUM = "Premium"
        private const val USER_TYPE_PREMIUM_EXPIRED = "Premium expired"
        private const val USER_TYPE_TRIAL = "Trial"
        private const val USER_TYPE_TRIAL_EXPIRED = "Trial expired"
        private const val USER_TYPE_TEAM_TRIAL_OWNER_EXPIRED = "Team Trial owner expired"
        private const val USER_TYPE_TEAM_MEMBER = "Team member"
        private const val USER_TYPE_TEAM_MEMBER_EXPIRED = "Team member expired"
        private const val USER_TYPE_TEAM_OWNER = "Team owner"
        private const val USER_TYPE_TEAM_OWNER_EXPIRED = "Team owner expired"
        private const val USER_TYPE_GITHUB_STUDENT = "GitHub student"
        private const val USER_TYPE_GITHUB_STUDENT_EXPIRED = "GitHub student expired"
        private const val USER_TYPE_GITHUB_TEACHER = "GitHub teacher"
        private const val USER_TYPE_GITHUB_TEACHER_EXPIRED = "GitHub teacher expired"

        /**
         * The same sentinel the time helpers return on failure, so an expired account and an
         * unparseable or past date both carry daysLeft -1.
         */
        private const val NO_DATA = -1L
    }

}
