// Stand-in for Google Play services' ConnectionResult: the outcome of a services check or a
// client connection, as a plain error code with no resolution attached.
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;

    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    /** No error here carries a resolution intent, so this is always false. */
    public boolean hasResolution() {
        return false;
    }
}
