/*
 * Injection factory for the WorkScheduler. Each get call pulls a Context, an EventStore, a
 * SchedulerConfig and a Clock from their providers and delegates to SchedulingModule.createStrategy, whose
 * choice of strategy depends on the platform level. Because createStrategy always constructs a new
 * object, every call yields a new strategy instance.
 */
package scheduling;

import android.content.Context;

import com.google.android.datatransport.runtime.dagger.internal.Factory;
import com.google.android.datatransport.runtime.dagger.internal.Preconditions;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.SchedulerConfig;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkScheduler;
import com.google.android.datatransport.runtime.scheduling.persistence.EventStore;
import com.google.android.datatransport.runtime.time.Clock;

import javax.inject.Provider;

public final class SchedulingStrategyFactory implements Factory<WorkScheduler> {
    private final Provider<Context> contextProvider;
    private final Provider<EventStore> eventStoreProvider;
    private final Provider<SchedulerConfig> schedulerConfigProvider;
    private final Provider<Clock> clockProvider;

    public SchedulingStrategyFactory(
            Provider<Context> contextProvider,
            Provider<EventStore> eventStoreProvider,
            Provider<SchedulerConfig> schedulerConfigProvider,
            Provider<Clock> clockProvider) {
        this.contextProvider = contextProvider;
        this.eventStoreProvider = eventStoreProvider;
        this.schedulerConfigProvider = schedulerConfigProvider;
        this.clockProvider = clockProvider;
    }

    public static SchedulingStrategyFactory create(
            Provider<Context> contextProvider,
            Provider<EventStore> eventStoreProvider,
            Provider<SchedulerConfig> schedulerConfigProvider,
            Provider<Clock> clockProvider) {
        return new SchedulingStrategyFactory(
                contextProvider, eventStoreProvider, schedulerConfigProvider, clockProvider);
    }

    /**
     * Wraps createStrategy in checkNotNull. The Clock argument matters only on the pre-21 alarm
     * path, where it is forwarded to AlarmManagerScheduler.
     */
    public static WorkScheduler provideStrategy(
            Context context, EventStore eventStore, SchedulerConfig schedulerConfig, Clock clock) {
        return Preconditions.checkNotNull(
                SchedulingModule.createStrategy(context, eventStore, schedulerConfig, clock),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    /**
     * The argument order must follow provideStrategy's parameters: context, event store,
     * scheduler config, then clock.
     */
    @Override
    public WorkScheduler get() {
        return provideStrategy(
                contextProvider.get(),
                eventStoreProvider.get(),
                schedulerConfigProvider.get(),
                clockProvider.get());
    }
}
