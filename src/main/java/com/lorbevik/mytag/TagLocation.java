package com.lorbevik.mytag;

import org.json.JSONObject;

/**
 * One location record. toJson and fromJson share these keys, so renaming one side stops the data
 * from reading back.
 */
public class TagLocation {
    public static String KEY_LATITUDE = "latitude";
    public static String KEY_LONGITUDE = "longitude";
    String address;
    Double latitude, longitude;
    int tagType;
    public static String KEY_DATETIME = "datetime";
    String datetime;
    int alert;

    TagLocation() {
    }

    TagLocation(String addressInfo, int type, Double lat, Double lng,
                String date, int alertVal) {
        this.address = addressInfo;
        this.latitude = lat;
        this.longitude = lng;
        this.tagType = type;
        this.datetime = date;
        this.alert = alertVal;
    }

    public JSONObject toJson() {
        try {
            JSONObject json = new JSONObject();
            json.put(KEY_DATETIME, datetime);
            json.put("address", address);
            // org.json drops a key whose value is null, so a null latitude or longitude is left
            // out. fromJson reads it back as null.
            json.put(KEY_LATITUDE, latitude);
            json.put(KEY_LONGITUDE, longitude);
            json.put("tag_type", tagType);
            json.put("alert", alert);
            return json;
        } catch (Exception e) {
            return null;
        }
    }

    public void fromJson(JSONObject jsonObject) {
        try {
            // Fields are read in order. A value that toJson left out reads back as null; any
            // other missing or mistyped key stops the rest. Earlier fields keep their new values
            // and later ones keep their old ones.
            datetime = jsonObject.optString(KEY_DATETIME, null);
            address = jsonObject.optString("address", null);
            latitude = jsonObject.has(KEY_LATITUDE) ? jsonObject.getDouble(KEY_LATITUDE) : null;
            longitude = jsonObject.has(KEY_LONGITUDE) ? jsonObject.getDouble(KEY_LONGITUDE) : null;
            tagType = jsonObject.getInt("tag_type");
            alert = jsonObject.getInt("alert");
        } catch (Exception e) {
        }
    }
}
