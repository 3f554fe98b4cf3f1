package com.lorbevik.mytag;

import org.json.JSONObject;

/**
 * Per-tag alert settings, also used as the temp tag during registration.
 */
public class TagConfig {

    String name, tone, address;
    /**
     * alert indexes TagDetailsFragment.alertModeNames, so it stays within 0..2.
     */
    int volume, alert;
    boolean vibration;

    TagConfig() {
    }

    TagConfig(
            String name,
            String tone,
            int volume,
            boolean vibration,
            int alert,
            String address
    ) {
        this.name = name;
        this.tone = tone;
        this.volume = volume;
        this.vibration = vibration;
        this.alert = alert;
        this.address = address;
    }

    /**
     * Returns null if building the object fails.
     */
    public JSONObject toJson() {
        try {
            JSONObject obj = new JSONObject();
            obj.put("name", name);
            obj.put("tone", tone);
            obj.put("volume", volume);
            obj.put("vibration", vibration);
            obj.put("alert", alert);
            obj.put("address", address);
            return obj;
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Keys must match toJson. A name, tone or address that toJson left out reads back as null;
     * any other missing key throws and is swallowed, so the object may end up partly updated.
     */
    public void fromJson(JSONObject obj) {
        try {
            name = obj.optString("name", null);
            tone = obj.optString("tone", null);
            volume = obj.getInt("volume");
            vibration = obj.getBoolean("vibration");
            alert = obj.getInt("alert");
            address = obj.optString("address", null);
        } catch (Exception e) {
        }
    }
}
