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

  private void sendRegistrationToServer(String token) {
  }
}
