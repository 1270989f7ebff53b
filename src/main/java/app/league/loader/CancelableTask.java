/*
 * Template for background jobs that can be interrupted. doInBackground calls prepare, runs
 * runInBackground on a separate executor thread and waits for it, and passes any exception to
 * handleError. It then calls cleanup and onFinished, and all of these run off the main thread.
 */
package app.league.loader;

import android.os.AsyncTask;

import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public abstract class CancelableTask<Params> extends AsyncTask<Params, Void, Void>
{
	private final ExecutorService executor = Executors.newCachedThreadPool(Executors.defaultThreadFactory());
	private Future<Void> future;

	@Override
	protected Void doInBackground(Params[] par)
	{
		prepare(par);

		try
		{
			future = executor.submit(new Callable<Void>()
			{

				@Override
				public Void call() throws IOException
				{
					runInBackground();
					return null;
				}
			});
			// Exceptions thrown by runInBackground arrive wrapped in an ExecutionException.
			future.get();
		}
		catch (Exception e)
		{
			handleError(e);
		}
		finally
		{
			cleanup();
		}
		onFinished();

		return null;
	}

	@Override
	protected void onCancelled()
	{
		super.onCancelled();
		if (future != null)
		{
			// Stops the executor's work if it is still running, interrupting its thread.
			future.cancel(true);
		}
	}

	void handleError(Exception e)
	{
		e.printStackTrace();
	}

	abstract void prepare(Params[] par);

	abstract void runInBackground() throws IOException;

	abstract void cleanup();

	abstract void onFinished();

}
