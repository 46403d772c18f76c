/*
 * Same retry screen pattern with a different layout. onViewCreated gets the shared activity-scoped
 * AccountFetchViewModel, which calls back onRetry to hook the retry button to startBulkSync, and
 * then stores it as presenter. Found views are cached by id and cleared when the view goes away.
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

public final class FetchingAccountOopsFragment extends Fragment implements AccountFetchContract.OopsErrorListener {
    private HashMap viewCache;
    private AccountFetchContract presenter;

    @Override
    public void onRetry() {
        // Runs during onViewCreated through attachOopsErrorView. presenter is assigned right after
        // this call, but it is read only when the button is tapped, so the tap finds it set.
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
        return inflater.inflate(R.layout.fetching_account_oops_error_fragment_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Requested from the activity's ViewModelProvider, so this fragment and other fragments of
        // that activity get the same view model.
        ViewModel viewModel = (new ViewModelProvider(this.requireActivity())).get(AccountFetchViewModel.class);
        ((AccountFetchViewModel) viewModel).attachOopsErrorView(this);
        this.presenter = (AccountFetchContract) viewModel;
    }

    public void clearViewCache() {
        if (this.viewCache != null) {
            this.viewCache.clear();
        }

    }

    /**
     * The map is created lazily. With no fragment view the method returns null and caches nothing,
     * and a cached null counts as a miss on the next call.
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
        // Dropping the cached views keeps a recreated view from being served stale references to
        // the old layout.
        this.clearViewCache();
    }
}
