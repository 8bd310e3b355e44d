/*
 * Holds one icon's downloaded image stream and turns it into bitmaps on demand, all under the
 * cache-wide lock shared with IconCache. attach queues the tasks that ask for the icon, and only
 * the first one becomes an IO request. When the IO response reaches handleTask, the stream is
 * stored and every queued task is forwarded to its page's parser with this unit as data. Later,
 * getImage and getReflectedImage decode the stream lazily into element 0 of mBitmaps and cache
 * sized, repeated or reflected variants with reference counts. releaseImage lowers those counts
 * and frees entries. On OutOfMemoryError, each path evicts unused units for the page, runs gc and
 * retries once.
 */
package com.brivarel.engine.parser.iconcache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.brivarel.application.page.Page;
import com.brivarel.engine.base.IEvent;
import com.brivarel.engine.base.IEventHandler;
import com.brivarel.engine.base.Task;
import com.brivarel.engine.io.IOManager;
import com.brivarel.engine.parser.attribute.Attribute;
import com.brivarel.engine.parser.node.CWebElement;
import com.brivarel.util.ImageUtil;
import com.brivarel.util.L;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * possible image operations. these operations only belong to icon cache unit
 *         1. get image (source data)
 *         2. (source data, result width, result height) ->new image
 *         3. (source data, result width, result height, reflection rate) -> new
 *         image
 *         this class isn't thread-safe. it should be protected by locking mLock
 *
 */
public class IconCacheObject implements IEventHandler {
    
    private final static String mName = "IconCacheObject";

    /**
     * Every unit locks this same monitor, so work on one unit's bitmaps or queue blocks every
     * other unit.
     */
    private final Object mLock = IconCache.mCacheLock;
    private InputStream mContent;

    /**
     * Set from available() once a complete IO task delivers the stream, and reported to
     * IconCache.increase.
     */
    private int mContentBytes;// to calculate memory usage
    private int mPageID;
    /**
     * Starts from the IO task's priority, is only raised by getImage and goes back to 100 on
     * reset; reset(pageID, level) refuses to release a unit whose mPriority is above the level.
     */
    private int mPriority;// it's dependent on mTaskQueue

    private String mTestUrl;// for debug

    // all bitmaps are created from mContent
    // it's protected by mLock
    private Vector<BitmapObject> mBitmaps;
    private boolean mEmptiedQueue;

    private class BitmapObject {
        public int width = -1;
        public int height = -1;
        /**
         * Counts callers that got this image from getImage or getReflectedImage; releaseImage
         * lowers it.
         */
        public int reference = 0;// only bmps with 0 reference can be freed
        public Bitmap image = null;
        /**
         * 100 is the default; releaseImage frees an entry only while its priority is still 100, so
         * an entry raised by getImage stays cached after its reference reaches 0.
         */
        public int priority = 100;
        /** The reflection that getReflectedImage gave this image; 0 for none. */
        public int reflection = 0;
    }

    /**
     * Tasks waiting for the content; null when nothing is pending, which attach treats as the
     * signal to start a new IO request.
     */
    private Vector<Task> mTaskQueue;
    /**
     * Static and shared by all units, so only the first constructor creates it.
     */
    private static BitmapFactory.Options mBitmapOptions = null;

    public IconCacheObject() {
        reset();
        
        if (mBitmapOptions == null) {
            mBitmapOptions = new BitmapFactory.Options();
            mBitmapOptions.inDither = true;
        }
    }

    public void reset() {
        mEmptiedQueue = false;
        mTestUrl = null;
        // A pageID of -1 skips both guards, so this form always releases.
        reset(-1, 300);
    }

    /**
     * release local resources and drop waiting tasks
     */
    public boolean reset(int pageID, int priorityLevel) {
        // Example: with mPageID 5, reset(5, 300) returns false; with mPageID 6 and mPriority 400,
        // reset(6+, 300) returns false; with mPriority 200 it releases and returns true.
        if (pageID != -1) {
            if (mPageID == pageID) {
                return false;
            }

            if (mPriority > priorityLevel) {
                return false;
            }
        }

        if (mContent != null) {
            try {
                // Close failures are ignored, because the stream is dropped either way.
                mContent.close();
            } catch (Exception ex) {
            }

            mContent = null;
        }

        mContentBytes = 0;
        resetWaitingTasks();
        // Every stored bitmap is recycled here, whatever its reference count.
        resetBitmaps();
        // Back to the same default as BitmapObject.priority.
        mPriority = 100;
        return true;
    }

    public void resetWaitingTasks() {
        synchronized (mLock) {
            if (mTaskQueue != null) {
                mTaskQueue.removeAllElements();
                mTaskQueue = null;
            }
        }
    }

    public void resetBitmaps() {
        if (mBitmaps != null) {
            BitmapObject target = null;
            for (int i = 0; i < mBitmaps.size(); i++) {
                target = mBitmaps.elementAt(i);
                if (target.image != null) {
                    target.image.recycle();
                }
            }

            mBitmaps.removeAllElements();
            mBitmaps = null;
        }
    }

    public int getContentSize() {
        return mContentBytes;
    }

    /**
     * Returns the decoded original (or whatever element 0 now holds) without raising any reference
     * count, so callers don't pass it to releaseImage.
     */
    public Bitmap getImage() {
        synchronized (mLock) {
            return loadOriginImage();
        }
    }

    /**
     * Works only on element 0 and replaces it in place, so element 0 holds at most one reflected
     * form at a time.
     */
    public Bitmap getReflectedImage(int width, int height, int reflection) {
        Bitmap bmp = null;
        synchronized (mLock) {
            loadOriginImage();
            if (mBitmaps == null) {
                return null;
            }

            if (mBitmaps.size() <= 0) {
                return null;
            }

            // Example: element 0 is a 100x80 original with reflection 0; a call with (-1, -1, 30)
            // misses, builds the reflection, takes its size as width and height, and stores it
            // back in element 0 with reflection 30 and reference 1; the same call again then hits
            // this branch.
            BitmapObject target = mBitmaps.elementAt(0);
            // -1 keeps the reflected image's own dimension, whatever it came to.
            if (target.reflection == reflection && (width == -1 || target.width == width)
                    && (height == -1 || target.height == height)) {
                target.reference++;
                bmp = target.image;
            } else {
                Bitmap wholeImg = null;
                Bitmap image = target.image;
                if (reflection > 0) {
                    try {
                        wholeImg = ImageUtil.createReflectedImage(image,
                                reflection);
                    } catch (OutOfMemoryError oome) {
                        // First OOM: drop unused units of this page, collect, retry once; if the
                        // retry also fails, wholeImg stays null and the unreflected source is
                        // used.
                        IconCache.removeUnUsedUnits(mPageID, 200);
                        System.gc();
                        try {
                            wholeImg = ImageUtil.createReflectedImage(image,
                                    reflection);
                        } catch (OutOfMemoryError oome2) {
                            IconCache.removeUnUsedUnits(mPageID, 200);
                            System.gc();
                        }
                    }
                } else {
                    wholeImg = image;
                }

                // The source is recycled only when a distinct reflected bitmap was made and no
                // caller holds it; when reflection is 0 or creation failed, it is still the one
                // stored in element 0.
                if (wholeImg != image && image != null && wholeImg != null && target.reference <= 0) {
                    image.recycle();
                }

                // With no reflected bitmap, the source itself is returned and kept, and it is not
                // resized.
                if (wholeImg == null) {
                    bmp = image;
                } else {
                    if (width == -1) {
                        width = wholeImg.getWidth();
                    }

                    if (height == -1) {
                        height = wholeImg.getHeight();
                    }

                    // Resizing happens only when the requested size differs from what the
                    // reflection produced.
                    if (width == wholeImg.getWidth()
                            && height == wholeImg.getHeight()) {
                        bmp = wholeImg;
                    } else {
                        try {
                            bmp = ImageUtil.resize(wholeImg, width, height);
                        } catch (OutOfMemoryError oome) {
                            IconCache.removeUnUsedUnits(mPageID, 200);
                            System.gc();
                            try {
                                bmp = ImageUtil
                                        .resize(wholeImg, width, height);
                            } catch (OutOfMemoryError oome2) {
                                IconCache.removeUnUsedUnits(mPageID, 200);
                                System.gc();
                            }
                        }
                    }
                }

                // The old bitmap in element 0 leaves the list here; its reference count carries
                // over to the new one and is raised by one.
                target.image = bmp;
                target.width = width;
                target.height = height;
                target.reflection = reflection;
                target.reference++;
            }
        }

        return bmp;
    }

    /**
     * The cache is keyed by exact width and height, and element 0 is checked too, so asking for
     * the original's size returns the original; a hit only raises reference and priorities.
     */
    public Bitmap getImage(int width, int height, int mode, int priority) {
        synchronized (mLock) {
            loadOriginImage();
            if (mBitmaps == null) {
                return null;
            }

            if (mBitmaps.size() <= 0) {
                return null;
            }

            for (int i = 0; i < mBitmaps.size(); i++) {
                BitmapObject target = mBitmaps.elementAt(i);
                if (target.width == width && target.height == height) {
                    target.reference++;
                    if (priority > target.priority) {
                        target.priority = priority;
                    }

                    if (priority > mPriority) {
                        mPriority = priority;
                    }

                    return target.image;
                }
            }

            // to see whether this bmp can be used to create a new bmp
            BitmapObject source = mBitmaps.elementAt(0);
            Bitmap newImage = null;

            // BACKROUND_REPEAT_X and BACKROUND_REPEAT_Y select horizontal and vertical repeat
            // fills; any other mode scales. On a second OOM newImage stays null and a null entry is
            // still cached for this size.
            if (mode == Attribute.BACKROUND_REPEAT_X) {
                try {
                    newImage = ImageUtil.createRepeatX(source.image, width,
                            height);
                } catch (OutOfMemoryError oome) {
                    IconCache.removeUnUsedUnits(mPageID, 200);
                    System.gc();
                    try {
                        newImage = ImageUtil.createRepeatX(source.image,
                                width, height);
                    } catch (OutOfMemoryError oome2) {
                        IconCache.removeUnUsedUnits(mPageID, 200);
                        System.gc();
                    }
                }
            } else if (mode == Attribute.BACKROUND_REPEAT_Y) {
                try {
                    newImage = ImageUtil.createRepeatY(source.image, width,
                            height);
                } catch (OutOfMemoryError oome) {
                    IconCache.removeUnUsedUnits(mPageID, 200);
                    System.gc();
                    try {
                        newImage = ImageUtil.createRepeatY(source.image,
                                width, height);
                    } catch (OutOfMemoryError oome2) {
                        IconCache.removeUnUsedUnits(mPageID, 200);
                        System.gc();
                    }
                }
            } else {
                try {
                    newImage = ImageUtil.resize(source.image, width, height);
                } catch (OutOfMemoryError oome) {
                    IconCache.removeUnUsedUnits(mPageID, 200);
                    System.gc();
                    try {
                        newImage = ImageUtil
                                .resize(source.image, width, height);
                    } catch (OutOfMemoryError oome2) {
                        IconCache.removeUnUsedUnits(mPageID, 200);
                        System.gc();
                    }
                }
            }

            BitmapObject newBObj = new BitmapObject();
            newBObj.width = width;
            newBObj.height = height;
            newBObj.priority = priority;
            newBObj.image = newImage;
            // The new entry starts with one reference, for the caller this call returns to.
            newBObj.reference++;
            mBitmaps.add(newBObj);

            // large source images are dropped once a derived image exists, unless a caller holds them
            if (source.reference <= 0 && source.height >= 300 && source.width >= 300) {
                if (!source.image.isRecycled()) {
                    source.image.recycle();
                }
                // After this removal, the first derived image becomes element 0 and the source for
                // later variants; loadOriginImage doesn't decode again while the list is
                // non-empty.
                mBitmaps.remove(source);
            }

            if (priority > mPriority) {
                mPriority = priority;
            }

            return newImage;
        }
    }

    /**
     * the image isn't in use regardless of which method I call
     * (getReflectedImage / getImage)
     */
    public void releaseImage(Bitmap image) {
        synchronized (mLock) {
            if (image == null) {
                return;
            }

            if (L.DEBUG) {
                L.d(mName, "releaseImage starts");
            }

            // An image this unit doesn't hold (empty list or no match) is recycled directly.
            boolean notRecycled = false;
            if (mBitmaps == null || mBitmaps.size() <= 0) {
                notRecycled = true;
                if (L.DEBUG) {
                    L.d(mName, "releaseImage ends, not found");
                }
            } else {
                int size = mBitmaps.size();
                int i = 0;
                for (i = 0; i < size; i++) {
                    BitmapObject target = mBitmaps.elementAt(i);
                    if (target.image == image) {
                        if (target.reference > 0) {
                            target.reference--;
                            if (L.DEBUG) {
                                L.d(mName,
                                        "decrease image (" + target.width
                                                + ", " + target.height
                                                + ") reference to "
                                                + target.reference
                                                + " with priority "
                                                + target.priority + ", url = "
                                                + mTestUrl);
                            }

                        }

                        // A count already at 0 is not lowered further, but the entry is still
                        // freed if its priority is 100.
                        if (target.reference == 0 && target.priority == 100) {
                            if (L.DEBUG) {
                                L.d(mName, "releaseImage (" + target.width
                                        + ", " + target.height + "), url = "
                                        + mTestUrl);
                            }
                            target.image.recycle();
                            mBitmaps.removeElementAt(i);
                        }

                        return;
                    }
                }

                if (i == size) {
                    notRecycled = true;
                }
            }

            if (notRecycled) {
                image.recycle();
            }
        }
    }

    /**
     * Callers hold mLock; decoding is tried twice, because createImage evicts unused units after
     * an OOM and the second try can then succeed.
     */
    private Bitmap loadOriginImage() {
        Bitmap newImage = null;
        if (mContent == null) {
            return null;
        }

        if (mBitmaps == null || mBitmaps.size() <= 0) {
            newImage = createImage();
            if (newImage == null) {
                newImage = createImage();
            }

            if (newImage == null) {
                return null;
            }

            if (mBitmaps == null) {
                mBitmaps = new Vector<BitmapObject>();
            }

            BitmapObject newBObj = new BitmapObject();
            newBObj.width = newImage.getWidth();
            newBObj.height = newImage.getHeight();
            // The original gets the unit's current priority and reference 0, so getImage can later
            // drop it if it is large.
            newBObj.priority = mPriority;
            newBObj.image = newImage;
            mBitmaps.add(newBObj);
        } else {
            // Once the list is non-empty, element 0 is returned even if a reflection or removal
            // has replaced the original.
            newImage = mBitmaps.elementAt(0).image;
        }

        return newImage;
    }

    /**
     * Completes the task with this unit as its data, so the receiver can get the bitmaps from it.
     */
    private void updateTask(Task task) {
        task.setData(this);

        task.complete();
        if (L.DEBUG) {
            L.d(mName,
                    "forward IOTask to Page-Parser: " + task.toString()
                            + ", new data = " + this);
        }
    }

    public void attach(Task task) {
    	if(task != null){
	        Page page = (Page) task.getOwner();
	        // The page ID and URL of the latest attached task are kept and used for evictions and
	        // logging.
	        mPageID = page.getID();
	        mTestUrl = (String) task.getData();
	        synchronized (mLock) {
	            // Content or cached bitmaps already exist, so the task is completed at once and
	            // never queued.
	            if (mContent != null || (mBitmaps != null && mBitmaps.size() > 0)) {
	                updateTask(task);
	                return;
	            }
	
	            if (L.DEBUG) {
	                L.d(mName, "add Task to waiting list: " + task.toString());
	            }
	
	            if (mTaskQueue == null) {
	                mTaskQueue = new Vector<Task>();
	            }
	
	            mTaskQueue.addElement(task);
	        }
	
	        // Only the first waiting task starts IO; its owner becomes this unit so the IO
	        // response comes back to handleTask, and later tasks just wait in the queue.
	        if (mContent == null && mTaskQueue.size() == 1) {
	            task.setOwner(this);
	
	            if (L.DEBUG) {
	                L.d(mName, "send IOTask to Page-IOManager: " + task.toString());
	            }
	            page.handleTask(2, task, 3);
	        }
		}
    }

    private Bitmap createImage() {
        Bitmap newImage = null;
        try {
            // Marking at the start with an unlimited read limit lets reset in finally rewind the
            // stream, so the same content can be decoded again later.
            mContent.mark(Integer.MAX_VALUE);
            newImage = BitmapFactory.decodeStream(mContent, null,
                    mBitmapOptions);
        } catch (OutOfMemoryError oom) {
            newImage = null;
            if (L.WARN) {
                L.w(mName, "OOM when decoding image data, url = " + mTestUrl);
            }
            // Frees memory before loadOriginImage makes its second attempt.
            IconCache.removeUnUsedUnits(mPageID, 200);
            System.gc();
        } catch (Exception e) {
            newImage = null;
            if (L.WARN) {
                L.w(mName, "Failed to decode image data, url = " + mTestUrl);
            }
        } finally {
            try {
                mContent.reset();
            } catch (IOException e) {
                if (L.WARN) {
                    L.w(mName, "Exception in reset image content, url = "
                            + mTestUrl);
                }
            }
        }

        if (L.WARN) {
            L.w(mName, "succeed in decoding image data, url = "
                    + mTestUrl);
        }

        return newImage;
    }

    private void forwardTask(Task task, int operation) {
        // The page is taken from the task's element, not from the task, because attach replaced
        // the first task's owner with this unit.
        CWebElement srcElement = (CWebElement) task.getElement();
        Page page = (Page) srcElement.getOwner();
        if (page == null) {
            // With no page, the task is dropped without being completed.
            return;
        }

        task.setOwner(srcElement.getOwner());

        task.setData(this);
        if (L.DEBUG) {
            L.d(mName, "forward IOTask to Page-Parser: " + task.toString()
                    + ", new data = " + this);
        }
        // Returns the task to the page as owner, carrying this unit as its data.
        page
        .handleTask(1, task, operation);
    }

    /**
     * 1. save data into mContent 2. save priority for pending tasks wake up
     * Parser
     */
    @Override
    public void handleTask(int initiator, Task task, int operation) {
    	if(task != null){
	        switch (initiator) {
            	case IEvent.IO:
                {
	                if (L.DEBUG) {
	                    L.d(mName, "receive data from IOManager-Page: "
	                            + task.toString() + ", url=" + mTestUrl);
	                }
	
	                try {
	                	Object obj = task.getData();
	                    // Data that isn't an InputStream leaves any earlier mContent in place.
	                    if (obj != null && obj instanceof InputStream) {
	                        mContent = (InputStream) obj;
	                    }
	
	                    if (mContent != null && task.isComplete()) {
	                        // Bytes available right now are taken as the content size.
	                        mContentBytes = mContent.available();
	                    } else {
	                        if (L.DEBUG) {
	                            L.d(mName,
	                                    "task is not complete ("
	                                            + task.getState() + ")");
	                        }
	                    }
	                } catch (Exception ex) {
	                    mContent = null;
	                    mContentBytes = 0;
	
	                    if (L.DEBUG) {
	                        L.d(mName,
	                                "exception when saving inputstream: "
	                                        + ex.toString());
	                    }
	                } finally {
	                    // The task's data is cleared in every case, so the stream is held only by
	                    // this unit.
	                    task.setData(null);
	                }
	
	                mPriority = task.getPriority();
	                int state = task.getState();
	                CWebElement srcElement = (CWebElement) task.getElement();
	                if (srcElement != null) {
	                    // Drains the waiting queue; the first entry is normally the task that
	                    // started IO. Each entry gets the IO task's state and is forwarded outside
	                    // the lock. When the task has no element, nothing is drained.
	                    do {
	                        synchronized (mLock) {
	                            if (mTaskQueue == null) {
	                                if (L.DEBUG) {
	                                    L.d(mName, "task queue is null");
	                                }
	
	                                break;
	                            }
	
	                            if (mTaskQueue.size() == 0) {
	                                // The queue becomes null when it empties, so a later attach
	                                // with no content starts a new IO request.
	                                mTaskQueue = null;
	                                break;
	                            }
	
	                            task = mTaskQueue.remove(0);
	                            if (task == null) {
	                                continue;
	                            }
	                        }
	
	                        task.setState(state);
	                        forwardTask(task, operation);
	                    } while (true);
	                }
	
	                // Runs even when saving the stream failed, in which case 0 bytes are added.
	                IconCache.increase(mContentBytes, mTestUrl);
	                break;
              }
              default:
              {
            	  if (L.ERROR) {
	                    L.e(mName, "wrong initiator (" + initiator + "), task: "
	                            + task.toString());
	              }
            	  break;
              }
	        }
        }
    }

    /**
     * in case that mTaskQueue will not be forwarded
     */
    public void cancelTask() {
        // Asks IOManager to stop the current IO task for this handler, then drops the waiting
        // tasks so none of them is forwarded.
        IOManager ioMgr = IOManager.getInstance();
        ioMgr.cancelCurrentTask(this);

        synchronized (mLock) {
            if (mTaskQueue != null) {
                mTaskQueue.removeAllElements();
                mTaskQueue = null;
            }
        }
    }
}
