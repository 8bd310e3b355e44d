/*
 * Keeps a process-wide cache of IconCacheObject entries keyed by resolved URL, held in static
 * state behind a singleton. load resolves a task's URL against the page that owns its element,
 * reuses or creates the entry for that URL, and attaches the task to it. The byte total moves
 * through increase and decrease. When bytes or entry count reach the limits read from Settings,
 * shrink asks each entry to reset for the current page at priority 200 and drops those that report
 * done. The instance is registered with OOM, so collectMemory trims the same way for the current
 * page.
 */
package com.brivarel.engine.parser.iconcache;

import com.brivarel.application.page.Page;
import com.brivarel.application.page.PageManager;
import com.brivarel.engine.base.IMemoryHandler;
import com.brivarel.engine.base.Task;
import com.brivarel.engine.parser.node.CWebElement;
import com.brivarel.platform.Settings;
import com.brivarel.util.L;
import com.brivarel.util.OOM;

import java.util.Enumeration;
import java.util.Hashtable;

public class IconCache implements IMemoryHandler{

    private static final String       mName                   = "IconCache";
    private static IconCache          mSingleton              = null;
    /**
     * Null until init, and set to null again by removeAll(false).
     */
    private static Hashtable<String, IconCacheObject> mCache;
    /**
     * Running byte total, changed only through increase and decrease.
     */
    private static int                mCacheSize;
    /**
     * Both limits are read once, in init.
     */
    private static int                mMaxCacheSize;
    private static int                mMaxCacheUnitCount;
    /**
     * Guards iteration and insertion on the map; increase and decrease do not take it.
     */
    public static final Object        mCacheLock              = new Object();

    private IconCache() {

    }

    /**
     * Does nothing while a singleton exists, so settings are read again only after exit clears it.
     */
    public synchronized static void init() {
        if (mSingleton == null) {
            mSingleton = new IconCache();
            mCache = new Hashtable<String, IconCacheObject>();
            mCacheSize = 0;
            mMaxCacheSize = Settings.getMaxIconCacheSize();
            mMaxCacheUnitCount = Settings.getMaxIconCacheUnitCount();
            OOM.init(mSingleton);
        }
    }

    /**
     * Resets every entry and discards the map, then clears the singleton so that the next init
     * builds fresh state.
     */
    public synchronized static void exit() {
        removeAll(false);
        mSingleton = null;
    }

    public final static synchronized IconCache getInstance() {
        if (mSingleton == null) {
            init();
        }
        return mSingleton;
    }

    /**
     * Returns null when the task is null, when the cache is torn down, when the element has no
     * owner page, or when resolving throws, which also clears the task data. On success the task's
     * data becomes the resolved URL and its owner becomes the page.
     */
    public IconCacheObject load(Task task) {
        IconCacheObject ico = null;
        if(task == null || mCache == null)
        	return ico;
        
        int pageID;
		String url = (String)task.getData(); 
        try	{
			
        	CWebElement srcElement = (CWebElement) task.getElement();
        	Page page = (Page) srcElement.getOwner();
			if (page == null) {
				return null;
			}
			
			url = page.parseURL(url);
			pageID = page.getID();			
			task.setData(url);
			task.setOwner(page);
		} catch (Exception e) {
			if(L.ERROR){
				L.e(mName, "load() invalid task: " + task.toString());
			}
			task.setData(null);
			return null;
		}

        if (L.DEBUG) {
            L.d(mName, "iconcache load: " + url);
        }

        synchronized (mCacheLock) {
            ico = mCache.get(url);
            if (ico == null) {
                // Trimming happens only on a miss, before the new entry is added, so the limit
                // check uses the size before growth.
                IconCache.shrink(pageID, 200);
                ico = new IconCacheObject();
                mCache.put(url, ico);
                if (L.DEBUG) {
                    L.d(mName, "create new cache object for " + url + ", total: " + mCache.size()
                                                                   + " Units");
                }
            }
        }
        if (ico != null) {
            ico.attach(task);
        }

        return ico;
    }

    /**
     * Unsynchronized and unbounded; crossing the limit here trims nothing until the next miss in
     * load or a collectMemory call.
     */
    public static void increase(int newSize, String url) {
        mCacheSize += newSize;
        if (L.DEBUG) {
            L.i(mName, "receive " + newSize + " Bytes, total size (" + mCacheSize
                           + " Bytes),  url=" + url);
        }
    }

    public static void decrease(int oldSize) {
        mCacheSize -= oldSize;
        if (L.DEBUG) {
            L.i(mName, "del " + oldSize + " Bytes, total size (" + mCacheSize + " Bytes), "
                           + mCache.size() + " Units");
        }
    }

    /**
     * Trims when either limit is reached. For example, with a unit limit of 50, 50 entries and
     * bytes under the byte limit, the byte test passes but the count test fails, so
     * removeUnUsedUnits runs.
     */
    public static void shrink(int curPageID, int priorityLevel) {
        if ((mCache == null) || ((mCacheSize < mMaxCacheSize) && (mCache.size() < mMaxCacheUnitCount))) {
            return;
        }
        removeUnUsedUnits(curPageID, priorityLevel);
    }

    public static void removeUnUsedUnits(int curPageID, int priorityLevel) {
        String key;
        IconCacheObject ico;
        int size;
        boolean isAllDone;
        synchronized (mCacheLock) {
        	Enumeration<String> keys = mCache.keys();
            while (keys.hasMoreElements()) {
                key = keys.nextElement();
                ico = mCache.get(key);
                if (ico != null) {
                    // Size is read before reset, so the amount subtracted is what the entry held
                    // before it was cleared.
                    size = ico.getContentSize();
                    isAllDone = ico.reset(curPageID, priorityLevel);
                    // Entries whose reset returns false stay in the map and keep counting toward
                    // the limits.
                    if (isAllDone) {
                        mCache.remove(key);
                        decrease(size);
                    }
                }
            }
        }
    }

    /**
     * Entries and their content are kept; only their pending work is cancelled.
     */
    public static void cancelAllTasks() {
        String key;
        IconCacheObject ico;
        if (mCache == null) {
        	return;
        }
        synchronized (mCacheLock) {
        	Enumeration<String> keys = mCache.keys();
            while (keys.hasMoreElements()) {
                key = keys.nextElement();
                ico = mCache.get(key);
                if (ico != null) {
                    ico.cancelTask();
                }
            }
        }
    }

    public static void resumeAll(Object owner) {
    }

    public static void onPause() {
    }

    /**
     * With isSaveSpace true, the map and entries are kept, but waiting tasks and bitmaps are
     * dropped and the byte total is not changed. With false, every entry is reset, the map is
     * discarded and the total is zeroed. After that, load returns null until init runs with the
     * singleton cleared, as exit arranges.
     */
    public static void removeAll(boolean isSaveSpace) {
        String key;
        IconCacheObject ico;
        if (mCache == null) {
            return;
        }
        synchronized (mCacheLock) {
        	Enumeration<String> keys = mCache.keys();
            while (keys.hasMoreElements()) {
                key = keys.nextElement();
                ico = mCache.get(key);
                if (ico != null) {
                    if (isSaveSpace) {
                        ico.resetWaitingTasks();
                        ico.resetBitmaps();
                    } else {
                        ico.reset();
                    }
                }
            }
            if (!isSaveSpace) {
                mCache.clear();
                mCache = null;
                mCacheSize = 0;
            }
        }
    }

	/**
	 * Returns false and frees nothing when no page is current. True means that a trim ran, not
	 * that any entry was removed.
	 */
	@Override
	public boolean collectMemory() {
		Page p = PageManager.getInstance().getCurrent();
		if(p != null){
	        removeUnUsedUnits(p.getID(), 200);
	        return true;			
		}
		else
			return false;
	}    
}
