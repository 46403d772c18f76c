package com.server.auditor.ssh.client.synchronization

/** Posted on the EventBus once a legacy purchase has been restored. */
class SubscriptionRestoredEvent
