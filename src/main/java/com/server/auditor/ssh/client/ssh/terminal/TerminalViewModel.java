/*
 * Holds the connection, tab id and terminal session for one terminal screen in an androidx
 * ViewModel, so these references survive configuration changes such as rotation. The fields stay
 * null or 0 until their setters are called, and nothing here checks that the three values belong
 * together.
 */
package com.server.auditor.ssh.client.ssh.terminal;

import androidx.lifecycle.ViewModel;

import com.server.auditor.ssh.client.models.connections.Connection;

import lib.terminal.core.session.TerminalSession;

public final class TerminalViewModel extends ViewModel {

    private Connection connection;

    private int tabId;

    private TerminalSession session;

    public final Connection getConnection() {
        return this.connection;
    }

    public final TerminalSession getSession() {
        return this.session;
    }

    public final int getTabId() {
        return this.tabId;
    }

    public final void setConnection(Connection connection) {
        this.connection = connection;
    }

    public final void setSession(TerminalSession session) {
        this.session = session;
    }

    public final void setTabId(int tabId) {
        this.tabId = tabId;
    }
}
