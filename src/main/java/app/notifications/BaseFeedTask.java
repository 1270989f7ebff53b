package app.notifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.net.Uri;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import app.control.Prefs;
import app.control.SettingsManager;
import app.util.Logger;

import de.cronenbergertg.app.R;
import de.renritia.activity.Application;
import de.renritia.widget.preference.TimePreference;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base class for handling incoming notifications
 */
public abstract class BaseFeedTask<T> extends FirebaseMessagingService {
    protected NotificationManager notificationManager;
    protected Context context;
    protected int notificationFlags;
    protected Uri soundUri;
    protected boolean quietHours;

    /**
     * @param context the context to work with
     */
    private boolean prepareNotification(Context context, RemoteMessage remoteMessage) {
        if (remoteMessage.getData().containsKey("type")) {
            if (!remoteMessage.getData().get("type").equals(getType())) return false;
        } else {
            return false;
        }

        Logger.log(this, "onReceive", "Received new notification of type " + getType() + "!");

        this.context = context;

        if (!SettingsManager.isLoaded()) return false;
        if (!isEnabled()) return false;

        // check for quiet hours

        String timeWindow = Prefs.getString(context.getString(R.string.pref_key_timepicker_notifications), context.getString(R.string.pref_default_timepicker_notifications));
        String start = TimePreference.getStartPart(timeWindow);
        int startHour = TimePreference.parseHour(start);
        int startMinute = TimePreference.parseMinute(start);
        String end = TimePreference.getEndPart(timeWindow);
        int endHour = TimePreference.parseHour(end);
        int endMinute = TimePreference.parseMinute(end);

        Calendar now = Calendar.getInstance();

        // The service instance serves every message, so each one starts outside quiet hours and
        // without the last message's sound.
        quietHours = false;
        soundUri = null;
        if (now.get(Calendar.HOUR_OF_DAY) >= startHour && now.get(Calendar.HOUR_OF_DAY) <= endHour) {
            if (now.get(Calendar.HOUR_OF_DAY) == startHour) {
                if (now.get(Calendar.MINUTE) < startMinute) quietHours = true;
            } else if (now.get(Calendar.HOUR_OF_DAY) == endHour) {
                if (now.get(Calendar.MINUTE) > endMinute) quietHours = true;
            }
        } else {
            quietHours = true;
        }

        notificationFlags = Notification.DEFAULT_LIGHTS;
        if (!quietHours && Prefs.getBoolean(context.getString(R.string.pref_key_vibrate), true)) {
            notificationFlags |= Notification.DEFAULT_VIBRATE;
        }

        String ringtone = "";
        if (!quietHours) {
            ringtone = Prefs.getString(context.getString(R.string.pref_key_ringtone), "");
        }
        if (ringtone.equals(context.getString(R.string.pref_ringtone_default))) {
            notificationFlags |= Notification.DEFAULT_SOUND;
        }
        if (!ringtone.equals("")) {
            soundUri = Uri.parse(ringtone);
        }
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        return true;
    }

    /**
     * @return true, when the notification type is enabled
     */
    protected abstract boolean isEnabled();

    /**
     * @return true, when the notification can be sent
     */
    protected abstract boolean isReady();

    /**
     * Called for every single item in the message
     *
     * @param jsonObj JSON object of the item
     */
    protected abstract T parseItem(JSONObject jsonObj) throws JSONException;

    /**
     * This is called after the notifications are posted
     */
    protected abstract void onFinished();

    /**
     * Actually build and add the notification
     */
    protected abstract void postNotifications();

    /**
     * Calls parseItem for every item of the message and posts the notifications
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        Logger.log(this, "onReceive", "Checking incoming notification...");
        if (!prepareNotification(Application.getAppContext(), remoteMessage))
            return;

        if (!isReady()) return;

        int i = 0;
        try {
            while (remoteMessage.getData().get(getType() + ++i) != null) {
                JSONObject objItem = new JSONObject(
                        remoteMessage.getData().get(getType() + i)
                );
                parseItem(objItem);
            }

            postNotifications();

            onFinished();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * @return the type of the notification, e.g. "ticker"
     */
    protected abstract String getType();
}
