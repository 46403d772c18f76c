package com.server.auditor.ssh.client.navigation.teamtrialviasharing;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * Transitions out of Init. Start comes from start(). The other three come from routeHostWithTeam,
 * which the ShowSharingIntro effect of the Start transition runs.
 */
final class SharingStartStep extends Lambda<Unit> implements Function1<o.g.a.c<TeamTrialIntent,
        TeamTrialState, TeamTrialEffect>.a_2<TeamTrialIntent.Init>, Unit> {

    static final SharingStartStep instance = new SharingStartStep();

    SharingStartStep() {
        super(1);
    }

    @Override
    public Unit invoke(o.g.a.c<TeamTrialIntent, TeamTrialState, TeamTrialEffect>.a_2<TeamTrialIntent.Init> receiver) {
        receiver.b(o.g.a.d.a_4.a(TeamTrialState.Start.class),
                new StartToSharingIntro(receiver));

        receiver.b(o.g.a.d.a_4.a(TeamTrialState.OnboardingRequired.class),
                new StartToHostTeam(receiver));

        receiver.b(o.g.a.d.a_4.a(TeamTrialState.TeamHostWithGroup.class),
                new StartToPasswordCheck(receiver));

        receiver.b(o.g.a.d.a_4.a(TeamTrialState.TeamHostWithoutGroup.class),
                new StartToEmailStep(receiver));
        return Unit.INSTANCE;
    }
}
