/*
 * Callback that receives the group the user has selected.
 */
package com.server.auditor.ssh.client.navigation;

import com.server.auditor.ssh.client.database.models.GroupDBModel;

public interface GroupSelectListener {
    void onGroupSelected(GroupDBModel selectedGroup);
}
