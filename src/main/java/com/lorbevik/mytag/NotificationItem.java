/*
 * Holds one tag notification and turns it into a JSON object with fixed snake_case keys; read
 * starts false in both constructors.
 */
package com.lorbevik.mytag;

import org.json.JSONObject;

public class NotificationItem {
    String address;
    String message;
    int tagType;
    boolean read;
    int frequency;
    int distance;

    /**
     * Sets only a default message; address stays null and the numbers stay 0.
     */
    NotificationItem()
    {
        message="Hi, User You have recived a Message.";
    }
    NotificationItem(String address,int tagType,int distance,int frequency,String message) {
        this.address = address;
        this.distance = distance;
        this.frequency=frequency;
        this.tagType = tagType;
        read=false;
        this.message=message;
    }

    /**
     * Any exception from put yields null instead of a partial object.
     */
    public JSONObject toJson() {
        try {
            JSONObject json = new JSONObject();
            json.put("notification_message", message);
            // With a null address, put removes the key, so the object then has no address entry.
            json.put("address", address);
            json.put("distance", distance);
            json.put("frequency",frequency);
            json.put("tag_type", tagType);
            json.put("notification_read", read);
            return json;
        } catch (Exception e) {
            return null;
        }
    }
}
