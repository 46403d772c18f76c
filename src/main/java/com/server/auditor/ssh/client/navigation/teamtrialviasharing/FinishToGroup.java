/*
 * Supplies the Refreshed transition for Back: the machine moves to Submitted and emits Close. The
 * presenter answers Close with checkTrialState, and its event is matched in Submitted, so a
 * logged-in user lands in GroupCreated with the existing-account screen and a logged-out user
 * lands in GroupSelected with the new-account screen.
 */
package com.server.auditor.ssh.client.navigation.teamtrialviasharing;

import com.tinder.StateMachine;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

final class FinishToGroup extends Lambda<StateMachine.Graph.State.TransitionTo<? extends TeamTrialIntent, ? extends TeamTrialEffect>>
        implements Function2<TeamTrialIntent.Refreshed, TeamTrialState.Back,
        StateMachine.Graph.State.TransitionTo<? extends TeamTrialIntent, ? extends TeamTrialEffect>> {
    FinishToGroup(StateMachine.GraphBuilder.StateDefinitionBuilder scope) {
        super(2);
        this.scope = scope;
    }

    final StateMachine.GraphBuilder.StateDefinitionBuilder scope;

    @Override
    public final StateMachine.Graph.State.TransitionTo<TeamTrialIntent, TeamTrialEffect> invoke(
            TeamTrialIntent.Refreshed currentState, TeamTrialState.Back it) {
        return scope.transitionTo(currentState, TeamTrialIntent.Submitted.INSTANCE, TeamTrialEffect.Close.INSTANCE);
    }
}
