/*
 * Shows a loading screen, drawn as a Component, in one of two modes chosen at construction. In
 * app-start mode it loads a cover, a shop icon, a backing image and the shop title and address,
 * and lays them out relative to the screen. It then starts a worker thread that initializes
 * storage, settings, timers, pages, favorites and services, posts progress text through
 * sendMessage and finally reports 0, -1 or -2 to the IOOBEImpl. In notification mode it loads a
 * cover and nine icon frames, and paint shows the next frame on each call. paint, sendMessage and
 * release lock this object, because the worker and drawing threads share the paint and the
 * bitmaps.
 */
package com.brivarel.oobe;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.KeyEvent;

import com.brivarel.application.favorites.FavoritesManager;
import com.brivarel.application.page.PageManager;
import com.brivarel.application.service.ServiceManager;
import com.brivarel.engine.base.TimerManager;
import com.brivarel.engine.render.core.Component;
import com.brivarel.engine.render.core.ScreenManager;
import com.brivarel.platform.Settings;
import com.brivarel.shop3135.entry.Main;
import com.brivarel.util.ImageUtil;
import com.brivarel.util.L;
import com.brivarel.util.OOM;
import com.brivarel.util.RMSManager;

public class OOBE extends Component implements Runnable {
	private final String TAG = "OOBE";
	/**
	 * Milliseconds the worker waits before it starts and after each progress message, so each
	 * message stays on screen at least this long.
	 */
	private final long sleep = 300;

	private boolean isAppStart;
	private String message;
	private int messageWidth;

	private Context mContext;

	private Bitmap cover;
	private Bitmap ShopIcon;
	private Bitmap ShopBack;
	private Bitmap[] Icons;
	private Paint mPaint;

	/**
	 * Screen size used for all layout. When it has to be measured here, it is forced to portrait
	 * and the status bar height is taken off.
	 */
	private int SW;
	private int SH;
	private int messageSize;
	private int TitleSize;
	private int InfoSize;
	private String ShopTitle;
	private String ShopInfo;
	private int ShopTitleX;
	private int ShopTitleY;
	private int ShopInfoX;
	private int ShopInfoY;
	private int ShopIconY;
	private int ShopIconX;
	private int TextY;
	private int TextX;
	private int IconY;
	private int IconX;
	/**
	 * Frame counter for the notification animation. Each paint in that mode increments it and
	 * selects the frame modulo 9.
	 */
	private int IconIndex;

	private IOOBEImpl main;

	public OOBE(Context pContext, IOOBEImpl pMain, boolean pIsAppStart) {
		SW = Settings.getScreenWidth();
		SH = Settings.getScreenHeight();
		int notifyH = 0;
		// When Settings has no size yet, the display size is read, swapped so that the width is
		// the shorter side, reduced by 25dp for the status bar and stored back. For example,
		// 1920x1080 at density 3 gives a width of 1080 and a height of 1920 - 75 = 1845.
		if (SW <= 0 || SH <= 0) {
			SW = Main.getInstance().getWindowManager().getDefaultDisplay().getWidth();
			SH = Main.getInstance().getWindowManager().getDefaultDisplay().getHeight();
			if (SW > SH) {
				int temp = SW;
				SW = SH;
				SH = temp;
			}
			notifyH = (int) (25 * Main.getInstance().getResources().getDisplayMetrics().density);
			SH = SH - notifyH;
			Settings.setScreenWidth(SW);
			Settings.setScreenHeight(SH);
		}

		mPaint = new Paint();
		mPaint.setAntiAlias(true);

		mContext = pContext;
		main = pMain;
		isAppStart = pIsAppStart;
		// ImageUtil must be initialized with the context before either start routine loads images.
		ImageUtil.init(pContext);
		if (pIsAppStart) {
			AppStart();
		} else {
			NotificationStart();
		}
	}

	private void NotificationStart() {
		Settings setting = Settings.getInstance();
		if (setting != null) {
			setting.generateHeaders();
		}
		// Sizes scale from a reference height of 854 pixels using integer division. A height of
		// 1845 gives 1845 * 24 / 854 = 51 pixels.
		messageSize = SH * 24 / 854;
		try {
			// Each image load is tried twice, and memory is collected after the first
			// OutOfMemoryError. A second failure leaves the field null.
			cover = ImageUtil.getBitmap("notification/loading.jpg");
		} catch (OutOfMemoryError e) {
			OOM.collectMemory();
			try {
				cover = ImageUtil.getBitmap("notification/loading.jpg");
			} catch (OutOfMemoryError e1) {
				OOM.collectMemory();
			}
		}

		if (cover != null) {
			try {
				// The cover is stretched to the full computed screen size so that paint can draw
				// it at the origin.
				cover = ImageUtil.resize(cover, SW, SH);
			} catch (OutOfMemoryError e) {
				OOM.collectMemory();
				try {
					cover = ImageUtil.resize(cover, SW, SH);
				} catch (OutOfMemoryError e1) {
					OOM.collectMemory();
				}
			}
		}

		// Loads the nine frames lazyload/f01.png through lazyload/f09.png.
		Icons = new Bitmap[9];
		for (int i = 0; i < Icons.length; i++) {
			try {
				Icons[i] = ImageUtil.getBitmap("lazyload/f0" + (i + 1) + ".png");
			} catch (OutOfMemoryError e) {
				OOM.collectMemory();
				try {
					Icons[i] = ImageUtil.getBitmap("lazyload/f0" + (i + 1) + ".png");
				} catch (OutOfMemoryError e1) {
					OOM.collectMemory();
				}
			}
		}

		// Centres the frames horizontally using the first frame's width and places them a quarter
		// of the way down the screen.
		IconX = (SW - Icons[0].getWidth()) >> 1;
		IconY = SH >> 2;

		mPaint.setTextSize(messageSize);
		mPaint.setColor(0xff333333);
		ShopInfo = "页面加载中...";
		// The text is measured at the message size and colour set just above. In notification mode
		// nothing changes the paint afterwards, so every paint draws the text with the same
		// settings.
		TextX = (int) (SW - mPaint.measureText(ShopInfo)) >> 1;
		TextY = SH * 2 / 5;

	}

	private void AppStart() {
		// On a screen 854 pixels tall this gives a title size of 34 and both info and message
		// sizes of 20.
		TitleSize = SH * 34 / 854;
		InfoSize = SH * 20 / 854;
		messageSize = SH * 20 / 854;
		try {
			cover = ImageUtil.getBitmap("oobe.png");
		} catch (OutOfMemoryError e) {
			OOM.collectMemory();
			try {
				cover = ImageUtil.getBitmap("oobe.png");
			} catch (OutOfMemoryError e1) {
				OOM.collectMemory();
			}
		}

		if (cover != null) {
			try {
				cover = ImageUtil.resize(cover, SW, SH);
			} catch (OutOfMemoryError e) {
				OOM.collectMemory();
				try {
					cover = ImageUtil.resize(cover, SW, SH);
				} catch (OutOfMemoryError e1) {
					OOM.collectMemory();
				}
			}
		}

		try {
			ShopIcon = ImageUtil.getBitmap("storeImage.png");
		} catch (OutOfMemoryError e) {
			OOM.collectMemory();
			try {
				ShopIcon = ImageUtil.getBitmap("storeImage.png");
			} catch (OutOfMemoryError e1) {
				OOM.collectMemory();
			}
		}

		try {
			ShopBack = ImageUtil.getBitmap("oobe_shop_back.png");
		} catch (OutOfMemoryError e) {
			OOM.collectMemory();
            try{
                ShopBack = ImageUtil.getBitmap("oobe_shop_back.png");
            }catch (OutOfMemoryError e1){
                OOM.collectMemory();
            }

        }

        // The x positions are computed only when the icon or text exists and otherwise stay 0.
        // Drawing checks for null as well.
        if (ShopIcon != null) {
        	ShopIconX = (SW - ShopIcon.getWidth()) / 2;
        }
        ShopIconY = SH * 200 / 854;

        ShopTitle = Settings.shopTitle;

        mPaint.setTextSize(TitleSize);
        if (ShopTitle != null) {
        	ShopTitleX = (int) (SW - mPaint.measureText(ShopTitle)) / 2;
        }
        ShopTitleY = SH * 430 / 854;

        ShopInfo = Settings.shopAdd;

        mPaint.setTextSize(InfoSize);
        if(ShopInfo != null){
        	ShopInfoX = (int) (SW - mPaint.measureText(ShopInfo)) / 2;
        }
        ShopInfoY = SH * 517 / 854;

        // 启动工作线程
        Thread t = new Thread(this);
        // The worker starts only after every field and position has been set, because it runs
        // sendMessage, which uses mPaint, alongside paint.
        t.start();

    }

    @Override
    public synchronized void paint(Canvas canvas) {

        if (cover != null) {
        	canvas.drawBitmap(cover, 0, 0, mPaint);
        }

        if (isAppStart) {
            drawAppStart(canvas);
        } else {
            drawNotificationStart(canvas);
        }
    }

    private void drawNotificationStart(Canvas canvas) {
        // Each paint advances one frame, so the animation speed follows the repaint rate.
        if (Icons[IconIndex % 9] != null) {
            canvas.drawBitmap(Icons[IconIndex % 9], IconX, IconY, mPaint);
        }
        IconIndex++;

        canvas.drawText(ShopInfo, TextX, TextY, mPaint);
    }

    /**
     * Draw Logo Interface
     *
     * @param canvas canvas
     */
    private void drawAppStart(Canvas canvas) {
        if (message != null) {
        	mPaint.setTextSize(messageSize);
            mPaint.setColor(0xff333333);
            // Centred with the width measured in sendMessage, four fifths of the way down the
            // screen.
            canvas.drawText(message, (SW - messageWidth) / 2, (SH * 4 / 5), mPaint);
        }
        if (ShopIcon != null) {
            if (ShopBack != null) {
                // The backing image is drawn 23 pixels up and to the left of the icon so that it
                // frames the icon.
                canvas.drawBitmap(ShopBack, ShopIconX - 23, ShopIconY - 23, null);
            }
            canvas.drawBitmap(ShopIcon, ShopIconX, ShopIconY, null);
        }
        // A title or address holding the literal text "null" is treated as absent and not drawn.
        if (ShopTitle != null && !ShopTitle.equals("null")) {
            mPaint.setTextSize(TitleSize);
            mPaint.setColor(0xff333333);
            canvas.drawText(ShopTitle, ShopTitleX, ShopTitleY, mPaint);
        }
        if (ShopInfo != null && !ShopInfo.equals("null")) {
            mPaint.setTextSize(InfoSize);
            mPaint.setColor(0xff663300);
            canvas.drawText(ShopInfo, ShopInfoX, ShopInfoY, mPaint);
        }
    }

    public void run() {
        // Only app-start mode does any loading. In notification mode the thread is never started,
        // so loadComplete is not called from here.
        if (isAppStart) {
            try {
                Thread.sleep(sleep);
            } catch (Exception ex) {
            }
            // Result codes: 0 means initialized with the network available, -2 means initialized
            // without a network, and -1 means an exception stopped initialization.
            int result = 0;
            try {
                // Each message is shown for at least sleep milliseconds before the next steps run,
                // because sendMessage sleeps after setting the text.
                sendMessage("初始化... ");
                RMSManager.init();
                Settings.init(mContext);
                TimerManager.init();

                sendMessage("初始化核心模块...");
                PageManager.init();
                FavoritesManager.init();
                ServiceManager.getInstance(mContext);

                sendMessage("初始化网络...");

                if (Settings.getInstance().checkNetworkInfo()) {
                    result = 0;
                } else {
                    result = -2;
                }

            } catch (Exception ex) {
                if (L.DEBUG) {
                    L.d("MainActivity", "load fail : " + ex.toString());
                }
                result = -1;
            }
            // Called on the worker thread, not the UI thread, whether loading succeeded or failed.
            main.loadComplete(result);
        }

    }

    /**
     * Intended for the worker thread. The sleep runs outside the lock, so paint is not held up
     * while the message is on screen.
     */
    public void sendMessage(String pMessage) {
        if (L.DEBUG) {
            L.d(TAG, "Receive Message : " + pMessage);
        }

        // paint takes the same lock, so it never draws with the message's text size
        synchronized (this) {
            message = pMessage;
            mPaint.setTextSize(messageSize);
            messageWidth = (int) mPaint.measureText(message);
        }
        try {
            Thread.sleep(sleep);
        } catch (Exception ex) {
        }
    }

	@Override
	public boolean onKey(int pSource, int pKeyCode) {
		// Only the back key is consumed. Any other key returns false, which leaves it unhandled by
		// this screen.
		boolean returnValue = false;
		switch (pKeyCode) {
		// Back exits the screen manager and posts EXIT_PROGRAM with this screen as its argument.
		case KeyEvent.KEYCODE_BACK:
			ScreenManager.exit();
			ScreenManager.postMessage(ScreenManager.EXIT_PROGRAM, this);
			returnValue = true;
			break;
		}
		return returnValue;
	}

	/**
	 * Recycles every bitmap this screen holds. It waits for a paint that is under way, because both
	 * hold this screen's lock. A later paint draws none of the pictures, and on a notification start
	 * it throws, because Icons becomes null.
	 */
	public synchronized void release() {
		if (L.DEBUG) {
			L.d(TAG, "release OOBE");
		}
		if (cover != null) {
			cover.recycle();
			cover = null;
		}
		if (ShopIcon != null) {
			ShopIcon.recycle();
			ShopIcon = null;
		}
		if (ShopBack != null) {
			ShopBack.recycle();
			ShopBack = null;
		}
		if (Icons != null) {
			for (int i = 0; i < Icons.length; i++) {
				Bitmap bmp = Icons[i];
				if (bmp != null) {
					bmp.recycle();
					Icons[i] = null;
				}
			}
			Icons = null;
		}

	}
}
