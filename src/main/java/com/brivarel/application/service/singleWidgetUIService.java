/*
 * Shows one item at a time from WidgetContentService.mWidget in the single widget, using the same
 * cursor paging as the four-slot service but with one item per page. init sets a ten-second redraw
 * interval; update, goNext and goPre call updateView, which builds a whole RemoteViews from the
 * layout that matches the item's type, then advances index. A tap on the content sends goClient
 * back here, and that opens Main with the item's url. When there is no item or its type is
 * unknown, the widget is not updated.
 */
package com.brivarel.application.service;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;

import com.brivarel.application.service.WidgetContentService.CWebWidgetItem;
import com.brivarel.engine.base.IEventHandler;
import com.brivarel.engine.base.Task;
import com.brivarel.shop3135.entry.Main;
import com.brivarel.shop3135.entry.R;
import com.brivarel.util.L;
import com.brivarel.widget.singleWidgetProvider;

public class singleWidgetUIService extends BaseService implements IEventHandler {
	private static String TAG = "singleWidgetUIService";

	private static String GO_PRE = "goPre";
	private static String GO_NEXT = "goNext";
	private static String GO_CLIENT = "goClient";

	private static String LIST = "list";
	private static String BGTEXT = "bgtext";
	private static String TEXT = "text";

	public static singleWidgetUIService instance;

	/**
	 * Static, so shared by all instances; after a draw it points one past the item shown.
	 */
	private static int index = 0;
	private static int itemNum = 0;

	public singleWidgetUIService() {
		super();
		if (L.DEBUG)
			L.d(TAG, "NotificationService");
		instance = this;
	}

	public void update() {
		if (L.DEBUG)
			L.d(TAG, "on timer");
		updateView();
	}

	public void onStart(Intent intent, int startId) {
		if (intent.getAction() == null) {
			super.onStart(intent, startId);
		} else if (intent.getAction().equals(GO_PRE)) {

			// Two back from one past the shown item reaches the previous item: with five items and
			// item 0 shown, index 1 becomes -1, then 4 after wrapping.
			index -= 2;

			if (index < 0) {
				index = itemNum + index;
			}

			// Still negative only when itemNum is 0 or the count is smaller than the step, so the
			// cursor is clamped to the first item.
			if (index < 0) {
				index = 0;
			}

			updateView();
		} else if (intent.getAction().equals(GO_NEXT)) {
			// index already points at the next item, so a redraw moves forward.
			updateView();
		} else if (intent.getAction().equals(GO_CLIENT)) {

			// Exact action match here, because there is only one content area and so only one tap
			// PendingIntent.
			Intent CIntent = new Intent(singleWidgetUIService.this,
					Main.class);

			Bundle mBundle = intent.getExtras();
			if (mBundle != null) {
				mBundle.putLong("time", System.currentTimeMillis());
				CIntent.putExtras(mBundle);
				CIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_SINGLE_TOP
						| Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
				startActivity(CIntent);
			}
		}
	}

	private void updateView() {
		CWebWidgetItem wi = null;
		// A failure while reading content, for example a null mWidget, leaves wi null and no view
		// is built.
		try {
			itemNum = WidgetContentService.mWidget.getItemsNum();
			wi = WidgetContentService.mWidget.getItem(index);
		} catch (Exception e) {
		}
		RemoteViews widgetView = null;

		if (wi != null) {
			if (LIST.equals(wi.type)) {
				widgetView = loadList(wi);
			} else if (BGTEXT.equals(wi.type)) {
				widgetView = loadBgText(wi);
			} else if (TEXT.equals(wi.type)){
				widgetView = loadText(wi);
			}
		}
		
		// The cursor advances even when nothing was drawn, so a missing item or an unknown type is
		// skipped on the next tick; with itemNum 0 or 1 it stays 0.
		if (index >= itemNum - 1) {
			index = 0;
		} else {
			index++;
		}

		setPreAndNext(index, widgetView);

		ComponentName thiswidget = new ComponentName(this, singleWidgetProvider.class);
		AppWidgetManager manager = AppWidgetManager.getInstance(this);
		// A null view means the widget keeps its previous content.
		if(widgetView != null)
			manager.updateAppWidget(thiswidget, widgetView);
	}
	
	private RemoteViews loadText(CWebWidgetItem wi){
		RemoteViews widgetView = new RemoteViews(getPackageName(),
				R.layout.brivarel_singlewidget_text);
		widgetView.setTextViewText(R.id.widget_content_p,	wi.msg);
		
		if (wi.href != null && !"".equals(wi.href)) {
			setOnclick(widgetView, wi);
		}
		
		return widgetView;
	}
	
	private RemoteViews loadBgText(CWebWidgetItem wi){
		// Unlike loadList, the bitmap here goes to the background image view, and price and date
		// are written even when empty or null.
		RemoteViews widgetView = new RemoteViews(getPackageName(), R.layout.brivarel_singlewidget_bgtext);
		widgetView.setTextViewText(R.id.widget_singlebgtext_condition, wi.condition);
		widgetView.setTextViewText(R.id.widget_singlebgtext_price, wi.price);
		widgetView.setTextViewText(R.id.widget_singlebgtext_date, wi.date);
		
		if (wi.href != null && !"".equals(wi.href)) {
			setOnclick(widgetView, wi);
		}
		if (wi.bitmap != null) {
			widgetView.setImageViewBitmap(R.id.widget_singlebgtext_bg, wi.bitmap);
		}
		
		return widgetView;
	}

	private RemoteViews loadList(CWebWidgetItem wi){
		RemoteViews widgetView = new RemoteViews(getPackageName(),
				R.layout.brivarel_singlewidget_layout);
		widgetView.setTextViewText(R.id.widget_content_p,	wi.msg);
		if (wi.price != null && !"".equals(wi.price)) {
			widgetView.setTextViewText(R.id.widget_content_mp,	wi.price);
			widgetView.setViewVisibility(R.id.widget_pricelayout, View.VISIBLE);
		}

		if (wi.href != null && !"".equals(wi.href)) {
			setOnclick(widgetView, wi);
		}

		if (wi.bitmap != null) {
			widgetView.setImageViewBitmap(R.id.widget_content_img,
					wi.bitmap);
		} else {
			widgetView.setImageViewResource(R.id.widget_content_img,
					R.drawable.icon);
		}
		
		return widgetView;
	}

	private void setPreAndNext(int index, RemoteViews widgetView) {
		// Nothing to attach the buttons to when no layout was built for the current item.
		if(widgetView == null)
			return;
		Intent intent = new Intent(this, singleWidgetUIService.class);
		intent.setAction(GO_PRE);

		PendingIntent pi = PendingIntent.getService(this, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		widgetView.setOnClickPendingIntent(R.id.widget_tit_pre, pi);

		Intent intent2 = new Intent(this, singleWidgetUIService.class);
		intent2.setAction(GO_NEXT);

		PendingIntent pi2 = PendingIntent.getService(this, 0, intent2,
				PendingIntent.FLAG_UPDATE_CURRENT);
		widgetView.setOnClickPendingIntent(R.id.widget_tit_next, pi2);

	}

	/**
	 * The tap target is the content view, and the item's href travels as the "url" extra for
	 * onStart to pass on to Main.
	 */
	private void setOnclick(RemoteViews widgetView, CWebWidgetItem wi) {
		Intent intent = new Intent(this, singleWidgetUIService.class);
		intent.setAction(GO_CLIENT);

		Bundle mBundle = new Bundle();
		mBundle.putString("url", wi.href);
		intent.putExtras(mBundle);

		PendingIntent pendingIntent = PendingIntent.getService(this, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		widgetView.setOnClickPendingIntent(R.id.widget_content, pendingIntent);
	}

	protected void init() {
		if (L.DEBUG)
			L.d(TAG, "init");
		
		// Redraw every 10,000 ms, i.e. ten seconds, the same as the four-slot widget.
		setUpdateMilis(1000*10);
	}

	public void handleTask(int initiator, Task task, int operation) {

	}

}
