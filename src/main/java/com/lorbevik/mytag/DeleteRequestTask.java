/*
 * Sends an HTTP DELETE in the background and hands the response body to an overridable hook on the
 * UI thread. doInBackground passes the arguments to sendRequest, which builds the URL and reads
 * the reply. onPostExecute then passes the text, or null on any failure, to handleResponse.
 */
package com.lorbevik.mytag;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class DeleteRequestTask extends AsyncTask {
    String contactEmail;

    /**
     * Only apiRequest[0] is read, and any extra elements are ignored. Each line of the body gets a
     * trailing newline.
     */
    protected String sendRequest(ApiRequest... apiRequest) {
        String paramValue = apiRequest[0].paramValue;
        String apiPath = apiRequest[0].path;
        String paramName = apiRequest[0].paramName;
        // Example: path "device", name "address" and value "AA" give the server base followed by
        // "device?address=AA". The base comes from system property mytag.server, or from the
        // built-in default when that property is unset.
        String address = System.getProperty("mytag.server", "https://www.tagservice.example/") + apiPath + "?" + paramName + "=" + paramValue;
        try {
            URL url = new URL(address);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setConnectTimeout(12000);
            urlConnection.setReadTimeout(12000);
            urlConnection.setRequestMethod("DELETE");
            try {
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(urlConnection.getInputStream()));
                StringBuilder result = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    result.append(line).append("\n");
                }
                reader.close();
                return result.toString();
            } finally {
                urlConnection.disconnect();
            }
        }
        catch (Exception e){
        }
        // Any failure ends here. That includes the 12 s connect or read timeouts, and error
        // replies whose getInputStream throws.
        return null;
    }

    /**
     * Empty hook that subclasses override to use the body, which is null when the request failed.
     */
    protected void handleResponse(String response) {

    }

    @Override
    protected Object doInBackground(Object[] params) {
        // The params array itself must be an ApiRequest[], or this cast throws.
        return sendRequest((ApiRequest[]) params);
    }

    @Override
    protected void onPostExecute(Object response) {
        handleResponse((String) response);
    }

    @Override
    protected void onPreExecute() {
        contactEmail = "contact@mail.example";
    }
}
