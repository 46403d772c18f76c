/*
 * Third callback that createGroupAndShare passes to GroupCreationUtils.createGroup; it receives a
 * Long array, ignores it and returns Unit.
 */
package com.server.auditor.ssh.client.navigation.teamtrialviasharing;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class GroupIdsHandler extends Lambda<Unit> implements Function1<Long[], Unit> {
    static final GroupIdsHandler instance = new GroupIdsHandler();

    GroupIdsHandler() {
        super(1);
    }

    @Override
    public Unit invoke(Long[] hostsToMove) {
        // The moved hosts need no handling here
        return Unit.INSTANCE;
    }
}
