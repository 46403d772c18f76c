/*
 * Error callback that the presenter's createGroupAndShare passes to
 * GroupCreationUtils.createGroup. It hands the throwable to the app's error logger and sends no
 * event itself, so it never moves the state machine.
 */
package com.server.auditor.ssh.client.navigation.teamtrialviasharing;

import com.crystalnix.terminal.utils.LogUtils;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class GroupCreationErrorLogger extends Lambda<Unit> implements Function1<Throwable, Unit> {
    static final GroupCreationErrorLogger instance = new GroupCreationErrorLogger();

    GroupCreationErrorLogger() {
        super(1);
    }

    @Override
    public Unit invoke(Throwable throwable) {
        LogUtils.ExceptionLogger.ErrorLogger.logException(throwable);
        return Unit.INSTANCE;
    }
}
