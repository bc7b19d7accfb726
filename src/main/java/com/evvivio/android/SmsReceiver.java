/*
 * Reads an incoming SMS, takes its last six characters as a verification code and rebroadcasts the
 * code to this app under action SMS_RECEIVER and extra SMS_CODE.
 */
package com.evvivio.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.util.Log;

public class SmsReceiver extends BroadcastReceiver {

    private final String CLASS_TAG = "SmsReceiver";

    private final String smsNumber1 = "980000000001";
    private final String smsNumber2 = "980000000002";

    public static final String SMS_RECEIVER = "evvivio_sms_receiver";
    public static final String SMS_CODE = "evvivio_sms_code";

    public  static final int CODE_LENGTH = 6;



    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle data = intent.getExtras();

        Object[] pdus = (Object[]) data.get("pdus");
        // Only the first PDU is decoded, so a long message split over several PDUs is read from
        // its first part alone.
        SmsMessage smsMessage = SmsMessage.createFromPdu((byte[]) pdus[0]);
        smsMessage.getOriginatingAddress();
        String message = smsMessage.getDisplayMessageBody();

        Log.e(CLASS_TAG, "body received");

        // Shorter bodies are ignored; "Your code is 123456" has 19 characters, and its last six
        // yield 123456.
        if (message == null || message.length() < CODE_LENGTH)
            return;

        // the verification code is the last CODE_LENGTH characters of the message
        String verifyCode = message.substring(message.length() - CODE_LENGTH, message.length());

        verifyCode = Utilities.convertNumbersToEnglish(verifyCode);


        Log.e(CLASS_TAG, "code received");

        Intent smsIntent = new Intent(SMS_RECEIVER);
        // Setting the package limits delivery to receivers inside this app.
        smsIntent.setPackage(context.getPackageName());

        smsIntent.putExtra(SMS_CODE, verifyCode);
        context.sendBroadcast(smsIntent);
    }
}
