package com.server.auditor.ssh.client.navigation

/** A notification that asks to be acted on (see NotificationRouter), under its id. */
data class NotificationEvent(val id: Int, val notification: Notification)
