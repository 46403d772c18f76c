package com.server.auditor.ssh.client.navigation.teamtrialviasharing;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

/**
 * ConnectionLost moves to Refreshed with ShowInvalidEmail, which calls showOfflineScreen. From
 * Refreshed, Retry, Cancel or Back lead on.
 */
final class ConfirmToFinish extends Lambda<o.g.a.b.a_2.a_3<? extends TeamTrialIntent, ? extends TeamTrialEffect>>
        implements Function2<TeamTrialIntent.PasswordEntered, TeamTrialState.ConnectionLost,
        o.g.a.b.a_2.a_3<? extends TeamTrialIntent, ? extends TeamTrialEffect>> {
    ConfirmToFinish(o.g.a.c.a_2 scope) {
        super(2);
        this.scope = scope;
    }

    final o.g.a.c.a_2 scope;

    @Override
    public final o.g.a.b.a_2.a_3<TeamTrialIntent, TeamTrialEffect> invoke(
            TeamTrialIntent.PasswordEntered $receiver, TeamTrialState.ConnectionLost it) {
        return scope.c($receiver, TeamTrialIntent.Refreshed.INSTANCE,
                TeamTrialEffect.ShowInvalidEmail.INSTANCE);
    }
}
