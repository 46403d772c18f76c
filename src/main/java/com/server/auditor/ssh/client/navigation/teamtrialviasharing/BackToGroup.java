/*
 * Supplies the GroupSelected transition for Back: the state stays GroupSelected and
 * ShowGroupSelection is emitted. The presenter answers that effect with restoreSavedGroup, which
 * sends one of the ReturnTo events at once, so the screen the user sees comes from that follow-up
 * transition.
 */
package com.server.auditor.ssh.client.navigation.teamtrialviasharing;

import com.tinder.StateMachine;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

final class BackToGroup extends Lambda<StateMachine.Graph.State.TransitionTo<? extends TeamTrialIntent, ? extends TeamTrialEffect>>
        implements Function2<TeamTrialIntent.GroupSelected, TeamTrialState.Back,
        StateMachine.Graph.State.TransitionTo<? extends TeamTrialIntent, ? extends TeamTrialEffect>> {
    BackToGroup(StateMachine.GraphBuilder.StateDefinitionBuilder scope) {
        super(2);
        this.scope = scope;
    }

    final StateMachine.GraphBuilder.StateDefinitionBuilder scope;

    @Override
    public final StateMachine.Graph.State.TransitionTo<TeamTrialIntent, TeamTrialEffect> invoke(
            TeamTrialIntent.GroupSelected currentState, TeamTrialState.Back it) {
        // currentState serves only as the receiver of transitionTo; the target and the effect are
        // fixed.
        return scope.transitionTo(currentState, TeamTrialIntent.GroupSelected.INSTANCE,
                TeamTrialEffect.ShowGroupSelection.INSTANCE);
    }
}
