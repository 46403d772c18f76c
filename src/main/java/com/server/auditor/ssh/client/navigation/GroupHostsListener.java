/*
 * Callback that receives a selected group together with the list of hosts passed with it.
 */
package com.server.auditor.ssh.client.navigation;

import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.models.Host;

import java.util.List;

public interface GroupHostsListener {
    void onGroupHosts(GroupDBModel selectedGroup, List<? extends Host> hosts);
}
