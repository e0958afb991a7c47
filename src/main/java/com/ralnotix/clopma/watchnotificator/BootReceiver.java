/*
 * Starts the notification listener service on every broadcast it receives; the intent's action is
 * never checked.
 */
package com.ralnotix.clopma.watchnotificator;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent serviceIntent = new Intent(context, NotificationListener.class);
        context.startService(serviceIntent);
    }
}
