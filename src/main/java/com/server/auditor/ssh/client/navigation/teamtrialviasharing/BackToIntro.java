/*
 * Supplies the GroupSelected transition for GroupReady: the machine moves to PasswordEntered and
 * emits ShowPasswordRequirement, which the presenter handles by calling startTeamCreation.
 * GroupReady comes from onSubmit when a group id is still set, or from the success callback of
 * createGroupAndShare once the new group's id has been stored.
 */
package com.server.auditor.ssh.client.navigation.teamtrialviasharing;

import com.tinder.StateMachine;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

final class BackToIntro extends Lambda<StateMachine.Graph.State.TransitionTo<? extends TeamTrialIntent, ? extends TeamTrialEffect>>
        implements Function2<TeamTrialIntent.GroupSelected, TeamTrialState.GroupReady,
        StateMachine.Graph.State.TransitionTo<? extends TeamTrialIntent, ? extends TeamTrialEffect>> {
    BackToIntro(StateMachine.GraphBuilder.StateDefinitionBuilder scope) {
        super(2);
        this.scope = scope;
    }

    final StateMachine.GraphBuilder.StateDefinitionBuilder scope;

    @Override
    public final StateMachine.Graph.State.TransitionTo<TeamTrialIntent, TeamTrialEffect> invoke(
            TeamTrialIntent.GroupSelected currentState, TeamTrialState.GroupReady it) {
        return scope.transitionTo(currentState, TeamTrialIntent.PasswordEntered.INSTANCE,
                TeamTrialEffect.ShowPasswordRequirement.INSTANCE);
    }
}
