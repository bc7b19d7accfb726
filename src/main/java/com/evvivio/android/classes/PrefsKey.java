/*
 * Names the keys under which the app keeps values in Prefs.
 */
package com.evvivio.android.classes;

public class PrefsKey
{
    /**
     * MessageHandler writes these four when an admin broadcast arrives: the flag is set to true,
     * then the title, text and image of the latest broadcast are stored, each new broadcast
     * replacing the last.
     */
    public static String ADMIN_BROADCAST = "adminBroadcast";
    public static String ADMIN_BROADCAST_TITLE  = "adminBroadCastTitle";
    public static String ADMIN_BROADCAST_TEXT  = "adminBroadCastText";
    public static String ADMIN_BROADCAST_IMAGE  = "adminBroadCastImage";
    public static String TUTORIAL_1 = "tutorial_1";
    public static String TUTORIAL_2 = "tutorial_2";
    public static String TUTORIAL_3 = "tutorial_3";
    public static String PURCHASE_COMMITTED = "purchase_committed";
    public static String MEDIC_QUESTION_DRAFT = "medic_question_draft";
    public static String QUESTION_DRAFT = "question_draft";
    public static String CONTENT_DRAFT = "content_draft";
    public static String CONVERSATION_DRAFT = "conversation_draft";
    public static String UNREAD_NOTIFS = "unread_notifs";
    public static String IS_FIRST_RUN = "is_first_run";
    public static String IS_BAZAAR_EXIST = "is_bazaar_exist";
    public static String STAR_IN_BAZAAR = "star_in_bazaar";
}
