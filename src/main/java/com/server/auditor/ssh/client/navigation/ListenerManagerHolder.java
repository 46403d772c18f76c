/*
 * Wraps a ListenerManager as a DrawerListener. The public field is set once at construction, and
 * the class adds no behaviour of its own.
 */
package com.server.auditor.ssh.client.navigation;

import com.server.auditor.ssh.client.ui.drawer.listeners.DrawerListener;

public final class ListenerManagerHolder implements DrawerListener {
    public final SshNavigationDrawerActivity.ListenerManager listenerManager;

    public ListenerManagerHolder(final SshNavigationDrawerActivity.ListenerManager listenerManager) {
        this.listenerManager = listenerManager;
    }
}
