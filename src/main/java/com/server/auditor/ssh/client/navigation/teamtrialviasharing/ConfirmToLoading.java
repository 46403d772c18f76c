/*
 * Supplies the PasswordEntered transition for LoggedIn: the machine moves to GroupCreated and
 * emits HideLoading, so the presenter shows the create-team screen for an existing account and
 * calls markCreateTeamShown. LoggedIn in EmailEntered and Submitted, and GroupSharingLoggedIn in
 * Proceed, use this same target and effect.
 */
package com.server.auditor.ssh.client.navigation.teamtrialviasharing;

import com.tinder.StateMachine;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

final class ConfirmToLoading extends Lambda<StateMachine.Graph.State.TransitionTo<? extends TeamTrialIntent, ? extends TeamTrialEffect>>
        implements Function2<TeamTrialIntent.PasswordEntered, TeamTrialState.LoggedIn,
        StateMachine.Graph.State.TransitionTo<? extends TeamTrialIntent, ? extends TeamTrialEffect>> {
    ConfirmToLoading(StateMachine.GraphBuilder.StateDefinitionBuilder scope) {
        super(2);
        this.scope = scope;
    }

    final StateMachine.GraphBuilder.StateDefinitionBuilder scope;

    @Override
    public final StateMachine.Graph.State.TransitionTo<TeamTrialIntent, TeamTrialEffect> invoke(
            TeamTrialIntent.PasswordEntered currentState, TeamTrialState.LoggedIn it) {
        return scope.transitionTo(currentState, TeamTrialIntent.GroupCreated.INSTANCE,
                TeamTrialEffect.HideLoading.INSTANCE);
    }
}
