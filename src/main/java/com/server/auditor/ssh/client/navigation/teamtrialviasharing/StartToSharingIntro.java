/*
 * Supplies the Init transition for Start, the event the presenter's start method sends: the state
 * stays Init and ShowSharingIntro is emitted. Its handler routeHostWithTeam sends the routing
 * event that decides the first screen, which Init also matches, so the flow leaves Init within the
 * same start call.
 */
package com.server.auditor.ssh.client.navigation.teamtrialviasharing;

import com.tinder.StateMachine;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

final class StartToSharingIntro extends Lambda<StateMachine.Graph.State.TransitionTo<? extends TeamTrialIntent, ? extends TeamTrialEffect>>
        implements Function2<TeamTrialIntent.Init, TeamTrialState.Start,
        StateMachine.Graph.State.TransitionTo<? extends TeamTrialIntent, ? extends TeamTrialEffect>> {
    StartToSharingIntro(StateMachine.GraphBuilder.StateDefinitionBuilder scope) {
        super(2);
        this.scope = scope;
    }

    final StateMachine.GraphBuilder.StateDefinitionBuilder scope;

    @Override
    public final StateMachine.Graph.State.TransitionTo<TeamTrialIntent, TeamTrialEffect> invoke(
            TeamTrialIntent.Init currentState, TeamTrialState.Start it) {
        return scope.transitionTo(currentState, TeamTrialIntent.Init.INSTANCE, TeamTrialEffect.ShowSharingIntro.INSTANCE);
    }
}
