/*
 * Builds a vertical settings screen with a title image and three rows: a spinner for cache size, a
 * button that clears the cache, and a spinner for font size, with pairs of two-pixel lines between
 * the rows. The constructor only loads the background, button and spinner images, retrying each
 * load once after freeing memory; init() must be called afterwards to add the child views. Spinner
 * choices are written straight into Settings, the clear button calls IOManager, and the back key
 * saves the user settings before ScreenManager.goBack(). Touch events swap the control backgrounds
 * between normal and active images, and all feedback is posted to ScreenManager as toast messages.
 */
package com.brivarel.engine.render.control;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.brivarel.engine.io.IOManager;
import com.brivarel.engine.render.core.ScreenManager;
import com.brivarel.platform.Settings;
import com.brivarel.shop3135.entry.R;
import com.brivarel.util.Font;
import com.brivarel.util.ImageUtil;
import com.brivarel.util.OOM;

/**
 * 设置界面
 */
public class SettingScreen extends LinearLayout implements View.OnClickListener,
		AdapterView.OnItemSelectedListener, View.OnTouchListener {

	// 按钮图片
	private Bitmap buttonBg, buttonBgActive;

	// 下拉框图片
	private Bitmap selectBg, selectBgActive;

	// 临时数据
	private static final String TMP_CACHE_TITLE = "请选择缓存大小";
	private static final String TMP_FONT_TITLE = "请选择字体大小";
	private static final String TMP_CACHE = "缓存空间";
	private static final String TMP_FONT = "字体大小";
	private static final String TMP_CLEAR = "全部清空";
	private static final String TMP_CLEARTITLE = "清除缓存";
	private Context mContext = null;
	/**
	 * CACHE, CLEAR and FONT are set as view ids so the shared listener methods can tell which
	 * control fired; they must stay distinct from each other.
	 */
	private static final int CACHE = 0;
	private static final int CLEAR = 1;
	private static final int FONT = 2;
	/**
	 * One 170 by 60 pixel params instance is reused for the right-hand control of every row.
	 */
	TableRow.LayoutParams lp;
	/**
	 * Set only around the clearCache call in onClick; onKeyUp reads it to refuse leaving the
	 * screen.
	 */
	private boolean isCleaning;

	/**
	 * 构造函数
	 */
	public SettingScreen(Context context) {
		super(context);
		mContext = context;
		// Taking focus lets key events such as back reach onKeyUp.
		this.setFocusable(true);
		this.setFocusableInTouchMode(true);
		this.requestFocus();
		this.setOrientation(LinearLayout.VERTICAL);

		Bitmap bg = null;
		// Every image load follows this pattern: on OutOfMemoryError free memory and retry once;
		// if the retry also fails the value stays null, and each use checks for null and keeps the
		// default background instead.
		try {
			bg = ImageUtil.getBitmap("view_bg.jpg");
		} catch (OutOfMemoryError outOfMemoryError) {
			OOM.collectMemory();
			try {
				bg = ImageUtil.getBitmap("view_bg.jpg");
			} catch (OutOfMemoryError error) {
				OOM.collectMemory();
			}
		}
		if (bg != null) {
			BitmapDrawable bitmap = new BitmapDrawable(bg);
			// Repeating in both directions lets a small image fill the whole screen.
			bitmap
					.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
			bitmap.setDither(true);
			this.setBackgroundDrawable(bitmap);
		}

		try {
			buttonBg = ImageUtil.getBitmap("settingScreen/button_bg.png");
		} catch (OutOfMemoryError outOfMemoryError) {
			OOM.collectMemory();
			try {
				buttonBg = ImageUtil.getBitmap("settingScreen/button_bg.png");
			} catch (OutOfMemoryError error) {
				OOM.collectMemory();
			}
		}

		try {
			buttonBgActive = ImageUtil
					.getBitmap("settingScreen/button_bg_active.png");
		} catch (OutOfMemoryError outOfMemoryError) {
			OOM.collectMemory();
			try {
				buttonBgActive = ImageUtil
						.getBitmap("settingScreen/button_bg_active.png");
			} catch (OutOfMemoryError error) {
				OOM.collectMemory();
			}
		}

		try {
			selectBg = ImageUtil.getBitmap("settingScreen/select_bg.png");
		} catch (OutOfMemoryError outOfMemoryError) {
			OOM.collectMemory();
			try {
				selectBg = ImageUtil.getBitmap("settingScreen/select_bg.png");
			} catch (OutOfMemoryError error) {
				OOM.collectMemory();
			}
		}

		try {
			selectBgActive = ImageUtil
					.getBitmap("settingScreen/select_bg_active.png");
		} catch (OutOfMemoryError outOfMemoryError) {
			OOM.collectMemory();
			try {
				selectBgActive = ImageUtil
						.getBitmap("settingScreen/select_bg_active.png");
			} catch (OutOfMemoryError error) {
				OOM.collectMemory();
			}
		}

		lp = new TableRow.LayoutParams(170, 60);

	}

	/**
	 * 初始化函数
	 */
	public boolean init() {
		// The order of addView calls is the vertical order on screen; each separator is a grey
		// line followed by a white one.
		addView(getTitle());
		addView(createCacheView());

		addView(getLine(0xffcacaca));
		addView(getLine(0xffffffff));
		addView(createCacheClearView());

		addView(getLine(0xffcacaca));
		addView(getLine(0xffffffff));
		addView(createFontView());

		return true;
	}

	/**
	 * 获取标题栏
	 */
	private View getTitle() {
		ImageView image = new ImageView(mContext);

		Bitmap bitmap = null;
		try {
			bitmap = ImageUtil.getBitmap("settingScreen/tit.png");
		} catch (OutOfMemoryError outOfMemoryError) {
			OOM.collectMemory();
			try {
				bitmap = ImageUtil.getBitmap("settingScreen/tit.png");
			} catch (OutOfMemoryError error) {
				OOM.collectMemory();
			}
		}
		if (bitmap != null) {
			try {
				// Scales the title to screen width while keeping the aspect ratio, e.g. a 480x60
				// image on a 720-wide screen becomes 720x90, since 60 * (720 / 480.0) = 90; the
				// double cast keeps the ratio from truncating to an integer.
				bitmap = ImageUtil.resize(bitmap, Settings.getScreenWidth(),
						(int) (bitmap.getHeight() * (Settings
								.getScreenWidth() / (double) bitmap.getWidth())));
			} catch (OutOfMemoryError outOfMemoryError) {
				OOM.collectMemory();
				try {
					bitmap = ImageUtil.resize(bitmap,
							Settings.getScreenWidth(), (int) (bitmap
									.getHeight() * (Settings
									.getScreenWidth() / (double) bitmap
									.getWidth())));
				} catch (OutOfMemoryError error) {
					OOM.collectMemory();
				}
			}
			// If both resize attempts fail, the original unscaled bitmap is shown at its own size.
			image.setImageBitmap(bitmap);
			LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
					bitmap.getWidth(), bitmap.getHeight());
			image.setLayoutParams(llp);
		}

		return image;
	}

	/**
	 * 创建缓存设置界面
	 */
	private View createCacheView() {
		TableLayout table = new TableLayout(mContext);
		table.setPadding(10, 10, 10, 10);
		table.setStretchAllColumns(true);
		TableRow rowOne = new TableRow(mContext);
		rowOne.addView(getText(TMP_CACHE, 0xFF000000, 0, 20,
				Gravity.LEFT));
		// The stored Settings.cacheIndex becomes the initial choice; getSelect clamps it if out of
		// range.
		View select = getSelect(R.array.caches, Settings.cacheIndex,
				TMP_CACHE_TITLE);
		// The id links this spinner to the CACHE branches of onItemSelected and onTouch.
		select.setId(CACHE);
		rowOne.addView(select, lp);
		table.addView(rowOne);
		return table;
	}

	/**
	 * 创建清除缓存界面
	 */
	private View createCacheClearView() {
		TableLayout table = new TableLayout(mContext);
		table.setPadding(10, 10, 10, 10);
		table.setStretchAllColumns(true);
		TableRow rowOne = new TableRow(mContext);
		rowOne.addView(getText(TMP_CLEARTITLE, 0xFF000000, 0, 20,
				Gravity.LEFT));
		View button = getButton(TMP_CLEAR, 0xFF515151);
		button.setId(CLEAR);
		rowOne.addView(button, lp);
		table.addView(rowOne);
		return table;
	}

	/**
	 * 创建字体设置界面
	 */
	private View createFontView() {
		TableLayout table = new TableLayout(mContext);
		table.setPadding(10, 10, 10, 10);
		table.setStretchAllColumns(true);
		TableRow rowOne = new TableRow(mContext);
		rowOne.addView(getText(TMP_FONT, 0xFF000000, 0, 20,
				Gravity.LEFT));
		View select = getSelect(R.array.fonts, Settings.fontIndex,
				TMP_FONT_TITLE);
		select.setId(FONT);
		rowOne.addView(select, lp);
		table.addView(rowOne);
		return table;
	}

	/**
	 * 获取文字
	 */
	private View getText(String text, int fontColor, int backgroudColor,
			int fontSize, int align) {
		TextView textView = new TextView(mContext);
		textView.setText(text);
		textView.setTextColor(fontColor);
		textView.setBackgroundColor(backgroudColor);
		// The single-argument setTextSize takes scaled pixel (sp) units.
		textView.setTextSize(fontSize);
		textView.setGravity(align);
		return textView;
	}

	/**
	 * 获取按钮
	 */
	private View getButton(String text, int fontColor) {
		Button button = new Button(mContext);
		button.setText(text);
		button.setTextSize(16);
		button.setTextColor(fontColor);
		if (buttonBg != null) {
			button.setBackgroundDrawable(new BitmapDrawable(buttonBg));
		}
		// Both listeners are attached; onTouch returns false, so the click still reaches onClick
		// after the background swap.
		button.setOnClickListener(this);
		button.setOnTouchListener(this);
		button.setGravity(Gravity.CENTER);
		return button;
	}

	/**
	 * 获取下拉框
	 */
	private View getSelect(int textArrayResId, int select, String title) {
		Spinner spinner = new Spinner(mContext);
		spinner.setPrompt(title);
		if (selectBg != null) {
			spinner.setBackgroundDrawable(new BitmapDrawable(selectBg));
		}
		ArrayAdapter<CharSequence> adapter = ArrayAdapter
				.createFromResource(
						mContext,
						textArrayResId,
						android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(R.layout.theme_spinner);
		// The listener is set here, so onItemSelected is the only place a chosen item is stored
		// into Settings.
		spinner.setOnItemSelectedListener(this);
		spinner.setOnTouchListener(this);
		spinner.setAdapter(adapter);
		// With an empty adapter no selection is made; otherwise an index of -1 or 7 with four
		// items both select index 3.
		if (adapter.getCount() > 0) {
			// 超出范围时选中最后一项
			spinner
					.setSelection(
							select < 0 || select >= adapter.getCount() ? adapter
									.getCount() - 1
									: select, true);
		}
		return spinner;
	}

	/**
	 * 获取分割线
	 */
	private View getLine(int color) {
		View lineView = new View(mContext);
		LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, 2);
		lineView.setLayoutParams(layout);
		lineView.setBackgroundColor(color);
		return lineView;
	}

	/**
	 * 清除缓存
	 */
	public void onClick(View v) {
		// Only the clear button is handled; spinners report through onItemSelected instead.
		if (v.getId() == CLEAR) {
			if (IOManager.getInstance() != null) {
				// clearCache runs synchronously on the calling thread, with the flag raised for
				// its duration and lowered afterwards.
				isCleaning = true;
				// A true result shows the success toast, false the failure toast; a null IOManager
				// shows the nothing-to-clear toast.
				if (IOManager.getInstance().clearCache()) {
					showToast("记录清空成功!");
				} else {
					showToast("记录清空失败!");
				}
				isCleaning = false;
			} else {
				showToast("无内容可清空!");
			}
		}
	}

	/**
	 * 自定义下拉框项点击事件
	 */
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long itemId) {
		// The cast relies on the item view being a TextView, as simple_spinner_item provides; the
		// text is recoloured dark grey.
		TextView text = (TextView) view;
		text.setTextColor(0xff333333);
		int id = parent.getId();
		String t = parent.getItemAtPosition(position).toString();
		if (id == CACHE) {
			saveCache(position, t);
		} else if (id == FONT) {
			saveFont(position, t);
		}
	}

	/**
	 * 保存缓存
	 */
	private void saveCache(int position, String text) {
		// The last character is treated as a unit suffix, so text such as "20M" parses to 20; any
		// parse failure, including an empty string, is swallowed and leaves the default of 10.
		int max = text.length();
		int m = 10;
		try {
			m = Integer.parseInt(text.substring(0, max - 1));// MB
		} catch (Exception e) {

		}
		Settings.cacheIndex = position;
		// Shifting left by 20 turns megabytes into bytes, e.g. 20 << 20 = 20,971,520; values of
		// 2048 or more exceed int range.
		Settings.setMaxCacheSize(m << 20);
		showToast("缓存变为：" + text);
	}

	/**
	 * 保存字体
	 */
	private void saveFont(int position, String text) {
		// Position 1 gives normal, 2 gives large, and 0 or any other position falls back to small.
		int f = Font.FONT_SIZE_SMALL;
		switch (position) {
		case 1:
			f = Font.FONT_SIZE_NORMAL;
			break;
		case 2:
			f = Font.FONT_SIZE_LARGE;
			break;
		}
		// The position is kept so createFontView can restore the same choice next time.
		Settings.fontIndex = position;
		Settings.setCustomerFontSize(f);
		showToast("字体变为:" + text);
	}

	/**
	 * Nothing is saved when the selection is cleared.
	 */
	public void onNothingSelected(AdapterView<?> parent) {

	}

	/**
	 * 按键监听函数
	 */
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The back key is always consumed here, so it never reaches the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isCleaning) {
				showToast("请等待,正在清理数据...");
			} else {
				// Settings are persisted before leaving, so changes made on this screen are
				// written only on exit through the back key.
				Settings.saveUserSettings();
				showToast("保存成功!");
				ScreenManager.goBack();
			}
			return true;
		}
		// Other keys keep the default LinearLayout behaviour.
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * 按钮触摸事件
	 */
	public boolean onTouch(View v, MotionEvent event) {

		if (v.getId() == CLEAR) {

			// Press shows the active image and release restores the normal one; other actions
			// leave the background unchanged.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				if (buttonBgActive != null) {
					v.setBackgroundDrawable(new BitmapDrawable(buttonBgActive));
				}
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				if (buttonBg != null) {
					v.setBackgroundDrawable(new BitmapDrawable(buttonBg));
				}
			}
		} else if (v.getId() == CACHE || v.getId() == FONT) {

			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				if (selectBgActive != null) {
					v.setBackgroundDrawable(new BitmapDrawable(selectBgActive));
				}
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				if (selectBg != null) {
					v.setBackgroundDrawable(new BitmapDrawable(selectBg));
				}
			}
		}
		// Returning false lets the view continue its own handling, so clicks and spinner dropdowns
		// still work.
		return false;
	}

	private void showToast(String text) {
		// Feedback goes through ScreenManager as a POPUP_TOAST message rather than being shown
		// directly by this view.
		ScreenManager.postMessage(ScreenManager.POPUP_TOAST, text);
	}
}
