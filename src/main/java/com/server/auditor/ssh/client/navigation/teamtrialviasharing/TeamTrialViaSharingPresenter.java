/*
 * Drives a team-trial-via-sharing flow for a view through a state machine whose states are
 * TeamTrialIntent values, whose events are TeamTrialState values and whose side effects are
 * TeamTrialEffect values. The view calls start first and then reports user actions through the
 * event methods, each of which sends one event; the per-state tables built in FlowConfigBuilder
 * decide whether the machine moves. Every valid transition reaches EffectHandler, which either
 * calls a screen method on the view or runs a routing method. A routing method reads the stored
 * login and team flags together with groupId and sharingType, and sends a follow-up event at once.
 */
package com.server.auditor.ssh.client.navigation.teamtrialviasharing;

import com.tinder.StateMachine;

import android.content.Context;

import androidx.lifecycle.ViewModel;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.SAFactory;
import com.server.auditor.ssh.client.app.TermiusApplication;
import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.synchronization.SyncServiceHelper;
import com.server.auditor.ssh.client.utils.groups.GroupCreationUtils;
import com.server.auditor.ssh.client.utils.groups.GroupCreator;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.text.StringsKt;

public final class TeamTrialViaSharingPresenter extends ViewModel implements
        NavigationPresenter {

    /**
     * Built once in the constructor. Each public event method only hands one TeamTrialState
     * singleton to store.transition; whether it has an effect depends on the current intent's table.
     */
    private StateMachine<TeamTrialIntent, TeamTrialState,
            TeamTrialEffect> store;

    /**
     * Set only by start. Before start the machine sits in Init, which accepts none of the events
     * the other public methods send, so no effect can reach a null view; onError calls the view
     * directly and does need start first.
     */
    private NavigationPresenter.TeamTrialNavigationView mainView;

    private final TeamTrialFlowTracker flowTracker = new TeamTrialFlowTracker();
    /**
     * -1 means no group: the routing methods branch on it, onSubmit creates a group when it is -1,
     * and finishWithSuccess receives whatever value it holds.
     */
    private long groupId = -1;
    /**
     * Compared with SharingType names: GROUP_SHARING selects the group branches of the routing
     * methods, any other value takes the groupId branches, and routeHostWithTeam additionally
     * checks for HOST_SHARING_HAS_TEAM.
     */
    private String sharingType = TeamTrialViaSharingFlowActivity.SharingType.GROUP_SHARING.name();
    /**
     * teamName, email and password are only stored here for the view to read back; ShowEmptyName
     * is the one place where the presenter changes teamName itself.
     */
    private String teamName = "";
    private String groupName = "";
    private String email = "";
    private String password = "";

    /**
     * These two fields keep the group id seen when a host route was chosen, so restoreSavedGroup
     * can put it back after resetGroupIdIfNeeded has set groupId to -1 and before the creation
     * callback stores a new id.
     */
    private boolean hasSavedGroupId;
    private long savedGroupId = -1;


    @Override
    public long getGroupId() {
        return groupId;
    }


    public TeamTrialViaSharingPresenter() {
        store = StateMachine.Companion.create(new FlowConfigBuilder());
    }

    /**
     * Builds the state machine: the initial state, the transitions of every state and the
     * handling of the side effects of valid transitions.
     */
    private final class FlowConfigBuilder extends Lambda<Unit> implements
            Function1<StateMachine.GraphBuilder<TeamTrialIntent, TeamTrialState, TeamTrialEffect>, Unit> {

        FlowConfigBuilder() {
            super(1);
        }

        @Override
        public Unit invoke(StateMachine.GraphBuilder<TeamTrialIntent, TeamTrialState, TeamTrialEffect> storeBuilder) {
            storeBuilder.initialState(TeamTrialIntent.Init.INSTANCE);

            // Initialization step
            storeBuilder.state(StateMachine.Matcher.Companion.any(TeamTrialIntent.Init.class),
                    SharingStartStep.instance);


            // Proceed step
            storeBuilder.state(StateMachine.Matcher.Companion.any(TeamTrialIntent.Proceed.class),
                    ProceedSteps.instance);


            // Group selected step
            storeBuilder.state(StateMachine.Matcher.Companion.any(TeamTrialIntent.GroupSelected.class),
                    BackNavigation.instance);


            // Group created step
            storeBuilder.state(StateMachine.Matcher.Companion.any(TeamTrialIntent.GroupCreated.class),
                    LoadingSteps.instance);


            // Email step
            storeBuilder.state(StateMachine.Matcher.Companion.any(TeamTrialIntent.EmailEntered.class),
                    RetrySteps.instance);


            // Password step
            storeBuilder.state(StateMachine.Matcher.Companion.any(TeamTrialIntent.PasswordEntered.class),
                    ConfirmSteps.instance);


            // Submitted step
            storeBuilder.state(StateMachine.Matcher.Companion.any(TeamTrialIntent.Submitted.class),
                    SubmitSteps.instance);


            // Refreshed step
            storeBuilder.state(StateMachine.Matcher.Companion.any(TeamTrialIntent.Refreshed.class),
                    FinishSteps.instance);


            // Finished step
            storeBuilder.state(StateMachine.Matcher.Companion.any(TeamTrialIntent.Finished.class),
                    CancelSteps.instance);


            // Dismissed step
            storeBuilder.state(StateMachine.Matcher.Companion.any(TeamTrialIntent.Dismissed.class),
                    IgnoreDismissed.instance);


            // Cancelled step
            storeBuilder.state(StateMachine.Matcher.Companion.any(TeamTrialIntent.Cancelled.class),
                    IgnoreCancelled.instance);


            // Effects handling
            storeBuilder.onTransition(new EffectHandler());
            return Unit.INSTANCE;
        }

        /**
         * Maps each side effect, compared by equality with the INSTANCE singletons, to view calls
         * or to a routing method; an effect that matches no branch does nothing.
         */
        private final class EffectHandler extends Lambda<Unit> implements
                Function1<StateMachine.Transition<? extends TeamTrialIntent, ? extends TeamTrialState, ? extends
                        TeamTrialEffect>, Unit> {

            EffectHandler() {
                super(1);
            }

            @Override
            public Unit invoke(StateMachine.Transition<? extends TeamTrialIntent, ? extends TeamTrialState, ? extends
                    TeamTrialEffect> event) {
                // Events of any class other than StateMachine.Transition.Valid fall through and do nothing.
                StateMachine.Transition.Valid value = event instanceof StateMachine.Transition.Valid ? (StateMachine.Transition.Valid) event : null;
                if (value != null) {
                    TeamTrialEffect effect = (TeamTrialEffect) value.getSideEffect();
                    if (Intrinsics.areEqual(effect, TeamTrialEffect.ShowSharingIntro.INSTANCE)) {
                        // Routing branches call store.transition again while this handler is still running.
                        routeHostWithTeam();

                    } else if (Intrinsics.areEqual(effect, TeamTrialEffect.ShowTeamSelection.INSTANCE)) {
                        routeSharingType();

                    } else if (Intrinsics.areEqual(effect, TeamTrialEffect.ShowHostSharing.INSTANCE)) {
                        routeTrialCheck();

                    } else if (Intrinsics.areEqual(effect, TeamTrialEffect.ShowGroupSelection.INSTANCE)) {
                        // Reached only from GroupSelected's Back, which keeps the state, so the
                        // ReturnTo event sent here is matched by BackNavigation.
                        restoreSavedGroup();

                    } else if (Intrinsics.areEqual(effect, TeamTrialEffect.ShowIntro.INSTANCE)) {
                        // Reached only from GroupCreated's Back, so the machine is already in
                        // GroupSelected when routeGroupSharing sends its event.
                        routeGroupSharing();

                    } else if (Intrinsics.areEqual(effect, TeamTrialEffect.Close.INSTANCE)) {
                        // The machine updates its state before it notifies this handler, so it is
                        // already in Submitted here, and checkTrialState's LoggedIn or NotLoggedIn
                        // is matched by SubmitSteps even when Close came from Refreshed.
                        checkTrialState();

                    } else if (Intrinsics.areEqual(effect, TeamTrialEffect.ShowNextStep.INSTANCE)) {
                        // Emitted only by transitions into Cancelled, so the view is told to
                        // finish once the machine can no longer move.
                        mainView.finishWithCancel();

                    } else if (Intrinsics.areEqual(effect, TeamTrialEffect.ShowPasswordEntry.INSTANCE)) {
                        mainView.showOnBoardingScreen();

                    } else if (Intrinsics.areEqual(effect, TeamTrialEffect.ShowEmptyName.INSTANCE)) {
                        String emptyWord = TermiusApplication.getTermiusAppContext().getString(
                                R.string.empty);
                        // teamName is reset before showOnBoardingScreen, so the view sees the new
                        // value if it reads getTeamName during that call.
                        teamName = emptyWord;
                        mainView.showOnBoardingScreen();
                        flowTracker.markOnboardingShown();

                    } else if (Intrinsics.areEqual(effect, TeamTrialEffect.ShowLoading.INSTANCE)) {
                        // Emitted by every NotLoggedIn and GroupSharingNotLoggedIn transition, and
                        // each of them enters GroupSelected.
                        mainView
                                .showCreateTeamWithNewAccountScreen();
                        flowTracker.markCreateTeamShown();

                    } else if (Intrinsics.areEqual(effect, TeamTrialEffect.HideLoading.INSTANCE)) {
                        // The logged-in counterpart: each transition that emits it enters
                        // GroupCreated.
                        mainView
                                .showCreateTeamWithExistingAccountScreen();
                        flowTracker.markCreateTeamShown();

                    } else if (Intrinsics.areEqual(effect, TeamTrialEffect.ShowEmailStep.INSTANCE)) {
                        // ShowEmailStep and ShowNameStep both lead into EmailEntered; which one is
                        // emitted depends on whether a group id was present when the route was
                        // chosen.
                        mainView
                                .showHostWithoutGroupSharingScreen();
                        flowTracker.markStepShown();

                    } else if (Intrinsics.areEqual(effect, TeamTrialEffect.ShowNameStep.INSTANCE)) {
                        mainView.showHostWithGroupSharingScreen();
                        flowTracker.markStepShown();

                    }  else if (Intrinsics.areEqual(effect,
                            TeamTrialEffect.ShowPasswordRequirement.INSTANCE)) {
                        // Emitted only on GroupReady, which is sent after groupId has been kept or
                        // set by the creation callback.
                        mainView.startTeamCreation();

                    }  else if (Intrinsics.areEqual(effect, TeamTrialEffect.ShowError.INSTANCE)) {
                        mainView.loadAndStartPresenter();

                    }  else if (Intrinsics.areEqual(effect, TeamTrialEffect.ShowFinalStep.INSTANCE)) {
                        mainView
                                .showTeamSuccessfullyCreatedScreen();
                        flowTracker.markFinished();

                    }  else if (Intrinsics.areEqual(effect, TeamTrialEffect.ShowSuccess.INSTANCE)) {
                        // groupId is passed as it stands, so it can still be -1 when the flow ends
                        // through HasTeam on the host-without-group route.
                        mainView.finishWithSuccess(
                                groupId);

                    }  else if (Intrinsics.areEqual(effect, TeamTrialEffect.ShowPrevious.INSTANCE)) {
                        mainView
                                .showTeamSuccessfullyCreatedScreen();

                    }  else if (Intrinsics.areEqual(effect, TeamTrialEffect.ShowTrialWarning.INSTANCE)) {
                        mainView.showErrorScreen();

                    }  else if (Intrinsics.areEqual(effect, TeamTrialEffect.ShowInvalidEmail.INSTANCE)) {
                        mainView.showOfflineScreen();

                    }
                }
                return Unit.INSTANCE;
            }
        }
    }

    /**
     * Must be called before the other methods: it sets the view and the routing inputs, then sends
     * Start, which only Init accepts. The routing runs inside this call, so the first screen
     * method reaches the view before start returns. Example: HOST_SHARING_HAS_TEAM, groupId 42 and
     * a user with a team give TeamHostWithGroup, then EmailEntered and
     * showHostWithGroupSharingScreen.
     */
    public void start(NavigationPresenter.TeamTrialNavigationView view,
                      long groupId,
                      String type,
                      String nameOfGroup) {
        mainView = view;
        this.groupId = groupId;
        sharingType = type;
        groupName = nameOfGroup;
        store.transition(TeamTrialState.Start.INSTANCE);
    }

    /**
     * Uses the same R.string.empty text that ShowEmptyName puts into teamName.
     */
    @Override
    public void clearGroupName() {
        String emptyWord = TermiusApplication.getTermiusAppContext().getString(
                R.string.empty);
        groupName = emptyWord;
    }

    @Override
    public void onContinue() {
        // ConnectionLost is accepted only in PasswordEntered, where it leads to Refreshed and
        // showOfflineScreen.
        store.transition(TeamTrialState.ConnectionLost.INSTANCE);
    }

    @Override
    public String getEmail() {
        return email;
    }

    @Override
    public void setPassword(String currentPassword) {
        password = currentPassword;
    }

    @Override
    public void onDone() {
        // TeamCreated is accepted only in PasswordEntered, where it leads to Finished and the
        // team-created screen.
        store.transition(TeamTrialState.TeamCreated.INSTANCE);
    }

    @Override
    public void setEmail(String currentEmail) {
        email = currentEmail;
    }

    @Override
    public void onRetry() {
        store.transition(TeamTrialState.Retry.INSTANCE);
    }

    @Override
    public String getGroupName() {
        return groupName;
    }

    @Override
    public void onBack() {
        // Back is accepted in every state except Init, PasswordEntered, Dismissed and Cancelled,
        // and its result differs from state to state.
        store.transition(TeamTrialState.Back.INSTANCE);
    }

    @Override
    public void setTeamName(String teamName) {
        this.teamName = teamName;
    }

    @Override
    public void onLoginRequired() {
        store.transition(TeamTrialState.Next.INSTANCE);
    }

    @Override
    public void setGroupName(String currentName) {
        groupName = currentName;
    }

    @Override
    public void onSubmit() {
        // Must run before the check below, so that on a host share a newly typed group name drops
        // the old id.
        resetGroupIdIfNeeded();
        // Example: host share with saved id 42 and groupName "Ops" gives -1, so a new group is
        // created; with a blank groupName, 42 is kept and GroupReady is sent at once.
        if (groupId == -1) {
            // GroupReady is sent later by the success callback, after the new id has been stored.
            createGroupAndShare();
        } else {
            store.transition(TeamTrialState.GroupReady.INSTANCE);
        }
    }

    @Override
    public void onShowPasswordHint() {
        store.transition(TeamTrialState.Confirm.INSTANCE);
    }

    @Override
    public void onError() {
        // Calls the view directly without any event, so the machine's state has no bearing on it.
        mainView.openHibpInfoLink();
    }

    @Override
    public void onCancel() {
        // Sends the same event as onHostSelected; Proceed, Submitted and Refreshed end the flow
        // with finishWithCancel on it.
        store.transition(TeamTrialState.Cancel.INSTANCE);
    }

    @Override
    public String getTeamName() {
        return teamName;
    }

    @Override
    public String getPassword() {
        return password;
    }

    @Override
    public void onHostSelected() {
        store.transition(TeamTrialState.Cancel.INSTANCE);
    }

    @Override
    public void onDismiss() {
        store.transition(TeamTrialState.Done.INSTANCE);
    }

    @Override
    public void onTrialInfo() {
        store.transition(TeamTrialState.CreationFailed.INSTANCE);
    }

    /**
     * Handler of ShowSharingIntro in Init. Onboarding is skipped only when both the team check and
     * the HOST_SHARING_HAS_TEAM check pass; the saved-id fields are written before the event is
     * sent, so a later restoreSavedGroup knows whether a group id existed.
     */
    private void routeHostWithTeam() {
        if (TermiusStorage.getInstance().hasTeam() &&
                Intrinsics.areEqual(sharingType, TeamTrialViaSharingFlowActivity.SharingType.HOST_SHARING_HAS_TEAM.toString())) {
            if (groupId == -1) {
                hasSavedGroupId = false;

                store.transition(TeamTrialState.TeamHostWithoutGroup.INSTANCE);
            } else {
                hasSavedGroupId = true;
                savedGroupId = groupId;

                store.transition(TeamTrialState.TeamHostWithGroup.INSTANCE);
            }
        } else {
            store.transition(TeamTrialState.OnboardingRequired.INSTANCE);
        }

    }

    /**
     * Called by onSubmit. For GROUP_SHARING groupId is left as it is. Otherwise the id survives
     * only when one was saved at routing time and groupName is blank, and without a saved id
     * groupId is always reset.
     */
    private void resetGroupIdIfNeeded() {
        boolean isGroupSharing = Intrinsics.areEqual(sharingType, TeamTrialViaSharingFlowActivity.SharingType.GROUP_SHARING.toString());
        if (!isGroupSharing) {
            if (hasSavedGroupId) {
                boolean isGroupNameEmpty = groupName.length() == 0;
                boolean isGroupNameBlank = StringsKt.isBlank(groupName);

                // A newly entered group name means a new group has to be created
                if (!isGroupNameEmpty && !isGroupNameBlank) {
                    groupId = -1;
                }
            } else {
                groupId = -1;
            }
        }
    }

    /**
     * Handler of ShowHostSharing in EmailEntered. Login is checked first, so a logged-out user
     * gets NotLoggedIn even when hasTeam would return true.
     */
    private void routeTrialCheck() {
        boolean isLoggedIn = TermiusStorage.getInstance().isLoggedIn();
        if (!isLoggedIn) {

            store.transition(TeamTrialState.NotLoggedIn.INSTANCE);
        } else if (TermiusStorage.getInstance().hasTeam()) {

            store.transition(TeamTrialState.HasTeam.INSTANCE);
        } else {

            store.transition(TeamTrialState.LoggedIn.INSTANCE);
        }


    }

    /**
     * Handler of ShowTeamSelection in Proceed. GROUP_SHARING splits on login alone; any other
     * sharingType splits on groupId and records whether an id existed, as routeHostWithTeam does.
     */
    private void routeSharingType() {
        boolean notLoggedIn = !TermiusStorage.getInstance().isLoggedIn();
        if (Intrinsics.areEqual(sharingType, TeamTrialViaSharingFlowActivity.SharingType.GROUP_SHARING.name())) {
            if (notLoggedIn) {
                store.transition(TeamTrialState.GroupSharingNotLoggedIn.INSTANCE);
            } else {
                store.transition(TeamTrialState.GroupSharingLoggedIn.INSTANCE);
            }
        } else {
            if (groupId == -1) {
                hasSavedGroupId = false;
                store.transition(TeamTrialState.HostWithoutGroup.INSTANCE);
            } else {
                hasSavedGroupId = true;
                savedGroupId = groupId;
                store.transition(TeamTrialState.HostWithGroup.INSTANCE);
            }
        }
    }

    /**
     * Builds a GroupDBModel from the current groupName and passes it to
     * GroupCreationUtils.createGroup with three callbacks: the success lambda below,
     * GroupIdsHandler, which ignores its ids, and GroupCreationErrorLogger, which only logs.
     */
    private void createGroupAndShare() {
        Context context = TermiusApplication.getTermiusAppContext();
        SyncServiceHelper serviceHelper = SAFactory.getInstance().getSyncServiceHelper();
        GroupCreator groupCreator = new GroupCreator(context, null, serviceHelper);
        GroupDBModel group = new GroupDBModel(groupName);
        GroupCreationUtils.createGroup(groupCreator,
                group,
                new Function0<Unit>() {

                    @Override
                    public Unit invoke() {
                        onGroupCreated();
                        return Unit.INSTANCE;
                    }

                    // Takes the id from the same group object given to createGroup, then sends
                    // GroupReady, which GroupSelected and GroupCreated accept; in any other state
                    // only groupId changes.
                    public void onGroupCreated() {
                        groupId = group.getIdInDatabase();
                        store.transition(TeamTrialState.GroupReady.INSTANCE);
                    }
                },
                GroupIdsHandler.instance,
                GroupCreationErrorLogger.instance);
    }

    /**
     * Handler of Close, emitted on Back from Submitted or Refreshed; the machine is then in
     * Submitted, which accepts both events sent here.
     */
    private void checkTrialState() {
        boolean isLoggedIn = TermiusStorage.getInstance().isLoggedIn();
        if (isLoggedIn) {

            store.transition(TeamTrialState.LoggedIn.INSTANCE);
        } else {

            store.transition(TeamTrialState.NotLoggedIn.INSTANCE);
        }
    }

    /**
     * Handler of ShowIntro. Unlike restoreSavedGroup, it routes on groupId alone and never reads
     * or writes the saved-id fields.
     */
    private void routeGroupSharing() {
        if (Intrinsics.areEqual(sharingType, TeamTrialViaSharingFlowActivity.SharingType.GROUP_SHARING.name())) {
            store.transition(TeamTrialState.ReturnToGroupSharing.INSTANCE);
        } else {
            if (groupId == -1) {
                store.transition(TeamTrialState.ReturnToHostWithoutGroup.INSTANCE);
            } else {
                store.transition(TeamTrialState.ReturnToHostWithGroup.INSTANCE);
            }

        }
    }

    /**
     * Handler of ShowGroupSelection. Example: savedGroupId 42 and groupId reset to -1 by onSubmit
     * before the creation callback ran: groupId becomes 42 again, and ReturnToHostWithGroup shows
     * the host-with-group screen.
     */
    private void restoreSavedGroup() {
        if (Intrinsics.areEqual(sharingType, TeamTrialViaSharingFlowActivity.SharingType.GROUP_SHARING.name())) {
            store.transition(TeamTrialState.ReturnToGroupSharing.INSTANCE);
        } else {
            if (groupId == -1) {
                if (hasSavedGroupId) {
                    groupId = savedGroupId;
                    store.transition(TeamTrialState.ReturnToHostWithGroup.INSTANCE);
                } else {
                    store.transition(TeamTrialState.ReturnToHostWithoutGroup.INSTANCE);
                }
            } else {
                savedGroupId = groupId;
                hasSavedGroupId = true;

                store.transition(TeamTrialState.ReturnToHostWithGroup.INSTANCE);
            }
        }
    }


}
