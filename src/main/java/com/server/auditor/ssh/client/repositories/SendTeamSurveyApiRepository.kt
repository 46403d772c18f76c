/*
 * Sends a team survey, made of a score and two text answers, to the sync API on the network
 * dispatcher and reports one of four outcomes. A missing API client or a non-successful HTTP
 * response gives Failure, an IOException gives NetworkError, and any other exception gives Error
 * with that exception.
 */
package com.server.auditor.ssh.client.repositories

import com.server.auditor.ssh.client.app.ApiClientFactory
import com.server.auditor.ssh.client.synchronization.api.models.user.PostSurveyPayload
import com.server.auditor.ssh.client.synchronization.retrofit.SyncRestInterface
import java.io.IOException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

class SendTeamSurveyApiRepository(
    private val apiClientFactory: ApiClientFactory,
    private val networkDispatcher: CoroutineDispatcher
) {
    sealed class SendTeamSurveyResult {
        object Success : SendTeamSurveyResult()
        object NetworkError : SendTeamSurveyResult()
        object Failure : SendTeamSurveyResult()
        data class Error(val exception: Exception) : SendTeamSurveyResult()
    }

    suspend fun sendTeamSurvey(score: Int, firstAnswer: String, secondAnswer: String): SendTeamSurveyResult {
        val postSurveyResultPayload = PostSurveyPayload(
            score = score,
            secondQuestion = secondAnswer,
            firstQuestion = firstAnswer
        )
        // When the factory has no client, Failure is returned before any request is sent.
        val syncRestInterface: SyncRestInterface = apiClientFactory.syncRestInterface ?: return SendTeamSurveyResult.Failure
        return try {
            val result = withContext(networkDispatcher) {
                syncRestInterface.postSurveyResult(postSurveyResultPayload)
            }
            if (result.isSuccessful) return SendTeamSurveyResult.Success
            else SendTeamSurveyResult.Failure
        } catch (e: IOException) {
            // IOException is caught before the general Exception so that connection problems stay
            // distinct from other errors.
            SendTeamSurveyResult.NetworkError
        } catch (e: Exception) {
            SendTeamSurveyResult.Error(e)
        }
    }
}
