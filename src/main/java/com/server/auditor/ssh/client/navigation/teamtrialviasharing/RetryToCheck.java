/*
 * routeTrialCheck checks login before it looks at hasTeam, so a logged-out user gets here whatever
 * the team state is. PasswordEntered and Submitted register NotLoggedIn with this same target and
 * effect, and from GroupSelected onSubmit leads on to PasswordEntered once a group id is
 * available.
 */
package com.server.auditor.ssh.client.navigation.teamtrialviasharing;

import com.tinder.StateMachine;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

/**
 * Not logged in: moves to GroupSelected with ShowLoading, which calls
 * showCreateTeamWithNewAccountScreen and markCreateTeamShown.
 */
final class RetryToCheck extends Lambda<StateMachine.Graph.State.TransitionTo<? extends TeamTrialIntent, ? extends TeamTrialEffect>>
        implements Function2<TeamTrialIntent.EmailEntered, TeamTrialState.NotLoggedIn,
        StateMachine.Graph.State.TransitionTo<? extends TeamTrialIntent, ? extends TeamTrialEffect>> {
    RetryToCheck(StateMachine.GraphBuilder.StateDefinitionBuilder scope) {
        super(2);
        this.scope = scope;
    }

    final StateMachine.GraphBuilder.StateDefinitionBuilder scope;

    @Override
    public final StateMachine.Graph.State.TransitionTo<TeamTrialIntent, TeamTrialEffect> invoke(
            TeamTrialIntent.EmailEntered currentState, TeamTrialState.NotLoggedIn it) {
        return scope.transitionTo(currentState, TeamTrialIntent.GroupSelected.INSTANCE,
                TeamTrialEffect.ShowLoading.INSTANCE);
    }
}
