/*
 * Schedules an event asynchronously through its backend. The request is queued on the executor,
 * where the backend named by the context is looked up in the registry and the event is decorated
 * by it. The task runner then persists the decorated event to the event store and asks the
 * scheduling strategy for a job. Success or failure is reported only through the callback, never
 * by a return value or a thrown exception.
 */
package scheduling;

import app.task.TaskRunner;
import com.google.android.datatransport.TransportScheduleCallback;
import com.google.android.datatransport.runtime.EventInternal;
import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.TransportRuntime;
import com.google.android.datatransport.runtime.backends.BackendRegistry;
import com.google.android.datatransport.runtime.backends.TransportBackend;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkScheduler;
import com.google.android.datatransport.runtime.scheduling.persistence.EventStore;

import java.util.concurrent.Executor;
import java.util.logging.Logger;

public class DefaultScheduler implements Scheduler {
    private static final Logger logger = Logger.getLogger(TransportRuntime.class.getName());

    private final Executor executor;
    private final BackendRegistry backends;

    private final WorkScheduler strategy;

    private final EventStore eventStore;

    private final TaskRunner taskRunner;


    public DefaultScheduler(
            Executor executor,
            BackendRegistry backendRegistry,
            WorkScheduler strategyInterface,
            EventStore eventStore,
            TaskRunner taskRunner) {
        this.executor = executor;
        this.backends = backendRegistry;
        this.strategy = strategyInterface;
        this.eventStore = eventStore;
        this.taskRunner = taskRunner;
    }

    @Override
    public void schedule(TransportContext transportContext, EventInternal event, TransportScheduleCallback callback) {
        // Everything runs inside the executor task, so schedule returns before lookup or
        // persistence happen, and the callback is invoked from the executor rather than from the
        // caller.
        executor.execute(
                () -> {
                    try {
                        TransportBackend backend = backends.get(transportContext.getBackendName());

                        // An unregistered backend name ends the attempt early: nothing is
                        // persisted or scheduled, and the callback receives an
                        // IllegalArgumentException.
                        if (backend == null) {
                            String message =
                                    String.format(
                                            "Transport backend '%s' is not registered",
                                            transportContext.getBackendName());

                            logger.warning(message);
                            callback.onSchedule(new IllegalArgumentException(message));
                            return;
                        }

                        EventInternal decorated = backend.decorate(event);
                        taskRunner.runTask(
                                () -> {
                                    // Persisting before schedule means the decorated event is
                                    // already stored when the job is requested.
                                    eventStore.persist(transportContext, decorated);
                                    strategy.schedule(transportContext, 1);
                                    return null;
                                });

                        callback.onSchedule(null);
                    } catch (Exception e) {
                        logger.warning("Error scheduling event " + e.getMessage());
                        callback.onSchedule(e);
                    }
                });
    }

}
