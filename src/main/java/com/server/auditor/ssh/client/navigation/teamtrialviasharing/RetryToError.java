package com.server.auditor.ssh.client.navigation.teamtrialviasharing;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

/**
 * Back from EmailEntered moves to Proceed with ShowPasswordEntry, which calls
 * showOnBoardingScreen.
 */
final class RetryToError extends Lambda<o.g.a.b.a_2.a_3<? extends TeamTrialIntent, ? extends TeamTrialEffect>>
        implements Function2<TeamTrialIntent.EmailEntered, TeamTrialState.Back,
        o.g.a.b.a_2.a_3<? extends TeamTrialIntent, ? extends TeamTrialEffect>> {
    RetryToError(o.g.a.c.a_2 scope) {
        super(2);
        this.scope = scope;
    }

    final o.g.a.c.a_2 scope;

    @Override
    public final o.g.a.b.a_2.a_3<TeamTrialIntent, TeamTrialEffect> invoke(
            TeamTrialIntent.EmailEntered $receiver, TeamTrialState.Back it) {
        return scope.c($receiver, TeamTrialIntent.Proceed.INSTANCE,
                TeamTrialEffect.ShowPasswordEntry.INSTANCE);
    }
}
