/*
 * Draws a drop-down select field and hands option choosing to a popup: a command, or gesture event
 * 20, posts POPUP_SELECT with this component. Public getters and setters expose the title, options
 * and selection flags, and they write changes back to the CWebSelect node. init() picks the text
 * to show and sizes the field, then loads four frame bitmaps, with one retry after an
 * out-of-memory error. onDraw() scales those bitmaps once to the padded box, draws the focused or
 * normal pair, and writes the current text in the style's color and alignment.
 */
package com.brivarel.engine.render.control;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.brivarel.engine.parser.attribute.Attribute;
import com.brivarel.engine.parser.attribute.dom.SelectDOM;
import com.brivarel.engine.parser.node.CWebSelect;
import com.brivarel.engine.render.core.Command;
import com.brivarel.engine.render.core.CommandListener;
import com.brivarel.engine.render.core.Component;
import com.brivarel.engine.render.core.ScreenManager;
import com.brivarel.platform.Settings;
import com.brivarel.util.Font;
import com.brivarel.util.ImageUtil;
import com.brivarel.util.OOM;

public class CWebSelectDisplay extends Component implements CommandListener {
	/**
	 * Stays true until all four bitmaps have been scaled once in onDraw.
	 */
	private boolean doScale = true;
	/**
	 * Left pieces stretch across the field and right pieces form a square at its end; each is null
	 * when loading failed, and drawing then skips it.
	 */
	private Bitmap selectLeft, selectLeftActive, selectRight, selectRightActive;
	private CWebSelect mCWebElement;
	private Font mFont;
	/**
	 * Extra width reserved beside the text, first taken as the font's ascent-to-descent height.
	 */
	private int mRectSize;
	private int mTextColor;
	private int mLineHeight;
	private int mTextLeft;
	private int mTextTop;
	private int mLineTotalHeight;
	private int selectHeight;
	private int selectLeftWidth;
	private SelectDOM mDom = null;
	private String mName = null;
	private boolean mVisited = false;
	
	public boolean init() {
		mDom = (SelectDOM) mDocument.getDOM();
		mCWebElement = (CWebSelect)mDocument;
		// The shown text falls back from the selected option to the DOM value, then the DOM name,
		// then a fixed placeholder.
		mName = mCWebElement.getSelectOption();
		if(mName == null){
			mName = mDom.value;
		}
		if(mName == null){
			mName = mDom.name;
		}
		if(mName == null){
			mName = "请选择";
		}
		
		setCommandListener(this);
		// 依据Style信息初始化绘图属性
		mFont = new Font();
		mFont.set(mStyle);
		
		Paint.FontMetrics fm = getPaint().getFontMetrics();
		// Rounded up so the reserved space is never smaller than one line of text.
		mRectSize = (int)Math.ceil(fm.descent - fm.ascent);
		
		setPrefSize(mStyle.width, mStyle.height);
		// 80001表示自动尺寸
		if (getPrefWidth() != Attribute.SIZE_AUTO && getPrefHeight() != Attribute.SIZE_AUTO) {
			// With both sizes given, the box only widens by mRectSize for the right-hand area.
			setPrefWidth(getPrefWidth() + mRectSize);
		}else {
			mFont.bind(getPaint());
			
			// Auto width fits the widest of the shown text and every option, capped at the screen
			// width, plus one font height. For example, a widest option of 300 px on a 240 px
			// screen with a 20 px font gives 260.
			if (getPrefWidth() == Attribute.SIZE_AUTO) {
				//此种情况，需要依据下拉选项中内容个数以及长度来确定内容显示区域的宽度
				int nameWidth = mFont.stringWidth(mName);
				for(int i=0; i<mCWebElement.countOptions(); i++){
					String tmp = mCWebElement.getOptionContent(i);
					int tmpWidth = mFont.stringWidth(tmp);
					if(tmpWidth>nameWidth){
						nameWidth = tmpWidth;
					}
				}
				int screenWidth = Settings.getScreenWidth();
				if(nameWidth>screenWidth){
					nameWidth = screenWidth;
				}
				mRectSize = mFont.getHeight();
				setPrefWidth(mRectSize + nameWidth);
			}
			if (getPrefHeight() == Attribute.SIZE_AUTO) {
				setPrefHeight(mFont.getHeight());
			}
		}
		// Each bitmap gets one retry after collectMemory; a second failure leaves it null rather
		// than failing init.
		try {
			selectLeft = ImageUtil.getBitmap("select/select_left.png");
		} catch (OutOfMemoryError e) {
			OOM.collectMemory();
			try {
				selectLeft = ImageUtil.getBitmap("select/select_left.png");
			} catch (OutOfMemoryError e2) {
				OOM.collectMemory();
			}
		}
		try {
			selectLeftActive = ImageUtil.getBitmap("select/select_left_active.png");
		} catch (OutOfMemoryError e) {
			OOM.collectMemory();
			try {
				selectLeftActive = ImageUtil.getBitmap("select/select_left_active.png");
			} catch (OutOfMemoryError e2) {
				OOM.collectMemory();
			}
		}
		try {
			selectRight = ImageUtil.getBitmap("select/select_right.png");
		} catch (OutOfMemoryError e) {
			OOM.collectMemory();
			try {
				selectRight = ImageUtil.getBitmap("select/select_right.png");
			} catch (OutOfMemoryError e2) {
				OOM.collectMemory();
			}
		}
		try {
			selectRightActive = ImageUtil.getBitmap("select/select_right_active.png");
		} catch (OutOfMemoryError e) {
			OOM.collectMemory();
			try {
				selectRightActive = ImageUtil.getBitmap("select/select_right_active.png");
			} catch (OutOfMemoryError e2) {
				OOM.collectMemory();
			}
		}
		return true;
	}

	public boolean onCommand(Command cmd, Component cmp) {
		// Returns false after posting the popup message.
		ScreenManager.postMessage(ScreenManager.POPUP_SELECT, this);
		return false;
	}

	public boolean onHold(Command cmd, Component cmp) {
		return mDocument.onHold();
	}

	public boolean onFocus(Command cmd, Component cmp) {
		return false;
	}
	
	public boolean onGesture(int event, int param) {
		if(event == 20){
			return onCommand(null, null);
		}
		return super.onGesture(event, param);
	}
	
	public void updateSelectIndex(int index){
		
		mCWebElement.setSelectIndex(index);
		// The text is re-read from the element so it matches what setSelectIndex stored.
		mName = mCWebElement.getSelectOption();
		repaint();
	}
	
	public int getSelectIndex(){
		return mCWebElement.getSelectedIndex();
	}
	
	public String getTitle(){
		return mDom.title;
	}
	
	public boolean multiple(){
		return mDom.multiple;
	}
	
	public String[] getItems(){
		// One slot per option, in option order.
		String[] items = new String[mCWebElement.countOptions()];
		for(int i=0; i<items.length; i++){
			items[i] = mCWebElement.getOptionContent(i);
		}
		return items;
	}
	
	public boolean[] getSelected(){
		boolean[] selected = new boolean[mCWebElement.countOptions()];
		for(int i=0; i<selected.length; i++){
			selected[i] = mCWebElement.getOptionSelected(i);
		}
		return selected;
	}
	
	public void setSelected(boolean[] selected){
		// Option i takes selected[i]; options past the array's length keep their flags.
		for(int i=0; i<selected.length; i++){
			mCWebElement.setOptionSelected(i, selected[i]);
		}
	}
	
	public int countOptions(){
		return mCWebElement.countOptions();
	}

	public void onDraw(Canvas canvas) {
		Paint paint = getPaint();
		int containerWidth = getContentWidth();
		int containerHeight = getContentHeight();
		//1、设置绘制字体
		mFont.bind(paint);
		//2、依据字体，填充显示区域
		int fontHeight = mFont.getHeight();
		// For example, -150 with a 20 px font gives 30 px, while 0 or 15 gives 21.
		if (mStyle.line_height < 0) {
			// A negative line_height is a percentage of the font height. Any value at or below the
			// font height is then raised to fontHeight + 1.
			mLineHeight = (-mStyle.line_height * fontHeight) / 100;
		}else {
			mLineHeight = mStyle.line_height;
		}
		if (mLineHeight <= fontHeight) {
			mLineHeight = fontHeight + 1;
		}
		mLineTotalHeight = mLineHeight;
		mTextLeft = containerWidth>>1;
		// The single text line is centered vertically when the box is taller, and otherwise pinned
		// to the top.
		if (containerHeight > mLineTotalHeight) {
			mTextTop = (containerHeight - mLineTotalHeight)>>1;
		}else{
			mTextTop = 0;
		}
		
		if (doScale){
			// Scaling runs only when all four bitmaps loaded; otherwise it is retried on each
			// draw, and selectHeight stays 0.
			if (selectRight != null && selectRightActive != null 
				&& selectLeft != null && selectLeftActive != null){
				// The right pieces become squares of the padded height, and the left pieces fill
				// the rest of the padded width. A 200x30 box with 5 px padding gives 40x40 and
				// 170x40.
				selectHeight = mStyle.padding_top+containerHeight+mStyle.padding_bottom;
				selectLeftWidth = mStyle.padding_left+containerWidth+mStyle.padding_right - selectHeight;
		
				// If scaling fails twice, the unscaled bitmap is kept, because the assignment
				// never happens.
				try{
					selectRight = ImageUtil.resize(selectRight, selectHeight, selectHeight);
				}catch (OutOfMemoryError e) {
					OOM.collectMemory();
					try{
						selectRight = ImageUtil.resize(selectRight, selectHeight, selectHeight);
					}catch (OutOfMemoryError e2) {
						OOM.collectMemory();
					}
				}
				try{
					selectRightActive = ImageUtil.resize(selectRightActive, selectHeight, selectHeight);
				}catch (OutOfMemoryError e) {
					OOM.collectMemory();
					try{
						selectRightActive = ImageUtil.resize(selectRightActive, selectHeight, selectHeight);
					}catch (OutOfMemoryError e2) {
						OOM.collectMemory();
					}
				}
				try{
					selectLeft = ImageUtil.resize(selectLeft, selectLeftWidth, selectHeight);
				}catch (OutOfMemoryError e) {
					OOM.collectMemory();
					try{
						selectLeft = ImageUtil.resize(selectLeft, selectLeftWidth, selectHeight);
					}catch (OutOfMemoryError e2) {
						OOM.collectMemory();
					}
				}
				try{
					selectLeftActive = ImageUtil.resize(selectLeftActive, selectLeftWidth, selectHeight);
				}catch (OutOfMemoryError e) {
					OOM.collectMemory();
					try{
						selectLeftActive = ImageUtil.resize(selectLeftActive, selectLeftWidth, selectHeight);
					}catch (OutOfMemoryError e2) {
						OOM.collectMemory();
					}
				}
				// Sizes are fixed from here on, so a later change to the box does not rescale the
				// images.
				doScale = false;
			}
		}
		
		// 依据焦点状态绘制下拉框的边框
		if (isOnFocus()) {
			mTextColor = mStyle.active_color;
			// Drawn from minus the padding so the images cover the padding too; the right piece
			// starts where the left one ends.
			if (selectLeftActive != null)
				canvas.drawBitmap(selectLeftActive, -mStyle.padding_left, -mStyle.padding_top, paint);
			if (selectRightActive != null)
				canvas.drawBitmap(selectRightActive, -mStyle.padding_left+selectLeftWidth, -mStyle.padding_top, paint);
		} else {
			// A visited, unfocused field draws only its text in the visited color, with no frame.
			if (mVisited) {
				mTextColor = mStyle.visited_color;
			} else {
				mTextColor = mStyle.color;
				if (selectLeft != null)
					canvas.drawBitmap(selectLeft, -mStyle.padding_left, -mStyle.padding_top, paint);
				if (selectRight != null)
					canvas.drawBitmap(selectRight, -mStyle.padding_left+selectLeftWidth, -mStyle.padding_top, paint);
			}
		}
		paint.setColor(mTextColor);
		
		switch (mStyle.text_align) {
		case Attribute.ALIGN_CENTER:
			// Center and right alignment measure against the width left after the right-hand
			// square, so the text stays off it; left alignment starts 10 px in.
			mTextLeft = ((containerWidth-selectHeight)>>1); // 文字居中
			paint.setTextAlign(Paint.Align.CENTER);
			break;
		case Attribute.ALIGN_RIGHT:
			mTextLeft = containerWidth-selectHeight;
			paint.setTextAlign(Paint.Align.RIGHT);
			break;
		default:
			mTextLeft = 10; // 左起
			paint.setTextAlign(Paint.Align.LEFT);
			break;
		}
		// 设置抗锯齿
		paint.setAntiAlias(true);	
		// 画选中项的文字
		int baseLineOffset = mFont.getBaseLineOffset();
		int y = mTextTop;
		// The text is drawn at its baseline, so the font's baseline offset is added to the top of
		// the line box.
		canvas.drawText(mName, mTextLeft, y + baseLineOffset, paint);
	}

}
