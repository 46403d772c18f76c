/*
 * Defines the shape of the cached notifications: a header with the fetch time, plus items typed by
 * the Item interface.
 */
package com.server.auditor.ssh.client.app.setup

/**
 * The account's in-app notifications as the app keeps them between fetches.
 */
object InAppNotificationsModel {
    /** When the items were fetched from the server (epoch milliseconds). */
    data class Header(val fetchedAt: Long)

    /**
     * items holds Item, so any class that implements it fits here.
     */
    data class Data(val header: Header, val items: List<Item>)

    /** A cached notification; navigation.Notification is the one kind there is. */
    interface Item {
        val id: Int
        /** The team that the item is about; 0 for the personal account. */
        val teamId: Int
    }
}
