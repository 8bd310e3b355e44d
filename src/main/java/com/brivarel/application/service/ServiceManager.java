/*
 * Process-wide singleton created by the first getInstance(Context) call. That call sets up
 * storage, settings, the download manager and the IO and parser singletons, then starts the
 * notification, notification-action and resource services. Services reach it through the
 * no-argument getInstance and route their tasks to the IO manager or the web parser.
 */
package com.brivarel.application.service;

import android.content.Context;

import com.brivarel.application.download.DownloadManager;
import com.brivarel.engine.base.Task;
import com.brivarel.engine.io.IOManager;
import com.brivarel.engine.parser.WebParser;
import com.brivarel.platform.Settings;
import com.brivarel.util.GService;
import com.brivarel.util.RMSManager;

import java.util.Vector;

public class ServiceManager 
{
  private static String TAG = "ServiceManager";
  private static Context mContext;
  private static ServiceManager instance = null;
  private Vector<Class> services;
  private IOManager iomanager;
  private WebParser parser;
  
  /**
   * Only the first call's context is kept; later calls ignore theirs.
   */
  public static ServiceManager getInstance(Context activity)
  {
    if(instance == null) {
      instance = new ServiceManager();
      instance.init(activity);
    }
    return instance;
  }
  
  public static ServiceManager getInstance()
  {
    // Null until getInstance(Context) has run; BaseService checks for that.
    return instance;
  }

  private boolean init(Context activity)
  {
    ServiceManager.mContext = activity;
    
    RMSManager.init();
    Settings.init(activity);
    
    services = new Vector<Class>();
    iomanager = IOManager.getInstance();
    parser = WebParser.getInstance();

    DownloadManager.init(activity);
    
    registerService(NotificationService.class);
    registerService(NotiActionService.class);
    registerService(ResourceService.class);
    
    return true;
  }
  
  public void registerService(Class srv)
  {
    if(srv != null) {
      services.add(srv);
      // Started through GService with the context saved at init.
      GService.startService(mContext, srv);
    }
    return;
  }
  
  public void stopService(Class srv)
  {
    if(srv != null) {
      services.remove(srv);
      GService.stopService(mContext, srv);
    }
    return;
  }
  
  public void exit()
  {
    // Only empties the list; the started services and the singleton remain.
    if(services != null) {
      services.removeAllElements();
      services = null;
    }
  }
  
  public void addIOTask(Task task)
  {
    if(iomanager != null)
      iomanager.addTask(task);
  }
  
  public void addParserTask(Task task)
  {
    if(parser != null)
      parser.addTask(task);
  }
}
