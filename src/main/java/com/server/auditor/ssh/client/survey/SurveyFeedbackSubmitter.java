/*
 * Handles a submitted survey answer in three steps. It sends an analytics event chosen by the
 * answer type, removes the answered survey from the cached in-app notifications, and sends the
 * feedback through the sync service helper. The cache is rewritten only when load returns a Loaded
 * result. The sync send runs for every type, including types that have no analytics event.
 */
package com.server.auditor.ssh.client.survey;

import com.server.auditor.ssh.client.app.setup.InAppNotificationsCacheRepository;
import com.server.auditor.ssh.client.app.setup.InAppNotificationsModel;
import com.server.auditor.ssh.client.repositories.TeamSurveyAnalyticsRepository;
import com.server.auditor.ssh.client.synchronization.SyncServiceHelper;

import java.util.ArrayList;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.internal.Intrinsics;

public final class SurveyFeedbackSubmitter {
    private final InAppNotificationsCacheRepository inAppNotificationsCacheRepository;
    private final SyncServiceHelper syncServiceHelper;
    private final TeamSurveyAnalyticsRepository teamSurveyAnalyticsRepository;

    public SurveyFeedbackSubmitter(SyncServiceHelper syncServiceHelper,
                                   InAppNotificationsCacheRepository inAppNotificationsCacheRepository,
                                   TeamSurveyAnalyticsRepository teamSurveyAnalyticsRepository) {
        Intrinsics.checkNotNullParameter(syncServiceHelper, "syncServiceHelper");
        Intrinsics.checkNotNullParameter(inAppNotificationsCacheRepository, "inAppNotificationsCacheRepository");
        Intrinsics.checkNotNullParameter(teamSurveyAnalyticsRepository, "teamSurveyAnalyticsRepository");
        this.syncServiceHelper = syncServiceHelper;
        this.inAppNotificationsCacheRepository = inAppNotificationsCacheRepository;
        this.teamSurveyAnalyticsRepository = teamSurveyAnalyticsRepository;
    }

    public final Object submitFeedback(int id, int rate, String message, String type, Continuation<? super Unit> continuation) {
        // REVIEW, DISMISSIBLE_FEEDBACK and FEEDBACK each send an event carrying only the rate. Any
        // other type skips analytics but continues below. The type must be non-null, since
        // hashCode is called on it.
        switch (type.hashCode()) {
            case -1881019560:
                if (type.equals("REVIEW")) {
                    teamSurveyAnalyticsRepository.sendReview(rate);
                    break;
                }
                break;
            case 236328616:
                if (type.equals("DISMISSIBLE_FEEDBACK")) {
                    teamSurveyAnalyticsRepository.sendDismissibleFeedback(rate);
                    break;
                }
                break;
            case 591125381:
                if (type.equals("FEEDBACK")) {
                    teamSurveyAnalyticsRepository.sendFeedback(rate);
                    break;
                }
                break;
        }
        InAppNotificationsCacheRepository.CacheResult<InAppNotificationsModel.Data> loaded = inAppNotificationsCacheRepository.load();
        // Any other cache result leaves the cache unchanged and goes straight to the sync send.
        if (loaded instanceof InAppNotificationsCacheRepository.CacheResult.Loaded) {
            InAppNotificationsCacheRepository.CacheResult.Loaded<InAppNotificationsModel.Data> loadedCache = (InAppNotificationsCacheRepository.CacheResult.Loaded) loaded;
            // The header is reused unchanged, so only the item list differs in the saved data.
            InAppNotificationsModel.Header header = loadedCache.getData().getHeader();
            // Drop the answered survey from the cached notifications
            ArrayList<InAppNotificationsModel.Item> remainingItems = new ArrayList<>();
            // Every item sharing the id is dropped. For example, ids 3, 7 and 3 with id 3 leave
            // only 7. An id with no match saves the same items again.
            for (InAppNotificationsModel.Item item : loadedCache.getData().getItems()) {
                if (item.getId() != id) {
                    remainingItems.add(item);
                }
            }
            InAppNotificationsModel.Data data = new InAppNotificationsModel.Data(header, remainingItems);
            inAppNotificationsCacheRepository.save(data);
        }
        // Runs after the cache step no matter the type or the cache result, and this is the only
        // place the message is used.
        syncServiceHelper.sendSurveyFeedback(rate, message, type);
        return Unit.INSTANCE;
    }
}
