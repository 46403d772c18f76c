/*
 * Holds the fields of a rule (type, local and remote port, host id, host, bound address, label),
 * each in a MutableLiveData. loadFromModel copies a RuleDBModel into these fields, and
 * toRuleDBModel builds a new one from their current values. Only the type's LiveData is handed out
 * for observing; every other field is read through getValue.
 */
package com.server.auditor.ssh.client.models.rule;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.server.auditor.ssh.client.database.models.RuleDBModel;

public class RuleViewModel extends ViewModel {

    private MutableLiveData<String> type = new MutableLiveData<>();
    private MutableLiveData<Integer> localPort = new MutableLiveData<>();
    private MutableLiveData<Integer> remotePort = new MutableLiveData<>();
    private MutableLiveData<Long> hostId = new MutableLiveData<>();
    private MutableLiveData<String> host = new MutableLiveData<>();
    private MutableLiveData<String> boundAddress = new MutableLiveData<>();
    private MutableLiveData<String> label = new MutableLiveData<>();

    /**
     * Each new instance starts as "Local Rule" until setType or loadFromModel replaces it.
     */
    public RuleViewModel() {
        setType("Local Rule");
    }

    public String getType() {
        return type.getValue();
    }

    public MutableLiveData<String> getTypeLiveData() {
        return type;
    }

    public Integer getLocalPort() {
        return localPort.getValue();
    }

    /**
     * An unset port comes back as "" instead of "null", so it can go straight into a text field.
     */
    public String getLocalPortText() {
        if (localPort.getValue() == null) {
            return "";
        } else {
            return localPort.getValue().toString();
        }
    }

    public Integer getRemotePort() {
        return remotePort.getValue();
    }

    public String getRemotePortText() {
        if (remotePort.getValue() == null) {
            return "";
        } else {
            return remotePort.getValue().toString();
        }
    }

    public Long getHostId() {
        return hostId.getValue();
    }

    public String getHost() {
        return host.getValue();
    }

    public String getBoundAddress() {
        return boundAddress.getValue();
    }

    public String getLabel() {
        return label.getValue();
    }

    /**
     * Every setter uses LiveData.setValue, which has to be called on the main thread and notifies
     * that field's observers at once.
     */
    public void setType(String type) {
        this.type.setValue(type);
    }

    public void setLocalPort(Integer localPort) {
        this.localPort.setValue(localPort);
    }

    public void setRemotePort(Integer remotePort) {
        this.remotePort.setValue(remotePort);
    }

    public void setHostId(Long hostId) {
        this.hostId.setValue(hostId);
    }

    public void setHost(String host) {
        this.host.setValue(host);
    }

    public void setBoundAddress(String boundAddress) {
        this.boundAddress.setValue(boundAddress);
    }

    public void setLabel(String label) {
        this.label.setValue(label);
    }

    /**
     * An unset port is stored as 0; for example, a null localPort becomes 0. The other fields pass
     * through unchanged and may be null.
     */
    public RuleDBModel toRuleDBModel() {
        return new RuleDBModel(hostId.getValue(), type.getValue(), boundAddress.getValue(),
                (localPort.getValue() != null) ? localPort.getValue() : 0,
                host.getValue(),
                (remotePort.getValue() != null) ? remotePort.getValue() : 0,
                label.getValue());
    }

    /**
     * A null model leaves every field as it was, including the default type.
     */
    public void loadFromModel(RuleDBModel model) {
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
