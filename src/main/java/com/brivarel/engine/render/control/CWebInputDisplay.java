package com.brivarel.engine.render.control;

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
        mDom = (InputDOM) ((CWebInput) mDocument).getDOM();

        // Focusable inputs listen for commands; otherwise only the input types 8004, 8008 and 8009
        // get a listener.
        if ((mDocument != null) && (mDocument.isFocusable())) {
            setCommandListener(this);
        } else {
            if ((mDom.type == 8004) || (mDom.type == 8008) || (mDom.type == 8009)) {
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
        // The type-specific message is posted only when the superclass did not consume the
        // command.
        boolean result = super.onCommand(cmd, cmp);
        if (!result) {
            switch (mDom.type) {
            case 8004:
            case 8008:
                // submit-type inputs post their event directly
                ScreenManager.postMessage(3, this);
                return true;
            case 8009:
                ScreenManager.postMessage(17, this);
                return true;
            }
        }
        return result;
    }

    @Override
    public void validate() {
        // The size is recomputed before the layout is validated because the input content can
        // change.
        initSize();
        super.validate();
    }

}
