/*
 * Chooses the scheduling strategy by platform level: API 21 and higher get JobInfoScheduler,
 * and older levels get AlarmManagerScheduler.
 */
package scheduling;

import android.content.Context;
import android.os.Build;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.AlarmManagerScheduler;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoScheduler;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.SchedulerConfig;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkScheduler;
import com.google.android.datatransport.runtime.scheduling.persistence.EventStore;
import com.google.android.datatransport.runtime.time.Clock;

public abstract class SchedulingModule {
    static WorkScheduler createStrategy(
            Context context, EventStore eventStore, SchedulerConfig schedulerConfig, Clock clock) {
        // For example, SDK_INT 19 falls through to the alarm path, which is the only path that
        // also receives the Clock.
        if (Build.VERSION.SDK_INT >= 21) {
            return new JobInfoScheduler(context, eventStore, schedulerConfig);
        }
        return new AlarmManagerScheduler(context, eventStore, clock, schedulerConfig);
    }

}
