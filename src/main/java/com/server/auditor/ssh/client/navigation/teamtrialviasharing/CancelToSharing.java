package com.server.auditor.ssh.client.navigation.teamtrialviasharing;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

/**
 * Back after the success screen also ends at Dismissed with ShowSuccess, so it finishes
 * successfully rather than going back.
 */
final class CancelToSharing extends Lambda<o.g.a.b.a_2.a_3<? extends TeamTrialIntent, ? extends TeamTrialEffect>>
        implements Function2<TeamTrialIntent.Finished, TeamTrialState.Back,
        o.g.a.b.a_2.a_3<? extends TeamTrialIntent, ? extends TeamTrialEffect>> {
    CancelToSharing(o.g.a.c.a_2 scope) {
        super(2);
        this.scope = scope;
    }

    final o.g.a.c.a_2 scope;

    @Override
    public final o.g.a.b.a_2.a_3<TeamTrialIntent, TeamTrialEffect> invoke(
            TeamTrialIntent.Finished $receiver, TeamTrialState.Back it) {
        return scope.c($receiver, TeamTrialIntent.Dismissed.INSTANCE,
                TeamTrialEffect.ShowSuccess.INSTANCE);
    }
}
