package com.server.auditor.ssh.client.models.connections;

/**
 * A terminal's connection (host, credentials); the terminal screen that fills it is not part of this program.
 */
public class Connection {
}
