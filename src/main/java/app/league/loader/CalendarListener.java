/*
 * Callback for calendar save tasks: supplies data state and reports completion.
 */
package app.league.loader;

import app.control.DataManager;

public interface CalendarListener
{
	DataManager getState();

	void onCreated();

	void onUpdated();

	void onDeleted();
}
