/*
 * One-shot service that reads the intent it was started with. If the action begins with "download"
 * and the extras hold a downloadID, it cancels that download through DownloadManager.
 */
package com.brivarel.application.service;

import android.content.Intent;
import android.os.Bundle;

import com.brivarel.application.download.DownloadManager;
import com.brivarel.util.L;

public class NotiActionService extends BaseService {
  
  private final static String TAG = "DownloadIntentService";
  private Intent mIntent = null;
  @Override
  public void init() {
    // No alarm is booked; the service stops after one update.
    setUpdateCycles(1);
  }
  
  public void onStart(Intent intent, int startid) {
    if(L.DEBUG)L.d(TAG, "onStart");
    // Stored before super.onStart, because that call runs update(), which reads this field.
    mIntent = intent;
    super.onStart(intent, startid);  
  }
 
  public void update() {
    if(L.DEBUG)L.d(TAG, "update");
    if(mIntent != null && 
       mIntent.getAction() != null &&
       mIntent.getAction().startsWith("download")) {
      
      Bundle bundle = mIntent.getExtras();
      if(bundle != null && bundle.containsKey("downloadID")) {
	DownloadManager.getInstance().cancelTask(bundle.getInt("downloadID"));
      }
    }
  }
}
