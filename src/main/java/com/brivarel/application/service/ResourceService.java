package com.brivarel.application.service;

import android.util.Log;

import com.brivarel.engine.base.IEvent;
import com.brivarel.engine.base.IEventHandler;
import com.brivarel.engine.base.Task;
import com.brivarel.engine.parser.attribute.AttrParser;
import com.brivarel.engine.parser.core.KXmlParser;
import com.brivarel.engine.parser.core.Tag2Handler;
import com.brivarel.util.L;

import java.util.Hashtable;

public class ResourceService extends BaseService 
                                              implements IEventHandler
{
  private static String TAG = "CacheService";
  public static ResourceService instance = null;
  
  private String URL = "http://192.168.0.107/cache.xml";
  private static Hashtable<String, Tag2Handler> tags = null;
  private static AttrParser mParser = null;

  public ResourceService()
  {
    super();
    if(L.DEBUG)Log.d(TAG, "constructor");
  }
  
  protected void update()
  {
    if(L.DEBUG)Log.d(TAG, "on timer");
    // Unlike the notification feed, the list is requested on the very first start.
    addIOTask(null, URL, null, null);
  }
  
  public void handleTask(int initiator, Task task, int state)
  {
    // 1: response from the IO manager
    if (initiator == IEvent.IO)
    {
      if(L.DEBUG)Log.d(TAG, "receive resposne from IO");
      if(task.getElement() == null) {
	if(L.DEBUG)Log.d(TAG, "cache data update");
	addParserTask(new Task(null, task.getData(), task.getType(), tags, this));
      } else {
	if(L.DEBUG)Log.d(TAG, "cache data downloaded");
      }
    }
  }
  
  protected void init()
  {
    if(L.DEBUG)Log.d(TAG, "init");
    setUpdateMilis(60*60*1000);
    if(tags == null) {
      tags = new  Hashtable<String, Tag2Handler>();
      // Static, so the table and the parser are built once per process.
      tags.put("resource",new CResourceTagHandler());
      
      if(mParser == null) {
	mParser = new AttrParser();
	// Order fixes the indexes read in handleStart: key is 0 and url is 1.
	mParser.registerName("key");
	mParser.registerName("url");
      }
    }
  }

  class CResource {
    private String key;
    private String url;
    private String expires;
  }
  
  class CResourceTagHandler extends Tag2Handler {
    
    @Override
    public Object handleStart(KXmlParser parser, 
	                              Object param)
    {
      CResource r = new CResource();
      int i = 0;
      mParser.initValues(parser);      
      r.key = mParser.getValue(i++);
      r.url = mParser.getValue(i++);
      mParser.resetValues();
      return r;
    }
    
    @Override
    public void handleText(Object param, String txt)
    {
    }
    
    @Override
    public void handleEnd(Object param, Object parent)
    {
      if(param != null &&
	 param instanceof CResource) {
	// Passing the resource as the element sends its reply to the logged branch of handleTask, so
	// it is not parsed again.
	addIOTask(param,"embed://" + ((CResource)param).url,
		      null, ((CResource)param).key);
      }
    }
  }
  
}
