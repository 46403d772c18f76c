/*
 * getHost turns a stored host id into a Host by loading the host row and following its foreign ids
 * through the adapters. A host with a local config becomes a local-shell host. Otherwise its SSH
 * and Telnet configs are resolved with their identities, the SSH key of the SSH identity, the
 * proxy and its own identity, and the startup snippet. Each find step returns null when its input
 * or id is null, so a missing link leaves only that part empty. The feature toggle chooses whether
 * identities come from link records or from ids stored on the configs.
 */
package com.server.auditor.ssh.client.repositories;

import com.server.auditor.ssh.client.database.adapters.GroupDBAdapter;
import com.server.auditor.ssh.client.database.adapters.HostsDBAdapter;
import com.server.auditor.ssh.client.database.adapters.IdentityDBAdapter;
import com.server.auditor.ssh.client.database.adapters.LocalConfigDBAdapter;
import com.server.auditor.ssh.client.database.adapters.ProxyDBAdapter;
import com.server.auditor.ssh.client.database.adapters.SnippetDBAdapter;
import com.server.auditor.ssh.client.database.adapters.SshConfigDBAdapter;
import com.server.auditor.ssh.client.database.adapters.SshConfigIdentityDBAdapter;
import com.server.auditor.ssh.client.database.adapters.SshKeyDBAdapter;
import com.server.auditor.ssh.client.database.adapters.TelnetConfigDBAdapter;
import com.server.auditor.ssh.client.database.adapters.TelnetConfigIdentityDBAdapter;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.database.models.HostDBModel;
import com.server.auditor.ssh.client.database.models.IdentityDBModel;
import com.server.auditor.ssh.client.database.models.ProxyDBModel;
import com.server.auditor.ssh.client.database.models.SnippetDBModel;
import com.server.auditor.ssh.client.database.models.SshConfigIdentityDBModel;
import com.server.auditor.ssh.client.database.models.SshKeyDBModel;
import com.server.auditor.ssh.client.database.models.TelnetConfigIdentityDBModel;
import com.server.auditor.ssh.client.database.models.config.LocalConfigDBModel;
import com.server.auditor.ssh.client.database.models.config.SshRemoteConfigDBModel;
import com.server.auditor.ssh.client.database.models.config.TelnetRemoteConfigDBModel;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.Identity;
import com.server.auditor.ssh.client.models.SnippetItem;
import com.server.auditor.ssh.client.models.properties.LocalProperties;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.models.properties.TelnetProperties;
import com.server.auditor.ssh.client.models.proxy.Proxy;
import com.server.auditor.ssh.client.models.proxy.ProxyType;
import com.server.auditor.ssh.client.utils.FeatureToggleHelper;

/**
 * Assembles a {@link Host} from its database records (group, local/SSH/Telnet configs,
 * identities, SSH key, proxy and startup snippet).
 */
public final class HostAssembler {
    /**
     * Source of the root record; every other adapter is reached only through ids found on this
     * record or on its children.
     */
    private final HostsDBAdapter hostsAdapter;
    private final GroupDBAdapter groupAdapter;
    private final LocalConfigDBAdapter localConfigAdapter;
    private final SshConfigDBAdapter sshConfigAdapter;
    /**
     * Link records from SSH config to identity; they are read only while config-identity links are
     * enabled.
     */
    private final SshConfigIdentityDBAdapter sshConfigIdentityAdapter;
    private final TelnetConfigDBAdapter telnetConfigAdapter;
    /**
     * Telnet counterpart of the SSH link adapter, under the same toggle.
     */
    private final TelnetConfigIdentityDBAdapter telnetConfigIdentityAdapter;
    private final IdentityDBAdapter identityAdapter;
    private final SshKeyDBAdapter sshKeyAdapter;
    private final ProxyDBAdapter proxyAdapter;
    private final SnippetDBAdapter snippetAdapter;
    /**
     * Decides whether SSH and Telnet identities are resolved through link records or through the
     * identityId stored on each config.
     */
    private final FeatureToggleHelper featureToggleHelper;

    public HostAssembler(
            HostsDBAdapter hostsDBAdapter,
            GroupDBAdapter groupDBAdapter,
            LocalConfigDBAdapter localConfigDBAdapter,
            SshConfigDBAdapter sshConfigDBAdapter,
            SshConfigIdentityDBAdapter sshConfigIdentityDBAdapter,
            TelnetConfigDBAdapter telnetConfigDBAdapter,
            TelnetConfigIdentityDBAdapter telnetConfigIdentityDBAdapter,
            IdentityDBAdapter identityDBAdapter,
            SshKeyDBAdapter sshKeyDBAdapter,
            ProxyDBAdapter proxyDBAdapter,
            SnippetDBAdapter snippetDBAdapter,
            FeatureToggleHelper featureToggleHelper) {
        // Each dependency is checked for null up front, so a missing adapter fails at construction
        // rather than during the first lookup.
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(hostsDBAdapter, "hostsDBAdapter");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(groupDBAdapter, "groupDBAdapter");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(localConfigDBAdapter, "localConfigDBAdapter");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(sshConfigDBAdapter, "sshConfigDBAdapter");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(sshConfigIdentityDBAdapter, "sshConfigIdentityDBAdapter");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(telnetConfigDBAdapter, "telnetConfigDBAdapter");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(telnetConfigIdentityDBAdapter, "telnetConfigIdentityDBAdapter");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(identityDBAdapter, "identityDBAdapter");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(sshKeyDBAdapter, "sshKeyDBAdapter");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(proxyDBAdapter, "proxyDBAdapter");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(snippetDBAdapter, "snippetDBAdapter");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(featureToggleHelper, "featureToggleHelper");
        this.hostsAdapter = hostsDBAdapter;
        this.groupAdapter = groupDBAdapter;
        this.localConfigAdapter = localConfigDBAdapter;
        this.sshConfigAdapter = sshConfigDBAdapter;
        this.sshConfigIdentityAdapter = sshConfigIdentityDBAdapter;
        this.telnetConfigAdapter = telnetConfigDBAdapter;
        this.telnetConfigIdentityAdapter = telnetConfigIdentityDBAdapter;
        this.identityAdapter = identityDBAdapter;
        this.sshKeyAdapter = sshKeyDBAdapter;
        this.proxyAdapter = proxyDBAdapter;
        this.snippetAdapter = snippetDBAdapter;
        this.featureToggleHelper = featureToggleHelper;
    }

    /**
     * Builds SSH properties from records that are already loaded. It returns null when there is no
     * SSH config, and any other null model only leaves that part null. Only the main identity
     * receives the SSH key; the proxy identity is built without one.
     */
    private final SshProperties buildSshProperties(
            SshRemoteConfigDBModel sshConfig,
            IdentityDBModel identityModel,
            SshKeyDBModel sshKeyModel,
            ProxyDBModel proxyModel,
            IdentityDBModel proxyIdentityModel,
            SnippetDBModel snippetModel) {
        if (sshConfig == null) {
            return null;
        }
        Identity identity = null;
        if (identityModel != null) {
            String title = identityModel.getTitle();
            String username = identityModel.getUsername();
            String password = identityModel.getPassword();
            long idInDatabase = identityModel.getIdInDatabase();
            boolean visible = identityModel.isVisible();
            identity = new Identity(title, username, password, sshKeyModel, idInDatabase, visible);
        }
        SnippetItem startupSnippet = null;
        if (snippetModel != null) {
            String snippetTitle = snippetModel.getTitle();
            String expression = snippetModel.getExpression();
            long snippetId = snippetModel.getIdInDatabase();
            startupSnippet = new SnippetItem(snippetTitle, expression, snippetId);
        }
        Identity proxyIdentity = null;
        if (proxyIdentityModel != null) {
            String proxyTitle = proxyIdentityModel.getTitle();
            String proxyUsername = proxyIdentityModel.getUsername();
            String proxyPassword = proxyIdentityModel.getPassword();
            long proxyIdentityId = proxyIdentityModel.getIdInDatabase();
            boolean proxyVisible = proxyIdentityModel.isVisible();
            proxyIdentity = new Identity(proxyTitle, proxyUsername, proxyPassword, null, proxyIdentityId, proxyVisible);
        }
        Proxy proxy = null;
        if (proxyModel != null) {
            Long proxyId = proxyModel.getIdInDatabase();
            String type = proxyModel.getType();
            // The stored type string must be non-null before valueOf is called.
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(type, "it.type");
            // valueOf throws IllegalArgumentException when the stored string does not exactly
            // match a ProxyType constant name, including a match that differs only in letter case.
            ProxyType proxyType = ProxyType.valueOf(type);
            String host = proxyModel.getHost();
            int proxyPort = proxyModel.getPort();
            proxy = new Proxy(proxyId, proxyType, host, proxyPort, proxyIdentity);
        }
        // Config fields are passed through unchanged, including nullable wrappers such as port,
        // useMosh and useAgentForwarding.
        Integer port = sshConfig.getPort();
        String colorScheme = sshConfig.getColorScheme();
        String charset = sshConfig.getCharset();
        Long sshConfigId = sshConfig.getIdInDatabase();
        Boolean useMosh = sshConfig.isUseMosh();
        String moshServerCommand = sshConfig.getMoshServerCommand();
        String environmentVariables = sshConfig.getEnvironmentVariables();
        Boolean useAgentForwarding = sshConfig.isUseAgentForwarding();
        return new SshProperties(port, colorScheme,
                null, charset, identity,
                sshConfigId, startupSnippet, proxy, useMosh, moshServerCommand, environmentVariables, useAgentForwarding);
    }

    /**
     * Returns null when there is no Telnet config; otherwise the identity, if there is one, is
     * built with no SSH key.
     */
    private final TelnetProperties buildTelnetProperties(
            TelnetRemoteConfigDBModel telnetConfig,
            IdentityDBModel identityModel) {
        TelnetProperties telnetProperties = null;
        if (telnetConfig != null) {
            Identity identity = null;
            if (identityModel != null) {
                String title = identityModel.getTitle();
                String username = identityModel.getUsername();
                String password = identityModel.getPassword();
                long idInDatabase = identityModel.getIdInDatabase();
                boolean visible = identityModel.isVisible();
                identity = new Identity(title, username, password, null, idInDatabase, visible);
            }
            telnetProperties = new TelnetProperties(
                            Long.valueOf(telnetConfig.getIdInDatabase()),
                            telnetConfig.getColorScheme(),
                    null,
                            telnetConfig.getCharset(),
                            telnetConfig.getPort(),
                            identity
                    );
        }
        return telnetProperties;
    }

    /**
     * Returns null for a null id and when no row exists for the id; getHost treats both cases as
     * no host.
     */
    private final HostDBModel findHostRecord(Long hostId) {
        if (hostId == null) {
            return null;
        }
        HostDBModel item = hostsAdapter.getItemByLocalId(hostId);
        if (item == null) {
            return null;
        }
        return item;
    }

    /**
     * A null id means the host has no local config, which getHost reads as a remote host.
     */
    private final LocalConfigDBModel findLocalConfig(Long localConfigId) {
        if (localConfigId == null) {
            return null;
        }
        return localConfigAdapter.getItemByLocalId(localConfigId);
    }

    /**
     * Neither a missing config nor a missing snippet id causes a query; both yield null.
     */
    private final SnippetDBModel findStartupSnippet(LocalConfigDBModel localConfig) {
        if (localConfig == null || localConfig.getStartupSnippetId() == null) {
            return null;
        }
        Long startupSnippetId = localConfig.getStartupSnippetId();
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(startupSnippetId, "localConfig.startupSnippetId");
        return snippetAdapter.getItemByLocalId(startupSnippetId);
    }

    private final GroupDBModel findGroup(Long groupId) {
        if (groupId == null) {
            return null;
        }
        return groupAdapter.getItemByLocalId(groupId);
    }

    private final SshRemoteConfigDBModel findSshConfig(Long sshConfigId) {
        if (sshConfigId == null) {
            return null;
        }
        return sshConfigAdapter.getItemByLocalId(sshConfigId);
    }

    /**
     * With links enabled, the identity comes from the SshConfigIdentity record keyed by the
     * config's database id, and the config's own identityId is not consulted. With links disabled,
     * only that field is used. A missing link or a null id yields null.
     */
    private final IdentityDBModel findSshIdentity(SshRemoteConfigDBModel sshConfig) {
        if (sshConfig == null) {
            return null;
        }
        IdentityDBModel identityDBModel = null;
        if (featureToggleHelper.isConfigIdentityLinksEnabled()) {
            SshConfigIdentityDBModel item =
                    sshConfigIdentityAdapter.findItemBySshConfigId(sshConfig.getIdInDatabase());
            if (item != null) {
                identityDBModel = identityAdapter.getItemByLocalId(item.getIdentityId());
            }
        } else if (sshConfig.getIdentityId() != null) {
            Long identityId = sshConfig.getIdentityId();
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(identityId, "sshConfig.identityId");
            identityDBModel = identityAdapter.getItemByLocalId(identityId);
        }
        return identityDBModel;
    }

    /**
     * A null config or a null proxy id returns null without querying the proxy table.
     */
    private final ProxyDBModel findSshProxy(SshRemoteConfigDBModel sshConfig) {
        if (sshConfig == null || sshConfig.getProxyId() == null) {
            return null;
        }
        Long proxyId = sshConfig.getProxyId();
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(proxyId, "sshConfig.proxyId");
        return proxyAdapter.getItemByLocalId(proxyId);
    }

    /**
     * The proxy's identity is looked up only through the proxy's own identityId, regardless of the
     * feature toggle.
     */
    private final IdentityDBModel findProxyIdentity(ProxyDBModel proxyModel) {
        if (proxyModel == null || proxyModel.getIdentityId() == null) {
            return null;
        }
        Long identityId = proxyModel.getIdentityId();
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(identityId, "proxyDBModel.identityId");
        return identityAdapter.getItemByLocalId(identityId);
    }

    private final SnippetDBModel findSshSnippet(SshRemoteConfigDBModel sshConfig) {
        if (sshConfig == null || sshConfig.getStartupSnippetId() == null) {
            return null;
        }
        Long startupSnippetId = sshConfig.getStartupSnippetId();
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(startupSnippetId, "sshConfig.startupSnippetId");
        return snippetAdapter.getItemByLocalId(startupSnippetId);
    }

    /**
     * Called only with the SSH identity, so Telnet and proxy identities never carry a key.
     */
    private final SshKeyDBModel findSshKey(IdentityDBModel sshIdentityModel) {
        if (sshIdentityModel == null || sshIdentityModel.getSshKeyId() == null) {
            return null;
        }
        Long sshKeyId = sshIdentityModel.getSshKeyId();
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(sshKeyId, "sshIdentityDBModel.sshKeyId");
        return sshKeyAdapter.getItemByLocalId(sshKeyId);
    }

    private final TelnetRemoteConfigDBModel findTelnetConfig(Long telnetConfigId) {
        if (telnetConfigId == null) {
            return null;
        }
        return telnetConfigAdapter.getItemByLocalId(telnetConfigId);
    }

    /**
     * Applies the same toggle rule as findSshIdentity, using Telnet link records keyed by the
     * Telnet config's database id.
     */
    private final IdentityDBModel findTelnetIdentity(TelnetRemoteConfigDBModel telnetConfig) {
        if (telnetConfig == null) {
            return null;
        }
        IdentityDBModel identityModel = null;
        if (featureToggleHelper.isConfigIdentityLinksEnabled()) {
            TelnetConfigIdentityDBModel item =
                    telnetConfigIdentityAdapter.findItemByTelnetConfigId(telnetConfig.getIdInDatabase());
            if (item != null) {
                identityModel = identityAdapter.getItemByLocalId(item.getIdentityId());
            }
        } else if (telnetConfig.getIdentityId() != null) {
            Long identityId = telnetConfig.getIdentityId();
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(identityId, "telnetConfig.identityId");
            identityModel = identityAdapter.getItemByLocalId(identityId);
        }
        return identityModel;
    }

    /**
     * Builds a host that carries only local properties and passes null for the SSH and Telnet
     * slots. localConfig must be non-null, and the host's osModelType and useCounter are
     * dereferenced, so they must be non-null too.
     */
    private final Host buildLocalHost(
            HostDBModel hostModel,
            GroupDBModel groupModel,
            LocalConfigDBModel localConfig,
            SnippetDBModel snippetModel) {
        SnippetItem snippetItem = null;
        if (snippetModel != null) {
            String title = snippetModel.getTitle();
            String expression = snippetModel.getExpression();
            long idInDatabase = snippetModel.getIdInDatabase();
            snippetItem = new SnippetItem(title, expression, idInDatabase);
        }
        String address = hostModel.getAddress();
        String hostTitle = hostModel.getTitle();
        Long localConfigId = localConfig.getId();
        String colorScheme = localConfig.getColorScheme();
        String charset = localConfig.getCharset();
        String localShellPath = localConfig.getLocalShellPath();
        String[] localShellArgc = localConfig.getLocalShellArgc();
        // Shell arguments are joined with spaces into a single string
        String localShellArgs = localShellArgc != null
                ? kotlin.collections.ArraysKt.joinToString(localShellArgc, " ", "", "", -1, "...", null) : null;
        // A null argument array becomes the empty string, so LocalProperties never receives null.
        // A limit of -1 means no truncation; for example {"--login", "-i"} gives "--login -i", and
        // an empty array also gives "".
        if (localShellArgs == null) {
            localShellArgs = "";
        }
        LocalProperties properties = new LocalProperties(localConfigId, colorScheme, null, charset, snippetItem, localShellPath, localShellArgs);
        // The OS model type is passed to Host as its enum constant name.
        String name = hostModel.getOsModelType().name();
        long hostId = hostModel.getIdInDatabase();
        String recentConnectionDate = hostModel.getRecentConnectionDate();
        String interactionDate = hostModel.getInteractionDate();
        Integer useCounter = hostModel.getUseCounter();
        // useCounter is unboxed, so a null counter fails here instead of defaulting to zero.
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(useCounter, "hostDBModel.useCounter");
        int intValue = useCounter.intValue();
        Boolean backspaceType = hostModel.getBackspaceType();
        Host host = new Host(address, hostTitle, null, null, properties,
                groupModel, name, hostId, recentConnectionDate, interactionDate, intValue, backspaceType);
        return host;
    }

    /**
     * Resolves records in dependency order: SSH config, then its identity, the identity's key, the
     * proxy, the proxy identity and the snippet, then the Telnet config and its identity. Each
     * step accepts the previous result even when it is null. As a result, a host with only a
     * Telnet config ends up with null SSH properties, and a host with only an SSH config ends up
     * with null Telnet properties.
     */
    private final Host buildRemoteHost(
            HostDBModel hostModel,
            GroupDBModel groupModel) {
        SshRemoteConfigDBModel sshConfig = findSshConfig(hostModel.getSshConfigId());
        IdentityDBModel identityModel = findSshIdentity(sshConfig);
        SshKeyDBModel sshKeyModel = findSshKey(identityModel);
        ProxyDBModel proxyModel = findSshProxy(sshConfig);
        IdentityDBModel proxyIdentityModel = findProxyIdentity(proxyModel);
        SnippetDBModel snippetModel = findSshSnippet(sshConfig);
        TelnetRemoteConfigDBModel telnetConfig = findTelnetConfig(hostModel.getTelnetConfigId());
        IdentityDBModel telnetIdentityModel = findTelnetIdentity(telnetConfig);
        // Properties are built before the guarded block, so an exception raised while building
        // them reaches the caller of getHost.
        SshProperties sshProperties = buildSshProperties(sshConfig, identityModel, sshKeyModel, proxyModel, proxyIdentityModel, snippetModel);
        TelnetProperties telnetProperties = buildTelnetProperties(telnetConfig, telnetIdentityModel);
        Host host = null;
        // Only IllegalArgumentException is caught here; other exceptions still propagate, and a
        // caught one leaves host null.
        try {
            String address = hostModel.getAddress();
            String title = hostModel.getTitle();
            String name = hostModel.getOsModelType().name();
            long idInDatabase = hostModel.getIdInDatabase();
            String recentConnectionDate = hostModel.getRecentConnectionDate();
            String interactionDate = hostModel.getInteractionDate();
            Integer useCounter = hostModel.getUseCounter();
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(useCounter, "hostDBModel.useCounter");
            int intValue = useCounter.intValue();
            Boolean backspaceType = hostModel.getBackspaceType();
            host = new Host(address, title,
                    sshProperties, telnetProperties,
                    null, groupModel, name, idInDatabase, recentConnectionDate,
                    interactionDate, intValue, backspaceType);
        } catch (IllegalArgumentException ignored) {
            // An invalid record yields no host
        }
        // The shared flag is copied only onto a host that was built; hosts from buildLocalHost
        // never have it set.
        if (host != null) {
            host.setShared(hostModel.isShared());
        }
        return host;
    }

    /**
     * Returns null for a null id or a missing row. A non-null local config always selects the
     * local branch. For example, a row with both localConfigId and sshConfigId becomes a local
     * host, and its SSH config is never read.
     */
    public final Host getHost(Long hostId) {
        HostDBModel hostModel = findHostRecord(hostId);
        if (hostModel != null) {
            // The group is resolved once and passed to either branch; a null group id gives a null
            // group rather than an error.
            GroupDBModel groupModel = findGroup(hostModel.getGroupId());
            LocalConfigDBModel localConfig = findLocalConfig(hostModel.getLocalConfigId());
            // The snippet comes from the local config and is used only by the local branch; the
            // remote branch finds its own snippet through the SSH config.
            SnippetDBModel snippetModel = findStartupSnippet(localConfig);
            return localConfig != null ?
                    buildLocalHost(hostModel, groupModel, localConfig, snippetModel) :
                    buildRemoteHost(hostModel, groupModel);
        }
        return null;
    }
}
