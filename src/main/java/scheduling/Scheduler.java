package scheduling;

import com.google.android.datatransport.TransportScheduleCallback;
import com.google.android.datatransport.runtime.EventInternal;
import com.google.android.datatransport.runtime.TransportContext;

/** Interface to schedule jobs for backends to work. */
public interface Scheduler {

  /**
   * Schedule a job for the correct backend to handle the given event.
   *
   * @param transportContext the context whose backend handles the event
   * @param event the event to persist
   * @param callback call when scheduling is finished (possibly failed)
   */
  void schedule(TransportContext transportContext, EventInternal event, TransportScheduleCallback callback);
}
