package com.server.auditor.ssh.client.navigation.teamtrialviasharing;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * Transitions out of Proceed. Next comes from onLoginRequired, and the group and host states from
 * routeSharingType. Cancel comes from onCancel or onHostSelected, and Back from onBack.
 */
final class ProceedSteps extends Lambda<Unit> implements Function1<o.g.a.c
        <TeamTrialIntent, TeamTrialState, TeamTrialEffect>.a_2<TeamTrialIntent.Proceed>, Unit> {

    static final ProceedSteps instance = new ProceedSteps();

    ProceedSteps() {
        super(1);
    }

    @Override
    public Unit invoke(o.g.a.c<TeamTrialIntent, TeamTrialState,
            TeamTrialEffect>.a_2<TeamTrialIntent.Proceed> receiver) {

        receiver.b(o.g.a.d.a_4.a(TeamTrialState.Next.class),
                new ProceedToGroupSelect(receiver));

        receiver.b(o.g.a.d.a_4.a(TeamTrialState.GroupSharingNotLoggedIn.class),
                new ProceedToSharing(receiver));

        receiver.b(o.g.a.d.a_4.a(TeamTrialState.GroupSharingLoggedIn.class),
                new ProceedToReview(receiver));

        receiver.b(o.g.a.d.a_4.a(TeamTrialState.HostWithGroup.class),
                new ProceedToPassword(receiver));

        receiver.b(o.g.a.d.a_4.a(TeamTrialState.HostWithoutGroup.class),
                new ProceedToEmail(receiver));

        receiver.b(o.g.a.d.a_4.a(TeamTrialState.Cancel.class),
                new ProceedToTeam(receiver));

        receiver.b(o.g.a.d.a_4.a(TeamTrialState.Back.class),
                new ProceedToError(receiver));
        return Unit.INSTANCE;
    }
}
