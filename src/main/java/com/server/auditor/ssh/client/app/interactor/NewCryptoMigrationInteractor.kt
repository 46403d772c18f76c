/*
 * Runs two flows that move an account onto new encryption and reports each outcome to a
 * CryptoMigrationView. The enter-password flow fetches an SRP salt and opens a session, then gets
 * a security token from the SHA-256 of the password and sends the migrate request. After that it
 * filters the notification cache, invalidates the sync database, clears remote history and runs a
 * full sync. The new-password flow regenerates crypto on the server, backs up the current salts
 * and keys, derives new keys and sends a device password recovery request. On success it reruns
 * the enter-password flow with the new password; on failure it restores the backups. Throttled
 * responses start a countdown whose ticks come back through the TimerListener methods.
 */
package com.server.auditor.ssh.client.app.interactor

import android.util.Base64
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.TermiusApplication
import com.server.auditor.ssh.client.app.setup.ChangePasswordModelProvider
import com.server.auditor.ssh.client.app.setup.ChangeUpdatedAtRepository
import com.server.auditor.ssh.client.app.setup.ClientInfoProvider
import com.server.auditor.ssh.client.app.setup.CurrentApiKeyRepository
import com.server.auditor.ssh.client.app.setup.InAppNotificationsModel
import com.server.auditor.ssh.client.app.setup.InAppNotificationsCacheRepository
import com.server.auditor.ssh.client.app.setup.MigrateToNewCryptoRepository
import com.server.auditor.ssh.client.app.setup.MigrateToNewCryptoRepository.MigrateResult
import com.server.auditor.ssh.client.app.setup.SrpSaltApiRepository
import com.server.auditor.ssh.client.app.setup.SrpSaltApiRepository.SrpSaltResult
import com.server.auditor.ssh.client.app.setup.SyncDbInvalidationRepository
import com.server.auditor.ssh.client.app.setup.TeamInfoRepository
import com.server.auditor.ssh.client.app.setup.TimerRepository
import com.server.auditor.ssh.client.encryption.EncryptionHelper
import com.server.auditor.ssh.client.encryption.EncryptionUtil
import com.server.auditor.ssh.client.encryption.listeners.KeyStoredListener
import com.server.auditor.ssh.client.exceptions.NewCryptoFinalFullSyncFailed
import com.server.auditor.ssh.client.repositories.ClearRemoteHistoryRepository
import com.server.auditor.ssh.client.repositories.HistorySender
import com.server.auditor.ssh.client.repositories.SyncServiceWatchRepository
import com.server.auditor.ssh.client.repositories.SyncServiceWatchRepository.SyncResult
import com.server.auditor.ssh.client.repositories.schemaversion.CryptoRegenerateApiRepository
import com.server.auditor.ssh.client.repositories.schemaversion.CryptoRegenerateApiRepository.CryptoRegenerateResult
import com.server.auditor.ssh.client.repositories.schemaversion.DevicePasswordRecoveryApiRepository
import com.server.auditor.ssh.client.repositories.schemaversion.DevicePasswordRecoveryApiRepository.RecoveryResult
import com.server.auditor.ssh.client.repositories.schemaversion.SecurityTokenApiRepository
import com.server.auditor.ssh.client.repositories.schemaversion.SecurityTokenApiRepository.SecurityTokenResult
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey
import com.server.auditor.ssh.client.synchronization.api.models.bulk.BulkModelFullData
import com.server.auditor.ssh.client.synchronization.api.models.password.DevicePasswordRecoveryRequest
import com.server.auditor.ssh.client.synchronization.api.models.srp.SrpMigrationOldPasswordRequest
import com.server.auditor.ssh.client.synchronization.retrofit.EncryptedPersonalKeySetRequest
import com.server.auditor.ssh.client.utils.exhaustive
import com.server.auditor.ssh.client.utils.formatAsMmSs
import com.crystalnix.terminal.utils.LogUtils.ExceptionLogger
import javax.crypto.SecretKey
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

/**
 * Passes itself to timerRepo.startTimer as the listener, so one instance receives ticks for every
 * throttle countdown it starts. Failures are not thrown: each branch updates the view and hands an
 * exception object to exceptionLogger.log.
 */
class NewCryptoMigrationInteractor(
    private val callback: CryptoMigrationView,
    private val srpSessionRepo: ClientInfoProvider,
    private val srpSaltApiRepo: SrpSaltApiRepository,
    private val currentApiKeyRepo: CurrentApiKeyRepository,
    private val changePasswordModelProvider: ChangePasswordModelProvider,
    private val changeUpdatedAtRepo: ChangeUpdatedAtRepository,
    private val securityTokenApiRepo: SecurityTokenApiRepository,
    private val cryptoRegenerateApiRepo: CryptoRegenerateApiRepository,
    private val devicePasswordRecoveryApiRepo: DevicePasswordRecoveryApiRepository,
    private val migrateToNewCryptoWithPasswordRepo: MigrateToNewCryptoRepository,
    private val invalidateSyncDBRepo: SyncDbInvalidationRepository,
    private val syncServiceWatchRepository: SyncServiceWatchRepository,
    private val clearRemoteHistoryRepo: ClearRemoteHistoryRepository,
    private val initiateHistorySyncRepo: HistorySender,
    private val timerRepo: TimerRepository,
    private val inAppNotificationsCacheRepository: InAppNotificationsCacheRepository,
    private val encryptionHelper: EncryptionHelper,
    private val exceptionLogger: ExceptionLogger,
    private val teamInfoRepo: TeamInfoRepository
) : TimerRepository.TimerListener {

    /**
     * Read only by filterTeamItems, which removes cached notifications whose teamId equals this
     * value. Until setTeamId is called it stays 0, so items carrying teamId 0 would be removed.
     */
    private var teamId: Int = 0

    /**
     * Backups of the salts and keys from before regeneration. They are set together in
     * handleCryptoRegenerateResultSuccess and cleared together only in restoreSavedKeys.
     */
    private var savedSalt: String? = null
    private var savedHmacSalt: String? = null
    /**
     * Taken from the key storage, not from the ApiKey, because the keys live in encryptionHelper's
     * storage while the salts live on the ApiKey.
     */
    private var savedKey: SecretKey? = null
    private var savedHmacKey: SecretKey? = null

    fun setTeamId(teamId: Int) {
        this.teamId = teamId
    }

    /**
     * Stops any running throttle timer first, so a countdown from an earlier attempt cannot keep
     * writing timer text. Also called from a successful recovery with the new password, which
     * chains the new-password flow into this one. with(callback) makes the view methods callable
     * without a receiver.
     */
    suspend fun startEnterPasswordMigration(password: String, scope: CoroutineScope) = with(callback) {
        timerRepo.stopTimer()
        showEnterPassword()

        when (val result = srpSaltApiRepo.getSalt()) {
            is SrpSaltResult.Success -> handleEnterPasswordSaltSuccess(result, password, scope)
            else -> handleSrpSaltResult(result)
        }
    }

    /**
     * The SRP session is opened with the server's public key, the plain password and the salt. The
     * security token and migrate requests run inside handleEnterPasswordInitSessionSuccess, which
     * reads the session token.
     */
    private suspend fun handleEnterPasswordSaltSuccess(
        result: SrpSaltResult.Success,
        password: String,
        scope: CoroutineScope
    ) {
        val saltBytes = result.salt
        val pubKey = result.publicKey
        if (srpSessionRepo.initSession(pubKey, password, saltBytes)) {
            handleEnterPasswordInitSessionSuccess(password, saltBytes, scope)
        } else {
            handleSrpSessionInitError(
                srpSessionRepo.getErrorCode(),
                srpSessionRepo.getErrorMessage()
            )
        }
        // Runs after either branch. Because the success branch is awaited, this happens only after
        // the migrate request, and after the full sync when migration succeeds.
        srpSessionRepo.clearSession()
    }

    /**
     * Receives only results that are not Success. Every branch except NetworkError resets input
     * and hides loading; NetworkError instead shows the no-connection and network-error states.
     * Each branch logs its own exception type.
     */
    private fun handleSrpSaltResult(result: SrpSaltResult) = with(callback) {
        when (result) {
            is SrpSaltResult.Failed -> {
                resetInput()
                hideLoading()
                exceptionLogger.log(SrpSaltRequestExceptionFailed(result.message))
            }
            is SrpSaltResult.Error -> {
                resetInput()
                hideLoading()
                exceptionLogger.log(SrpSaltRequestExceptionThrowable(result.throwable))
            }
            is SrpSaltResult.NetworkError -> {
                showNoConnection()
                showNetworkError()
                exceptionLogger.log(SrpSaltRequestExceptionNetworkError())
            }
            else -> {
                resetInput()
                hideLoading()
                exceptionLogger.log(SrpSaltRequestExceptionUnexpectedError())
            }
        }
    }

    /**
     * The session token is read before the token request, so it comes from the session opened just
     * before. The server receives only the SHA-256 of the password, never the plain text.
     */
    private suspend fun handleEnterPasswordInitSessionSuccess(
        password: String,
        salt: ByteArray,
        scope: CoroutineScope
    ) {
        val token = srpSessionRepo.getToken()
        val hashedPassword = EncryptionUtil.getSHA256(password)

        // Calling exhaustive turns the when into an expression, so the compiler rejects a
        // SecurityTokenResult subtype that has no branch here.
        when (val result = securityTokenApiRepo.getSecurityToken(hashedPassword)) {
            is SecurityTokenResult.Success -> handleEnterPasswordSecurityTokenSuccess(result.securityToken, token, salt, scope)
            is SecurityTokenResult.Failed -> handleSecurityTokenFailed(result)
            is SecurityTokenResult.Throttled -> handleSecurityTokenThrottled(result.retryAfter, scope)
            is SecurityTokenResult.Error -> handleSecurityTokenException(result)
            is SecurityTokenResult.NetworkError -> handleSecurityTokenNetworkError()
            is SecurityTokenResult.UnexpectedError -> handleSecurityTokenUnexpected()
            is SecurityTokenResult.Unauthenticated -> handleSecurityTokenUnauthenticated()
            is SecurityTokenResult.BadRequest -> handleSecurityTokenBadRequest()
        }.exhaustive
    }

    private fun handleSecurityTokenFailed(result: SecurityTokenResult.Failed) = with(callback) {
        resetInput()
        hideLoading()
        exceptionLogger.log(ObtainSecurityTokenFailed(result.message))
    }

    private fun handleSecurityTokenException(result: SecurityTokenResult.Error) = with(callback) {
        resetInput()
        hideLoading()
        // Falls back to an empty message when the throwable has no localized message.
        exceptionLogger.log(ObtainSecurityTokenFailed(result.throwable.localizedMessage ?: ""))
    }

    /**
     * Shows the bad-request error instead of resetting the input.
     */
    private fun handleSecurityTokenBadRequest() = with(callback) {
        showBadRequestError()
        hideLoading()
        exceptionLogger.log(ObtainSecurityTokenBadRequest())
    }

    private fun handleSecurityTokenNetworkError() = with(callback) {
        showNoConnection()
        showNetworkError()
        exceptionLogger.log(ObtainSecurityTokenNetworkException())
    }

    /**
     * The deadline is in epoch seconds: now plus retryAfter, so retryAfter 90 gives now + 90. The
     * displayed text is built from the 90-second duration, not from the deadline. The timer is
     * stopped first so only one countdown reports ticks.
     */
    private fun handleSecurityTokenThrottled(retryAfter: Int, scope: CoroutineScope) = with(callback) {
        val timerText = formatThrottleMessage(retryAfter)
        timerRepo.stopTimer()
        timerRepo.startTimer(scope, System.currentTimeMillis() / 1000 + retryAfter, this@NewCryptoMigrationInteractor)
        showTimerText(timerText)
        showThrottleMessage(timerText)
        exceptionLogger.log(ObtainSecurityTokenThrottlingError())
    }

    /**
     * Hides loading but leaves the input as entered, unlike the failed and unexpected branches.
     */
    private fun handleSecurityTokenUnauthenticated() = with(callback) {
        hideLoading()
        exceptionLogger.log(ObtainSecurityTokenUnauthenticatedError())
    }

    private fun handleSecurityTokenUnexpected() = with(callback) {
        resetInput()
        hideLoading()
        exceptionLogger.log(ObtainSecurityTokenUnexpectedError())
    }

    /**
     * The raw salt from the SRP salt response is sent back Base64-encoded, together with the
     * security token and the SRP session token. Only MigrateResult.Success continues to
     * postMigrationSequence.
     */
    private suspend fun handleEnterPasswordSecurityTokenSuccess(
        securityToken: String,
        token: String,
        salt: ByteArray,
        scope: CoroutineScope
    ) {
        val encodedSalt = Base64.encodeToString(salt, Base64.DEFAULT)
        val migrateRequest = SrpMigrationOldPasswordRequest(securityToken, token, encodedSalt)

        when (val result = migrateToNewCryptoWithPasswordRepo.migrate(migrateRequest)) {
            is MigrateResult.Success -> postMigrationSequence()
            else -> handleMigrateResult(result, scope)
        }
    }

    private fun handleMigrateResult(result: MigrateResult, scope: CoroutineScope) = with(callback) {
        when {
            // A BadRequest counts as an invalid security token only when its error names the
            // securityToken field. A BadRequest without that field falls through to the final else
            // branch.
            result is MigrateResult.BadRequest && result.error.securityToken != null -> {
                resetInput()
                hideLoading()
                exceptionLogger.log(MigrateRequestInvalidSecurityToken())
            }
            result is MigrateResult.Forbidden -> {
                showForbiddenError()
                exceptionLogger.log(MigrateRequestForbiddenError())
            }
            result is MigrateResult.NetworkError -> {
                showNoConnection()
                showNetworkError()
                exceptionLogger.log(MigrateRequestNetworkError())
            }
            // Same countdown setup as handleSecurityTokenThrottled: retryAfter 60 sets the
            // deadline 60 seconds from now and shows text built from 60.
            result is MigrateResult.Throttled -> {
                val timerText = formatThrottleMessage(result.retryAfter)
                timerRepo.stopTimer()
                timerRepo.startTimer(scope, System.currentTimeMillis() / 1000 + result.retryAfter, this@NewCryptoMigrationInteractor)
                showTimerText(timerText)
                showThrottleMessage(timerText)
                exceptionLogger.log(MigrateRequestThrottlingError())
            }
            else -> {
                resetInput()
                hideLoading()
                exceptionLogger.log(MigrateRequestException())
            }
        }
    }

    /**
     * Builds the throttle message from a string resource through the application context, with the
     * seconds formatted by formatAsMmSs. Used both for the first message and for every timer tick.
     */
    private fun formatThrottleMessage(seconds: Int): String =
        TermiusApplication.getTermiusAppContext().resources.getString(
            R.string.new_crypto_migration_security_token_throttled_mm_ss,
            seconds.formatAsMmSs()
        )

    /**
     * Concatenates the models from ten provider getters into one untyped list, in the order shown.
     * It becomes the model list of the device password recovery request.
     */
    private fun collectChangeModels(): List<Any> =
        changePasswordModelProvider.getSshKeyModels()
            .plus(changePasswordModelProvider.getIdentityModels())
            .plus(changePasswordModelProvider.getSshConfigModels())
            .plus(changePasswordModelProvider.getTelnetConfigModels())
            .plus(changePasswordModelProvider.getHostModels())
            .plus(changePasswordModelProvider.getGroupModels())
            .plus(changePasswordModelProvider.getSnippetModels())
            .plus(changePasswordModelProvider.getPortForwardingModels())
            .plus(changePasswordModelProvider.getKnownHostModels())
            .plus(changePasswordModelProvider.getProxyModels())

    /**
     * The SRP client's error code and message are logged together in one exception message.
     */
    private fun handleSrpSessionInitError(code: Int, message: String) {
        callback.resetInput()
        callback.hideLoading()
        exceptionLogger.log(SrpClientSessionInitException(code, message))
    }

    /**
     * Changes the cache only when the load result is Loaded; any other result leaves it untouched.
     * The header is kept and only the item list is filtered before saving.
     */
    private fun filterTeamItems() {
        val result = inAppNotificationsCacheRepository.load()
        if (result is InAppNotificationsCacheRepository.CacheResult.Loaded) {
            val notificationsContent = result.data.header
            val filteredItems = result.data.items
                .filter { it.teamId != teamId }
            val newContent = InAppNotificationsModel.Data(notificationsContent, filteredItems)
            inAppNotificationsCacheRepository.save(newContent)
        }
    }

    /**
     * Order matters: the notification cache and the sync database are dealt with and remote
     * history is cleared before the full sync, which then runs against the invalidated state.
     * invalidate gets the team flag from teamInfoRepo.
     */
    internal suspend fun postMigrationSequence() {
        filterTeamItems()
        invalidateSyncDBRepo.invalidate(teamInfoRepo.isInTeam())
        clearRemoteHistoryRepo.clearRemoteHistory()
        startFinalSync()
    }

    /**
     * History is sent only after a successful full sync, and only then is the view told that
     * migration completed. FullSyncNotNeeded is shown as a lost connection. The three failure
     * results log the same exception and reset the input.
     */
    internal suspend fun startFinalSync() = with(callback) {
        when (syncServiceWatchRepository.performFullSync()) {
            SyncResult.FullSyncSucceeded -> {
                initiateHistorySyncRepo.sendHistory()
                onMigrationCompleted()
            }
            SyncResult.FullSyncNotNeeded -> {
                showNoConnection()
                showNetworkError()
            }
            is SyncResult.FullSyncFailed -> {
                exceptionLogger.log(NewCryptoFinalFullSyncFailed())
                resetInput()
                hideLoading()
            }
            SyncResult.FullSyncError -> {
                exceptionLogger.log(NewCryptoFinalFullSyncFailed())
                resetInput()
                hideLoading()
            }
            SyncResult.FullSyncCancelled -> {
                exceptionLogger.log(NewCryptoFinalFullSyncFailed())
                resetInput()
                hideLoading()
            }
        }.exhaustive
    }

    /**
     * The second flow, used when a new password is set. Every branch except Success ends here.
     * NetworkError and BadRequest leave the loading state as it is, while Unauthenticated, Failed
     * and UnexpectedError hide it.
     */
    suspend fun startNewPasswordMigration(oldPassword: String, newPassword: String, scope: CoroutineScope) {
        timerRepo.stopTimer()
        callback.showLoading()
        when (val result = cryptoRegenerateApiRepo.regenerateCrypto()) {
            is CryptoRegenerateResult.Success -> handleCryptoRegenerateResultSuccess(result, oldPassword, newPassword, scope)
            CryptoRegenerateResult.Unauthenticated -> callback.hideLoading()
            is CryptoRegenerateResult.Failed -> callback.hideLoading()
            is CryptoRegenerateResult.BadRequest -> callback.showSecurityTokenError(result.message)
            CryptoRegenerateResult.NetworkError -> callback.showNetworkError()
            CryptoRegenerateResult.UnexpectedError -> callback.hideLoading()
        }.exhaustive
    }

    private suspend fun handleCryptoRegenerateResultSuccess(
        result: CryptoRegenerateResult.Success,
        oldPassword: String,
        newPassword: String,
        scope: CoroutineScope
    ) {
        // Without a current API key, nothing is backed up or changed; loading is hidden and the
        // flow stops.
        val apiKey = currentApiKeyRepo.getApiKey() ?: run {
            callback.hideLoading()
            return
        }

        // The current salts and keys are backed up before being replaced, so restoreSavedKeys can
        // put them back if the recovery request fails. They stay set until restoreSavedKeys
        // clears them.
        savedSalt = apiKey.base64Salt
        savedHmacSalt = apiKey.base64HmacSalt
        savedKey = encryptionHelper.getKeyStorage().getEncryptionKey()
        savedHmacKey = encryptionHelper.getKeyStorage().getHmacKey()
        apiKey.base64Salt = result.salt
        apiKey.base64HmacSalt = result.hmacSalt
        // Suspends until generateKeys calls one of the two listeners, each of which resumes the
        // continuation with its result. Keys are derived from the new password and the salts just
        // set on apiKey.
        when (val genResult = suspendCancellableCoroutine<MigrationResult> {
            encryptionHelper.generateKeys(apiKey, newPassword, OnKeyStoredCallback(it), OnKeyStoreErrorCallback(it))
        }) {
            is MigrationResult.Success -> handleReGenerateEncryptionResultSuccess(oldPassword, newPassword, result, apiKey, scope)
            is MigrationResult.Failed -> {
                // A key generation failure only hides loading. Nothing is persisted yet, because
                // saveApiKey is first called in handleReGenerateEncryptionResultSuccess.
                callback.hideLoading()
            }
        }
    }

    /**
     * A null bulk payload is skipped, so recovery responses without terminal objects leave local
     * updatedAt values unchanged.
     */
    internal suspend fun updateUpdatedAtForLocalEntities(bulkModelFullData: BulkModelFullData?) {
        bulkModelFullData?.let {
            changeUpdatedAtRepo.updateUpdatedAt(bulkModelFullData)
        }
    }

    internal suspend fun handleReGenerateEncryptionResultSuccess(
        oldPassword: String,
        password: String,
        result: CryptoRegenerateResult.Success,
        apiKey: ApiKey,
        scope: CoroutineScope
    ) {
        // This is persisted before the recovery request, so every failed outcome below calls
        // restoreSavedKeys to roll the salts and keys back.
        currentApiKeyRepo.saveApiKey(apiKey)
        // The new password is sent hashed and the old one is sent as passed in. The personal key
        // set is read after generateKeys has finished.
        val hashedNewPassword = EncryptionUtil.getSHA256(password)
        val encryptedPersonalKeySet = encryptionHelper.getKeyStorage().getEncryptedPersonalKeySet()

        val request = DevicePasswordRecoveryRequest(
            oldPassword,
            hashedNewPassword,
            EncryptedPersonalKeySetRequest(encryptedPersonalKeySet),
            collectChangeModels(),
            result.salt,
            result.hmacSalt
        )

        when (val recoveryResult = devicePasswordRecoveryApiRepo.recoverDevicePassword(request)) {
            is RecoveryResult.Success -> {
                // Copies the local username onto the returned key and clears personalKeySet before
                // saving it, so the stored key keeps the username and carries no key set. The
                // migration then continues with the new password.
                recoveryResult.apiKey.username = apiKey.username
                recoveryResult.apiKey.personalKeySet = null
                currentApiKeyRepo.saveApiKey(recoveryResult.apiKey)
                val bulkModelFullData = recoveryResult.apiKey.terminalObjects
                updateUpdatedAtForLocalEntities(bulkModelFullData)
                startEnterPasswordMigration(password, scope)
            }
            is RecoveryResult.Failed -> {
                restoreSavedKeys()
                callback.hideLoading()
            }
            is RecoveryResult.Throttled -> {
                restoreSavedKeys()
                timerRepo.stopTimer()
                val retryAfter = recoveryResult.retryAfter
                // For example, retryAfter 120 sets a deadline 120 seconds from now. The backups
                // are restored before the countdown starts, so the old password stays in effect
                // while waiting.
                val attemptsRemainingDeadline = (System.currentTimeMillis() / 1000) + retryAfter
                timerRepo.startTimer(scope, attemptsRemainingDeadline, this)
                val timerText = formatThrottleMessage(retryAfter)
                callback.showTimerText(timerText)
                callback.showThrottleMessage(timerText)
            }
            is RecoveryResult.BadRequest -> {
                restoreSavedKeys()
                callback.showSecurityTokenError(recoveryResult.message)
            }
            RecoveryResult.Unauthenticated -> {
                restoreSavedKeys()
                callback.hideLoading()
            }
            RecoveryResult.NetworkError -> {
                restoreSavedKeys()
                callback.showNetworkError()
            }
            is RecoveryResult.ValidationError -> {
                restoreSavedKeys()
                callback.showSecurityTokenError(recoveryResult.message)
            }
            is RecoveryResult.DevicePasswordError -> {
                restoreSavedKeys()
                callback.showDevicePasswordError()
            }
            is RecoveryResult.CryptoRegenerateError -> {
                restoreSavedKeys()
                callback.showRegenerateError()
            }
        }.exhaustive
    }

    // Restores the salts and keys saved before the keys were regenerated.
    private fun restoreSavedKeys() {
        val apiKey = currentApiKeyRepo.getApiKey() ?: return
        val s = savedSalt ?: return
        val h = savedHmacSalt ?: return
        val k = savedKey ?: return
        val hk = savedHmacKey ?: return
        apiKey.base64Salt = s
        apiKey.base64HmacSalt = h
        currentApiKeyRepo.saveApiKey(apiKey)
        encryptionHelper.getKeyStorage().setEncryptionKey(k)
        encryptionHelper.getKeyStorage().setHmacKey(hk)
        savedSalt = null
        savedHmacSalt = null
        savedKey = null
        savedHmacKey = null
    }

    /**
     * Once the countdown ends, the timer UI is hidden and resend is allowed again.
     */
    override fun onTimerFinished() {
        callback.hideResendTimer()
        callback.enableResend()
    }

    /**
     * Each tick rebuilds the same message from the seconds left and updates both the timer text
     * and the throttle message.
     */
    override fun onTimerTick(timeLeft: Int) {
        val timerText = formatThrottleMessage(timeLeft)
        callback.showTimerText(timerText)
        callback.showThrottleMessage(timerText)
    }

    /**
     * Outcome of generateKeys as delivered to the waiting continuation.
     */
    sealed class MigrationResult {
        object Success : MigrationResult()
        /**
         * Carries the message from EncryptionHelper's onError. The caller only hides loading and
         * does not read the message.
         */
        data class Failed(val message: String) : MigrationResult()
    }

    /**
     * Bridges the key-stored listener into the suspended coroutine. A continuation can be resumed
     * only once, so exactly one of the two listeners must fire for each generateKeys call.
     */
    private class OnKeyStoredCallback(
        private val continuation: CancellableContinuation<MigrationResult>
    ) : KeyStoredListener {
        override fun onKeyStored() {
            continuation.resume(MigrationResult.Success)
        }
    }

    /**
     * Bridges EncryptionHelper's error callback, resuming the same continuation with Failed so the
     * caller's when picks the failure branch.
     */
    private class OnKeyStoreErrorCallback(
        private val continuation: CancellableContinuation<MigrationResult>
    ) : EncryptionHelper.SessionCallback {
        override fun onError(message: String) {
            continuation.resume(MigrationResult.Failed(message))
        }
    }

    /**
     * Screen operations the interactor drives. Every call here comes from the flows above and from
     * the timer callbacks.
     */
    interface CryptoMigrationView {
        fun showEnterPassword()
        fun showNetworkError()
        fun showBadRequestError()
        fun showSecurityTokenError(message: String)
        fun resetInput()
        fun hideLoading()
        fun hideResendTimer()
        fun enableResend()
        fun showTimerText(text: String)
        fun showDevicePasswordError()
        fun showLoading()
        fun showThrottleMessage(text: String)
        fun showForbiddenError()
        fun showNoConnection()
        fun showRegenerateError()
        fun onMigrationCompleted()
    }

    /**
     * Root of the exception types passed to exceptionLogger.log in this file. None of them is
     * thrown here, so the type names which step failed. The message defaults to empty.
     */
    open class NewCryptoEnterPasswordException(message: String = "") : RuntimeException(message)
    class SrpSaltRequestExceptionFailed(message: String) : NewCryptoEnterPasswordException(message)
    /**
     * A null throwable, or one without a localized message, gives an empty message.
     */
    class SrpSaltRequestExceptionThrowable(throwable: Throwable?) : NewCryptoEnterPasswordException(throwable?.localizedMessage ?: "")
    class SrpSaltRequestExceptionNetworkError : NewCryptoEnterPasswordException()
    class SrpSaltRequestExceptionUnexpectedError : NewCryptoEnterPasswordException()
    /**
     * Flattens the SRP error into the message, so code 3 and message "x" become "code: 3; message:
     * x".
     */
    class SrpClientSessionInitException(code: Int, message: String) :
        NewCryptoEnterPasswordException("code: $code; message: $message")
    /**
     * Groups every failure from the security token request under one parent type, which is itself
     * a NewCryptoEnterPasswordException.
     */
    open class ObtainSecurityTokenException(message: String = "") : NewCryptoEnterPasswordException(message)
    class ObtainSecurityTokenFailed(message: String) : ObtainSecurityTokenException(message)
    class ObtainSecurityTokenNetworkException : ObtainSecurityTokenException()
    class ObtainSecurityTokenUnexpectedError : ObtainSecurityTokenException()
    class ObtainSecurityTokenUnauthenticatedError : ObtainSecurityTokenException()
    class ObtainSecurityTokenBadRequest : ObtainSecurityTokenException()
    class ObtainSecurityTokenThrottlingError : ObtainSecurityTokenException()
    /**
     * Logged by handleMigrateResult, one type per branch. None carries a message, so the type
     * alone identifies the outcome.
     */
    open class MigrateRequestThrottlingError : NewCryptoEnterPasswordException()
    open class MigrateRequestException : NewCryptoEnterPasswordException()
    open class MigrateRequestInvalidSecurityToken : NewCryptoEnterPasswordException()
    open class MigrateRequestForbiddenError : NewCryptoEnterPasswordException()
    open class MigrateRequestNetworkError : NewCryptoEnterPasswordException()

    companion object

}
