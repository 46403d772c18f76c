/*
 * Callback that receives the group an action was taken on.
 */
package com.server.auditor.ssh.client.navigation;

import com.server.auditor.ssh.client.database.models.GroupDBModel;

public interface GroupActionListener {
    void onGroupAction(GroupDBModel selectedGroup);
}
