/*
 * Contract between the account fetch screen and its presenter. attachView hands over a MainView
 * that gets a status stream and one show call per status, release drops it, and the two error
 * listeners expose only a retry hook.
 */
package com.server.auditor.ssh.client.navigation;

import androidx.lifecycle.LiveData;

public interface AccountFetchContract {

    void attachView(AccountFetchContract.MainView view);

    void release();

    void onBulkStatusChanged(String status);

    void startBulkSync();

    public interface OfflineErrorListener {
        void onRetry();
    }

    public interface OopsErrorListener {
        void onRetry();
    }

    public interface MainView {
        void observeResult(LiveData<String> status);
        void showProcessing();
        void showFailed();
        void showSubscriptionExpired();
        void showTrialExpired();
        void showOfflineError();
    }
}
