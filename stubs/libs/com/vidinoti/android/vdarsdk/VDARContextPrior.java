// Stand-in for the Vidinoti AR SDK: the hint to sync the AR content with one remote id.
package com.vidinoti.android.vdarsdk;

public class VDARContextPrior extends VDARPrior {

    private final String remoteId;

    public VDARContextPrior(String remoteId) {
        this.remoteId = remoteId;
    }

    @Override
    public String toString() {
        return remoteId;
    }
}
