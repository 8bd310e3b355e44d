/*
 * Hourly service that requests a push feed over IO. It hands the feed back to the web parser with
 * a handler for "notification" elements, and passes each element's title, url and text to
 * NotificationUtil.pop. The IO reply for the feed comes back to handleTask with no element, and
 * that is what marks it for parsing.
 */
package com.brivarel.application.service;

import com.brivarel.engine.base.IEvent;
import com.brivarel.engine.base.IEventHandler;
import com.brivarel.engine.base.Task;
import com.brivarel.engine.parser.attribute.AttrParser;
import com.brivarel.engine.parser.core.KXmlParser;
import com.brivarel.engine.parser.core.Tag2Handler;
import com.brivarel.util.L;
import com.brivarel.util.NotificationUtil;

import java.util.Hashtable;

public class NotificationService extends BaseService
                                                implements IEventHandler {
  private static String TAG = "NotificationService";
  public static NotificationService instance = null;

  private String URL = "http://mwp.content.example/Client-Push-index";
  private static Hashtable<String, Tag2Handler> tags = null;
  private static AttrParser mParser = null;
  /**
   * Static flag: the first update only sets it, so the feed is first requested on the second
   * start, an hour later.
   */
  private static boolean mRun = false;

  public NotificationService() {
    super();
    if (L.DEBUG)
      L.d(TAG, "NotificationService");
    // Kept so the tag handler can hand this service to NotificationUtil.pop.
    instance = this;
  }

  @Override
  public void update() {
    if (L.DEBUG)
      L.d(TAG, "on timer");

    if (mRun == false) {
      mRun = true;
    } else {
      addIOTask(null, URL, null, null);
    }
  }

  @Override
  public void handleTask(int initiator, Task task, int state) {
    // 1: response from the IO manager
    if (initiator == IEvent.IO) {
      if (L.DEBUG)
        L.d(TAG, "receive resposne from IO");
      if (task.getElement() == null) {
	if(L.DEBUG) L.d(TAG, "notification update");
	addParserTask(new Task(null, task.getData(), task.getType(),
	                       tags, this));
      } else {
	if(L.DEBUG) L.d(TAG, "notification downloaded");
      }
    }
  }

  @Override
  protected void init() {
    if (L.DEBUG)
      L.d(TAG, "init");
    // 60 * 60 * 1000 = 3,600,000 ms, which is one hour.
    setUpdateMilis(60 * 60 * 1000);
    // The tag table and the attribute parser are static and built once per process.
    if (tags == null) {
      tags = new Hashtable<String, Tag2Handler>();
      tags.put("notification", new CNotificationTagHandler());

      if (mParser == null) {
	mParser = new AttrParser();
	// Registration order fixes the indexes: title is 0 and url is 1.
	mParser.registerName("title");
	mParser.registerName("url");
      }
    }
  }

  class CNotification {
    private String title;
    private String content;
    private String url;
  }

  class CNotificationTagHandler extends Tag2Handler {

    @Override
    public Object handleStart(KXmlParser parser, Object param) {
      CNotification n = new CNotification();
      int i = 0;
      mParser.initValues(parser);
      n.title = mParser.getValue(i++);
      n.url = mParser.getValue(i++);
      // Clears the values read so far before the next element.
      mParser.resetValues();
      return n;
    }

    @Override
    public void handleText(Object param, String txt) {
      if (param != null && param instanceof CNotification) {
	CNotification n = (CNotification) param;
	n.content = txt;
      }
    }

    @Override
    public void handleEnd(Object param, Object parent) {
      // The call happens only when the element closes, after its text has been stored as content.
      if (param != null && param instanceof CNotification) {
	CNotification n = (CNotification) param;
	NotificationUtil.pop(instance, n.title, n.content, n.url);
      }
    }

  }

  public void step() {
    if (L.DEBUG)
      L.d(TAG, "onTimer send update url");

  }
}
