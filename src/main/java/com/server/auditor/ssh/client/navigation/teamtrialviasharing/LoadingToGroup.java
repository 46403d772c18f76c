/*
 * Supplies the GroupCreated transition for Back: the machine moves to GroupSelected and emits
 * ShowIntro. Its handler routeGroupSharing sends ReturnToGroupSharing for group sharing, and
 * otherwise ReturnToHostWithGroup or ReturnToHostWithoutGroup depending on whether groupId is -1.
 * GroupSelected's table then matches that event.
 */
package com.server.auditor.ssh.client.navigation.teamtrialviasharing;

import com.tinder.StateMachine;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

final class LoadingToGroup extends Lambda<StateMachine.Graph.State.TransitionTo<? extends TeamTrialIntent, ? extends TeamTrialEffect>>
        implements Function2<TeamTrialIntent.GroupCreated, TeamTrialState.Back,
        StateMachine.Graph.State.TransitionTo<? extends TeamTrialIntent, ? extends TeamTrialEffect>> {
    LoadingToGroup(StateMachine.GraphBuilder.StateDefinitionBuilder scope) {
        super(2);
        this.scope = scope;
    }

    final StateMachine.GraphBuilder.StateDefinitionBuilder scope;

    @Override
    public final StateMachine.Graph.State.TransitionTo<TeamTrialIntent, TeamTrialEffect> invoke(
            TeamTrialIntent.GroupCreated currentState, TeamTrialState.Back it) {
        return scope.transitionTo(currentState, TeamTrialIntent.GroupSelected.INSTANCE,
                TeamTrialEffect.ShowIntro.INSTANCE);
    }
}
