/*
 * routeHostWithTeam sends OnboardingRequired whenever the team check or the HOST_SHARING_HAS_TEAM
 * check fails, so GROUP_SHARING and any user without a team start here. From Proceed,
 * onLoginRequired then runs routeSharingType to pick the next screen.
 */
package com.server.auditor.ssh.client.navigation.teamtrialviasharing;

import com.tinder.StateMachine;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

/**
 * OnboardingRequired moves to Proceed with ShowEmptyName. That effect resets teamName, calls
 * showOnBoardingScreen and marks the tracker.
 */
final class StartToHostTeam extends Lambda<StateMachine.Graph.State.TransitionTo<? extends TeamTrialIntent, ? extends TeamTrialEffect>>
        implements Function2<TeamTrialIntent.Init, TeamTrialState.OnboardingRequired,
        StateMachine.Graph.State.TransitionTo<? extends TeamTrialIntent, ? extends TeamTrialEffect>> {
    StartToHostTeam(StateMachine.GraphBuilder.StateDefinitionBuilder scope) {
        super(2);
        this.scope = scope;
    }

    final StateMachine.GraphBuilder.StateDefinitionBuilder scope;

    @Override
    public final StateMachine.Graph.State.TransitionTo<TeamTrialIntent, TeamTrialEffect> invoke(
            TeamTrialIntent.Init currentState, TeamTrialState.OnboardingRequired it) {
        return scope.transitionTo(currentState, TeamTrialIntent.Proceed.INSTANCE, TeamTrialEffect.ShowEmptyName.INSTANCE);
    }
}
