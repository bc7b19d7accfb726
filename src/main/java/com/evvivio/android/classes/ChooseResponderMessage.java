/*
 * A Notification with an extra target_type string; MessageHandler parses it for the
 * chooseResponder message type.
 */
package com.evvivio.android.classes;

public class ChooseResponderMessage extends Notification
{
    public String target_type;
}
