/*
 * Builds a small native dialog for editing one text or password input component: an EditText
 * pre-filled with the node's content, followed by two buttons. init, createRootView, setProperty
 * and parseXml replace MFormDialog's versions and work on this class's own root field rather than
 * a div. The first button copies the text back into the node, saves and invalidates it, then
 * closes the dialog and repaints the input; the second closes and repaints only. There is no
 * ScrollView, and mMap is never filled.
 */
package com.brivarel.engine.render.dialog;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.brivarel.engine.parser.attribute.Attribute;
import com.brivarel.engine.parser.attribute.dom.DOM;
import com.brivarel.engine.parser.attribute.dom.InputDOM;
import com.brivarel.engine.parser.attribute.style.Style;
import com.brivarel.engine.parser.node.CWebElement;
import com.brivarel.engine.parser.node.CWebInput;
import com.brivarel.engine.render.control.CWebInputDisplay;
import com.brivarel.engine.render.core.Component;

/**
 * Edit Text, Ok, Cancel.
 */
public class MInputDialog extends MFormDialog implements View.OnClickListener
{
    /**
     * Hides MFormDialog's mRoot, which stays null in this class; every method here that reads
     * mRoot sees this field.
     */
    private CWebInputDisplay mRoot; // input element being edited
    private View mInput;
    private View mOk, mCancel;

    public MInputDialog(Context context)
    {
        super(context);
        this.mContext = context;
    }

    public boolean init(Component rootComponent)
    {
        boolean ret;

        // Accepts only an input component. Unlike the parent, no child count is required, because
        // the input itself is what gets edited.
        if ((rootComponent == null) || !(rootComponent instanceof CWebInputDisplay))
        {
            ret = false;
        }
        else
        {
            mRoot = (CWebInputDisplay) rootComponent;
            mRootView = createRootView();
            this.setProperty();
            // True only for text or password inputs, for which parseXml reports its 3 created
            // views.
            ret = parseXml(mRoot, mRootView) > 0 ? true : false;
        }

        return ret;
    }

    /**
     * Default: vertical
     */
    protected ViewGroup createRootView()
    {
        ViewGroup root;
        Style s;

        root = new LinearLayout(mContext);

        /* Property */
        s = mRoot.getStyle();
        if (s.background_color != 0)
        {
            root.setBackgroundColor(s.background_color);
        }

        mRootViewLayout = LinearLayout.VERTICAL;
        if ((s != null) && (s.layout == Attribute.LAYOUT_BOX_X))
        {
            mRootViewLayout = LinearLayout.HORIZONTAL;
        }
        ((LinearLayout) root).setOrientation(mRootViewLayout);
        mRootView = root;

        return root;
    }

    /**
     * Parameter: width height gravity
     */
    protected void setProperty()
    {
        Window w;
        WindowManager.LayoutParams wparams;
        Style s;
        CWebElement d;
        DOM dom;

        /* Get attributes from DOM node */
        w = this.getWindow();
        d = mRoot.getDocument();
        dom = d.getDOM();
        // Features are requested before setContentView, as the platform requires.
        if (dom.title != null)
        {
            w.requestFeature(Window.FEATURE_LEFT_ICON);
        }
        else
        {
            w.requestFeature(Window.FEATURE_NO_TITLE);
        }

        // The root layout becomes the content view directly, with no ScrollView around it.
        this.setContentView(mRootView);
        if (dom.title != null)
        {
            this.setTitle(dom.title);
            this.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON,
                    android.R.drawable.ic_dialog_info);
        }

        wparams = w.getAttributes();
        wparams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wparams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        s = mRoot.getStyle();

        /* align: */
        wparams.x = 0;
        switch (s.vertical_align)
        {
        case Attribute.ALIGN_BOTTOM: // bottom
            wparams.y = 0;
            wparams.gravity = Gravity.BOTTOM;
            break;
        case Attribute.ALIGN_CENTER: // middle
            wparams.y = 0;
            wparams.gravity = Gravity.CENTER_VERTICAL;
            break;
        default:
            wparams.y = 0;
            wparams.gravity = Gravity.TOP;
            break;
        }
        wparams.alpha = 1.0f;
        w.setAttributes(wparams);
    }

    /**
     * @return the count of xml tags that has been parsed successfully
     */
    protected int parseXml(Component root, ViewGroup rootView)
    {
        Component cmp;
        CWebElement d;
        Style s;
        InputDOM inputDom;
        int ret;

        cmp = root;
        d = cmp.getDocument();
        s = cmp.getStyle();
        inputDom = (InputDOM) d.getDOM();

        ret = 0;
        // Other input types create nothing and return 0, which makes init fail.
        if ((inputDom.type == Attribute.TEXT) || (inputDom.type == Attribute.PASSWORD))
        {
            ret = 3;

            /* Create components */
            int type = InputType.TYPE_CLASS_TEXT;
            if (inputDom.type == Attribute.PASSWORD)
            {
                type = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
            }
            mInput = createTextInput(type, d, s, rootView);
            // The first button is the one onClick compares with mOk and treats as confirm; the
            // second falls to its cancel branch.
            mOk = createButton("确定", rootView);
            mCancel = createButton("取消", rootView);
        }

        return ret;
    }

    /**
     * @param inputType
     *            <TYPE_CLASS_TEXT|TYPE_TEXT_VARIATION_PASSWORD>.
     */
    private View createTextInput(final int inputType, CWebElement d, Style s, ViewGroup rootView)
    {
        InputDOM dom;
        ViewGroup.LayoutParams vparams;
        EditText et;
        InputFilter filter;

        vparams = new ViewGroup.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        dom = (InputDOM) d.getDOM();
        et = new EditText(mContext);
        et.setInputType(inputType);
        // Pre-filled from the node's content, not from its value attribute as in MFormDialog. The
        // same 24-character fallback applies when maxLength is -1.
        et.setText(((CWebInput) d).getContent());
        filter = new InputFilter.LengthFilter(dom.maxLength == -1 ? 24 : dom.maxLength);
        et.setFilters(new InputFilter[]
        { filter });
        rootView.addView(et, vparams);

        return et;
    }

    private View createButton(String value, ViewGroup rootView)
    {
        Button v;
        ViewGroup.LayoutParams vparams;

        // create button container box
        if ((mRootViewLayout == LinearLayout.VERTICAL) && (mButtonContainer == null))
        {
            // In a vertical root, both buttons share one centred horizontal row, added after the
            // EditText.
            mButtonContainer = new LinearLayout(mContext);
            mButtonContainer.setOrientation(LinearLayout.HORIZONTAL);
            mButtonContainer.setGravity(Gravity.CENTER);
            vparams = new ViewGroup.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
            rootView.addView(mButtonContainer, vparams);
        }

        v = new Button(mContext);
        v.setText(value);
        v.setOnClickListener(this);
        v.setGravity(Gravity.CENTER);

        // Each button is a fixed 160 pixels wide and wraps its height.
        vparams = new ViewGroup.LayoutParams(160, WRAP_CONTENT);
        if (mRootViewLayout == LinearLayout.VERTICAL)
        {
            mButtonContainer.addView(v, vparams);
        }
        else
        {
            rootView.addView(v, vparams);
        }

        return v;
    }

    public void onClick(View v)
    {
        // Only the two buttons register this listener, so the final branch handles cancel: it
        // closes and repaints without saving.
        if (v == mInput)
        {
            // Do nothing
        }
        else if (v == mOk)
        {
            handleOk();

            this.dismiss();
            mRoot.repaint();
        }
        else
        // Cancel
        {
            this.dismiss();
            mRoot.repaint();
        }
    }

    private void handleOk()
    {
        CWebInput d;
        InputDOM dom;
        EditText e;
        Editable sb;
        String userInput;

        d = (CWebInput) mRoot.getDocument();
        dom = (InputDOM) d.getDOM();
        // Reads the text from mInput, which parseXml created, so this depends on init having
        // succeeded.
        if ((dom.type == Attribute.TEXT) || (dom.type == Attribute.PASSWORD))
        {
            // get text from mInput component
            e = (EditText) mInput;
            sb = e.getText();
            if (sb == null)
            {
                d.setValue(null, null, null);
            }
            else
            {
                userInput = sb.toString();
                d.setValue(userInput, null, null);
            }
        }

        // refresh view
        d.saveConent();
        mRoot.invalidate();
    }
}
