/*
 * Supplies the PasswordEntered transition for NotLoggedIn: the machine moves to GroupSelected and
 * emits ShowLoading, so the presenter shows the create-team screen for a new account and calls
 * markCreateTeamShown. In GroupSelected a later Back runs restoreSavedGroup, and a later
 * GroupReady returns to PasswordEntered.
 */
package com.server.auditor.ssh.client.navigation.teamtrialviasharing;

import com.tinder.StateMachine;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

final class ConfirmToReview extends Lambda<StateMachine.Graph.State.TransitionTo<? extends TeamTrialIntent, ? extends TeamTrialEffect>>
        implements Function2<TeamTrialIntent.PasswordEntered, TeamTrialState.NotLoggedIn,
        StateMachine.Graph.State.TransitionTo<? extends TeamTrialIntent, ? extends TeamTrialEffect>> {
    ConfirmToReview(StateMachine.GraphBuilder.StateDefinitionBuilder scope) {
        super(2);
        this.scope = scope;
    }

    final StateMachine.GraphBuilder.StateDefinitionBuilder scope;

    @Override
    public final StateMachine.Graph.State.TransitionTo<TeamTrialIntent, TeamTrialEffect> invoke(
            TeamTrialIntent.PasswordEntered currentState, TeamTrialState.NotLoggedIn it) {
        return scope.transitionTo(currentState, TeamTrialIntent.GroupSelected.INSTANCE,
                TeamTrialEffect.ShowLoading.INSTANCE);
    }
}
