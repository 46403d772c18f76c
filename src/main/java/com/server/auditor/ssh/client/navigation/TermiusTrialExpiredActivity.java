/*
 * Hosts the expired-trial flow in a full-screen activity. A successful team creation makes it sync
 * the account again, and the back key leaves the app.
 */
package com.server.auditor.ssh.client.navigation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.SAFactory;

/**
 * The trial-expired flow: expired_subscription_graph starts at ExpiredSubscriptionStartFragment,
 * which fetches the account again and routes to the plan or team-trial screen.
 */
public final class TermiusTrialExpiredActivity extends TransparentStatusBarActivity {

    /**
     * Opens the screen as a new activity in the caller's task, with no extras.
     */
    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, TermiusTrialExpiredActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.trial_expired_activity_layout);
    }

    /** A team made from the plan chooser (6273): the account is fetched again, so that its team is stored. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code, or a result that is not RESULT_OK, gets only the base handling.
        if (requestCode == 6273 && resultCode == RESULT_OK) {
            SAFactory.getInstance().getSyncServiceHelper().startProfileAndBulkSync();
        }
    }

    /**
     * super.onBackPressed is not called, so back does not pop the flow's own screens either.
     * finishAffinity closes this activity and the ones below it in the task that share its
     * affinity.
     */
    @Override
    public void onBackPressed() {
        // As on the team screen: back leaves the app rather than the check.
        finishAffinity();
    }
}
