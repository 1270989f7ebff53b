/*
 * Handles a broadcast by clearing the GameStore group whose ID arrives in an extra keyed by the
 * package name plus ".groupID".
 */
package de.renritia.fcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.notifications.GameStore;

public class DeleteReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        final String groupID = intent.getStringExtra(context.getPackageName() + ".groupID");
        GameStore.getInstance(context).clearGroup(groupID);
    }
}
