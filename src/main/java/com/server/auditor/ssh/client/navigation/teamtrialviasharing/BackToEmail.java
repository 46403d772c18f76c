/*
 * Supplies the GroupSelected transition for ReturnToHostWithoutGroup: the machine moves to
 * EmailEntered and emits ShowEmailStep, which the presenter handles with
 * showHostWithoutGroupSharingScreen and markStepShown. restoreSavedGroup sends this event for a
 * host share that has neither a current nor a saved group id.
 */
package com.server.auditor.ssh.client.navigation.teamtrialviasharing;

import com.tinder.StateMachine;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

final class BackToEmail extends Lambda<StateMachine.Graph.State.TransitionTo<? extends TeamTrialIntent, ? extends TeamTrialEffect>>
        implements Function2<TeamTrialIntent.GroupSelected, TeamTrialState.ReturnToHostWithoutGroup,
        StateMachine.Graph.State.TransitionTo<? extends TeamTrialIntent, ? extends TeamTrialEffect>> {
    BackToEmail(StateMachine.GraphBuilder.StateDefinitionBuilder scope) {
        super(2);
        this.scope = scope;
    }

    /**
     * The builder this transition was registered on; transitionTo is called through it.
     */
    final StateMachine.GraphBuilder.StateDefinitionBuilder scope;

    @Override
    public final StateMachine.Graph.State.TransitionTo<TeamTrialIntent, TeamTrialEffect> invoke(
            TeamTrialIntent.GroupSelected currentState, TeamTrialState.ReturnToHostWithoutGroup it) {
        return scope.transitionTo(currentState, TeamTrialIntent.EmailEntered.INSTANCE,
                TeamTrialEffect.ShowEmailStep.INSTANCE);
    }
}
