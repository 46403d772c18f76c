/*
 * Supplies the EmailEntered transition for Back: the machine moves to Proceed and emits
 * ShowPasswordEntry, which makes the presenter call showOnBoardingScreen without touching
 * teamName. Back in Proceed, onLoginRequired runs routeSharingType again, while a further onBack
 * ends the flow with finishWithCancel.
 */
package com.server.auditor.ssh.client.navigation.teamtrialviasharing;

import com.tinder.StateMachine;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

final class RetryToError extends Lambda<StateMachine.Graph.State.TransitionTo<? extends TeamTrialIntent, ? extends TeamTrialEffect>>
        implements Function2<TeamTrialIntent.EmailEntered, TeamTrialState.Back,
        StateMachine.Graph.State.TransitionTo<? extends TeamTrialIntent, ? extends TeamTrialEffect>> {
    RetryToError(StateMachine.GraphBuilder.StateDefinitionBuilder scope) {
        super(2);
        this.scope = scope;
    }

    final StateMachine.GraphBuilder.StateDefinitionBuilder scope;

    @Override
    public final StateMachine.Graph.State.TransitionTo<TeamTrialIntent, TeamTrialEffect> invoke(
            TeamTrialIntent.EmailEntered currentState, TeamTrialState.Back it) {
        return scope.transitionTo(currentState, TeamTrialIntent.Proceed.INSTANCE,
                TeamTrialEffect.ShowPasswordEntry.INSTANCE);
    }
}
