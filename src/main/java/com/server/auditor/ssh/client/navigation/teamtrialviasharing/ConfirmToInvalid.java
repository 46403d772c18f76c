/*
 * Supplies the PasswordEntered transition for TeamCreated, the event onDone sends: the machine
 * moves to Finished and emits ShowFinalStep, which the presenter handles with
 * showTeamSuccessfullyCreatedScreen followed by markFinished. Finished then accepts only Done and
 * Back, and both end the flow with finishWithSuccess.
 */
package com.server.auditor.ssh.client.navigation.teamtrialviasharing;

import com.tinder.StateMachine;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

final class ConfirmToInvalid extends Lambda<StateMachine.Graph.State.TransitionTo<? extends TeamTrialIntent, ? extends TeamTrialEffect>>
        implements Function2<TeamTrialIntent.PasswordEntered, TeamTrialState.TeamCreated,
        StateMachine.Graph.State.TransitionTo<? extends TeamTrialIntent, ? extends TeamTrialEffect>> {
    ConfirmToInvalid(StateMachine.GraphBuilder.StateDefinitionBuilder scope) {
        super(2);
        this.scope = scope;
    }

    final StateMachine.GraphBuilder.StateDefinitionBuilder scope;

    @Override
    public final StateMachine.Graph.State.TransitionTo<TeamTrialIntent, TeamTrialEffect> invoke(
            TeamTrialIntent.PasswordEntered currentState, TeamTrialState.TeamCreated it) {
        return scope.transitionTo(currentState, TeamTrialIntent.Finished.INSTANCE,
                TeamTrialEffect.ShowFinalStep.INSTANCE);
    }
}
