/*
 * Implements a render-tree node holding an element's style, geometry, visibility and focus that
 * draws itself and its children on an Android Canvas and handles input. Preferred sizes become
 * box-sized hints, while setLayout* fill a logical rectangle in the parent's content area and
 * derive the content size. invalidateLayout marks a component invalid and climbs while ancestors
 * are still valid, countInvalidComponents turns invalid visible components into pending
 * validations, and validate lays them out children first. checkRealPosition maps logical
 * rectangles to clipped global coordinates for paint, find and focus navigation. Unhandled input
 * bubbles upward; unhandled arrow keys at the top move focus.
 */
package com.brivarel.engine.render.core;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.brivarel.engine.base.UserInput;
import com.brivarel.engine.parser.attribute.Attribute;
import com.brivarel.engine.parser.attribute.dom.DOM;
import com.brivarel.engine.parser.attribute.style.Style;
import com.brivarel.engine.parser.iconcache.IconCacheObject;
import com.brivarel.engine.parser.node.CWebElement;
import com.brivarel.platform.Settings;
import com.brivarel.util.L;

import java.util.Vector;

/**
 * 视觉组件, 页面渲染单元
 */
public class Component {

    /** 对应的DOM文档 */
    protected CWebElement mDocument = null;
    /** 样式 */
    protected Style mStyle = null;
    /** 样式与边距相关属性总和的缓存 */
    private int mStyleWidth = 0;
    /**
     * Vertical counterpart of the width sum: top and bottom margin, border and padding together.
     * All four sums are recomputed only when setStyle receives a non-null style, so preferred
     * sizes set before the style do not take them into account.
     */
    private int mStyleHeight = 0;
    /**
     * 左侧(上方)margin+border+padding之和的缓存
     */
    private int mStyleLeftWidth = 0;
    /**
     * Top margin+border+padding. setPrefLayoutY and updateRealPosition use the left/top sums to
     * step from a box's outer corner to where its content begins. Example: margin 4, border 1 and
     * padding 3 give 8.
     */
    private int mStyleTopHeight = 0;

    // 见方法描述
    protected boolean mFocused = false;
    /**
     * Set through setFocusable, which refuses true once a children vector exists;
     * findFocusableParent reads it directly.
     */
    protected boolean mFocusable = false;
    /**
     * Cleared by invalidateLayout; countInvalidComponents sets it back to true at the same moment
     * it schedules the component for validate.
     */
    protected boolean mValid = false;
    /**
     * Pending-validation flag raised by countInvalidComponents and cleared by validate; while it
     * is false, validate skips this component and its whole subtree.
     */
    private boolean mValidateNeeded = false;

    // 逻辑可见性
    private boolean mLogicVisible = true;
    // 真实的可见性, 复杂计算后才能得出
    private boolean mRealVisible = true;

    // 首选坐标和长宽
    protected int mPrefX = Attribute.SIZE_AUTO;
    /**
     * Requested position and content size, before any style sums are applied; SIZE_AUTO means
     * unset. setPrefWidth/Height store percentage requests here only after resolving them to
     * pixels.
     */
    protected int mPrefY = Attribute.SIZE_AUTO;
    protected int mPrefWidth = Attribute.SIZE_AUTO;
    protected int mPrefHeight = Attribute.SIZE_AUTO;

    // 计入style后的首选坐标和长宽, 供布局管理器使用
    protected int mPrefLayoutX = Attribute.SIZE_AUTO;
    /**
     * Box-sized hints for the layout manager: X/Y shifted back by the left/top style sums and
     * width/height grown by the full sums. The manager can then place the whole box, and the
     * content still lands at the preferred spot.
     */
    protected int mPrefLayoutY = Attribute.SIZE_AUTO;
    protected int mPrefLayoutWidth = Attribute.SIZE_AUTO;
    protected int mPrefLayoutHeight = Attribute.SIZE_AUTO;

    // 实际宽和高, 在paint中能使用的长宽
    protected int mContentWidth = Attribute.SIZE_AUTO;
    /**
     * Written by setLayoutWidth/Height as the layout size minus the style sums, clamped at zero;
     * getContentWidthAndStyle adds the sums back.
     */
    protected int mContentHeight = Attribute.SIZE_AUTO;

    // 在布局管理器中得到的逻辑坐标(相对父组件内容区)
    protected Rect mLogicPosition = new Rect();
    // 在校验布局后才计算的真实坐标
    private Rect mRealPosition = new Rect();
    // 可见区域的Clip
    private Rect mVisibleClip = new Rect();

    // 去除margin后的真实绘制区域
    private Rect mPaintPosition = new Rect();
    /**
     * Scratch rectangle that every drawing routine overwrites, so its contents are only meaningful
     * within one call.
     */
    private Rect mTempRect = new Rect();

    // 布局策略(在component中并不能设置为null, 仅仅可以被替换)
    private LayoutManager mLayoutMgr = AbsoluteLayout.instance;

    protected Component mParent = null;
    /**
     * Created lazily by add; null means no child was ever added, while an empty vector means
     * children were added and then removed.
     */
    protected Vector<Component> mChildren = null;

    // 焦点和键盘导航相关
    protected Vector<Component> focusableComponents = null;
    protected Vector<Component> allFocusableComponents = null;

    /**
     * One screen is shared by a whole subtree: setScreen and add push it down to every descendant.
     * invalidate, repaint and getPaint go through it, and they do nothing or fall back when it is
     * null.
     */
    protected MScreen mScreen = null;
    protected CommandListener mCommandListener = null;
    /**
     * Passed unchanged, together with this component, to every CommandListener callback.
     */
    protected Command mCommand = null;

    /**
     * paint draws the background only while this is true and a style exists; enableBorder gates
     * borders the same way.
     */
    protected boolean enableBG = true;
    // 图片相关
    private Bitmap bkImage = null;
    /**
     * Bitmaps that drawBackground fetches lazily from the style's image objects and keeps for
     * later frames. The background and active images are fetched again whenever their size differs
     * from the padding box, and release hands all three back.
     */
    private Bitmap aImage = null;
    private Bitmap dImage;            //如果设置default_image

    protected boolean enableBorder = true;

    public Component() {}

    /**
     * Default hook: it only logs a warning, which names the concrete component through toString,
     * and reports success.
     */
    public boolean init(){
        if(L.WARN)
            L.w(Component.class.getSimpleName(), "init() is not overrided by " + this);
        return true;
    }

    /**
     * Repaints only when the style names a background or default image and at least one of the two
     * image objects is present. A null screen argument skips it, and repaint itself still needs a
     * screen and real visibility.
     */
    public void refresh(Object curScreen, Object action) {
        // 只有设置了背景图或默认图且其图片对象存在时才重绘
        if((curScreen != null) && (this.mStyle != null) && (this.mStyle.background_image != null || this.mStyle.default_image != null) && (this.mStyle.background_image_object != null || this.mStyle.default_image_object != null)){
            this.repaint();
        }
    }

    /**
     * Recurses depth first, so every descendant ends up with the same screen. add calls it, so a
     * subtree attached under a parent inherits that parent's screen, even when it is null.
     */
    public void setScreen(MScreen scr) {
        mScreen = scr;
        if(this.mChildren == null) {
            return;
        } else {
            for(int i = 0; i < this.mChildren.size(); ++i) {
                Component cmp = this.mChildren.elementAt(i);
                cmp.setScreen(scr);
            }
        }
    }

    public MScreen getScreen() {
        return this.mScreen;
    }

    /**
     * Null is replaced by the shared AbsoluteLayout instance, which keeps mLayoutMgr non-null for
     * validate.
     */
    public void setLayoutManager(LayoutManager mgr) {
        if(mgr == null) {
            mgr = AbsoluteLayout.instance;
        }
        mLayoutMgr = mgr;
    }

    public LayoutManager getLayoutManager() {
        return this.mLayoutMgr;
    }

    public boolean isValidateNeeded() {
        return this.mValidateNeeded;
    }

    public void setValidateNeeded(boolean need) {
        this.mValidateNeeded = need;
    }

    public boolean isValid() {
        return this.mValid;
    }

    public void setValid(boolean flag) {
        this.mValid = flag;
    }

    /**
     * Hands the component to the screen instead of changing flags here. With no screen nothing
     * happens, so changes made before setScreen are not reported.
     */
    public void invalidate() {
        if(mScreen != null)
            mScreen.invalidateLayout(this);
    }

    /** 标记此组件布局无效, 并向上传播给仍有效的父组件 */
    public void invalidateLayout() {
        // The recursion climbs only while the parent is still valid, so the walk stops at the
        // first invalid ancestor or at the top.
        this.mValid = false;
        if(L.DEBUG)
            L.d(Component.class.getSimpleName(), "invalidate() from " + this);
        Component cmpParent = this.mParent;
        if (cmpParent != null && cmpParent.isValid()) {
            cmpParent.invalidateLayout();
        }

    }

    /**
     * Counts this component and its invalid descendants while flipping each one to valid with a
     * pending validation. A hidden or already valid component returns 0 without visiting its
     * children, so an invalid child under a valid parent is not counted. Example: an invalid
     * parent with two invalid leaf children returns 1 + 1 + 1 = 3.
     */
    public int countInvalidComponents() {
        int count = 0;
        if (!this.isVisible() || this.isValid()) {
            return count;
        } else if (this.mChildren != null && !this.mChildren.isEmpty()) {
            for (int i = 0; i < mChildren.size(); i++) {
                Component cmp = this.mChildren.elementAt(i);
                count += cmp.countInvalidComponents();
            }

            count = count + 1;
            // 标记验证和有效
            this.setValidateNeeded(true);
            this.setValid(true);
            return count;
        } else {
            this.setValidateNeeded(true);
            this.setValid(true);
            return 1;
        }
    }

    /**
     * Children are validated before this component's own layout call, so the layout manager sees
     * child sizes that have already settled. A component without children only clears its flag and
     * never calls its layout manager.
     */
    public void validate() {
        if (this.isValidateNeeded()) {
            if (this.mChildren != null && !this.mChildren.isEmpty()) {
                if(L.DEBUG)
                    L.d(Component.class.getSimpleName(), "validate starts, cmp=" + this.toString());
                for (int i = 0; i < this.mChildren.size(); i++) {
                    Component cmp = this.mChildren.elementAt(i);
                    cmp.validate();
                }
                if(L.DEBUG)
                    L.d(Component.class.getSimpleName(), "layout starts, cmp=" + this.toString());
                /*-- 使用布局器布局 --*/
                this.mLayoutMgr.layout(this);
                if(L.DEBUG)
                    L.d(Component.class.getSimpleName(), "layout ends, cmp=" + this.toString());
                // 标记为已经验证, 意思是下次不需要去做验证
                this.setValidateNeeded(false);
                if(L.DEBUG)
                    L.d(Component.class.getSimpleName(), "validate ends, cmp=" + this.toString());
            } else {
                this.setValidateNeeded(false);
            }
        }
    }

    public CWebElement getDocument() {
        return this.mDocument;
    }

    public void setDocument(CWebElement document) {
        this.mDocument = document;
    }

    public Style getStyle() {
        return this.mStyle;
    }

    /**
     * Caches the four style sums used by every size and position conversion. Call it before
     * setPrefSize or setPrefPosition, because those read the cache and mStyle at call time.
     * Example: margins 4, borders 1 and paddings 3 on every side give width and height sums of 16
     * and left/top sums of 8.
     */
    public void setStyle(Style style) {
        this.mStyle = style;

        if(this.mStyle != null) {
            this.mStyleWidth = this.mStyle.margin_left + this.mStyle.border_left_width + this.mStyle.padding_left + this.mStyle.padding_right + this.mStyle.border_right_width + this.mStyle.margin_right;
            this.mStyleLeftWidth = this.mStyle.margin_left + this.mStyle.border_left_width + this.mStyle.padding_left;
            this.mStyleHeight = this.mStyle.margin_top + this.mStyle.border_top_width + this.mStyle.padding_top + this.mStyle.padding_bottom + this.mStyle.border_bottom_width + this.mStyle.margin_bottom;
            this.mStyleTopHeight = this.mStyle.margin_top + this.mStyle.border_top_width + this.mStyle.padding_top;
        }
    }

    public int getStyleWidth() {
        return this.mStyleWidth;
    }

    public int getStyleHeight() {
        return mStyleHeight;
    }

    public int getStyleLeftWidth() {
        return mStyleLeftWidth;
    }

    public int getStyleTopHeight() {
        return mStyleTopHeight;
    }

    /**
     * Visibility lives in the style when one exists and in mLogicVisible otherwise, so replacing
     * the style can change the answer.
     */
    public boolean isVisible() {
        return (this.mStyle == null) ? this.mLogicVisible : this.mStyle.visibility;
    }

    /**
     * Hiding also clears real visibility at once, so contains, find and paint stop using the
     * component right away. Showing leaves real visibility to the next checkRealPosition pass.
     */
    public void setVisible(boolean flag) {
        if (this.mStyle == null) {
            this.mLogicVisible = flag;
        } else {
            this.mStyle.visibility = flag;
        }

        if (flag == false) {
            this.mRealVisible = false;
        }
    }

    public boolean isRealVisible() {
        return this.mRealVisible;
    }

    public void setRealVisible(boolean visible) {
        this.mRealVisible = visible;
    }

    public int getPrefWidth() {
        return mPrefWidth;
    }

    public int getPrefHeight() {
        return this.mPrefHeight;
    }

    public int getPrefX() {
        return mPrefX;
    }

    public int getPrefY() {
        return this.mPrefY;
    }

    public int getAlign() {
        return (this.mStyle != null) ? this.mStyle.align : Attribute.ALIGN_LEFT;
    }

    public int getVerticalAlign() {
        return (this.mStyle != null) ? this.mStyle.vertical_align : Attribute.ALIGN_TOP;
    }

    /**
     * Stores the requested position and refreshes both layout copies, which subtract the left/top
     * style sums cached at this moment.
     */
    public void setPrefPosition(int x, int y) {
        this.mPrefX = x;
        this.mPrefY = y;
        this.setPrefLayoutX();
        this.setPrefLayoutY();
    }

    public void setPrefX(int x) {
        this.mPrefX = x;
        this.setPrefLayoutX();
    }

    public void setPrefY(int y) {
        this.mPrefY = y;
        this.setPrefLayoutY();
    }

    /**
     * 设置组件的首选尺寸<br>
     * 1. width和height为-100~-1时表示相对真实父组件的百分比；<br/>
     * 2. width和height大于或等于0时表示绝对值<br/>
     *
     * @param width 首选宽度
     * @param height 首选高度
     */
    public void setPrefSize(int width, int height) {
        // Width is resolved before height. Each one can fail on its own and keep its previous
        // value when it is a percentage whose base is not yet known.
        this.setPrefWidth(width);
        this.setPrefHeight(height);
    }

    /**
     * 获取真实的父组件，一般而言其与组件的父属性相同，例外的是要脱离流的组件<br/>
     * 此时取其DOM父节点对应的组件<br/>
     * 用于计算宽或高为负数（百分比）的情况<br/>
     *
     * @return 返回真实的父组件
     */
    protected Component getRealParent() {
        // When the element has a DOM parent, that parent's display object is used even if this
        // component sits elsewhere in the render tree, so percentages follow the document's
        // nesting. Otherwise the render parent is used. The cast expects the display object to be
        // a Component.
        CWebElement pNode;
        if(mDocument != null && (pNode = mDocument.getParent()) != null) {
            return (Component)pNode.getDisplay();
        } else {
            return this.getParent();
        }
    }

    /**
     * 小于-100的数值被忽略, -100~-1表示百分比
     * @param w
     */
    public void setPrefWidth(int w) {
        // Values below -100 are dropped without any change. A percentage is resolved once, against
        // the real parent's current preferred width, and stored as pixels, so later changes to the
        // parent do not resolve it again.
        if(w >= -100) {
            if(w < 0) {
                Component p = getRealParent();
                if(null == p) {
                    if(L.ERROR)
                        L.e(Component.class.getSimpleName(), "setPrefWidth(%xx) failed, because its real parent is null now; this = " + this);
                    return;
                }
                int pw;
                pw = p.getPrefWidth();
                // SIZE_AUTO marks a width that was never set, and a negative parent width is itself
                // an unresolved percentage, so neither can be used as a base.
                if(pw < 0 || pw == Attribute.SIZE_AUTO) {
                    if(L.ERROR)
                        L.e(Component.class.getSimpleName(), "setPrefWidth(%xx) failed: because its real parent's width is still %xx. "
                                + "Real Parent = " + p + ", P-width = " + pw + "; this = " + this);
                    return;
                }
                //w可能为0
                int newBoxWidth = -w * pw / 100;
                w = newBoxWidth - this.mStyleWidth; // 百分比得到的是盒子宽度, 需减去style
                if(w < 0) {
                    w = 0;
                }
            }
            mPrefWidth = w;
            setPrefLayoutWidth();
        }
    }

    /**
     * 小于-100的数值被忽略, -100~-1表示百分比
     * @param h
     */
    public void setPrefHeight(int h) {
        // Mirrors setPrefWidth, using the parent's preferred height and the vertical style sum; a
        // parent height of zero gives a content height of zero.
        if(h >= -100) {
            if(h < 0) {
                Component p = getRealParent();
                if(null == p) {
                    if(L.ERROR)
                        L.e(Component.class.getSimpleName(), "setPrefHeight(%xx) failed, because its real parent is null now; this = " + this);
                    return;
                }
                int ph;
                ph = p.getPrefHeight();
                if(ph < 0 || ph == Attribute.SIZE_AUTO) {
                    if(L.ERROR)
                        L.e(Component.class.getSimpleName(), "setPrefHeight(%xx) failed: because its real parent's height is still %xx. "
                                + "Real Parent = " + p + ", P-height = " + ph + "; this = " + this);
                    return;
                }
                //h可能为0
                int newBoxHeight = -h * ph / 100;
                h = newBoxHeight - this.mStyleHeight; // 百分比得到的是盒子高度, 需减去style
                if(h < 0) {
                    h = 0;
                }
            }
            mPrefHeight = h;
            setPrefLayoutHeight();
        }
    }

    /**
     * Without a style the layout X equals the preferred X, even if cached sums remain from an
     * earlier style. With a style, a preferred X of 100 and a left sum of 8 give a layout X of 92,
     * so the content starts at 100 once the box is placed there.
     */
    private void setPrefLayoutX() {
        if(mPrefX != Attribute.SIZE_AUTO && mStyle != null) {
            // content与div对齐
            mPrefLayoutX = mPrefX - this.mStyleLeftWidth;
        } else {
            mPrefLayoutX = mPrefX;
        }
    }

    public int getPrefLayoutX() {
        return mPrefLayoutX;
    }

    /**
     * Same shift as setPrefLayoutX, applied vertically with the top sum.
     */
    private void setPrefLayoutY() {
        if(mPrefY != Attribute.SIZE_AUTO && mStyle != null) {
            // content与div对齐
            mPrefLayoutY = mPrefY - this.mStyleTopHeight;
        } else {
            mPrefLayoutY = mPrefY;
        }
    }

    public int getPrefLayoutY() {
        return mPrefLayoutY;
    }

    /**
     * Layout width is the box width: content plus both sides of margin, border and padding; unset
     * (SIZE_AUTO) passes through unchanged.
     */
    private void setPrefLayoutWidth() {
        // Example: a preferred width of 184 with a style sum of 16 gives a layout width of 200.
        if(mPrefWidth != Attribute.SIZE_AUTO && this.mStyle != null) {
            mPrefLayoutWidth = mPrefWidth + mStyleWidth;
        } else {
            this.mPrefLayoutWidth = mPrefWidth;
        }
    }

    public int getPrefLayoutWidth() {
        return this.mPrefLayoutWidth;
    }

    private void setPrefLayoutHeight() {
        if(mPrefHeight != Attribute.SIZE_AUTO && this.mStyle != null) {
            mPrefLayoutHeight = mPrefHeight + mStyleHeight;
        } else {
            mPrefLayoutHeight = mPrefHeight;
        }
    }

    public int getPrefLayoutHeight() {
        return this.mPrefLayoutHeight;
    }

    /**
     * Falls back only when the preferred layout height is SIZE_AUTO; if content plus style is then
     * zero or less, getMinHeight is used. Example: with no preference, a content height of 40 and
     * a vertical sum of 10 give 50.
     */
    public int getLayoutHeightSuggestion() {
        //优先级：本节点PrefLayoutHeight、内容高度(含style)、最小高度
        int ch = this.getPrefLayoutHeight();

        if(ch == Attribute.SIZE_AUTO) {
            ch = this.getContentHeightAndStyle();
            if(ch <= 0) {
                ch = this.getMinHeight();
            }
        }
        return ch;
    }

    /**
     * Same order for width: preferred layout width first, then content width plus style, then
     * getMinWidth when that sum is zero or negative.
     */
    public int getLayoutWidthSuggestion() {
        int cw = this.getPrefLayoutWidth();

        if(cw == Attribute.SIZE_AUTO) {
            cw = this.getContentWidthAndStyle();
            if(cw <= 0) {
                cw = this.getMinWidth();
            }
        }
        return cw;
    }

    /**
     * Moves the logical rectangle without changing its width, so X and width can be set in either
     * order.
     */
    public void setLayoutX(int x) {
        if(mLogicPosition.left != x) {// 有内容发生变化时才多作处理
            int w = mLogicPosition.width();
            mLogicPosition.right = x + w;
            mLogicPosition.left = x;
        }
    }

    public int getLayoutX() {
        return mLogicPosition.left;
    }

    /**
     * Vertical counterpart of setLayoutX: top and bottom move together and the height is kept.
     */
    public void setLayoutY(int y) {
        if(mLogicPosition.top != y) {// 有内容发生变化时才多作处理
            int h = mLogicPosition.height();
            mLogicPosition.bottom = y + h;
            mLogicPosition.top = y;
        }
    }

    public int getLayoutY() {
        return mLogicPosition.top;
    }

    /**
     * width是指包含style上的属性，所以不需要再加上style之长宽
     * @param w
     */
    public void setLayoutWidth(int w) {
        // Negative widths are ignored. The given width is the whole box, margins included, and the
        // content width is derived from it. Example: 200 with a sum of 16 sets right to left + 200
        // and the content to 184, while 10 with a sum of 16 gives a content width of 0.
        if(w >= 0) {
            if(w == 0) {
                mLogicPosition.right = mLogicPosition.left;
            } else {
                mLogicPosition.right = mLogicPosition.left + w;
            }

            if (mStyle != null) {
                w = w - this.mStyleWidth; // 内容宽度不包含style
                if(w < 0) {
                    w = 0;
                }
            }
            setContentWidth(w);
        }
    }

    public int getLayoutWidth() {
        return this.mLogicPosition.width();
    }

    /**
     * Same rules as setLayoutWidth, applied to height; without a style the content height equals
     * the box height.
     */
    public void setLayoutHeight(int h) {
        if(h >= 0) {
            if(h == 0) {
                mLogicPosition.bottom = mLogicPosition.top;
            } else {
                mLogicPosition.bottom = mLogicPosition.top + h;
            }

            if (mStyle != null) {
                h = h - this.mStyleHeight; // 内容高度不包含style
                if(h < 0) {
                    h = 0;
                }
            }
            setContentHeight(h);
        }
    }

    public int getLayoutHeight() {
        return this.mLogicPosition.height();
    }

    /**
     * 继承后可重新实现
     * @return
     */
    public int getMinWidth() {
        // Last fallback of getLayoutWidthSuggestion. Because it returns zero here, a component
        // with no size hint and no content suggests a box of zero width.
        return 0;
    }

    /**
     * 继承后可重新实现
     * @return
     */
    public int getMinHeight() {
        // Last fallback of getLayoutHeightSuggestion; zero unless a subclass returns more.
        return 0;
    }

    public final void setContentWidth(int width) {
        this.mContentWidth = width;
    }

    public final int getContentWidth() {
        return this.mContentWidth;
    }

    public final int getContentWidthAndStyle() {
        return this.mContentWidth + this.mStyleWidth;
    }

    public final void setContentHeight(int height) {
        this.mContentHeight = height;
    }

    public final int getContentHeight() {
        return this.mContentHeight;
    }

    public final int getContentHeightAndStyle() {
        return this.mContentHeight + this.mStyleHeight;
    }

    /**
     * 检查并更新真实坐标，在校验布局后检查生效
     * @param global
     */
    public void checkRealPosition(Rect global) {
        // Handles this component before its children, because each child reads the real position
        // and clip its parent has just computed. Children are visited even when this component
        // ended up hidden, and they then mark themselves hidden.
        this.updateRealPosition(global);
        if (this.mChildren != null) {
            for (int i = 0; i < this.mChildren.size(); i++) {
                Component child = this.mChildren.elementAt(i);
                child.checkRealPosition(global);
            }
        }
    }

    /**
     * 更新真实坐标
     * 1. 坐标加上父进行叠加偏移
     * 2. 与父可视区域求交，得到本身的可视区域（世界坐标）。
     *
     * @param global 全局区域
     */
    private void updateRealPosition(Rect global) {
        // The top component takes its logical rectangle as global coordinates and clips it to the
        // given area. Rect.setIntersect returns false and leaves the clip unchanged when the two
        // do not overlap, and here that hides the component.
        if(mParent == null) {
            mRealPosition.set(mLogicPosition);
            boolean res = mVisibleClip.setIntersect(global, mRealPosition);
            setRealVisible(res);
        } else {
            if(mParent.isRealVisible() && mParent.isVisible()) {
                // 自身是否可见
                boolean res = mLogicPosition.intersects(0, 0, mParent.getContentWidth(), mParent.getContentHeight());
                if(res) {
                    // 如果可见
                    mRealPosition.set(mLogicPosition);
                    // 偏移
                    if(mParent != null) {
                        // The global corner is the parent's global corner plus its left/top style
                        // sums, which is where the parent's content area begins. Example: a parent
                        // at (10,20) with sums of 8 and 6 and a child logic left of 5 gives a
                        // global left of 23 and a top of 26 plus the child's logic top.
                        int pleft = mParent.mRealPosition.left;
                        int ptop = mParent.mRealPosition.top;
                        pleft = pleft + mParent.getStyleLeftWidth();
                        ptop = ptop + mParent.getStyleTopHeight();
                        // 有样式的偏移
                        mRealPosition.offset(pleft, ptop);
                    }
                    // 与父的可视区域求交获得最终的可视区域（有style时去掉margin）
                    Rect paint;
                    if(mStyle != null) {
                        // 使用带style的坐标
                        mPaintPosition.left = mRealPosition.left + mStyle.margin_left;
                        mPaintPosition.right = mRealPosition.right - mStyle.margin_right;
                        mPaintPosition.top = mRealPosition.top + mStyle.margin_top;
                        mPaintPosition.bottom = mRealPosition.bottom - mStyle.margin_bottom;
                        paint = mPaintPosition;
                    } else {
                        paint = mRealPosition;
                    }

                    // The visible clip is the painted area cut by the parent's clip, so clips can
                    // only shrink going down the tree.
                    res = mVisibleClip.setIntersect(paint, mParent.mVisibleClip);
                    setRealVisible(res);
                } else {
                    setRealVisible(false);
                }
            } else {
                // 当父组件不可见时，子组件也不可见
                setRealVisible(false);
            }
        }
    }

    /**
     * Returns the live rectangle, which contains and key navigation also read.
     */
    public Rect getRealPosition() {
        return mRealPosition;
    }

    public Rect getVisibleClip() {
        return mVisibleClip;
    }

    /**
     * Without a style the real position has no margins to remove. With one, this returns the
     * margin-stripped rectangle from the last updateRealPosition that found the component visible.
     */
    public Rect getPaintPosition() {
        if (mStyle == null) {
            return mRealPosition;
        } else {
            return mPaintPosition;
        }
    }

    /**
     * 获取逻辑坐标位置
     *
     * @return 逻辑坐标位置
     */
    public Rect getLogicPosition() {
        return mLogicPosition;
    }

    //#############################################
    // 容器处理
    //#############################################

    /**
     * 获取父组件
     *
     * @return 父组件的引用
     */
    public Component getParent() {
        return this.mParent;
    }

    /**
     * 设置父组件关联
     *
     * @param parent 父组件
     */
    public void setParent(Component parent) {
        this.mParent = parent;
    }

    /**
     * 判断是否有孩子节点的组件
     *
     * @return true:有 false:没有
     */
    public boolean hasChildren() {
        return this.mChildren != null && this.mChildren.size() > 0;
    }

    /**
     * 是否为根节点，mScreen持有该组件<br>
     *
     * @return true代表根组件, 否则不是
     */
    public boolean isRoot() {
        return (mParent == null && this.mScreen != null) ? true : false;
    }

    /**
     * 添加一个子组件引用到容器(mChildren中)
     *
     * @param component 组件
     */
    public void add(Component component) {
        // A null component is ignored. Any existing parent, including this one, drops the
        // component first, so adding an existing child again moves it to the end. The screen is
        // copied down the new subtree before invalidate reports the change.
        if (component == null) {
            return;
        }
        // 如果已经有上级，从上级删除
        if (component.mParent != null) {
            component.mParent.remove(component);
        }
        // 设置该组件的父组件
        component.mParent = this;
        // 设置该组件持有的Screen
        component.setScreen(this.mScreen);
        if (mChildren == null) {
            mChildren = new Vector<Component>();
        }
        mChildren.addElement(component);

        // 处理重绘和刷新的操作
        this.invalidate();
    }

    /**
     * Only the vector is emptied; the removed children keep their mParent and screen references.
     */
    public void removeAll() {
        if (mChildren != null) {
            mChildren.removeAllElements();
            this.invalidate();
        }
    }

    /**
     * 移除指定的组件
     *
     * @param component 组件
     * @return 移除成功标记
     */
    public boolean remove(Component component) {
        // Vector.removeElement deletes the first equal entry. Only an actual removal detaches the
        // child and invalidates, so removing a component that is not a child just returns false.
        boolean removed = false;
        if ((mChildren != null) && (component != null)) {
            removed = mChildren.removeElement(component);
            if (removed) {
                component.setParent(null);
                // 移除后其它组件需要重新布局
                this.invalidate();
            }
        }
        return removed;
    }

    /**
     * 删除指定索引的组件
     *
     * @param index 孩子组件的索引
     * @return 真实删除的组件
     */
    public Component remove(int index) {
        // A negative index yields null; an index at or past the size makes Vector.elementAt throw
        // ArrayIndexOutOfBoundsException.
        Component removed = null;
        if ((mChildren != null) && (index >= 0)) {
            removed = mChildren.elementAt(index);
            if (removed != null) {
                mChildren.removeElementAt(index);
                //移除
                removed.setParent(null);
                // 移除后其它组件需要重新布局
                this.invalidate();
            }
        }
        return removed;
    }

    /**
     * 获取孩子组件的数量
     *
     * @return 孩子组件的数量
     */
    public int countComponents() {
        return (this.mChildren == null) ? 0 : this.mChildren.size();
    }

    /**
     * 获取index的孩子组件
     *
     * @param index 孩子组件的索引
     * @return 孩子组件
     */
    public Component getComponent(int index) {
        // Without children this returns null for any index; otherwise an index out of range throws
        // from Vector.elementAt.
        return (this.mChildren == null) ? null : this.mChildren.elementAt(index);
    }

    /**
     * 获得component的索引，无孩子或component不是孩子时返回-1
     *
     * @param component 组件
     * @return component的索引
     */
    public int getComponentIndex(Component component) {
        return (this.mChildren == null) ? -1 : this.mChildren.indexOf(component);
    }

    //#############################################
    // 渲染处理
    //#############################################
    public boolean isBackgroundFilled() {
        // A background counts as filled only with a non-zero colour and border style
        // BORDER_STYLE_NONE or BORDER_STYLE_SOLID.
        if (mStyle == null) {
            return false;
        }
        if(mStyle.background_color == 0) {
            return false;
        }
        return (mStyle.border_style == Attribute.BORDER_STYLE_NONE
                || mStyle.border_style == Attribute.BORDER_STYLE_SOLID);
    }

    /**
     * 子类重写以绘制自身内容<br>
     * 画布已经按style中的border、padding做好translate<br>
     *
     * @param g
     */
    public void onDraw(Canvas g) {}

    public void onDrawBox(Canvas g) {}

    /**
     * Needs a non-null style, and paint calls it only then. Drawing happens in border-box
     * coordinates, with the padding box starting at the left and top border widths. The layers go
     * colour, centred default image, background image, then the active image when focused, so
     * later layers cover earlier ones.
     */
    private void drawBackground(Canvas g) {
        int backgroundColor = mStyle.background_color;

        // Each bitmap is fetched from its image object once and reused across frames; release
        // clears both the bitmaps and the objects.
        if (this.bkImage == null && this.mStyle.background_image_object != null) {
            this.bkImage = this.mStyle.background_image_object.getImage();
        }

        if (this.aImage == null && this.mStyle.active_background_image_object != null) {
            this.aImage = this.mStyle.active_background_image_object.getImage();
        }

        // 默认图片
        if (this.dImage == null && this.mStyle.default_image_object != null) {
            this.dImage = this.mStyle.default_image_object.getImage();
        }

        if(backgroundColor != 0 || this.bkImage != null || this.aImage != null || this.dImage != null) {
            Paint paint = this.getPaint();

            // bw and bh measure the padding box, content plus both paddings. Example: content of
            // 100x40 with paddings of 3 gives 106x46, drawn from (border_left_width,
            // border_top_width).
            int bw = this.mStyle.padding_left + this.getContentWidth() + this.mStyle.padding_right;
            int bh = this.mStyle.padding_top + this.getContentHeight() + this.mStyle.padding_bottom;
            mTempRect.left = this.mStyle.border_left_width;
            mTempRect.right = mTempRect.left + bw;
            mTempRect.top = this.mStyle.border_top_width;
            mTempRect.bottom = mTempRect.top + bh;

            // 尺寸未定义时使用首选宽和高
            if(mTempRect.right == Attribute.SIZE_AUTO) {
                mTempRect.right = this.mPrefWidth;
            }
            if(mTempRect.bottom == Attribute.SIZE_AUTO) {
                mTempRect.bottom = this.mPrefHeight;
            }

            if(backgroundColor != 0){
                paint.setColor(backgroundColor);
                int borderWidth = this.mStyle.border_width;
                // For styles BORDER_STYLE_SHADOW/BORDER_STYLE_ROUND_SHADOW five pixels of the
                // border width are reserved, matching drawBorder; a border of 5 or less keeps its
                // full width.
                if(this.mStyle.border_style == Attribute.BORDER_STYLE_ROUND_SHADOW || this.mStyle.border_style == Attribute.BORDER_STYLE_SHADOW) {
                    borderWidth = this.mStyle.border_width - 5;
                    if(borderWidth <= 0) {
                        borderWidth = this.mStyle.border_width;
                    }
                }
                // 圆角边框时按圆角矩形填充背景，背景不会超出边框
                if(this.mStyle.border_style == Attribute.BORDER_STYLE_ROUND || this.mStyle.border_style == Attribute.BORDER_STYLE_ROUND_SHADOW) {
                    RectF bfRect = new RectF(mTempRect);
                    float f = 0;
                    // The corner radius follows the box height: size is (bh + borderWidth) / 8,
                    // and the radius is size - 3 for sizes 4 to 10, 8 above that and 0 for 3 or
                    // less. Example: bh 60 and border 2 give size 7 and radius 4.
                    int size = (bh + borderWidth) >> 3;
                    if(size > 10) {
                        f = 8;
                    } else if(size > 3) {
                        f = size - 3;
                    }
                    g.drawRoundRect(bfRect, f, f, paint);
                } else {
                    // 其它样式填充border内的矩形区域
                    g.drawRect(mTempRect, paint);
                }
            }


            /*
             * 默认图片居中绘制
             */
            if (this.dImage != null) {
                int tmpW = this.dImage.getWidth();
                int tmpH = this.dImage.getHeight();

                // 盒子将要渲染的宽度大于图片实际宽度，水平居中
                if (bw > tmpW) {
                    // Example: a box width of 100 and an image width of 60 give an offset of 20.
                    // An image at least as wide as the box is drawn from the left edge.
                    tmpW = (bw - tmpW) >> 1;
                } else {
                    tmpW = 0;
                }
                // 盒子将要渲染的高度大于背景图片高度，垂直居中
                if (bh > tmpH) {
                    tmpH = (bh - tmpH) >> 1;
                } else {
                    tmpH = 0;
                }
                g.drawBitmap(this.dImage, mTempRect.left + tmpW, mTempRect.top + tmpH, paint);
            }

            if (this.bkImage != null) {
                // 如果盒子尺寸和背景尺寸有一个不一致就按盒子尺寸重新获取图片
                if ((this.bkImage.getWidth() != bw) || (this.bkImage.getHeight() != bh)) {
                    this.bkImage = this.mStyle.background_image_object.getImage(bw, bh, this.mStyle.background_repeat, 200);
                }
                // getImage may return null, and then nothing is drawn. The next frame starts again
                // from the unsized getImage() through the lazy fetch above.
                if (this.bkImage != null) {
                    g.drawBitmap(bkImage, mTempRect.left, mTempRect.top, paint);
                }
            }

            // Only a focused component shows the active image. It is resized the same way as the
            // background image and drawn over it.
            if (this.aImage != null && this.isOnFocus()) {
                if ((this.aImage.getWidth() != bw) || (this.aImage.getHeight() != bh)) {
                    this.aImage = this.mStyle.active_background_image_object.getImage(bw, bh, this.mStyle.background_repeat, 200);
                }
                if (this.aImage != null) {
                    g.drawBitmap(this.aImage, mTempRect.left, mTempRect.top, paint);
                }
            }
        }
    }

    /**
     * Uses the Paint from getPaint, which comes from the screen when one is set, so colour, style
     * and stroke width are set here each time. A shorthand style other than NONE or HIDDEN with a
     * non-zero width is drawn as one stroke; otherwise each side checks its own style and width.
     * Focus swaps every border colour for active_border_color.
     */
    private void drawBorder(Canvas g) {
        Paint p = this.getPaint();

        // A uniform border is drawn as one stroke unless the style is BORDER_STYLE_NONE or
        // BORDER_STYLE_HIDDEN or the width is 0; otherwise each side is drawn by its own style.
        if ((mStyle.border_style != Attribute.BORDER_STYLE_NONE && mStyle.border_style != Attribute.BORDER_STYLE_HIDDEN) && mStyle.border_width != 0) {
            if (this.isOnFocus()) {
                p.setColor(mStyle.active_border_color);
            } else {
                p.setColor(mStyle.border_color);
            }

            p.setStyle(Paint.Style.STROKE);
            if (mStyle.border_style == Attribute.BORDER_STYLE_SHADOW || mStyle.border_style == Attribute.BORDER_STYLE_ROUND_SHADOW) {
                // Shadow styles reserve five pixels of the width for the shadow. Example: a border
                // of 11 leaves a 6-pixel stroke with a shadow offset of 2 (6 / 3, capped at 8) and
                // a blur radius of 3. A border of 5 or less keeps its full width and gets no
                // shadow layer.
                int borderWidth = mStyle.border_width - 5;
                if (borderWidth <= 0) {
                    borderWidth = mStyle.border_width;
                } else {
                    int shadowDistance = borderWidth / 3;
                    float shadowDistanceF = (shadowDistance > 8) ? 8 : shadowDistance;
                    p.setShadowLayer(3, shadowDistanceF, shadowDistanceF, Color.BLACK);
                }
                // The stroke is centred on the rectangle's edge. Example: border 11 with stroke 6
                // gives left = 11 - 6 + 3 = 8, so the stroke covers 5 to 11 and ends at the inner
                // edge of the border band.
                mTempRect.left = mStyle.border_left_width - borderWidth + (borderWidth >> 1);
                mTempRect.right = mTempRect.left + borderWidth + mStyle.padding_left + this.getContentWidth() + mStyle.padding_right;
                mTempRect.top = mStyle.border_top_width - borderWidth + (borderWidth >> 1);
                mTempRect.bottom = mTempRect.top + borderWidth + mStyle.padding_top + this.getContentHeight() + mStyle.padding_bottom;
                if ((borderWidth & 1) > 0) {
                    // 边框宽为奇数时再偏移1像素
                    mTempRect.left = mTempRect.left + 1;
                    mTempRect.top = mTempRect.top + 1;
                }
                p.setStrokeWidth(borderWidth);
            } else {
                int borderWidth = mStyle.border_width;
                // 描边居中于边框线
                mTempRect.left = mStyle.border_left_width >> 1;
                // Example: a border of 4 on every side with padding+content+padding P gives left 2
                // and right 6 + P, so the 4-pixel stroke covers 0..4 and 4+P..8+P, exactly the two
                // border bands.
                mTempRect.right = mTempRect.left + mStyle.border_left_width + mStyle.padding_left + this.getContentWidth() + mStyle.padding_right;
                mTempRect.top = mStyle.border_top_width >> 1;
                mTempRect.bottom = mTempRect.top + mStyle.border_top_width + mStyle.padding_top + this.getContentHeight() + mStyle.padding_bottom;
                p.setStrokeWidth(this.mStyle.border_width);
            }
            if (this.mStyle.border_style == Attribute.BORDER_STYLE_ROUND || this.mStyle.border_style == Attribute.BORDER_STYLE_ROUND_SHADOW) {
                RectF bfRect = new RectF(mTempRect);
                float f = 0;
                // The radius is one eighth of the stroked rectangle's height, capped at 10; a
                // height of 60 gives 7.
                int size = mTempRect.height() >> 3;
                if (size > 10) {
                    f = 10;
                } else {
                    f = size;
                }
                g.drawRoundRect(bfRect, f, f, p);
            } else {
                g.drawRect(mTempRect, p);
            }

            // FILL is restored and the shadow cleared so that later draws with the same Paint do
            // not inherit the stroke style or the shadow.
            p.setStyle(Paint.Style.FILL);
            if (mStyle.border_style == Attribute.BORDER_STYLE_ROUND_SHADOW || mStyle.border_style == Attribute.BORDER_STYLE_SHADOW) {
                // 消除阴影
                p.setShadowLayer(0, 0, 0, 0);
            }
        } else {
            // 分别绘制
            this.drawBorderTop(g, p);
            this.drawBorderBottom(g, p);
            this.drawBorderRight(g, p);
            this.drawBorderLeft(g, p);
        }
    }

    /**
     * The band spans the border-box width, computed as content plus style sums minus both margins,
     * and is border_top_width high.
     */
    private void drawBorderTop(Canvas g, Paint p) {
        if((this.mStyle.border_top_style != Attribute.BORDER_STYLE_NONE && this.mStyle.border_top_style != Attribute.BORDER_STYLE_HIDDEN) && this.mStyle.border_top_width != 0) {
            if(this.isOnFocus()) {
                p.setColor(this.mStyle.active_border_color);
            } else {
                p.setColor(this.mStyle.border_top_color);
            }
            mTempRect.left = 0;
            mTempRect.right = this.getContentWidthAndStyle() - this.mStyle.margin_left - this.mStyle.margin_right;
            mTempRect.top = 0;
            mTempRect.bottom = this.mStyle.border_top_width;
            p.setStrokeWidth(this.mStyle.border_left_width);
            g.drawRect(mTempRect, p);
        }
    }

    /**
     * The band's top is the border-box height minus the bottom border width. Example: a content
     * height of 40, a vertical sum of 16 and margins of 4 and 4 give a border box of 48, so a
     * 1-pixel bottom border covers 47..48.
     */
    private void drawBorderBottom(Canvas g, Paint p) {
        if((this.mStyle.border_bottom_style != Attribute.BORDER_STYLE_NONE && this.mStyle.border_bottom_style != Attribute.BORDER_STYLE_HIDDEN) && this.mStyle.border_bottom_width != 0) {
            if(this.isOnFocus()) {
                p.setColor(this.mStyle.active_border_color);
            } else {
                p.setColor(this.mStyle.border_bottom_color);
            }
            mTempRect.left = 0;
            mTempRect.right = this.getContentWidthAndStyle() - this.mStyle.margin_left - this.mStyle.margin_right;
            mTempRect.top = this.getContentHeightAndStyle() - this.mStyle.margin_top - this.mStyle.margin_bottom - this.mStyle.border_bottom_width;
            mTempRect.bottom = mTempRect.top + this.mStyle.border_bottom_width;
            p.setStrokeWidth(this.mStyle.border_bottom_width);
            g.drawRect(mTempRect, p);
        }
    }

    /**
     * Covers the full border-box height at the right edge. The round and round-shadow side styles
     * draw it as a rounded rectangle whose radius is one eighth of its height, capped at 10.
     */
    private void drawBorderRight(Canvas g, Paint p) {
        if((this.mStyle.border_right_style != Attribute.BORDER_STYLE_NONE && this.mStyle.border_right_style != Attribute.BORDER_STYLE_HIDDEN) && this.mStyle.border_right_width != 0) {
            if(this.isOnFocus()) {
                p.setColor(this.mStyle.active_border_color);
            } else {
                p.setColor(this.mStyle.border_right_color);
            }

            mTempRect.right = this.getContentWidthAndStyle() - this.mStyle.margin_right - this.mStyle.margin_left;
            mTempRect.left = mTempRect.right - this.mStyle.border_right_width;
            mTempRect.top = 0;
            mTempRect.bottom = this.getContentHeightAndStyle() - this.mStyle.margin_top - this.mStyle.margin_bottom;
            p.setStrokeWidth(this.mStyle.border_right_width);
            if (this.mStyle.border_right_style == Attribute.BORDER_STYLE_ROUND || this.mStyle.border_right_style == Attribute.BORDER_STYLE_ROUND_SHADOW) {
                RectF bfRect = new RectF(mTempRect);
                float f = 0;
                int size = mTempRect.height() >> 3;
                if (size > 10) {
                    f = 10;
                } else {
                    f = size;
                }
                g.drawRoundRect(bfRect, f, f, p);
            } else {
                g.drawRect(mTempRect, p);
            }
        }
    }

    /**
     * Same as the right side, placed at x 0..border_left_width.
     */
    private void drawBorderLeft(Canvas g, Paint p) {
        if((this.mStyle.border_left_style != Attribute.BORDER_STYLE_NONE && this.mStyle.border_left_style != Attribute.BORDER_STYLE_HIDDEN) && this.mStyle.border_left_width != 0) {
            if(this.isOnFocus()) {
                p.setColor(this.mStyle.active_border_color);
            } else {
                p.setColor(this.mStyle.border_left_color);
            }

            mTempRect.left = 0;
            mTempRect.right = this.mStyle.border_left_width;
            mTempRect.top = 0;
            mTempRect.bottom = this.getContentHeightAndStyle() - this.mStyle.margin_top - this.mStyle.margin_bottom;
            p.setStrokeWidth(this.mStyle.border_left_width);
            if (this.mStyle.border_left_style == Attribute.BORDER_STYLE_ROUND || this.mStyle.border_left_style == Attribute.BORDER_STYLE_ROUND_SHADOW) {
                RectF bfRect = new RectF(mTempRect);
                float f = 0;
                int size = mTempRect.height() >> 3;
                if (size > 10) {
                    f = 10;
                } else {
                    f = size;
                }
                g.drawRoundRect(bfRect, f, f, p);
            } else {
                g.drawRect(mTempRect, p);
            }
        }
    }

    /**
     * <pre>
     * 渲染该组件，大部分样式的处理在此类处理<br>
     * 1.背景 <br>
     * 2.边框<br>
     * 3.孩子渲染<br>
     * </pre>
     *
     * @param g 画布上下文
     */
    public void paint(Canvas g) {
        // Drawing starts at the outer corner of the border box, because the parent has already
        // translated past this component's margin. Background and border are drawn there. The
        // canvas is then clipped and moved to the content origin for children and onDraw, and
        // restored before onDrawBox, which draws in border-box coordinates again. Without a style
        // there is no save, clip or translate.
        int left, top;
        if (mStyle != null) {
            if(L.DEBUG)
                L.d(Component.class.getSimpleName(), this
                    + ": Style = margin_left = " + mStyle.margin_left
                    + ", margin_top = " + mStyle.margin_top
                    + ", margin_right = " + mStyle.margin_right
                    + ", margin_bottom = " + mStyle.margin_bottom
                    + ", border_width = " + mStyle.border_width
                    + ", padding_left = " + mStyle.padding_left
                    + ", padding_top = " + mStyle.padding_top
                    + ", padding_right = " + mStyle.padding_right
                    + ", padding_bottom = " + mStyle.padding_bottom);

            // 渲染背景图
            if(this.enableBG)
                this.drawBackground(g);
            // 渲染边框
            if(this.enableBorder)
                this.drawBorder(g);
            // This save pairs with the restore after onDraw, which is guarded by the same mStyle
            // != null test.
            g.save();
            // Example: border 1 and padding 3 put the content origin at (4,4).
            left = mStyle.border_left_width + mStyle.padding_left;
            top = mStyle.border_top_width + mStyle.padding_top;
            // 剪切到内容区域
            g.clipRect(left, top, this.getContentWidth() + left, this.getContentHeight() + top);
            // 画布translate到内容起始位置
            g.translate(left, top);
        }

        // 渲染所有孩子（带有style）
        int count = (this.mChildren == null) ? 0 : this.mChildren.size();
        for (int i = 0; i < count; i++) {
            Component cmp = this.mChildren.elementAt(i);
            // Hidden children are skipped. Each child's own save/restore keeps its clip and
            // translation from reaching its siblings.
            if (cmp.isVisible() && cmp.isRealVisible()) {
                g.save();
                // Clips to the child's logical rectangle, margins included, in this component's
                // content coordinates. clipRect returns false when the result is empty, so a fully
                // clipped child is not painted.
                if (g.clipRect(cmp.getLogicPosition())) {
                    // 偏移到孩子的margin内
                    left = cmp.getLayoutX();
                    top = cmp.getLayoutY();
                    Style cmpStyle = cmp.getStyle();
                    if (cmpStyle != null) {
                        left = left + cmpStyle.margin_left;
                        top = top + cmpStyle.margin_top;
                    }
                    g.translate(left, top);
                    cmp.paint(g);
                }
                // 还原
                g.restore();
            }
        }


        // 渲染组件自身
        this.onDraw(g);

        // 还原画布
        if (this.mStyle != null){
            g.restore();
        }

        // 渲染box
        this.onDrawBox(g);
    }

    /**
     * Unlike repaint it skips the real-visibility check, so the request reaches the screen even
     * before checkRealPosition has marked the component visible.
     */
    public void forceRepaint() {
        if ((this.mScreen != null) && this.isVisible()) {
            this.mScreen.repaint(this);
        }
    }

    /**
     * Both logical and real visibility must hold, so requests from components that were clipped
     * away are dropped.
     */
    public void repaint() {
        if ((this.mScreen != null) && this.isVisible() && this.isRealVisible()) {
            this.mScreen.repaint(this);
        }
    }

    // Utils //
    protected Paint getPaint() {
        // With a screen, the screen's Paint is returned, so callers reset any state they change.
        // Without a screen, each call makes a new dithered Paint.
        Paint p = null;
        if (this.mScreen != null) {
            p = this.mScreen.getPaint();
        } else {
            p = new Paint();
            p.setDither(true);
        }
        return p;
    }

    /**
     * 设置组件是否在焦点中
     *
     * @param flag true为在焦点中 false否则
     */
    public void setFocus(boolean flag) {
        // Repaints only on an actual change; the flag selects the active border colour and the
        // active background image.
        if(flag != this.mFocused) {
            this.mFocused = flag;
            this.repaint();
        }
    }

    /**
     * 判断是否在焦点中
     *
     * @return true为在焦点中 false否则
     */
    public boolean isOnFocus() {
        return this.mFocused;
    }

    /**
     * 判断组件自身能否获得焦点，不判断它的父节点<br>
     *
     * @return
     */
    public boolean isFocusable() {
        return this.mFocusable;
    }

    /**
     * 向上查找最近的可聚焦父组件<br>
     *
     * @return
     */
    public Component findFocusableParent() {
        // Climbs the mParent links and returns the nearest ancestor with mFocusable set, or null
        // at the top.
        return (this.mParent == null ? null : (this.mParent.mFocusable ? this.mParent: this.mParent.findFocusableParent()));
    }

    /**
     * Any children vector, even one emptied by removeAll, forces false. Focusability is decided at
     * call time, so a component made focusable before any children are added stays focusable.
     */
    public void setFocusable(boolean flag) {
        // 如果此控件有子件，则设置成不能得到焦点
        if (this.mChildren != null) {
            this.mFocusable = false;
        } else {
            this.mFocusable = flag;
        }
    }

    /**
     * 递归收集可聚焦的子孙组件<br>
     *
     * @return
     */
    public Vector<Component> generateFocusableComponents() {
        // Walks the subtree pre-order: each focusable child comes before its own descendants, and
        // siblings keep their list order. This order is the LEFT/RIGHT navigation order.
        // Visibility is not checked here; only the first-focus search and UP/DOWN filter by real
        // visibility.
        Vector<Component> res = new Vector<Component>();
        for (int i = 0; i < this.countComponents(); i++) {
            Component cmp = this.getComponent(i);
            if (cmp.isFocusable()) {
                res.addElement(cmp);
            }
            if (cmp.hasChildren()) {
                Vector<Component> v = cmp.generateFocusableComponents();
                for (int j = 0; j < v.size(); j++) {
                    res.addElement(v.elementAt(j));
                }
            }
        }
        return res;
    }

    /**
     * <pre>
     * 该方法用来实现触摸屏的响应<br>
     * 先在孩子中逐层查找包含该点的组件，孩子中没有匹配的组件时返回自身<br>
     * </pre>
     *
     * @param keyX 该点的X坐标
     * @param keyY 该点的Y坐标
     * @return 包含该点的最深层组件
     */
    public Component find(int keyX, int keyY) {
        // 若实例不可见，直接返回null
        if (!this.mRealVisible || !this.isVisible()) {
            return null;
        }
        // contains also calls markTouchedXY, so every component along the hit path receives the
        // touch point, not only the deepest one.
        boolean ok = this.contains(keyX, keyY);
        if (!ok) {
            return null;
        }

        int count = this.countComponents();
        if (count > 0) {
            // Children are tried in list order and the first hit wins, so where siblings overlap
            // the earlier one is returned, while paint draws the later one on top.
            for (int i = 0; i < count; i++) {
                Component cc = this.getComponent(i);
                Component c = cc.find(keyX, keyY);
                if (c != null) {
                    return c;
                }
            }
        }
        return this;
    }

    /**
     * 判断该组件是否包含此点
     *
     * @param keyX 该点的X坐标
     * @param keyY 该点的Y坐标
     * @return true:包含 false:不包含
     */
    public boolean contains(int keyX, int keyY) {
        // Tests the real position, margins included, rather than the visible clip, so a point in a
        // clipped-away part of a visible component still counts.
        if (this.mRealVisible) {
            if(this.mRealPosition.contains(keyX, keyY)) {
                markTouchedXY(keyX, keyY);
                return true;
            }
        }
        return false;
    }

    /**
     * 当点击组件时，把此坐标交给组件处理，如对文本输入框的处理<br>
     * @param keyX 该点的X坐标
     * @param keyY 该点的Y坐标
     */
    public void markTouchedXY(int keyX, int keyY) {
        // super的版本并不处理，由各个继承后自行处理
    }


    /**
     * 手势事件处理入口<br>
     * 如果想只想触发onHold事件，可以使用handleHold()方法 <br>
     *
     * @param type 事件类型
     * @param dx 事件参数
     * @return 判断事件是否被处理
     */
    public boolean onGesture(int type, int dx) {
        // Tap goes to handleCommand, hold to handleHold and press to handlePress. Any other
        // gesture returns false, and handleUserInput then passes it to the parent.
        if(type == UserInput.GESTURE_TAP) {
            return handleCommand();
        } else if(type == UserInput.GESTURE_HOLD) {
            return handleHold();
        } else if(type == UserInput.GESTURE_PRESS) {
            return handlePress();
        }
        return false;
    }

    /**
     * 按键事件处理<br>
     * 继承重构实现<br>
     *
     * @param type
     * @param dx
     * @return
     */
    public boolean onKey(int type, int dx) {
        // Only a key-up of the ACTION key triggers the command; every other key returns false and
        // bubbles.
        if(type == UserInput.KEY_UP && dx == UserInput.ACTION) {
            // 响应OK键, 调用CommandListener的 onCommand()
            return this.handleCommand();
        }
        return false;
    }

    /**
     * 在组件分发过程中, 判断类型之后调用 onGesture() 或 onKey(), 未处理时交给父组件
     */
    public final boolean handleUserInput(int type, int dx) {
        // Gestures and keys go to this component first, then up the parent chain until one returns
        // true. An unhandled gesture at the top returns false. An unhandled key at the top goes to
        // handleKeyNavigation on that top component, which is where the focus list is kept. Other
        // event types return false.
        boolean res = false;
        if(UserInput.isGestureEvent(type)) {
            res = this.onGesture(type, dx);
            if(res) {
                return true;
            }
            if(this.mParent != null) {
                res = this.mParent.handleUserInput(type, dx);
            }
        } else if(UserInput.isKeyEvent(type)) {
            res = this.onKey(type, dx);
            if(res) {
                return true;
            }
            if(this.mParent != null) {
                res = this.mParent.handleUserInput(type, dx);
            } else {
                // 当移动到最顶层时, 处理键盘控制
                return handleKeyNavigation(type, dx);
            }
        }
        return res;
    }

    /**
     * 切换焦点, 按键处理
     *
     * @param type 事件类型
     * @param dx 键盘键值
     * @return 是否成功切换
     */
    private boolean handleKeyNavigation(int type, int dx) {
        // Only codes from UP through RIGHT are handled, which requires those UserInput constants
        // to form a contiguous range. The focusable list is built on the first arrow key and
        // reused for as long as the field stays set.
        boolean handled = false;
        // 判断类型是否为切换焦点的键
        if ((dx >= UserInput.UP) && (dx <= UserInput.RIGHT)) {
            if(mScreen == null) {
                return handled;
            }
            // 生成孩子中有焦点属性的组件数组
            if (this.focusableComponents == null) {
                this.focusableComponents = this.generateFocusableComponents();
            }
            if ((this.focusableComponents == null) || (this.focusableComponents.size() == 0)) {
                return handled;
            }

            // 获取当前的焦点组件
            Component c = mScreen.getFocus();
            Component newFocus = null;
            // 当不在任何焦点组件的时候
            if (c == null) {
                // With no current focus, DOWN or RIGHT picks the first real-visible entry and UP
                // or LEFT picks the last. If no entry is real-visible, the loop ends on the last
                // entry it examined, and that entry is still focused.
                if( dx != UserInput.LEFT && dx != UserInput.UP) {
                    // 如果为向下/右移动的键
                    for (int i = 0; i < this.focusableComponents.size(); i++) {
                        newFocus = this.focusableComponents.elementAt(i);
                        if (newFocus.isRealVisible()) {
                            break;
                        }
                    }
                } else {
                    // 如果为向上/左移动的键
                    for (int i = this.focusableComponents.size() - 1; i >= 0; i--) {
                        newFocus = this.focusableComponents.elementAt(i);
                        if (newFocus.isRealVisible()) {
                            break;
                        }
                    }
                }
            } else if (dx == UserInput.LEFT) {
                // LEFT and RIGHT step one entry through the list without checking visibility. A
                // current focus outside the list gives index -1, so LEFT does nothing and RIGHT
                // picks entry 0.
                int tempi = this.focusableComponents.indexOf(c);
                // 只有在焦点组件中的索引位置不为0才能左移
                if (tempi > 0) {
                    newFocus = this.focusableComponents.elementAt(tempi - 1);
                }
            } else if (dx == UserInput.RIGHT) {
                int tempi = this.focusableComponents.indexOf(c);
                // 右键情况和左键一致
                if (tempi < this.focusableComponents.size() - 1) {
                    newFocus = this.focusableComponents.elementAt(tempi + 1);
                }
            } else if (dx == UserInput.UP) {
                // 上移
                Component nextCom = null;
                // Scans backwards over real-visible entries whose bottom is at or above the
                // current top; the first such entry becomes the candidate. A later entry replaces
                // it when its bottom is more than 10 pixels lower. Within 10 pixels, the entry
                // whose left edge is closer to the current left wins. Example: current left 50, B
                // (bottom 95, left 40) then A (bottom 90, left 0): A is 50 away against 10, so B
                // stays.
                int tempi = this.focusableComponents.indexOf(c);
                int tmpx = Settings.getScreenWidth();
                int curFocusX = c.mRealPosition.left;
                int curFocusY = c.mRealPosition.top;
                for (int i = tempi - 1; i >= 0; i--) {
                    Component tmp = this.focusableComponents.elementAt(i);
                    if (tmp.isRealVisible()) {
                        int tmpX = tmp.mRealPosition.left;
                        int tmpY = tmp.mRealPosition.bottom;
                        if (tmpY <= curFocusY) {
                            if (nextCom != null) {//判断X坐标
                                int tmpi = tmpY - nextCom.mRealPosition.bottom;
                                if (Math.abs(tmpi) <= 10) {
                                    //10px高度内取X距离最近的
                                    if (tmpx > Math.abs(tmpX - curFocusX)) {
                                        tmpx = Math.abs(tmpX - curFocusX);
                                        nextCom = tmp;
                                    }
                                }else if (tmpi>=10) {
                                    tmpx = Math.abs(tmpX - curFocusX);
                                    nextCom = tmp;
                                }
                            } else {
                                //初始值
                                tmpx = Math.abs(tmpX - curFocusX);
                                nextCom = tmp;
                            }
                        }
                    }
                }

                newFocus = nextCom;
            } else {
                // 下移
                Component nextCom = null;
                // Scans forward over real-visible entries whose top is at or below the current
                // bottom. A later entry whose top is within 10 pixels of the candidate's competes
                // on horizontal distance, and one more than 10 pixels higher replaces it. The
                // first one more than 10 pixels lower ends the scan. Example: bottom 100, left 50;
                // C (top 110, left 80), D (115, 45) picks D, and E (200) stops.
                int tempi = this.focusableComponents.indexOf(c);
                int tmpx = Settings.getScreenWidth();
                int curFocusX = c.mRealPosition.left;
                int curFocusY = c.mRealPosition.bottom;
                for (int i = tempi + 1; i < this.focusableComponents.size(); i++) {
                    Component tmp = this.focusableComponents.elementAt(i);
                    if (tmp.isRealVisible()) {
                        int x = tmp.mRealPosition.left;
                        int y = tmp.mRealPosition.top;
                        if (y >= curFocusY) {
                            if (nextCom != null) {//判断X坐标
                                int tmpi = y - nextCom.mRealPosition.top;
                                if (Math.abs(tmpi) <= 10) {
                                    //10px高度内取X距离最近的
                                    if (tmpx > Math.abs(x - curFocusX)) {
                                        tmpx = Math.abs(x - curFocusX);
                                        nextCom = tmp;
                                    }
                                }else if (tmpi>10) {
                                    break;
                                }else {
                                    tmpx = Math.abs(x - curFocusX);
                                    nextCom = tmp;
                                }
                            }else {
                                //初始值
                                tmpx = Math.abs(x - curFocusX);
                                nextCom = tmp;
                            }
                        }
                    }
                }

                newFocus = nextCom;
            }

            // Focus changes go through the screen; handled stays false when no candidate
            // qualifies.
            if (newFocus != null) {
                mScreen.setFocus(newFocus);
                handled = true;
            }
        }

        return handled;
    }

    public final void setCommand(Command command) {
        mCommand = command;
    }

    /**
     * A non-null listener also requests focusability, which setFocusable refuses for a component
     * that already has a children vector. Clearing the listener leaves focusability unchanged.
     */
    public final void setCommandListener(CommandListener l) {
        this.mCommandListener = l;

        if(l != null) {
            // 同时设置为可以获取焦点的组件
            this.setFocusable(true);
        }
    }

    /**
     * 调用CommandListener的onCommand()<br>
     */
    public final boolean handleCommand() {
        // Returns the listener's answer, so a listener that returns false lets the event bubble on
        // to the parent.
        if(mCommandListener != null) {
            // 调用CommandListener得到的onCommand()
            return mCommandListener.onCommand(mCommand, this);
        }
        return false;
    }

    /**
     * 调用CommandListener的onHold()
     */
    public final boolean handleHold() {
        // Marks the DOM element focused before notifying the listener, so mDocument must be set
        // whenever a listener is.
        boolean res = false;
        if(mCommandListener != null) {
            mDocument.setFocused(true);
            res = mCommandListener.onHold(mCommand, this);
        }
        return res;
    }

    /**
     * 调用CommandListener的onFocus()<br>
     * 如无处理，返回false<br>
     *
     * @return true 执行有效 false 否则
     */
    private boolean handlePress() {
        // A press is reported to the listener's onFocus; without a listener it stays unhandled and
        // bubbles.
        boolean res = false;
        if(mCommandListener != null) {
            res = mCommandListener.onFocus(mCommand, this);
        }
        return res;
    }

    /**
     * 切换组件的焦点状态
     */
    public void itemChanged() {
        // Toggles through setFocus, so each call is followed by a repaint.
        this.setFocus(!isOnFocus());
    }


    @Override
    public String toString() {
        // Uses the DOM id when present, otherwise the element's own text form, or a fixed marker
        // when no element is attached; the logic and real rectangles are appended for layout logs.
        String desc = null;
        if (mDocument != null) {
            DOM dom = mDocument.getDOM();
            if (dom.id == null) {
                desc = mDocument.toString();
            } else {
                desc = dom.id;
            }
        } else {
            desc = "NO_DOCUMENT_NODE";
        }
        return "Component [" + desc + "]- "
                + "Logic: " + mLogicPosition.toString()
                + ", Real: " + mRealPosition.toString();
    }


    /**
     * Nothing is released without a style. Each cached bitmap goes back to the image object it
     * came from, and then the style's image objects are cleared, so drawBackground can no longer
     * fetch them and refresh no longer repaints for images.
     */
    public void release(){
        IconCacheObject bImgObj = null;
        IconCacheObject aImgObj = null;
        IconCacheObject dImgObj = null;
        if(mStyle != null){
            bImgObj = mStyle.background_image_object;
            aImgObj = mStyle.active_background_image_object;
            dImgObj = mStyle.default_image_object;
        }else{
            return;
        }

        if(bImgObj != null){
            bImgObj.releaseImage(bkImage);
            bkImage = null;
        }

        if(aImgObj != null){
            aImgObj.releaseImage(aImage);
            aImage = null;
        }

        if(dImgObj != null){
            dImgObj.releaseImage(dImage);
            dImage = null;
        }

        mStyle.active_background_image_object = null;
        mStyle.background_image_object = null;
        mStyle.default_image_object = null;
    }
}
