/*
 * Fetches the user's shared data from the sync REST API and turns its groups into GroupDBModel
 * entries marked as shared. fetchSharedGroups runs the request on the network dispatcher. When the
 * response succeeds and has a body, it hands that body to convertResponseToGroupList, which
 * decrypts each group through GroupFullDataDecryptor and parses its content with Gson. Outcomes
 * are reported as SharedGroupsResult subtypes.
 */
package com.server.auditor.ssh.client.repositories.group

import com.google.gson.Gson
import com.server.auditor.ssh.client.app.ApiClientFactory
import com.server.auditor.ssh.client.database.models.GroupDBModel
import com.server.auditor.ssh.client.synchronization.api.models.bulk.BulkModelFullData
import com.server.auditor.ssh.client.synchronization.api.newcrypto.content.group.GroupContent
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import java.io.IOException

class FetchSharedGroupsApiRepository(
    private val restApiClientFactory: ApiClientFactory,
    private val networkDispatcher: CoroutineDispatcher,
    private val groupFullDataDecryptor: GroupFullDataDecryptor,
    private val jsonConverter: Gson
) {

    /**
     * For each group, this counts the hosts whose group id matches it directly, then decrypts the
     * group; e.g. three hosts with group id 5 give group 5 a count of 3.
     */
    private suspend fun convertResponseToGroupList(body: BulkModelFullData): List<GroupDBModel> {
        val sharedGroups = mutableListOf<GroupDBModel>()
        for (data in body.groups) {

            // Number of hosts that belong to this group
            var countAllNestedHosts = 0
            for (hostDto in body.hosts) {
                if (hostDto.group?.id == data.id)
                    countAllNestedHosts++
            }

            val decryptedData = groupFullDataDecryptor.decrypt(data)
            val decryptedContent: String? = decryptedData.content
            // Without decrypted content, the label comes from the decrypted data itself; otherwise
            // it is read from the content JSON through GroupContent.
            val groupDBModel = if (decryptedContent == null) {
                GroupDBModel(decryptedData.label)
            } else {
                GroupDBModel(jsonConverter.fromJson(decryptedContent, GroupContent::class.java).label)
            }
            // The decrypted content is stored on the model as is, including when it is null.
            groupDBModel.content = decryptedContent
            groupDBModel.isShared = true
            groupDBModel.countAllNestedHosts = countAllNestedHosts
            sharedGroups.add(groupDBModel)
        }
        return sharedGroups
    }

    suspend fun fetchSharedGroups(): SharedGroupsResult {
        // With no sync interface available, no request is made and Failed carries an empty
        // message.
        val sharedDataApi = restApiClientFactory.syncRestInterface ?: return SharedGroupsResult.Failed("")
        return try {
            val resp = withContext(networkDispatcher) {
                sharedDataApi.requestUserSharedDataForDeactivateNew()
            }
            val body = resp.body()
            // Unsuccessful responses, or successful ones without a body, become Failed with the
            // error body text or an empty string.
            if (resp.isSuccessful && body != null) {
                SharedGroupsResult.Success(convertResponseToGroupList(body))
            } else {
                SharedGroupsResult.Failed(resp.errorBody()?.string() ?: "")
            }
        } catch (e: IOException) {
            SharedGroupsResult.SharedGroupsEmpty
        } catch (e: Exception) {
            SharedGroupsResult.Error(e)
        }
    }

    sealed class SharedGroupsResult {
        data class Success(val sharedGroups: List<GroupDBModel>) : SharedGroupsResult()
        data class Failed(val error: String) : SharedGroupsResult()
        object SharedGroupsEmpty : SharedGroupsResult()
        data class Error(val exception: Exception) : SharedGroupsResult()
    }
}
