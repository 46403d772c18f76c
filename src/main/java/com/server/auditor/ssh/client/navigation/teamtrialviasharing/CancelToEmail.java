/*
 * Supplies the Finished transition for Done, the event onDismiss sends: the machine moves to
 * Dismissed and emits ShowSuccess, which makes the presenter call finishWithSuccess with groupId.
 * Dismissed registers no events, so after this none of the presenter's event methods change the
 * machine's state.
 */
package com.server.auditor.ssh.client.navigation.teamtrialviasharing;

import com.tinder.StateMachine;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

final class CancelToEmail extends Lambda<StateMachine.Graph.State.TransitionTo<? extends TeamTrialIntent, ? extends TeamTrialEffect>>
        implements Function2<TeamTrialIntent.Finished, TeamTrialState.Done,
        StateMachine.Graph.State.TransitionTo<? extends TeamTrialIntent, ? extends TeamTrialEffect>> {
    CancelToEmail(StateMachine.GraphBuilder.StateDefinitionBuilder scope) {
        super(2);
        this.scope = scope;
    }

    final StateMachine.GraphBuilder.StateDefinitionBuilder scope;

    @Override
    public final StateMachine.Graph.State.TransitionTo<TeamTrialIntent, TeamTrialEffect> invoke(
            TeamTrialIntent.Finished currentState, TeamTrialState.Done it) {
        return scope.transitionTo(currentState, TeamTrialIntent.Dismissed.INSTANCE,
                TeamTrialEffect.ShowSuccess.INSTANCE);
    }
}
