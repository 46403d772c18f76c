/*
 * Declares the result type of REST calls and an exception carrying a message for an unauthorized
 * call.
 */
package com.server.auditor.ssh.client.encryption

/** A REST call's outcome: the status with the body, or only the status of a failure. */
sealed class ApiResult<out T> {
    data class Success<T>(val statusCode: Int, val body: T?) : ApiResult<T>()
    data class Failure(val statusCode: Int) : ApiResult<Nothing>()
}

class UnauthorizedApiException(message: String) : Exception(message)
