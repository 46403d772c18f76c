/*
 * Supplies the Proceed transition for Back: the machine moves to Cancelled and emits ShowNextStep,
 * so going back from this step ends the flow through finishWithCancel. It has the same target and
 * effect as ProceedToTeam, which handles Cancel, and Cancelled accepts no further events.
 */
package com.server.auditor.ssh.client.navigation.teamtrialviasharing;

import com.tinder.StateMachine;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

final class ProceedToError extends Lambda<StateMachine.Graph.State.TransitionTo<? extends TeamTrialIntent, ? extends TeamTrialEffect>>
        implements Function2<TeamTrialIntent.Proceed, TeamTrialState.Back,
        StateMachine.Graph.State.TransitionTo<? extends TeamTrialIntent, ? extends TeamTrialEffect>> {
    ProceedToError(StateMachine.GraphBuilder.StateDefinitionBuilder scope) {
        super(2);
        this.scope = scope;
    }

    final StateMachine.GraphBuilder.StateDefinitionBuilder scope;

    @Override
    public final StateMachine.Graph.State.TransitionTo<TeamTrialIntent, TeamTrialEffect> invoke(
            TeamTrialIntent.Proceed currentState, TeamTrialState.Back it) {
        return scope.transitionTo(currentState, TeamTrialIntent.Cancelled.INSTANCE,
                TeamTrialEffect.ShowNextStep.INSTANCE);
    }
}
