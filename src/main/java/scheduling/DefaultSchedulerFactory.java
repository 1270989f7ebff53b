/*
 * Builds DefaultScheduler instances from five injected providers. The factory holds only
 * providers. Each get call pulls one value from every provider in the order executor, backend
 * registry, strategy, event store and task runner, then passes them to newInstance, which
 * constructs a new scheduler. The static create and newInstance methods let callers build the
 * factory or the scheduler directly without going through get.
 */
package scheduling;

import app.task.TaskRunner;
import com.google.android.datatransport.runtime.backends.BackendRegistry;
import com.google.android.datatransport.runtime.dagger.internal.Factory;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkScheduler;
import com.google.android.datatransport.runtime.scheduling.persistence.EventStore;

import java.util.concurrent.Executor;

import javax.inject.Provider;

public final class DefaultSchedulerFactory implements Factory<DefaultScheduler> {
    private final Provider<Executor> executorProvider;
    private final Provider<BackendRegistry> backendsProvider;
    private final Provider<WorkScheduler> strategyProvider;
    private final Provider<EventStore> eventStoreProvider;
    private final Provider<TaskRunner> taskRunnerProvider;

    public DefaultSchedulerFactory(
            Provider<Executor> executorProvider,
            Provider<BackendRegistry> backendRegistryProvider,
            Provider<WorkScheduler> strategyInterfaceProvider,
            Provider<EventStore> eventStoreProvider,
            Provider<TaskRunner> taskRunnerProvider) {
        this.executorProvider = executorProvider;
        this.backendsProvider = backendRegistryProvider;
        this.strategyProvider = strategyInterfaceProvider;
        this.eventStoreProvider = eventStoreProvider;
        this.taskRunnerProvider = taskRunnerProvider;
    }

    /**
     * Static entry point equivalent to the constructor; it takes the providers in the same order
     * in which newInstance takes the values.
     */
    public static DefaultSchedulerFactory create(
            Provider<Executor> executorProvider,
            Provider<BackendRegistry> backendRegistryProvider,
            Provider<WorkScheduler> strategyInterfaceProvider,
            Provider<EventStore> eventStoreProvider,
            Provider<TaskRunner> taskRunnerProvider) {
        return new DefaultSchedulerFactory(
                executorProvider,
                backendRegistryProvider,
                strategyInterfaceProvider,
                eventStoreProvider,
                taskRunnerProvider);
    }

    public static DefaultScheduler newInstance(
            Executor executor,
            BackendRegistry backendRegistry,
            WorkScheduler strategyInterface,
            EventStore eventStore,
            TaskRunner taskRunner) {
        return new DefaultScheduler(
                executor, backendRegistry, strategyInterface, eventStore, taskRunner);
    }

    /**
     * Nothing is cached: every call asks each provider again and returns a new DefaultScheduler,
     * so any sharing of the underlying objects depends entirely on how the providers behave.
     */
    @Override
    public DefaultScheduler get() {
        return newInstance(
                executorProvider.get(),
                backendsProvider.get(),
                strategyProvider.get(),
                eventStoreProvider.get(),
                taskRunnerProvider.get());
    }
}
