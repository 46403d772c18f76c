/*
 * One process-wide holder of the local database adapters, the sync helper and the repositories
 * built on them, created by init and then reached through getInstance. The constructor opens a
 * single DbHelper and passes it to every adapter that takes one, so all those tables share one
 * helper; adapters without it are made by field initializers. HostAssembler, HostApiAdapter and
 * GroupRepository are composed from these same adapter instances, so an adapter fetched through a
 * getter is the very one they use.
 */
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
import com.server.auditor.ssh.client.database.adapters.LocalConfigDBAdapter;
import com.server.auditor.ssh.client.database.adapters.SshConfigIdentityDBAdapter;
import com.server.auditor.ssh.client.database.adapters.TelnetConfigIdentityDBAdapter;
import com.server.auditor.ssh.client.database.adapters.ProxyDBAdapter;
import com.server.auditor.ssh.client.database.adapters.SnippetDBAdapter;
import com.server.auditor.ssh.client.repositories.GroupRepository;
import com.server.auditor.ssh.client.repositories.HostAssembler;
import com.server.auditor.ssh.client.synchronization.api.adapters.GroupApiAdapter;
import com.server.auditor.ssh.client.synchronization.api.adapters.HostApiAdapter;
import com.server.auditor.ssh.client.utils.FeatureToggleHelper;
import com.server.auditor.ssh.client.synchronization.SyncServiceHelper;

/**
 * Holds the adapters of the local database, one per table.
 */
public final class SAFactory {

    /**
     * Null until init runs, which TermiusApplication.onCreate does; getInstance before that
     * returns null.
     */
    private static SAFactory instance;

    private final SshKeyDBAdapter sshKeyDBAdapter;
    private final RuleDBAdapter ruleDBAdapter;
    /**
     * Field initializers run before the constructor body, so the sync helper is made from
     * AppState's factory and dispatcher before the DbHelper exists.
     */
    private final SyncServiceHelper syncServiceHelper =
            new SyncServiceHelper(AppState.INSTANCE.getApiClientFactory(), AppState.INSTANCE.getDispatcher());
    private final GroupDBAdapter groupDBAdapter;
    private final HostsDBAdapter hostDBAdapter;
    private final KnownHostsDBAdapter knownHostsDBAdapter = new KnownHostsDBAdapter();
    private final PFRulesDBAdapter pfRulesDBAdapter = new PFRulesDBAdapter();
    private final SshConfigDBAdapter sshConfigDBAdapter;
    private final IdentityDBAdapter identityDBAdapter;
    private final TagDBAdapter tagDBAdapter = new TagDBAdapter();
    private final TagHostDBAdapter tagHostDBAdapter = new TagHostDBAdapter();
    private final TelnetConfigDBAdapter telnetConfigDBAdapter;
    private final LastConnectionDBAdapter lastConnectionDBAdapter = new LastConnectionDBAdapter();
    private final HostAssembler hostAssembler;
    private final HostApiAdapter hostApiAdapter;
    private final GroupRepository groupDBRepository;

    private SAFactory(Context context) {
        // Kept local: after the constructor the helper is reachable only through the adapters
        // built from it.
        DbHelper dbHelper = new DbHelper(context);
        sshKeyDBAdapter = new SshKeyDBAdapter(dbHelper);
        ruleDBAdapter = new RuleDBAdapter(dbHelper);
        groupDBAdapter = new GroupDBAdapter(dbHelper);
        hostDBAdapter = new HostsDBAdapter(dbHelper);
        sshConfigDBAdapter = new SshConfigDBAdapter(dbHelper);
        identityDBAdapter = new IdentityDBAdapter(dbHelper);
        telnetConfigDBAdapter = new TelnetConfigDBAdapter(dbHelper);
        // This must come after the adapters it takes are assigned, since Java rejects reading a
        // blank final field before its assignment. The LocalConfig, SshConfigIdentity,
        // TelnetConfigIdentity, Proxy and Snippet adapters are made here only for the assembler
        // and have no getter.
        hostAssembler = new HostAssembler(hostDBAdapter, groupDBAdapter, new LocalConfigDBAdapter(dbHelper),
                sshConfigDBAdapter, new SshConfigIdentityDBAdapter(dbHelper), telnetConfigDBAdapter,
                new TelnetConfigIdentityDBAdapter(dbHelper), identityDBAdapter, sshKeyDBAdapter,
                new ProxyDBAdapter(dbHelper), new SnippetDBAdapter(dbHelper), new FeatureToggleHelper());
        // Wraps the same hostDBAdapter instance that getHostDBAdapter returns.
        hostApiAdapter = new HostApiAdapter(hostDBAdapter);
        // GroupApiAdapter is built over the same groupDBAdapter, and the repository also receives
        // the shared hostDBAdapter.
        groupDBRepository = new GroupRepository(groupDBAdapter, new GroupApiAdapter(groupDBAdapter), hostDBAdapter);
    }

    /**
     * Package-private, so only code in the app package can call it. Each call builds a new
     * instance with a new DbHelper and replaces the one getInstance returns.
     */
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
        // Not held in a field: each call asks TermiusStorage, so it needs TermiusStorage.init to
        // have run.
        return TermiusStorage.getInstance();
    }

    public SyncServiceHelper getSyncServiceHelper() {
        return syncServiceHelper;
    }

    /** Builds a host with its connection settings from the local tables. */
    public HostAssembler getHostAssembler() {
        return hostAssembler;
    }

    /** Saves host changes locally and marks them for the next sync. */
    public HostApiAdapter getHostApiAdapter() {
        return hostApiAdapter;
    }

    public GroupRepository getGroupDBRepository() {
        return groupDBRepository;
    }
}
