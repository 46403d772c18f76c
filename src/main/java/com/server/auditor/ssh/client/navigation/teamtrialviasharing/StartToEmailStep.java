/*
 * Supplies the Init transition for TeamHostWithoutGroup, which routeHostWithTeam sends when the
 * user has a team, sharingType is HOST_SHARING_HAS_TEAM and groupId is -1. The machine moves to
 * EmailEntered and emits ShowEmailStep, so the host-without-group screen appears and markStepShown
 * is called.
 */
package com.server.auditor.ssh.client.navigation.teamtrialviasharing;

import com.tinder.StateMachine;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

final class StartToEmailStep extends Lambda<StateMachine.Graph.State.TransitionTo<? extends TeamTrialIntent, ? extends TeamTrialEffect>>
        implements Function2<TeamTrialIntent.Init, TeamTrialState.TeamHostWithoutGroup,
        StateMachine.Graph.State.TransitionTo<? extends TeamTrialIntent, ? extends TeamTrialEffect>> {
    StartToEmailStep(StateMachine.GraphBuilder.StateDefinitionBuilder scope) {
        super(2);
        this.scope = scope;
    }

    final StateMachine.GraphBuilder.StateDefinitionBuilder scope;

    @Override
    public final StateMachine.Graph.State.TransitionTo<TeamTrialIntent, TeamTrialEffect> invoke(
            TeamTrialIntent.Init currentState, TeamTrialState.TeamHostWithoutGroup it) {
        return scope.transitionTo(currentState, TeamTrialIntent.EmailEntered.INSTANCE, TeamTrialEffect.ShowEmailStep.INSTANCE);
    }
}
