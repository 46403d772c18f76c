/*
 * routeSharingType sends GroupSharingLoggedIn only when sharingType is GROUP_SHARING and the
 * storage reports a login. In GroupCreated the user can submit, which either sends GroupReady or
 * first creates the group, or go back, which runs routeGroupSharing and, for group sharing,
 * returns to Proceed.
 */
package com.server.auditor.ssh.client.navigation.teamtrialviasharing;

import com.tinder.StateMachine;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

/**
 * Group sharing while logged in: moves to GroupCreated with HideLoading, which calls
 * showCreateTeamWithExistingAccountScreen and markCreateTeamShown.
 */
final class ProceedToReview extends Lambda<StateMachine.Graph.State.TransitionTo<? extends TeamTrialIntent, ? extends TeamTrialEffect>>
        implements Function2<TeamTrialIntent.Proceed, TeamTrialState.GroupSharingLoggedIn,
        StateMachine.Graph.State.TransitionTo<? extends TeamTrialIntent, ? extends TeamTrialEffect>> {
    ProceedToReview(StateMachine.GraphBuilder.StateDefinitionBuilder scope) {
        super(2);
        this.scope = scope;
    }

    final StateMachine.GraphBuilder.StateDefinitionBuilder scope;

    @Override
    public final StateMachine.Graph.State.TransitionTo<TeamTrialIntent, TeamTrialEffect> invoke(
            TeamTrialIntent.Proceed currentState, TeamTrialState.GroupSharingLoggedIn it) {
        return scope.transitionTo(currentState, TeamTrialIntent.GroupCreated.INSTANCE,
                TeamTrialEffect.HideLoading.INSTANCE);
    }
}
