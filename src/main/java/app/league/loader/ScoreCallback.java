/*
 * Outcomes of sending a score: success, error, unprocessable input or unauthorized.
 */
package app.league.loader;

public interface ScoreCallback
{
	void onSuccess();

	void onError(int responseCode, String errorMessage);

	void onUnprocessable();

	void onUnauthorized();
}
