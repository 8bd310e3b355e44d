/*
 * Acts as the root component of a page screen, sized to the whole screen. On refresh it takes the
 * place of the current screen's root, releases the old root and fires OP_SWITCHDISPLAY on its
 * document. The back key first tries to restore a child registered through registerBack, on a
 * displace or slider display, and otherwise fires OP_BACK. The menu key posts POPUP_MENU, and
 * clicks on system menu items dismiss the popup, then fire OP_REFRESH, post an exit alert or open
 * settings.
 */
package com.brivarel.engine.render.control;

import android.view.KeyEvent;
import android.view.View;

import com.brivarel.engine.base.IEvent;
import com.brivarel.application.page.ExitDialogParameters;
import com.brivarel.engine.base.Task;
import com.brivarel.engine.base.UserInput;
import com.brivarel.engine.parser.node.CWebDocument;
import com.brivarel.engine.parser.node.CWebElement;
import com.brivarel.engine.render.core.BoxLayout;
import com.brivarel.engine.render.core.Component;
import com.brivarel.engine.render.core.MScreen;
import com.brivarel.engine.render.core.ScreenManager;
import com.brivarel.engine.render.menu.SystemMenu;
import com.brivarel.platform.Settings;
import com.brivarel.shop3135.entry.R;

/**
 * Page display component
 * 
 */
public class CWebPageDisplay extends Component implements View.OnClickListener, View.OnKeyListener {

    /**
     * 注册处理 <br/>
     * 用来注册返回时需要触发的事件
     */
    private CWebElement actor;
    /**
     * Passed to actor.findFirstElement in handleBack. Both it and actor must be non-null for a
     * back restore to be tried.
     */
    private String param;

    public CWebPageDisplay() {
        super();
    }

    @Override
    public boolean init() {
        setLayoutManager(new BoxLayout(1));
        // The preferred size equals the screen size, from Settings.
        setPrefWidth(Settings.getScreenWidth());
        setPrefHeight(Settings.getScreenHeight());
        return true;
    }

    @Override
    public void refresh(Object data, Object param) {
        MScreen pageScreen = (MScreen) ScreenManager.getCurrent();
        if (pageScreen != null) {
            Component rootComponent = pageScreen.getRootComponent();
            CWebPageDisplay oldRoot = null;
            // A CWebPageDisplay root is detached from the screen before it is released, because
            // its release clears its screen and releases its document. Any other root is released
            // in place.
            if (rootComponent instanceof CWebPageDisplay) {
                oldRoot = (CWebPageDisplay) rootComponent;
            }
            if (oldRoot != null) {
                pageScreen.setRootComponent(null);
                oldRoot.release();
            } else {
                rootComponent.release();
            }

            // This component becomes the new root before the document is told that the display
            // switched.
            pageScreen.setRootComponent(this);

            // notify the document that the page is now on screen
            mDocument.fireTask(new Task(), IEvent.OP_SWITCHDISPLAY);
        }

        // super.refresh runs even when no screen is current.
        super.refresh(data, param);
    }

    @Override
    public void release() {
        // The screen link is cleared first, then the inherited release runs, and the owning
        // document is released last.
        setScreen(null);
        super.release();
        ((CWebDocument) mDocument).release();
    }

    /**
     * Passing null for both values clears the registration, as handleBack and onKey do.
     */
    public void registerBack(CWebElement actor, String param) {
        this.actor = actor;
        this.param = param;
    }
    
    /**
     * Returns true only when the actor's display is a CWebDisplaceDisplay or CWebSliderDisplay and
     * the child found by param is not its current child, in which case it scrolls to that child.
     * If that child is already current, it clears the registration and returns false, so back
     * falls through to OP_BACK. Any other display type returns false and keeps the registration.
     */
    public boolean handleBack(){
        boolean result = false;
        if(actor != null && param != null){
            CWebElement child = actor.findFirstElement(param);
            if(child != null && child.getDisplay() != null){
                Component newComponent = (Component)child.getDisplay();
                if(actor.getDisplay() instanceof CWebDisplaceDisplay){
                    CWebDisplaceDisplay display = (CWebDisplaceDisplay)actor.getDisplay();
                    if (display.getCurChild() == newComponent) {
                        this.registerBack(null, null);
                        result = false;
                    } else {
                        display.scrollToChild(newComponent);
                        result = true;
                    }
                }else if (actor.getDisplay() instanceof CWebSliderDisplay){
                    CWebSliderDisplay display = (CWebSliderDisplay)actor.getDisplay();
                    if (display.getCurChild() == newComponent) {
                        this.registerBack(null, null);
                        result = false;
                    } else {
                        display.scrollToChild(newComponent);
                        result = true;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Here param is the key code and shadows the field. Back acts and is consumed only on KEY_UP.
     */
    @Override
    public boolean onKey(int type, int param) {
        boolean used = false;
        switch (param) {
        case KeyEvent.KEYCODE_BACK:
            // trigger Back event if needed
            if (type == UserInput.KEY_UP) {
                // After a successful scroll the registration is cleared, so the next back press
                // fires OP_BACK unless registerBack is called again.
                if (handleBack()) {
                    // 找到了还原的事件
                    this.registerBack(null, null);
                } else {
                    // 表示返回
                    mDocument.fireTask(new Task(), IEvent.OP_BACK);
                }
                used = true;
            }
            break;

        case KeyEvent.KEYCODE_MENU:
            if (type == UserInput.KEY_UP) {
                ScreenManager.postMessage(ScreenManager.POPUP_MENU, this);
            }
            // The menu key is consumed for any event type, so its key-down is swallowed too, but
            // only key-up posts the popup.
            used = true;
            break;
        }
        return used;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Returns true for every key, so this listener consumes them all. Only a MENU key-up
        // dismisses the system menu popup.
        if (event.getAction() == KeyEvent.ACTION_UP) {
            switch (keyCode) {
            case KeyEvent.KEYCODE_MENU:
                SystemMenu.getInstance().getPopupWindow().dismiss();
                break;
            }
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        // The popup is dismissed before dispatch for every view id, including unknown ones.
        SystemMenu.getInstance().getPopupWindow().dismiss();
        switch (v.getId()) {
        case R.id.sys_menu_refresh:
            mDocument.fireTask(new Task(), IEvent.OP_REFRESH);
            break;
        case R.id.sys_menu_quit:
            ExitDialogParameters param = new ExitDialogParameters();
            ScreenManager.postMessage(ScreenManager.POPUP_ALERT, param);
            break;
        case R.id.sys_menu_setting:
            // mall setting
            ScreenManager.postMessage(ScreenManager.POPUP_SET, null);
            break;
        default:
            break;
        }
    }
}
