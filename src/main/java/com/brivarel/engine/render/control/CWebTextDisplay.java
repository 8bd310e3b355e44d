/*
 * Renders a text node either as word-wrapped lines drawn on a canvas or as a set of separately
 * positioned child text pieces. init prepares the font and preferred size, and registers the node
 * as its own command listener when the document is focusable. validate then reads the content and
 * narrows an auto or screen-wide width to the measured text width, bounded by the nearest sized
 * ancestor and the screen. It also wraps the text into lines and derives the line and total
 * heights. onDraw draws the children created by addTextBlock if there are any, otherwise the
 * wrapped lines with state-dependent color, alignment and optional strike-through.
 */
package com.brivarel.engine.render.control;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.brivarel.engine.parser.attribute.Attribute;
import com.brivarel.engine.parser.node.CWebText;
import com.brivarel.engine.render.core.Command;
import com.brivarel.engine.render.core.CommandListener;
import com.brivarel.engine.render.core.Component;
import com.brivarel.platform.Settings;
import com.brivarel.util.Font;
import com.brivarel.util.StringUtil;

import java.util.Vector;

public class CWebTextDisplay  extends Component implements CommandListener {


	/** the text format for display */
	private Font mFont;

	private int mTextColor;
	protected String mContent = null;
	/**
	 * X position of every drawn line, reset on each draw from text_align: 0, half the content
	 * width, or the full content width.
	 */
	private int mTextLeft;
	/**
	 * Baseline-to-baseline spacing, always at least font height plus one; mLineTotalHeight is this
	 * times the number of wrapped lines.
	 */
	private int mLineHeight;
	private int mLineTotalHeight;

	// when this have a parent , means my component is text block
	private CWebTextDisplay txtParent = null;

	/**
	 * Wrapped lines built by validate; while it is null, drawNormalText is not called.
	 */
	private Vector<String> mFormatedContent = null;

	/**
	 * Set by the first command; switches the unfocused text color to visited_color.
	 */
	private boolean mVisited = false;

	public boolean init() {

		if ((mDocument != null) && (mDocument.isFocusable())) {

			setCommandListener(this);
		}

		// initFont must run first, because initSize binds mFont to the paint.
		initFont();
		initSize();

		return true;
	}

	protected void initFont() {

		mFont = new Font();
		mFont.set(mStyle);
		mTextColor = mStyle.color;
	}

	protected String getContent() {

		// Content set through setContent, as on text-block children, takes precedence over the
		// document's content.
		return mContent != null ? mContent : ((CWebText) mDocument).getContent();
	}


	protected void initSize() {

		setPrefSize(mStyle.width, mStyle.height);
		mFont.bind(getPaint());
	}

	// here set mFormatedContent
	public void validate() {

		boolean modified = false;

		String newContent = getContent();

		// Since getContent returns mContent once it is set, this is true only while mContent is
		// still null.
		if (mContent == null || !mContent.equals(newContent)) {

			mContent = newContent;
			modified = true;
		}

		int textwidth = getPrefWidth();
		int screenWidth = Settings.getScreenWidth();

		// An auto width, or one equal to the screen width, is replaced by the measured text width,
		// clamped to the ancestor width and then to the screen width; e.g. text 300, ancestor 240,
		// screen 480 gives 240.
		if (textwidth == Attribute.SIZE_AUTO || textwidth == screenWidth) {

			textwidth = mFont.stringWidth(mContent);

			int maxWidth = getParentPrefWidth(this);

			if (textwidth > maxWidth) {
				textwidth = maxWidth;
			}

			if (textwidth > screenWidth) {
				textwidth = screenWidth;
			}

			setPrefWidth(textwidth);
		}


		if (mFormatedContent == null || modified ) {

			mFormatedContent = StringUtil.format(mContent, mFont, textwidth, textwidth);

			int fontheight = mFont.getHeight();

			// A negative line_height is a percentage of the font height (-150 with font height 20
			// gives 30); otherwise it is pixels, and anything up to 20 becomes 21.
			if (mStyle.line_height < 0) {
				mLineHeight = (-mStyle.line_height* fontheight) / 100;
			} else {
				mLineHeight = mStyle.line_height;
			}

			if (mLineHeight <= fontheight) {
				mLineHeight = fontheight + 1;
			}

			mLineTotalHeight = mLineHeight * mFormatedContent.size();
		}


		// Inline text is one line tall; otherwise only an auto height takes the total height of
		// all lines, and an explicit height is kept.
		if (mStyle.inline == true) {

			setPrefHeight(mLineHeight);

		} else if (getPrefHeight() == Attribute.SIZE_AUTO) {

			setPrefHeight(mLineTotalHeight);
		}


		super.validate();
	}

	/**
	 * Marks the text as visited and forwards the click to the document.
	 */
	public boolean onCommand(Command cmd, Component cmp) {

		// Visited is set before the repaint so the redraw already uses visited_color when the node
		// is not focused.
		mVisited = true;

		repaint();

		return mDocument.onClick();
	}

	public boolean onHold(Command cmd, Component cmp) {

		return mDocument.onHold();
	}

	public boolean onFocus(Command cmd, Component cmp) {

		return false;
	}

	public void onDraw(Canvas canvas) {

		// Once children exist, the node's own wrapped lines are no longer drawn.
		if (mChildren != null) {
			drawTextBlock(canvas);
		} else if (mFormatedContent != null){
			drawNormalText(canvas);
		}
	}

	public void refresh() {

		// Dropping the children makes the next draw fall back to the node's own wrapped lines.
		mChildren = null;
	}

	public String getStringByWidth(int width, int location) {

		// Returns the part of mContent that StringUtil.formatLine fits into width, starting at
		// character index location; isEnd reports true while location is still inside the content.
		String tmp = StringUtil.formatLine(mContent, mFont, location, width);

		return tmp;
	}

	public int addTextBlock(String str, int x, int y) {

		if (str == null) {
			return 0;
		}

		// The first block turns this node into a container and hides its own background and
		// border.
		if (mChildren == null) {

			mChildren = new Vector<>();
			enableBG = false;
			enableBorder = false;
		}

		// setTxtParent runs before init, so the child already has the parent's style and document
		// when init reads them.
		CWebTextDisplay txt = new CWebTextDisplay();
		txt.setContent(str);
		txt.setTxtParent(this);
		txt.init();
		txt.validate();

		txt.setLayoutX(x);
		txt.setLayoutY(y);
		enableBG = false;
		enableBorder = false;

		// Pixel width of str in this node's font; a null str adds nothing and gives 0.
		return mFont.stringWidth(str);
	}

	private void setTxtParent(CWebTextDisplay parent) {

		txtParent = parent;
		// The child shares the parent's style and document objects; the parent adds it only if its
		// child list already exists.
		mStyle = txtParent.mStyle;
		mDocument = txtParent.mDocument;
		parent.add(this);
	}

	private void add(CWebTextDisplay txt) {

		if (mChildren != null) {
			mChildren.addElement(txt);

		}
	}

	public boolean isEnd(int location) {

		return mContent != null ? (location < mContent.length()) : false;
	}


	private void drawNormalText(Canvas c) {

		Paint paint = getPaint();
		
		// Color priority is recomputed on every draw: focused uses active_color, then
		// visited_color, then color.
		if (isOnFocus()) {

			mTextColor = mStyle.active_color;
		} else if (mVisited == true) {

			mTextColor = mStyle.visited_color;
		} else {

			mTextColor = mStyle.color;
		}

		paint.setColor(mTextColor);

		int fX = getContentWidth();
		int fY = getContentHeight();

		mFont.bind(paint);

		// For right alignment, lines are anchored at the right edge; for center alignment, at half
		// the width, e.g. 100 for a content width of 200.
		switch (mStyle.text_align) {

			case Attribute.ALIGN_RIGHT: {
				mTextLeft = fX;
				paint.setTextAlign(Paint.Align.RIGHT);
				break;
			}
			case Attribute.ALIGN_CENTER: {
				mTextLeft = fX >> 1;
				paint.setTextAlign(Paint.Align.CENTER);
				break;
			}
			default: {
				mTextLeft = 0;
				paint.setTextAlign(Paint.Align.LEFT);
				break;
			}
		}

		paint.setAntiAlias(true);

		int baseLineOffset = mFont.getBaseLineOffset();
		int y = 0;
		int size = mFormatedContent.size();
		// Strike-through sits two sevenths of the font height above the baseline, using integer
		// steps: font height 20 gives 20/7=2, times 2 = 4.
		int decorationOffset = (mFont.getHeight() / 7) * 2;

		for (int i = 0; i < size; ++i) {

			String content = mFormatedContent.elementAt(i);
			// An inline node with more than one line has its last two characters cut from each
			// drawn line and "..." added, so "abcdef" becomes "abcd...".
			if (mStyle.inline && size > 1) {
				content = content.substring(0, Math.max(content.length() - 2, 0)).concat("...");
			}

			c.drawText(content, mTextLeft, y + baseLineOffset, paint);

			if (mStyle.text_decoration == Attribute.TEXT_DECORATION_LINE_THROUGH) {

				paint.setColor(mTextColor);
				int width = mFont.stringWidth(content);
				int left = mTextLeft;
				// The 2-pixel bar is shifted left by half the width for centered text, and runs
				// leftward from mTextLeft for right-aligned text.
				if (paint.getTextAlign() == Paint.Align.CENTER) {
					left = mTextLeft - (width >> 1);
				}

				c.drawRect(left, y + baseLineOffset - decorationOffset - 2,
						(paint.getTextAlign() == Paint.Align.RIGHT ? left - width
								: left + width), y + baseLineOffset
								- decorationOffset, paint);
			}

			paint.setColor(mTextColor);

			y += mLineHeight;

			// Stops drawing once the next line would start at or below the content height.
			if (y >= fY) {
				break;
			}
		}

	}

	private void drawTextBlock(Canvas c) {


		if (mChildren != null) {

			for (int i = 0; i < mChildren.size(); ++i) {

				CWebTextDisplay txt = (CWebTextDisplay) mChildren.elementAt(i);

				// The translation is undone after each child so the next child is positioned from
				// the same origin.
				c.translate(txt.getLayoutX(), txt.getLayoutY());
				txt.paint(c);
				c.translate(-txt.getLayoutX(), -txt.getLayoutY());
			}
		}
	}

	private void setContent(String txt) {

		mContent = txt;
	}

	private int getParentPrefWidth(Component component) {

		// Uses the display of the document's parent; if that width is auto, it recurses upward,
		// and it returns SIZE_AUTO when there is no parent display.
		Component parent = (Component)component.getDocument().getParent().getDisplay();
		int width = Attribute.SIZE_AUTO;

		if (parent != null) {

			width = parent.getPrefWidth();

			if (width == Attribute.SIZE_AUTO) {

				width = getParentPrefWidth(parent);
			}
		}

		return width;
	}
}
