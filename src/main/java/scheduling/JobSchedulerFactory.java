/*
 * Factory that obtains Clock from its provider and turns it into the SchedulerConfig produced by
 * JobSchedulingModule, rejecting a null result.
 */
package scheduling;

import com.google.android.datatransport.runtime.dagger.internal.Factory;
import com.google.android.datatransport.runtime.dagger.internal.Preconditions;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.SchedulerConfig;
import com.google.android.datatransport.runtime.time.Clock;

import javax.inject.Provider;

public final class JobSchedulerFactory implements Factory<SchedulerConfig> {
    private final Provider<Clock> clockProvider;

    public JobSchedulerFactory(Provider<Clock> clockProvider) {
        this.clockProvider = clockProvider;
    }

    /**
     * The module result is guarded by checkNotNull, so a null is not handed on as if it were a
     * valid value.
     */
    public static SchedulerConfig provideSchedulerConfig(Clock clock) {
        return Preconditions.checkNotNull(
                JobSchedulingModule.provideSchedulerConfig(clock),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    public static JobSchedulerFactory create(Provider<Clock> clockProvider) {
        return new JobSchedulerFactory(clockProvider);
    }

    @Override
    public SchedulerConfig get() {
        return provideSchedulerConfig(clockProvider.get());
    }
}
