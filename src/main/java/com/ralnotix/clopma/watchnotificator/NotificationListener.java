/*
 * Rebuilds a summary of active chat conversations each time any notification is posted, and
 * reposts that summary as the app's own notification. onNotificationPosted keeps the active
 * notifications whose package name matches, trims each conversation title, joins the titles with
 * commas and hands the string to notificar, which posts it under a fixed id. The fields personas
 * and personasstring are reset on every matching call, so only the latest summary is kept.
 */
package com.ralnotix.clopma.watchnotificator;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;

import java.util.ArrayList;

public class NotificationListener extends NotificationListenerService {
    ArrayList<String> personas = new ArrayList<String>();
    String personasstring = "";
    String prev = "";

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        Log.i("LocalService", "-------Notificacion Posteada------");
        String paquete = sbn.getPackageName();
        // Only package names containing this substring trigger a rebuild; the posted notification
        // is used just for this check, and the summary is built from all active matching ones.
        if (paquete.contains("whatsapp")) {
            Log.i("LocalService", "Es una notificaci\u00f3n de whatsapp");
            StatusBarNotification[] sbns = getActiveNotifications();
            ArrayList<StatusBarNotification> sbnsWp = new ArrayList<StatusBarNotification>();
            int i;
            for (i = 0; i < sbns.length; i++) {
                if (sbns[i].getPackageName().contains("whatsapp")) {
                    sbnsWp.add(sbns[i]);
                }
            }
            // The 40 characters are shared between these notifications, e.g. three of them give 40
            // / 3 = 13 characters per name, since integer division rounds down.
            int numnotificaciones = sbnsWp.size();

            // Split the available 40 characters evenly between the conversations
            int maxcaracteres = 40 / numnotificaciones;

            personas.clear();
            personasstring = "";
            for (i = 0; i < sbnsWp.size(); i++) {
                // Notifications without a conversation title extra are skipped, so personas can
                // end up shorter than the notification count.
                String nuevapersona = sbnsWp.get(i).getNotification().extras.getString(NotificationCompat.EXTRA_CONVERSATION_TITLE);
                if (nuevapersona != null) {
                    // Keeps only the text before the first parenthesis, e.g. "Team (5 messages)"
                    // becomes "Team ".
                    nuevapersona = nuevapersona.split("\\(")[0];

                    try {
                        // A name shorter than maxcaracteres makes substring throw; the catch below
                        // swallows it, so the name is kept whole.
                        nuevapersona = nuevapersona.substring(0, maxcaracteres);
                    }
                    catch(StringIndexOutOfBoundsException e){
                        // Name already shorter than the limit
                    }
                    personas.add(nuevapersona);
                    Log.i("LocalService", "Se ha a\u00f1adido a: " + nuevapersona);
                }
            }
            try {
                for (i = 0; i < personas.size(); i++) {
                    personasstring = personasstring + ", " + personas.get(i);
                }
                // substring(2) drops the ", " placed before the first name; with no names the
                // string is empty, substring throws, and the catch logs instead of notifying.
                // Left-to-right marks are turned into spaces.
                notificar(personasstring.replace("\u200E", " ").substring(2));
            } catch (IndexOutOfBoundsException e) {
                Log.i("LocalService", "No hab\u00eda nombres.");
            }
        } else {
            Log.i("LocalService", "NO es una notificaci\u00f3n de whatsapp");
        }
    }
    private void notificar(String personasstring){

        // prev keeps the last summary sent.
        prev = personasstring;
        Log.i("LocalService", "Enviado a Mi Band 3: " + personasstring);
        // The channel id "default" must match the channel created below on API 26 and later.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, "default")
                .setSmallIcon(R.drawable.ic_stat_name)
                .setContentTitle("")
                .setContentText(personasstring)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT);

        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("default", getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription(getString(R.string.app_name));
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);

        // The fixed id 1 makes each new summary replace the previous one instead of stacking a new
        // notification.
        notificationManager.notify(1, mBuilder.build());
    }
}
