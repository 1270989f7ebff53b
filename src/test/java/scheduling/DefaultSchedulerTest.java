/*
 * Tests DefaultScheduler.schedule with every collaborator replaced: the executor and TaskRunner
 * run work at once on the calling thread, and the backend lookup knows only "cct". The
 * WorkScheduler and EventStore are proxies that append each call's method name and arguments to
 * calls. The callback writes its argument into result, which starts as a sentinel exception so
 * that a callback that never ran fails the assertions. One test expects the backend's decorated
 * event to be persisted and then a job scheduled with the value 1; the other expects an unknown
 * backend to reach the callback as an error with no calls made.
 */
package scheduling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.task.TaskRunner;

import com.google.android.datatransport.Encoding;
import com.google.android.datatransport.runtime.EncodedPayload;
import com.google.android.datatransport.runtime.EventInternal;
import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.backends.BackendRequest;
import com.google.android.datatransport.runtime.backends.BackendResponse;
import com.google.android.datatransport.runtime.backends.TransportBackend;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkScheduler;
import com.google.android.datatransport.runtime.scheduling.persistence.EventStore;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class DefaultSchedulerTest {
    private final List<Object> calls = new ArrayList<>();
    /**
     * Starts non-null so that assertNull passes only if the callback ran and passed null.
     */
    private final Exception[] result = {new Exception("no callback")};
    private final EventInternal event = EventInternal.builder().setTransportName("games")
            .setEncodedPayload(new EncodedPayload(Encoding.of("json"), new byte[] {1}))
            .setEventMillis(1).setUptimeMillis(2).build();
    private final EventInternal decorated = event.toBuilder().addMetadata("club", "1").build();

    /** Records each call's name and arguments. */
    private <T> T recorder(Class<T> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (p, m, args) -> {
            calls.add(m.getName());
            // Arguments follow the method name in the same flat list, so calls reads name,
            // argument, argument, name and so on, as the expected list in the first test does.
            calls.addAll(Arrays.asList(args));
            return null;
        }));
    }

    private void schedule(String backendName) {
        TransportBackend backend = new TransportBackend() {
            // Returns one fixed decorated copy, so the test can tell that the persisted event is
            // the decorated one rather than the original.
            public EventInternal decorate(EventInternal e) { return decorated; }
            public BackendResponse send(BackendRequest r) { return null; }
        };
        TaskRunner direct = new TaskRunner() {
            public <T> T runTask(Computation<T> task) { return task.compute(); }
        };
        new DefaultScheduler(Runnable::run, name -> "cct".equals(name) ? backend : null,
                recorder(WorkScheduler.class), recorder(EventStore.class), direct)
                .schedule(TransportContext.builder().setBackendName(backendName).build(), event, e -> result[0] = e);
    }

    @Test
    public void persistsTheDecoratedEventThenRequestsAJob() {
        schedule("cct");
        TransportContext context = TransportContext.builder().setBackendName("cct").build();
        assertNull(result[0]);
        assertEquals(Arrays.asList("persist", context, decorated, "schedule", context, 1), calls);
    }

    @Test
    public void unknownBackendReachesTheCallbackAsAnError() {
        schedule("unknown");
        assertTrue(result[0] instanceof IllegalArgumentException);
        assertEquals("Transport backend 'unknown' is not registered", result[0].getMessage());
        assertTrue(calls.isEmpty());
    }
}
