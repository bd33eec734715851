// Stand-in for the Vidinoti AR SDK: a hint of which remote AR content to sync.
package com.vidinoti.android.vdarsdk;

public abstract class VDARPrior {
}
