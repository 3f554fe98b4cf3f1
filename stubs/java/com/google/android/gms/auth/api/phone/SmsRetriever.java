// Stand-in for Google Play services' SMS Retriever API: the client and the broadcast's action,
// extras and sender permission. There is no Play services app to read SMS: the message arrives
// as the SMS_RETRIEVED_ACTION broadcast, with a Status under EXTRA_STATUS and the text under
// EXTRA_SMS_MESSAGE, sent by whoever delivers it (a test holding SEND_PERMISSION).
package com.google.android.gms.auth.api.phone;

import android.content.Context;

public final class SmsRetriever {

    public static final String SMS_RETRIEVED_ACTION = "com.google.android.gms.auth.api.phone.SMS_RETRIEVED";
    public static final String EXTRA_STATUS = "com.google.android.gms.auth.api.phone.EXTRA_STATUS";
    public static final String EXTRA_SMS_MESSAGE = "com.google.android.gms.auth.api.phone.EXTRA_SMS_MESSAGE";
    public static final String SEND_PERMISSION = "com.google.android.gms.auth.api.phone.permission.SEND";

    private SmsRetriever() {
    }

    public static SmsRetrieverClient getClient(Context context) {
        return new SmsRetrieverClient();
    }
}
