/*
 * Tests that NotificationListener reacts only to WhatsApp notifications by posting, under id 1,
 * one summary notification built from the conversation titles. Each test fills the shadow's
 * active-notification list through add, then calls posted to deliver one entry and read back
 * whatever the listener posted.
 */
package com.ralnotix.clopma.watchnotificator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationListenerService;

@RunWith(RobolectricTestRunner.class)
public class NotificationListenerTest {
    /**
     * Each test gets a fresh service instance, so active notifications never carry over between
     * tests.
     */
    private final NotificationListener listener = Robolectric.setupService(NotificationListener.class);
    private final ShadowNotificationListenerService shadow = shadowOf(listener);

    private void add(String paquete, String title) {
        Notification notification = new Notification();
        notification.extras.putString(Notification.EXTRA_CONVERSATION_TITLE, title);
        // The id is the current count, so entries get ids 0, 1, 2 in insertion order.
        shadow.addActiveNotification(paquete, listener.getActiveNotifications().length, notification);
    }

    private Notification posted(int index) {
        listener.onNotificationPosted(listener.getActiveNotifications()[index]);
        // Returns null when the listener posted nothing under id 1.
        return shadowOf(listener.getSystemService(NotificationManager.class)).getNotification(1);
    }

    @Test
    public void onlyWhatsappNotificationsPostTheCutNamesAsNotificationOne() {
        add("com.whatsapp", "Family (3 messages)");
        add("com.other", "Ignored");
        add("com.whatsapp", "\u200EConversation with a long name");

        // Index 1 is the com.other entry, so posting it must leave id 1 empty.
        assertNull(posted(1));
        Notification notification = posted(0);
        assertEquals("default", notification.getChannelId());
        assertEquals(R.drawable.ic_stat_name, notification.getSmallIcon().getResId());
        // The text holds titles from both WhatsApp entries, though only index 0 was posted, so the
        // listener reads every active notification, cuts each title and joins them with ", ".
        assertEquals("Family ,  Conversation with a",
                notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void whatsappNotificationsWithoutTitlesPostNothing() {
        add("com.whatsapp", null);

        assertNull(posted(0));
    }
}
