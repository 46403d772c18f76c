package com.server.auditor.ssh.client.ui.hosts.connection.actions

/** An action that waits for the selected host (HostSelectionViewModel keeps it). */
interface HostAction
