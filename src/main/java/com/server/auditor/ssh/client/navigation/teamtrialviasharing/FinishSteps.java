/*
 * Lists the three events accepted in Refreshed, the state entered together with the offline
 * screen. Retry returns to PasswordEntered with ShowError, and Cancel ends the flow through
 * Cancelled and finishWithCancel. Back moves to Submitted with Close, whose handler
 * checkTrialState sends LoggedIn or NotLoggedIn at once. Submitted handles these three events with
 * the same targets and effects.
 */
package com.server.auditor.ssh.client.navigation.teamtrialviasharing;

import com.tinder.StateMachine;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class FinishSteps extends Lambda<Unit> implements Function1<StateMachine.GraphBuilder
        <TeamTrialIntent, TeamTrialState, TeamTrialEffect>.StateDefinitionBuilder<TeamTrialIntent.Refreshed>, Unit> {

    static final FinishSteps instance = new FinishSteps();

    FinishSteps() {
        super(1);
    }

    @Override
    public Unit invoke(StateMachine.GraphBuilder<TeamTrialIntent, TeamTrialState,
            TeamTrialEffect>.StateDefinitionBuilder<TeamTrialIntent.Refreshed> receiver) {

        receiver.on(StateMachine.Matcher.Companion.any(TeamTrialState.Retry.class),
                new FinishToTeam(receiver));

        receiver.on(StateMachine.Matcher.Companion.any(TeamTrialState.Cancel.class),
                new FinishToSharing(receiver));

        receiver.on(StateMachine.Matcher.Companion.any(TeamTrialState.Back.class),
                new FinishToGroup(receiver));

        return Unit.INSTANCE;
    }
}
