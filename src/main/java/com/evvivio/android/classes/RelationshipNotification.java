/*
 * A Notification type for friendship requests and acceptances, with no fields of its own.
 */
package com.evvivio.android.classes;

public class RelationshipNotification extends Notification
{
}
