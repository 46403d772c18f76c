/*
 * Stores the notification list as one JSON string under a single settings key. save writes it and
 * load reads it back as model data.
 */
package com.server.auditor.ssh.client.app.setup

import com.google.gson.Gson
import com.server.auditor.ssh.client.app.KeyValueRepository
import com.server.auditor.ssh.client.navigation.Notification

/**
 * The last fetched in-app notifications, kept as JSON in the plain settings so that the list shows
 * before the server answers and an answered survey stays gone.
 */
class InAppNotificationsCacheRepository(
    private val insensitiveKeyValueRepository: KeyValueRepository,
    private val gson: Gson
) {
    sealed class CacheResult<out T> {
        data class Loaded<T>(val data: T) : CacheResult<T>()
        object Empty : CacheResult<Nothing>()
    }

    fun load(): CacheResult<InAppNotificationsModel.Data> {
        // A missing key gives Empty; otherwise gson parses the stored text into the private Stored
        // shape.
        val json = insensitiveKeyValueRepository.getString(CACHE_KEY, null) ?: return CacheResult.Empty
        val stored = gson.fromJson(json, Stored::class.java)
        return CacheResult.Loaded(InAppNotificationsModel.Data(stored.header, stored.items))
    }

    fun save(data: InAppNotificationsModel.Data) {
        // Only Notification items are kept; an item of any other Item kind is dropped and won't
        // come back from load.
        val stored = Stored(data.header, data.items.filterIsInstance<Notification>())
        insensitiveKeyValueRepository.edit().putString(CACHE_KEY, gson.toJson(stored)).apply()
    }

    // Stored with the concrete item type, so that gson reads the items back.
    private class Stored(val header: InAppNotificationsModel.Header, val items: List<Notification>)

    companion object {
        /**
         * load reads only this key, so renaming it leaves the old cache unread and load answers
         * Empty.
         */
        private const val CACHE_KEY = "in_app_notifications_cache"
    }
}
