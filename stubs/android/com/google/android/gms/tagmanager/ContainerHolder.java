// Stand-in for Google Tag Manager's ContainerHolder (see TagManager).
package com.google.android.gms.tagmanager;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

/**
 * A class here, while the library's ContainerHolder is an interface.
 */
public class ContainerHolder implements Result {
    private final Container container;
    private final Status status;

    ContainerHolder(Container container, Status status) {
        this.container = container;
        this.status = status;
    }

    public Container getContainer() {
        return container;
    }

    @Override
    public Status getStatus() {
        return status;
    }
}
