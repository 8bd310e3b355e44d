/*
 * Scrolls a row or column of children inside a fixed viewport, one child length at a time, either
 * in animation frames or in one jump. Every child goes into one inner box-layout container. The
 * shared state is mScrollPosition, which is the container's offset along the scroll axis.
 * scrollToChild and step change this offset, and updatePosition, run on each paint, moves the
 * container to it, finds the child at the viewport centre and reports both to the document.
 */
package com.brivarel.engine.render.control;

import android.graphics.Canvas;

import com.brivarel.engine.parser.attribute.Attribute;
import com.brivarel.engine.parser.attribute.dom.SliderDOM;
import com.brivarel.engine.parser.node.CWebDisplace;
import com.brivarel.engine.parser.node.CWebElement;
import com.brivarel.engine.render.core.Animation;
import com.brivarel.engine.render.core.BoxLayout;
import com.brivarel.engine.render.core.Component;

public class CWebDisplaceDisplay extends Animation {

  private static final int ANIMATION_PERIOD = 20;
  /**
   * Index of the child under the viewport centre, recomputed by findCenterChild whenever the
   * container moves.
   */
  private int curCircle;
  /**
   * Index last reported to the document; starting at -1 makes the first report carry a child id.
   */
  private int lastCircle = -1;
  /**
   * Pixels moved per animation frame; 70 until init sets it to 15% of the viewport length, e.g. 48
   * for a width of 320.
   */
  private int FLICK_STEP_SIZE = 70;

  private Component mContentContainer;
  private boolean animated;

  private boolean mLayoutDirection; // true:horizontal,false:vertical
  private boolean mIsScrolling;
  private boolean mScrollDirection = true;// true Left || Up ,false Right ||
  // Down
  private int mScrollDistance = 0;
  /**
   * Largest move one step may make; the remaining distance is held in mScrollDistance.
   */
  private int mScrollStepSize;
  /**
   * Offset of the inner container along the axis; step keeps it between viewport minus content
   * length and 0.
   */
  private int mScrollPosition = 0;

  @Override
  public boolean init() {
    // Restores the offset last stored in the document through setPosAndIndex.
    mScrollPosition = ((CWebDisplace) getDocument()).getScrollposition();
    setPrefSize(mStyle.width, mStyle.height);
    animated = ((SliderDOM) mDocument.getDOM()).animated;
    if (mStyle == null) {
      mLayoutDirection = true;
    } else if (mStyle.layout == Attribute.LAYOUT_BOX_Y) {
      mLayoutDirection = false;// vertical
    } else {
      mLayoutDirection = true;
    }
    // The inner container takes this component's size across the scroll axis, so a horizontal
    // strip is as tall as the viewport.
    if (mContentContainer != null) {
      if (mLayoutDirection) {
        mContentContainer.setPrefHeight(getPrefHeight());
      } else {
        mContentContainer.setPrefWidth(getPrefWidth());
      }
    }
    if (mLayoutDirection) {
      FLICK_STEP_SIZE = getPrefWidth() * 3 / 20;
    } else {
      FLICK_STEP_SIZE = getPrefHeight() * 3 / 20;
    }
    return true;
  }

  @Override
  public void add(Component cmp) {
    if (mContentContainer == null) {
      mContentContainer = new Component();
      // Orientation 0 lays children along x and 1 along y; it is fixed when the container is first
      // created.
      int orientation = mLayoutDirection ? 0 : 1;
      mContentContainer.setLayoutManager(new BoxLayout(orientation));
      super.add(mContentContainer);
    }
    mContentContainer.add(cmp);
  }

  @Override
  public void setRealVisible(boolean visible) {
    super.setRealVisible(visible);
    if (visible) {
      // Only the first showing scrolls to the document's selected child; clearing the flag lets
      // later showings keep the current position.
      if (((CWebDisplace) mDocument).isFirstShow()) {
        scrollToChild(((CWebDisplace) mDocument).getSelected());
        ((CWebDisplace) mDocument).setFirstShow(false);
      }
      mDocument.onShow();
    }

  }

  /**
   * 获取当前屏幕中间的节点
   *
   * @return
   */
  public Object getCurChild() {
    Object ret = null;
    if (mContentContainer != null) {
      if (curCircle < 0
        || curCircle > mContentContainer.countComponents() - 1) {
        return null;
      }
      ret = mContentContainer.getComponent(curCircle);
    }
    return ret;
  }

  private void scrollToChild(String selected) {
    if (selected != null && !"".equals(selected)) {
      CWebElement defChild = mDocument.findFirstElement(selected);
      if (defChild != null) {
        scrollToChild((Component) defChild.getDisplay());
      }
    }
  }

  public void scrollToChild(Component child) {
    // Only direct children of the inner container can be scrolled to.
    if (child == null || child.getParent() != mContentContainer) {
      return;
    }

    int childIndex = mContentContainer.getComponentIndex(child);
    int contentPos = mScrollPosition;

    int scrollSzie;
    int childSize;
    if (mLayoutDirection) {
      scrollSzie = getContentWidth();
      childSize = child.getLayoutWidth();
    } else {
      scrollSzie = getContentHeight();
      childSize = child.getLayoutHeight();
    }
    // Assumes equal child sizes: index 3 of 100-pixel children at offset 0 starts at 300.
    int childPos = contentPos + childIndex * childSize;
    // 要回滚到的方向
    int offLT = childPos;
    int aOffLT = offLT > 0 ? offLT : -offLT;
    int offRB = scrollSzie - (childPos + childSize);
    int aOffRB = offRB > 0 ? offRB : -offRB;

    int prefDistance; // 预定义滚动的距离
    boolean forward; // 滚动方向
    // Picks the nearer edge. With viewport 300 and child 3 at 300..400, offLT is 300 and offRB is
    // -100, so it scrolls 100 backward and ends flush at the far edge.
    if (aOffRB <= aOffLT) {
      prefDistance = aOffRB;
      forward = offRB > 0;
    } else {
      prefDistance = aOffLT;
      forward = offLT < 0;
    }

    if (prefDistance > 0) {
      // Unless the target neighbours the centre child, all but one child length is applied at
      // once, because a step size equal to the distance makes a single step cover it. Only the
      // last child length is left for the scroll below.
      if (Math.abs(childIndex - curCircle) != 1) {
        mScrollDistance = prefDistance - childSize;
        mScrollStepSize = mScrollDistance;
        mScrollDirection = forward;
        if (step()) {
          updatePosition();
        }
      }
      scroll(childSize, FLICK_STEP_SIZE, forward);
    }

  }

  private void scroll(int prefDistance, int stepSize, boolean direction) {
    mScrollDirection = direction; // 设置滚动方向
    mScrollStepSize = stepSize;
    mScrollDistance = prefDistance;

    // Animation runs ceil(distance / FLICK_STEP_SIZE) frames every 20 ms: 100 pixels at 48 per
    // frame gives 3 frames. Without animation, step moves the whole distance at once.
    if (animated) {
      int scrollFrames = calculateFrames(prefDistance, FLICK_STEP_SIZE);
      if (scrollFrames > 0) {
        mIsScrolling = true;
        submit(ANIMATION_PERIOD, scrollFrames);
      }
    } else {
      if (step()) // 进行一次滚动并刷新视图
      {
        repaint();
      }
    }
  }

  private int calculateScrollDistance(int prefDistance) {
    int contentLeftPosition = mScrollPosition;
    int maxDistance; // 最大滚动距离

    // 在滚动范围内，最大滚动的距离是当前到父不可见区域的距离(起点)或大小(终点)
    if (mScrollDirection) // 向上滚动时的不可见区域
    {
      maxDistance = -contentLeftPosition;
    } else // 向下滚动时的不可见区域
    {
      maxDistance = mContentContainer.getLayoutWidth() + contentLeftPosition;
      maxDistance -= getContentWidth();
    }

    maxDistance = (maxDistance > 0) ? maxDistance : 0;

    // 如果滚动的距离比目标元素下次的修正滚动距离短，则最大滚动距离取预定义滚动距离
    // 反之取修正后的滚动距离
    return (maxDistance > prefDistance) ? prefDistance : maxDistance;
  }

  private int calculateFrames(int distance, int step) {
    int frames = 0;
    // Ceiling division; a step of zero or less gives 0 frames, so scroll starts no animation.
    if (step > 0) {
      frames = distance / step;
      if (distance - (frames * step) > 0) {
        frames++;
      }
    }
    return frames;
  }

  public boolean isRunning() {
    return mIsScrolling;
  }

  public boolean step() {
    int minLeftPosition;

    // Lowest allowed offset: viewport minus content length, which is negative when the content
    // overflows.
    if (mLayoutDirection) {
      minLeftPosition = getContentWidth() - mContentContainer.getLayoutWidth();
    } else {
      minLeftPosition = getContentHeight()
        - mContentContainer.getLayoutHeight();
    }

    boolean result;
    if (minLeftPosition >= 0) {
      result = false; // 如果内容比不可见区域还短，直接放弃。按照 animated 的需要，返回 false
    } else {
      int contentLeftPosition = mScrollPosition;

      int step;
      // When animated, each call moves at most one step size and the last call moves the
      // remainder, so the distance reaches exactly 0.
      if (animated && mScrollDistance >= mScrollStepSize) {
        step = mScrollStepSize;
      } else {
        step = mScrollDistance;
      }

      if (step == 0) {
        result = false;
      } else {
        int newTopPosition = contentLeftPosition;

        if (mScrollDirection) {
          newTopPosition += step;
        } else {
          newTopPosition -= step;
        }

        // Clamp example: viewport 300 and content 1000 give a range of -700..0, so -650 moved 100
        // backward stops at -700.
        if (newTopPosition >= 0) {
          newTopPosition = 0;
        } else if (newTopPosition < minLeftPosition) {
          newTopPosition = minLeftPosition;
        }

        if (newTopPosition != contentLeftPosition) {
          mScrollPosition = newTopPosition;

          result = true;
        } else {
          result = false;
        }

        // The distance shrinks by the full step even when clamping cut the move short.
        mScrollDistance -= step;

        if (mScrollDistance == 0) {
          mIsScrolling = false;
        }
      }
    }

    return result;
  }

  private void updatePosAndIndex() {
    // The child id is sent only when the centre index changed since the last report; otherwise
    // only the position is stored.
    if (curCircle != lastCircle) {
      lastCircle = curCircle;
      Component curchild = (Component) getCurChild();
      ((CWebDisplace) getDocument()).setPosAndIndex(mScrollPosition,
        curchild.getDocument().getID());
    } else {
      ((CWebDisplace) getDocument()).setPosAndIndex(mScrollPosition, null);
    }
  }

  @Override
  public void onComplete() {
    mIsScrolling = false;
    mScrollDistance = 0;
    mScrollStepSize = 0;
  }

  @Override
  public void paint(Canvas canvas) {
    // The container is moved to the current offset before drawing, so each frame shows the new
    // position.
    updatePosition();
    super.paint(canvas);
  }

  /**
   * 根据滚动的位移情况，更新容器的位置
   */
  public void updatePosition() {
    boolean realPositionIsInvalid = false;
    if (mContentContainer != null) {
      // 更新位移
      if (mLayoutDirection) {
        int oldPos = mContentContainer.getLayoutX();
        // When the offset differs from the container's position, the centre child is found again
        // and the children's real positions are rebuilt from the screen position.
        if (oldPos != mScrollPosition) {
          mContentContainer.setLayoutX(mScrollPosition);
          realPositionIsInvalid = true;

          findCenterChild();
        }
      } else {
        int oldPos = mContentContainer.getLayoutY();
        if (oldPos != mScrollPosition) {
          mContentContainer.setLayoutY(mScrollPosition);
          realPositionIsInvalid = true;

          findCenterChild();
        }
      }
      if (realPositionIsInvalid) {
        mContentContainer.checkRealPosition(mScreen.getPosition());
      }
      updatePosAndIndex();
    }

  }

  /**
   * 获取当前屏幕中间的节点
   */
  private void findCenterChild() {
    int sliderSize;
    int contentPos;
    int childSize;
    if (mLayoutDirection) {
      sliderSize = getContentWidth();
      contentPos = mContentContainer.getLayoutX();
      // The first child's size stands for every child.
      childSize = mContentContainer.getComponent(0).getLayoutWidth();
    } else {
      sliderSize = getContentHeight();
      contentPos = mContentContainer.getLayoutY();
      childSize = mContentContainer.getComponent(0).getLayoutHeight();
    }
    // Viewport 300, offset -250 and child size 100 give (150 + 250) / 100 = 4.
    curCircle = ((sliderSize >> 1) - contentPos) / childSize;
    if (sliderSize > childSize && curCircle * sliderSize + contentPos < 0) {
      curCircle++;
    }
  }
}
