/*
 * Holds a user's name, email, mobile number, country and city, and turns them into a JSONObject
 * whose keys all start with userInfo_.
 */
package com.lorbevik.mytag;

import org.json.JSONObject;

public class UserInfo {
    UserInfo(String name, String email, String mobile, String country, String city) {
        this.name = name;
        this.email = email;
        this.mobile = mobile;
        this.country = country;
        this.city = city;
    }
    /**
     * A null field leaves its key out, since JSONObject.put with a null value removes that key; if
     * any put throws, the method returns null.
     */
    public JSONObject  toJson() {
        try {
            JSONObject object = new JSONObject();
            object.put("userInfo_Name", name);
            object.put("userInfo_Email_ID", email);
            object.put("userInfo_Mobile_No", mobile);
            object.put("userInfo_Country", country);
            object.put("userInfo_City", city);
            return object;
        }
        catch (Exception exception) {

        }
      return null;
    }
    String name, email, mobile, country, city;

}
