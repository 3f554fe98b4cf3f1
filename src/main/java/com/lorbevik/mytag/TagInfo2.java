/*
 * Holds one tag's settings and converts them to and from a JSONObject. toJson writes every field
 * under snake_case keys, renaming some: battery becomes tag_battery, color becomes tag_color and
 * sleepTime becomes tag_sleep_time. fromJson reads the same keys back. The full constructor
 * replaces a null or empty tone with "siren", and the empty constructor leaves Java defaults for
 * fromJson to fill.
 */
package com.lorbevik.mytag;

import org.json.JSONObject;

public class TagInfo2 {

    String address;
    String name;
    String image;
    String tone;
    boolean vibration;
    int alert;
    int volume;
    int imageType;
    int distance;
    int frequency;
    int tagType;
    int battery;
    int sleepTime ;
    int  color ;
    boolean snooze ;

    TagInfo2()
    {

    }

    /**
     * Argument order differs from field order: tagType and battery come before distance and
     * frequency, and color before sleepTime. vibration is a Boolean that is unboxed on assignment,
     * so passing null throws NullPointerException.
     */
    TagInfo2( String address , String name , String image , String tone, Boolean vibration,
    int alert, int volume, int imageType,
    int tagType, int battery, int distance, int frequency , int color , int sleepTime , boolean snooze )
    {

        this.tone = tone;

        if( tone ==  null || tone.equals("") )
            this.tone = "siren";
        this.address = address;
        this.name = name;
        this.image = image;
        this.vibration = vibration;
        this.alert = alert;
        this.volume = volume;
        this.distance = distance;
        this.frequency = frequency;
        this.imageType = imageType;
        this.tagType = tagType;
        this.battery = battery;
        this.sleepTime = sleepTime;
        this.color = color;
        this.snooze =snooze ;
    }

    /**
     * A null field value is left out of the object, because JSONObject.put removes the key when
     * given null. toJson returns null only if a put throws.
     */
    public JSONObject toJson(){
        try{
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("address", address);
            jsonObject.put("name", name);
            jsonObject.put("image", image);
            jsonObject.put("tone", tone);
            jsonObject.put("vibration", vibration);
            jsonObject.put("alert", alert);
            jsonObject.put("volume", volume);
            jsonObject.put("image_type", imageType);
            jsonObject.put("distance", distance);
            jsonObject.put("frequency", frequency);
            jsonObject.put("tag_type", tagType);
            jsonObject.put("tag_battery", battery);
            jsonObject.put("tag_color",color);
            jsonObject.put("tag_sleep_time", sleepTime);
            jsonObject.put("snooze" , snooze );
            return jsonObject;
        }catch(Exception e){
            return null;
        }
    }

    /**
     * Reads keys in order. A name or image that toJson left out reads back as null; any other
     * missing or mistyped key stops the rest, leaving earlier fields updated and later ones
     * unchanged. The "siren" default does not apply here.
     */
    public void fromJson(JSONObject jsonObject){
        try{
            address = jsonObject.getString("address");
            name = jsonObject.optString("name", null);
            image = jsonObject.optString("image", null);
            tone = jsonObject.getString("tone");
            vibration = jsonObject.getBoolean("vibration");
            alert = jsonObject.getInt("alert");
            volume = jsonObject.getInt("volume");
            imageType = jsonObject.getInt("image_type");
            distance =  jsonObject.getInt("distance");
            frequency = jsonObject.getInt("frequency");
            tagType = jsonObject.getInt("tag_type");
            battery = jsonObject.getInt("tag_battery");
            // sleepTime is read before color, the reverse of toJson's order. This order decides
            // which of the two is still updated when the other read fails.
            sleepTime = jsonObject.getInt("tag_sleep_time");
            color = jsonObject.getInt("tag_color");
            snooze = jsonObject.getBoolean("snooze");
        }catch (Exception e){

        }
    }
}
