package com.crystalnix.termius.libtermius.wrappers;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import lib.terminal.core.session.TerminalSession;

/**
 * Stand-in for the maker's session library (not served): the terminal sessions that are open. No
 * session is opened in this build, so closing them all empties an empty list.
 */
public final class SessionManager {

    private static final SessionManager INSTANCE = new SessionManager();

    private final List<TerminalSession> sessions = new CopyOnWriteArrayList<>();

    public static SessionManager getInstance() {
        return INSTANCE;
    }

    public void closeAllSessions() {
        sessions.clear();
    }
}
