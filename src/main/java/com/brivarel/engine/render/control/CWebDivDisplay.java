/*
 * Displays a div node. It picks a layout manager for its children from the node's layout style,
 * passes clicks, holds and focus events to the document, and tells the document when it is shown.
 * Divs whose id is "menu" or "menu_item" share focus handling: a menu item inside a menu takes
 * focus on item change, remembers the sibling it took focus from, and hands focus back on flick,
 * pan release or hold. The parent's child count, recorded at its last layout rebuild, bounds that
 * sibling scan.
 */
package com.brivarel.engine.render.control;

import com.brivarel.engine.base.UserInput;
import com.brivarel.engine.parser.attribute.Attribute;
import com.brivarel.engine.parser.node.CWebDiv;
import com.brivarel.engine.parser.node.CWebForm;
import com.brivarel.engine.render.core.AbsoluteLayout;
import com.brivarel.engine.render.core.BoxLayout;
import com.brivarel.engine.render.core.Command;
import com.brivarel.engine.render.core.CommandListener;
import com.brivarel.engine.render.core.Component;
import com.brivarel.engine.render.core.FlowLayout;
import com.brivarel.engine.render.core.GridLayout;
import com.brivarel.engine.render.core.LayoutManager;
import com.brivarel.engine.render.core.MScreen;
import com.brivarel.engine.render.core.NatureLayout;

public class CWebDivDisplay extends Component implements CommandListener {

    private static final String MENU = "menu";
    private static final String MENU_ITEM = "menu_item";

    /**
     * Sibling whose focus this menu item took in itemChanged; it is given focus back on the next
     * flick, pan release or hold.
     */
    private Component lastFocus = null;
    /** 子元素个数 */
    private int mChildrenNumber;
    private boolean isMenu;
    private boolean isLable;

    public boolean init() {
        mChildrenNumber = 0;

        // Only focusable documents route this div's commands to onCommand, onHold and onFocus.
        if (mDocument.isFocusable()) {
            setCommandListener(this);
        }
        setPrefSize(mStyle.width, mStyle.height);

        String curId = mDocument.getID();
        isMenu = MENU.equals(curId) || MENU_ITEM.equals(curId);

        // Form documents skip this block, so they are never labels and never take focus here.
        if (!(mDocument instanceof CWebForm)) {
            isLable = ((CWebDiv) mDocument).isLable();
            // Labels and selected divs start focused.
            if (isLable || ((CWebDiv) mDocument).isSelected()) {
                setFocus(true);
            }
        }

        return true;
    }

    public void releaseChildren() {
        // removeAll runs while the component has no screen; the screen is put back afterwards.
        MScreen screen = getScreen();
        setScreen(null);
        removeAll();
        setScreen(screen);
    }

    public void refresh(Object data, Object param) {
        // data==null为公共方法,param==mdocument为单独方法
        // 所以这里data!=null && param == mDocument返回特殊排除，其他请交由父类处理
        if (data != null && param == mDocument) {
            setPrefSize(mStyle.width, mStyle.height);

            invalidate();
            repaint();
        } else {
            super.refresh(data, param);
        }
    }

    private void initLayoutManager() {
        // An absolute layout style leaves the current manager untouched.
        if (mStyle.layout != Attribute.LAYOUT_ABSOLUTE) {
            LayoutManager manager = getLayoutManager();
            int curChildrenNumber = countComponents();
            // Rebuilds only while the shared absolute manager is set or the child count changed
            // since the last build; with no children, the count is recorded but no manager is set.
            if (manager == AbsoluteLayout.instance
                    || mChildrenNumber != curChildrenNumber) {
                mChildrenNumber = curChildrenNumber;
                if (curChildrenNumber != 0) {
                    LayoutManager newManager;
                    switch (mStyle.layout) {
                        case Attribute.LAYOUT_BOX_X: {
                            newManager = new BoxLayout(0);
                            break;
                        }
                        case Attribute.LAYOUT_GRID: {
                            MScreen screen = getScreen();
                            int SCRW = screen.getWidth();
                            int column;

                            // Screens up to 200 pixels wide get 2 columns; wider ones get 3.
                            if (SCRW <= 200) {
                                column = 2;
                            } else if (200 < SCRW && SCRW <= 240) {
                                column = 3;
                            } else if (240 < SCRW && SCRW <= 360) {
                                column = 3;
                            } else {
                                column = 3;
                            }
                            // Rows round up: 7 children in 3 columns give 2 rows plus 1, so 3.
                            int row = curChildrenNumber / column;
                            if (curChildrenNumber % column != 0) {
                                row++;
                            }
                            newManager = new GridLayout(row, column, 0, 0);
                            break;
                        }
                        case Attribute.LAYOUT_NATURE: {
                            newManager = new NatureLayout();
                            break;
                        }
                        case Attribute.LAYOUT_FLOW: {
                            newManager = new FlowLayout();
                            break;
                        }
                        case Attribute.LAYOUT_ABSOLUTE: {
                            newManager = AbsoluteLayout.instance;

                            break;
                        }
                        // Any other style, including LAYOUT_BOX_Y, stacks children vertically.
                        default: {
                            newManager = new BoxLayout(1);
                            break;
                        }
                    }
                    setLayoutManager(newManager);
                }
            }
        }
    }

    public void validate() {
        // The manager must be chosen before super.validate lays the children out.
        initLayoutManager();
        super.validate();
    }

    /**
     * 处理屏幕的点击指令 先刷新屏幕，再调用script处理。
     *
     * @param cmd
     */
    public boolean onCommand(Command cmd, Component cmp) {
        // Repaints before handing the click to the document, whose result is returned as whether
        // the command was handled.
        repaint();

        return mDocument.onClick();
    }

    public boolean onHold(Command cmd, Component cmp) {
        return mDocument.onHold();
    }

    public boolean onFocus(Command cmd, Component cmp) {
        return mDocument.onFocus();
    }

    /**
     * DIV被显示时通知文档进行显示处理
     */
    public void setRealVisible(boolean visible) {
        super.setRealVisible(visible);
        if (visible) {
            ((CWebDiv) mDocument).handleShowing();
        }
    }

    public void itemChanged() {
        CWebDivDisplay tmp = null;

        // 菜单中最外层item的焦点处理
        if (mParent != null && mParent instanceof CWebDivDisplay) {
            tmp = (CWebDivDisplay) mParent;
        }

        // Applies only when both this div and its parent are menu divs.
        if (isMenu && tmp != null && tmp.isMenu) {
            setFocus(true);
            // Takes focus from the first other focused child among the parent's recorded count,
            // and keeps that child in lastFocus.
            for (int i = 0; i < tmp.mChildrenNumber; i++) {
                Component cmp = tmp.mChildren.elementAt(i);
                if (cmp != null && cmp.isOnFocus() && !cmp.equals(this)) {
                    cmp.setFocus(false);
                    lastFocus = cmp;
                    break;
                }
            }
        } else {
            super.itemChanged();
        }
        // label保持焦点
        if (isLable) {
            setFocus(true);
        }
    }

    public boolean onGesture(int event, int param) {
        CWebDivDisplay tmp = null;
        // 菜单中最外层item的焦点处理
        if (mParent != null && mParent instanceof CWebDivDisplay) {
            tmp = (CWebDivDisplay) mParent;
        }

        if (isMenu && tmp != null && tmp.isMenu) {
            // These gestures hand focus back to the sibling saved in itemChanged and are consumed
            // without reaching the superclass.
            if (event == UserInput.GESTURE_HFLICK
                    || event == UserInput.GESTURE_VFLICK
                    || event == UserInput.GESTURE_PAN_RELEASE
                    || event == UserInput.GESTURE_HOLD) {
                if (lastFocus != null) {
                    setFocus(false);
                    mScreen.setFocus(null);
                    mScreen.setFocus(lastFocus);
                    lastFocus = null;
                }
                return true;
            } else if (event == UserInput.GESTURE_TAP) {
                if (lastFocus != null) {
                    lastFocus.setFocus(false);
                    lastFocus = null;
                }
                mScreen.setFocus(null);
                mScreen.setFocus(this);
            }
        }

        return super.onGesture(event, param);
    }
}
