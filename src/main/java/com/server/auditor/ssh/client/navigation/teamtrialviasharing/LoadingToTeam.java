/*
 * Supplies the GroupCreated transition for GroupReady: the machine moves to PasswordEntered and
 * emits ShowPasswordRequirement, which makes the presenter call startTeamCreation. The presenter
 * sends GroupReady from onSubmit when groupId is still set after resetGroupIdIfNeeded, or from
 * createGroupAndShare's success callback once the new group's id is in groupId.
 */
package com.server.auditor.ssh.client.navigation.teamtrialviasharing;

import com.tinder.StateMachine;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

final class LoadingToTeam extends Lambda<StateMachine.Graph.State.TransitionTo<? extends TeamTrialIntent, ? extends TeamTrialEffect>>
        implements Function2<TeamTrialIntent.GroupCreated, TeamTrialState.GroupReady,
        StateMachine.Graph.State.TransitionTo<? extends TeamTrialIntent, ? extends TeamTrialEffect>> {
    LoadingToTeam(StateMachine.GraphBuilder.StateDefinitionBuilder scope) {
        super(2);
        this.scope = scope;
    }

    final StateMachine.GraphBuilder.StateDefinitionBuilder scope;

    @Override
    public final StateMachine.Graph.State.TransitionTo<TeamTrialIntent, TeamTrialEffect> invoke(
            TeamTrialIntent.GroupCreated currentState, TeamTrialState.GroupReady it) {
        return scope.transitionTo(currentState, TeamTrialIntent.PasswordEntered.INSTANCE,
                TeamTrialEffect.ShowPasswordRequirement.INSTANCE);
    }
}
