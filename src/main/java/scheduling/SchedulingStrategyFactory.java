/*
 * Injection factory for the SchedulingStrategy. Each get call pulls a Context, an EventStore, a
 * c_2 and an AppData from their providers and delegates to SchedulingModule.createStrategy, whose
 * choice of strategy depends on the platform level. Because createStrategy always constructs a new
 * object, every call yields a new strategy instance.
 */
package scheduling;

import android.content.Context;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.c_2;

import data.AppData;
import inject.Factory;
import inject.Preconditions;
import provider.EventStore;
import strategy.SchedulingStrategy;

import javax.inject.Provider;

public final class SchedulingStrategyFactory implements Factory<SchedulingStrategy> {
    private final Provider<Context> contextProvider;
    private final Provider<EventStore> eventStoreProvider;
    private final Provider<c_2> jobSchedulerProvider;
    private final Provider<AppData> jobInfoProvider;

    public SchedulingStrategyFactory(
            Provider<Context> contextProvider,
            Provider<EventStore> eventStoreProvider,
            Provider<c_2> jobSchedulerProvider,
            Provider<AppData> jobInfoProvider) {
        this.contextProvider = contextProvider;
        this.eventStoreProvider = eventStoreProvider;
        this.jobSchedulerProvider = jobSchedulerProvider;
        this.jobInfoProvider = jobInfoProvider;
    }

    public static SchedulingStrategyFactory create(
            Provider<Context> contextProvider,
            Provider<EventStore> eventStoreProvider,
            Provider<c_2> jobSchedulerProvider,
            Provider<AppData> jobInfoProvider) {
        return new SchedulingStrategyFactory(
                contextProvider, eventStoreProvider, jobSchedulerProvider, jobInfoProvider);
    }

    /**
     * Wraps createStrategy in checkNotNull. The AppData argument matters only on the pre-21 alarm
     * path, where it is forwarded to AlarmManagerStrategy.
     */
    public static SchedulingStrategy provideStrategy(
            Context context, EventStore eventStore, c_2 jobScheduler, AppData config) {
        return Preconditions.checkNotNull(
                SchedulingModule.createStrategy(context, eventStore, jobScheduler, config),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    /**
     * The argument order must follow provideStrategy's parameters: context, event store, job
     * scheduler, then config.
     */
    @Override
    public SchedulingStrategy get() {
        return provideStrategy(
                contextProvider.get(),
                eventStoreProvider.get(),
                jobSchedulerProvider.get(),
                jobInfoProvider.get());
    }
}
