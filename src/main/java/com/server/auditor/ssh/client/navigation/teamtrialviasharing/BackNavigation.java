package com.server.auditor.ssh.client.navigation.teamtrialviasharing;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * Transitions out of GroupSelected. GroupReady comes from onSubmit or group creation, and Back
 * from onBack. The three Return states come from restoreSavedGroup or routeGroupSharing.
 */
final class BackNavigation extends Lambda<Unit> implements Function1<o.g.a.c
        <TeamTrialIntent, TeamTrialState, TeamTrialEffect>.a_2<TeamTrialIntent.GroupSelected>, Unit> {

    static final BackNavigation instance = new BackNavigation();

    BackNavigation() {
        super(1);
    }

    @Override
    public Unit invoke(o.g.a.c<TeamTrialIntent, TeamTrialState,
            TeamTrialEffect>.a_2<TeamTrialIntent.GroupSelected> receiver) {

        receiver.b(o.g.a.d.a_4.a(TeamTrialState.GroupReady.class),
                new BackToIntro(receiver));

        receiver.b(o.g.a.d.a_4.a(TeamTrialState.Back.class),
                new BackToGroup(receiver));

        receiver.b(o.g.a.d.a_4.a(TeamTrialState.ReturnToGroupSharing.class),
                new BackToPassword(receiver));

        receiver.b(o.g.a.d.a_4.a(TeamTrialState.ReturnToHostWithoutGroup.class),
                new BackToEmail(receiver));

        receiver.b(o.g.a.d.a_4.a(TeamTrialState.ReturnToHostWithGroup.class),
                new BackToReview(receiver));
        return Unit.INSTANCE;
    }
}
