/*
 * Starts a history upload by asking SyncServiceHelper to begin the send, without waiting for or
 * reporting the outcome.
 */
package com.server.auditor.ssh.client.repositories;

import com.server.auditor.ssh.client.synchronization.SyncServiceHelper;

public final class HistorySender {

    private final SyncServiceHelper syncHelper;

    public HistorySender(SyncServiceHelper historySyncServiceHelper) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(historySyncServiceHelper, "historySyncServiceHelper");
        syncHelper = historySyncServiceHelper;
    }

    public final void sendHistory() {
        syncHelper.startHistorySend();
    }
}
