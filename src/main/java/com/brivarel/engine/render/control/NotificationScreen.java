/*
 * Builds the screen shown when the app is opened from a notification, driven by the extras of the
 * newest intent. For a page notification, it routes the URL into the app's page loading. For a
 * message notification, it builds a view with a title image, HTML text and a bottom icon. init
 * returns true only in the message case, where this view has content to show. Each bitmap load
 * retries once after OOM.collectMemory on OutOfMemoryError and stays null if the retry also fails.
 * The back key returns to the current app screen unless its root is OOBE, otherwise it finishes
 * the activity.
 */
package com.brivarel.engine.render.control;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivarel.application.page.PageManager;
import com.brivarel.engine.render.core.MScreen;
import com.brivarel.engine.render.core.ScreenManager;
import com.brivarel.oobe.OOBE;
import com.brivarel.platform.Settings;
import com.brivarel.shop3135.entry.Main;
import com.brivarel.util.ImageUtil;
import com.brivarel.util.NotificationUtil;
import com.brivarel.util.OOM;

public class NotificationScreen extends RelativeLayout implements View.OnKeyListener{

	
	/**
	 * FILL_PARENT has the same value as MATCH_PARENT.
	 */
	protected final int MATCH_PARENT = LinearLayout.LayoutParams.FILL_PARENT;
	protected final int WRAP_CONTENT = LinearLayout.LayoutParams.WRAP_CONTENT;
	private Context context;
	
	public NotificationScreen(Context context) {
		super(context);
		this.context = context;
		setFocusable(true);
		setFocusableInTouchMode(true);
		requestFocus();
		setOnKeyListener(this);

		Bitmap bg = null;
		try {
			bg = ImageUtil.getBitmap("view_bg.jpg");
		}catch(OutOfMemoryError e) {
			OOM.collectMemory();
			try {
				bg = ImageUtil.getBitmap("view_bg.jpg");
			}catch(OutOfMemoryError e1) {
				OOM.collectMemory();
			}
		}
		// When both load attempts fail, a solid background color is used instead of the tiled
		// image.
		if (bg != null) {
			BitmapDrawable bitmap = new BitmapDrawable(bg);
			bitmap.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
			bitmap.setDither(true);
			setBackgroundDrawable(bitmap);
		} else {
			setBackgroundColor(0xffeffaff);
		}
	}

	public boolean init(Main main) {
		Intent intent = null;
		// An intent delivered later is preferred over the launching intent.
		if (main.getNewIntent() != null){
			intent = main.getNewIntent();
		} else {
			intent = main.getIntent();
		}
		Bundle mBundle = intent.getExtras();
		// Without extras nothing is built and init reports false.
		if (mBundle == null){
			return false;
		}
		int type = mBundle.getInt("type");
		switch (type){
			case NotificationUtil.PAGE:{
				String url = mBundle.getString("url");
				// If OOBE is already loaded, the page is loaded directly; otherwise main.load runs
				// first, the page is loaded with both flags false, and the handler is sent
				// CREATE_MSCREEN.
				if (main.getOOBELoaded()){
					PageManager.getInstance().load(url, "GET", null, true, true);
				} else {
					main.load();
					PageManager.getInstance().load(url, "GET", null, false, false);
					Message msg = new Message();
					msg.what = ScreenManager.CREATE_MSCREEN;
					main.getHandler().sendMessage(msg);
				}
				break;
			}
			case NotificationUtil.MESSAGE:{
				LinearLayout linear = new LinearLayout(main);
				linear.setOrientation(LinearLayout.VERTICAL);
				createTitle(linear);
				String message = mBundle.getString("message");
				createTextView(message,linear);
				// The text column is pinned to the top and the icon row to the bottom of this
				// layout.
				LayoutParams linearLp = new LayoutParams(MATCH_PARENT,WRAP_CONTENT);
				linearLp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				addView(linear,linearLp);
				
				RelativeLayout relative = new RelativeLayout(main);
				addContentImage(relative);
				LayoutParams relativeLp = new LayoutParams(MATCH_PARENT,WRAP_CONTENT);
				relativeLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				addView(relative,relativeLp);
				return true;
			}
		}
		
		
		
		return false;
	}
	
	
	private void createTitle(ViewGroup v) {
		ImageView mImageView = new ImageView(context);
		Bitmap titlebg = null;
		try {
			titlebg = ImageUtil.getBitmap("notification/tit.jpg");
		}catch(OutOfMemoryError e){
			OOM.collectMemory();
			try {
				titlebg = ImageUtil.getBitmap("notification/tit.jpg");
			}catch(OutOfMemoryError e1) {
				OOM.collectMemory();
			}
		}
		if (titlebg != null) {
			try {
				// Scales to screen width while keeping the aspect ratio, e.g. 600x100 on a 480
				// screen gives 480x80; if both resizes fail, the unscaled bitmap is kept.
				titlebg = ImageUtil.resize(titlebg, Settings.getScreenWidth(), 
						(int)(titlebg.getHeight() * ((double)Settings.getScreenWidth() / (double)titlebg.getWidth())));
			}catch(OutOfMemoryError e) {
				OOM.collectMemory();
				try {
					titlebg = ImageUtil.resize(titlebg, Settings.getScreenWidth(), 
							(int)(titlebg.getHeight() * ((double)Settings.getScreenWidth() / (double)titlebg.getWidth())));
				}catch(OutOfMemoryError e1) {
					OOM.collectMemory();
				}
			}
			mImageView.setImageBitmap(titlebg);
		} else {
			mImageView.setBackgroundColor(0xff000000);
		}
		v.addView(mImageView);
		// Adds a 20-pixel spacer below the title.
		v.addView(getLine(20));
	}
	
	private void createTextView(String text , ViewGroup v) {
		TextView mTextView = new TextView(context);
		// Two ideographic spaces indent the first line; the text is parsed as HTML and
		// LinkMovementMethod makes its links clickable.
		mTextView.setText(Html.fromHtml("　　" + text));
		mTextView.setMovementMethod(LinkMovementMethod.getInstance());
		mTextView.setGravity(Gravity.LEFT);
		mTextView.setLayoutParams(new LayoutParams(MATCH_PARENT,WRAP_CONTENT));
		v.addView(mTextView);
	}
	
	private void addContentImage(ViewGroup v) {
		Bitmap image = null;
		try {
			image = ImageUtil.getBitmap("notification/bottom_icon.png");
		}catch (OutOfMemoryError e) {
			OOM.collectMemory();
			try {
				image = ImageUtil.getBitmap("notification/bottom_icon.png");
			}catch (OutOfMemoryError e1) {
				OOM.collectMemory();
			}
		}
		if (image != null) {
			ImageView imageView = new ImageView(context);
			imageView.setImageBitmap(image);
			imageView.setPadding(5, 5, 5, 5);
			android.widget.RelativeLayout.LayoutParams lp = new android.widget.RelativeLayout.LayoutParams(WRAP_CONTENT,WRAP_CONTENT);
			// The icon sits at the right of the bottom row with 5 pixels of padding.
			lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			v.addView(imageView,lp);
		}
	}
	
	private View getLine(int height) {
		View lineView = new View(context);
		LayoutParams layout = new LayoutParams(WRAP_CONTENT, height);
		lineView.setLayoutParams(layout);
		return lineView;
	}

	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Only the release of the back key does anything, yet every key returns true and is
		// consumed.
		if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK){
			if (ScreenManager.getCurrent() != null) {
				MScreen ms = (MScreen) ScreenManager.getCurrent();
				// Shows the current screen again unless there is none or its root is OOBE, in
				// which case the activity finishes.
				if (!(ms.getRootComponent() instanceof OOBE)){
					ScreenManager.getMainApp().setContentView(ScreenManager.getCurrent());
					return true;
				}
			} 
			ScreenManager.getMainApp().finish();
		}
		return true;
	}
}
