/*
 * Supplies the GroupSelected transition for ReturnToHostWithGroup: the machine moves to
 * EmailEntered and emits ShowNameStep, which the presenter turns into
 * showHostWithGroupSharingScreen and markStepShown. restoreSavedGroup sends this event for a host
 * share when groupId is set, or after it has copied savedGroupId back into groupId.
 */
package com.server.auditor.ssh.client.navigation.teamtrialviasharing;

import com.tinder.StateMachine;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

final class BackToReview extends Lambda<StateMachine.Graph.State.TransitionTo<? extends TeamTrialIntent, ? extends TeamTrialEffect>>
        implements Function2<TeamTrialIntent.GroupSelected, TeamTrialState.ReturnToHostWithGroup,
        StateMachine.Graph.State.TransitionTo<? extends TeamTrialIntent, ? extends TeamTrialEffect>> {
    BackToReview(StateMachine.GraphBuilder.StateDefinitionBuilder scope) {
        super(2);
        this.scope = scope;
    }

    final StateMachine.GraphBuilder.StateDefinitionBuilder scope;

    @Override
    public final StateMachine.Graph.State.TransitionTo<TeamTrialIntent, TeamTrialEffect> invoke(
            TeamTrialIntent.GroupSelected currentState, TeamTrialState.ReturnToHostWithGroup it) {
        return scope.transitionTo(currentState, TeamTrialIntent.EmailEntered.INSTANCE,
                TeamTrialEffect.ShowNameStep.INSTANCE);
    }
}
