/*
 * Shows and updates one status-bar notification per download. The constructor posts an ongoing
 * notification with the task's title and icon, and tapping it starts NotiActionService with this
 * download's ID. handleTask, called through DownloadManager, records progress, the file name and
 * the outcome, then posts messages to DownloadDialogHandler, which rebuilds the notification on
 * the thread that created this object. On success a tap opens the downloaded file as an Android
 * package; on failure or cancel the partial file is deleted.
 */
package com.brivarel.application.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.RemoteViews;

import com.brivarel.application.service.NotiActionService;
import com.brivarel.engine.base.IEvent;
import com.brivarel.engine.base.IEventHandler;
import com.brivarel.engine.base.Task;
import com.brivarel.engine.parser.attribute.Attribute;
import com.brivarel.engine.parser.iconcache.IconCache;
import com.brivarel.engine.parser.iconcache.IconCacheObject;
import com.brivarel.engine.render.core.ScreenManager;
import com.brivarel.platform.Settings;
import com.brivarel.shop3135.entry.R;
import com.brivarel.util.File;

public class DownloadNotification extends Notification implements IEventHandler {
	private Context mContext = null;
	private String mIconSrc = null;
	private String mTitle;
	private Bitmap mIcon;

	private Handler mHandler = null;
	private int progress;
	private String mFileName = null;

	private NotificationManager manager = null;
	private Intent intent = null;
	private PendingIntent pendingIntent = null;
	private RemoteViews view = null;

	private int mID = 0;

	public DownloadNotification(Context context, Task task, int ID) {
		mContext = context;
		mID = ID;
		// 设置status bar的图标
		icon = android.R.drawable.stat_sys_download;

		// 设置为正在进行的通知
		flags = Notification.FLAG_ONGOING_EVENT;

		// 获取通知管理器
		manager = (NotificationManager) mContext.getSystemService(mContext.NOTIFICATION_SERVICE);
		// The task parameter must be a String array whose first entry is the icon source and whose
		// second entry is the title.
		String[] params = (String[]) task.getParameter();
		mIconSrc = params[0];
		mTitle = params[1];

		// 新建一个UI
		view = new RemoteViews(mContext.getPackageName(), R.layout.download_noti);
		view.setTextViewText(R.id.downloading_title, mTitle);
		setIcon(task);
		contentView = view;

		intent = new Intent(mContext, NotiActionService.class);
		// The action includes the ID so that each download gets its own PendingIntent; extras
		// alone do not make two PendingIntents differ.
		intent.setAction(DownloadManager.DOWNLOAD + mID);

		Bundle bundle = new Bundle();
		bundle.putInt("downloadID", mID);
		intent.putExtras(bundle);

		pendingIntent = PendingIntent.getService(mContext, 0, intent, 0);

		contentIntent = pendingIntent;

		manager.notify(mID, this);
		// A Handler made without a Looper binds to the constructing thread, so notification
		// updates run there and not on the thread that calls handleTask.
		mHandler = new DownloadDialogHandler();

		ScreenManager.postMessage(ScreenManager.POPUP_TOAST, "准备下载[" + mTitle + "]");

	}

	/**
	 * Looks up the icon source in the icon cache. On a hit with content, it keeps a private copy
	 * and completes the lookup task; otherwise it shows the default app icon.
	 */
	private void setIcon(Task task) {
		
		Task imageTask = new Task(task.getElement(), mIconSrc, null, mIconSrc);
		imageTask.setPriority(Attribute.HIGH_PRIORITY);
		IconCache cache = IconCache.getInstance();
		IconCacheObject cacheObj = cache.load(imageTask);

		if (cacheObj != null) {
			if (cacheObj.getContentSize() > 0) {
				Bitmap bitmap = cacheObj.getImage();
				// A copy is kept so that releaseIcon recycles only this bitmap and never the one
				// held by the cache.
				mIcon = bitmap.copy(Bitmap.Config.ARGB_8888, false);
				imageTask.complete();
				imageTask.callback(IEvent.PARSER, IEvent.OP_ELEMENTPARSED);
			}
		}

		if (mIcon != null) {
			view.setImageViewBitmap(R.id.update_image, mIcon);
		} else {
			view.setImageViewResource(R.id.update_image, R.drawable.icon);
		}
	}

	public int getID() {
		return mID;
	}

	public void setFileName(String fileName) {
		mFileName = fileName;
	}

	@Override
	public void handleTask(int initiator, Task task, int operation) {
		switch (operation) {
		case 1: // 进度更新
			int tempProgress = (Integer) task.getParameter();
			// Redraws only on a new multiple of 5. From 35, a report of 37 is ignored and 40 is
			// stored and shown, so there are at most 20 progress updates.
			if (tempProgress != progress && tempProgress % 5 == 0) {
				progress = tempProgress;
				mHandler.sendMessage(new Message());
			}
			break;
		case IEvent.OP_COMPLETE: // 下载结束
			Message msg = new Message();
			// Completion counts as success only if the last stored progress was exactly 100. A
			// task that ends at 95 is treated as failed and its file is deleted.
			if (task.isFailed() || (progress != 100)) {
				fail();
				msg.what = IEvent.OP_FAIL;
			} else {
				msg.what = IEvent.OP_COMPLETE;
			}
			mHandler.sendMessage(msg);
			break;
		case IEvent.OP_UPDATEURL: // 文件已生成
			// The task data holds the name of the file being written; it is later opened or
			// deleted under Settings.getFileUrl().
			mFileName = (String) task.getData();
			break;
		default:
			break;
		}

	}

	public void cancel() {
		fail();
		releaseIcon();
		manager.cancel(mID);
	}

	/**
	 * Deletes the file only once its name is known; before OP_UPDATEURL or setFileName it does
	 * nothing.
	 */
	public void fail() {
		if (mFileName != null) {
			File.deleteFile(Settings.getFileUrl().concat(mFileName));
		}
	}

	class DownloadDialogHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case IEvent.OP_COMPLETE: // 如果下载完就出现安装的图标
				// The notification is cancelled and then reposted with the done icon and a tap
				// that opens the file. FLAG_AUTO_CANCEL removes it after the tap.
				manager.cancel(mID);
				icon = android.R.drawable.stat_sys_download_done;// 设置status bar的图标
				flags = Notification.FLAG_AUTO_CANCEL;
				view.setTextViewText(R.id.download_text_noti, "点击安装");
				view.setTextColor(R.id.download_text_noti, 0xffcc3300);
				view.setTextViewText(R.id.download_text_state, "下载完成");

				intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile((java.io.File) File.openFile(Settings.getFileUrl().concat(mFileName))),
						"application/vnd.android.package-archive");// 安装文件

				contentIntent = PendingIntent.getActivity(mContext, 0, intent, 0);
				manager.notify(mID, DownloadNotification.this);
				releaseIcon();
				// Returns early because this branch has already posted the notification.
				return;

			case IEvent.OP_FAIL: // 下载失败
				manager.cancel(mID);// 删除下载的图标
				icon = android.R.drawable.stat_sys_warning;
				flags = Notification.FLAG_AUTO_CANCEL;
				// Failure swaps in a separate layout, so the title has to be set again on the new
				// view.
				view = new RemoteViews(mContext.getPackageName(), R.layout.download_noti_fail);
				view.setImageViewResource(R.id.update_image, R.raw.zz_home_error_icon);
				view.setTextViewText(R.id.downloading_title, mTitle);
				contentView = view;

				contentIntent = PendingIntent.getActivity(mContext, 0, new Intent(), 0);

				releaseIcon();

				break;

			default:
				view.setProgressBar(R.id.update_progressbar, 100, progress, false);
				view.setTextViewText(R.id.download_text_state, "下载中 " + progress + "%");
				break;
			}
			manager.notify(mID, DownloadNotification.this);
		}
	}

	private void releaseIcon() {
		if (mIcon != null && !mIcon.isRecycled()) {
			mIcon.recycle();
		}
	}
}
