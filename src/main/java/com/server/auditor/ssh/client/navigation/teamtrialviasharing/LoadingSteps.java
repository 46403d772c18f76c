package com.server.auditor.ssh.client.navigation.teamtrialviasharing;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * Transitions out of GroupCreated, with the same incoming states as BackNavigation. Here Back
 * emits ShowIntro, which goes through routeGroupSharing and never restores savedGroupId.
 */
final class LoadingSteps extends Lambda<Unit> implements Function1<o.g.a.c
        <TeamTrialIntent, TeamTrialState, TeamTrialEffect>.a_2<TeamTrialIntent.GroupCreated>, Unit> {
    static final LoadingSteps instance = new LoadingSteps();

    LoadingSteps() {
        super(1);
    }

    @Override
    public Unit invoke(o.g.a.c<TeamTrialIntent, TeamTrialState, TeamTrialEffect>.a_2<TeamTrialIntent.GroupCreated> receiver) {
        receiver.b(o.g.a.d.a_4.a(TeamTrialState.GroupReady.class),
                new LoadingToTeam(receiver));

        receiver.b(o.g.a.d.a_4.a(TeamTrialState.Back.class),
                new LoadingToGroup(receiver));

        receiver.b(o.g.a.d.a_4.a(TeamTrialState.ReturnToGroupSharing.class),
                new LoadingToPassword(receiver));

        receiver.b(o.g.a.d.a_4.a(TeamTrialState.ReturnToHostWithoutGroup.class),
                new LoadingToEmail(receiver));

        receiver.b(o.g.a.d.a_4.a(TeamTrialState.ReturnToHostWithGroup.class),
                new LoadingToReview(receiver));
        return Unit.INSTANCE;
    }
}
