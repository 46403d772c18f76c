package com.server.auditor.ssh.client.ui.drawer.listeners;

/**
 * What the navigation drawer hands its events to.
 */
public interface DrawerListener {
}
