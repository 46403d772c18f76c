/*
 * Lists the events accepted in PasswordEntered, the state entered with ShowPasswordRequirement,
 * whose handler calls startTeamCreation on the view. onDone's TeamCreated leads to Finished,
 * onTrialInfo's CreationFailed to Submitted with the error screen, and onContinue's ConnectionLost
 * to Refreshed with the offline screen. NotLoggedIn and LoggedIn lead to the new-account and
 * existing-account create-team screens. Back is not registered, so onBack has no effect in this
 * state.
 */
package com.server.auditor.ssh.client.navigation.teamtrialviasharing;

import com.tinder.StateMachine;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class ConfirmSteps extends Lambda<Unit> implements Function1<StateMachine.GraphBuilder
        <TeamTrialIntent, TeamTrialState, TeamTrialEffect>.StateDefinitionBuilder<TeamTrialIntent.PasswordEntered>, Unit> {

    static final ConfirmSteps instance = new ConfirmSteps();

    ConfirmSteps() {
        super(1);
    }

    @Override
    public Unit invoke(StateMachine.GraphBuilder<TeamTrialIntent, TeamTrialState,
            TeamTrialEffect>.StateDefinitionBuilder<TeamTrialIntent.PasswordEntered> receiver) {
        receiver.on(StateMachine.Matcher.Companion.any(TeamTrialState.TeamCreated.class),
                new ConfirmToInvalid(receiver));

        receiver.on(StateMachine.Matcher.Companion.any(TeamTrialState.NotLoggedIn.class),
                new ConfirmToReview(receiver));

        receiver.on(StateMachine.Matcher.Companion.any(TeamTrialState.LoggedIn.class),
                new ConfirmToLoading(receiver));

        receiver.on(StateMachine.Matcher.Companion.any(TeamTrialState.CreationFailed.class),
                new ConfirmToSuccess(receiver));

        receiver.on(StateMachine.Matcher.Companion.any(TeamTrialState.ConnectionLost.class),
                new ConfirmToFinish(receiver));

        return Unit.INSTANCE;
    }
}
