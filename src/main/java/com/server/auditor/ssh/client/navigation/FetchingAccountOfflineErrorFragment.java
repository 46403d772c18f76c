/*
 * Shows the screen for an account fetch that failed while offline, and forwards its retry button
 * to the activity-scoped downgrade view model. onViewCreated registers this fragment as the
 * model's blocked view and keeps the model as presenter. show, when called, wires the retry button
 * to presenter.onRetryClicked. Views looked up by id are kept in a map, which is emptied when the
 * view is destroyed.
 */
package com.server.auditor.ssh.client.navigation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.button.MaterialButton;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.ViewIds;
import com.server.auditor.ssh.client.presenters.teamtrial.DowngradeContract;
import com.server.auditor.ssh.client.presenters.teamtrial.DowngradeToPersonalViewModel;

import java.util.HashMap;

import kotlin.jvm.internal.Intrinsics;

public final class FetchingAccountOfflineErrorFragment extends Fragment implements DowngradeContract.BlockedView {

    private DowngradeContract presenter;
    private HashMap viewCache;

    @Override
    public void show() {
        ((MaterialButton) getCachedView(ViewIds.retry_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                presenter.onRetryClicked();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        return inflater.inflate(R.layout.fetching_account_offline_error_fragment_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, savedInstanceState);
        // Taking the model from the activity, not from the fragment, gives this fragment the same
        // model instance as other fragments of that activity.
        DowngradeToPersonalViewModel viewModel = new ViewModelProvider(requireActivity()).get(DowngradeToPersonalViewModel.class);
        viewModel.attachBlockedView(this);
        Intrinsics.checkNotNullExpressionValue(viewModel, "ViewModelProvider(requir\u2026agment)\n                }");
        presenter = viewModel;
    }

    public void clearViewCache() {
        HashMap cache = viewCache;
        if (cache != null) {
            cache.clear();
        }
    }

    /**
     * Returns the view for id and searches under the root view only when the map has no entry.
     * When the fragment has no view yet, it returns null and caches nothing. An id that
     * findViewById cannot find is stored as null, so it is searched again on the next call.
     */
    public View getCachedView(int id) {
        if (viewCache == null) {
            viewCache = new HashMap();
        }
        View view = (View) viewCache.get(id);
        if (view == null) {
            View rootView = getView();
            if (rootView == null) {
                return null;
            }
            view = rootView.findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Emptying the cache here stops it from handing out views of the destroyed layout when the
        // view is created again.
        clearViewCache();
    }
}
