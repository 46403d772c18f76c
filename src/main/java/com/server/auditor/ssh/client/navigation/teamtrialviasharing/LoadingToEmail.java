/*
 * Supplies the GroupCreated transition for ReturnToHostWithoutGroup: the machine moves to
 * EmailEntered and emits ShowEmailStep, which the presenter handles with
 * showHostWithoutGroupSharingScreen and markStepShown. It matches BackToEmail, so this event ends
 * the same way whether the machine is in GroupSelected or in GroupCreated.
 */
package com.server.auditor.ssh.client.navigation.teamtrialviasharing;

import com.tinder.StateMachine;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

final class LoadingToEmail extends Lambda<StateMachine.Graph.State.TransitionTo<? extends TeamTrialIntent, ? extends TeamTrialEffect>>
        implements Function2<TeamTrialIntent.GroupCreated, TeamTrialState.ReturnToHostWithoutGroup,
        StateMachine.Graph.State.TransitionTo<? extends TeamTrialIntent, ? extends TeamTrialEffect>> {
    LoadingToEmail(StateMachine.GraphBuilder.StateDefinitionBuilder scope) {
        super(2);
        this.scope = scope;
    }

    final StateMachine.GraphBuilder.StateDefinitionBuilder scope;

    @Override
    public final StateMachine.Graph.State.TransitionTo<TeamTrialIntent, TeamTrialEffect> invoke(
            TeamTrialIntent.GroupCreated currentState, TeamTrialState.ReturnToHostWithoutGroup it) {
        return scope.transitionTo(currentState, TeamTrialIntent.EmailEntered.INSTANCE,
                TeamTrialEffect.ShowEmailStep.INSTANCE);
    }
}
