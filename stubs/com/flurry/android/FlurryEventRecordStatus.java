/* Stand-in for the Flurry Analytics SDK's event record result (see FlurryAgent). */
package com.flurry.android;

public enum FlurryEventRecordStatus {
    kFlurryEventFailed,
    kFlurryEventRecorded
}
