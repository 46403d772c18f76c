/*
 * A callback contract: the sharing flow's moved-hosts step implements it, and the presenter calls
 * it with the target group and the hosts that were moved.
 */
package com.server.auditor.ssh.client.navigation;

import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.models.Host;

import java.util.List;

/**
 * Receives the group that hosts were moved into, with those hosts.
 */
public interface HostsWithChainView {
    void onHostsToMove(GroupDBModel group, List<? extends Host> hosts);
}
