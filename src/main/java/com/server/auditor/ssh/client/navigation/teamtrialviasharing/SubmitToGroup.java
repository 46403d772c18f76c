/*
 * Supplies the Submitted transition for Back: the state stays Submitted and Close is emitted,
 * whose handler checkTrialState sends LoggedIn or NotLoggedIn at once. Both are matched in
 * Submitted, so a single onBack call ends in GroupCreated or in GroupSelected depending on the
 * stored login state.
 */
package com.server.auditor.ssh.client.navigation.teamtrialviasharing;

import com.tinder.StateMachine;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

final class SubmitToGroup extends Lambda<StateMachine.Graph.State.TransitionTo<? extends TeamTrialIntent, ? extends TeamTrialEffect>>
        implements Function2<TeamTrialIntent.Submitted, TeamTrialState.Back,
        StateMachine.Graph.State.TransitionTo<? extends TeamTrialIntent, ? extends TeamTrialEffect>> {
    SubmitToGroup(StateMachine.GraphBuilder.StateDefinitionBuilder scope) {
        super(2);
        this.scope = scope;
    }

    final StateMachine.GraphBuilder.StateDefinitionBuilder scope;

    @Override
    public final StateMachine.Graph.State.TransitionTo<TeamTrialIntent, TeamTrialEffect> invoke(
            TeamTrialIntent.Submitted currentState, TeamTrialState.Back it) {
        return scope.transitionTo(currentState, TeamTrialIntent.Submitted.INSTANCE, TeamTrialEffect.Close.INSTANCE);
    }
}
