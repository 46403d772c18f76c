/*
 * Keeps a selected host, a pending host action and a loading flag in MutableLiveData inside a
 * ViewModel. It exposes only plain getters, setters and clear methods, so callers read the current
 * snapshot rather than observe changes.
 */
package com.server.auditor.ssh.client.navigation;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.ui.hosts.connection.actions.HostAction;

public class HostSelectionViewModel extends ViewModel {
    private MutableLiveData<HostAction> pendingAction = new MutableLiveData<>();
    private MutableLiveData<Boolean> loadingState = new MutableLiveData<>();
    private MutableLiveData<Host> selectedHost = new MutableLiveData<>();

    public HostSelectionViewModel() {
        // Starting at false means getLoadingState returns false, not null, before any setter runs;
        // the host and the action have no default and read null until set or after they are
        // cleared.
        this.loadingState.setValue(false);
    }

    public Host getSelectedHost() {
        // Returns null when no host has been set or after clearSelectedHost.
        return this.selectedHost.getValue();
    }

    public void clearSelectedHost() {
        this.selectedHost.setValue(null);
    }

    public HostAction getPendingAction() {
        return this.pendingAction.getValue();
    }

    public void clearPendingAction() {
        this.pendingAction.setValue(null);
    }

    public Boolean getLoadingState() {
        return this.loadingState.getValue();
    }

    public void resetLoadingState() {
        this.loadingState.setValue(false);
    }

    public void setSelectedHost(Host host) {
        this.selectedHost.setValue(host);
    }

    /**
     * Every setter here uses setValue, which LiveData only allows on the main thread; calling one
     * from a background thread throws.
     */
    public void setPendingAction(HostAction action) {
        this.pendingAction.setValue(action);
    }

    public void setLoadingState(boolean state) {
        this.loadingState.setValue(Boolean.valueOf(state));
    }
}
