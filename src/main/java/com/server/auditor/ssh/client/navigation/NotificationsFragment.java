/*
 * Shows notifications in a RecyclerView and forwards user input to a presenter, which it takes
 * from the activity-scoped NotificationsViewModel. onCreate fetches the presenter, onCreateView
 * inflates the layout and hides the activity's floating action menu and button, and onViewCreated
 * attaches this fragment to the presenter. The NotificationsView callbacks then set up the list
 * and observe refreshing, updating, empty and item LiveData against the view lifecycle, and open
 * other screens when an action or survey is requested. Views are found through an id-keyed cache
 * that onDestroyView empties, so lookups only work while a view exists.
 */
package com.server.auditor.ssh.client.navigation;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.ViewIds;
import com.server.auditor.ssh.client.fragments.hostngroups.SpacingItemDecoration;
import com.server.auditor.ssh.client.interfaces.TitleProvider;
import com.server.auditor.ssh.client.navigation.notifications.newcrypto.NewCryptoActivity;
import com.server.auditor.ssh.client.navigation.notifications.survey.TeamSurveyFragmentArgs;
import com.server.auditor.ssh.client.ui.base.BaseFragment;
import com.server.auditor.ssh.client.widget.SwipeRefreshLayoutHelper;

import java.util.HashMap;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;

public final class NotificationsFragment extends BaseFragment implements TitleProvider, NotificationsPresenter.NotificationsView {
    /**
     * Maps view ids to views found under getView(); it is created on first lookup and cleared in
     * onDestroyView so views from a destroyed hierarchy are not handed out later.
     */
    private HashMap viewCache;
    /**
     * Set once in onCreate; reading it earlier through getPresenter throws.
     */
    private NotificationsPresenter presenter;
    /**
     * Created in onViewReady, so the item observer and getAdapter only work after that call.
     */
    private NotificationsAdapter adapter;

    /**
     * Static accessor used by the listener and observer classes; it throws an
     * UninitializedPropertyAccessException when onViewReady has not yet created the adapter, so
     * items LiveData must not deliver before onViewReady.
     */
    public static final NotificationsAdapter getAdapter(NotificationsFragment fragment) {
        NotificationsAdapter adapter = fragment.adapter;
        if (adapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("adapter");
        }
        return adapter;
    }

    /**
     * Same guard for the presenter, which is null until onCreate has run.
     */
    public static final NotificationsPresenter getPresenter(NotificationsFragment fragment) {
        NotificationsPresenter notificationsPresenter = fragment.presenter;
        if (notificationsPresenter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("presenter");
        }
        return notificationsPresenter;
    }

    @Override // com.server.auditor.ssh.client.navigation.NotificationsPresenter.NotificationsView
    public void onViewReady() {
        // The row callback passes the action id and a notification id that may be null straight to
        // the presenter; it returns Unit because the adapter takes a Kotlin function.
        this.adapter = new NotificationsAdapter((actionId, notificationId) -> {
            NotificationsFragment.getPresenter(this).onItemAction(actionId, notificationId);
            return Unit.INSTANCE;
        });
        // findCachedView returns null while getView() is null, so this check throws if onViewReady
        // runs before the view exists.
        RecyclerView notifications_list = (RecyclerView) findCachedView(ViewIds.notifications_list);
        Intrinsics.checkNotNullExpressionValue(notifications_list, "notifications_list");
        NotificationsAdapter notificationsAdapter = this.adapter;
        if (notificationsAdapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("adapter");
        }
        notifications_list.setAdapter(notificationsAdapter);
        RecyclerView notifications_list2 = (RecyclerView) findCachedView(ViewIds.notifications_list);
        Intrinsics.checkNotNullExpressionValue(notifications_list2, "notifications_list");
        // A LinearLayoutManager gives one vertical column of notification cards.
        notifications_list2.setLayoutManager(new LinearLayoutManager(getContext()));
        // The spacing comes from the shared grid dimension; every call adds another decoration, so
        // this setup is meant to run once for each created view.
        int space = getResources().getDimensionPixelSize(R.dimen.horizontal_space_grid);
        ((RecyclerView) findCachedView(ViewIds.notifications_list)).addItemDecoration(new SpacingItemDecoration(0, space));
        ((SwipeRefreshLayout) findCachedView(ViewIds.swipe_refresh_layout)).setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override // androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener
            public final void onRefresh() {
                NotificationsFragment.getPresenter(NotificationsFragment.this).onSwipeRefresh();
            }
        });
        SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) findCachedView(ViewIds.swipe_refresh_layout);
        Intrinsics.checkNotNullExpressionValue(swipeRefreshLayout, "swipe_refresh_layout");
        SwipeRefreshLayoutHelper.setUp(swipeRefreshLayout);
    }

    @Override // com.server.auditor.ssh.client.navigation.NotificationsPresenter.NotificationsView
    public void onActionSelected(int actionId) {
        // The chosen action id travels to NewCryptoActivity as the "action_id" int extra, and
        // requireActivity throws if the fragment is not attached.
        Intent intent = new Intent(requireActivity(), NewCryptoActivity.class);
        intent.putExtra("action_id", actionId);
        requireActivity().startActivity(intent);
    }

    @Override // com.server.auditor.ssh.client.navigation.NotificationsPresenter.NotificationsView
    public void onSurveyRequested(int notificationId, int selectedEmojiPosition, String title, String description) {
        Intrinsics.checkNotNullParameter(title, "title");
        Intrinsics.checkNotNullParameter(description, "description");
        Intent intent = new Intent(requireActivity(), FragmentNavigationContainerActivity.class);
        intent.setAction("teamSurveyFeature");
        // Only the notification id, description and emoji position go into the generated args
        // bundle; putExtras copies that bundle into the intent, so the container activity receives
        // them as plain extras.
        Bundle bundle = new TeamSurveyFragmentArgs.Builder(notificationId, description, selectedEmojiPosition).build().toBundle();
        Intrinsics.checkNotNullExpressionValue(bundle, "argsBuilder.build().toBundle()");
        intent.putExtras(bundle);
        requireActivity().startActivity(intent);
    }

    @Override // com.server.auditor.ssh.client.navigation.NotificationsPresenter.NotificationsView
    public void onRefreshingChanged(LiveData<Boolean> isRefreshing) {
        Intrinsics.checkNotNullParameter(isRefreshing, "isRefreshing");
        isRefreshing.observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override // androidx.lifecycle.Observer
            public final void onChanged(Boolean it) {
                SwipeRefreshLayout swipe_refresh_layout = (SwipeRefreshLayout) NotificationsFragment.this.findCachedView(ViewIds.swipe_refresh_layout);
                Intrinsics.checkNotNullExpressionValue(swipe_refresh_layout, "swipe_refresh_layout");
                // A null value from the LiveData fails this check before setRefreshing is reached.
                Intrinsics.checkNotNullExpressionValue(it, "it");
                swipe_refresh_layout.setRefreshing(it.booleanValue());
            }
        });
    }

    @Override // com.server.auditor.ssh.client.navigation.NotificationsPresenter.NotificationsView
    public void onUpdatingChanged(LiveData<Boolean> isUpdating) {
        Intrinsics.checkNotNullParameter(isUpdating, "isUpdating");
        isUpdating.observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override // androidx.lifecycle.Observer
            public final void onChanged(Boolean it) {
                TextView loading_view;
                int visibility;
                Intrinsics.checkNotNullExpressionValue(it, "it");
                // true shows the loading text and false removes it.
                if (it.booleanValue()) {
                    loading_view = (AppCompatTextView) NotificationsFragment.this.findCachedView(ViewIds.loading_view);
                    Intrinsics.checkNotNullExpressionValue(loading_view, "loading_view");
                    // The other branch uses GONE, so the loading text takes no space
                    // while hidden.
                    visibility = View.VISIBLE;
                } else {
                    loading_view = (AppCompatTextView) NotificationsFragment.this.findCachedView(ViewIds.loading_view);
                    Intrinsics.checkNotNullExpressionValue(loading_view, "loading_view");
                    visibility = View.GONE;
                }
                loading_view.setVisibility(visibility);
            }
        });
    }

    @Override // com.server.auditor.ssh.client.navigation.NotificationsPresenter.NotificationsView
    public void onEmptyChanged(LiveData<Boolean> isEmpty) {
        Intrinsics.checkNotNullParameter(isEmpty, "isEmpty");
        isEmpty.observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override // androidx.lifecycle.Observer
            public final void onChanged(Boolean emptyValue) {
                TextView you_up_to_date_text;
                int upToDateVisibility;
                TextView check_back_later_text;
                int checkBackLaterVisibility;
                Intrinsics.checkNotNullExpressionValue(emptyValue, "it");
                // Both empty-state texts follow the same flag, so they appear together when the
                // list is empty and are removed together otherwise.
                if (emptyValue.booleanValue()) {
                    you_up_to_date_text = (AppCompatTextView) NotificationsFragment.this.findCachedView(ViewIds.you_up_to_date_text);
                    Intrinsics.checkNotNullExpressionValue(you_up_to_date_text, "you_up_to_date_text");
                    upToDateVisibility = View.VISIBLE;
                } else {
                    you_up_to_date_text = (AppCompatTextView) NotificationsFragment.this.findCachedView(ViewIds.you_up_to_date_text);
                    Intrinsics.checkNotNullExpressionValue(you_up_to_date_text, "you_up_to_date_text");
                    upToDateVisibility = View.GONE;
                }
                you_up_to_date_text.setVisibility(upToDateVisibility);
                if (emptyValue.booleanValue()) {
                    check_back_later_text = (AppCompatTextView) NotificationsFragment.this.findCachedView(ViewIds.check_back_later_text);
                    Intrinsics.checkNotNullExpressionValue(check_back_later_text, "check_back_later_text");
                    checkBackLaterVisibility = View.VISIBLE;
                } else {
                    check_back_later_text = (AppCompatTextView) NotificationsFragment.this.findCachedView(ViewIds.check_back_later_text);
                    Intrinsics.checkNotNullExpressionValue(check_back_later_text, "check_back_later_text");
                    checkBackLaterVisibility = View.GONE;
                }
                check_back_later_text.setVisibility(checkBackLaterVisibility);
            }
        });
    }

    @Override // com.server.auditor.ssh.client.navigation.NotificationsPresenter.NotificationsView
    public void onItemsLoaded(LiveData<List<Notification>> items) {
        Intrinsics.checkNotNullParameter(items, "items");
        items.observe(getViewLifecycleOwner(), new Observer<List<Notification>>() {
            @Override // androidx.lifecycle.Observer
            public final void onChanged(List<Notification> it) {
                // The adapter list is cleared before new rows are added, so no old rows remain,
                // and notifyDataSetChanged then redraws every row.
                NotificationsFragment.getAdapter(NotificationsFragment.this).getItems().clear();
                NotificationsFragment.getAdapter(NotificationsFragment.this).getItems().addAll(it);
                NotificationsFragment.getAdapter(NotificationsFragment.this).notifyDataSetChanged();
                // The presenter receives the same list only after the adapter already shows it.
                NotificationsPresenter presenter = NotificationsFragment.getPresenter(NotificationsFragment.this);
                Intrinsics.checkNotNullExpressionValue(it, "it");
                presenter.updateItems(it);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoping the provider to the activity returns the same NotificationsViewModel for every
        // fragment of that activity and across fragment recreation.
        ViewModel viewModel = new ViewModelProvider(requireActivity()).get(NotificationsViewModel.class);
        Intrinsics.checkNotNullExpressionValue(viewModel, "ViewModelProvider(requir\u2026entViewModel::class.java]");
        // The cast works only because the view model type implements NotificationsPresenter; any
        // other type throws a ClassCastException here.
        this.presenter = (NotificationsPresenter) viewModel;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        // attachToRoot is false because the returned view is attached by the fragment framework.
        View notificationsView = inflater.inflate(R.layout.notifications_fragment_layout, container, false);
        FloatingActionButton actionButton = null;
        // The menu and button belong to the host activity, so each lookup yields null when there
        // is no activity or no such view, and the later steps are then skipped.
        FloatingActionMenu actionMenu = (FloatingActionMenu) (getActivity() == null ? null : getActivity().findViewById(R.id.floating_action_menu));
        if (actionMenu != null) {
            actionMenu.removeAllMenuButtons();
            // The false argument hides the menu immediately instead of animating; the button below
            // is hidden the same way.
            actionMenu.hideMenuButton(false);
        }
        if (getActivity() != null) {
            actionButton = (FloatingActionButton) getActivity().findViewById(R.id.floating_action_button);
        }
        if (actionButton != null) {
            actionButton.setImageResource(R.drawable.fab_add);
            actionButton.hide(false);
            actionButton.setEnabled(true);
        }
        // The wrapped view becomes getView(), so later findCachedView calls search inside this
        // wrapper.
        return wrapContentView(notificationsView, R.layout.base_scroll_fragment_with_bg, R.dimen.layout_util_no_top_margin);
    }

    @Override // androidx.fragment.app.Fragment
    public void onResume() {
        super.onResume();
        NotificationsPresenter notificationsPresenter = this.presenter;
        if (notificationsPresenter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("presenter");
        }
        // Runs on every resume, not only the first, so the presenter can reload each time the
        // screen returns.
        notificationsPresenter.onResume();
    }

    @Override // com.server.auditor.ssh.client.ui.base.BaseFragment, androidx.fragment.app.Fragment
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        // Attaching after super.onViewCreated means getView() and getViewLifecycleOwner are ready
        // for any view callback the presenter makes from here on.
        super.onViewCreated(view, savedInstanceState);
        NotificationsPresenter notificationsPresenter = this.presenter;
        if (notificationsPresenter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("presenter");
        }
        notificationsPresenter.attachView(this);
    }

    @Override // com.server.auditor.ssh.client.interfaces.TitleProvider
    public int getTitleResId() {
        // Tells the host which string to show as this screen's title.
        return R.string.notifications_label;
    }

    public void clearViewCache() {
        HashMap hashMap = this.viewCache;
        // Does nothing when no lookup has happened yet, because the map is only created on demand.
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    // Looks a view up by id once and keeps it until the view cache is cleared.
    public View findCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(id));
        if (view == null) {
            View rootView = getView();
            // Before onCreateView returns and after onDestroyView, getView() is null, so nothing
            // is cached and callers' null checks throw.
            if (rootView == null) {
                return null;
            }
            view = rootView.findViewById(id);
            // A missing id stores null, which the check above reads as not cached, so that id is
            // searched again on the next call. A found view, such as the notifications list, is
            // stored on the first call and returned from the map on every later call.
            this.viewCache.put(Integer.valueOf(id), view);
        }
        return view;
    }

    @Override // androidx.fragment.app.Fragment
    public void onDestroyView() {
        super.onDestroyView();
        // Emptying the cache after the view is destroyed makes the next view, for example after a
        // return from the back stack, fill the cache again with its own views.
        clearViewCache();
    }
}
