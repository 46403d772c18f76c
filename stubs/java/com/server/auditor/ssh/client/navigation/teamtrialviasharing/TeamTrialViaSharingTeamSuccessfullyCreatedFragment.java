package com.server.auditor.ssh.client.navigation.teamtrialviasharing;

/** TEMPORARY placeholder so that the flow activity compiles until the screens land: delete this file once
 * src/main/java holds the real TeamTrialViaSharingTeamSuccessfullyCreatedFragment. */
public class TeamTrialViaSharingTeamSuccessfullyCreatedFragment extends androidx.fragment.app.Fragment {
}
