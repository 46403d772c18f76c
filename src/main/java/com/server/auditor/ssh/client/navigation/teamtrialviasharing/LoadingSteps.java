/*
 * Lists the events accepted in GroupCreated, the state entered together with the existing-account
 * create-team screen. GroupReady goes on to PasswordEntered, and Back goes to GroupSelected with
 * ShowIntro so that routeGroupSharing picks the screen to return to. The three ReturnTo events
 * have the same targets and effects as in GroupSelected. Unlike GroupSelected's Back, which runs
 * restoreSavedGroup, this Back routes on groupId without putting savedGroupId back.
 */
package com.server.auditor.ssh.client.navigation.teamtrialviasharing;

import com.tinder.StateMachine;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class LoadingSteps extends Lambda<Unit> implements Function1<StateMachine.GraphBuilder
        <TeamTrialIntent, TeamTrialState, TeamTrialEffect>.StateDefinitionBuilder<TeamTrialIntent.GroupCreated>, Unit> {
    static final LoadingSteps instance = new LoadingSteps();

    LoadingSteps() {
        super(1);
    }

    @Override
    public Unit invoke(StateMachine.GraphBuilder<TeamTrialIntent, TeamTrialState, TeamTrialEffect>.StateDefinitionBuilder<TeamTrialIntent.GroupCreated> receiver) {
        receiver.on(StateMachine.Matcher.Companion.any(TeamTrialState.GroupReady.class),
                new LoadingToTeam(receiver));

        receiver.on(StateMachine.Matcher.Companion.any(TeamTrialState.Back.class),
                new LoadingToGroup(receiver));

        receiver.on(StateMachine.Matcher.Companion.any(TeamTrialState.ReturnToGroupSharing.class),
                new LoadingToPassword(receiver));

        receiver.on(StateMachine.Matcher.Companion.any(TeamTrialState.ReturnToHostWithoutGroup.class),
                new LoadingToEmail(receiver));

        receiver.on(StateMachine.Matcher.Companion.any(TeamTrialState.ReturnToHostWithGroup.class),
                new LoadingToReview(receiver));
        return Unit.INSTANCE;
    }
}
