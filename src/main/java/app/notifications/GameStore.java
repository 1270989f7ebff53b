/*
 * Keeps notification strings for each group in a private SharedPreferences file, one key per entry
 * named groupID.index, with indexes running 0, 1, 2 and so on without gaps. addNotification
 * appends at the first free index. getNotificationsForGroup and clearGroup walk the same keys from
 * 0 and stop at the first missing index, so an entry behind a gap would never be read or removed.
 * getInstance shares a single instance.
 */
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

	/**
	 * The Context of the first call opens the preferences file; later calls return that same
	 * instance and ignore their argument.
	 */
	public static synchronized GameStore getInstance(Context context) {
		if (objInstance == null) {
			objInstance = new GameStore(context);
		}
		return objInstance;
	}

	/**
	 * Hashes the given ID to build the notification ID
	 *
	 * @param groupID * ID of a group
	 * @return * hash code of the given ID
	 */
	static int hashOf(String groupID) {
		return groupID.hashCode();
	}

	void addNotification(String notification, String groupID) {

		// Starts at -1 because the loop pre-increments. With "g.0" and "g.1" present the scan
		// stops at 2, and the new entry is stored under "g.2".
		int itemCount = -1;

		// this very unoptimized dude gets the current notification count
		while (preferences.contains(groupID + "." + ++itemCount)) {
			;
		}
		preferences.edit().putString(groupID + "." + itemCount, notification).apply();
		Logger.log(this, "addNotification", "Added notification for group " + groupID + " at position " + itemCount);
	}

	public void clearGroup(String groupID) {
		int itemCount = 0;
		Logger.log(this, "clearNotificationsForGroup", "Clearing notifications for group " + groupID);

		while (preferences.contains(groupID + "." + itemCount)) {
			preferences.edit().remove(groupID + "." + itemCount).apply();
			itemCount++;
		}
	}

	ArrayList<String> getNotificationsForGroup(String groupID) {
		int itemCount = 0;
		ArrayList<String> resList = new ArrayList<>();

		while (preferences.contains(groupID + "." + itemCount)) {
			resList.add(preferences.getString(groupID + "." + itemCount, null));
			itemCount++;
		}
		Logger.log(this, "getNotificationsForGroup", "Returning " + itemCount + " notifications for group " + groupID);
		return resList;
	}
}
