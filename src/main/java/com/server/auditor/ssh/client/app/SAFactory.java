package com.server.auditor.ssh.client.app;

import android.content.Context;

import com.server.auditor.ssh.client.database.DbHelper;
import com.server.auditor.ssh.client.database.adapters.RuleDBAdapter;
import com.server.auditor.ssh.client.database.adapters.GroupDBAdapter;
import com.server.auditor.ssh.client.database.adapters.HostsDBAdapter;
import com.server.auditor.ssh.client.database.adapters.KnownHostsDBAdapter;
import com.server.auditor.ssh.client.database.adapters.PFRulesDBAdapter;
import com.server.auditor.ssh.client.database.adapters.SshConfigDBAdapter;
import com.server.auditor.ssh.client.database.adapters.IdentityDBAdapter;
import com.server.auditor.ssh.client.database.adapters.TagDBAdapter;
import com.server.auditor.ssh.client.database.adapters.TagHostDBAdapter;
import com.server.auditor.ssh.client.database.adapters.TelnetConfigDBAdapter;
import com.server.auditor.ssh.client.database.adapters.LastConnectionDBAdapter;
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
    private final GroupDBAdapter groupDBAdapter = new GroupDBAdapter();
    private final HostsDBAdapter hostDBAdapter = new HostsDBAdapter();
    private final KnownHostsDBAdapter knownHostsDBAdapter = new KnownHostsDBAdapter();
    private final PFRulesDBAdapter pfRulesDBAdapter = new PFRulesDBAdapter();
    private final SshConfigDBAdapter sshConfigDBAdapter = new SshConfigDBAdapter();
    private final IdentityDBAdapter identityDBAdapter = new IdentityDBAdapter();
    private final TagDBAdapter tagDBAdapter = new TagDBAdapter();
    private final TagHostDBAdapter tagHostDBAdapter = new TagHostDBAdapter();
    private final TelnetConfigDBAdapter telnetConfigDBAdapter = new TelnetConfigDBAdapter();
    private final LastConnectionDBAdapter lastConnectionDBAdapter = new LastConnectionDBAdapter();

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

    public GroupDBAdapter getGroupDBAdapter() {
        return groupDBAdapter;
    }

    public HostsDBAdapter getHostDBAdapter() {
        return hostDBAdapter;
    }

    public KnownHostsDBAdapter getKnownHostsDBAdapter() {
        return knownHostsDBAdapter;
    }

    public PFRulesDBAdapter getPfRulesDBAdapter() {
        return pfRulesDBAdapter;
    }

    public SshConfigDBAdapter getSshConfigDBAdapter() {
        return sshConfigDBAdapter;
    }

    public IdentityDBAdapter getIdentityDBAdapter() {
        return identityDBAdapter;
    }

    public TagDBAdapter getTagDBAdapter() {
        return tagDBAdapter;
    }

    public TagHostDBAdapter getTagHostDBAdapter() {
        return tagHostDBAdapter;
    }

    public TelnetConfigDBAdapter getTelnetConfigDBAdapter() {
        return telnetConfigDBAdapter;
    }

    public LastConnectionDBAdapter getLastConnectionDBAdapter() {
        return lastConnectionDBAdapter;
    }

    /** The app's settings storage. */
    public TermiusStorage getStorage() {
        return TermiusStorage.getInstance();
    }

    public SyncServiceHelper getSyncServiceHelper() {
        return syncServiceHelper;
    }
}
