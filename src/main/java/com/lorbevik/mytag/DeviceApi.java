/*
 * Wraps each server endpoint in a static method that builds a request, runs it on a background
 * task and blocks on get() until the reply arrives. It then reads either a boolean "success" field
 * or a JSON array from the body. Write-style calls put a JSONObject on ApiRequest.json and hand it
 * to ServerTask, UpdateApiTask or DeleteRequestTask. The device-list calls use ApiTask with a
 * single query parameter instead. Each method picks its own answer on failure (false, true, null
 * or a rethrown exception), so callers must check which one applies.
 */
package com.lorbevik.mytag;

import android.os.Build;

import org.json.JSONArray;
import org.json.JSONObject;

public class DeviceApi {
    /**
     * Sends the number together with Build.SERIAL so the reply can be matched to this handset. The
     * reply must be a JSON object whose boolean "success" decides the result.
     */
    public static boolean verifyRegistration(String registeredMobileNo) {
        String jsonResult;

        try {
            //get result
            JSONObject json=new JSONObject();
            json.put("mobileno", registeredMobileNo);
            json.put("mobileserialno", Build.SERIAL);
            ApiRequest request = new ApiRequest();
            request.path = "verifyRegisteration";
            request.json = json;
            // get() blocks the calling thread until the task finishes. An interrupt, an exception
            // in the task or a reply that is not JSON all land in the catch below.
            jsonResult = new ServerTask().execute(request).get();
            JSONObject resultJson = new JSONObject(jsonResult);

            return resultJson.getBoolean("success");

        } catch (Exception ex) {

            return true; // on any failure the number is treated as registered
        }
    }

    /**
     * Returns true only when the reply parses and its "success" is true. Any failure in building,
     * sending or parsing falls through to false.
     */
    public static boolean registerDevice(String tagMacAddress, String mobileNo, int type, int color) {

        try {
            JSONObject jsonObject = buildRegisterDeviceJson(tagMacAddress, mobileNo, type, color);
            ApiRequest request = new ApiRequest();
            request.path = "registerDevice";
            request.json = jsonObject;
            String apiResult = new ServerTask().execute(request).get();
            JSONObject jsonResult = new JSONObject(apiResult);
            return jsonResult.getBoolean("success");

        } catch (Exception ex) {

        }

        return  false;

    }

    /**
     * Same flow as registerDevice, but the body also carries the owner's number under
     * ownermobileno.
     */
    public static boolean shareDevice(String tagMacAddress, String mobileNo, String ownerMobile, int type, int color) {

        try {
            JSONObject jsonObject = buildShareDeviceJson(tagMacAddress, mobileNo, ownerMobile, type, color);
            ApiRequest request = new ApiRequest();
            request.path = "shareDevice";
            request.json = jsonObject;
            String apiResult = new ServerTask().execute(request).get();
            JSONObject jsonResult = new JSONObject(apiResult);
            return jsonResult.getBoolean("success");

        } catch (Exception ex) {

        }

        return  false;

    }

    public static boolean updateRegistrationInfo(String name, String email, String mobile, String country, String city)
    {
        try {
            //get result
            JSONObject jsonObject = buildRegistrationJson(name, email, mobile, country, city);
            ApiRequest request = new ApiRequest();
            request.path = "updateRegistrationInfo";
            request.json = jsonObject;
            String apiResult = new UpdateApiTask().execute(request).get();
            JSONObject jsonResult = new JSONObject(apiResult);
            return jsonResult.getBoolean("success");

        } catch (Exception ex) {

            return false;
        }

    }

    /**
     * tag must not be null. buildSupportJson reads tag.address, and a null tag raises
     * NullPointerException there, which that builder catches and turns into a null body.
     */
    public static boolean helpSupport(String userName, String emailId, String tagName, String reason, String notes, TagInfo2 tag) {
        try {

            JSONObject jsonObject = buildSupportJson(userName, emailId, tagName, reason, notes, tag);
            ApiRequest request = new ApiRequest();
            request.path = "helpsupport";
            request.json = jsonObject;
            String apiResult = new ServerTask().execute(request).get();
            JSONObject jsonResult = new JSONObject(apiResult);
            return jsonResult.getBoolean("success");
        } catch (Exception ex) {
            // Only the message is printed, to standard output and without a newline, and the
            // method then falls through to false.
            System.out.print(ex.getMessage());
        }

        return false;
    }

    /**
     * The battery and coorlat fields carry the tag type and color as decimal strings, and
     * coorlongi is fixed to "N/A". For example, type 2 and color 5 give "battery":"2" and
     * "coorlat":"5". getDeviceInfos reads type and color back from these same two fields.
     */
    private static JSONObject buildRegisterDeviceJson(String tagAddress, String userMobile, int type, int color) {

        try {
            JSONObject json = new JSONObject();
            json.put("mobileno", userMobile);
            json.put("deviceaddress", tagAddress);
            json.put("battery", type + "");
            json.put("coorlat", color + "");
            json.put("coorlongi", "N/A");

            return json;

        } catch (Exception ex) {

            // Returns null instead of throwing. Callers do not check for this and pass the null on
            // as request.json.
            return null;

        }

    }

    private static JSONObject buildShareDeviceJson(String tagAddress, String mobile, String ownerMobile, int type, int color) {

        try {
            JSONObject json = new JSONObject();
            json.put("mobileno", mobile);
            json.put("deviceaddress", tagAddress);
            json.put("ownermobileno", ownerMobile);
            // Unlike buildRegisterDeviceJson, type and color go in as JSON numbers under their own
            // keys.
            json.put("devicetype", type);
            json.put("devicecolor", color);

            return json;

        } catch (Exception ex) {

            return null;

        }

    }

    private static JSONObject buildSupportJson(String userName, String emailId, String tagName, String reason, String notes, TagInfo2 tag) {

        try {
            JSONObject json = new JSONObject();
            json.put("username", userName);
            json.put("tagAddress", tag.address);
            json.put("userEmailID", emailId);
            json.put("tagName", tagName);
            // The reason goes under issueCategorie and the notes under issueString; identifier is
            // always "N/A".
            json.put("issueCategorie", reason);
            json.put("issueString", notes);
            json.put("identifier", "N/A");

            return json;

        } catch (Exception ex) {

            return null;

        }

    }

    /**
     * Asks whether the tag address is already known to the server; the answer is the reply's
     * "success" flag.
     */
    public static boolean isDeviceRegistered(String tagMacAddress) {
        String jsonResult;

        try {
            //get result

            JSONObject json=new JSONObject();
            json.put("deviceaddress", tagMacAddress);
            ApiRequest request = new ApiRequest();
            request.path = "isDeviceRegistered";
            request.json = json;

            jsonResult = new ServerTask().execute(request).get();
            JSONObject resultJson = new JSONObject(jsonResult);

            return resultJson.getBoolean("success");

        } catch (Exception ex) {
            return true; // on any failure the device is treated as registered
        }


    }

    /**
     * The body from buildRegistrationJson carries name, number, email, country, city and
     * Build.SERIAL. Any failure yields false.
     */
    public static boolean register(String name, String email, String mobile, String country, String city) {

        try {
            //get result
            JSONObject jsonObject = buildRegistrationJson(name, email, mobile, country, city);
            ApiRequest request = new ApiRequest();
            request.path = "registration";
            request.json = jsonObject;
            String apiResult = new ServerTask().execute(request).get();
            JSONObject jsonResult = new JSONObject(apiResult);
            return jsonResult.getBoolean("success");

        } catch (Exception ex) {

            return false;
        }


    }

    private static JSONObject buildRegistrationJson(String name, String email, String mobile, String country, String city) {

        try {
            JSONObject json = new JSONObject();
            json.put("name", name);
            json.put("mobileno", mobile);
            json.put("emailid", email);
            json.put("country", country);
            json.put("city", city);
            // Build.SERIAL ties the registration to this handset, as in verifyRegistration.
            json.put("mobileserialno",Build.SERIAL);

            return json;

        } catch (Exception ex) {

            return null;

        }
    }

    /**
     * Unlike verifyRegistration and isDeviceRegistered, a failure here reads as not registered
     * (false).
     */
    public static boolean isMobileNumberRegistered(String mobile) {

        try {
            //get result

            JSONObject json=new JSONObject();
            json.put("mobileno", mobile);
            ApiRequest request = new ApiRequest();
            request.path = "isMobileNumberRegistered";
            request.json = json;
            String jsonResult = new ServerTask().execute(request).get();
            JSONObject resultJson = new JSONObject(jsonResult);
            return resultJson.getBoolean("success");

        } catch (Exception ex) {

            return false;
        }


    }

    /**
     * Uses ApiTask, so the request is a GET with mobileno=<mobile> and the result is an ApiResult
     * rather than a string. Null is returned both when the server reports no devices and on any
     * failure.
     */
    public static String[] getRegisteredDeviceAddresses(String mobile) {

        try {

            ApiRequest request = new ApiRequest();
            request.path = "getRegisteredDevices";
            request.paramName = "mobileno";
            request.paramValue = mobile;

            // The request is wrapped in an ApiRequest[] because ApiTask.doInBackground casts its
            // parameter array to that type.
            ApiResult apiResult = (ApiResult)new ApiTask().execute(new ApiRequest[]{request}).get();
            if (apiResult.success) {
                // When nothing is registered, the reply contains the text "No Device Found"
                // instead of an array, so this check runs before the JSONArray parse.
                if (apiResult.content.contains("No Device Found")) return null;

                // Each element must be an object with a deviceaddress string; for example,
                // [{"deviceaddress":"AA"}] gives {"AA"}. A missing key throws JSONException, and
                // then the whole call returns null.
                JSONArray jsonArray = new JSONArray(apiResult.content);
                String[] addresses = new String[jsonArray.length()];
                for (int i=0; i<jsonArray.length(); i++) {
                    JSONObject jo = jsonArray.getJSONObject(i);
                    addresses[i] = jo.getString("deviceaddress");

                }
                return addresses;
                
            }
        } catch (Exception e) {

        }

        return null;


    }

    /**
     * Same GET as getRegisteredDeviceAddresses, but it builds one TagInfo per entry. A reply
     * containing "No Device Found" still gives null, while a failed request or a parse error is
     * rethrown unchecked.
     */
    public static TagInfo[] getDeviceInfos(String mobile) {

        try {

            ApiRequest request = new ApiRequest();
            request.path = "getRegisteredDevices";
            request.paramName = "mobileno";
            request.paramValue = mobile;

            ApiResult apiResult = (ApiResult)new ApiTask().execute(new ApiRequest[]{request}).get();
            if (apiResult.success) {
                if (apiResult.content.contains("No Device Found")) return null;

                JSONArray jsonArray = new JSONArray(apiResult.content);
                TagInfo[] tags = new TagInfo[jsonArray.length()];
                for (int i=0; i<jsonArray.length(); i++) {
                    JSONObject jo = jsonArray.getJSONObject(i);
                    tags[i] = new TagInfo();
                    
                    tags[i].address = jo.getString("deviceaddress");
                    // battery holds the tag type as a decimal string, as written by
                    // buildRegisterDeviceJson. A value that is not a number throws here and aborts
                    // the whole call.
                    tags[i].type = Integer.parseInt(jo.getString("battery"));
                    try {
                        String coorlat = jo.getString("coorlat");
                        // coorlat holds the color: "7" gives 7, while "NA" or a missing or
                        // unparsable value gives 0.
                        if(!coorlat.equals("NA"))
                            tags[i].color = Integer.parseInt(coorlat);
                        else
                            tags[i].color = 0;
                    } catch (Exception e) {
                        tags[i].color = 0;
                    }

                }
                return tags;

            } else {
                // Wraps the exception that ApiTask caught, so the outer catch rethrows it. For
                // example, a connect timeout reaches the caller as an Exception whose cause is a
                // SocketTimeoutException.
                throw new Exception(apiResult.error);
            }
        } catch (Exception e) {
            // sneakyThrow never returns; the leading throw only marks this path as ending for
            // Java's reachability rules. Callers may therefore receive checked exceptions that the
            // signature does not declare.
            throw DeviceApi.<RuntimeException>sneakyThrow(e);
        }

    }

    /**
     * Sends the address as the deviceaddress parameter through DeleteRequestTask. The task's
     * result is cast to String and parsed as a JSON object, and any failure returns false.
     */
    public static boolean deleteDevice(String tagMacAddress) {

       try {

            ApiRequest request = new ApiRequest();
            request.path = "deleteDevice";
            request.paramName = "deviceaddress";
            request.paramValue = tagMacAddress;

            String jsonResult = (String) (new DeleteRequestTask().execute(new ApiRequest[]{request}).get());
            JSONObject jsonObject=new JSONObject(jsonResult);
            return jsonObject.getBoolean("success");

       } catch (Exception e) {
           return false;
       }

    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased at run time, so the original Throwable is thrown
        // unchanged, whether checked or not.
        throw (T) thrown;
    }
}
