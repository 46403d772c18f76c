/*
 * Acts as the view that AccountFetchViewModel drives. The model is attached first, starts the
 * sync, hands its status LiveData back through observeResult, and answers each status by calling
 * one of the show methods. The progress bar and an error fragment in content_frame take turns on
 * screen. The two expired outcomes end the activity, with RESULT_CANCELED or RESULT_OK for its
 * caller.
 */
package com.server.auditor.ssh.client.navigation;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;

import com.server.auditor.ssh.client.R;

/**
 * Fetches the account again (profile and bulk sync) and shows its progress: processing, the oops
 * or offline screen with retry, then the expired screen that the account calls for.
 */
public final class FetchingAccountActivity extends TransparentStatusBarActivity implements AccountFetchContract.MainView {
    private AccountFetchViewModel viewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fetching_account_activity_layout);
        viewModel = new ViewModelProvider(this).get(AccountFetchViewModel.class);
        // Attaching comes before the sync starts, so the model can call observeResult and the show
        // methods at once.
        viewModel.attachView(this);
        // Only a first start begins a sync; after re-creation the view is attached again, but no
        // new fetch starts.
        if (savedInstanceState == null) {
            viewModel.startBulkSync();
        }
    }

    @Override
    protected void onDestroy() {
        // This undoes attachView, and it runs on every destroy, rotation included, after which
        // onCreate attaches the new activity.
        viewModel.release();
        super.onDestroy();
    }

    @Override
    public void observeResult(LiveData<String> status) {
        // The activity is the observer's owner, so updates stop when it is destroyed, and each
        // status is forwarded to the model.
        status.observe(this, viewModel::onBulkStatusChanged);
    }

    @Override
    public void showProcessing() {
        findViewById(R.id.progress).setVisibility(View.VISIBLE);
        Fragment shown = getSupportFragmentManager().findFragmentById(R.id.content_frame);
        if (shown != null) {
            // commitNow removes the error screen at once, so a retry shows only the progress bar.
            getSupportFragmentManager().beginTransaction().remove(shown).commitNow();
        }
    }

    @Override
    public void showFailed() {
        showError(new FetchingAccountOopsFragment());
    }

    @Override
    public void showOfflineError() {
        showError(new FetchingAccountOfflineFragment());
    }

    private void showError(Fragment fragment) {
        // The progress is hidden before the error screen is placed, so the two never show
        // together.
        findViewById(R.id.progress).setVisibility(View.GONE);
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commitNow();
    }

    /** The fetched account names nothing that has ended (an empty type): the expired flow closes. */
    @Override
    public void showSubscriptionExpired() {
        setResult(RESULT_CANCELED);
        finish();
    }

    /** Something has ended: back to the trial-expired flow, which routes on the stored type. */
    @Override
    public void showTrialExpired() {
        setResult(RESULT_OK);
        finish();
    }
}
