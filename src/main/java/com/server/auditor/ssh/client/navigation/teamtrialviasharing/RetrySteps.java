/*
 * Lists the events accepted in EmailEntered, the state entered with either host sharing screen or,
 * on Confirm, with ShowHostSharing. Confirm, sent by onShowPasswordHint, loops back so that
 * routeTrialCheck can send NotLoggedIn, HasTeam or LoggedIn, all three registered here. HasTeam
 * ends the flow with finishWithSuccess. Back, from onBack, returns to Proceed and the onboarding
 * screen.
 */
package com.server.auditor.ssh.client.navigation.teamtrialviasharing;

import com.tinder.StateMachine;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class RetrySteps extends Lambda<Unit> implements Function1<StateMachine.GraphBuilder
        <TeamTrialIntent, TeamTrialState, TeamTrialEffect>.StateDefinitionBuilder<TeamTrialIntent.EmailEntered>, Unit> {

    static final RetrySteps instance = new RetrySteps();

    RetrySteps() {
        super(1);
    }

    @Override
    public Unit invoke(StateMachine.GraphBuilder<TeamTrialIntent, TeamTrialState,
            TeamTrialEffect>.StateDefinitionBuilder<TeamTrialIntent.EmailEntered> receiver) {

        receiver.on(StateMachine.Matcher.Companion.any(TeamTrialState.Confirm.class),
                new RetryToIntro(receiver));

        receiver.on(StateMachine.Matcher.Companion.any(TeamTrialState.NotLoggedIn.class),
                new RetryToCheck(receiver));

        receiver.on(StateMachine.Matcher.Companion.any(TeamTrialState.LoggedIn.class),
                new RetryToLoading(receiver));

        receiver.on(StateMachine.Matcher.Companion.any(TeamTrialState.HasTeam.class),
                new RetryToSubmit(receiver));

        receiver.on(StateMachine.Matcher.Companion.any(TeamTrialState.Back.class),
                new RetryToError(receiver));

        return Unit.INSTANCE;
    }
}
