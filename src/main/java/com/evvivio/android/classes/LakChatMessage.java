/*
 * Empty class with no fields or methods.
 */
package com.evvivio.android.classes;

public class LakChatMessage
{
}
