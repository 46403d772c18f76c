package com.server.auditor.ssh.client.data.sync

import com.server.auditor.ssh.client.app.ApiClientFactory
import kotlinx.coroutines.CoroutineDispatcher

/** Whether the account's synced data is encrypted; its endpoint comes with registration. */
class SyncStateRepository(private val apiClientFactory: ApiClientFactory, private val dispatcher: CoroutineDispatcher)
