package com.server.auditor.ssh.client.models.rule;

import androidx.lifecycle.e0;
import androidx.lifecycle.p0;

import com.server.auditor.ssh.client.database.models.RuleDBModel;

/**
 * Holds the fields of one port forwarding rule while it is edited, and converts them to and from
 * RuleDBModel.
 */
public class RuleViewModel extends p0 {

    private e0<String> type = new e0<>();
    private e0<Integer> localPort = new e0<>();
    private e0<Integer> remotePort = new e0<>();
    private e0<Long> hostId = new e0<>();
    private e0<String> host = new e0<>();
    private e0<String> boundAddress = new e0<>();
    private e0<String> label = new e0<>();

    public RuleViewModel() {
        // A new rule starts as "Local Rule", so type is set even before any model is loaded.
        setType("Local Rule");
    }

    public String getType() {
        return type.f();
    }

    public e0<String> getTypeLiveData() {
        return type;
    }

    public Integer getLocalPort() {
        return localPort.f();
    }

    /**
     * Returns "" rather than "null" when no port is set, so the text can be shown as it is.
     */
    public String getLocalPortText() {
        if (localPort.f() == null) {
            return "";
        } else {
            return localPort.f().toString();
        }
    }

    public Integer getRemotePort() {
        return remotePort.f();
    }

    public String getRemotePortText() {
        if (remotePort.f() == null) {
            return "";
        } else {
            return remotePort.f().toString();
        }
    }

    public Long getHostId() {
        return hostId.f();
    }

    public String getHost() {
        return host.f();
    }

    public String getBoundAddress() {
        return boundAddress.f();
    }

    public String getLabel() {
        return label.f();
    }

    public void setType(String type) {
        this.type.p(type);
    }

    public void setLocalPort(Integer localPort) {
        this.localPort.p(localPort);
    }

    public void setRemotePort(Integer remotePort) {
        this.remotePort.p(remotePort);
    }

    public void setHostId(Long hostId) {
        this.hostId.p(hostId);
    }

    public void setHost(String host) {
        this.host.p(host);
    }

    public void setBoundAddress(String boundAddress) {
        this.boundAddress.p(boundAddress);
    }

    public void setLabel(String label) {
        this.label.p(label);
    }

    /**
     * A port left unset is stored as 0. Host id, type, host, bound address and label go through as
     * they are and may be null.
     */
    public RuleDBModel toRuleDBModel() {
        return new RuleDBModel(hostId.f(), type.f(), boundAddress.f(),
                (localPort.f() != null) ? localPort.f() : 0,
                host.f(),
                (remotePort.f() != null) ? remotePort.f() : 0,
                label.f());
    }

    public void loadFromModel(RuleDBModel model) {
        // A null model leaves the current values unchanged.
        if (model == null) {
            return;
        }
        setType(model.getType());
        setHostId(model.getHostId());
        setLocalPort(model.getLocalPort());
        setRemotePort(model.getRemotePort());
        setHost(model.getHost());
        setBoundAddress(model.getBoundAddress());
        setLabel(model.getLabel());
    }
}
