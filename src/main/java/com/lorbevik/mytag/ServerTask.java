/*
 * Sends one ApiRequest to the server off the main thread. doInBackground passes the first request
 * to send, which builds the URL from a base address and request.path, POSTs the JSON body and
 * collects the response text. send is package-visible so that other methods can be used with the
 * same handling.
 */
package com.lorbevik.mytag;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * POSTs request.json to the server path request.path in the background and returns the response
 * body, or null on any error. Callers block on get(), or take the body in onPostExecute, and
 * parse it as JSON.
 */
public class ServerTask extends AsyncTask<ApiRequest, Void, String> {

    @Override
    protected String doInBackground(ApiRequest... requests) {
        // Only the first request is sent, and any others passed in are ignored.
        return send("POST", requests[0]);
    }

    /**
     * Sends the JSON body with the given method and returns the body lines, each followed by
     * "\n". Connect and read time out after 12 s; any failure, including an error status, gives
     * null.
     */
    static String send(String method, ApiRequest request) {
        // The base comes from the system property mytag.server when it is set, otherwise from a
        // built-in default. request.path is appended as is, so the base must end in "/" for a bare
        // path.
        String address = System.getProperty("mytag.server", "https://service.example/") + request.path;
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(address).openConnection();
            conn.setConnectTimeout(12000);
            conn.setReadTimeout(12000);
            conn.setRequestMethod(method);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json");
            try {
                OutputStream out = conn.getOutputStream();
                // String.valueOf turns a null json into the text "null", which is then sent as the
                // body.
                out.write(String.valueOf(request.json).getBytes("UTF-8"));
                out.close();
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(conn.getInputStream(), "UTF-8"));
                StringBuilder builder = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    // readLine strips line endings, so CRLF becomes "\n" and a non-empty body
                    // always ends with "\n".
                    builder.append(line).append("\n");
                }
                reader.close();
                return builder.toString();
            } finally {
                // This runs before the return value leaves the method or an exception reaches the
                // outer catch.
                conn.disconnect();
            }
        } catch (Exception e) {
            return null;
        }
    }
}
