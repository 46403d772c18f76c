package com.server.auditor.ssh.client.navigation.teamtrialviasharing;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * Transitions out of EmailEntered. Confirm comes from onShowPasswordHint, the login states and
 * HasTeam from routeTrialCheck, and Back from onBack.
 */
final class RetrySteps extends Lambda<Unit> implements Function1<o.g.a.c
        <TeamTrialIntent, TeamTrialState, TeamTrialEffect>.a_2<TeamTrialIntent.EmailEntered>, Unit> {

    static final RetrySteps instance = new RetrySteps();

    RetrySteps() {
        super(1);
    }

    @Override
    public Unit invoke(o.g.a.c<TeamTrialIntent, TeamTrialState,
            TeamTrialEffect>.a_2<TeamTrialIntent.EmailEntered> receiver) {

        receiver.b(o.g.a.d.a_4.a(TeamTrialState.Confirm.class),
                new RetryToIntro(receiver));

        receiver.b(o.g.a.d.a_4.a(TeamTrialState.NotLoggedIn.class),
                new RetryToCheck(receiver));

        receiver.b(o.g.a.d.a_4.a(TeamTrialState.LoggedIn.class),
                new RetryToLoading(receiver));

        receiver.b(o.g.a.d.a_4.a(TeamTrialState.HasTeam.class),
                new RetryToSubmit(receiver));

        receiver.b(o.g.a.d.a_4.a(TeamTrialState.Back.class),
                new RetryToError(receiver));

        return Unit.INSTANCE;
    }
}
