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
import com.brivarel.engine.base.IEventHandler;
import com.brivarel.engine.base.Task;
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
		String[] params = (String[]) task.getParameter();
		mIconSrc = params[0];
		mTitle = params[1];

		// 新建一个UI
		view = new RemoteViews(mContext.getPackageName(), R.layout.download_noti);
		view.setTextViewText(R.id.downloading_title, mTitle);
		setIcon(task);
		contentView = view;

		intent = new Intent(mContext, NotiActionService.class);
		intent.setAction(DownloadManager.DOWNLOAD + mID);

		Bundle bundle = new Bundle();
		bundle.putInt("downloadID", mID);
		intent.putExtras(bundle);

		pendingIntent = PendingIntent.getService(mContext, 0, intent, 0);

		contentIntent = pendingIntent;

		manager.notify(mID, this);
		mHandler = new DownloadDialogHandler();

		ScreenManager.postMessage(19, "准备下载[" + mTitle + "]");

	}

	private void setIcon(Task task) {
		
		Task Iamgetask = new Task(task.getElement(), mIconSrc, null, mIconSrc);
		Iamgetask.setPriority(300);
		IconCache cache = IconCache.getInstance();
		IconCacheObject cacheObj = cache.load(Iamgetask);

		if (cacheObj != null) {
			if (cacheObj.getContentSize() > 0) {
				Bitmap bitmap = cacheObj.getImage();
				mIcon = bitmap.copy(Bitmap.Config.ARGB_8888, false);
				Iamgetask.complete();
				Iamgetask.callback(2, 9);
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
			if (tempProgress != progress && tempProgress % 5 == 0) {
				progress = tempProgress;
				mHandler.sendMessage(new Message());
			}
			break;
		case 22: // 下载结束
			Message msg = new Message();
			if (task.isFailed() || (progress != 100)) {
				Fail();
				msg.what = 23;
			} else {
				msg.what = 22;
			}
			mHandler.sendMessage(msg);
			break;
		case 27: // 文件已生成
			mFileName = (String) task.getData();
			break;
		default:
			break;
		}

	}

	public void cancel() {
		Fail();
		releaseIcon();
		manager.cancel(mID);
	}

	public void Fail() {
		if (mFileName != null) {
			File.deleteFile(Settings.getFileUrl().concat(mFileName));
		}
	}

	class DownloadDialogHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 22: // 如果下载完就出现安装的图标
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
				return;

			case 23: // 下载失败
				manager.cancel(mID);// 删除下载的图标
				icon = android.R.drawable.stat_sys_warning;
				flags = Notification.FLAG_AUTO_CANCEL;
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
