/*
 * Keeps the notification list, two progress flags and an empty flag as LiveData that the attached
 * view observes. On creation it shows the cached list and starts a fetch, and each fetch that gets
 * an answer saves the list to the cache and replaces the shown items. After each shown list, the
 * first unseen notification that forces an action is posted as an event. The host records handled
 * ids here, so each one is routed once for the life of this model.
 */
package com.server.auditor.ssh.client.navigation

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.server.auditor.ssh.client.app.AppState
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.app.setup.InAppNotificationsCacheRepository
import com.server.auditor.ssh.client.app.setup.InAppNotificationsModel
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.IOException

/**
 * The account's in-app notifications: shown by NotificationsFragment, and the ones that ask to be
 * acted on are handed to the host's NotificationRouter as events, each id once.
 */
class NotificationsViewModel : ViewModel(), NotificationsPresenter {

    /**
     * The list is saved as JSON in the insensitive key-value storage through the app's shared
     * Gson.
     */
    private val cacheRepository = InAppNotificationsCacheRepository(
        TermiusStorage.getInstance().insensitiveKeyValueRepository, AppState.gson
    )
    private val items = MutableLiveData<List<Notification>>(emptyList())
    private val isRefreshing = MutableLiveData(false)
    private val isUpdating = MutableLiveData(false)
    private val isEmpty = MutableLiveData(false)
    private val notificationEvents = MutableLiveData<NotificationEvent>()
    /**
     * Kept only in memory, so the ids are lost when this model is cleared, and a new model starts
     * with none handled.
     */
    private val handledIds = HashSet<Int>()
    /**
     * Set by attachView, and onItemAction reaches no view before that.
     */
    private var view: NotificationsPresenter.NotificationsView? = null
    private var fetchJob: Job? = null

    init {
        // The cached list shows at once, before the first fetch answers.
        val cached = cacheRepository.load()
        if (cached is InAppNotificationsCacheRepository.CacheResult.Loaded) {
            show(cached.data.items.filterIsInstance<Notification>())
        }
        // The first fetch reports its progress through isUpdating, the same flag onResume uses.
        fetch(isUpdating)
    }

    fun getNotificationEvents(): LiveData<NotificationEvent> = notificationEvents

    fun wasHandled(id: Int): Boolean = id in handledIds

    fun markHandled(id: Int) {
        handledIds.add(id)
    }

    override fun attachView(notificationsView: NotificationsPresenter.NotificationsView) {
        view = notificationsView
        notificationsView.onViewReady()
        notificationsView.onItemsLoaded(items)
        notificationsView.onRefreshingChanged(isRefreshing)
        notificationsView.onUpdatingChanged(isUpdating)
        notificationsView.onEmptyChanged(isEmpty)
    }

    /** A survey card's emoji comes with the card's id; a notification's button only with its action. */
    override fun onItemAction(actionId: Int, notificationId: Int?) {
        // For example, emoji 3 on survey 42 finds item 42 and asks for the survey. A card button
        // gives 42 with null, no item matches null, and action 42 goes to the view.
        val survey = items.value.orEmpty().firstOrNull { it.id == notificationId }
        if (survey != null) {
            view?.onSurveyRequested(survey.id, actionId, survey.title, survey.body)
        } else {
            view?.onActionSelected(actionId)
        }
    }

    override fun onResume() {
        fetch(isUpdating)
    }

    override fun onSwipeRefresh() {
        fetch(isRefreshing)
    }

    override fun updateItems(items: List<Notification>) {
        // Only the empty flag follows the view's list, while items keeps what the cache or the
        // last fetch gave.
        isEmpty.value = items.isEmpty()
    }

    private fun fetch(progress: MutableLiveData<Boolean>) {
        // A request made while a fetch runs is dropped and only turns its own flag off. For
        // example, a swipe during the resume fetch clears isRefreshing at once, while isUpdating
        // stays on until that fetch ends.
        if (fetchJob?.isActive == true) {
            progress.value = false
            return
        }
        progress.value = true
        fetchJob = viewModelScope.launch {
            val fetched = fetchFromServer()
            // A null answer leaves both the shown list and the cache unchanged.
            if (fetched != null) {
                // The header records the save time in milliseconds.
                cacheRepository.save(
                    InAppNotificationsModel.Data(InAppNotificationsModel.Header(System.currentTimeMillis()), fetched)
                )
                show(fetched)
            }
            // Cleared whether or not the fetch got an answer.
            progress.value = false
        }
    }

    private fun show(notifications: List<Notification>) {
        items.value = notifications
        // offered on every fetch; the host routes each id once (wasHandled)
        notifications.firstOrNull { it.forceToDoAction && !it.isSeen }?.let {
            // Only one event is posted per shown list, for the first matching notification, even
            // if later ones also qualify.
            notificationEvents.value = NotificationEvent(it.id, it)
        }
    }

    // The account's notifications from the server; null while logged out or without an answer.
    private suspend fun fetchFromServer(): List<Notification>? {
        // With no REST interface, no request is made and the list stays as shown.
        val rest = AppState.apiClientFactory.syncRestInterface ?: return null
        return try {
            // The request runs on AppState.dispatcher, and the result returns to the coroutine's
            // own context.
            val response = withContext(AppState.dispatcher) { rest.getInAppNotifications() }
            // A non-success status or an empty body yields null.
            if (response.isSuccessful) response.body() else null
        } catch (e: IOException) {
            null
        }
    }
}
