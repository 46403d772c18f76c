/*
 * Shows the plan chooser as this activity's whole content and passes it the launching intent's
 * extras. A team created from the chooser starts a profile and bulk sync, and this activity then
 * returns RESULT_OK to its caller.
 */
package com.server.auditor.ssh.client.navigation;

import android.content.Intent;
import android.os.Bundle;

import com.server.auditor.ssh.client.app.SAFactory;

/**
 * Hosts the plan chooser that the drawer's Plans entry opens for a result (the trial-expired flow
 * hosts it in its graph); the chooser ends this activity with its result. The extras are its
 * arguments.
 */
public final class ChoosePlanActivity extends TransparentStatusBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs only on a first start, because after re-creation the fragment manager restores
        // the chooser itself, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            ChoosePlanFragment plans = new ChoosePlanFragment();
            plans.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, plans).commit();
        }
    }

    /** A team made from the chooser (6273): the account is fetched again, so that its team is stored. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request or result code leaves this activity open, and only a successful team
        // creation ends it here.
        if (requestCode == 6273 && resultCode == RESULT_OK) {
            // Finish follows straight after the call, so this activity does not wait for the
            // refresh to complete.
            SAFactory.getInstance().getSyncServiceHelper().startProfileAndBulkSync();
            setResult(RESULT_OK);
            finish();
        }
    }
}
