/*
 * An error screen whose retry button restarts the bulk sync. onViewCreated gets the
 * activity-scoped AccountFetchViewModel, which calls back onRetry to wire the button, and then
 * keeps that view model as presenter for the click. Views are looked up once and cached in a map
 * until the fragment's view is destroyed.
 */
package com.server.auditor.ssh.client.navigation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.button.MaterialButton;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.ViewIds;

import java.util.HashMap;

public final class FetchingAccountOfflineFragment extends Fragment implements AccountFetchContract.OfflineErrorListener {
    private HashMap viewCache;
    private AccountFetchContract presenter;

    @Override
    public void onRetry() {
        // Reached from onViewCreated through attachOfflineErrorView, once the view exists. The
        // click handler reads presenter only when tapped, so presenter is set by then even though
        // it is assigned after this call.
        final MaterialButton retry = (MaterialButton) this.findViewCached(ViewIds.retry_button);
        retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                presenter.startBulkSync();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fetching_account_offline_error_fragment_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The view model is scoped to the activity, so this fragment shares the instance that
        // other callers get from the same activity.
        ViewModel viewModel = (new ViewModelProvider(this.requireActivity())).get(AccountFetchViewModel.class);
        ((AccountFetchViewModel) viewModel).attachOfflineErrorView(this);
        this.presenter = (AccountFetchContract) viewModel;
    }

    public void clearViewCache() {
        if (this.viewCache != null) {
            this.viewCache.clear();
        }

    }

    /**
     * Returns null without caching anything when the fragment has no view. A lookup that finds
     * nothing stores null, and the next call treats that as a miss and searches again.
     */
    public View findViewCached(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View) this.viewCache.get(id);
        if (view == null) {
            View root = this.getView();
            if (root == null) {
                return null;
            }

            view = root.findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The cache is emptied so that views from the destroyed layout are not handed out after
        // the view is recreated.
        this.clearViewCache();
    }
}
