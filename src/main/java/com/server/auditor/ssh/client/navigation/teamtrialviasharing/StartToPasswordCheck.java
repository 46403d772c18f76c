/*
 * Supplies the Init transition for TeamHostWithGroup, which routeHostWithTeam sends for
 * HOST_SHARING_HAS_TEAM when the user has a team and groupId is set, after saving that id in
 * savedGroupId. The machine moves to EmailEntered with ShowNameStep, which shows the
 * host-with-group screen and calls markStepShown.
 */
package com.server.auditor.ssh.client.navigation.teamtrialviasharing;

import com.tinder.StateMachine;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

final class StartToPasswordCheck extends Lambda<StateMachine.Graph.State.TransitionTo<? extends TeamTrialIntent, ? extends TeamTrialEffect>>
        implements Function2<TeamTrialIntent.Init, TeamTrialState.TeamHostWithGroup,
        StateMachine.Graph.State.TransitionTo<? extends TeamTrialIntent, ? extends TeamTrialEffect>> {
    StartToPasswordCheck(StateMachine.GraphBuilder.StateDefinitionBuilder scope) {
        super(2);
        this.scope = scope;
    }

    final StateMachine.GraphBuilder.StateDefinitionBuilder scope;

    @Override
    public final StateMachine.Graph.State.TransitionTo<TeamTrialIntent, TeamTrialEffect> invoke(
            TeamTrialIntent.Init currentState, TeamTrialState.TeamHostWithGroup it) {
        return scope.transitionTo(currentState, TeamTrialIntent.EmailEntered.INSTANCE, TeamTrialEffect.ShowNameStep.INSTANCE);
    }
}
