package com.lorbevik.mytag;

import org.json.JSONObject;

/**
 * One notification entry, stored as JSON.
 */
public class NotificationItem2 {

    String tagName,message, image, time;
    boolean isRead;

    /**
     * Only message is set. The other fields stay null and isRead stays false.
     */
    NotificationItem2() {
                  message="Hi, User You have recived a Message.";
    }

    NotificationItem2(
            String tagName,
            String message,
            String image,
            String time
    ) {
        this.tagName = tagName;
        this.image = image;
        this.time = time;
        this.isRead = false;
        this.message=message;
    }

    /**
     * Returns null if building the object fails.
     */
    public JSONObject toJson() {
        try {
            JSONObject obj = new JSONObject();
            obj.put("notification_message",  message);
            obj.put("tag_name", tagName);
            obj.put("time", time);
            obj.put("image", image);
            obj.put("notification_read", isRead);
            return obj;
        } catch (Exception e) {

        }
        return null;
    }

    /**
     * Keys must match toJson. A text that toJson left out reads back as null; a missing read flag
     * throws and is swallowed, so the fields read before it keep their new values.
     */
    public void fromJson(JSONObject obj) {
        try {
            message = obj.optString("notification_message", null);
            tagName= obj.optString("tag_name", null);
            time = obj.optString("time", null);
            image = obj.optString("image", null);
            isRead = obj.getBoolean("notification_read");
        } catch (Exception e) {

        }
    }
}
