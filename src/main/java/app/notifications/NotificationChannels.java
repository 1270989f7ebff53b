/*
 * Registers eight Android notification channels: results, news, ticker and relocation, each in a
 * normal and a nighttime variant. The normal channels use default importance with lights and
 * vibration. The nighttime channels use low importance with lights and no vibration, and senders
 * such as TickerNotificationHandler pick them when BaseFeedTask has detected quiet hours. Every
 * description except the news ones switches to single-group wording when SettingsManager holds
 * fewer than two groups. createAllChannels is the only public method, and it does nothing below
 * Android 8.0, which has no channels.
 */
package app.notifications;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;

import app.control.SettingsManager;

import de.cronenbergertg.app.R;
import de.renritia.activity.Application;

/**
 * This class is responsible for setting up all notification channels.
 */
public class NotificationChannels {

	/** `{@value}`. The "live ticker" notification channel. */
	public static final String CHANNEL_TICKER = "ticker_notifications";
	/** `{@value}`. The "live ticker" notification channel for nighttime. */
	public static final String CHANNEL_TICKER_NIGHTTIME = "ticker_notifications_nighttime";
	/** `{@value}`. The "results" notification channel. */
	public static final String CHANNEL_RESULTS = "results_notifications";
	/** `{@value}`. The "results" notification channel for nighttime. */
	public static final String CHANNEL_RESULTS_NIGHTTIME = "results_notifications_nighttime";
	/** `{@value}`. The "news" notification channel. */
	public static final String CHANNEL_NEWS = "news_notifications";
	/** `{@value}`. The "news" notification channel for nighttime. */
	public static final String CHANNEL_NEWS_NIGHTTIME = "news_notifications_nighttime";
	/** `{@value}`. The "relocation" notification channel. */
	public static final String CHANNEL_RELOCATIONS = "relocation_notifications";
	/** `{@value}`. The "relocation" notification channel for nighttime. */
	public static final String CHANNEL_RELOCATIONS_NIGHTTIME = "relocation_notifications_nighttime";

	/**
	 * Ticker channel with no badge. With a groups array of length 0 or 1 the single-group
	 * description is used. When groups is null or has two or more entries, the general description
	 * is used.
	 */
	@TargetApi(Build.VERSION_CODES.O)
	private static void createTickerChannel(NotificationManager notificationManager) {
		String id = CHANNEL_TICKER;
		String name = Application.getAppContext().getString(R.string.pref_title_enable_ticker_notifications);

		NotificationChannel tickerChannel = new NotificationChannel(id, name, NotificationManager.IMPORTANCE_DEFAULT);
		// The null check comes first, so an unset groups array falls through to the general
		// wording instead of throwing.
		if (SettingsManager.getInstance().groups != null &&
				SettingsManager.getInstance().groups.length < 2) {

			tickerChannel.setDescription(Application.getAppContext().getString(R.string.pref_description_enable_ticker_notifications_single));
		} else {
			tickerChannel.setDescription(Application.getAppContext().getString(R.string.pref_description_enable_ticker_notifications));
		}
		tickerChannel.enableLights(true);
		tickerChannel.enableVibration(true);
		tickerChannel.setShowBadge(false);

		notificationManager.createNotificationChannel(tickerChannel);
	}

	/**
	 * Nighttime counterpart of the ticker channel. Low importance lets the system post these
	 * without sound, and vibration is off, while the description follows the same single-group
	 * rule.
	 */
	@TargetApi(Build.VERSION_CODES.O)
	private static void createTickerNighttimeChannel(NotificationManager notificationManager) {
		String id = CHANNEL_TICKER_NIGHTTIME;
		String name = Application.getAppContext().getString(R.string.pref_title_enable_ticker_notifications_nighttime);

		NotificationChannel tickerChannelNighttime = new NotificationChannel(id, name, NotificationManager.IMPORTANCE_LOW);
		if (SettingsManager.getInstance().groups != null &&
				SettingsManager.getInstance().groups.length < 2) {

			tickerChannelNighttime.setDescription(Application.getAppContext().getString(R.string.pref_description_enable_ticker_notifications_single_nighttime));
		} else {
			tickerChannelNighttime.setDescription(Application.getAppContext().getString(R.string.pref_description_enable_ticker_notifications_nighttime));
		}
		tickerChannelNighttime.enableLights(true);
		tickerChannelNighttime.enableVibration(false);
		tickerChannelNighttime.setShowBadge(false);

		notificationManager.createNotificationChannel(tickerChannelNighttime);
	}

	/**
	 * News is the only channel pair without a single-group description. It shows a badge, unlike
	 * the ticker and relocation channels.
	 */
	@TargetApi(Build.VERSION_CODES.O)
	private static void createNewsChannel(NotificationManager notificationManager) {
		String id = CHANNEL_NEWS;
		String name = Application.getAppContext().getString(R.string.pref_title_enable_news_notifications);

		NotificationChannel newsChannel = new NotificationChannel(id, name, NotificationManager.IMPORTANCE_DEFAULT);
		newsChannel.setDescription(Application.getAppContext().getString(R.string.pref_description_enable_news_notifications));
		newsChannel.enableLights(true);
		newsChannel.enableVibration(true);
		newsChannel.setShowBadge(true);

		notificationManager.createNotificationChannel(newsChannel);
	}

	/**
	 * Nighttime news: same text source and badge as the normal news channel, but low importance
	 * and no vibration.
	 */
	@TargetApi(Build.VERSION_CODES.O)
	private static void createNewsNighttimeChannel(NotificationManager notificationManager) {
		String id = CHANNEL_NEWS_NIGHTTIME;
		String name = Application.getAppContext().getString(R.string.pref_title_enable_news_notifications_nighttime);

		NotificationChannel newsChannelNighttime = new NotificationChannel(id, name, NotificationManager.IMPORTANCE_LOW);
		newsChannelNighttime.setDescription(Application.getAppContext().getString(R.string.pref_description_enable_news_notifications_nighttime));
		newsChannelNighttime.enableLights(true);
		newsChannelNighttime.enableVibration(false);
		newsChannelNighttime.setShowBadge(true);

		notificationManager.createNotificationChannel(newsChannelNighttime);
	}

	/**
	 * Relocation channel: default importance, vibration on and no badge. The description follows
	 * the groups-count rule of the ticker channel.
	 */
	@TargetApi(Build.VERSION_CODES.O)
	private static void createRelocationChannel(NotificationManager notificationManager) {
		String id = CHANNEL_RELOCATIONS;
		String name = Application.getAppContext().getString(R.string.pref_title_enable_relocation_notifications);

		NotificationChannel relocationChannel = new NotificationChannel(id, name, NotificationManager.IMPORTANCE_DEFAULT);
		if (SettingsManager.getInstance().groups != null &&
				SettingsManager.getInstance().groups.length < 2) {

			relocationChannel.setDescription(Application.getAppContext().getString(R.string.pref_description_enable_relocation_notifications_single));
		} else {
			relocationChannel.setDescription(Application.getAppContext().getString(R.string.pref_description_enable_relocation_notifications));
		}
		relocationChannel.enableLights(true);
		relocationChannel.enableVibration(true);
		relocationChannel.setShowBadge(false);

		notificationManager.createNotificationChannel(relocationChannel);
	}

	/**
	 * Nighttime relocation channel. It reuses the local name relocationChannel, but registers
	 * under the separate ID CHANNEL_RELOCATIONS_NIGHTTIME with low importance and no vibration.
	 */
	@TargetApi(Build.VERSION_CODES.O)
	private static void createRelocationNighttimeChannel(NotificationManager notificationManager) {
		String id = CHANNEL_RELOCATIONS_NIGHTTIME;
		String name = Application.getAppContext().getString(R.string.pref_title_enable_relocation_notifications_nighttime);

		NotificationChannel relocationChannel = new NotificationChannel(id, name, NotificationManager.IMPORTANCE_LOW);
		if (SettingsManager.getInstance().groups != null &&
				SettingsManager.getInstance().groups.length < 2) {

			relocationChannel.setDescription(Application.getAppContext().getString(R.string.pref_description_enable_relocation_notifications_single_nighttime));
		} else {
			relocationChannel.setDescription(Application.getAppContext().getString(R.string.pref_description_enable_relocation_notifications_nighttime));
		}
		relocationChannel.enableLights(true);
		relocationChannel.enableVibration(false);
		relocationChannel.setShowBadge(false);

		notificationManager.createNotificationChannel(relocationChannel);
	}

	/**
	 * Results channel, named with the generic notifications title. It shows a badge and takes the
	 * single-group description when fewer than two groups are held.
	 */
	@TargetApi(Build.VERSION_CODES.O)
	private static void createResultsChannel(NotificationManager notificationManager) {
		String id = CHANNEL_RESULTS;
		String name = Application.getAppContext().getString(R.string.pref_title_enable_notifications);

		NotificationChannel resultsChannel = new NotificationChannel(id, name, NotificationManager.IMPORTANCE_DEFAULT);
		if (SettingsManager.getInstance().groups != null &&
				SettingsManager.getInstance().groups.length < 2) {

			resultsChannel.setDescription(Application.getAppContext().getString(R.string.pref_description_enable_notifications_single));
		} else {
			resultsChannel.setDescription(Application.getAppContext().getString(R.string.pref_description_enable_notifications));
		}
		resultsChannel.enableLights(true);
		resultsChannel.enableVibration(true);
		resultsChannel.setShowBadge(true);

		notificationManager.createNotificationChannel(resultsChannel);

	}

	/**
	 * Nighttime results channel with low importance, no vibration and a badge. The description is
	 * chosen by the same groups-count rule.
	 */
	@TargetApi(Build.VERSION_CODES.O)
	private static void createResultsNighttimeChannel(NotificationManager notificationManager) {
		String id = CHANNEL_RESULTS_NIGHTTIME;
		String name = Application.getAppContext().getString(R.string.pref_title_enable_notifications_nighttime);

		NotificationChannel resultsChannelNighttime = new NotificationChannel(id, name, NotificationManager.IMPORTANCE_LOW);
		if (SettingsManager.getInstance().groups != null &&
				SettingsManager.getInstance().groups.length < 2) {

			resultsChannelNighttime.setDescription(Application.getAppContext().getString(R.string.pref_description_enable_notifications_single_nighttime));
		} else {
			resultsChannelNighttime.setDescription(Application.getAppContext().getString(R.string.pref_description_enable_notifications_nighttime));
		}
		resultsChannelNighttime.enableLights(true);
		resultsChannelNighttime.enableVibration(false);
		resultsChannelNighttime.setShowBadge(true);

		notificationManager.createNotificationChannel(resultsChannelNighttime);
	}

	/**
	 * Calls each notification channel creation method.
	 */
	public static void createAllChannels() {

		// NotificationChannel exists only from API 26. Older devices skip the whole block, and the
		// @TargetApi methods above are reached only through this check.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Get the notification manager
			NotificationManager notificationManager =
					Application.getAppContext().getSystemService(NotificationManager.class);

			// Make sure the notification manager is not null before trying to create a channel
			if (notificationManager == null) {
				// getSystemService can return null; in that case no channel is created at all.
				return;
			}

			// Create the notification channels
			NotificationChannels.createResultsChannel(notificationManager);
			// Calling this again for existing IDs updates only names and descriptions. Importance,
			// lights and vibration stay as first created or as the user changed them. Descriptions
			// reflect the group count at call time, so a later call after groups change refreshes
			// them.
			NotificationChannels.createResultsNighttimeChannel(notificationManager);

			NotificationChannels.createNewsChannel(notificationManager);
			NotificationChannels.createNewsNighttimeChannel(notificationManager);

			NotificationChannels.createTickerChannel(notificationManager);
			NotificationChannels.createTickerNighttimeChannel(notificationManager);

			NotificationChannels.createRelocationChannel(notificationManager);
			NotificationChannels.createRelocationNighttimeChannel(notificationManager);
		}
	}
}
