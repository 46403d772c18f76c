/*
 * Lists the seven events accepted in Proceed, the state that Init, GroupSelected, GroupCreated and
 * EmailEntered enter together with showOnBoardingScreen. Next, sent by onLoginRequired, loops back
 * to Proceed with ShowTeamSelection. That effect's handler routeSharingType then sends
 * GroupSharingNotLoggedIn, GroupSharingLoggedIn, HostWithGroup or HostWithoutGroup, which are also
 * registered here. Cancel and Back both move to Cancelled with ShowNextStep, ending the flow
 * through finishWithCancel.
 */
package com.server.auditor.ssh.client.navigation.teamtrialviasharing;

import com.tinder.StateMachine;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class ProceedSteps extends Lambda<Unit> implements Function1<StateMachine.GraphBuilder
        <TeamTrialIntent, TeamTrialState, TeamTrialEffect>.StateDefinitionBuilder<TeamTrialIntent.Proceed>, Unit> {

    static final ProceedSteps instance = new ProceedSteps();

    ProceedSteps() {
        super(1);
    }

    @Override
    public Unit invoke(StateMachine.GraphBuilder<TeamTrialIntent, TeamTrialState,
            TeamTrialEffect>.StateDefinitionBuilder<TeamTrialIntent.Proceed> receiver) {

        receiver.on(StateMachine.Matcher.Companion.any(TeamTrialState.Next.class),
                new ProceedToGroupSelect(receiver));

        receiver.on(StateMachine.Matcher.Companion.any(TeamTrialState.GroupSharingNotLoggedIn.class),
                new ProceedToSharing(receiver));

        receiver.on(StateMachine.Matcher.Companion.any(TeamTrialState.GroupSharingLoggedIn.class),
                new ProceedToReview(receiver));

        receiver.on(StateMachine.Matcher.Companion.any(TeamTrialState.HostWithGroup.class),
                new ProceedToPassword(receiver));

        receiver.on(StateMachine.Matcher.Companion.any(TeamTrialState.HostWithoutGroup.class),
                new ProceedToEmail(receiver));

        // Cancel arrives from onCancel and onHostSelected alike.
        receiver.on(StateMachine.Matcher.Companion.any(TeamTrialState.Cancel.class),
                new ProceedToTeam(receiver));

        receiver.on(StateMachine.Matcher.Companion.any(TeamTrialState.Back.class),
                new ProceedToError(receiver));
        return Unit.INSTANCE;
    }
}
