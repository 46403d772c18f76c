/*
 * Callback that receives a target group and two separate host lists when hosts are moved.
 */
package com.server.auditor.ssh.client.navigation;

import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.models.Host;

import java.util.List;

public interface MoveHostsListener {
    void onHostsMoved(GroupDBModel target, List<? extends Host> hosts, List<? extends Host> otherHosts);
}
