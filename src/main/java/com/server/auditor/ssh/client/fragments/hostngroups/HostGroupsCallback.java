package com.server.auditor.ssh.client.fragments.hostngroups;

/**
 * The list screen that receives a row's actions.
 */
public interface HostGroupsCallback {
}
