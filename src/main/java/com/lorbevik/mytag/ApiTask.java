/*
 * Runs one HTTP GET on a background thread and returns the result as an ApiResult. The URL is
 * built from a server base, a path and one query parameter. On success the ApiResult holds the
 * body text; on failure it holds the caught exception. DeviceApi blocks on get() to read the
 * result, and handleResult is an empty hook that runs on the UI thread.
 */
package com.lorbevik.mytag;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class ApiTask extends AsyncTask {

   String recipientAddress;

    @Override
    protected Object doInBackground(Object[] params) {

        // Callers must pass an ApiRequest[], as DeviceApi does. Bare varargs would arrive as an
        // Object[], and this cast would throw ClassCastException.
        return request((ApiRequest[])params);

    }

    @Override
    protected void onPostExecute(Object result) {
        handleResult((ApiResult) result);
    }

    @Override
    protected void onPreExecute() {
        recipientAddress = "recipient@mail.example";
    }

    protected ApiResult request(ApiRequest ... apiRequests ) {

        String paramValue = apiRequests[0].paramValue;
        String path = apiRequests[0].path;
        String paramName = apiRequests[0].paramName;

        // Only the first request is used. For example, path getRegisteredDevices with mobileno and
        // 555 gives <base>getRegisteredDevices?mobileno=555.
        String address = System.getProperty("mytag.server", "https://service.example/") + path + "?" + paramName + "=" + paramValue;
        try {
            URL url = new URL(address);

            HttpURLConnection conn = (HttpURLConnection) url.openConnection();

            conn.setConnectTimeout(12000);
            conn.setReadTimeout(12000);
            try {
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(conn.getInputStream()));
                StringBuilder builder = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    builder.append(line).append("\n");
                }
                reader.close();
                return new ApiResult(builder.toString(), null, true);
            } finally {
                conn.disconnect();
            }
        } catch (Exception e) {
            return new ApiResult(null, e, false);
        }

    }

    protected void handleResult(ApiResult result) {

    }
}
