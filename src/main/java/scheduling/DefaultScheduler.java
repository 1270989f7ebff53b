/*
 * Schedules an event asynchronously through its backend. The request is queued on the executor,
 * where the backend named by the context is looked up in the registry and the event is decorated
 * by it. The task runner then persists the decorated event to the event store and asks the
 * scheduling strategy for a job. Success or failure is reported only through the callback, never
 * by a return value or a thrown exception.
 */
package scheduling;

import app.task.TaskRunner;
import backends.Backend;
import backends.BackendRegistry;
import callback.Callback;
import provider.EventStore;
import runtime.Metadata;
import runtime.Status;
import runtime.TransportRuntime;
import strategy.SchedulingStrategy;

import java.util.concurrent.Executor;
import java.util.logging.Logger;

public class DefaultScheduler implements Scheduler {
    private static final Logger logger = Logger.getLogger(TransportRuntime.class.getName());

    private final Executor executor;
    private final BackendRegistry backends;

    private final SchedulingStrategy strategy;

    private final EventStore eventStore;

    private final TaskRunner workScheduler;


    public DefaultScheduler(
            Executor executor,
            BackendRegistry backendRegistry,
            SchedulingStrategy strategyInterface,
            EventStore eventStore,
            TaskRunner workScheduler) {
        this.executor = executor;
        this.backends = backendRegistry;
        this.strategy = strategyInterface;
        this.eventStore = eventStore;
        this.workScheduler = workScheduler;
    }

    @Override
    public void schedule(Status transportContext, Metadata event, Callback callback) {
        // Everything runs inside the executor task, so schedule returns before lookup or
        // persistence happen, and the callback is invoked from the executor rather than from the
        // caller.
        executor.execute(
                () -> {
                    try {
                        Backend backend = backends.get(transportContext.getBackendName());

                        // An unregistered backend name ends the attempt early: nothing is
                        // persisted or scheduled, and the callback receives an
                        // IllegalArgumentException.
                        if (backend == null) {
                            String message =
                                    String.format(
                                            "Transport backend '%s' is not registered",
                                            transportContext.getBackendName());

                            logger.warning(message);
                            callback.onResult(new IllegalArgumentException(message));
                            return;
                        }

                        Metadata decorated = backend.decorate(event);
                        workScheduler.runTask(
                                () -> {
                                    // Persisting before scheduleJob means the decorated event is
                                    // already stored when the job is requested.
                                    eventStore.persist(transportContext, decorated);
                                    strategy.scheduleJob(transportContext, 1);
                                    return null;
                                });

                        callback.onResult(null);
                    } catch (Exception e) {
                        logger.warning("Error scheduling event " + e.getMessage());
                        callback.onResult(e);
                    }
                });
    }

}
