/*
 * Holds a named circular zone and converts it to and from a flat JSON object. toJson and fromJson
 * must keep the same key spellings and the radius-as-string form for a zone to read back as it was
 * written.
 */
package com.lorbevik.mytag;

import org.json.JSONObject;

/**
 * A named zone with a centre and a radius. The JSON keys, including the spelling "LATTITUDE", form
 * the stored format.
 */
public class GeofenceZone {
    String zoneName;
    Double longitude;
    Double latitude;
    float radius;

    GeofenceZone(){
    }
    /**
     * Latitude comes before longitude in the parameters, even though the fields list longitude
     * first, so callers pass latitude and then longitude.
     */
    GeofenceZone(String zoneName,Double lattitude,Double longitude,float radius){
        this.radius=radius;
        this.zoneName=zoneName;
        this.longitude=longitude;
        this.latitude = lattitude;
    }

    public JSONObject toJson(){
        try{
            JSONObject jsonGeofence=new JSONObject();
            jsonGeofence.put("ZONE_NAME",zoneName);
            // org.json leaves a key out when put is given a null value. A null coordinate is
            // therefore not written, and fromJson then stops at that key.
            jsonGeofence.put("LONGITUDE",longitude);
            jsonGeofence.put("LATTITUDE",latitude);
            // The radius is stored as a string, so 150.0f becomes "150.0". fromJson parses it
            // back.
            jsonGeofence.put("RADIUS",""+radius);
            return jsonGeofence;
        }
        catch(Exception ex){
            // null comes back when put throws, for example for a NaN or infinite coordinate, which
            // JSONObject rejects.
            return null;
        }
    }

    /**
     * Fields are read in order. If a key fails, fields already read keep their new values and the
     * rest keep their old ones.
     */
    public void fromJson(JSONObject jsonGeofence){
        try{
            zoneName=jsonGeofence.getString("ZONE_NAME");
            longitude=jsonGeofence.getDouble("LONGITUDE");
            latitude=jsonGeofence.getDouble("LATTITUDE");
            // A missing key or a RADIUS that is not a number throws inside the try. radius then
            // keeps its previous value.
            radius=Float.parseFloat(jsonGeofence.getString("RADIUS"));
        }
        catch(Exception ex){

        }
    }
}
