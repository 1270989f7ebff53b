/*
 * Chooses the scheduling strategy by platform level: API 21 and higher get JobSchedulerStrategy,
 * and older levels get AlarmManagerStrategy.
 */
package scheduling;

import android.content.Context;
import android.os.Build;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.c_2;

import data.AppData;
import provider.EventStore;
import strategy.AlarmManagerStrategy;
import strategy.JobSchedulerStrategy;
import strategy.SchedulingStrategy;

public abstract class SchedulingModule {
    static SchedulingStrategy createStrategy(
            Context context, EventStore eventStore, c_2 jobScheduler, AppData config) {
        // For example, SDK_INT 19 falls through to the alarm path, which is the only path that
        // also receives the AppData config.
        if (Build.VERSION.SDK_INT >= 21) {
            return new JobSchedulerStrategy(context, eventStore, jobScheduler);
        }
        return new AlarmManagerStrategy(context, eventStore, config, jobScheduler);
    }

}
