/*
 * Supplies the PasswordEntered transition for CreationFailed, the event onTrialInfo sends: the
 * machine moves to Submitted and emits ShowTrialWarning, which the presenter handles by calling
 * showErrorScreen. Submitted accepts Retry to return to PasswordEntered, Cancel to finish with a
 * cancel, and Back, which checks the login state again through checkTrialState.
 */
package com.server.auditor.ssh.client.navigation.teamtrialviasharing;

import com.tinder.StateMachine;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

final class ConfirmToSuccess extends Lambda<StateMachine.Graph.State.TransitionTo<? extends TeamTrialIntent, ? extends TeamTrialEffect>>
        implements Function2<TeamTrialIntent.PasswordEntered, TeamTrialState.CreationFailed,
        StateMachine.Graph.State.TransitionTo<? extends TeamTrialIntent, ? extends TeamTrialEffect>> {
    ConfirmToSuccess(StateMachine.GraphBuilder.StateDefinitionBuilder scope) {
        super(2);
        this.scope = scope;
    }

    final StateMachine.GraphBuilder.StateDefinitionBuilder scope;

    @Override
    public final StateMachine.Graph.State.TransitionTo<TeamTrialIntent, TeamTrialEffect> invoke(
            TeamTrialIntent.PasswordEntered currentState, TeamTrialState.CreationFailed it) {
        return scope.transitionTo(currentState, TeamTrialIntent.Submitted.INSTANCE,
                TeamTrialEffect.ShowTrialWarning.INSTANCE);
    }
}
