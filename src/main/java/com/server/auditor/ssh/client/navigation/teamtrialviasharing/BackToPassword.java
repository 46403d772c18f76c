/*
 * Supplies the GroupSelected transition for ReturnToGroupSharing, which restoreSavedGroup and
 * routeGroupSharing send whenever sharingType is GROUP_SHARING. Moving to Proceed makes Next,
 * Cancel and Back valid again, so a later onLoginRequired sends Next and routeSharingType chooses
 * the next screen once more.
 */
package com.server.auditor.ssh.client.navigation.teamtrialviasharing;

import com.tinder.StateMachine;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

/**
 * Group sharing return: moves to Proceed with ShowPasswordEntry, which calls showOnBoardingScreen
 * without resetting teamName, unlike ShowEmptyName.
 */
final class BackToPassword extends Lambda<StateMachine.Graph.State.TransitionTo<? extends TeamTrialIntent, ? extends TeamTrialEffect>>
        implements Function2<TeamTrialIntent.GroupSelected, TeamTrialState.ReturnToGroupSharing,
        StateMachine.Graph.State.TransitionTo<? extends TeamTrialIntent, ? extends TeamTrialEffect>> {
    BackToPassword(StateMachine.GraphBuilder.StateDefinitionBuilder scope) {
        super(2);
        this.scope = scope;
    }

    final StateMachine.GraphBuilder.StateDefinitionBuilder scope;

    @Override
    public final StateMachine.Graph.State.TransitionTo<TeamTrialIntent, TeamTrialEffect> invoke(
            TeamTrialIntent.GroupSelected currentState, TeamTrialState.ReturnToGroupSharing it) {
        return scope.transitionTo(currentState, TeamTrialIntent.Proceed.INSTANCE,
                TeamTrialEffect.ShowPasswordEntry.INSTANCE);
    }
}
