package com.server.auditor.ssh.client.navigation.teamtrialviasharing;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

/**
 * Logged in: moves to GroupCreated with HideLoading, as in RetryToLoading and ConfirmToLoading.
 */
final class SubmitToLoading extends Lambda<o.g.a.b.a_2.a_3<? extends TeamTrialIntent, ? extends TeamTrialEffect>>
        implements Function2<TeamTrialIntent.Submitted, TeamTrialState.LoggedIn,
        o.g.a.b.a_2.a_3<? extends TeamTrialIntent, ? extends TeamTrialEffect>> {
    SubmitToLoading(o.g.a.c.a_2 scope) {
        super(2);
        this.scope = scope;
    }

    final o.g.a.c.a_2 scope;

    @Override
    public final o.g.a.b.a_2.a_3<TeamTrialIntent, TeamTrialEffect> invoke(
            TeamTrialIntent.Submitted $receiver, TeamTrialState.LoggedIn it) {
        return scope.c($receiver, TeamTrialIntent.GroupCreated.INSTANCE,
                TeamTrialEffect.HideLoading.INSTANCE);
    }
}
