/*
 * Supplies the Proceed transition for Next, the event onLoginRequired sends: the state stays
 * Proceed and ShowTeamSelection is emitted. That effect makes the presenter run routeSharingType,
 * which at once sends a routing event that Proceed also matches, so the screen shown comes from
 * that second transition.
 */
package com.server.auditor.ssh.client.navigation.teamtrialviasharing;

import com.tinder.StateMachine;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

final class ProceedToGroupSelect extends Lambda<StateMachine.Graph.State.TransitionTo<? extends TeamTrialIntent, ? extends TeamTrialEffect>>
        implements Function2<TeamTrialIntent.Proceed, TeamTrialState.Next,
        StateMachine.Graph.State.TransitionTo<? extends TeamTrialIntent, ? extends TeamTrialEffect>> {
    ProceedToGroupSelect(StateMachine.GraphBuilder.StateDefinitionBuilder scope) {
        super(2);
        this.scope = scope;
    }

    final StateMachine.GraphBuilder.StateDefinitionBuilder scope;

    @Override
    public final StateMachine.Graph.State.TransitionTo<TeamTrialIntent, TeamTrialEffect> invoke(
            TeamTrialIntent.Proceed currentState, TeamTrialState.Next it) {
        return scope.transitionTo(currentState, TeamTrialIntent.Proceed.INSTANCE,
                TeamTrialEffect.ShowTeamSelection.INSTANCE);
    }
}
