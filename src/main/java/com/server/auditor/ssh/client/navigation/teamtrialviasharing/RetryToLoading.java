/*
 * Within routeTrialCheck, LoggedIn is sent only after the login check passes and the storage
 * reports no team; a user who already has a team gets HasTeam and finishes. From GroupCreated,
 * onSubmit continues to PasswordEntered and onBack goes through routeGroupSharing.
 */
package com.server.auditor.ssh.client.navigation.teamtrialviasharing;

import com.tinder.StateMachine;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

/**
 * Logged in without a team: moves to GroupCreated with HideLoading, which calls
 * showCreateTeamWithExistingAccountScreen and markCreateTeamShown.
 */
final class RetryToLoading extends Lambda<StateMachine.Graph.State.TransitionTo<? extends TeamTrialIntent, ? extends TeamTrialEffect>>
        implements Function2<TeamTrialIntent.EmailEntered, TeamTrialState.LoggedIn,
        StateMachine.Graph.State.TransitionTo<? extends TeamTrialIntent, ? extends TeamTrialEffect>> {
    RetryToLoading(StateMachine.GraphBuilder.StateDefinitionBuilder scope) {
        super(2);
        this.scope = scope;
    }

    final StateMachine.GraphBuilder.StateDefinitionBuilder scope;

    @Override
    public final StateMachine.Graph.State.TransitionTo<TeamTrialIntent, TeamTrialEffect> invoke(
            TeamTrialIntent.EmailEntered currentState, TeamTrialState.LoggedIn it) {
        return scope.transitionTo(currentState, TeamTrialIntent.GroupCreated.INSTANCE,
                TeamTrialEffect.HideLoading.INSTANCE);
    }
}
