/*
 * Shows one shared loading dialog whose content view and animation frames are built once and
 * reused. popup creates the instance on first use, records the owner, shows the dialog and then
 * installs the custom view. The animation starts from the image's pre-draw callback, and
 * dismissDialog stops it again. exit recycles the frame bitmaps and drops the instance, so the
 * next popup rebuilds everything. When the user cancels, an MScreen owner receives a cancel-page
 * task and a CWebView owner stops loading.
 */
package com.brivarel.engine.render.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivarel.engine.base.IEvent;
import com.brivarel.engine.base.Task;
import com.brivarel.engine.render.control.CWebView;
import com.brivarel.engine.render.core.MScreen;
import com.brivarel.oobe.OOBE;
import com.brivarel.shop3135.entry.R;
import com.brivarel.util.File;
import com.brivarel.util.ImageUtil;
import com.brivarel.util.OOM;

/**
 * 加载提示框
 */

public class MProgressDialog extends ProgressDialog implements DialogInterface.OnCancelListener, ViewTreeObserver.OnPreDrawListener, DialogInterface.OnKeyListener {

	/**
	 * Asset folder whose files, in listing order, become the animation frames.
	 */
	private static String DIR = "loading";
	/**
	 * Shared instance; exit sets it back to null.
	 */
	private static MProgressDialog mProgress = null;
	//放在类中，当第二次加载时不会重新设置，第一次在getAnimImage()中设置
	private static AnimationDrawable anim = null;
	/**
	 * A slot stays null when its image failed to load twice.
	 */
	private static Bitmap[] bitmaps = null;
	private static View contentView = null;
	private static ImageView image = null;
	/**
	 * The most recent owner passed to popup; onCancel reads it.
	 */
	private Object mRoot;

	/**
	 * initBitmaps must run before getView, because getAnimImage reads bitmaps[0]. contentView is
	 * static, so each new instance replaces it.
	 */
	public MProgressDialog(Context context) {
		super(context, android.R.style.Theme_Dialog);
		setOnCancelListener(this);
		setOnKeyListener(this);
		initBitmaps();
		contentView = getView(context);
	}

	/**
	 * mRoot is updated even when the dialog is already showing, so a later cancel reaches the
	 * latest owner.
	 */
	public static void popup(Context context, Object root) {
		//首页启动不显示
		if (root != null && (root instanceof MScreen) && ((MScreen) root).getRootComponent() instanceof OOBE) {
			return;
		}
		if (mProgress == null) {
			mProgress = new MProgressDialog(context);
		}

		mProgress.mRoot = root;

		if (!mProgress.isShowing()) {
			if (image != null && anim != null) {
				// The animation is started from onPreDraw, once the image is about to be drawn,
				// rather than here.
				image.getViewTreeObserver().addOnPreDrawListener(mProgress);
			}
			
			mProgress.show();
	
			// show() installs the ProgressDialog's own layout, so the custom view is set
			// afterwards to replace it.
			mProgress.setContentView(contentView);
		}
		
		
	}

	/**
	 * On OutOfMemoryError it calls OOM.collectMemory and retries once, leaving that slot null if
	 * the retry also fails. An empty or missing folder leaves bitmaps unchanged.
	 */
	private void initBitmaps() {
		String[] iconList = File.listAssetsFile(DIR);
		if (iconList != null && iconList.length > 0) {
			bitmaps = new Bitmap[iconList.length];
			for (int i = 0; i < iconList.length; i++) {
				try {
					bitmaps[i] = ImageUtil.getBitmap(DIR + "/" + iconList[i]);
				} catch (OutOfMemoryError oom) {
					OOM.collectMemory();
					try {
						bitmaps[i] = ImageUtil.getBitmap(DIR + "/" + iconList[i]);
					} catch (OutOfMemoryError oom1) {
						OOM.collectMemory();
					}
				}
			}
		}

	}

	/**
	 * Stacks, top to bottom: a 20-pixel gap, the image, a 10-pixel gap, the message, and another
	 * 20-pixel gap.
	 */
	private View getView(Context context) {
		LinearLayout ll = (LinearLayout) View.inflate(context, R.layout.progress_dialog, null);
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.setBackgroundColor(-0x000001);

		ll.addView(getLine(context, 20));
		ll.addView(getAnimImage(context));
		ll.addView(getLine(context, 10));
		ll.addView(getText(context));
		ll.addView(getLine(context, 20));
		return ll;
	}

	/**
	 * The first frame is a static background behind a 94×87 pixel image. An animation is built
	 * only when there are two or more frames, skipping null ones, at 500 ms each; four frames, for
	 * example, loop every 2 seconds. With a single frame, anim stays null and popup adds no
	 * pre-draw listener.
	 */
	private View getAnimImage(Context context) {
		LinearLayout bg = new LinearLayout(context);
		bg.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		bg.setBackgroundDrawable(new BitmapDrawable(bitmaps[0]));
		image = new ImageView(context);	
		image.setLayoutParams(new ViewGroup.LayoutParams(94, 87));

		if (bitmaps.length > 1) {
			anim = new AnimationDrawable();

			for (int i = 0; i < bitmaps.length; i++) {
				if (bitmaps[i] != null) {
					anim.addFrame(new BitmapDrawable(bitmaps[i]), 500);
				}
			}

			image.setBackgroundDrawable(anim);
			anim.setOneShot(false);
		}
		bg.addView(image);
		return bg;
	}

	private View getText(Context context) {
		TextView tv = new TextView(context);
		tv.setGravity(Gravity.CENTER);
		tv.setTextColor(-0xcccccd);
		tv.setText("正在加载,请耐心等待!");
		return tv;
	}

	/**
	 * A blank 300-pixel-wide spacer.
	 */
	private View getLine(Context context, int height) {
		View lineView = new View(context);
		ViewGroup.LayoutParams layout = new ViewGroup.LayoutParams(300, height);
		lineView.setLayoutParams(layout);
		return lineView;
	}

	/**
	 * Keeps the instance and bitmaps for reuse. Stopping the animation lets the next onPreDraw
	 * restart it.
	 */
	public static void dismissDialog() {
		if (mProgress != null) {
			if (anim != null && anim.isRunning()) {
				anim.stop();
			}
			mProgress.dismiss();
		}
	}

	/**
	 * Already-recycled and null slots are skipped.
	 */
	public static void exit() {
		if (anim != null && anim.isRunning()) {
			anim.stop();
		}
		if (contentView != null) {
			contentView.destroyDrawingCache();
			contentView = null;
		}
		if (bitmaps != null) {
			for (int i = 0; i < bitmaps.length; i++) {
				if (bitmaps[i] == null || bitmaps[i].isRecycled()) {
					continue;
				}
				bitmaps[i].recycle();
				bitmaps[i] = null;
			}
			bitmaps = null;
		}

		mProgress = null;
	}

	/**
	 * Dismisses first, then tells the owner. Other owner types are only dismissed.
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		dismissDialog();
		if (mRoot != null) {
			if (mRoot instanceof MScreen) {
				((MScreen) mRoot).getRootComponent().getDocument().fireTask(new Task(this), IEvent.OP_CANCELPAGE);
			} else if (mRoot instanceof CWebView) {
				((CWebView) mRoot).stopLoading();
			}
		}
	}

	@Override
	public boolean onPreDraw() {
		if (anim != null && !anim.isRunning()) {
			anim.start();
		}
		return true;
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			return true;
		}
		return false;

	}
}
