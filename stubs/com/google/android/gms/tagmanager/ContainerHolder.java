// Plain stand-in for Play Services' com.google.android.gms.tagmanager.ContainerHolder:
// holds a loaded Container and the status of the load.
package com.google.android.gms.tagmanager;

import com.google.android.gms.common.api.Status;

public class ContainerHolder {

    /** Told when a newer container version becomes available. */
    public interface ContainerAvailableListener {

        void onContainerAvailable(ContainerHolder containerHolder, String containerVersion);
    }

    private final Container container;
    private final Status status;
    private ContainerAvailableListener listener;

    public ContainerHolder(Container container, Status status) {
        this.container = container;
        this.status = status;
    }

    public Container getContainer() {
        return container;
    }

    public Status getStatus() {
        return status;
    }

    public void setContainerAvailableListener(ContainerAvailableListener listener) {
        // Never called here, unlike Play Services once a newer container loads.
        this.listener = listener;
    }

    /** There is no server to fetch from, so no newer container ever arrives. */
    public void refresh() {
    }
}
