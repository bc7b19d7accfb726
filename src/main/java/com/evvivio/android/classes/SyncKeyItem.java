/*
 * Key strings covering ad sources, post creation, the app version, medical question prices and
 * update dialogs.
 */
package com.evvivio.android.classes;

public class SyncKeyItem
{
    public static final String ADAD_ADS = "adad_ads";
    public static final String EVVIVIO_ADS = "evvivio_ads";
    public static final String POST_CREATE = "post_create";
    public static final String ANDROID_APP_VERSION = "android_app_version";
    public static final String ASKING_MEDICAL_QUESTION_PRICE = "asking_medical_question_price";
    public static final String READING_MEDICAL_QUESTION_PRICE = "reading_medical_question_price";
    public static final String FORCE_UPDATE_MODAL_DIALOG = "force_update_modal_dialog";
    public static final String NEW_UPDATE_MODAL_DIALOG_TITLE = "new_update_modal_dialog_title";
    public static final String NEW_UPDATE_MODAL_DIALOG_BODY= "new_update_modal_dialog_body";
    public static final String DIRECT_FORCE_UPDATE_FROM_EVVIVIO_SERVER = "direct_force_update_from_evvivio_server";
}
