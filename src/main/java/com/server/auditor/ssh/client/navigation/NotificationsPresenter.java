/*
 * Contract between the notifications screen and its logic. The presenter receives the view through
 * attachView, plus resume, swipe, item action and item list events. The view receives LiveData
 * streams to observe and requests to open an action or a survey.
 */
package com.server.auditor.ssh.client.navigation;

import androidx.lifecycle.LiveData;

import java.util.List;

public interface NotificationsPresenter {
    void attachView(NotificationsView notificationsView);

    /**
     * notificationId is a boxed Integer, so it can be null.
     */
    void onItemAction(int actionId, Integer notificationId);

    void onResume();

    void onSwipeRefresh();

    void updateItems(List<Notification> items);

    public interface NotificationsView {
        void onActionSelected(int actionId);

        void onEmptyChanged(LiveData<Boolean> isEmpty);

        void onItemsLoaded(LiveData<List<Notification>> items);

        void onRefreshingChanged(LiveData<Boolean> isRefreshing);

        void onSurveyRequested(int notificationId, int selectedEmojiPosition, String title, String description);

        void onUpdatingChanged(LiveData<Boolean> isUpdating);

        void onViewReady();
    }
}
