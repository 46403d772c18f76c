package com.server.auditor.ssh.client.navigation.teamtrialviasharing;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

/**
 * OnboardingRequired moves to Proceed with ShowEmptyName. That effect resets userName, calls
 * showOnBoardingScreen and marks the tracker.
 */
final class StartToHostTeam extends Lambda<o.g.a.b.a_2.a_3<? extends TeamTrialIntent, ? extends TeamTrialEffect>>
        implements Function2<TeamTrialIntent.Init, TeamTrialState.OnboardingRequired,
        o.g.a.b.a_2.a_3<? extends TeamTrialIntent, ? extends TeamTrialEffect>> {
    StartToHostTeam(o.g.a.c.a_2 scope) {
        super(2);
        this.scope = scope;
    }

    final o.g.a.c.a_2 scope;

    @Override
    public final o.g.a.b.a_2.a_3<TeamTrialIntent, TeamTrialEffect> invoke(
            TeamTrialIntent.Init $receiver, TeamTrialState.OnboardingRequired it) {
        return scope.c($receiver, TeamTrialIntent.Proceed.INSTANCE, TeamTrialEffect.ShowEmptyName.INSTANCE);
    }
}
