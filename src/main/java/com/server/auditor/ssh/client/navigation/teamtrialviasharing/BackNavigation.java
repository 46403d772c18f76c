/*
 * Lists the events the machine accepts while its state is TeamTrialIntent.GroupSelected, and pairs
 * each event class with the object that builds the transition for it. The presenter's
 * FlowConfigBuilder hands the shared instance to storeBuilder.state, and the library calls invoke
 * with that state's builder. Each transition object receives the same builder because transitionTo
 * has to be called through it. Any event not registered here, such as Retry or Cancel, leaves the
 * machine in GroupSelected.
 */
package com.server.auditor.ssh.client.navigation.teamtrialviasharing;

import com.tinder.StateMachine;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class BackNavigation extends Lambda<Unit> implements Function1<StateMachine.GraphBuilder
        <TeamTrialIntent, TeamTrialState, TeamTrialEffect>.StateDefinitionBuilder<TeamTrialIntent.GroupSelected>, Unit> {

    /**
     * One shared instance is enough because invoke keeps no state between calls.
     */
    static final BackNavigation instance = new BackNavigation();

    BackNavigation() {
        super(1);
    }

    @Override
    public Unit invoke(StateMachine.GraphBuilder<TeamTrialIntent, TeamTrialState,
            TeamTrialEffect>.StateDefinitionBuilder<TeamTrialIntent.GroupSelected> receiver) {

        receiver.on(StateMachine.Matcher.Companion.any(TeamTrialState.GroupReady.class),
                new BackToIntro(receiver));

        receiver.on(StateMachine.Matcher.Companion.any(TeamTrialState.Back.class),
                new BackToGroup(receiver));

        receiver.on(StateMachine.Matcher.Companion.any(TeamTrialState.ReturnToGroupSharing.class),
                new BackToPassword(receiver));

        receiver.on(StateMachine.Matcher.Companion.any(TeamTrialState.ReturnToHostWithoutGroup.class),
                new BackToEmail(receiver));

        receiver.on(StateMachine.Matcher.Companion.any(TeamTrialState.ReturnToHostWithGroup.class),
                new BackToReview(receiver));
        return Unit.INSTANCE;
    }
}
