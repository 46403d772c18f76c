package com.server.auditor.ssh.client.navigation.teamtrialviasharing;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

/**
 * Done ends at Dismissed with ShowSuccess, which calls finishWithSuccess with the group id in use.
 */
final class CancelToEmail extends Lambda<o.g.a.b.a_2.a_3<? extends TeamTrialIntent, ? extends TeamTrialEffect>>
        implements Function2<TeamTrialIntent.Finished, TeamTrialState.Done,
        o.g.a.b.a_2.a_3<? extends TeamTrialIntent, ? extends TeamTrialEffect>> {
    CancelToEmail(o.g.a.c.a_2 scope) {
        super(2);
        this.scope = scope;
    }

    final o.g.a.c.a_2 scope;

    @Override
    public final o.g.a.b.a_2.a_3<TeamTrialIntent, TeamTrialEffect> invoke(
            TeamTrialIntent.Finished $receiver, TeamTrialState.Done it) {
        return scope.c($receiver, TeamTrialIntent.Dismissed.INSTANCE,
                TeamTrialEffect.ShowSuccess.INSTANCE);
    }
}
