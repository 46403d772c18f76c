/*
 * routeSharingType sends GroupSharingNotLoggedIn only when sharingType is GROUP_SHARING and the
 * storage reports no login. In GroupSelected, GroupReady from onSubmit continues to
 * PasswordEntered. Back keeps the state and runs restoreSavedGroup, which for group sharing always
 * sends ReturnToGroupSharing and so returns to Proceed.
 */
package com.server.auditor.ssh.client.navigation.teamtrialviasharing;

import com.tinder.StateMachine;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

/**
 * Group sharing while logged out: moves to GroupSelected with ShowLoading, which calls
 * showCreateTeamWithNewAccountScreen and markCreateTeamShown.
 */
final class ProceedToSharing extends Lambda<StateMachine.Graph.State.TransitionTo<? extends TeamTrialIntent, ? extends TeamTrialEffect>>
        implements Function2<TeamTrialIntent.Proceed, TeamTrialState.GroupSharingNotLoggedIn,
        StateMachine.Graph.State.TransitionTo<? extends TeamTrialIntent, ? extends TeamTrialEffect>> {
    ProceedToSharing(StateMachine.GraphBuilder.StateDefinitionBuilder scope) {
        super(2);
        this.scope = scope;
    }

    final StateMachine.GraphBuilder.StateDefinitionBuilder scope;

    @Override
    public final StateMachine.Graph.State.TransitionTo<TeamTrialIntent, TeamTrialEffect> invoke(
            TeamTrialIntent.Proceed currentState, TeamTrialState.GroupSharingNotLoggedIn it) {
        return scope.transitionTo(currentState, TeamTrialIntent.GroupSelected.INSTANCE,
                TeamTrialEffect.ShowLoading.INSTANCE);
    }
}
