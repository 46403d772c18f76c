/*
 * Supplies the Proceed transition for HostWithGroup, which routeSharingType sends for a host share
 * when groupId is set, after copying it into savedGroupId. The machine moves to EmailEntered and
 * emits ShowNameStep, so the presenter shows the host-with-group screen and calls markStepShown.
 */
package com.server.auditor.ssh.client.navigation.teamtrialviasharing;

import com.tinder.StateMachine;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

final class ProceedToPassword extends Lambda<StateMachine.Graph.State.TransitionTo<? extends TeamTrialIntent, ? extends TeamTrialEffect>>
        implements Function2<TeamTrialIntent.Proceed, TeamTrialState.HostWithGroup,
        StateMachine.Graph.State.TransitionTo<? extends TeamTrialIntent, ? extends TeamTrialEffect>> {
    ProceedToPassword(StateMachine.GraphBuilder.StateDefinitionBuilder scope) {
        super(2);
        this.scope = scope;
    }

    final StateMachine.GraphBuilder.StateDefinitionBuilder scope;

    @Override
    public final StateMachine.Graph.State.TransitionTo<TeamTrialIntent, TeamTrialEffect> invoke(
            TeamTrialIntent.Proceed currentState, TeamTrialState.HostWithGroup it) {
        return scope.transitionTo(currentState, TeamTrialIntent.EmailEntered.INSTANCE,
                TeamTrialEffect.ShowNameStep.INSTANCE);
    }
}
