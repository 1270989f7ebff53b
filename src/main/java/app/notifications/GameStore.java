package app.notifications;

import android.content.Context;
import android.content.SharedPreferences;

import app.util.Logger;

import java.util.ArrayList;

public class GameStore {
	private static GameStore objInstance;
	private SharedPreferences preferences;

	private GameStore(Context context) {
		Logger.log(this, "constructor", "Initializing Notification Storage");

		preferences = context.getSharedPreferences(
				context.getPackageName() + ".gcm.notificationstorage",
				Context.MODE_PRIVATE
		);
	}

	public static synchronized GameStore getInstance(Context context) {
		if (objInstance == null) {
			objInstance = new GameStore(context);
		}
		return objInstance;
	}

	/**
	 * Hashes the given ID to build the notification ID
	 *
	 * @param gameID * ID of a game
	 * @return * hash code of the given ID
	 */
	static int hashOf(String gameID) {
		return gameID.hashCode();
	}

	void addNotification(String notification, String notificationID) {

		int itemCount = -1;

		// this very unoptimized dude gets the current notification count
		while (preferences.contains(notificationID + "." + ++itemCount)) {
			;
		}
		preferences.edit().putString(notificationID + "." + itemCount, notification).apply();
		Logger.log(this, "addNotification", "Added notification for group " + notificationID + " at position " + itemCount);
	}

	public void clearGroup(String notificationID) {
		int itemCount = 0;
		Logger.log(this, "clearNotificationsForGroup", "Clearing notifications for group " + notificationID);

		while (preferences.contains(notificationID + "." + itemCount)) {
			preferences.edit().remove(notificationID + "." + itemCount).apply();
			itemCount++;
		}
	}

	ArrayList<String> getNotificationsForGroup(String notificationID) {
		int itemCount = 0;
		ArrayList<String> resList = new ArrayList<>();

		while (preferences.contains(notificationID + "." + itemCount)) {
			resList.add(preferences.getString(notificationID + "." + itemCount, null));
			itemCount++;
		}
		Logger.log(this, "getNotificationsForGroup", "Returning " + itemCount + " notifications for group " + notificationID);
		return resList;
	}
}
