/*
 * The class is a GPS test screen. run sets up GPSManager with this object as its position
 * listener, then builds a layout with three buttons above a scrolling text view. Every UI change
 * goes through show, which posts a Message whose obj is read by MessageHandler: a String is
 * appended to the text, a View becomes the activity's content, and null clears the text. As a
 * result, position updates and button actions change the UI only on the looper of the handler that
 * was passed in.
 */
package com.brivarel.shop3135.entry;

import android.content.Intent;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.brivarel.platform.Settings;
import com.brivarel.util.gps.GPSManager;
import com.brivarel.util.gps.GPSReadListener;

/**
 * GPS测试类
 */

public class TestGPS implements GPSReadListener{
	private TextView tv;
	private Main mainApp;
	private Handler appHandler;
	protected final int WRAP_CONTENT = -2;
	private GPSManager gpsManager;
	
	/**
	 * Picks the action from the runtime type of msg.obj; any other type is only printed to
	 * standard output.
	 */
	class MessageHandler extends Handler{

		public MessageHandler(Looper looper){
			super(looper);
		}
		
		@Override
		public void handleMessage(Message msg) {
			if(msg.obj instanceof String){
				// Each reading is added after the existing text with a newline before it and a
				// newline plus a full-width space after it.
				tv.setText(tv.getText()+"\n"+(String)(msg.obj)+"\n　");
			}else if(msg.obj instanceof View){
				mainApp.setContentView((View)(msg.obj));
			}else if(msg.obj==null){
				tv.setText(null);
			}else{
				System.out.println("message.obj is wrong!");
			}
		}
	}
	
	public TestGPS(Main mainApp,Handler appHandler){
		this.mainApp = mainApp;
		// The given handler is used only for its looper and is replaced by a MessageHandler, so
		// all show calls run on that looper's thread.
		this.appHandler = new MessageHandler(appHandler.getLooper());
	}
	
	
	public void GPSDevicesState(int stat) {
		
	}

	public void ReadPosition(double Lat, double Lng, double Alt) {
		System.out.println(" Lat:"+Lat+"  Lng: "+Lng+"  Alt: "+Alt);
		// Relies on tv, which exists only after showGpsView has built the text group.
		show(" Lat:"+Lat+"  Lng: "+Lng+"  Alt: "+Alt);
	}

	public void closeDevices() {
		
	}
	
	public void run(){
		test_gps();
		showGpsView();
	}
	
	private void test_gps(){
		gpsManager = GPSManager.getInstance();
		gpsManager.setReadTime(60000);
		gpsManager.setGPSReadListener(this);
		gpsManager.start();
		//如果gpsManager管理的位置还是空
		if(gpsManager!=null&&gpsManager.isNull()){
			//检查用户的GPS设置并尝试初始化位置
			gpsManager.initLocationManager(checkGPS(),appHandler);
		}
	}
	private LocationManager checkGPS(){
		LocationManager lm = Settings.getInstance().getLocationManager();
		// With no LocationManager, the security settings screen is opened with request code 0, and
		// null is still returned to the caller.
		if(lm==null){
			
			Intent intent = new Intent(android.provider.Settings.ACTION_SECURITY_SETTINGS);
			mainApp.startActivityForResult(intent,0);
		}
		
		return lm;
	}
	private void showGpsView(){
		LinearLayout rootView = new LinearLayout(mainApp);
		rootView.setOrientation(LinearLayout.VERTICAL);
		// -2 matches Android's WRAP_CONTENT value, and this single params object is shared by
		// every button, scroll view and text view.
		ViewGroup.LayoutParams vparams = new ViewGroup.LayoutParams(WRAP_CONTENT,WRAP_CONTENT);
		
		rootView.addView(getButtonGoup(vparams));
		rootView.addView(getTextGoup(vparams));
		
		show(rootView);
	}
	
	private View getTextGoup(ViewGroup.LayoutParams vparams){
		ScrollView scrollView = new ScrollView(mainApp);
		scrollView.setLayoutParams(vparams);
		
		tv = new TextView(mainApp);
		tv.setLayoutParams(vparams);
		tv.setText("移动设备将得到变化的经纬度信息！");
		scrollView.addView(tv);
		
		return scrollView;
	}
	
	private View getButtonGoup(ViewGroup.LayoutParams vparams){
		ViewGroup btnGoup = new LinearLayout(mainApp);
		((LinearLayout)btnGoup).setOrientation(LinearLayout.HORIZONTAL);

		
		Button btnUpdate = new Button(mainApp);
		btnUpdate.setText("手动更新经纬度");
		btnUpdate.setLayoutParams(vparams);
		btnUpdate.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Checks GPS and sets up the location manager again on each press, and asks for an
				// update only when a position is then available.
				if(gpsManager!=null){
					LocationManager lm = checkGPS();
					gpsManager.initLocationManager(lm, appHandler);
					if(!gpsManager.isNull())
						gpsManager.updateLocation();
				}
			}
		});
		
		Button btnClear = new Button(mainApp);
		btnClear.setText("清空");
		btnClear.setLayoutParams(vparams);
		btnClear.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Sends null, which MessageHandler turns into clearing the text.
				show(null);
			}
		});
		
		Button btnQuit = new Button(mainApp);
		btnQuit.setText("退出");
		btnQuit.setLayoutParams(vparams);
		btnQuit.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(mainApp!=null){
					// Stops GPSManager before finishing the activity; gpsManager is assigned in
					// test_gps, which run calls before these buttons exist.
					gpsManager.exit();
					mainApp.quit();
				}
			}
		});
		
		btnGoup.addView(btnUpdate);
		btnGoup.addView(btnClear);
		btnGoup.addView(btnQuit);
		
		return btnGoup;
	}
	private void show(Object text){
		// Only obj is set, since MessageHandler reads nothing else; what keeps its default of 0.
		Message message = Message.obtain();
		message.obj=text;
		appHandler.sendMessage(message);
	}
}
