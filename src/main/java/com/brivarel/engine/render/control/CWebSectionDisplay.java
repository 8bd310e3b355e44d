/*
 * Shows a document section as a vertically scrolling viewport. Every child goes into one inner
 * container whose vertical offset is the scroll position. That offset stays between the negative
 * overflow and 0, and it is written back to the CWebSection. Drag gestures move the offset
 * directly through step(). Flicks, quick releases and arrow keys go through scroll() instead,
 * which turns a distance into a frame count; while that animation runs, each step() call uses one
 * decreasing entry of the stepSize table. Arrow keys first try to move focus among the focusable
 * components by position, and scroll only when focus would leave the visible area.
 */
package com.brivarel.engine.render.control;

import android.graphics.Canvas;

import com.brivarel.engine.base.UserInput;
import com.brivarel.engine.parser.node.CWebSection;
import com.brivarel.engine.render.core.Animation;
import com.brivarel.engine.render.core.BoxLayout;
import com.brivarel.engine.render.core.Component;
import com.brivarel.platform.Settings;
import com.brivarel.util.L;

public class CWebSectionDisplay extends Animation {
	
		private static final int ANIMATION_PERIOD = 20; // 动画间隔(ms)
		private static final int MAX_FLICK_SIZE = 60;
		
		/**
		 * Pixels moved per animation frame. The table is read from the highest used index down to
		 * 0, so an animated scroll starts fast and slows to 1-pixel steps.
		 */
		private static int[] stepSize = { 1, 1, 3, 3, 5, 5, 7, 7, 9, 9, 11, 11, 13, 13,
			15, 15, 17, 17, 19, 19, 21, 21, 23, 23, 25, 25, 27, 27,
			29, 29, 31, 31, 33, 33, 35, 35, 37, 37, 39, 39, 41, 41,
			43, 43, 45, 45, 47, 47, 49, 49, 51, 51, 53, 53, 55, 55,
			57, 57, 59, 59, 61, 60, 60, 60 };
		
		/**
		 * Running totals of stepSize: scrollLength[i] is the sum of stepSize[0..i] (1, 1+1=2,
		 * 2+3=5, ...), so an animation of n frames moves scrollLength[n-1] pixels in all.
		 */
		private static int[] scrollLength = { 1, 2, 5, 8, 13, 18, 25, 32, 41, 50, 61, 72,
			85, 98, 113, 128, 145, 162, 181, 200, 221, 242, 265, 288, 313,
			338, 365, 392, 421, 450, 481, 512, 545, 578, 613, 648, 685, 722,
			761, 800, 841, 882, 925, 968, 1013, 1058, 1105, 1152, 1201, 1250,
			1301, 1352, 1405, 1458, 1513, 1568, 1625, 1682, 1741, 1800, 1861,
			1921, 1981, 2041 };
		
		/**
		 * One sixteenth of the screen height is the distance requested per arrow-key scroll; an
		 * 800-pixel screen gives 50.
		 */
		private static final int KEY_STEP_SIZE = Settings.getScreenHeight()>>4;
		
		/**容器**/
		private Component mContentContainer;
		/**是否正在滚屏**/
		private boolean mIsScrolling = false;
		/**VPAN最后发生时间**/
		private long mLastVPANTime;
		/**松开前是否有VPAN**/
		private boolean isGESTURE_VPAN = false;
		/**是否向下滚动**/
		private boolean mIsScrollDown = true;
		/**滚动步数**/
		private int mScrollStepSize;
		/**滚动坐标**/
		private int mScrollPosition;
		
		/**
		 * Next stepSize index for the running animation; scroll() sets it to frames-1 and step()
		 * counts it down toward 0.
		 */
		private int stepIndex = 0;
		
		private int stepSizeLength = stepSize.length;
		
		@Override
		public boolean init() {
			// The offset is read from the document so a rebuilt display reopens at its last scroll
			// position; step() writes it back.
			mScrollPosition = ((CWebSection)getDocument()).getScrollposition();
			setPrefSize(mStyle.width, mStyle.height);
			//初始化容器组件
			mContentContainer = new Component();
			mContentContainer.setLayoutManager(new BoxLayout(1));
			mContentContainer.setPrefX(0);
			// The container's y is the scroll offset: 0 shows the top of the content, and negative
			// values shift the content up.
			mContentContainer.setPrefY(mScrollPosition);
			mContentContainer.setPrefWidth(getPrefWidth());
			super.add(mContentContainer);
			return true;
		}
		
		/**
		 * Children are placed in the inner container rather than in this component, so they move
		 * with the scroll offset.
		 */
		public void add(Component cmp) {
			mContentContainer.add(cmp);
		}
		
		
		@Override
		public boolean onGesture(int event, int param) {
			// A press halts any running animation, then still falls through to super.onGesture at
			// the end of the method.
			if(event == UserInput.GESTURE_PRESS){
				stopScrolling();
			} else if(event == UserInput.GESTURE_VPAN){
				// VPAN
				if(mIsScrolling){
					// Drag steps are ignored while an animated scroll is running.
					return true;
				}
				//鼠标移动，自动滚动
				mLastVPANTime = System.currentTimeMillis();
				isGESTURE_VPAN = true;
				// A negative drag distance moves content down (the offset grows) and a positive
				// one moves it up; with mIsScrolling false, step() moves by exactly this many
				// pixels.
				if(param<0){
					mIsScrollDown = true;
					mScrollStepSize = -param;
				}else{
					mIsScrollDown = false;
					mScrollStepSize = param;
				}
				if(step()){
					repaint();
				}
				
				if (L.DEBUG) {
					L.d("CWebSectionDisplay", "VPAN - distance="+String.valueOf(param));
				}
				return true;
			} else if(event == UserInput.GESTURE_PAN_RELEASE){
				// 松开
				if(!isGESTURE_VPAN){return false;}
				isGESTURE_VPAN = false;
				// Only a release within 100 ms of the last drag step becomes a flick, and its
				// distance shrinks as the pause grows. For example, 30 ms gives 70 pixels, which
				// calculateFrames turns into 11 frames covering 61 pixels.
				long mtime = (System.currentTimeMillis()-mLastVPANTime);
				if(mtime >(100)){
					return true;
				}else{
					scroll((int)(100-mtime), MAX_FLICK_SIZE, mIsScrollDown);
				}
				return true;
			} else if(event == UserInput.GESTURE_VFLICK){
				// VFLICK
				int prefDistance = 0;
				// The flick distance is half the velocity's magnitude, and the sign picks the
				// direction: -400 asks for 200 pixels with content moving up.
				if( param > 0) {
					prefDistance = param>>1;
				}
				else{
					prefDistance = (-param)>>1;
				}
				scroll(prefDistance, MAX_FLICK_SIZE, param > 0);
				
				if (L.DEBUG) {
					L.d("CWebSectionDisplay", "VFLICK - velocity="+String.valueOf(param));
				}
				return true;
			} else {
				return super.onGesture(event, param);
			}
			return super.onGesture(event, param);
		}
		
		public boolean onKey(int keyEvent, int keyCode) {
			// The base class sees the key first; only keys it leaves unhandled reach focus
			// navigation.
			if (super.onKey(keyEvent, keyCode)) {
				return true;
			}
			
			if (mScreen == null) {
				return false;
			}
			
			boolean result = false;
			// The focus list is built on the first key that gets this far and is reused
			// afterwards.
			if (null == focusableComponents) {
				focusableComponents = generateFocusableComponents();
			}
			
			if (null == focusableComponents || 0 == focusableComponents.size()) {
				return false;
			}
			
			Component currentFocus = mScreen.getFocus();
			Component newFocus = null;
			
			// 键码：19上 20下 21左 22右
			if (null != currentFocus) {
				int currentIndex = focusableComponents.indexOf(currentFocus);
				
				// Left and right step to the previous or next entry in list order, stopping at
				// either end.
				if (21 == keyCode) {
					if (currentIndex > 0) {
						newFocus = focusableComponents.elementAt(currentIndex - 1);
					}
				} else if (22 == keyCode) {
					if (currentIndex < focusableComponents.size() - 1) {
						newFocus = focusableComponents.elementAt(currentIndex + 1);
					}
				} else if (19 == keyCode) {
					int tmpx = Settings.getScreenWidth();
					int	curFocusX = currentFocus.getRealPosition().left;
					int curFocusY = currentFocus.getRealPosition().top;
					Component tmp;
					int tmpX, tmpY, tmpi, tmph;
					// Scanning backwards, only visible items whose bottom is at or above the
					// current top count. Among them the lowest bottom wins, and items within 10 px
					// of the candidate's bottom count as the same row, where the smallest
					// left-edge distance wins. Items more than 10 px above the candidate row are
					// skipped.
					for (int i = currentIndex - 1; i >= 0; i--) {
						tmp = focusableComponents.elementAt(i);
						if(!tmp.isRealVisible()) continue;
						tmpX = tmp.getRealPosition().left;
						tmpY = tmp.getRealPosition().bottom;
						if (tmpY <= curFocusY) {
							if (null != newFocus) {
								tmpi = tmpY-newFocus.getRealPosition().bottom;
								tmph = 10;
								if (Math.abs(tmpi) <= tmph) {
									if (tmpx > Math.abs(tmpX-curFocusX)) {
										tmpx = Math.abs(tmpX-curFocusX);
										newFocus = tmp;
									} 
								} else if (tmpi >= tmph) {
									tmpx = Math.abs(tmpX-curFocusX);
									newFocus = tmp;
								}
							} else {
								tmpx = Math.abs(tmpX-curFocusX);
								newFocus = tmp;
							}
						}
					}
				} else if (20 == keyCode) {
					int tmpx = Settings.getScreenWidth();
					int	curFocusX = currentFocus.getRealPosition().left;
					int curFocusY = currentFocus.getRealPosition().bottom;
					Component tmp;
					int x, y, tmpi, tmph;
					// This mirrors the up case: visible items whose top is at or below the current
					// bottom count, and the highest top wins. Within 10 px the closest left edge
					// wins. An item more than 10 px below the candidate row ends the scan, while
					// one more than 10 px above it replaces the candidate.
					for (int i = currentIndex + 1; i < focusableComponents.size(); i++) {
						tmp = focusableComponents.elementAt(i);
						if(!tmp.isRealVisible()) continue;
						x = tmp.getRealPosition().left;
						y = tmp.getRealPosition().top;
						if (y >= curFocusY) {
							if (null != newFocus) {
								tmpi = y-newFocus.getRealPosition().top;
								tmph = 10;
								if (Math.abs(tmpi) <= tmph) {
									if (tmpx > Math.abs(x-curFocusX)) {
										tmpx = Math.abs(x-curFocusX);
										newFocus = tmp;
									}
								} else {
									if (tmpi > tmph) {
										break;
									}
									tmpx = Math.abs(x-curFocusX);
									newFocus = tmp;
								}
								
							} else {
								tmpx = Math.abs(x-curFocusX);
								newFocus = tmp;
							}
						}
					}
				}
			} else {
				if (21 == keyCode || 19 == keyCode) {
					int index = focusableComponents.size() - 1;
					// With no focus, the last visible item is chosen going backwards; if nothing is
					// visible, the first item stays selected.
					for (int i = index; i >= 0; i--) {
						newFocus = focusableComponents.elementAt(i);
						if (newFocus.isRealVisible()) {
							break;
						}
					}
				} else if (22 == keyCode || 20 == keyCode) {
					// If no entry is visible, the loop leaves the last entry as newFocus.
					int index = 0;
					for (int i=index; i< focusableComponents.size(); i++) {
						newFocus = focusableComponents.elementAt(i);
						if (newFocus.isRealVisible()) {
							break;
						}
					}
				}
			}
			if(newFocus!=null){
				mScreen.setFocus(newFocus);
				result = true;
			}
			
			// The section scrolls when there is no new focus, or when the new focus's top lies
			// within 5 px of the container's visible top. A 50-pixel key step runs 9 frames and
			// moves 41 pixels.
			if(21 == keyCode || 19 == keyCode){
				if (newFocus==null || newFocus.getVisibleClip().top<(mContentContainer.getVisibleClip().top+5)) {
					//滚动Iframe
					scroll(KEY_STEP_SIZE, KEY_STEP_SIZE/10, true);
					result = true;
				}
			}else if(22 == keyCode || 20 == keyCode){
				// Same test against the container's visible bottom for right and down.
				if (newFocus==null || newFocus.getVisibleClip().bottom>(mContentContainer.getVisibleClip().bottom-5)) {
					//滚动Iframe
					scroll(KEY_STEP_SIZE, KEY_STEP_SIZE/10, false);
					result = true;
				}
			}
			return result;
		}
		
		/**
		 * 停止滚屏
		 */
		private void stopScrolling(){
			mIsScrolling = false;
			stop();
			// Clearing the step size means a later non-animated step() moves nothing until a new
			// drag sets it.
			mScrollStepSize = 0;
		}

		/**
		 * 
		 * @param prefDistance 滚动距离
		 * @param stepSize 滚动精度
		 * @param direction 滚动方向
		 */
		private void scroll(int prefDistance, int stepSize, boolean direction){
			// Direction and step size are stored even when the distance is 0, which then only
			// marks scrolling as stopped.
			mIsScrollDown = direction;
			mScrollStepSize = stepSize;
			if(prefDistance>0){
				int scrollFrames = calculateFrames(prefDistance);
				// step() reads stepSize from this index downward, so the biggest step comes first.
				stepIndex = scrollFrames -1;
				// A 1-pixel request gives 0 frames, so no animation starts.
				if(scrollFrames>0){
					mIsScrolling = true;
					submit(ANIMATION_PERIOD, scrollFrames);
				}
			}else{
				mIsScrolling = false;
			}
		}
		
		/**
		 * 计算滚动动画的帧数
		 */
		private int calculateFrames(int scrollDistance){
			// Returns the index of the first running total not below the distance. Because the
			// animation ends at scrollLength[frames-1], it covers a little less than requested: 10
			// gives 4 frames and 3+3+1+1=8 pixels. Distances of 2000 or more use all 64 frames.
			int i = 0;
			if(scrollDistance >=2000){
				i = scrollLength.length;
			}else{
				while(scrollDistance>scrollLength[i]) i++;
			}
			return i;
		}
		
		public boolean isRunning() {
			return mIsScrolling;
		}
		
		public boolean step() {
			// This is negative when the content is taller than the viewport, and it is then the
			// lowest allowed offset; content that fits cannot scroll at all.
			int minTopPosition = getContentHeight()-mContentContainer.getLayoutHeight();
			if(minTopPosition>=0){
				return false;
			}
			int contentTopPosition = mScrollPosition;
			int newTopPosition = contentTopPosition;
			int step = mScrollStepSize;
			// An animated scroll takes its step from the table and uses up one index; otherwise
			// the drag distance in mScrollStepSize is used.
			if(mIsScrolling)
			{
				if(stepIndex<0 || stepIndex>stepSizeLength){
					return false;
				}
				step = stepSize[(stepIndex--)];
			}
			
			if(mIsScrollDown){
				newTopPosition += step;
			}else{
				newTopPosition -= step;
			}
			// Clamp the offset to [minTopPosition, 0] so neither end of the content passes the
			// viewport edge.
			if(newTopPosition>=0){
				newTopPosition=0;
			}else if(newTopPosition<minTopPosition){
				newTopPosition=minTopPosition;
			}
			
			// Hitting a bound leaves the offset unchanged, which clears mIsScrolling and ends the
			// animation early; only a real change is saved to the document and reported as true.
			if(newTopPosition!=contentTopPosition){
				mScrollPosition = newTopPosition;
				((CWebSection)getDocument()).setScrollposition(mScrollPosition);
				return true;
			}else{
				mIsScrolling = false;
				return false;
			}
		}
		public void onComplete() {
			// Resets the animation state when the animation completes.
			stepIndex = 0;
			mIsScrolling = false;
		}
		
		
		public void paint(Canvas canvas) {
			// The container is repositioned first, so drawing reflects the latest step().
			checkposition();
			super.paint(canvas);
		}

		/**
		 * 校正容器组件的相对实际位置
		 */
		private void checkposition(){
			boolean realPositionIsInvalid = false;
			int oldPos = mContentContainer.getLayoutY();
			// Real positions are recomputed only when the offset has changed since the last paint.
			if(oldPos != mScrollPosition){
				mContentContainer.setLayoutY(mScrollPosition);
				realPositionIsInvalid = true;
			}
			
			if(realPositionIsInvalid){
				mContentContainer.checkRealPosition(mScreen.getPosition());
			}
		}
	}
