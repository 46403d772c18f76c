/*
 * Presents account fetch progress to one attached screen. attachView stores the view and passes it
 * the bulk account result LiveData from TermiusStorage through observeResult. onBulkStatusChanged
 * turns a status string into exactly one show call on that view. startBulkSync asks the sync
 * service helper to start a profile and bulk sync, which the error fragments trigger from their
 * retry buttons. mainView is the shared state here, so status callbacks are meant to arrive
 * between attachView and release.
 */
package com.server.auditor.ssh.client.navigation;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

import com.server.auditor.ssh.client.app.SAFactory;
import com.server.auditor.ssh.client.app.TermiusStorage;

public final class AccountFetchViewModel extends ViewModel implements AccountFetchContract {
   private AccountFetchContract.MainView mainView;

   /**
    * The stored expired_screen_type is only tested for emptiness. A missing, null or empty entry
    * leads to the subscription-expired screen, and any non-empty value leads to the trial-expired
    * screen.
    */
   private final void routeOnSuccess() {
      TermiusStorage storage = TermiusStorage.getInstance();
      CharSequence expiredScreenType = storage.getInsensitiveKeyValueRepository().getString("expired_screen_type", "");
      boolean noExpiredScreenType;
      if (expiredScreenType != null && expiredScreenType.length() != 0) {
         noExpiredScreenType = false;
      } else {
         noExpiredScreenType = true;
      }

      if (noExpiredScreenType) {
         this.mainView.showSubscriptionExpired();
      } else {
         this.mainView.showTrialExpired();
      }

   }

   @Override
   public void startBulkSync() {
      SAFactory factory = SAFactory.getInstance();
      factory.getSyncServiceHelper().startProfileAndBulkSync();
   }

   @Override
   public void onBulkStatusChanged(String status) {
      // The hash comparison narrows the candidate and equals confirms it, so a different string
      // with a matching hash does nothing. The processing and empty statuses both show processing,
      // failed shows the failure, offline shows the offline error and success goes through
      // routeOnSuccess. Any other value is ignored, and status must not be null because hashCode
      // is called on it.
      int hash = status.hashCode();
      if (hash != -1867169789) {
         if (hash != -1548612125) {
            if (hash != -1281977283) {
               if (hash != 0) {
                  if (hash == 422194963 && status.equals("processing")) {
                     this.mainView.showProcessing();
                  }
               } else if (status.equals("")) {
                  this.mainView.showProcessing();
               }
            } else if (status.equals("failed")) {
               this.mainView.showFailed();
            }
         } else if (status.equals("offline")) {
            this.mainView.showOfflineError();
         }
      } else if (status.equals("success")) {
         this.routeOnSuccess();
      }

   }

   /**
    * Only prompts the fragment to wire its retry button; the view is not stored.
    */
   public void attachOfflineErrorView(AccountFetchContract.OfflineErrorListener view) {
      view.onRetry();
   }

   /**
    * Same as the offline case: triggers the retry wiring and keeps no reference.
    */
   public void attachOopsErrorView(AccountFetchContract.OopsErrorListener view) {
      view.onRetry();
   }

   @Override
   public void attachView(AccountFetchContract.MainView view) {
      // Assigned before observeResult runs, so status callbacks arriving from then on have a view
      // to call.
      this.mainView = view;
      LiveData<String> bulkAccountResult = TermiusStorage.getInstance().getBulkAccountResult();
      this.mainView.observeResult(bulkAccountResult);
   }

   /**
    * Lets the screen go: the view model may outlive it, for example across a rotation.
    */
   @Override
   public void release() {
      this.mainView = null;
   }
}
