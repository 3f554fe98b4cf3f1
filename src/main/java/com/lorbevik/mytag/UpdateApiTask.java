/*
 * Sends only the first ApiRequest, via ServerTask.send with PUT, on the AsyncTask's background
 * thread; any further requests passed in are ignored.
 */
package com.lorbevik.mytag;

import android.os.AsyncTask;

/**
 * Like ServerTask, but sends request.json with PUT, for updates of stored records. Returns the
 * response body, or null on any error.
 */
public class UpdateApiTask extends AsyncTask<ApiRequest, Void, String> {

    @Override
    protected String doInBackground(ApiRequest... requests) {
        return ServerTask.send("PUT", requests[0]);
    }
}
