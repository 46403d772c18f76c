/*
 * Shows the offline error screen of the team trial via sharing flow. Retry and close clicks go to
 * a fragment-scoped OfflineErrorViewModel, which answers through navigateForward or navigateBack.
 * Those two hand off to the activity-scoped TeamTrialViaSharingPresenter that the flow's fragments
 * share. onViewCreated sets both presenters, so it must run before any of these calls, and views
 * are read through an id-keyed cache that onDestroyView empties.
 */
package com.server.auditor.ssh.client.navigation.teamtrialviasharing;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.button.MaterialButton;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.ViewIds;
import com.server.auditor.ssh.client.contracts.teamtrial.OfflineErrorPresenter;
import com.server.auditor.ssh.client.contracts.teamtrial.OfflineErrorView;
import com.server.auditor.ssh.client.presenters.teamtrial.OfflineErrorViewModel;

import java.util.HashMap;

public final class OfflineErrorFragment extends Fragment implements OfflineErrorView {

  private HashMap viewCache;

  private NavigationPresenter navigationPresenter;
  private OfflineErrorPresenter presenter;

  public OfflineErrorFragment() {
    super(R.layout.team_trial_via_sharing_offline_error_fragment_layout);
  }

  @Override
  public void bindListeners() {
    // getCachedView returns null while the fragment has no view, so this method needs the layout
    // in place, or the setOnClickListener call throws NullPointerException.
    MaterialButton retryButton = (MaterialButton) getCachedView(ViewIds.retry_button);
    retryButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public final void onClick(View view) {
        // The presenter is read when the click happens, not when the listener is built, so it is
        // the one onViewCreated set.
        getPresenter(OfflineErrorFragment.this).onRetry();
      }
    });

    AppCompatImageView closeButton = (AppCompatImageView) getCachedView(ViewIds.close_button);
    closeButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public final void onClick(View view) {
        getPresenter(OfflineErrorFragment.this).onDismiss();
      }
    });
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    navigationPresenter = new ViewModelProvider(requireActivity()).get(TeamTrialViaSharingPresenter.class);
    presenter = new ViewModelProvider(this).get(OfflineErrorViewModel.class);
    presenter.attachView(this);
  }

  @Override
  public void navigateForward() {
    navigationPresenter.onRetry();
  }

  @Override
  public void navigateBack() {
    navigationPresenter.onCancel();
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    clearViewCache();
  }

  public void clearViewCache() {
    HashMap cache = this.viewCache;
    if (cache == null) {
      return;
    }
    cache.clear();
  }

  public View getCachedView(int viewId) {
    if (this.viewCache == null) {
      this.viewCache = new HashMap();
    }
    // Example: the first lookup of retry_button misses, runs findViewById and stores the view, and
    // later lookups return it from the map. A null result is stored too but reads back as a miss,
    // so the search repeats.
    View view = (View) this.viewCache.get(viewId);
    if (view == null) {
      View rootView = getView();
      if (rootView == null) {
        return null;
      }
      view = rootView.findViewById(viewId);
      this.viewCache.put(viewId, view);
    }
    return view;
  }

  public static final OfflineErrorPresenter getPresenter(OfflineErrorFragment fragment) {
    return fragment.presenter;
  }
}
