/*
 * Marks a notification that came from an admin broadcast and adds no fields to Notification.
 */
package com.evvivio.android.classes;

public class AdminNotification extends Notification
{

}
