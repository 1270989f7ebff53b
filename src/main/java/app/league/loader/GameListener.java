/*
 * Game loading callback: cancellation, finish with a response code, and data store access.
 */
package app.league.loader;

import app.control.DataManager;

public interface GameListener
{
	void onCancelled();

	void onFinished(int responseCode);

	DataManager getStore();
}
