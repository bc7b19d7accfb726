/*
 * Two user type strings, simple and medic.
 */
package com.evvivio.android.classes;

public class UserType
{
    public static final String SIMPLE = "simple";
    public static final String MEDIC = "medic";
}
