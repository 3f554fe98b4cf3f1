/*
 * Holds a request's path, one query parameter and a JSON body.
 */
package com.lorbevik.mytag;

import org.json.JSONObject;

public class ApiRequest {
    public JSONObject json;
    public String paramValue;
    public String path;
    public String paramName;
}
