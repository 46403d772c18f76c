/*
 * Supplies the EmailEntered transition for Confirm, the event onShowPasswordHint sends: the state
 * stays EmailEntered and ShowHostSharing is emitted. Its handler routeTrialCheck then sends
 * NotLoggedIn, HasTeam or LoggedIn depending on login and team state, and that follow-up decides
 * the screen.
 */
package com.server.auditor.ssh.client.navigation.teamtrialviasharing;

import com.tinder.StateMachine;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

final class RetryToIntro extends Lambda<StateMachine.Graph.State.TransitionTo<? extends TeamTrialIntent, ? extends TeamTrialEffect>>
        implements Function2<TeamTrialIntent.EmailEntered, TeamTrialState.Confirm,
        StateMachine.Graph.State.TransitionTo<? extends TeamTrialIntent, ? extends TeamTrialEffect>> {
    RetryToIntro(StateMachine.GraphBuilder.StateDefinitionBuilder scope) {
        super(2);
        this.scope = scope;
    }

    final StateMachine.GraphBuilder.StateDefinitionBuilder scope;

    @Override
    public final StateMachine.Graph.State.TransitionTo<TeamTrialIntent, TeamTrialEffect> invoke(
            TeamTrialIntent.EmailEntered currentState, TeamTrialState.Confirm it) {
        return scope.transitionTo(currentState, TeamTrialIntent.EmailEntered.INSTANCE,
                TeamTrialEffect.ShowHostSharing.INSTANCE);
    }
}
