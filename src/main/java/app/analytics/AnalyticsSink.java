package app.analytics;

import android.os.Bundle;

import com.google.android.gms.common.annotation.KeepForSdk;

/**
 * Receives user properties and events, each tagged with an origin, for forwarding to analytics.
 */
public interface AnalyticsSink {
    /** Set a user property to the given value. */
    @KeepForSdk
    public void setUserProperty(String origin, String name, Object value);

    /** Logs an app event. */
    @KeepForSdk
    public void logEvent(String origin, String name, Bundle extras);
}
