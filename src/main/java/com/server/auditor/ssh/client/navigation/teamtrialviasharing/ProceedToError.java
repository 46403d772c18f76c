package com.server.auditor.ssh.client.navigation.teamtrialviasharing;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

/**
 * Back from Proceed is handled exactly like Cancel: it ends at Cancelled with ShowNextStep and
 * finishWithCancel.
 */
final class ProceedToError extends Lambda<o.g.a.b.a_2.a_3<? extends TeamTrialIntent, ? extends TeamTrialEffect>>
        implements Function2<TeamTrialIntent.Proceed, TeamTrialState.Back,
        o.g.a.b.a_2.a_3<? extends TeamTrialIntent, ? extends TeamTrialEffect>> {
    ProceedToError(o.g.a.c.a_2 scope) {
        super(2);
        this.scope = scope;
    }

    final o.g.a.c.a_2 scope;

    @Override
    public final o.g.a.b.a_2.a_3<TeamTrialIntent, TeamTrialEffect> invoke(
            TeamTrialIntent.Proceed $receiver, TeamTrialState.Back it) {
        return scope.c($receiver, TeamTrialIntent.Cancelled.INSTANCE,
                TeamTrialEffect.ShowNextStep.INSTANCE);
    }
}
