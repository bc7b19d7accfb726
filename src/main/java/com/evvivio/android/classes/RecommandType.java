/*
 * Two type strings, user and advertisement, held as plain constants.
 */
package com.evvivio.android.classes;

public class RecommandType
{
    public static final String USER = "user";
    public static final String   ADVERTISEMENT = "advertisement";
}
