/*
 * Supplies the Submitted transition for LoggedIn, which checkTrialState sends after Close when the
 * storage reports a login. The machine moves to GroupCreated and emits HideLoading, so the
 * existing-account create-team screen appears and markCreateTeamShown is called; from there
 * onSubmit can send GroupReady.
 */
package com.server.auditor.ssh.client.navigation.teamtrialviasharing;

import com.tinder.StateMachine;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

final class SubmitToLoading extends Lambda<StateMachine.Graph.State.TransitionTo<? extends TeamTrialIntent, ? extends TeamTrialEffect>>
        implements Function2<TeamTrialIntent.Submitted, TeamTrialState.LoggedIn,
        StateMachine.Graph.State.TransitionTo<? extends TeamTrialIntent, ? extends TeamTrialEffect>> {
    SubmitToLoading(StateMachine.GraphBuilder.StateDefinitionBuilder scope) {
        super(2);
        this.scope = scope;
    }

    final StateMachine.GraphBuilder.StateDefinitionBuilder scope;

    @Override
    public final StateMachine.Graph.State.TransitionTo<TeamTrialIntent, TeamTrialEffect> invoke(
            TeamTrialIntent.Submitted currentState, TeamTrialState.LoggedIn it) {
        return scope.transitionTo(currentState, TeamTrialIntent.GroupCreated.INSTANCE,
                TeamTrialEffect.HideLoading.INSTANCE);
    }
}
