/*
 * Receives the results of a live-ticker download on the main thread: parsed actions, deletions,
 * lineups, scores and status, or an error, or a cancellation.
 */
package app.league.loader;

import app.league.model.PlayerStatsStore;
import app.league.model.TickerEvent;

import java.util.ArrayList;

public interface SolvoLinListener
{
	void onCancelled();

	/**
	 * code is 0 on failure or else an HTTP status, and text can hold a follow-up URL.
	 */
	void onError(int code, String text);

	void onActionsReceived(final ArrayList<TickerEvent> actions,
		final ArrayList<TickerEvent> deletedActions,
		final PlayerStatsStore stats,
		final int homeGoals,
		final int guestGoals,
		final int homeHalfGoals,
		final int guestHalfGoals,
		final int version,
		final long lastUpdate,
		final String title,
		final boolean statusRunning,
		final boolean statusHasText,
		final boolean statusFinished);
}
