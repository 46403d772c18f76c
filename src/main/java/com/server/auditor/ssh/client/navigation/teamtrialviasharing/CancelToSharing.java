/*
 * Supplies the Finished transition for Back: like Done, it moves to Dismissed with ShowSuccess, so
 * going back after the team-created screen still ends the flow through finishWithSuccess(groupId)
 * and not through finishWithCancel. CancelSteps registers it next to CancelToEmail.
 */
package com.server.auditor.ssh.client.navigation.teamtrialviasharing;

import com.tinder.StateMachine;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

final class CancelToSharing extends Lambda<StateMachine.Graph.State.TransitionTo<? extends TeamTrialIntent, ? extends TeamTrialEffect>>
        implements Function2<TeamTrialIntent.Finished, TeamTrialState.Back,
        StateMachine.Graph.State.TransitionTo<? extends TeamTrialIntent, ? extends TeamTrialEffect>> {
    CancelToSharing(StateMachine.GraphBuilder.StateDefinitionBuilder scope) {
        super(2);
        this.scope = scope;
    }

    final StateMachine.GraphBuilder.StateDefinitionBuilder scope;

    @Override
    public final StateMachine.Graph.State.TransitionTo<TeamTrialIntent, TeamTrialEffect> invoke(
            TeamTrialIntent.Finished currentState, TeamTrialState.Back it) {
        return scope.transitionTo(currentState, TeamTrialIntent.Dismissed.INSTANCE,
                TeamTrialEffect.ShowSuccess.INSTANCE);
    }
}
