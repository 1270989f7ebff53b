package scheduling;

import callback.Callback;
import runtime.Metadata;
import runtime.Status;

/** Interface to schedule jobs for backends to work. */
public interface Scheduler {

  /**
   * Schedule a job for the correct backend to handle the given event.
   *
   * @param transportContext the context whose backend handles the event
   * @param event the event to persist
   * @param callback call when scheduling is finished (possibly failed)
   */
  void schedule(Status transportContext, Metadata event, Callback callback);
}
