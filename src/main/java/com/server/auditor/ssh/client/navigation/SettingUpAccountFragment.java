/*
 * Shows the account-setup screen and registers itself as the success view of the activity-scoped
 * downgrade view model. show is empty, so once the layout is inflated this fragment just stays
 * attached. The model is stored as presenter but is not read anywhere in this class.
 */
package com.server.auditor.ssh.client.navigation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.presenters.teamtrial.DowngradeContract;
import com.server.auditor.ssh.client.presenters.teamtrial.DowngradeToPersonalViewModel;

import java.util.HashMap;

import kotlin.jvm.internal.Intrinsics;

public final class SettingUpAccountFragment extends Fragment implements DowngradeContract.SuccessView {

    private DowngradeContract presenter;
    private HashMap viewCache;

    /**
     * Nothing is drawn or wired here; the inflated layout is all this screen shows.
     */
    @Override
    public void show() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        return inflater.inflate(R.layout.setting_up_account_fragment_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, savedInstanceState);
        // Using the activity as owner gives this fragment the same model instance that other
        // fragments of the activity get.
        DowngradeToPersonalViewModel viewModel = new ViewModelProvider(requireActivity()).get(DowngradeToPersonalViewModel.class);
        viewModel.attachSuccessView(this);
        Intrinsics.checkNotNullExpressionValue(viewModel, "ViewModelProvider(requir\u2026agment)\n                }");
        presenter = viewModel;
    }

    /**
     * Nothing in this class fills viewCache, so it stays null and this call does nothing. It
     * follows the cache handling of FetchingAccountOfflineErrorFragment.
     */
    public void clearViewCache() {
        HashMap cache = viewCache;
        if (cache != null) {
            cache.clear();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearViewCache();
    }
}
