/*
 * Represents an image tag as a leaf element: it accepts no children, asks the shared IconCache for
 * the picture named by its ImageDOM src, and then receives the loaded data back through parse.
 * download sends a Task that carries this element, and parse picks out its own IO results by
 * checking that the task's parameter is this element; every other task goes to the base class.
 * Both rebuild and the tag handler start downloads. While the mIsDownloading flag, set from
 * outside through setDownloading, is true, download sends no request.
 */
package com.brivarel.engine.parser.node;

import com.brivarel.engine.base.IEvent;
import com.brivarel.engine.base.Task;
import com.brivarel.engine.parser.attribute.dom.DOM;
import com.brivarel.engine.parser.attribute.dom.ImageDOM;
import com.brivarel.engine.parser.core.TagHandler;
import com.brivarel.engine.parser.iconcache.IconCache;
import com.brivarel.engine.parser.iconcache.IconCacheObject;
import com.brivarel.engine.render.control.CWebImageDisplay;
import com.brivarel.util.L;

/**
 * img（图片元素）: 在页面里插入一个图片
 */
public class CWebImage extends CWebElement {
	/**
	 * Created once by initTagHandler and shared by every image; getTagHandler returns null until
	 * that has run.
	 */
	private static TagHandler mTagHandler = null;
	private boolean mRealVisible = false;
	private boolean mIsDownloading;

	public CWebImage(DOM dom) {
		if (L.DEBUG) {
			L.d("CWebImage", "created");
		}
		setType(10);
		setDOM(dom);
		mIsDownloading = false;
	}

	public boolean addChild(String id, CWebElement e) {
		return false;
	}

	/**
	 * 从srcElement开始download图片
	 */
	public void download(CWebElement srcElement) {
		ImageDOM dom = (ImageDOM) getDOM();
		String url = dom.src;
		// Nothing is requested when src is null or empty, or while a download is marked in
		// progress; download never sets that flag itself.
		if (url != null && url.length() > 0 && !mIsDownloading) {
			// 尚未下载图片数据，重新调入IO线程
			Task task = new Task(srcElement, url, null, this);
			task.setPriority(dom.priority);
			IconCache cache = IconCache.getInstance();
			IconCacheObject cacheObj = cache.load(task);
			// A cache hit with non-empty content completes the task and fires the parsed callback
			// at once, inside this call; otherwise nothing more happens here.
			if (cacheObj != null && cacheObj.getContentSize() > 0) {
				// immediately return image data
				// 从图片缓存中取得图片。
				task.complete();
				task.callback(IEvent.PARSER, IEvent.OP_ELEMENTPARSED);
			}
		}
	}

	public Object createDisplay() {
		return new CWebImageDisplay();
	}

	/**
	 * 重新锁定属性，并计算位置和尺寸
	 */
	public void rebuild() {
		publish();

		// 载入图像
		download(this);

		super.rebuild();
	}

	protected Object getValue(Object caller, Object param) {
		// A null parameter or "id" yields the element ID; every other name yields null.
		return param == null ? getID() : param.equals("id") ? getID() : null;
	}

	public boolean isRealVisible() {
		return mRealVisible;
	}

	public void setRealVisible(boolean visible) {
		mRealVisible = visible;
	}

	public void setDownloading(boolean isDownloading) {
		this.mIsDownloading = isDownloading;
	}

	protected void setValue(Object value, Object caller, Object param) {
	}

	public int parse(Task task) {
		ImageDOM dom = (ImageDOM) getDOM();

		if (L.DEBUG) {
			L.d("CWebImage", "receive parser task: " + task + ", src = "
					+ dom.src);
		}

		int i;
		// Only tasks whose parameter is this image are results of its own download. For them, 9 is
		// returned when the cache object has content. When the content is empty or the data is not
		// an IconCacheObject, the task is failed with a message and 999 is returned.
		if (task.getParameter() == this) {
			if (L.DEBUG) {
				L.d("CWebImage", "receive image data from IO");
			}
			if (task.getData() instanceof IconCacheObject) {
				IconCacheObject cacheObj = (IconCacheObject) task.getData();
				if (cacheObj != null && cacheObj.getContentSize() > 0) {
					task.complete();
					i = 9;
				} else {
					if (L.DEBUG) {
						L.d("CWebImage", "decode image - failed");
					}
					task.fail(-1, "Image: Failed to Decode Data");
					i = 999;
				}
			} else {
				if (L.DEBUG) {
					L.d("CWebImage", "received NON-IconCacheObject");
				}
				task.fail(-1, "Image: Failed to Download File");
				i = 999;
			}
		} else {
			i = super.parse(task);
		}

		return i;
	}

	public TagHandler getTagHandler() {
		return mTagHandler;
	}

	/**
	 * Creates the shared handler on the first call; later calls return the same instance.
	 */
	public static TagHandler initTagHandler() {
		if (mTagHandler == null) {
			mTagHandler = new CWebImageTagHandler();
		}
		return mTagHandler;
	}
}
