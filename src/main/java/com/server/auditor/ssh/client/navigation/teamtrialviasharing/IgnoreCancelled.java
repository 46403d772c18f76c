/*
 * Makes Cancelled a final state: invoke registers no events, so every later store.transition call
 * in this state is not valid, and the presenter's effect handler, which acts only on valid
 * transitions, does nothing. Cancelled is entered only with ShowNextStep, whose handler has
 * already called finishWithCancel.
 */
package com.server.auditor.ssh.client.navigation.teamtrialviasharing;

import com.tinder.StateMachine;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class IgnoreCancelled extends Lambda<Unit> implements Function1<StateMachine.GraphBuilder
        <TeamTrialIntent, TeamTrialState, TeamTrialEffect>.StateDefinitionBuilder<TeamTrialIntent.Cancelled>, Unit> {
    static final IgnoreCancelled instance = new IgnoreCancelled();

    IgnoreCancelled() {
        super(1);
    }

    @Override
    public Unit invoke(StateMachine.GraphBuilder<TeamTrialIntent, TeamTrialState,
            TeamTrialEffect>.StateDefinitionBuilder<TeamTrialIntent.Cancelled> receiver) {
        // No transitions leave this state
        return Unit.INSTANCE;
    }
}
