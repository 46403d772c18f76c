/*
 * Hosts the team trial onboarding screen: a pager of onboarding cards with a dot indicator, a list
 * of trial features, a main action button and a back button. onViewCreated obtains a navigation
 * presenter shared at activity scope and an onboarding presenter scoped to this fragment, then
 * attaches itself to the onboarding presenter as its view. The OnboardingView callbacks either
 * build the screen (showOnboarding), hand navigation to the shared presenter, or open the team
 * owner's account page in a browser. Button taps go to the onboarding presenter, and view lookups
 * go through a per-view cache that onDestroyView empties.
 */
package com.server.auditor.ssh.client.navigation.teamtrialviasharing;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.ViewIds;
import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.contracts.teamtrial.OnboardingPresenter;
import com.server.auditor.ssh.client.contracts.teamtrial.OnboardingView;
import com.server.auditor.ssh.client.presenters.teamtrial.TeamTrialViewModel;

import java.nio.charset.Charset;
import java.util.HashMap;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;

public final class TeamTrialOnboardingFragment extends Fragment implements OnboardingView {
    /**
     * Set in onViewCreated; the navigation callbacks throw if they run before that.
     */
    private NavigationPresenter navigationPresenter;
    private OnboardingPresenter presenter;
    /**
     * Maps view ids to found views; created on the first lookup and cleared when the view is
     * destroyed.
     */
    private HashMap viewCache;

    public TeamTrialOnboardingFragment() {
        super(R.layout.team_trial_via_sharing_onboarding_fragment_layout);
    }

    /**
     * Static accessor used by the click listeners; throws an uninitialized-property exception when
     * onViewCreated has not yet set the presenter.
     */
    public static final OnboardingPresenter getPresenter(TeamTrialOnboardingFragment fragment) {
        OnboardingPresenter onboardingPresenter = fragment.presenter;
        if (onboardingPresenter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("presenter");
        }

        return onboardingPresenter;
    }

    public void clearViewCache() {
        HashMap cache = this.viewCache;
        if (cache != null) {
            cache.clear();
        }

    }

    /**
     * Returns the cached view for this id, or finds it under the root view and caches it; with no
     * root view it returns null and caches nothing. A null result is stored but reads as a miss
     * next time, so the search simply repeats.
     */
    public View findCachedView(int viewId) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View cached = (View)this.viewCache.get(viewId);
        View result;
        if ((result = cached) == null) {
            View rootView = this.getView();
            if (rootView == null) {
                result = null;
            } else {
                result = rootView.findViewById(viewId);
                this.viewCache.put(viewId, result);
            }
        }

        return result;
    }

    @Override
    public void closeNavigation() {
        NavigationPresenter navigation = this.navigationPresenter;
        if (navigation == null) {
            Intrinsics.throwUninitializedPropertyAccessException("navigationPresenter");
        }

        navigation.onBack();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Emptying the cache here keeps a later view from being handed views from the destroyed
        // hierarchy.
        this.clearViewCache();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, savedInstanceState);
        // Scoped to the activity, so this fragment shares one instance with anything else in that
        // activity asking for the same class.
        ViewModel viewModel = (new ViewModelProvider(this.requireActivity())).get(TeamTrialViaSharingPresenter.class);
        Intrinsics.checkNotNullExpressionValue(viewModel, "ViewModelProvider(requir\u2026ionViewModel::class.java)");
        this.navigationPresenter = (NavigationPresenter)viewModel;
        // Scoped to this fragment, so it lives as long as the fragment rather than the activity.
        viewModel = (new ViewModelProvider(this)).get(TeamTrialViewModel.class);
        Intrinsics.checkNotNullExpressionValue(viewModel, "ViewModelProvider(this).\u2026eenViewModel::class.java)");
        OnboardingPresenter onboardingPresenter = (OnboardingPresenter)viewModel;
        this.presenter = onboardingPresenter;
        if (onboardingPresenter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("presenter");
        }

        // Attaching comes last, so both presenter fields are set before the presenter holds this
        // view.
        onboardingPresenter.attachView(this);
    }

    @Override
    public void openTeamCreation() {
        NavigationPresenter navigation = this.navigationPresenter;
        if (navigation == null) {
            Intrinsics.throwUninitializedPropertyAccessException("navigationPresenter");
        }

        // Team creation is routed through the shared navigation presenter's login-required path.
        navigation.onLoginRequired();
    }

    @Override
    public void openTeamOwnerAccount() {
        TermiusStorage storage = TermiusStorage.getInstance();
        Intrinsics.checkNotNullExpressionValue(storage, "TermiusStorage.getInstance()");
        // Reads the owner's stored bytes under a fixed key, defaulting to an empty array, so a
        // missing value puts an empty string into the address.
        byte[] ownerBytes = storage.getKeyValueStorage().getValue("7465616D5F696E666F5F6F776E6572", new byte[0]);
        Charset charset = Charsets.UTF_8;
        // The owner bytes are decoded as UTF-8 and formatted into a string resource together with
        // a base address to build the full address.
        String url = this.getString(R.string.billing_address_with_email, new Object[]{"https://account.app.example/", new String(ownerBytes, charset)});
        Intrinsics.checkNotNullExpressionValue(url, "getString(\n            R\u2026      teamOwner\n        )");
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setData(Uri.parse(url));
        Activity activity = this.requireActivity();
        Intrinsics.checkNotNullExpressionValue(activity, "requireActivity()");
        // Starts the browser only when some activity can handle the VIEW intent; otherwise the
        // address is shown in a dialog so it can still be read.
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            this.startActivity(intent);
        } else {
            (new AlertDialog.Builder(this.requireContext())).setTitle(R.string.message_could_not_open_browser).setMessage(url).setPositiveButton(android.R.string.ok, null).show();
        }

    }

    @Override
    public void showOnboarding(final boolean isCreateTeamExperience) {
        OnboardingCardAdapter cardAdapter = new OnboardingCardAdapter();
        int pagerId = ViewIds.main_pager;
        ViewPager2 pager = (ViewPager2)this.findCachedView(pagerId);
        Intrinsics.checkNotNullExpressionValue(pager, "main_pager");
        pager.setAdapter(cardAdapter);
        pager = (ViewPager2)this.findCachedView(pagerId);
        Intrinsics.checkNotNullExpressionValue(pager, "main_pager");
        // Three matches the adapter's card count, so every card stays laid out while off screen.
        pager.setOffscreenPageLimit(3);
        pager = (ViewPager2)this.findCachedView(pagerId);
        Intrinsics.checkNotNullExpressionValue(pager, "main_pager");
        // Turning off clipping on the pager lets neighbouring pages draw beyond its bounds, which
        // the page transformer relies on to show their edges.
        pager.setClipChildren(false);
        pager = (ViewPager2)this.findCachedView(pagerId);
        Intrinsics.checkNotNullExpressionValue(pager, "main_pager");
        pager.setClipToPadding(false);
        ((ViewPager2)this.findCachedView(pagerId)).setPageTransformer(new ViewPager2.PageTransformer() {
            @Override
            public final void transformPage(View page, float position) {
                Intrinsics.checkNotNullParameter(page, "page");
                View rootView = TeamTrialOnboardingFragment.this.getView();
                View cardView;
                // The card is found under the fragment's root view rather than under the page, so
                // every page uses the first card_view in the hierarchy for its width; with no root
                // view, no offset is applied.
                if (rootView != null) {
                    cardView = rootView.findViewById(R.id.card_view);
                } else {
                    cardView = null;
                }

                // Offset each page by the free space beside its card
                if (cardView != null) {
                    // For example, a page 1000 px wide with an 800 px card is shifted by -200 px
                    // at position 1 and by +200 px at position -1; position 0 stays put.
                    page.setTranslationX(position * -(page.getWidth() - cardView.getMeasuredWidth()));
                }

            }
        });
        TabLayout dotIndicator = (TabLayout)this.findCachedView(ViewIds.dot_indicator);
        ViewPager2 indicatorPager = (ViewPager2)this.findCachedView(pagerId);
        // The strategy leaves each tab unchanged, so the indicator gets one blank tab per page;
        // passing true re-syncs the tabs when the adapter's data changes.
        TabLayoutMediator.TabConfigurationStrategy strategy = (tab, tabPosition) -> {
        };
        (new TabLayoutMediator(dotIndicator, indicatorPager, true, strategy)).attach();
        int recyclerId = ViewIds.tablet_recycler;
        RecyclerView recycler = (RecyclerView)this.findCachedView(recyclerId);
        Intrinsics.checkNotNullExpressionValue(recycler, "tablet_recycler");
        // The feature list gets a vertical linear layout built from the recycler's own context.
        recycler.setAdapter(new TeamTrialFeatureAdapter());
        recycler = (RecyclerView)this.findCachedView(recyclerId);
        Intrinsics.checkNotNullExpressionValue(recycler, "tablet_recycler");
        RecyclerView contextRecycler = (RecyclerView)this.findCachedView(recyclerId);
        Intrinsics.checkNotNullExpressionValue(contextRecycler, "tablet_recycler");
        Context context = contextRecycler.getContext();
        recycler.setLayoutManager(new LinearLayoutManager(context));
        // The flag picks the button's text, icon and tap handler: create a team with no icon, or
        // switch to teams with a link icon.
        if (isCreateTeamExperience) {
            int buttonId = ViewIds.share_group;
            MaterialButton shareButton = (MaterialButton)this.findCachedView(buttonId);
            Intrinsics.checkNotNullExpressionValue(shareButton, "share_group");
            shareButton.setText(this.getResources().getString(R.string.ttvs_onboarding_screen_create_a_team_button));
            shareButton = (MaterialButton)this.findCachedView(buttonId);
            Intrinsics.checkNotNullExpressionValue(shareButton, "share_group");
            shareButton.setIcon(null);
            ((MaterialButton)this.findCachedView(buttonId)).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View clickedView) {
                    TeamTrialOnboardingFragment.getPresenter(TeamTrialOnboardingFragment.this).onCreateTeamClicked();
                }
            });
        } else {
            int buttonId = ViewIds.share_group;
            MaterialButton shareButton = (MaterialButton)this.findCachedView(buttonId);
            Intrinsics.checkNotNullExpressionValue(shareButton, "share_group");
            shareButton.setText(this.getResources().getString(R.string.team_trial_expired_switch_to_termius_for_teams_button));
            shareButton = (MaterialButton)this.findCachedView(buttonId);
            Intrinsics.checkNotNullExpressionValue(shareButton, "share_group");
            shareButton.setIcon(ContextCompat.getDrawable(this.requireContext(), R.drawable.ic_link));
            shareButton = (MaterialButton)this.findCachedView(buttonId);
            Intrinsics.checkNotNullExpressionValue(shareButton, "share_group");
            // The link icon goes after the text.
            shareButton.setIconGravity(MaterialButton.ICON_GRAVITY_TEXT_END);
            ((MaterialButton)this.findCachedView(buttonId)).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View clickedView) {
                    TeamTrialOnboardingFragment.getPresenter(TeamTrialOnboardingFragment.this).onSwitchToTeamsClicked();
                }
            });
        }

        ((AppCompatImageView)this.findCachedView(ViewIds.back_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View clickedView) {
                // Back taps go to the onboarding presenter rather than straight to the navigation
                // presenter.
                TeamTrialOnboardingFragment.getPresenter(TeamTrialOnboardingFragment.this).onBackPressed();
            }
        });
    }
}
