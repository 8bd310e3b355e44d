/*
 * Hourly service that fetches a widget feed and parses a "widget" element into a CWebWidget
 * holding one CWebWidgetItem per "item". It publishes the finished widget in the static mWidget.
 * Each item with an img attribute queues an image request carrying the item, and handleTask
 * decodes the reply into that item's bitmap. Failed or unexpected replies parse the error widget
 * from Settings instead, but only while no widget is published. stop recycles the bitmaps and
 * clears mWidget.
 */
package com.brivarel.application.service;

import android.graphics.Bitmap;

import com.brivarel.engine.base.IEvent;
import com.brivarel.engine.base.IEventHandler;
import com.brivarel.engine.base.Task;
import com.brivarel.engine.parser.attribute.AttrParser;
import com.brivarel.engine.parser.core.KXmlParser;
import com.brivarel.engine.parser.core.Tag2Handler;
import com.brivarel.platform.Settings;
import com.brivarel.util.ImageUtil;
import com.brivarel.util.L;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

public class WidgetContentService extends BaseService implements IEventHandler {
  private static String TAG = "WidgetContentService";
  public static WidgetContentService instance = null;
  
  public static int links = 0;

  /**
   * 100 * 1024 = 102,400, passed to ImageUtil.decode as its size limit.
   */
  private static final int MaxImageSize = 100*1024;
  private String URL = "http://mwp.content.example/Taobao-InfoRelease-getInfo-shopid-3135";
  private static Hashtable<String, Tag2Handler> tags = null;
  private static AttrParser mParser = null;
 
  /**
   * Public and static; replaced by the new widget when a widget element closes.
   */
  public static CWebWidget mWidget = null;
  class CWebWidget {
    private Vector<CWebWidgetItem> items;

    protected void add(CWebWidgetItem i) {
      if (items == null) {
	items = new Vector<CWebWidgetItem>();
      }
      items.add(i);
    }

    public int getItemsNum() {
      return items == null ? 0 : items.size();
    }

    public CWebWidgetItem getItem(int i) {
      // No items yet, or any index outside 0..size-1, gives null.
      return (items == null || i < 0 || i >= items.size()) ? null : items
          .elementAt(i);
    }

    protected void removeAll() {
      if (items != null) {
	for (int i = 0; i < items.size(); i++) {
	  try {
	    // An item whose image never arrived has a null bitmap; the catch lets the loop go on to
	    // the next item.
	    items.elementAt(i).bitmap.recycle();
	  } catch (Exception e) {

	  }
	}
	items.removeAllElements();
      }
    }
  }

  class CWebWidgetItem {
    public Bitmap bitmap;
    public String type;
    public String href;
    public String img;
    public String msg;
    public String condition;
    public String price;
    public String date;
  }

  class CWebWidgetTagHandler extends Tag2Handler {

    @Override
    public Object handleStart(KXmlParser parser, Object param) {
      // Widget attributes are not read; items are attached in their own end handler.
      return new CWebWidget();
    }

    @Override
    public void handleText(Object param, String txt) {
    }

    @Override
    public void handleEnd(Object param, Object parent) {
      if (param != null && param instanceof CWebWidget) {
	// The old feed's pictures are not recycled: a widget's UI service may still be showing them.
	mWidget = (CWebWidget)param;
      }
    }

  }

  class CWidgetItemTagHandler extends Tag2Handler {

    @Override
    public Object handleStart(KXmlParser parser, Object param) {
      CWebWidgetItem wi = new CWebWidgetItem();
      int i = 0;
      // Indexes follow the registerName order in init: type 0, href 1, img 2, msg 3, condition 4,
      // price 5, date 6.
      mParser.initValues(parser);
      wi.type = mParser.getValue(i++);
      wi.href = mParser.getValue(i++);
      wi.img = mParser.getValue(i++);
      wi.msg = mParser.getValue(i++);
      wi.condition = mParser.getValue(i++);
      wi.price = mParser.getValue(i++);
      wi.date = mParser.getValue(i++);
      mParser.resetValues();
      
      if(wi.img != null && !"".equals(wi.img)) {
	// The item travels as the task element, so an image reply for it reaches the decoding branch
	// of handleTask.
	addIOTask(wi, wi.img, null, null);
      }
      
      return wi;
    }

    @Override
    public void handleText(Object param, String txt) {
    }

    @Override
    public void handleEnd(Object param, Object parent) {
      // Items whose parent is not a CWebWidget are dropped.
      if (parent != null && param != null 
	  && parent instanceof CWebWidget 
	  && param instanceof CWebWidgetItem) {
	   ((CWebWidget)parent).add((CWebWidgetItem)param);
      }
    }
  }

  public WidgetContentService() {
    super();
    if(L.DEBUG) L.d(TAG, "WidgetContentService");
    instance = this;
  }

  @Override
  protected void init() {
    if(L.DEBUG)L.d(TAG, "init");
    // Prepares ImageUtil before any image reply is decoded.
    ImageUtil.init(this);
    setUpdateMilis(60 * 60 * 1000);
    if (tags == null) {
      tags = new Hashtable<String, Tag2Handler>();
      tags.put("item", new CWidgetItemTagHandler());
      tags.put("widget", new CWebWidgetTagHandler());

      if (mParser == null) {
	mParser = new AttrParser();
	mParser.registerName("type");
	mParser.registerName("href");
	mParser.registerName("img");
	mParser.registerName("msg");
	mParser.registerName("condition");
	mParser.registerName("price");
	mParser.registerName("date");
      }
    }
  }

  @Override
  public void update() {
    if(L.DEBUG)L.d(TAG, "on timer");
    addIOTask(null, URL, null, null);
  }

  public void stop() {
    if (mWidget != null) {
      // Recycles every bitmap before super.stop cancels the alarm.
      mWidget.removeAll();
      mWidget = null;
    }
    super.stop();
  }

  public void handleTask(int initiator, Task task, int state) {
    // 1: response from the IO manager
    if (initiator == IEvent.IO)
    {
      if(L.DEBUG)L.d(TAG, "receive resposne from IO");
      // A failed request, whether for the feed or an image, falls back to the error widget.
      if(task.isFailed()) {
	loadErrorPage();
      } else if (task.getElement() instanceof CWebWidgetItem
	  && task.getType().startsWith("image/")) {
	CWebWidgetItem wi = (CWebWidgetItem)task.getElement();
	InputStream is = (InputStream) task.getData();
	try{
	  wi.bitmap = ImageUtil.decode(is , MaxImageSize);
	} catch (Exception e) {
	  if(L.DEBUG)L.d(TAG, "Iamge decode Exception");
	} finally {
	  // The stream is closed whether or not decoding succeeded.
	  try{is.close();}catch(Exception e){}
        }
      } else if (task.getElement() == null &&
	          task.getType().equals("application/xml")) {
	if(L.DEBUG)L.d(TAG, "WidgetContent update");
	addParserTask(new Task(null, task.getData(), task.getType(), tags, this));
      } else {
	loadErrorPage();
      }
    }
  };
  
  private void loadErrorPage() {
    // Runs only while nothing is published, so an error reply never replaces a loaded widget. The
    // error XML is parsed with the same tags, so a widget element in it becomes mWidget too.
    if(mWidget == null) {
      String errorWidget = Settings.getErrorWidget();
      // getBytes uses the platform's default charset.
      byte tmpByte[] = errorWidget.getBytes();
      InputStream is = (InputStream)new ByteArrayInputStream(tmpByte);
      addParserTask(new Task(null, is, "application/xml",
                                                tags, this));
    }
  }
}
