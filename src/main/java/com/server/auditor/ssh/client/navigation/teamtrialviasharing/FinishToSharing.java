/*
 * Supplies the Refreshed transition for Cancel, which both onCancel and onHostSelected send: the
 * machine moves to Cancelled and emits ShowNextStep, which makes the presenter call
 * finishWithCancel on the view. Cancelled registers no events, so the machine stays there
 * afterwards.
 */
package com.server.auditor.ssh.client.navigation.teamtrialviasharing;

import com.tinder.StateMachine;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

final class FinishToSharing extends Lambda<StateMachine.Graph.State.TransitionTo<? extends TeamTrialIntent, ? extends TeamTrialEffect>>
        implements Function2<TeamTrialIntent.Refreshed, TeamTrialState.Cancel,
        StateMachine.Graph.State.TransitionTo<? extends TeamTrialIntent, ? extends TeamTrialEffect>> {
    FinishToSharing(StateMachine.GraphBuilder.StateDefinitionBuilder scope) {
        super(2);
        this.scope = scope;
    }

    final StateMachine.GraphBuilder.StateDefinitionBuilder scope;

    @Override
    public final StateMachine.Graph.State.TransitionTo<TeamTrialIntent, TeamTrialEffect> invoke(
            TeamTrialIntent.Refreshed currentState, TeamTrialState.Cancel it) {
        return scope.transitionTo(currentState, TeamTrialIntent.Cancelled.INSTANCE, TeamTrialEffect.ShowNextStep.INSTANCE);
    }
}
