/*
 * Supplies the Refreshed transition for Retry, the event onRetry sends: the machine moves back to
 * PasswordEntered and emits ShowError, which the presenter handles by calling
 * loadAndStartPresenter on the view. PasswordEntered then accepts its five outcome events again,
 * such as TeamCreated or CreationFailed.
 */
package com.server.auditor.ssh.client.navigation.teamtrialviasharing;

import com.tinder.StateMachine;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

final class FinishToTeam extends Lambda<StateMachine.Graph.State.TransitionTo<? extends TeamTrialIntent, ? extends TeamTrialEffect>>
        implements Function2<TeamTrialIntent.Refreshed, TeamTrialState.Retry,
        StateMachine.Graph.State.TransitionTo<? extends TeamTrialIntent, ? extends TeamTrialEffect>> {
    FinishToTeam(StateMachine.GraphBuilder.StateDefinitionBuilder scope) {
        super(2);
        this.scope = scope;
    }

    final StateMachine.GraphBuilder.StateDefinitionBuilder scope;

    @Override
    public final StateMachine.Graph.State.TransitionTo<TeamTrialIntent, TeamTrialEffect> invoke(
            TeamTrialIntent.Refreshed currentState, TeamTrialState.Retry it) {
        return scope.transitionTo(currentState, TeamTrialIntent.PasswordEntered.INSTANCE,
                TeamTrialEffect.ShowError.INSTANCE);
    }
}
