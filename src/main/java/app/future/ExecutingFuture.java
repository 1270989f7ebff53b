/*
 * A Future that accepts listeners, each paired with the Executor that runs it.
 */
package app.future;

import java.util.concurrent.Executor;
import java.util.concurrent.Future;

public interface ExecutingFuture<V> extends Future<V> {
	public void addListener(Runnable runnable, Executor executor);
}
