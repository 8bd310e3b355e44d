/*
 * Shows a row or column of child components that scroll along one axis, snap to item boundaries
 * and can draw a dot navigation indicator, using the first child's size as the size of every item.
 * Children go into a lazily created box-layout container, and scrolling moves that container by
 * setting its layout X or Y to mScrollPosition in updatePosition, which paint calls before
 * drawing. Gestures and the public scroll methods compute a distance and direction, then scroll
 * submits a frame count to the Animation base. Each step moves mScrollPosition by at most
 * mScrollStepSize, clamped between mLeftPos and the last full item. After a move the centred child
 * index is recomputed and the position and current child ID are reported back to the CWebSlider
 * document.
 */
package com.brivarel.engine.render.control;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.brivarel.engine.base.UserInput;
import com.brivarel.engine.parser.attribute.Attribute;
import com.brivarel.engine.parser.attribute.dom.SliderDOM;
import com.brivarel.engine.parser.node.CWebSlider;
import com.brivarel.engine.render.core.Animation;
import com.brivarel.engine.render.core.BoxLayout;
import com.brivarel.engine.render.core.Component;
import com.brivarel.util.L;

public class CWebSliderDisplay extends Animation {

	// layout 为 true的时候表示水平排列;否则为垂直排列
	private boolean mLayoutDirection;
	/**
	 * Dot radius, spacing between dot centres, and inset of the dots from the content edge in bar
	 * mode, all used by onDrawBox.
	 */
	private static final int mDefNavRadius = 4;
	private static final int mDefNavCircleOffset = 20;
	private static final int mDefNavToBorder = 15;
	private static final int ANIMATION_PERIOD = 20;
	private static final int SCROLL_STEP_SIZE = 25;
	/**
	 * Per-frame step for flick and programmatic scrolls; init replaces this default with 3/20 of
	 * the slider's length along its axis.
	 */
	private int FLICK_STEP_SIZE = 70;
	/**
	 * Records whether scrollToDirection inverts the requested direction (1) or not (-1); it only
	 * changes when the centred child is the first or the last one.
	 */
	private int scrollDirection = -1;
	
	private Component mContentContainer;
	private boolean mIsScrolling = false;

	/**
	 * True makes step increase mScrollPosition and false decrease it.
	 */
	private boolean mScrollDirection = true;

	/**
	 * Distance still to travel; step subtracts each move and clears mIsScrolling when it reaches
	 * zero.
	 */
	private int mScrollDistance = 0;
	/**
	 * Offset of the content container along the axis; step keeps it between the last-item bound
	 * and mLeftPos.
	 */
	private int mScrollPosition = 0;
	private int mScrollStepSize;

	/**
	 * Leading inset that centres the first item; it stays 0 until initLeftPos runs on the first
	 * paint.
	 */
	private int mLeftPos = 0;

	private boolean initLeftPos = false;
	private int curCircle;
	/**
	 * Last centred index reported to the document; starting at -1 makes the first report carry a
	 * child ID.
	 */
	private int lastCircle = -1;
	private int childNums;
	/**
	 * 0 hides navigation, 1 draws a background bar with dots, and any other value draws only dots
	 * in the padding.
	 */
	private int mShowNavigationBar;
	/**
	 * Reads the saved scroll position from the document and picks the axis, vertical only for
	 * LAYOUT_BOX_Y. It sizes the flick step from the preferred length: a 320-wide horizontal
	 * slider flicks 48 per frame. An existing container has its cross-axis size pinned to the
	 * slider's.
	 */
	@Override
	public boolean init() {
		CWebSlider t = (CWebSlider) getDocument();
		mScrollPosition = t.getScrollposition();

		setPrefSize(mStyle.width, mStyle.height);
		// 设置布局信息
		if (mStyle == null) {
			mLayoutDirection = true;
		} else {
			// LAYOUT_BOX_Y 表示垂直布局
			if (mStyle.layout == Attribute.LAYOUT_BOX_Y) {
				mLayoutDirection = false;
			} else {
				mLayoutDirection = true;
			}
		}
		
		if( mContentContainer != null )
		{
			if (mLayoutDirection) {
				mContentContainer.setPrefHeight(getPrefHeight());
			} else {
				mContentContainer.setPrefWidth(getPrefWidth());
			}
		}
		
		if(mLayoutDirection)
		{
			FLICK_STEP_SIZE = getPrefWidth()*3/20;
		}
		else
		{
			FLICK_STEP_SIZE = getPrefHeight()*3/20;
		}
		
		SliderDOM slider = (SliderDOM)mDocument.getDOM();
		this.mShowNavigationBar = slider.navigation;
		return true;
	}
	/**
	 * Every child goes into one shared container created on the first call. Its BoxLayout axis
	 * comes from mLayoutDirection at that moment, so it matches the style only if init ran first.
	 * childNums counts children for scrollToDirection and getCurChild.
	 */
	@Override
	public void add(Component cmp) {
		if (mContentContainer == null) {
			mContentContainer = new Component();
			int direction = mLayoutDirection ? 0 : 1;
			BoxLayout layout = new BoxLayout(direction);
			mContentContainer.setLayoutManager(layout);
			super.add(mContentContainer);
		}
		mContentContainer.add(cmp);
		childNums++;
	}

	/**
	 * With no children, every gesture goes to the base class. Flicks start a snapping animation.
	 * Pans along the slider's axis move it at once by the pan amount, and pans across the axis go
	 * to the base class.
	 */
	@Override
	public boolean onGesture(int state, int param) {
		if (mContentContainer == null) {
			return super.onGesture(state, param);
		}

		switch (state) {
		case UserInput.GESTURE_PRESS: {
			return false;
		}
		case UserInput.GESTURE_VFLICK:
		case UserInput.GESTURE_HFLICK: {
			if( L.DEBUG) L.d("CWebSliderDisplay", "HFLICK");
			// A gesture that arrives while an animation runs is consumed without effect, so it
			// cannot restart the scroll midway.
			if (mIsScrolling) { return true; };
			boolean direction = (param > 0);
			AlignFlickWithChild(direction);
			return true;
		}
		case UserInput.GESTURE_VPAN:
		case UserInput.GESTURE_HPAN: {
			if ( L.DEBUG ) L.d("CWebSliderDisplay", "HPAN");
			if (state == UserInput.GESTURE_VPAN && mLayoutDirection) {
				return super.onGesture(state, param);
			}
			if (state == UserInput.GESTURE_HPAN && !mLayoutDirection) {
				return super.onGesture(state, param);
			}
			if (mIsScrolling) { return true; };
			// A negative pan sets mScrollDirection true and a positive one false. Because the step
			// size equals the distance, param -30 gives one immediate move of 30.
			if (param < 0) {
				mScrollDirection = true;
				mScrollStepSize = -param;
			} else {
				mScrollDirection = false;
				mScrollStepSize = param;
			}
			mScrollDistance = mScrollStepSize; //上一次滚动的距离
			if (step()) {
				repaint();
			} else {
				// When step cannot move (the content fits or it is already at a bound), the pan is
				// reported as not handled.
				return false;
			}
			return true;
		}
		case UserInput.GESTURE_PAN_RELEASE: {
			if ( L.DEBUG ) L.d("CWebSliderDisplay", "PAN_RELEASE");
			// Snapping uses the direction of the last pan.
			AlignChildWithBorder(mScrollDirection);
			return true;
		}
		default: {
			return super.onGesture(state, param);
		}
		}
	}

	/** 把项目边框与屏幕边框对齐
	 */
	private void AlignChildWithBorder(boolean direction) {
		// 只需要考虑屏幕可绘制区域能完全容纳下某个项目时的情况
		Component child = mContentContainer.getComponent(0);
		// Snaps after a pan. The reference edge is the leading inset for direction true, or the
		// far edge otherwise, and index and offset locate that edge within an item. For direction
		// true the content returns to the start of that item unless less than a quarter of it
		// remains; in that case it advances to the next item. Direction false mirrors this using
		// the offset itself. With size 320, inset 0, position -100 and direction true, the offset
		// is 100 and 220 remains, which is at least 80, so it scrolls 100 back to 0. An offset of
		// 300 scrolls 20 on to -320.
		int contentPos = mScrollPosition;
		int pos = 0;
		int size = 0;

		if (mLayoutDirection) {
			// 水平布局
			size = child.getLayoutWidth();
			if(direction)
			{
				pos = mLeftPos;
			}
			else
			{
				pos = getContentWidth() - mLeftPos;
			}
		} else {
			// 垂直布局
			size = child.getLayoutHeight();
			if(direction)
			{
				pos = mLeftPos;
			}
			else
			{
				pos = getContentHeight() - mLeftPos;
			}
		}

		if (size != 0) {
			int index = (pos - contentPos) / size;
			int offset = (pos - contentPos - size * index);

			int dis = 0;
			boolean dir = true;

			if (direction) {
				if ((size - offset) >= (size >> 2)) {
					dir = true;
					dis = offset;
				} else { // 没有到达4/1的距离以下,直接跃过去
					dir = false;
					dis = size - offset;
				}
			} else {
				if (offset >= (size >> 2)) {
					dir = false;
					dis = size - offset;
				} else { // 没有到达4/1的距离以下,直接跃过去
					dir = true;
					dis = offset;
				}
			}
			// A zero distance means the content is already aligned, so no animation starts.
			if (dis > 0) {
				scroll(dis, SCROLL_STEP_SIZE, dir);
			}
		}

	}
	/** 接受到用户滑动信号,滚动到一个子控件开头
	 * <pre>
	 * if( 达到容器中间向左滑动 ){
	 * 		滚动到下个节点开头
	 * }else{
	 * 		滚动到此节点开头
	 * }
	 * </pre>
	 */
	private void AlignFlickWithChild(boolean direction) {
		// Starts from one full viewport of travel, then trims or extends it so the flick ends on
		// an item boundary. Take direction true, viewport and item both 320, inset 0 and position
		// -400. The index is 1 and the offset is 80, which is not below a quarter, so the distance
		// is 320 - 240 = 80 and the content stops at -320. At position -340 the offset is 20,
		// which adds 20, so the content travels 340 to reach 0.
		Component child = mContentContainer.getComponent(0);
		int contentPos = mScrollPosition;
		int pos = 0;
		int size = 0;
		int dis = 0;

		if (mLayoutDirection) {
			// 水平布局
			size = child.getLayoutWidth();
			dis = getContentWidth();
			if(direction)
			{
				pos = 0;
			}
			else
			{
				pos = getContentWidth();
			}
		} else {
			// 垂直布局
			size = child.getLayoutHeight();
			dis = getContentHeight();
			if(direction)
			{
				pos = 0;
			}
			else
			{
				pos = getContentHeight();
			}
		}

		if (size != 0) {
			int index = (pos - contentPos) / size;
			int offset = (pos - contentPos - size * index);

			if (direction) {
				if (offset < (size >> 2)) {
					dis += (offset - mLeftPos);
				} else {
					dis -= ((size - offset) + mLeftPos);
				}
			} else {
				if ((size - offset) < (size >> 2)) {
					dis += (size - offset - mLeftPos);
				} else {
					dis -= (offset + mLeftPos);
				}
			}
			if (dis > 0) {
				this.scroll(dis, FLICK_STEP_SIZE, direction);
			}
		}
	}
	/** 滑动到容器的一个方向
	 * <pre>
	 * true表示水平滚动,向左边的方向流动
	 * false表示水平向右边流动
	 * </pre>
	 */
	public void scrollToDirection(boolean direction) {
		// Scrolls one viewport, and only with two or more children and no running animation. At
		// the last child the effective direction is always true, and at the first child always
		// false. In between, the inversion chosen at the last end reached is kept, so repeated
		// calls with one argument bounce between the ends.
		if (childNums > 1) {
			if (!mIsScrolling) {
				int distance = mLayoutDirection ? getContentWidth() : getContentHeight();
				boolean dir = direction;
				if (!direction && curCircle == childNums - 1) {
					scrollDirection = 1;

				} else if (!direction && curCircle == 0) {
					scrollDirection = -1;

				} else if(direction && curCircle == childNums - 1){
					scrollDirection = -1;

				}else if (direction && curCircle == 0 ) {
					scrollDirection = 1;

				}
				if(scrollDirection == 1){
					if (!direction) {
						dir = true;
					}else{
						dir = false;
					}
				}
				this.scroll(distance, FLICK_STEP_SIZE, dir);
			}
		}
	}

	/** 获取当前节点
	 */
	public Object getCurChild(){
		// Returns null when nothing was added; otherwise returns the child at the index found by
		// findCenterChild.
		return childNums > 0 ? mContentContainer.getComponent(curCircle) : null;
	}
	/** 滑动到一个子节点
	 * <pre>
	 * 从当前的位置,滑动到某个子节点
	 * 当前节点的判断标准只是为了制造翻书的联动效果为准
	 * </pre>
	 * @param child 需要移动到的子节点
	 */
	public void scrollToChild(Component child)
	{
		// Ignores null children and children of other parents. childOff is the child's leading
		// edge relative to the viewport, and remain is the gap after its trailing edge; the
		// smaller absolute value becomes the distance. For a non-adjacent target the content first
		// jumps dis - size in one step and repositions, then animates one item length. With
		// viewport and item both 320, position 0 and index 3, both gaps are 960 and the direction
		// is false, so it jumps 640 to -640 and animates 320 to -960.
		if( child != null && child.getParent() == mContentContainer )
		{
			int index = mContentContainer.getComponentIndex(child);
			int contentPos = mScrollPosition;
			int pos = 0;
			int size = 0;
			
			if (mLayoutDirection){
				pos = getContentWidth();
				size = child.getLayoutWidth();
			}else{
				pos = getContentHeight();
				size = child.getLayoutHeight();
			}
			int childOff = contentPos + index * size;
			int remain = pos  - (childOff + size);
			
			int offLT = childOff > 0 ? childOff : -childOff;
			int offRB = remain > 0 ? remain : -remain;
			int dis = 0;
			boolean dir = true;
			
			
			if( offRB > offLT ){
				dis = offLT;
				dir = childOff < 0;
			}else{
				dis = offRB;
				dir = remain > 0;
			}
			if (dis > 0 ) {
				//限制翻书的时候,不要跳跃翻书
				if( Math.abs(index - curCircle) != 1 )
				{
					// 对齐到一个节点临界,可以满足感官体验
					mScrollDistance = ((dis - size));
					mScrollStepSize = mScrollDistance;
					mScrollDirection = dir;
					if( step() )
					{
						updatePosition();
					}
				}
				this.scroll(size, FLICK_STEP_SIZE, dir);
			}
		}
	}
	/**
	 * Stores the direction and step size for step, then submits ceil(distance / step) frames at
	 * ANIMATION_PERIOD. A zero step gives no frames and leaves mIsScrolling as it was; a
	 * non-positive distance stops scrolling.
	 */
	private void scroll(int distance, int step, boolean direction) {
		mScrollDirection = direction;
		mScrollStepSize = step;
		if (distance > 0) {
			int frames = calculateFrames(distance, mScrollStepSize);
			if (frames > 0) {
				mIsScrolling = true;
				mScrollDistance = distance;
				submit(ANIMATION_PERIOD, frames);
			}
		} else {
			mIsScrolling = false;
			mScrollDistance = 0;
		}
	}

	/**
	 * Calculates the distance that can actually be scrolled in the current
	 * direction, limited by the requested distance.
	 * 
	 * @param distance
	 *            : Requested distance to be scrolled.
	 * @return The limited scroll distance plus the left offset.
	 */
	private int calculateScrollDistance(int distance) {
		int currentY = mScrollPosition;

		int deltaY = 0;

		if (mScrollDirection) {
			deltaY = -currentY;
		} else {
			deltaY = mContentContainer.getLayoutWidth() + currentY;
			deltaY -= getContentWidth();
		}
		deltaY = (deltaY > 0) ? deltaY : 0; // Disabling the bottom window
		// oversroll

		if (deltaY > distance) {
			return mLeftPos + distance;
		} else {
			return mLeftPos + deltaY;
		}

	}

	/**
	 * Calculates number of frames needed for the animation given the distance
	 * to be scrolled and step size.
	 * 
	 * @param distance
	 *            : Total distance to be scrolled.
	 * @param arrowStepSize
	 *            : Step size .
	 * @return Number of frames required for scroll to complete.
	 */
	private int calculateFrames(int distance, int arrowStepSize) {
		// For example, 100 at step 25 gives 4 frames and 110 gives 5; a step size of zero or less
		// gives 0.
		int frames = 0;

		if (arrowStepSize > 0) {
			frames = (distance / arrowStepSize);
			if ((distance - (frames * arrowStepSize)) > 0) {
				// If the remainder of the distance and step size is positive,
				// total frames needed is the quotient of the division + 1
				frames = frames + 1;
			}
		}
		return frames;
	}

	/**
	 * The animation counts as running until step uses up the distance or onComplete resets it.
	 */
	@Override
	public boolean isRunning() {
		return mIsScrolling;
	}

	/**
	 * Moves mScrollPosition by at most mScrollStepSize and returns whether it actually changed.
	 * boundPos is the lowest allowed position; if it is zero or more, the content fits and nothing
	 * moves. With viewport 320, container 960 and inset 0, the bound is -640, so positions stay
	 * within -640 to 0.
	 */
	@Override
	public boolean step() {

		//非循环模式下的最后节点不是完全充满屏幕，因此会产生无效的滚动，舍弃之
 		int boundPos = 0;
		if ( mLayoutDirection )
		{
			boundPos = this.getContentWidth() - mContentContainer.getLayoutWidth() - mLeftPos;
		}
		else
		{
			boundPos = this.getContentHeight() - mContentContainer.getLayoutHeight() - mLeftPos;
		}
		if ( boundPos >= 0 )
		{
			return false;
		}
		
		boolean result = false;
		int currentPos = mScrollPosition;
		int deltaY = ((mScrollDistance >= mScrollStepSize) ? mScrollStepSize
				: mScrollDistance);
		if (deltaY == 0) {
			return false;
		}

		int newTopPosition = currentPos;
		if (mScrollDirection) {
			newTopPosition += deltaY;
		} else {
			newTopPosition -= deltaY;
		}
		// 偏移量太大的时候,Slider会露出两边的空白框
		if (newTopPosition >= mLeftPos) {
			newTopPosition = mLeftPos;
		} else if (newTopPosition < boundPos) {
			newTopPosition = boundPos;
		}
		int diff = (newTopPosition - currentPos);
		if (diff != 0) {
			result = true;
			mScrollPosition = newTopPosition;
		}
		// The full step is subtracted even when clamping shortened the move, so a scroll pressed
		// against a bound still finishes.
		mScrollDistance -= deltaY;
		if (mScrollDistance == 0) {
			mIsScrolling = false;
		}
		return result;
	}

	/**
	 * Always reports the position. The centred child's document ID is sent only when the centred
	 * index changed since the last report; otherwise null is sent.
	 */
	private void updatePosAndIndex() {
		if (curCircle != lastCircle) {	
			lastCircle = curCircle;
			Component curchild = (Component) getCurChild();
			((CWebSlider) getDocument()).setPosAndIndex(mScrollPosition,			
					curchild.getDocument().getID());

		} else {
			((CWebSlider) getDocument()).setPosAndIndex(mScrollPosition, null);
		}
	}

	/**
	 * Centres the first item: a viewport of 320 and an item of 240 give an inset of 40, which also
	 * becomes the starting position. When at least three items fit, the inset is 0 and the
	 * position read in init is kept.
	 */
	private void initLeftPos() {
		if (mContentContainer == null
				|| mContentContainer.countComponents() <= 0) {
			return;
		}
		int pos = 0;	// 坐标长度
		int size = 0;
		if (mLayoutDirection) {
			pos = getContentWidth();
			size = mContentContainer.getComponent(0).getLayoutWidth();
		} else {
			pos = getContentHeight();
			size = mContentContainer.getComponent(0).getLayoutHeight();
		}
		mLeftPos = (pos - size) >> 1;
		if (size > 0 && pos / size >= 3) {
			mLeftPos = 0;
		}
		if (mLeftPos != 0) {
			mScrollPosition = mLeftPos;
		}
	}

	@Override
	public void onComplete() {
		mIsScrolling = false;
		mScrollDistance = 0;
		mScrollStepSize = 0;
	}

	/**
	 * The inset is computed once, on the first paint, from the sizes laid out by then. Every paint
	 * then syncs the container with mScrollPosition before the children are drawn.
	 */
	@Override
	public void paint(Canvas g) {
		if (!initLeftPos) {
			initLeftPos();
			initLeftPos = true;
		}
		updatePosition();
		super.paint(g);
	}

	/**
	 * Moves the container only when its layout coordinate differs from mScrollPosition, and only
	 * then recomputes the centred child and calls checkRealPosition. The report to the document
	 * happens on every call.
	 */
	public void updatePosition() {
		if (mContentContainer != null) {
			boolean ret = false;
			if (mLayoutDirection) {
				int oldPos = mContentContainer.getLayoutX();
				if (oldPos != mScrollPosition) {
					mContentContainer.setLayoutX(mScrollPosition);
					ret = true;
					findCenterChild();
				}
			} else {
				int oldPos = mContentContainer.getLayoutY();
				if (oldPos != mScrollPosition) {
					mContentContainer.setLayoutY(mScrollPosition);
					ret = true;
					findCenterChild();
				}
			}
			if (ret) {
				mContentContainer.checkRealPosition(mScreen.getPosition());
			}
			updatePosAndIndex();
		}
	}

	/**
	 * 获取屏幕中间的项目
	 */
	private void findCenterChild() {
		// The centred index is the item under the viewport's midpoint: with viewport 320, item 320
		// and the container at -640, it is (160 + 640) / 320 = 2.
		int pos = 0;
		int size = 0;
		int off = 0;
		if (mLayoutDirection) {
			pos = getContentWidth();
			off = mContentContainer.getLayoutX();
			size = mContentContainer.getComponent(0).getLayoutWidth();
		} else {
			pos = getContentHeight();
			off = mContentContainer.getLayoutY();
			size = mContentContainer.getComponent(0).getLayoutHeight();
		}
		// A first child with no size yet leaves the centre child as it was.
		if (size <= 0) {
			return;
		}
		
		int middle = pos >> 1;
		curCircle = (middle - off) / size;
		
		if( pos > size ){
			if( curCircle * pos + off < 0 )
			{
				curCircle++;
			}
		}
	}

	/**
	 * Becoming visible notifies the document through onShow after the base class updates
	 * visibility.
	 */
	@Override
	public void setRealVisible(boolean visible) {
		super.setRealVisible(visible);
		if (visible) {
			mDocument.onShow();
		}
	}

	/**
	 * Draws only when the mode is nonzero and there are two or more children. Dots are 20 apart
	 * and centred along the slider's length: a length of 320 with 5 children starts at (320 - 80)
	 * / 2 = 120, giving dots at 120 to 200. The dot at curCircle gets its own color.
	 */
	@Override
	public void onDrawBox(Canvas g) {
		if( mShowNavigationBar == 0 ){
			return;
		}
		boolean hasContent = mShowNavigationBar == 1;
		
		if (mContentContainer != null) {
			int num = mContentContainer.countComponents();
			if (num > 1) {
				int size = 0;	//	包围整个横幅的长度
				int pos = 0;	//	圆圈居中的位置
				
				// In bar mode the dots sit mDefNavToBorder inside the content's far edge, shifted
				// 2 further by offPos; otherwise they sit in the middle of the trailing padding.
				if (mLayoutDirection) {
					size = getLayoutWidth();
					if(hasContent){
						pos = this.getContentHeight() - mDefNavToBorder;
					}else{
						pos = mStyle.border_top_width + mStyle.padding_top
								+ getContentHeight() + (mStyle.padding_bottom >> 1);
					}
				} else {					
					size = getLayoutHeight();
					if( hasContent ){
						 pos = getContentWidth() - mDefNavToBorder;
					}else{
						pos = mStyle.border_left_width + mStyle.padding_left
								+ getContentWidth() + (mStyle.padding_right >> 1);
					}
				}
				if (pos >= mDefNavRadius) {
					int childWidth = mContentContainer.countComponents();
					int offset = size - (childWidth - 1) * mDefNavCircleOffset;//初始圆点中心位置
					if (offset > 0) {
						offset = offset >> 1;
						Paint paint = getPaint();
						int color = 0x33ffffff;
						paint.setColor(color);
						Rect rect = null;
						if (mLayoutDirection) {
							int posX = mStyle.border_left_width + mStyle.padding_left;
							rect = new Rect(posX, pos - mDefNavRadius - 1,
									getContentWidth() - posX * 2, getContentHeight());
						} else {
							int posY = mStyle.border_top_width + mStyle.padding_top;
							rect = new Rect(pos - mDefNavRadius - 1, posY,
									getContentWidth(), getContentHeight() - posY * 2);
						}
						//背景色,只有Slider需要
						if( this.mShowNavigationBar == 1 ){
							g.drawRect(rect, paint);
						}
						
						int offPos = hasContent ? 2 : 0;
						for (int i = 0; i < childWidth; i++) {
							if (i == curCircle) {
								color = 0xffff7f00;
							} else {
								color = 0xfff3f3f3;
							}
							paint.setColor(color);
							
							if (mLayoutDirection) {
								g.drawCircle(offset, pos + offPos, mDefNavRadius, paint);
							} else {
								g.drawCircle(pos + offPos, offset, mDefNavRadius, paint);
							}
							offset += mDefNavCircleOffset;
						}
						paint.setColor(-1);
					}
				}
			}
		}
	}
}
