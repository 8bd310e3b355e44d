/*
 * Shows an input element as text by reading its content from the CWebInput node, and decides at
 * init whether it takes commands. When the inherited command handling declines a command, it opens
 * a text-entry popup (TEXT, PASSWORD) or a date popup (DATE) through ScreenManager.
 */
package com.brivarel.engine.render.control;

import com.brivarel.engine.parser.attribute.Attribute;
import com.brivarel.engine.parser.attribute.dom.InputDOM;
import com.brivarel.engine.parser.node.CWebInput;
import com.brivarel.engine.render.core.Command;
import com.brivarel.engine.render.core.Component;
import com.brivarel.engine.render.core.ScreenManager;

/**
 * Input display component
 * 
 */
public class CWebInputDisplay extends CWebTextDisplay {

    private InputDOM mDom; // Input DOM

    public CWebInputDisplay() {
        super();
    }

    @Override
    public boolean init() {
        // mDom must be set here, before the type checks below and before onCommand, which switches
        // on it.
        mDom = (InputDOM) ((CWebInput) mDocument).getDOM();

        // Focusable inputs listen for commands; otherwise only the input types TEXT, PASSWORD and
        // DATE get a listener.
        if ((mDocument != null) && (mDocument.isFocusable())) {
            setCommandListener(this);
        } else {
            if ((mDom.type == Attribute.TEXT) || (mDom.type == Attribute.PASSWORD) || (mDom.type == Attribute.DATE)) {
                // add listener for button event
                setCommandListener(this);
            }
        }

        initFont();
        initSize();
        return true;
    }

    @Override
    protected String getContent() {
        CWebInput mCWebElement = (CWebInput) mDocument;
        return mCWebElement.getContent();
    }

    @Override
    public boolean onCommand(Command cmd, Component cmp) {
        // The inherited handler gets the first chance. Only when it returns false does the input
        // type decide, and types other than TEXT, PASSWORD and DATE fall through and return that
        // false.
        boolean result = super.onCommand(cmd, cmp);
        if (!result) {
            switch (mDom.type) {
            case Attribute.TEXT:
            case Attribute.PASSWORD:
                // submit-type inputs post their event directly
                ScreenManager.postMessage(ScreenManager.POPUP_INPUT, this);
                return true;
            case Attribute.DATE:
                ScreenManager.postMessage(ScreenManager.POPUP_DATE, this);
                return true;
            }
        }
        return result;
    }

    @Override
    public void validate() {
        // The size is refreshed before super.validate() on every validation pass.
        initSize();
        super.validate();
    }

}
