/*
 * Runs a pre-migration check for the new encryption scheme and reports the outcome through
 * Callback. The steps form a chain of suspend calls: fetch and store the personal key set, run a
 * full sync, recheck the schema version, load history, check devices and, for team owners, check
 * members. Each branch either moves on to the next step or ends with one Callback method. The
 * schema version is read fresh at each check, and the class keeps no other mutable state.
 */
package com.server.auditor.ssh.client.app.interactor

import com.crystalnix.terminal.utils.logging.ErrorLogger
import com.server.auditor.ssh.client.app.repositories.CheckingSetupRepository
import com.server.auditor.ssh.client.app.repositories.CheckingSetupRepository.CheckingResult
import com.server.auditor.ssh.client.encryption.repositories.PersonalEncryptionKeySetStoreRepository
import com.server.auditor.ssh.client.exceptions.FailedToCheckNotUpdatedDevices
import com.server.auditor.ssh.client.exceptions.FailedToCheckNotUpdatedMembers
import com.server.auditor.ssh.client.exceptions.NewCryptoAlreadyMigratedException
import com.server.auditor.ssh.client.exceptions.NewCryptoCheckingFullSyncFailed
import com.server.auditor.ssh.client.exceptions.NewCryptoLoadHistoryFailedUnknown
import com.server.auditor.ssh.client.exceptions.NewCryptoLoadHistoryFailedWithCode
import com.server.auditor.ssh.client.repositories.FetchKeySetApiRepository
import com.server.auditor.ssh.client.repositories.FetchKeySetApiRepository.FetchKeySetResult
import com.server.auditor.ssh.client.repositories.HistoryLoader
import com.server.auditor.ssh.client.repositories.HistoryLoader.HistoryResult
import com.server.auditor.ssh.client.repositories.SyncServiceWatchRepository
import com.server.auditor.ssh.client.repositories.SyncServiceWatchRepository.SyncResult
import com.server.auditor.ssh.client.repositories.schemaversion.EncryptionSchemaVersionRepository
import com.server.auditor.ssh.client.repositories.team.IsTeamOwnerRepository
import com.server.auditor.ssh.client.synchronization.api.models.newcrypto.StaleDeviceObject
import com.server.auditor.ssh.client.synchronization.api.models.newcrypto.StaleMemberObject
import com.server.auditor.ssh.client.utils.exhaustive

class NewCryptoCheckingSetupInteractor(
    private val callback: Callback,
    private val checkingSetupRepo: CheckingSetupRepository,
    private val isTeamOwnerRepo: IsTeamOwnerRepository,
    private val encryptionSchemaVersionRepository: EncryptionSchemaVersionRepository,
    private val syncServiceWatcherRepository: SyncServiceWatchRepository,
    private val loadHistoryWatchRepository: HistoryLoader,
    private val fetchKeySetApiRepository: FetchKeySetApiRepository,
    private val personalEncryptionKeySetStoreRepository: PersonalEncryptionKeySetStoreRepository,
) {
    /**
     * A computed getter, so each read queries the repository again and sees any schema change made
     * by an earlier step such as the full sync.
     */
    private val isEncryptionSchemaV5: Boolean get() = encryptionSchemaVersionRepository.schemaVersion() == "v5"

    /**
     * Reached only after a successful full sync, which may have moved the schema to v5. Unlike
     * runChecking, it reports the migration as done without logging an exception.
     */
    private suspend fun checkAlreadyMigrated() {
        if (isEncryptionSchemaV5) {
            callback.onMigrationAlreadyDone()
        } else {
            startLoadingHistory()
        }
    }

    /**
     * The devices list comes from the earlier device check, so a team owner gets stale devices and
     * stale members in one callback.
     */
    private suspend fun checkingForTeamOwner(devices: List<StaleDeviceObject>) {
        when (val checkingResult = checkingSetupRepo.checkMembers()) {
            is CheckingResult.StaleObjectsFound -> {
                callback.onStaleObjectsFound(devices, checkingResult.response.objects)
            }
            is CheckingResult.CheckingError -> {
                ErrorLogger.log(checkingResult.error)
                callback.onError()
            }
            is CheckingResult.NothingToCheck -> {
                callback.onUpToDate()
            }
            is CheckingResult.MembersCheckFailed -> {
                ErrorLogger.log(FailedToCheckNotUpdatedMembers())
                callback.onCheckFailed()
            }
        }
    }

    /**
     * Non-owners stop at the device list, and team owners go on to the member check. If the device
     * check returns NothingToCheck, the run ends as up to date, even for an owner, and members are
     * never checked.
     */
    private suspend fun checkingOfDevices(isTeamOwner: Boolean) {
        when (val checkingResult = checkingSetupRepo.checkDevices()) {
            is CheckingResult.DevicesFound -> {
                if (isTeamOwner) {
                    checkingForTeamOwner(checkingResult.response.objects)
                } else {
                    callback.onStaleDevicesFound(checkingResult.response.objects)
                }
            }
            is CheckingResult.CheckingError -> {
                ErrorLogger.log(checkingResult.error)
                callback.onError()
            }
            is CheckingResult.NothingToCheck -> {
                callback.onUpToDate()
            }
            is CheckingResult.MembersCheckFailed -> {
                // The MembersCheckFailed result is reused for the device check, so this branch
                // logs the device-specific exception instead.
                ErrorLogger.log(FailedToCheckNotUpdatedDevices())
                callback.onCheckFailed()
            }
        }
    }

    /**
     * The encrypted personal key must be stored before the full sync starts. If storing returns
     * false, the run ends with onError and no sync happens. A missing key set counts as up to
     * date, not as an error.
     */
    private suspend fun fetchPersonalKeySet() {
        when (val fetchKeySetResult = fetchKeySetApiRepository.fetchKeySet()) {
            is FetchKeySetResult.KeySetFetched -> {
                val encryptedPersonalKey = fetchKeySetResult.keySet.encryptedPersonalKey
                val isPrivateKeyStored = personalEncryptionKeySetStoreRepository.store(encryptedPersonalKey)
                if (isPrivateKeyStored) startFullSync() else callback.onError()
            }
            FetchKeySetResult.KeySetNotFound -> {
                callback.onUpToDate()
            }
            FetchKeySetResult.KeySetFetchFailed -> {
                callback.onError()
            }
        }.exhaustive
    }

    /**
     * Entry point. If the schema is already v5, the check logs an exception and stops before any
     * network call; otherwise it starts the key-set fetch.
     */
    suspend fun runChecking() {
        if (isEncryptionSchemaV5) {
            ErrorLogger.log(NewCryptoAlreadyMigratedException())
            callback.onMigrationAlreadyDone()
        } else {
            fetchPersonalKeySet()
        }
    }

    /**
     * FullSyncFailed, FullSyncError and FullSyncCancelled all log the same exception and end in
     * onError. FullSyncNotNeeded ends as up to date without rechecking the schema.
     */
    private suspend fun startFullSync() {
        when (syncServiceWatcherRepository.performFullSync()) {
            is SyncResult.FullSyncSucceeded -> checkAlreadyMigrated()
            is SyncResult.FullSyncFailed -> {
                ErrorLogger.log(NewCryptoCheckingFullSyncFailed())
                callback.onError()
            }
            is SyncResult.FullSyncNotNeeded -> callback.onUpToDate()
            is SyncResult.FullSyncError -> {
                ErrorLogger.log(NewCryptoCheckingFullSyncFailed())
                callback.onError()
            }
            SyncResult.FullSyncCancelled -> {
                ErrorLogger.log(NewCryptoCheckingFullSyncFailed())
                callback.onError()
            }
        }.exhaustive
    }

    /**
     * A history Timeout counts as up to date, not as an error. On Success, team-owner status is
     * read only at this point, just before the device check.
     */
    private suspend fun startLoadingHistory() {
        when (loadHistoryWatchRepository.loadHistory()) {
            is HistoryResult.Success -> checkingOfDevices(isTeamOwnerRepo.isTeamOwner())
            is HistoryResult.Timeout -> callback.onUpToDate()
            is HistoryResult.ErrorCode -> {
                ErrorLogger.log(NewCryptoLoadHistoryFailedWithCode())
                callback.onError()
            }
            is HistoryResult.Failure -> {
                ErrorLogger.log(NewCryptoLoadHistoryFailedUnknown())
                callback.onError()
            }
        }.exhaustive
    }

    /**
     * The run reports through these methods, with one call at the end of each branch of the chain.
     * The stale-object lists are passed on exactly as the repository returned them.
     */
    interface Callback {
        fun onCheckFailed()
        fun onStaleObjectsFound(
            devices: List<StaleDeviceObject>,
            members: List<StaleMemberObject>
        )
        fun onUpToDate()
        fun onError()
        fun onStaleDevicesFound(devices: List<StaleDeviceObject>)
        fun onMigrationAlreadyDone()

    }
}
