/*
 * Persists the app's tag records, tag locations, geofences, notifications, user details, a pending
 * tag configuration and a temporary image in the default SharedPreferences. Each list lives as one
 * JSON array string under its own key, with the string "NA" standing for an absent list; readers
 * parse the whole string, and writers rebuild or extend the array and put it back, committing at
 * once. Records in the tag and location lists are matched by their "address" field, and removeTag
 * also drops that address's locations. Most methods catch every exception and report failure by
 * returning false, null, 0 or an empty string instead of throwing.
 */
package com.lorbevik.mytag;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public class TagStorage{
    Context context;
    /**
     * One editor is taken in the constructor and reused by every write, so each method's puts
     * reach storage at its own commit.
     */
    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    static public boolean appChecked=false;
    /**
     * Key under which saveTempTag, getTempTag and removeTempTag keep the pending tag
     * configuration.
     */
    static public String tempTagKey="temp_tag_details";
    TagStorage(Context c){
        context =c;
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = preferences.edit();
    }

    /**
     * Overwrites the whole tag notification list with ja; getTagNotifications uses it to write
     * back read flags.
     */
    private boolean saveTagNotificationArray(JSONArray ja){
        try{
            String data = ja.toString();
            editor.putString("tag_notification",data);
            editor.commit();
        }catch (Exception ex){
            return false;
        }
        return true;
    }
    public void saveAppVersion(int version){
        editor.putInt("app_version_recived",version);
        editor.commit();
    }

    /**
     * True only when a stored received version exceeds the installed versionCode; with nothing
     * stored the default 0 gives false. Installed 5 with stored 6 gives true, stored 5 gives
     * false.
     */
    public boolean  hasNewerVersionReceived(Context context){
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            if(pInfo.versionCode<preferences.getInt("app_version_recived",0)){
                return true;
            }
        }catch(Exception ex){
            return false;
        }
        return false;
    }

    /**
     * The bitmap is kept as Base64 PNG inside a JSON object whose "type" 1 marks image data;
     * getTempImage and getTempImageData accept only that type.
     */
    public void saveTempImage(Bitmap bitmap){
        try {
            String imageData = encodeBitmap(bitmap);
            JSONObject jo = new JSONObject();
            jo.put("image",imageData);
            jo.put("type",1);
            String savedString = jo.toString();
            editor.putString("TempImage",savedString);
            editor.commit();
        } catch (Exception ex) {

        }
    }

    public void saveMobile(String mobile){
        editor.putString("mobile",mobile);
        editor.commit();
    }

    /**
     * The battery level is rewritten only when it differs. An unknown
     * address makes getTag return null; the resulting exception is caught and nothing is written.
     */
    public void updateBattery(String address,int battery){
        try{
            TagInfo2 tf = getTag(address);
            // Comparing first means an unchanged reading skips rewriting the whole tag list.
            if(tf.battery!=battery){
                tf.battery=battery;
                updateTag(tf);
            }
        }catch (Exception ex){

        }
    }

    /**
     * Only one pending tag is kept; each call replaces the previous one under tempTagKey.
     */
    public void saveTempTag(String name,String alert_tone,int alert_volume,boolean vibration,int alert,String address){
        TagConfig tf = new TagConfig(name,alert_tone,alert_volume,vibration,alert,address);
        JSONObject jo = tf.toJson();
        String savedString = jo.toString();
        editor.putString(tempTagKey,savedString);
        editor.commit();
    }

    /**
     * getUserInfo later expects every key it reads, such as "userInfo_Name", to be present in this
     * JSON, or it returns null.
     */
    public void saveUserInfo(String name,String emailid,String mobile,String country,String city){
        UserInfo userInfo = new UserInfo(name,emailid,mobile,country,city);
        JSONObject jo= userInfo.toJson();
        String savedString = jo.toString();
        editor.putString("userInfo",savedString);
        editor.commit();
    }

    public void saveDuplicateDevice(boolean isDupblicate){
        editor.putBoolean("duplicate_Device",isDupblicate);
        editor.commit();
    }

    public boolean isDuplicateDevice(){
        return  preferences.getBoolean("duplicate_Device",false);
    }

    /**
     * Appends without a duplicate check, so adding the same zone twice stores it twice.
     */
    public boolean addGeofence(GeofenceZone fence){
        try{
            String saveString = preferences.getString("geofence_Info","NA");
            if(saveString.equals("NA")){
                JSONArray ja = new JSONArray();
                JSONObject jo = fence.toJson();
                ja.put(jo);
                saveString = ja.toString();
                editor.putString("geofence_Info",saveString);
            }else{
                JSONArray ja = new JSONArray(saveString);
                JSONObject jo = fence.toJson();
                ja.put(jo);
                saveString = ja.toString();
                editor.putString("geofence_Info",saveString);
            }
            editor.commit();
        }catch (Exception ex){
            return false;
        }
        return true;
    }

    /**
     * Starts a new list when none exists; otherwise it first tries updateLocation and appends only
     * when no entry has this address, so this path keeps one entry per address.
     */
    public boolean addLocation(TagLocation oLoc,Boolean dontOverwriteAlertType){
        try{
            // Logged before anything is written, so failed saves still appear in the log.
            Logger.log("Location",oLoc.toJson().toString());
            String existingLocations = preferences.getString("location_coordinates","NA");
            if(existingLocations.equals("NA")){
                JSONArray ja = new JSONArray();
                JSONObject jo = oLoc.toJson();
                ja.put(jo);
                existingLocations = ja.toString();
                editor.putString("location_coordinates",existingLocations);

            }else{
                // dontOverwriteAlertType is passed on as updateLocation's dontUpdateType.
                if(updateLocation(oLoc,dontOverwriteAlertType)){
                    return true;
                }
                JSONArray ja = new JSONArray(existingLocations);
                JSONObject jo = oLoc.toJson();
                ja.put(jo);
                existingLocations = ja.toString();
                editor.putString("location_coordinates",existingLocations);
            }
            editor.commit();
        }catch (Exception ex){
            return false;
        }
        return true;
    }

    // Replaces the stored location with the same address; returns false when none is stored yet.
    public boolean updateLocation(TagLocation oLoc,boolean dontUpdateType){
        try{
            String existingLocations = preferences.getString("location_coordinates","NA");
            if(!existingLocations.equals("NA")){
                JSONArray ja = new JSONArray(existingLocations);
                JSONArray updatedJa = new JSONArray();
                int size=ja.length();
                int i=0;
                boolean exist=false;
                for(i=0;i<size;i++){
                    JSONObject oTemp = ja.getJSONObject(i);
                    // Every entry with the matching address is replaced, not only the first.
                    if(oTemp.getString("address").equals(oLoc.address)){
                        exist=true;
                        // With the flag false the stored tag_type wins and is written into the
                        // caller's object too: stored 2 and oLoc.tagType 0 save 2 and leave
                        // oLoc.tagType at 2.
                        if(!dontUpdateType){
                            oLoc.tagType=oTemp.getInt("tag_type");
                        }
                        JSONObject jo = oLoc.toJson();
                        updatedJa.put(jo);
                    }else{
                        updatedJa.put(oTemp);
                    }
                }
                // Nothing is written when the address is absent, leaving addLocation to append.
                if(!exist){
                    return false;
                }
                String updatedLocations = updatedJa.toString();
                editor.putString("location_coordinates",updatedLocations);
                editor.commit();
            }else{
                return false;
            }
        }catch (Exception ex){
            return false;
        }
        return true;
    }

    /**
     * Appends unconditionally; this class never rewrites entries under this key.
     */
    public boolean addNotification(NotificationItem ni){
        try{
            String existingLocations = preferences.getString("notification","NA");

            if(existingLocations.equals("NA")){
                JSONArray ja = new JSONArray();
                JSONObject jo = ni.toJson();
                ja.put(jo);
                existingLocations = ja.toString();
                editor.putString("notification",existingLocations);

            }else{
                JSONArray ja = new JSONArray(existingLocations);
                JSONObject jo = ni.toJson();
                ja.put(jo);
                existingLocations = ja.toString();
                editor.putString("notification",existingLocations);
            }
            editor.commit();
        }catch (Exception ex){
            return false;
        }
        return true;
    }


    /**
     * New entries join the end of the list that getTagNotifications returns and marks read.
     */
    public boolean addTagNotification(NotificationItem2 ni){
        try{
            String existingLocations = preferences.getString("tag_notification","NA");

            if(existingLocations.equals("NA")){
                JSONArray ja = new JSONArray();
                JSONObject jo = ni.toJson();
                ja.put(jo);
                existingLocations = ja.toString();
                editor.putString("tag_notification",existingLocations);

            }else{
                JSONArray ja = new JSONArray(existingLocations);
                JSONObject jo = ni.toJson();
                ja.put(jo);
                existingLocations = ja.toString();
                editor.putString("tag_notification",existingLocations);

            }
            editor.commit();

        }catch (Exception ex){
            return false;
        }
        return true;
    }

    /**
     * No check for an existing address: getTag then returns the first match, while updateTag and
     * removeTag act on every match.
     */
    public boolean addTag(TagInfo2 tf){
        try{
            String existingTags = preferences.getString("tagDetails","NA");

            if(existingTags.equals("NA")){
                JSONArray ja = new JSONArray();
                JSONObject jo = tf.toJson();
                ja.put(jo);
                existingTags = ja.toString();
                editor.putString("tagDetails",existingTags);

            }else{
                JSONArray ja = new JSONArray(existingTags);
                JSONObject jo =tf.toJson();
                ja.put(jo);
                existingTags = ja.toString();
                editor.putString("tagDetails",existingTags);

            }
            editor.commit();

        }catch (Exception ex){
            return false;
        }
        return true;
    }

    /**
     * Returns the first record with this address, or null when none matches, the list is "NA" or
     * parsing fails.
     */
    public TagInfo2 getTag(String address){
        try{
            String existingTags = preferences.getString("tagDetails","NA");
            if(!existingTags.equals("NA")){
                JSONArray ja = new JSONArray(existingTags);
                int size=ja.length();
                int i=0;
                for(i=0;i<size;i++){
                    JSONObject jo =ja.getJSONObject(i);
                    if(jo.getString("address").equals(address)){
                        TagInfo2 ret = new TagInfo2();
                        ret.fromJson(jo);
                        return ret;
                    }
                }
            }
        }catch (Exception ex){
            return null;
        }
        return null;
    }

    public String encodeBitmap(Bitmap bitmap){
        try{
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // PNG is lossless and ignores the quality argument; Base64.DEFAULT adds line breaks,
            // which decodeBitmap's flag 0 accepts.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            byte[] byteArray = stream .toByteArray();
            String base64Encoded = Base64.encodeToString(byteArray, Base64.DEFAULT);
            return base64Encoded;
        }catch (Exception ex){
            return null;
        }
    }

    public void saveAppUpdateAvailable(int version){
        editor.putInt("app_update_available",version);
        editor.commit();
    }

    /**
     * Any stored value other than AppUtils.NO_UPDATE_VERSION counts as an update; with nothing
     * stored the default equals that constant and gives false.
     */
    public boolean isAppUpdateAvailable(){
        if(preferences.getInt("app_update_available",AppUtils.NO_UPDATE_VERSION)==AppUtils.NO_UPDATE_VERSION){
            return false;
        }else{
            return true;
        }
    }

    /**
     * Every entry with the address is replaced by tf; when none matches the list is rewritten
     * unchanged and true is still returned.
     */
    public boolean updateTag(TagInfo2 tf){
        try{
            String existingTags = preferences.getString("tagDetails","NA");
            if(!existingTags.equals("NA")){
                JSONArray ja = new JSONArray(existingTags);
                JSONArray updatedJa = new JSONArray();
                int size=ja.length();
                int i=0;
                for(i=0;i<size;i++){
                    JSONObject oTemp = ja.getJSONObject(i);
                    if(oTemp.getString("address").equals(tf.address)){
                        oTemp = tf.toJson();
                    }
                    updatedJa.put(oTemp);
                }
                String updatedLocations = updatedJa.toString();
                editor.putString("tagDetails",updatedLocations);
                editor.commit();
            }else{
                return false;
            }
        }catch (Exception ex){
            System.out.print(ex.getMessage());
            return false;
        }
        return true;
    }

    /**
     * When the tag list is "NA" it returns false before touching locations; otherwise the result
     * does not reflect whether removeLocation succeeded.
     */
    public boolean removeTag(String address){
        try{
            String existingTags = preferences.getString("tagDetails","NA");
            if(!existingTags.equals("NA")){
                JSONArray ja = new JSONArray(existingTags);
                JSONArray updatedJa = new JSONArray();
                int size=ja.length();
                int i=0;
                for(i=0;i<size;i++){
                    JSONObject oTemp = ja.getJSONObject(i);
                    if(!oTemp.getString("address").equals(address)){
                        updatedJa.put(oTemp);
                    }
                }
                String updatedLocations = updatedJa.toString();
                editor.putString("tagDetails",updatedLocations);
                editor.commit();
            }else{
                return false;
            }
            removeLocation(address);
        }catch (Exception ex){
            return false;
        }
        return true;

    }

    /**
     * null covers both nothing stored and any entry failing to parse; a stored empty array gives
     * an empty array.
     */
    public GeofenceZone[] getGeofences(){
        try{
            String existingFences = preferences.getString("geofence_Info","NA");
            if(!existingFences.equals("NA")){
                JSONArray ja = new JSONArray(existingFences);
                GeofenceZone[] farray = new GeofenceZone[ja.length()];
                int size=ja.length();
                int i=0;
                for(i=0;i<size;i++){
                    JSONObject jo =ja.getJSONObject(i);
                    GeofenceZone tf = new GeofenceZone();
                    tf.fromJson(jo);
                    farray[i]=tf;
                }
                return farray;
            }else{
                return null;
            }
        }catch (Exception ex){
            return null;
        }
    }

    /**
     * Nothing is caught here: a null str or bad Base64 throws to the caller, while undecodable
     * image bytes give null from BitmapFactory.
     */
    public Bitmap decodeBitmap(String str){
        byte[] encodeByte = Base64.decode(str.getBytes(),0);
        Bitmap bitmap = BitmapFactory.decodeByteArray(encodeByte, 0, encodeByte.length);
        return bitmap;
    }

    public TagInfo2[] getTags(){
        try{
            String existingTags = preferences.getString("tagDetails","NA");
            if(!existingTags.equals("NA")){
                JSONArray ja = new JSONArray(existingTags);
                TagInfo2[] farray = new TagInfo2[ja.length()];
                int size=ja.length();
                int i=0;
                for(i=0;i<size;i++){
                    JSONObject jo =ja.getJSONObject(i);
                    TagInfo2 tf = new TagInfo2();
                    tf.fromJson(jo);
                    farray[i]=tf;
                }
                return farray;
            }else{
                return null;
            }
        }catch (Exception ex){
            return null;
        }
    }

    /**
     * A record with alert 0 counts as owned; getOwnedTags and getSharedTags size their arrays from
     * this count.
     */
    public int countOwnedTags(){
        try{
            String existingTags = preferences.getString("tagDetails","NA");
            if(!existingTags.equals("NA")){
                JSONArray ja = new JSONArray(existingTags);
                TagInfo2[] farray = new TagInfo2[ja.length()];
                int size=ja.length();
                int i=0;
                int count=0;
                for(i=0;i<size;i++){
                    JSONObject jo =ja.getJSONObject(i);
                    TagInfo2 tf = new TagInfo2();
                    tf.fromJson(jo);
                    if(tf.alert==0){
                        count++;
                    }
                }
                return count;
            }else{
                return 0;
            }
        }catch (Exception ex){
            return 0;
        }
    }

    public boolean removeLocation(String address){

        try{
            String exLocations = preferences.getString("location_coordinates","NA");

            if(!exLocations.equals("NA")){
                JSONArray ja = new JSONArray(exLocations);
                JSONArray updatedJa = new JSONArray();
                int size=ja.length();
                int i=0;
                for(i=0;i<size;i++){
                    JSONObject oTemp = ja.getJSONObject(i);
                    if(!oTemp.getString("address").equals(address)){
                        updatedJa.put(oTemp);
                    }
                }
                String updatedLocations = updatedJa.toString();
                editor.putString("location_coordinates",updatedLocations);
                editor.commit();
            }else{
                return false;
            }
        }catch (Exception ex){
            return false;
        }
        return true;
    }

    /**
     * countOwnedTags sizes the array, then the owned records fill it in stored order.
     */
    public TagInfo2[] getOwnedTags(){
        try{
            int countOwned = countOwnedTags();
            String existingTags = preferences.getString("tagDetails","NA");
            if(!existingTags.equals("NA")){
                JSONArray ja = new JSONArray(existingTags);
                TagInfo2[] farray = new TagInfo2[countOwned];
                int size=ja.length();
                int i=0;
                int count=0;
                for(i=0;i<size;i++){
                    JSONObject jo =ja.getJSONObject(i);
                    TagInfo2 tf = new TagInfo2();
                    tf.fromJson(jo);
                    if(tf.alert==0){
                        farray[count]=tf;
                        count++;
                    }
                }
                return farray;
            }else{
                return null;
            }
        }catch (Exception ex){
            return null;
        }
    }

    /**
     * Shared tags are those with alert 1 or 2, and the array length is total minus owned: five
     * records with two owned give length 3.
     */
    public TagInfo2[] getSharedTags(){
        int countOwned = countOwnedTags();
        try{
            String existingTags = preferences.getString("tagDetails","NA");
            if(!existingTags.equals("NA")){
                JSONArray ja = new JSONArray(existingTags);
                TagInfo2[] farray = new TagInfo2[ja.length()-countOwned];
                int size=ja.length();
                int i=0;
                int count=0;
                for(i=0;i<size;i++){
                    JSONObject jo =ja.getJSONObject(i);
                    TagInfo2 tf = new TagInfo2();
                    tf.fromJson(jo);
                    if(tf.alert==2||tf.alert==1){
                        farray[count]=tf;
                        count++;
                    }
                }
                return farray;
            }else{
                return null;
            }
        }catch (Exception ex){
            return null;
        }
    }

    /**
     * Writes "NA" rather than removing the keys, which every reader treats as an absent list.
     */
    public void clearTagsAndLocations(){
        editor.putString("tagDetails","NA");
        editor.commit();
        editor.putString("location_coordinates","NA");
        editor.commit();
    }

    public UserInfo getUserInfo(){
        String usInfo = preferences.getString("userInfo","NA");
        if(!usInfo.equals("NA")){
            try {
                JSONObject jo = new JSONObject(usInfo);
                String name = jo.getString("userInfo_Name");
                String emaidId = jo.getString("userInfo_Email_ID");
                String mobile = jo.getString("userInfo_Mobile_No");
                String country = jo.getString("userInfo_Country");
                String city = jo.getString("userInfo_City");
                UserInfo nw = new UserInfo(name,emaidId,mobile,country,city);
                return nw;
            }catch (Exception ex){
                return null;
            }
        }
        return null;
    }

    /**
     * Falls back to the raw stored string: "NA" when nothing is stored, or the whole value when it
     * is not JSON or lacks the mobile field.
     */
    public String getUserMobile(){
        String usInfo = preferences.getString("userInfo","NA");
        String num=null;
        if(!usInfo.equals("NA")){
            try {
                JSONObject jo = new JSONObject(usInfo);
                String mobile = jo.getString("userInfo_Mobile_No");
                num=mobile;
            }catch (Exception ex){
                num=usInfo;
            }
        }else{
            num = usInfo;
        }
        return num;
    }

    public Bitmap getTempImage(){
        String dataString =preferences.getString("TempImage","NA");
        if(!dataString.equals("NA")){
            try{
                JSONObject jo = new JSONObject(dataString);
                // An entry of another type yields null without decoding.
                if(jo.getInt("type")==1){
                    String imageB64 = jo.getString("image");
                    return decodeBitmap(imageB64);
                }
            }catch (Exception ex){
                return null;
            }
        }
        return null;
    }

    /**
     * Returns the Base64 text itself, or "" when absent, unreadable or not type 1.
     */
    public String getTempImageData(){
        String dataString =preferences.getString("TempImage","NA");
        if(!dataString.equals("NA")){
            try{
                JSONObject jo = new JSONObject(dataString);
                if(jo.getInt("type")==1){
                    String imageB64 = jo.getString("image");
                    return  imageB64;
                }
            }catch (Exception ex){
                return "";
            }
        }
        return "";
    }

    /**
     * 0 means no image, as after clearTempImage, or an unreadable entry.
     */
    public int getTempImageType(){
        String dataString =preferences.getString("TempImage","NA");
        int type=0;
        if(!dataString.equals("NA")){
            try{
                JSONObject jo = new JSONObject(dataString);
                type=jo.getInt("type");
            }catch (Exception ex){
                return 0;
            }
        }
        return type;
    }

    public void clearTempImage(){
        editor.putString("TempImage","NA");
        editor.commit();
    }

    // Stores every notification as read, but returns them with their previous read state.
    public NotificationItem2[] getTagNotifications(){
        try{
            String existingData = preferences.getString("tag_notification","NA");
            if(!existingData.equals("NA")){
                JSONArray ja = new JSONArray(existingData);
                JSONArray ja2 = new JSONArray();
                NotificationItem2[] ltarray = new NotificationItem2[ja.length()];
                int size=ja.length();
                int i=0;
                // Each unread item is marked read only while its JSON is built, then reset, so the
                // caller still sees which items were new.
                for(i=0;i<size;i++){
                    JSONObject jo =ja.getJSONObject(i);
                    NotificationItem2 ni = new NotificationItem2();
                    ni.fromJson(jo);
                    JSONObject jo2;
                    if(!ni.isRead) {
                        ni.isRead = true;
                        jo2 = ni.toJson();
                        ja2.put(jo2);
                        ni.isRead = false;
                    }else{
                        jo2=ni.toJson();
                        ja2.put(jo2);
                    }
                    ltarray[i]=ni;
                }
                // The result of the write-back is ignored; the array is returned even if saving
                // the read flags failed.
                saveTagNotificationArray(ja2);
                return ltarray;
            }else{
                return null;
            }
        }catch (Exception ex){
            System.out.print(ex.getMessage());
            return null;
        }
    }

    /**
     * Reading the key back after committing makes true mean the stored value is now "NA".
     */
    public boolean clearTagNotifications(){
        editor.putString("tag_notification","NA");
        editor.commit();
        String existingLocations = preferences.getString("tag_notification","NA");
        if(existingLocations.equals("NA")){
            return true;
        }
        return false;
    }

    /**
     * Same contract as getTags: null when nothing is stored or any entry fails to parse.
     */
    public TagLocation[] getLocations(){
        try{
            String existingLocations = preferences.getString("location_coordinates","NA");
            if(!existingLocations.equals("NA")){
                JSONArray ja = new JSONArray(existingLocations);
                TagLocation[] ltarray = new TagLocation[ja.length()];
                int size=ja.length();
                int i=0;
                for(i=0;i<size;i++){
                    JSONObject jo =ja.getJSONObject(i);
                    TagLocation lt = new TagLocation();
                    lt.fromJson(jo);
                    ltarray[i]=lt;
                }
                return ltarray;
            }else{
                return null;
            }
        }catch (Exception ex){
            return null;
        }
    }

    /**
     * Removes the key outright; getTempTag then gets its "NA" default and returns null.
     */
    public void removeTempTag(){
        try{
            editor.remove(tempTagKey);
            editor.commit();
        }catch (Exception ex){

        }
    }

    // Each method commits its own puts, so nothing is left open to close.
    public void close(){
    }


    /**
     * Returns null when nothing is pending or the stored JSON cannot be read back.
     */
    public TagConfig getTempTag(){
        String tagString = preferences.getString(tempTagKey,"NA");
        if(!tagString.equals("NA")){
            try{
                JSONObject jo = new JSONObject(tagString);
                TagConfig fn = new TagConfig();
                fn.fromJson(jo);
                return fn;
            }catch (Exception ex){
                return null;
            }
        }else{
            return null;
        }
    }
}
