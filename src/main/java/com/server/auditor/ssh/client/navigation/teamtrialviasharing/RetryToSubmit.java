/*
 * Supplies the EmailEntered transition for HasTeam, which routeTrialCheck sends when the user is
 * logged in and already has a team. The machine moves to Dismissed and emits ShowSuccess, so the
 * view receives finishWithSuccess with the current groupId. Dismissed accepts no events, so the
 * flow ends here.
 */
package com.server.auditor.ssh.client.navigation.teamtrialviasharing;

import com.tinder.StateMachine;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

final class RetryToSubmit extends Lambda<StateMachine.Graph.State.TransitionTo<? extends TeamTrialIntent, ? extends TeamTrialEffect>>
        implements Function2<TeamTrialIntent.EmailEntered, TeamTrialState.HasTeam,
        StateMachine.Graph.State.TransitionTo<? extends TeamTrialIntent, ? extends TeamTrialEffect>> {
    RetryToSubmit(StateMachine.GraphBuilder.StateDefinitionBuilder scope) {
        super(2);
        this.scope = scope;
    }

    final StateMachine.GraphBuilder.StateDefinitionBuilder scope;

    @Override
    public final StateMachine.Graph.State.TransitionTo<TeamTrialIntent, TeamTrialEffect> invoke(
            TeamTrialIntent.EmailEntered currentState, TeamTrialState.HasTeam it) {
        return scope.transitionTo(currentState, TeamTrialIntent.Dismissed.INSTANCE,
                TeamTrialEffect.ShowSuccess.INSTANCE);
    }
}
