/*
 * Runs downloads one at a time. addTask wraps each task in a DownloadNotification and queues it,
 * and dispatch hands the head of the queue to the IO manager only when no task is current. The IO
 * manager reports back through handleTask; its completion case clears the current task and
 * dispatches the next. cancelTask finds a task by notification ID and stops it in the IO manager
 * or removes it from the queue. init must run before tasks are added, because only init creates
 * the queue and the IO manager.
 */
package com.brivarel.application.download;

import android.content.Context;

import com.brivarel.engine.base.IEvent;
import com.brivarel.engine.base.IEventHandler;
import com.brivarel.engine.base.ITaskManager;
import com.brivarel.engine.base.Task;
import com.brivarel.engine.io.IOManager;
import com.brivarel.util.L;

import java.util.Vector;

public class DownloadManager implements IEventHandler {
	private static final String TAG = "DownloadManager";
	
	public static final String DOWNLOAD = "download";
	private static DownloadManager mSingleton = null;
	/**
	 * Guards changes to mDownloadQueue and mCurTask, which addTask, dispatch, handleTask and
	 * cancelTask all share.
	 */
	private static Object mLock = new Object();

	private Context mContext = null;
	private Vector<Task> mDownloadQueue = null;
	private Task mCurTask = null;
	private ITaskManager mIOManager = null;
	/**
	 * Next notification ID; each added task takes the current value and the counter then
	 * increases, so tasks get 0, 1, 2 in the order they are added.
	 */
	private int mNotiID = 0;

	private DownloadManager() {
	}

	public static synchronized boolean init(Context cxt) {
		if (mSingleton != null) {
			return true;
		}

		boolean success = true;
		try {
			mSingleton = new DownloadManager();
			mSingleton.mDownloadQueue = new Vector<Task>();
			mSingleton.mIOManager = IOManager.getInstance();
			mSingleton.mContext = cxt;
		} catch (Exception e) {
			success = false;
		}

		return success;
	}

	/**
	 * If init has not run, this creates a bare instance whose queue stays null, so addTask then
	 * ignores every task.
	 */
	public final static synchronized DownloadManager getInstance() {
		if (mSingleton == null) {
			mSingleton = new DownloadManager();
		}

		return mSingleton;
	}

	public static void exit() {
	}

	public void addTask(Task task) {
		// A task whose URL matches the current task or any queued task is dropped, so one URL is
		// never queued or downloaded twice at once.
		if (task == null || mDownloadQueue == null || isDuplicate(task)) {
			return;
		}

		DownloadNotification downloadDialog = new DownloadNotification(mContext, task, mNotiID++);

		task.setElement(downloadDialog);
		task.setOwner(this);
		synchronized (mLock) {
			mDownloadQueue.add(task);
		}
		if(L.DEBUG) {
			L.d(TAG, "Download Task[" + task.getData() + "] Added");
		}
		dispatch();

	}

	private boolean isDuplicate(Task task) {
		String url = (String) task.getData();

		synchronized (mLock) {
			if (mCurTask != null && mCurTask.getData().equals(url)) {
				return true;
			}

			for (int i = 0; i < mDownloadQueue.size(); i++) {
				if (mDownloadQueue.elementAt(i).getData().equals(url)) {
					return true;
				}
			}
		}

		return false;
	}

	private void dispatch() {
		synchronized (mLock) {
			// With A and B queued and nothing current, A goes to the IO manager and B waits until
			// A completes or is cancelled.
			if (mCurTask == null && mDownloadQueue != null && mDownloadQueue.size() > 0) {
				mCurTask = mDownloadQueue.remove(0);
				mIOManager.addTask(mCurTask);
				if(L.DEBUG) {
					L.d(TAG, "Download Task[" + mCurTask.getData() + "] added to IO");
				}

			}
		}
	}

	@Override
	public void handleTask(int initiator, Task task, int operation) {
		if (task == null) {
			return;
		}

		Object srcElement = task.getElement();
		if (srcElement == null || !(srcElement instanceof DownloadNotification)) {
			return;
		}

		switch (operation) {
		case IEvent.OP_COMPLETE: // task finished
			synchronized (mLock) {
				// Acts only if the completed task shares its notification with the current one, so
				// a late completion from a cancelled task does not clear the task that replaced
				// it.
				if (mCurTask.getElement() == task.getElement()) {
					((DownloadNotification) srcElement).handleTask(initiator, task, operation);
					mCurTask = null;
					dispatch();
				}
			}
			break;
		default:
			((DownloadNotification) srcElement).handleTask(initiator, task, operation);
			break;
		}
	}

	public void cancelTask(int downloadID) {
		DownloadNotification downloadDialog;
		synchronized (mLock) {
			if (mCurTask != null) {
				downloadDialog = (DownloadNotification) mCurTask.getElement();
				if (downloadDialog.getID() == downloadID) {
					if(L.DEBUG) {
						L.d(TAG, "Cancel Downloading task");
					}
					// The running task is stopped in the IO manager, its notification is
					// cancelled, which deletes any partial file, and the next queued task starts.
					mIOManager.cancelCurrentTask(this);
					mCurTask = null;
					downloadDialog.cancel();
					dispatch();
					return;
				}
			}
			if (mDownloadQueue != null) {
				for (int i = 0; i < mDownloadQueue.size(); i++) {
					downloadDialog = (DownloadNotification) mDownloadQueue.elementAt(i).getElement();
					if (downloadDialog.getID() == downloadID) {
						if(L.DEBUG) {
							L.d(TAG, "Cancel Download task from queue");
						}						
						mDownloadQueue.remove(i);
						downloadDialog.cancel();
						return;
					}
				}
			}
		}
	}
}
