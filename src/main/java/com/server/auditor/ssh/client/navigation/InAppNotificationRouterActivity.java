/*
 * Base activity that routes in-app notification events from a shared view model. onCreate gets
 * NotificationsViewModel and observes its event LiveData for the activity's lifecycle. Each new
 * event is passed to a NotificationRouter, built lazily on first use through the overridable
 * createRouter, and its id is marked handled in the view model when the router accepts it. The
 * static routerOf and presenterOf accessors let the anonymous observer reach the lazy router and
 * the view model field.
 */
package com.server.auditor.ssh.client.navigation;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.server.auditor.ssh.client.repositories.AvoEventTracker;
import com.server.auditor.ssh.client.utils.analytics.AvoAnalytics;

import kotlin.Lazy;
import kotlin.LazyThreadSafetyMode;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/**
 * Base activity that observes the [NotificationsViewModel] and hands new notification events to a
 * [NotificationRouter], marking an event as handled once the router has routed it.
 */
public abstract class InAppNotificationRouterActivity extends AppCompatActivity {

    /**
     * NONE mode skips synchronisation; the router is first read from the observer callback, which
     * LiveData calls on the main thread.
     */
    private final Lazy routerLazy = LazyKt.lazy(
        LazyThreadSafetyMode.NONE,
        new RouterInitializer()
    );
    private NotificationsViewModel notificationsPresenter;

    /**
     * Creates the [NotificationRouter] for the activity.
     */
    public NotificationRouter createRouter() {
        // Runs once per activity instance, from the lazy initializer; subclasses may override it
        // to supply a different router.
        AvoAnalytics analytics = AvoAnalytics.getInstance();
        Intrinsics.checkNotNullExpressionValue(analytics, "AvoAnalytics.getInstance()");
        AvoEventTracker tracker = new AvoEventTracker(analytics);
        return new NotificationRouter(this, tracker);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        ViewModel viewModel = new ViewModelProvider(this).get(NotificationsViewModel.class);
        Intrinsics.checkNotNullExpressionValue(viewModel, "ViewModelProvider(this)[…terViewModel::class.java]");
        NotificationsViewModel notificationPresenter = (NotificationsViewModel) viewModel;
        this.notificationsPresenter = notificationPresenter;
        if (notificationPresenter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("notificationsPresenter");
            throw null;
        }
        notificationPresenter.getNotificationEvents().observe(this, new Observer<NotificationEvent>() {
            @Override
            public final void onChanged(NotificationEvent notificationEvent) {
                if (notificationEvent != null) {
                    // The event goes to the router only if the view model does not report its id
                    // as handled. It is marked handled only when route returns true, so a declined
                    // event stays unhandled and is offered again whenever LiveData re-delivers it,
                    // for example to a recreated activity's new observer.
                    if (!InAppNotificationRouterActivity.presenterOf(InAppNotificationRouterActivity.this).wasHandled(notificationEvent.getId()) && InAppNotificationRouterActivity.routerOf(InAppNotificationRouterActivity.this).route(notificationEvent.getNotification())) {
                        InAppNotificationRouterActivity.presenterOf(InAppNotificationRouterActivity.this).markHandled(notificationEvent.getId());
                    }
                }
            }
        });
    }

    /**
     * First call builds the router through RouterInitializer.
     */
    public static final NotificationRouter routerOf(InAppNotificationRouterActivity inAppNotificationRouterActivity) {
        return inAppNotificationRouterActivity.getRouter();
    }

    public static final NotificationsViewModel presenterOf(InAppNotificationRouterActivity inAppNotificationRouterActivity) {
        NotificationsViewModel presenter = inAppNotificationRouterActivity.notificationsPresenter;
        if (presenter != null) {
            return presenter;
        }
        Intrinsics.throwUninitializedPropertyAccessException("notificationsPresenter");
        throw null;
    }

    private final NotificationRouter getRouter() {
        return (NotificationRouter) this.routerLazy.getValue();
    }

    /**
     * Builds the router on first access.
     */
    private final class RouterInitializer extends Lambda<NotificationRouter> implements Function0<NotificationRouter> {

        RouterInitializer() {
            super(0);
        }

        @Override
        public final NotificationRouter invoke() {
            return InAppNotificationRouterActivity.this.createRouter();
        }
    }
}
