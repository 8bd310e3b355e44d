/*
 * Builds and shows a full-width popup menu anchored to the bottom of the screen, and picks its
 * layout from the kind of listener passed in: a page display gets the system menu with refresh,
 * setting and quit items, and a web view gets the web menu, which adds a back item. openPopupwin
 * chooses the type, then initMenu inflates the layout and wires key handling, initMenuItems wires
 * click handling on each item, and initPopupWindow wraps the inflated view in a focusable
 * PopupWindow and shows it. The one shared instance keeps the last window and its views until exit
 * clears them.
 */
package com.brivarel.engine.render.menu;

import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.brivarel.engine.render.control.CWebPageDisplay;
import com.brivarel.engine.render.control.CWebView;
import com.brivarel.shop3135.entry.Main;
import com.brivarel.shop3135.entry.R;
import com.brivarel.util.L;

public class SystemMenu {

    private final int TYPE_PAGE = 0;
    private final int TYPE_WEB = 1;

    /**
     * Shared instance. getInstance creates it on the first call without any locking, and exit sets
     * it back to null.
     */
    private static SystemMenu instance;
    /**
     * Holds the window built by the most recent openPopupwin. It is null before the first
     * successful open and after exit.
     */
    private PopupWindow popupWindow;
    private LinearLayout linear;
    private ViewGroup mViewGroup;

    public static SystemMenu getInstance() {
        if (instance == null)
            instance = new SystemMenu();
        return instance;
    }

    public PopupWindow getPopupWindow() {
        return popupWindow;
    }

    /**
     * Only clears references so that the next getInstance starts from a new object. It never calls
     * dismiss on a window that is showing.
     */
    public static void exit() {
        if (instance != null) {
            instance.popupWindow = null;
            instance.linear = null;
            instance.mViewGroup = null;
            instance = null;
        }
    }


    /**
     * Open the popupWindow
     *
     * @param listener ViewOnClickListener
     */
    public void openPopupwin(Object listener) {

        // A null listener, or one that is neither a page display nor a web view, returns before
        // anything is inflated or shown.
        if (listener == null)
            return;

        int type = TYPE_PAGE;
        if (listener instanceof CWebPageDisplay) {
            type = TYPE_PAGE;
        } else if (listener instanceof CWebView) {
            type = TYPE_WEB;
        } else
            return;

        // An OutOfMemoryError while inflating or showing is swallowed and logged only in debug
        // builds, so the menu simply does not appear. popupWindow may then still refer to the
        // previous window.
        try {
            initMenu(type, listener);
            initPopupWindow();
        } catch (OutOfMemoryError e) {
            if (L.DEBUG) {
                L.d("SystemMenu", "Out Of Memory Error");
            }

        }
    }

    /**
     * Init PopupWindow list
     */
    private void initMenu(int type, Object listener) {
        switch (type) {
            case TYPE_WEB:
                // Both layouts are inflated against the Main activity's context with no parent, so
                // the popup window becomes their only container.
                this.mViewGroup = (ViewGroup) View.inflate(Main.getInstance(), R.layout.webview_menu_layout, null);
                linear = (LinearLayout) this.mViewGroup.findViewById(R.id.web_menu_linear);
                break;
            case TYPE_PAGE:
            default:
                this.mViewGroup = (ViewGroup) View.inflate(Main.getInstance(), R.layout.sys_menu_layout, null);
                linear = (LinearLayout) this.mViewGroup.findViewById(R.id.sys_menu_linear);
                break;
        }
        // Making the container focusable and requesting focus lets it receive key events while the
        // popup is open. Those events go to the listener, which must implement View.OnKeyListener,
        // or the cast below throws ClassCastException, which openPopupwin does not catch.
        linear.setFocusable(true);
        linear.setFocusableInTouchMode(true);
        linear.requestFocus();
        linear.setOnKeyListener((View.OnKeyListener) listener);

        initMenuItems(type, listener);
    }

    /**
     * Init MenuItems
     *
     * @param listener ViewOnClickListener
     */
    private void initMenuItems(int type, Object listener) {

        // Item order is refresh, setting, quit, and the web layout adds back. findViewById returns
        // null for an id that is not in the inflated layout, and the loop below skips those
        // entries.
        LinearLayout[] items;
        switch (type) {
            case TYPE_WEB:
                items = new LinearLayout[]{(LinearLayout) this.mViewGroup.findViewById(R.id.web_menu_refresh),
                        (LinearLayout) this.mViewGroup.findViewById(R.id.web_menu_setting), (LinearLayout) this.mViewGroup.findViewById(R.id.web_menu_quit),
                        (LinearLayout) this.mViewGroup.findViewById(R.id.web_menu_back)};
                break;
            case TYPE_PAGE:
            default:
                items = new LinearLayout[]{(LinearLayout) this.mViewGroup.findViewById(R.id.sys_menu_refresh),
                        (LinearLayout) this.mViewGroup.findViewById(R.id.sys_menu_setting), (LinearLayout) this.mViewGroup.findViewById(R.id.sys_menu_quit)};
                break;
        }

        for (int i = 0; i < items.length; i++) {
            if (items[i] != null) {
                // Every item gets the same listener, so the listener must also implement
                // View.OnClickListener.
                items[i].setOnClickListener((View.OnClickListener) listener);
            }
        }


    }

    /**
     * Init PopupWindow
     */
    private void initPopupWindow() {
        // create a popupWindow object
        popupWindow = new PopupWindow(this.mViewGroup, WindowManager.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // Set the pop-up window background
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // Set the pop-up window animation
        popupWindow.setAnimationStyle(android.R.style.Animation_Toast);

        // Shows the popup at the bottom, centred horizontally, with zero offsets so it sits flush
        // against the bottom edge. The parent view passed in is a newly inflated main layout.
        popupWindow.showAtLocation(View.inflate(Main.getInstance(), R.layout.main, null), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        popupWindow.update();
    }

}
