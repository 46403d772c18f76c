/*
 * Supplies the Proceed transition for HostWithoutGroup, which routeSharingType sends for a host
 * share when groupId is -1, after clearing hasSavedGroupId. The machine moves to EmailEntered and
 * emits ShowEmailStep, so the view shows the host-without-group screen and markStepShown is
 * called.
 */
package com.server.auditor.ssh.client.navigation.teamtrialviasharing;

import com.tinder.StateMachine;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

final class ProceedToEmail extends Lambda<StateMachine.Graph.State.TransitionTo<? extends TeamTrialIntent, ? extends TeamTrialEffect>>
        implements Function2<TeamTrialIntent.Proceed, TeamTrialState.HostWithoutGroup,
        StateMachine.Graph.State.TransitionTo<? extends TeamTrialIntent, ? extends TeamTrialEffect>> {
    ProceedToEmail(StateMachine.GraphBuilder.StateDefinitionBuilder scope) {
        super(2);
        this.scope = scope;
    }

    final StateMachine.GraphBuilder.StateDefinitionBuilder scope;

    @Override
    public final StateMachine.Graph.State.TransitionTo<TeamTrialIntent, TeamTrialEffect> invoke(
            TeamTrialIntent.Proceed currentState, TeamTrialState.HostWithoutGroup it) {
        return scope.transitionTo(currentState, TeamTrialIntent.EmailEntered.INSTANCE,
                TeamTrialEffect.ShowEmailStep.INSTANCE);
    }
}
