/*
 * Makes Dismissed a final state: invoke registers no events, so any later store.transition call in
 * this state is not valid and produces no effect. Dismissed is entered only with ShowSuccess,
 * whose handler has already called finishWithSuccess with groupId.
 */
package com.server.auditor.ssh.client.navigation.teamtrialviasharing;

import com.tinder.StateMachine;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class IgnoreDismissed extends Lambda<Unit> implements Function1<StateMachine.GraphBuilder
        <TeamTrialIntent, TeamTrialState, TeamTrialEffect>.StateDefinitionBuilder<TeamTrialIntent.Dismissed>, Unit> {
    static final IgnoreDismissed instance = new IgnoreDismissed();

    IgnoreDismissed() {
        super(1);
    }

    @Override
    public Unit invoke(StateMachine.GraphBuilder<TeamTrialIntent, TeamTrialState,
            TeamTrialEffect>.StateDefinitionBuilder<TeamTrialIntent.Dismissed> receiver) {
        // No transitions leave this state
        return Unit.INSTANCE;
    }
}
