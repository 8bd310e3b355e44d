/*
 * Renders a four-slot home-screen widget from the items held by WidgetContentService.mWidget,
 * paging through them with a static cursor. init sets a ten-second redraw interval and fills
 * IDTable, which maps slot-numbered keys to view and layout ids. update, goNext and goPre all end
 * in updateView, which draws four consecutive items starting at index, advances index with
 * wraparound, and pushes the result to the widget. Taps come back to this same service as start
 * intents: goPre rewinds the cursor, and goClient1 to goClient4 open Main with the tapped item's
 * url. initTable must have run before any drawing, because every slot loader looks its ids up in
 * IDTable.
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
import com.brivarel.widget.quadWidgetProvider;

import java.util.Hashtable;

public class quadWidgetUIService extends BaseService implements IEventHandler {
	private static String TAG = "quadWidgetUIService";

	private static String GO_PRE = "goPre";
	private static String GO_NEXT = "goNext";
	private static String GO_CLIENT = "goClient";

	private static String LIST = "list";
	private static String BGTEXT = "bgtext";
	private static String TEXT = "text";

	private static String CONTENT = "content";
	private static String PRICELAYOUT = "pricelayout";
	private static String MSG = "msg";
	private static String PRICE = "price";
	private static String IMG = "img";
	
	private static String CONDITION = "condition";
	private static String DATE = "date";
	
	private static String BGTEXTLAYOUT = "bgtextlayout";
	private static String TEXTLAYOUT = "textlayout";

	/**
	 * Keys are a prefix plus a slot digit "1" to "4"; values are view ids or layout ids. Read by
	 * the three loaders and setOnclick, which fail on a null table.
	 */
	private static Hashtable<String, Integer> IDTable = null;

	public static quadWidgetUIService instance;

	/**
	 * Static, so every instance shares one cursor; after a draw it points one past the last item
	 * shown, at the first item of the next page.
	 */
	private static int index = 0;
	private static int itemNum = 0;

	public quadWidgetUIService() {
		super();
		if (L.DEBUG)
			L.d(TAG, "QuadWidgetUIService");
		instance = this;
	}

	public void update() {
		if (L.DEBUG)
			L.d(TAG, "on timer");
		updateView();
	}
	
	/**
	 * Start intents with no action go to BaseService; the named actions come from the
	 * PendingIntents built in setPreAndNext and setOnclick.
	 */
	public void onStart(Intent intent, int startId) {
		if (intent.getAction() == null) {
			super.onStart(intent, startId);
		} else if(intent.getAction().equals(GO_PRE)){
			
			// Eight back from one past the current page reaches the start of the previous page:
			// with ten items and 4..7 shown, index 8 becomes 0 (0..3); with 0..3 shown, index 4
			// becomes -4, then 6 after wrapping (6..9).
			index -= 8;

			if (index < 0) {
				index = itemNum + index;
			}

			// Still negative when itemNum is smaller than the overshoot, for example two items, so
			// the cursor falls back to the first item.
			if (index < 0) {
				index = 0;
			}
			
			updateView();
		} else if (intent.getAction().equals(GO_NEXT)) {
			// index already points past the current page, so redrawing alone shows the next four
			// items.
			updateView();
		} else if(intent.getAction().startsWith(GO_CLIENT)){

			// The action carries the slot number as a suffix, hence the prefix match above. That
			// suffix keeps the four tap PendingIntents apart; otherwise they would count as one
			// and FLAG_UPDATE_CURRENT would leave every slot with the last url.
			Intent CIntent = new Intent(quadWidgetUIService.this,
					Main.class);

			// Holds the "url" extra put there by setOnclick; without extras nothing is launched.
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
		CWebWidgetItem wi;
		RemoteViews widgetView;
		widgetView = new RemoteViews(getPackageName(), R.layout.brivarel_quadwidget_layout);

		// Each slot takes the item at index and then advances the cursor, wrapping to 0 after the
		// last item. With six items and index 4, the slots show 4, 5, 0, 1 and index ends at 2.
		for(int j=1; j<=4; j++){
			wi = null;
			// Any failure reading the shared content, including a null mWidget, leaves wi null, so
			// that slot keeps what the base layout shows.
			try {
				itemNum = WidgetContentService.mWidget.getItemsNum();
				wi = WidgetContentService.mWidget.getItem(index);
			} catch (Exception e) {
			}

			if (wi != null) {
				if (LIST.equals(wi.type)) {
					loadList(widgetView, wi, j);
				} else if (BGTEXT.equals(wi.type)) {
					loadBgText(widgetView, wi, j);
				} else if (TEXT.equals(wi.type)){
					loadText(widgetView, wi, j);
				}
			}

			// The count is re-read on each pass; with zero or one item, index stays 0.
			if (index >= itemNum - 1) {
				index = 0;
			} else {
				index++;
			}
		}

		setPreAndNext(index, widgetView);

		ComponentName thiswidget = new ComponentName(this, quadWidgetProvider.class);
		AppWidgetManager manager = AppWidgetManager.getInstance(this);
		manager.updateAppWidget(thiswidget, widgetView);
	}
	
	/**
	 * Replaces the slot container's children with that slot's text sub-layout before writing the
	 * message.
	 */
	private void loadText(RemoteViews widgetView, CWebWidgetItem wi, int j){
		widgetView.removeAllViews(IDTable.get(CONTENT + j));
		RemoteViews subview = new RemoteViews(getPackageName(), IDTable.get(TEXTLAYOUT + j));
		widgetView.addView(IDTable.get(CONTENT + j), subview);
		widgetView.setTextViewText(IDTable.get(MSG + j), wi.msg);
		
		if (wi.href != null && !"".equals(wi.href)) {
			setOnclick(widgetView, wi, j);
		}
	}
	
	private void loadBgText(RemoteViews widgetView, CWebWidgetItem wi, int j){
		widgetView.removeAllViews(IDTable.get(CONTENT + j));
		RemoteViews subview = new RemoteViews(getPackageName(), IDTable.get(BGTEXTLAYOUT + j));
		widgetView.addView(IDTable.get(CONTENT + j), subview);
		widgetView.setTextViewText(IDTable.get(CONDITION + j), wi.condition);
		widgetView.setTextViewText(IDTable.get(PRICE + j), wi.price);
		widgetView.setTextViewText(IDTable.get(DATE + j), wi.date);
		
		if (wi.href != null && !"".equals(wi.href)) {
			setOnclick(widgetView, wi, j);
		}

		// Without a bitmap, the image view keeps whatever the sub-layout defines.
		if (wi.bitmap != null) {
			widgetView.setImageViewBitmap(IDTable.get(IMG + j), wi.bitmap);
		}	
	}

	/**
	 * Unlike the other loaders, writes into views already in the base layout instead of inflating
	 * a sub-layout into the slot container.
	 */
	private void loadList(RemoteViews widgetView, CWebWidgetItem wi, int j){
		widgetView.setTextViewText(IDTable.get(MSG + j),	wi.msg);
		// The price row is only ever turned on. Each updateView starts from a fresh RemoteViews of
		// the base layout, so a slot without a price gets the layout's default visibility.
		if (wi.price != null && !"".equals(wi.price)) {
			widgetView.setTextViewText(IDTable.get(PRICE + j), wi.price);
			widgetView.setViewVisibility(IDTable.get(PRICELAYOUT + j), View.VISIBLE);
		}

		if (wi.href != null && !"".equals(wi.href)) {
			setOnclick(widgetView, wi, j);
		}

		if (wi.bitmap != null) {
			widgetView.setImageViewBitmap(IDTable.get(IMG + j), wi.bitmap);
		} else {
			widgetView.setImageViewResource(IDTable.get(IMG + j), R.drawable.icon);
		}
	}
	
	/**
	 * Both buttons use request code 0 but differ in action, so each gets its own PendingIntent
	 * back to this service.
	 */
	private void setPreAndNext(int index, RemoteViews widgetView) {
		Intent intent = new Intent(this, quadWidgetUIService.class);
		intent.setAction(GO_PRE);

		PendingIntent pi = PendingIntent.getService(this, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		widgetView.setOnClickPendingIntent(R.id.quadwidget_tit_pre, pi);

		Intent intent2 = new Intent(this, quadWidgetUIService.class);
		intent2.setAction(GO_NEXT);

		PendingIntent pi2 = PendingIntent.getService(this, 0, intent2,
				PendingIntent.FLAG_UPDATE_CURRENT);
		widgetView.setOnClickPendingIntent(R.id.quadwidget_tit_next, pi2);

	}

	/**
	 * The whole slot container becomes the tap target, and the item's href reaches onStart as the
	 * "url" extra.
	 */
	private void setOnclick(RemoteViews widgetView, CWebWidgetItem wi, int j) {
		Intent intent = new Intent(this, quadWidgetUIService.class);
		intent.setAction(GO_CLIENT+j);

		Bundle mBundle = new Bundle();
		mBundle.putString("url", wi.href);
		intent.putExtras(mBundle);

		PendingIntent pendingIntent = PendingIntent.getService(this, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		widgetView.setOnClickPendingIntent(IDTable.get(CONTENT + j), pendingIntent);
	}

	protected void init() {
		if (L.DEBUG)
			L.d(TAG, "init");

		// Redraw every 10,000 ms, i.e. ten seconds.
		setUpdateMilis(1000*10);

		initTable();
	}

	private void initTable() {
		if (IDTable == null) {
			IDTable = new Hashtable<String, Integer>();
		}

		// Each key has the digit as text, matching CONTENT + j for the int j used by the loaders;
		// running this again overwrites the same entries with the same values.
		IDTable.put(CONTENT + "1", R.id.quadwidget_content1);
		IDTable.put(CONTENT + "2", R.id.quadwidget_content2);
		IDTable.put(CONTENT + "3", R.id.quadwidget_content3);
		IDTable.put(CONTENT + "4", R.id.quadwidget_content4);
		
		IDTable.put(PRICELAYOUT + "1", R.id.quadwidget_pricelayout1);
		IDTable.put(PRICELAYOUT + "2", R.id.quadwidget_pricelayout2);
		IDTable.put(PRICELAYOUT + "3", R.id.quadwidget_pricelayout3);
		IDTable.put(PRICELAYOUT + "4", R.id.quadwidget_pricelayout4);
		
		IDTable.put(MSG + "1", R.id.quadwidget_content_p1);
		IDTable.put(MSG + "2", R.id.quadwidget_content_p2);
		IDTable.put(MSG + "3", R.id.quadwidget_content_p3);
		IDTable.put(MSG + "4", R.id.quadwidget_content_p4);
		
		IDTable.put(IMG + "1", R.id.quadwidget_content_img1);
		IDTable.put(IMG + "2", R.id.quadwidget_content_img2);
		IDTable.put(IMG + "3", R.id.quadwidget_content_img3);
		IDTable.put(IMG + "4", R.id.quadwidget_content_img4);
		
		IDTable.put(PRICE + "1", R.id.widget_singlebgtext_price1);
		IDTable.put(PRICE + "2", R.id.widget_singlebgtext_price2);
		IDTable.put(PRICE + "3", R.id.widget_singlebgtext_price3);
		IDTable.put(PRICE + "4", R.id.widget_singlebgtext_price4);
		
		IDTable.put(CONDITION + "1", R.id.widget_singlebgtext_condition1);
		IDTable.put(CONDITION + "2", R.id.widget_singlebgtext_condition2);
		IDTable.put(CONDITION + "3", R.id.widget_singlebgtext_condition3);
		IDTable.put(CONDITION + "4", R.id.widget_singlebgtext_condition4);
		
		IDTable.put(DATE + "1", R.id.widget_singlebgtext_date1);
		IDTable.put(DATE + "2", R.id.widget_singlebgtext_date2);
		IDTable.put(DATE + "3", R.id.widget_singlebgtext_date3);
		IDTable.put(DATE + "4", R.id.widget_singlebgtext_date4);
		
		IDTable.put(BGTEXTLAYOUT + "1", R.layout.brivarel_widget_bgtext1);
		IDTable.put(BGTEXTLAYOUT + "2", R.layout.brivarel_widget_bgtext2);
		IDTable.put(BGTEXTLAYOUT + "3", R.layout.brivarel_widget_bgtext3);
		IDTable.put(BGTEXTLAYOUT + "4", R.layout.brivarel_widget_bgtext4);
		
		IDTable.put(TEXTLAYOUT + "1", R.layout.brivarel_widget_text1);
		IDTable.put(TEXTLAYOUT + "2", R.layout.brivarel_widget_text2);
		IDTable.put(TEXTLAYOUT + "3", R.layout.brivarel_widget_text3);
		IDTable.put(TEXTLAYOUT + "4", R.layout.brivarel_widget_text4);
	}

	public void handleTask(int initiator, Task task, int operation) {

	}

}
