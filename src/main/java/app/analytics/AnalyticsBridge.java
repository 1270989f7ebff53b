/*
 * Forwards user properties and app events to an AppMeasurementSdk, passing each one only if the
 * zzc checks accept it. One shared instance is built lazily with double-checked locking on the
 * class. For the default FirebaseApp, getInstance also subscribes to DataCollectionDefaultChange
 * events, passing each new enabled flag to measurement.zza, and seeds the start-up configuration
 * bundle with the app's current data-collection default. Only the arguments of the call that
 * creates the instance take effect; later calls return it unchanged.
 */
package app.analytics;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.annotation.KeepForSdk;
import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.common.util.VisibleForTesting;
import com.google.android.gms.internal.measurement.zzee;
import com.google.android.gms.measurement.api.AppMeasurementSdk;
import com.google.firebase.DataCollectionDefaultChange;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.connector.internal.zzc;
import com.google.firebase.events.Subscriber;

/**
 * Internal util class to register callbacks and forward Firebase Analytics events to the
 * Analytics SDK.
 *
 */
public class AnalyticsBridge implements AnalyticsSink {
    /**
     * Volatile so that a thread taking the unlocked fast path still sees a fully published
     * reference.
     */
    private static volatile AnalyticsSink instance;

    @VisibleForTesting
    final AppMeasurementSdk measurement;

    AnalyticsBridge(AppMeasurementSdk measurement) {
        Preconditions.checkNotNull(measurement);
        this.measurement = measurement;
    }

    /**
     * Every argument is null-checked, including the application context, even when an instance
     * already exists and the arguments are otherwise ignored.
     */
    @KeepForSdk
    public static AnalyticsSink getInstance(FirebaseApp app, Context context, Subscriber subscriber) {
        Preconditions.checkNotNull(app);
        Preconditions.checkNotNull(context);
        Preconditions.checkNotNull(subscriber);
        Preconditions.checkNotNull(context.getApplicationContext());

        if (instance == null) {
            synchronized (AnalyticsBridge.class) {
                if (instance == null) {
                    Bundle defaultConfiguration = new Bundle(1);
                    if (app.isDefaultApp()) {
                        // Runnable::run delivers the event on the publishing thread. The handler
                        // takes the class lock, so it waits for an in-progress getInstance to
                        // assign the instance before reading it.
                        subscriber.subscribe(DataCollectionDefaultChange.class, Runnable::run, event -> {
                            boolean enabled = event.getPayload().enabled;
                            synchronized (AnalyticsBridge.class) {
                                ((AnalyticsBridge) Preconditions.checkNotNull(instance)).measurement.zza(enabled);
                            }
                        });

                        // The default is put into the bundle only when app.isDefaultApp() is true;
                        // otherwise the bundle passed to measurement stays empty.
                        defaultConfiguration.putBoolean("dataCollectionDefaultEnabled", app.isDataCollectionDefaultEnabled());
                    }
                    instance = new AnalyticsBridge(zzee.zzg(context, null, null, null, defaultConfiguration).zzd());
                }
            }
        }

        return instance;
    }

    @Override
    @KeepForSdk
    public void setUserProperty(String origin, String name, Object value) {
        // A property is forwarded only when both the origin and the name pass the zzc checks.
        if (zzc.zzl(origin)) {
            if (zzc.zzm(origin, name)) {
                measurement.setUserProperty(origin, name, value);
            }
        }
    }

    @Override
    @KeepForSdk
    public void logEvent(String origin, String name, Bundle defaultMessageParams) {
        // A null bundle becomes an empty one, so the zzc checks and measurement always receive a
        // non-null bundle.
        if (defaultMessageParams == null) {
            defaultMessageParams = new Bundle();
        }

        if (zzc.zzl(origin)) {
            if (zzc.zzj(name, defaultMessageParams)) {
                if (zzc.zzh(origin, name, defaultMessageParams)) {
                    // zzc.zze runs on the same bundle just before it reaches measurement, and only
                    // after all three checks have passed.
                    zzc.zze(origin, name, defaultMessageParams);
                    measurement.logEvent(origin, name, defaultMessageParams);

                }
            }
        }
    }
}
