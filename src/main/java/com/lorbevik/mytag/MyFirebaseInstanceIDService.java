package com.lorbevik.mytag;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

  @Override
  public void onTokenRefresh() {
    // Any exception while reading or passing on the token is ignored.
    try {
      // Get updated InstanceID token.
      String refreshedToken = FirebaseInstanceId.getInstance().getToken();
      Logger.log("MyFirebaseIIDService", "Refreshed token: " + refreshedToken);

      sendRegistrationToServer(refreshedToken);
    }catch (Exception e){

    }
  }

  // The server keeps the token as the registration's city, where pushes to the user are sent.
  private void sendRegistrationToServer(String token) {
    TagStorage prefs = new TagStorage(getApplicationContext());
    UserInfo user = prefs.getUserInfo();
    if (user != null && DeviceApi.updateRegistrationInfo(user.name, user.email, user.mobile, user.country, token)) {
      prefs.saveUserInfo(user.name, user.email, user.mobile, user.country, token);
    }
  }
}
