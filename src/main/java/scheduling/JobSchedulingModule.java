/*
 * Supplies the job scheduler object by passing the clock to SchedulerConfig.getDefault.
 */
package scheduling;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.SchedulerConfig;
import com.google.android.datatransport.runtime.time.Clock;

public abstract class JobSchedulingModule {
    static SchedulerConfig provideSchedulerConfig(Clock clock) {
        return SchedulerConfig.getDefault(clock);
    }

}
