/*
 * Draws a countdown as a row or a column of time slots, each a background bitmap with its number
 * on top, after a clock or day block at the start. init loads three bitmaps, takes the time array
 * from the document node, measures slot sizes from the style's font, then sizes the content and
 * scales the bitmaps to the layout. refresh and updateCurTime swap in a new time array and
 * recompute validLenght, which decides which slots onDraw paints. The CountDOM type chooses a
 * vertical or horizontal layout and whether seconds are shown.
 */
package com.brivarel.engine.render.control;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.brivarel.engine.parser.attribute.Attribute;
import com.brivarel.engine.parser.attribute.dom.CountDOM;
import com.brivarel.engine.parser.node.CWebCount;
import com.brivarel.engine.render.core.Command;
import com.brivarel.engine.render.core.Component;
import com.brivarel.platform.Settings;
import com.brivarel.util.Font;
import com.brivarel.util.ImageUtil;
import com.brivarel.util.L;
import com.brivarel.util.OOM;

/**
 * 构建w:count元素
 * 
 */

public class CWebCountDisplay extends Component {
	private Bitmap countDownClock; // 时钟图标
	private Bitmap countDownBg; // 数字背景
	private Bitmap dayBg;// 天背景
	/**
	 * onDraw writes 0 into any entry of this array that holds -3 before drawing it.
	 */
	private int[] curTime; // 当前显示的时间，curTime[3]到curTime[0]顺次为天时分秒
	private CWebCount mCWebElement; // 文档结点
	private CountDOM mDom;
	private int realWidth;// 真实宽度
	private int realHeight;// 真实高度
	private int minWidth;// 数字宽度
	private int minHeight;// 数字高度
	private int minVerticalHeight;// 竖排模式下每一块的最小高度
	private Font mFont;
	private int dayWidth;
	private int dayX;// 天数的x坐标
	/**
	 * Number of slots to show: 1 with no time array, otherwise 3 or 4, one less for the simple
	 * types; read by initRealSize and onDraw.
	 */
	private int validLenght = 1;// 有效显示长度

	/**
	 * Unit suffixes indexed like curTime, so TIMES[i] labels curTime[i].
	 */
	private static final String[] TIMES = { "秒", "分", "时", "天" };

	/**
	 * Each bitmap load is tried twice, with OOM.collectMemory after an OutOfMemoryError; if both
	 * tries fail the field stays null.
	 */
	@Override
	public boolean init() {
		L.i("countDown", "init");
		mDom = (CountDOM) mDocument.getDOM();

		mCWebElement = (CWebCount) mDocument;
		try {
			countDownClock = ImageUtil.getBitmap("countdown/countdown_clock.png");
		} catch (OutOfMemoryError e) {
			OOM.collectMemory();
			try {
				countDownClock = ImageUtil
						.getBitmap("countdown/countdown_clock.png");
			} catch (OutOfMemoryError ee) {
				OOM.collectMemory();
			}
		}
		try {
			countDownBg = ImageUtil.getBitmap("countdown/countdown_bg.png");
		} catch (OutOfMemoryError e) {
			OOM.collectMemory();
			try {
				countDownBg = ImageUtil.getBitmap("countdown/countdown_bg.png");
			} catch (OutOfMemoryError ee) {
				OOM.collectMemory();
			}
		}

		try {
			dayBg = ImageUtil.getBitmap("countdown/dayBg.png");
		} catch (OutOfMemoryError e) {
			OOM.collectMemory();
			try {
				dayBg = ImageUtil.getBitmap("countdown/dayBg.png");
			} catch (OutOfMemoryError ee) {
				OOM.collectMemory();
			}
		}

		// Must run before initRealSize, which returns early while curTime is null and reads the
		// validLenght set here.
		updateCurTime(mCWebElement.getCurTimes(), false);
		mFont = new Font();
		mFont.set(mStyle);
		mFont.bind(getPaint());
		// Digit cells are square with the width of a two-character sample, the day block is three
		// characters wide, and vertical blocks are two text lines tall.
		dayWidth = mFont.stringWidth("字字字");
		minWidth = mFont.stringWidth("字字");
		minHeight = minWidth;
		minVerticalHeight = mFont.getHeight() * 2;
		initRealSize();
		initSize();
		return true;
	}

	/**
	 * Takes the preferred size from the style, falls back to the measured content size, then
	 * scales the bitmaps to the layout; relies on initRealSize having run.
	 */
	private void initSize() {
		setPrefSize(mStyle.width, mStyle.height);
		// 尺寸未指定，按内容大小
		if (getPrefWidth() == Attribute.SIZE_AUTO) {
			int screenWidth = Settings.getScreenWidth();
			// realWidth itself is capped, so the alignment offsets in onDraw also use the capped
			// width.
			if (realWidth > screenWidth) {
				realWidth = screenWidth;
			}
			setPrefWidth(realWidth);
		}
		if (getPrefHeight() == Attribute.SIZE_AUTO) {
			setPrefHeight(realHeight);
		}
		// Types TYPE_VERTICAL and TYPE_VERTICAL_SIMPLE stack blocks vertically, so every image is
		// scaled to a day-wide block; other types use square digit cells with a wider day block.
		if ((mDom.type == Attribute.TYPE_VERTICAL) || (mDom.type == Attribute.TYPE_VERTICAL_SIMPLE)) {
			try {
				countDownClock = ImageUtil.resize(countDownClock, dayWidth,
						minVerticalHeight);
			} catch (OutOfMemoryError e) {
				OOM.collectMemory();
				try {
					countDownClock = ImageUtil.resize(countDownClock,
							dayWidth, minVerticalHeight);
				} catch (OutOfMemoryError ee) {
					OOM.collectMemory();
				}
			}
			try {
				countDownBg = ImageUtil.resize(countDownBg, dayWidth,
						minVerticalHeight);
			} catch (OutOfMemoryError e) {
				OOM.collectMemory();
				try {
					countDownBg = ImageUtil.resize(countDownBg, dayWidth,
							minVerticalHeight);
				} catch (OutOfMemoryError ee) {
					OOM.collectMemory();
				}
			}
			try {
				dayBg = ImageUtil.resize(dayBg, dayWidth, minVerticalHeight);
			} catch (OutOfMemoryError e) {
				OOM.collectMemory();
				try {
					dayBg = ImageUtil.resize(dayBg, dayWidth, minVerticalHeight);
				} catch (OutOfMemoryError ee) {
					OOM.collectMemory();
				}
			}

		} else {
			try {
				countDownClock = ImageUtil.resize(countDownClock, minWidth,
						minWidth);
			} catch (OutOfMemoryError e) {
				OOM.collectMemory();
				try {
					countDownClock = ImageUtil.resize(countDownClock,
							minWidth, minWidth);
				} catch (OutOfMemoryError ee) {
					OOM.collectMemory();
				}
			}
			try {
				countDownBg = ImageUtil.resize(countDownBg, minWidth, minWidth);
			} catch (OutOfMemoryError e) {
				OOM.collectMemory();
				try {
					countDownBg = ImageUtil.resize(countDownBg, minWidth,
							minWidth);
				} catch (OutOfMemoryError ee) {
					OOM.collectMemory();
				}
			}
			try {
				dayBg = ImageUtil.resize(dayBg, dayWidth, minHeight);
			} catch (OutOfMemoryError e) {
				OOM.collectMemory();
				try {
					dayBg = ImageUtil.resize(dayBg, dayWidth, minHeight);
				} catch (OutOfMemoryError ee) {
					OOM.collectMemory();
				}
			}
		}
	}

	public boolean onCommand(Command cmd, Component cmp) {
		return false;
	}

	@Override
	public void onDraw(Canvas canvas) {
		if (curTime == null) {
			return;
		}
		Paint paint = getPaint();
		paint.setColor(mStyle.color);
		int x = 0;
		int y = 0;
		int containerWidth = getContentWidth();
		int containerHeight = getContentHeight();
		mFont.bind(paint);
		paint.setTextAlign(Paint.Align.LEFT);
		// Alignment shifts the content by the free space. For example, centred with a 300-pixel
		// container and realWidth 185, x = 115 >> 1 = 57; other alignments keep 0.
		switch (mStyle.text_align) {
		case Attribute.ALIGN_RIGHT: // 右对齐
			x = containerWidth - realWidth;
			break;
		case Attribute.ALIGN_CENTER: // 居中
			x = (containerWidth - realWidth) >> 1;
			break;
		}

		switch (mStyle.vertical_align) {
		case Attribute.ALIGN_BOTTOM: // 底部对齐
			y = containerHeight - realHeight;
			break;
		case Attribute.ALIGN_CENTER: // 居中
			y = (containerHeight - realHeight) >> 1;
			break;
		}
		paint.setAntiAlias(true);
		String tmpTime = null;
		String tmpString = null;
		int index = 0;
		// Types TYPE_HORIZONTAL_SIMPLE and TYPE_VERTICAL_SIMPLE skip the seconds slot, so drawing
		// stops at curTime[1].
		if ((mDom.type == Attribute.TYPE_HORIZONTAL_SIMPLE) || (mDom.type == Attribute.TYPE_VERTICAL_SIMPLE)) {
			index = 1;
		}

		int verticalBaseLineOffset = mFont.getBaseLineOffset();
		// Index of the highest slot to draw. Full type with days: validLenght 4, index 0, start 3.
		// Simple type with days: validLenght 3, index 1, start 3, so days are drawn in the loop
		// because isHasDay stays false.
		int start = validLenght + index - 1;
		boolean isHasDay = false;
		if (validLenght == 4) {
			isHasDay = true;
			// A zero day count shows the clock instead of the day block.
			if (curTime[3] != 0) {// 要绘制天的背景
				canvas.drawBitmap(dayBg, 0, 0, paint);
				paint.setColor(0xffffffff);
				tmpTime = String.valueOf(curTime[3]);
				tmpTime += TIMES[3];
				canvas.drawText(tmpTime, (dayWidth - mFont.stringWidth(tmpTime))
						/ 2, y + verticalBaseLineOffset + minHeight / 2
						- mFont.getHeight() / 2, paint);
				paint.setColor(mStyle.color);
			} else {
				canvas.drawBitmap(countDownClock, 0, 0, paint);
			}
		} else {
			canvas.drawBitmap(countDownClock, 0, 0, paint);
		}
		if ((mDom.type == Attribute.TYPE_VERTICAL || (mDom.type == Attribute.TYPE_VERTICAL_SIMPLE))) {
			// The first block sits below the clock or day block, and one eighth of a block height
			// separates blocks.
			y = minVerticalHeight + minVerticalHeight / 8;
			// With isHasDay the day slot is already drawn above, so the loop starts one slot
			// lower.
			for (int i = start - (isHasDay == true ? 1 : 0); i >= index; i--) { // curTime[0]是秒，到[3]是天
				if (curTime[i] == -3) {
					curTime[i] = 0;

				}
				tmpTime = String.valueOf(curTime[i]);

				tmpTime += TIMES[i];
				int stringX = x + (dayWidth - mFont.stringWidth(tmpTime)) / 2;
				canvas.drawBitmap(countDownBg, x, y, paint);
				canvas.drawText(tmpTime, stringX, y + verticalBaseLineOffset
						+ minVerticalHeight / 2 - mFont.getHeight() / 2, paint);

				y += minVerticalHeight + minVerticalHeight / 8;
			}
		} else {

			int horizontalBaseLineOffset = verticalBaseLineOffset;
			if (isHasDay == true && curTime[3] != 0) {
				// The slots start one cell plus an eighth to the right, shifted further by dayX
				// when the wider day block is shown.
				x = dayX + minWidth + minWidth / 8;
			} else {
				x = minWidth + minWidth / 8;
			}
			for (int i = start - (isHasDay == true ? 1 : 0); i >= index; i--) { // curTime[0]是秒，到[3]是天
				if (curTime[i] == -3) {
					curTime[i] = 0;

				}
				tmpTime = String.valueOf(curTime[i]);

				// Single digits get a leading zero, so 7 becomes "07"; longer values are drawn as
				// they are.
				if (tmpTime.length() > 1) {
					tmpString = tmpTime;
				} else {
					tmpString = "0";
					tmpString += tmpTime;
				}
				int stringX = x + (minWidth - mFont.stringWidth(tmpString)) / 2;
				canvas.drawBitmap(countDownBg, x, y, paint);
				canvas.drawText(tmpString, stringX, y + horizontalBaseLineOffset
						+ minHeight / 2 - mFont.getHeight() / 2, paint);
				// A colon sits in the gap after every slot except the last one drawn, at index.
				if (i != index) {
					canvas.drawText(":", x + minWidth + minWidth / 8
							- mFont.stringWidth(":") / 2, y
							+ horizontalBaseLineOffset + minHeight / 2
							- mFont.getHeight() / 2, paint);
				}
				// Step per slot is one cell plus a quarter cell; e.g. minWidth 40 moves x by 50.
				x += minWidth + minWidth / 4;
			}
		}

	}

	@Override
	public void refresh(Object data, Object func) {
		// Reads the node's current times again and repaints before the superclass refresh runs.
		updateCurTime(mCWebElement.getCurTimes(), true);
		super.refresh(data, func);
	}

	/**
	 * Recomputes validLenght for the new array; repaint is false during init, where the component
	 * is not yet sized.
	 */
	public void updateCurTime(int[] curTime, boolean repaint) {
		this.curTime = curTime;
		updateValidLength();
		if (repaint) {
			repaint();
		}
	}

	/**
	 * 更新有效长度
	 * 
	 */
	private void updateValidLength() {
		// For example, curTime[3] of -3 gives 3 slots, and any other day value gives 4; the simple
		// types, which drop seconds, subtract one, giving 2 or 3.
		if (curTime == null) {
			validLenght = 1;
		} else {
			// 计算出有效长度
			if (curTime[3] == -3) {
				validLenght = 3;
			} else {
				validLenght = 4;
			}
			if ((mDom.type == Attribute.TYPE_HORIZONTAL_SIMPLE) || (mDom.type == Attribute.TYPE_VERTICAL_SIMPLE)) {
				validLenght = validLenght - 1;
			}
		}
	}

	private void initRealSize() {
		if (curTime == null) {
			return;
		}
		if ((mDom.type == Attribute.TYPE_VERTICAL) || (mDom.type == Attribute.TYPE_VERTICAL_SIMPLE)) {
			realWidth = dayWidth;
			// Blocks plus gaps, one extra block for the clock. With minVerticalHeight 32 and
			// validLenght 3: 32 × 4 + 3 × 4 = 140.
			realHeight = (minVerticalHeight * (validLenght + 1)
					+ (validLenght) * (minVerticalHeight / 8));
			// The day block replaces the clock, so one block and one gap are removed: with 4
			// slots, 176 − 36 = 140.
			if (validLenght == 4) {
				realHeight = realHeight - minVerticalHeight - minVerticalHeight
						/ 8 * 1;// 有天时天是单独的一块

			}
		} else {
			// Cells for the slots and clock, quarter-cell gaps between slots and an eighth-cell
			// gap after the clock. With minWidth 40 and validLenght 3: 160 + 20 + 5 = 185.
			realWidth = minWidth * (validLenght + 1)
					+ (validLenght - 1) * (minWidth / 4) + minWidth / 8;

			if (validLenght == 4) {
				// The day block is wider than a cell by dayX, and it replaces one cell and gap.
				// With dayWidth 60 and validLenght 4: dayX = 20, and realWidth = 235 + 20 − 40 −
				// 10 = 205.
				dayX = dayWidth - minWidth;
				realWidth = realWidth + dayX - minWidth - minWidth / 4;

			}
			// Horizontal layouts are one cell tall.
			realHeight = minHeight;
		}

	}

}
