/*
 * Supplies the PasswordEntered transition for ConnectionLost, the event onContinue sends: the
 * machine moves to Refreshed and emits ShowInvalidEmail, which the presenter handles by calling
 * showOfflineScreen. Refreshed accepts only Retry, Cancel and Back, which lead back to
 * PasswordEntered, to a cancel, or to the login check.
 */
package com.server.auditor.ssh.client.navigation.teamtrialviasharing;

import com.tinder.StateMachine;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

final class ConfirmToFinish extends Lambda<StateMachine.Graph.State.TransitionTo<? extends TeamTrialIntent, ? extends TeamTrialEffect>>
        implements Function2<TeamTrialIntent.PasswordEntered, TeamTrialState.ConnectionLost,
        StateMachine.Graph.State.TransitionTo<? extends TeamTrialIntent, ? extends TeamTrialEffect>> {
    ConfirmToFinish(StateMachine.GraphBuilder.StateDefinitionBuilder scope) {
        super(2);
        this.scope = scope;
    }

    final StateMachine.GraphBuilder.StateDefinitionBuilder scope;

    @Override
    public final StateMachine.Graph.State.TransitionTo<TeamTrialIntent, TeamTrialEffect> invoke(
            TeamTrialIntent.PasswordEntered currentState, TeamTrialState.ConnectionLost it) {
        return scope.transitionTo(currentState, TeamTrialIntent.Refreshed.INSTANCE,
                TeamTrialEffect.ShowInvalidEmail.INSTANCE);
    }
}
