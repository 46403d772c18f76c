package com.server.auditor.ssh.client.navigation.teamtrialviasharing;

/** TEMPORARY placeholder so that the flow activity compiles until the screens land: delete this file once
 * src/main/java holds the real CreateTeamNewAccountFragment. */
public class CreateTeamNewAccountFragment extends androidx.fragment.app.Fragment {
}
