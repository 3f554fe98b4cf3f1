/*
 * Stores the "version_code" value from incoming Firebase data messages through
 * TagStorage.saveAppVersion; messages without a data payload are ignored.
 */
package com.lorbevik.mytag;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {




  @Override
  public void onDeletedMessages() {
    super.onDeletedMessages();
  }

  @Override
  public void onMessageReceived(RemoteMessage remoteMessage) {
    if (remoteMessage.getData().size() > 0) {
      Map<String, String> map = remoteMessage.getData();
      try{
        // A missing or non-numeric value makes parseInt throw, so nothing is saved.
        int version= Integer.parseInt(map.get("version_code"));
        new TagStorage(getApplicationContext()).saveAppVersion(version);
      }catch(Exception e){
        System.out.print(e.getMessage());
        return;
      }

    }
  }
}
