package com.server.auditor.ssh.client.synchronization.api.models.user

import com.server.auditor.ssh.client.synchronization.api.models.ApiKey

/** What a login gives: the API key and the account. */
class AuthResponseModel(val apiKey: ApiKey?, val bulkAccountResponse: BulkAccountResponse)
