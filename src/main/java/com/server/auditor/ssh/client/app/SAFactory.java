package com.server.auditor.ssh.client.app;

import android.content.Context;

import com.server.auditor.ssh.client.database.DbHelper;
import com.server.auditor.ssh.client.database.adapters.RuleDBAdapter;
import com.server.auditor.ssh.client.database.adapters.SshKeyDBAdapter;
import com.server.auditor.ssh.client.synchronization.SyncServiceHelper;

/**
 * Holds the adapters of the local database, one per table.
 */
public final class SAFactory {

    private static SAFactory instance;

    private final SshKeyDBAdapter sshKeyDBAdapter;
    private final RuleDBAdapter ruleDBAdapter;
    private final SyncServiceHelper syncServiceHelper =
            new SyncServiceHelper(AppState.INSTANCE.getApiClientFactory(), AppState.INSTANCE.getDispatcher());

    private SAFactory(Context context) {
        DbHelper dbHelper = new DbHelper(context);
        sshKeyDBAdapter = new SshKeyDBAdapter(dbHelper);
        ruleDBAdapter = new RuleDBAdapter(dbHelper);
    }

    static void init(Context context) {
        instance = new SAFactory(context);
    }

    public static SAFactory getInstance() {
        return instance;
    }

    public SshKeyDBAdapter getSshKeyDBAdapter() {
        return sshKeyDBAdapter;
    }

    public RuleDBAdapter getRuleDBAdapter() {
        return ruleDBAdapter;
    }

    public SyncServiceHelper getSyncServiceHelper() {
        return syncServiceHelper;
    }
}
