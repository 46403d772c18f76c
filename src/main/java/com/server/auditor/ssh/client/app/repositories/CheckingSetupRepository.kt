/*
 * Runs the stale-devices and stale-members requests through one helper that turns each reply into
 * a CheckingResult, so both checks share the same case handling.
 */
package com.server.auditor.ssh.client.app.repositories

import com.server.auditor.ssh.client.synchronization.api.models.newcrypto.StaleDeviceObject
import com.server.auditor.ssh.client.synchronization.api.models.newcrypto.StaleMemberObject
import com.server.auditor.ssh.client.synchronization.api.models.newcrypto.StaleObjectsResponse
import com.server.auditor.ssh.client.synchronization.retrofit.SyncRestInterface
import retrofit2.Response

/** Asks the server which of the account's devices, and which team members, can't read the new encryption yet. */
class CheckingSetupRepository(private val api: SyncRestInterface) {

    /** Open, not sealed: the device check never answers StaleObjectsFound, the member check never DevicesFound. */
    abstract class CheckingResult {
        /**
         * DevicesFound and StaleObjectsFound keep the whole reply, not only its objects.
         */
        class DevicesFound(val response: StaleObjectsResponse<StaleDeviceObject>) : CheckingResult()
        class StaleObjectsFound(val response: StaleObjectsResponse<StaleMemberObject>) : CheckingResult()
        class CheckingError(val error: Throwable) : CheckingResult()
        object NothingToCheck : CheckingResult()
        /** The server refused the check. */
        object MembersCheckFailed : CheckingResult()
    }

    suspend fun checkDevices(): CheckingResult = check({ api.getStaleDevices() }, CheckingResult::DevicesFound)

    suspend fun checkMembers(): CheckingResult = check({ api.getStaleMembers() }, CheckingResult::StaleObjectsFound)

    /**
     * Cases are tried in order. A failed status or a missing body gives MembersCheckFailed for
     * either check, an empty object list gives NothingToCheck, and anything else is wrapped by
     * found. An exception from the request becomes CheckingError. So a 200 with no objects gives
     * NothingToCheck, and a 500 gives MembersCheckFailed.
     */
    private suspend fun <T> check(
        request: suspend () -> Response<StaleObjectsResponse<T>>,
        found: (StaleObjectsResponse<T>) -> CheckingResult
    ): CheckingResult = try {
        val response = request()
        val body = response.body()
        when {
            !response.isSuccessful || body == null -> CheckingResult.MembersCheckFailed
            body.objects.isEmpty() -> CheckingResult.NothingToCheck
            else -> found(body)
        }
    } catch (e: Exception) {
        CheckingResult.CheckingError(e)
    }
}
