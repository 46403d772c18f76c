/*
 * Declares the events and shared values of the team-trial flow, plus the callbacks its activity
 * implements to show screens and end the flow. The create-team screens write the team name, email
 * and password through the setters and only then call onSubmit, so an implementation reads them at
 * submit time.
 */
package com.server.auditor.ssh.client.navigation.teamtrialviasharing;

/**
 * The flow's navigation, shared by the activity and every screen of the flow. Each on... call
 * hands one event to the state machine of TeamTrialViaSharingPresenter.
 */
public interface NavigationPresenter {

    long getGroupId();

    String getGroupName();

    void setGroupName(String groupName);

    void clearGroupName();

    /** The name of the team to create. */
    String getTeamName();

    /**
     * Both create-team screens pass the name already trimmed.
     */
    void setTeamName(String teamName);

    String getEmail();

    void setEmail(String email);

    String getPassword();

    /**
     * The new-account screen passes the password untrimmed, exactly as typed.
     */
    void setPassword(String password);

    void onBack();

    void onCancel();

    void onHostSelected();

    void onLoginRequired();

    void onSubmit();

    void onShowPasswordHint();

    void onRetry();

    void onDismiss();

    void onDone();

    void onContinue();

    void onTrialInfo();

    void onError();

    /** The screens and the ends of the flow, as the activity shows them. */
    interface TeamTrialNavigationView {

        void showOnBoardingScreen();

        void showHostWithGroupSharingScreen();

        void showHostWithoutGroupSharingScreen();

        void showTeamSuccessfullyCreatedScreen();

        void showErrorScreen();

        void showOfflineScreen();

        void showCreateTeamWithNewAccountScreen();

        void showCreateTeamWithExistingAccountScreen();

        void loadAndStartPresenter();

        void startTeamCreation();

        void finishWithSuccess(long groupId);

        void finishWithCancel();

        void openHibpInfoLink();
    }
}
