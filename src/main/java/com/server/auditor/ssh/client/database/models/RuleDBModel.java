/*
 * Holds one port forwarding rule as an immutable value. Every field is set once by the constructor
 * and only read back through the getters, which RuleDBAdapter uses both to write the row and to
 * rebuild it from a cursor.
 */
package com.server.auditor.ssh.client.database.models;

/**
 * A stored port forwarding rule: its host, type ("Local Rule", ...), bound address, ports and label.
 */
public class RuleDBModel {
    /**
     * Boxed so that a rule can have no host; RuleDBAdapter stores a null here as NULL.
     */
    private final Long hostId;
    private final String type;
    private final String boundAddress;
    private final int localPort;
    private final String host;
    private final int remotePort;
    private final String label;

    public RuleDBModel(Long hostId, String type, String boundAddress, int localPort, String host,
                       int remotePort, String label) {
        this.hostId = hostId;
        this.type = type;
        this.boundAddress = boundAddress;
        this.localPort = localPort;
        this.host = host;
        this.remotePort = remotePort;
        this.label = label;
    }

    public Long getHostId() {
        return hostId;
    }

    public String getType() {
        return type;
    }

    public String getBoundAddress() {
        return boundAddress;
    }

    public int getLocalPort() {
        return localPort;
    }

    public String getHost() {
        return host;
    }

    public int getRemotePort() {
        return remotePort;
    }

    public String getLabel() {
        return label;
    }
}
