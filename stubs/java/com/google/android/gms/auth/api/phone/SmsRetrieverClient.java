// Stand-in for Google Play services' SmsRetrieverClient. Starting the retriever succeeds at once;
// the SMS itself is delivered as the SmsRetriever.SMS_RETRIEVED_ACTION broadcast.
package com.google.android.gms.auth.api.phone;

import com.google.android.gms.tasks.Task;

public class SmsRetrieverClient {

    SmsRetrieverClient() {
    }

    public Task<Void> startSmsRetriever() {
        return Task.forResult(null);
    }
}
