/*
 * Lists the events accepted in Submitted, the state entered with the error screen after
 * CreationFailed, or with Close after Back. Retry, Cancel and Back behave as in Refreshed. Back
 * loops to Submitted so that checkTrialState can send LoggedIn or NotLoggedIn, which are
 * registered here and lead to the existing-account or new-account create-team screen.
 */
package com.server.auditor.ssh.client.navigation.teamtrialviasharing;

import com.tinder.StateMachine;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class SubmitSteps extends Lambda<Unit> implements Function1<StateMachine.GraphBuilder
        <TeamTrialIntent, TeamTrialState, TeamTrialEffect>.StateDefinitionBuilder<TeamTrialIntent.Submitted>, Unit> {

    static final SubmitSteps instance = new SubmitSteps();

    SubmitSteps() {
        super(1);
    }

    @Override
    public Unit invoke(StateMachine.GraphBuilder<TeamTrialIntent, TeamTrialState,
            TeamTrialEffect>.StateDefinitionBuilder<TeamTrialIntent.Submitted> receiver) {
        receiver.on(StateMachine.Matcher.Companion.any(TeamTrialState.Retry.class),
                new SubmitToEmail(receiver));

        receiver.on(StateMachine.Matcher.Companion.any(TeamTrialState.Cancel.class),
                new SubmitToPassword(receiver));

        receiver.on(StateMachine.Matcher.Companion.any(TeamTrialState.Back.class),
                new SubmitToGroup(receiver));

        receiver.on(StateMachine.Matcher.Companion.any(TeamTrialState.NotLoggedIn.class),
                new SubmitToReview(receiver));

        receiver.on(StateMachine.Matcher.Companion.any(TeamTrialState.LoggedIn.class),
                new SubmitToLoading(receiver));

        return Unit.INSTANCE;
    }
}
