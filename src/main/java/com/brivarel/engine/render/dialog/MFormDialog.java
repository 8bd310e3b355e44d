/*
 * Builds a native Android dialog from a div component. init checks the div, creates a LinearLayout
 * root inside a ScrollView and sets the window's title and placement. parseXml then walks the
 * component tree and creates an EditText, CheckBox, RadioButton or Button for each supported
 * input, recording each (component, view) pair in mMap. Clicks and touches are mapped back to
 * their component through that list. A submit click copies text and checked states from the views
 * into the input nodes, saves and invalidates them, closes the dialog and repaints the div; a
 * reset click closes and repaints without copying anything back.
 */
package com.brivarel.engine.render.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.brivarel.engine.parser.attribute.Attribute;
import com.brivarel.engine.parser.attribute.dom.DOM;
import com.brivarel.engine.parser.attribute.dom.InputDOM;
import com.brivarel.engine.parser.attribute.style.Style;
import com.brivarel.engine.parser.node.CWebElement;
import com.brivarel.engine.parser.node.CWebInput;
import com.brivarel.engine.render.control.CWebDivDisplay;
import com.brivarel.engine.render.control.CWebInputDisplay;
import com.brivarel.engine.render.core.Component;

import java.util.Vector;

/**
 * Use Android's native view. Notice first add views into one vector container, when
 * user press "Submit" button, read values to set each component's node.
 * 
 */
public class MFormDialog extends Dialog implements View.OnClickListener, View.OnTouchListener
{
    protected Context mContext;

    /**
     * Set only by init when it accepts the component; createRootView, setProperty and onClick read
     * its style and document, so they need init to have set it first.
     */
    protected CWebDivDisplay mRoot; // root div component
    /**
     * Holds every created view and is placed inside mScrollView, so a long form scrolls instead of
     * being cut off.
     */
    protected ViewGroup mRootView;
    /**
     * Either LinearLayout.VERTICAL or HORIZONTAL, fixed by createRootView; radio, checkbox and
     * button creation reuse it, so createRootView must run before parseXml.
     */
    protected int mRootViewLayout;
    protected ScrollView mScrollView;

    /**
     * Each entry is a two-slot array: [0] is the input Component and [1] is its View. It is
     * created lazily by addToMap and stays null until the first view is recorded; lookups compare
     * views by identity.
     */
    private Vector<Object[]> mMap;
    /**
     * Created for the first button, and only when the root is vertical. All buttons then sit side
     * by side in one centred horizontal row, at the position of the first button.
     */
    protected LinearLayout mButtonContainer;
    /**
     * A single group shared by every radio input in the dialog, so all of them are mutually
     * exclusive; its label, colour, orientation and gravity come from the first radio input seen.
     */
    private RadioGroup mradioGroup; // add all radio buttons into one group
    /**
     * Shared by every checkbox input; its label, orientation and gravity come from the first
     * checkbox input seen.
     */
    private LinearLayout mCheckboxContainer; // add all checkbox buttons into one
                                             // container
    private Handler mHandler;

    protected final int MATCH_PARENT = -1; // ViewGroup.LayoutParams.MATCH_PARENT
    protected final int WRAP_CONTENT = -2; // ViewGroup.LayoutParams.WRAP_CONTENT

    /**
     * The dialog starts empty; no views exist until init succeeds.
     */
    public MFormDialog(Context context)
    {
        super(context);
        this.mContext = context;
        mMap = null;
        mButtonContainer = null;
        mCheckboxContainer = null;
        mradioGroup = null;
        // A no-argument Handler is bound to the looper of the constructing thread, which is where
        // openSoftKeyboard's delayed check later runs.
        mHandler = new Handler();
    }

    /**
     * If div no component, don't display it
     */
    public boolean init(Component rootComponent)
    {
        boolean ret = true;

        // Rejects null, any component that is not a div, and a div with no children. Only the last
        // branch builds views, and it returns true only when at least one input view was created
        // and recorded.
        if ((rootComponent == null) || !(rootComponent instanceof CWebDivDisplay))
        {
            ret = false;
        }
        else if (rootComponent.countComponents() == 0)
        {
            ret = false;
        }
        else
        {
            // Order matters here. createRootView reads mRoot's style, and setProperty needs both
            // mRootView and mScrollView because it nests the first in the second and sets the
            // result as content.
            mRoot = (CWebDivDisplay) rootComponent;
            mRootView = createRootView();
            mScrollView = new ScrollView(mContext);
            this.setProperty();
            ret = parseXml(mRoot, mRootView) > 0 ? true : false;
        }

        return ret;
    }

    /**
     * Default, child viewport is: vertical
     */
    protected ViewGroup createRootView()
    {
        ViewGroup root;
        Style s;

        root = new LinearLayout(mContext);

        /* Property */
        s = mRoot.getStyle();
        // A zero colour is treated as unset and leaves the default background.
        if (s.background_color != 0)
        {
            root.setBackgroundColor(s.background_color);
        }

        mRootViewLayout = LinearLayout.VERTICAL;
        // Only LAYOUT_BOX_X switches the root to a horizontal row; any other value keeps the
        // vertical default.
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
        // Window features must be requested before setContentView, so the title check comes before
        // the view is attached. A title gets a left icon; no title removes the title bar.
        if (dom.title != null)
        {
            w.requestFeature(Window.FEATURE_LEFT_ICON);
        }
        else
        {
            w.requestFeature(Window.FEATURE_NO_TITLE);
        }

        mScrollView.addView(mRootView);
        this.setContentView(mScrollView);

        if (dom.title != null)
        {
            this.setTitle(dom.title);
            // The icon can only be set here because the matching feature was requested above.
            this.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON,
                    android.R.drawable.ic_dialog_info);
        }

        // The window spans the full width and wraps its content height.
        wparams = w.getAttributes();
        wparams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wparams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        s = mRoot.getStyle();

        /* align: */
        wparams.x = 0;
        // Only vertical placement can be configured: bottom or centre from the style, and top for
        // any other value. The x and y offsets always stay 0.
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
     * all child elements are <input type=""/>
     * 
     * @return the count of xml tags that has been parsed successfully
     */
    protected int parseXml(Component root, ViewGroup rootView)
    {
        Component cmp;
        CWebElement d;
        View v;
        Style s;
        InputDOM inputDom;

        // Walks the direct children. The recursion passes the same rootView, so inputs inside
        // nested containers are flattened into one list in document order.
        for (int i = 0; i < root.countComponents(); i++)
        {
            cmp = root.getComponent(i);
            // Non-input nodes without children are skipped. Containers with children are recursed
            // into, and then skipped too.
            if (!(cmp instanceof CWebInputDisplay))
            {
                // invalid node;
                if (cmp.countComponents() <= 0)
                {
                    continue;
                }
                // The recursive call's return value is ignored, because the count comes from the
                // shared mMap.
                parseXml(cmp, rootView);
                continue;
            }

            s = cmp.getStyle();
            d = cmp.getDocument();
            // Only input nodes reach here, and each has an InputDOM.
            inputDom = (InputDOM) d.getDOM();
            v = null;

            /* Create components */
            switch (inputDom.type)
            {
            // Reset and submit both become plain buttons; onClick tells them apart later by their
            // DOM type.
            case Attribute.RESET: // reset button
            case Attribute.SUBMIT: // submit button
            {
                v = createButton(d, s, rootView);
                break;
            }
            case Attribute.TEXT: // text
            {
                v = createTextInput(InputType.TYPE_CLASS_TEXT, d, s, rootView);
                break;
            }
            case Attribute.PASSWORD: // password
            {
                v = createTextInput(InputType.TYPE_CLASS_TEXT
                        | InputType.TYPE_TEXT_VARIATION_PASSWORD, d, s, rootView);
                break;
            }
            case Attribute.CHECKBOX: // checkbox
            {
                v = createCheckbox(d, s, rootView);
                break;
            }
            case Attribute.RADIOBOX: // radio
            {
                v = createRaido(d, s, rootView);
                break;
            }
            default:
            {
                break;
            }
            }
            if (v != null)
            {
                addToMap(cmp, v);
            }
        }

        // Returns the total size of mMap, so the count includes views from earlier and recursive
        // calls, not only those created at this level.
        return getMapSize();
    }

    /**
     * @param inputType
     *            <TYPE_CLASS_TEXT|TYPE_TEXT_VARIATION_PASSWORD>.
     */
    private View createTextInput(final int inputType, CWebElement d, Style s, ViewGroup rootView)
    {
        InputDOM dom;
        LinearLayout.LayoutParams vparams;
        EditText et;
        TextView tv;
        InputFilter filter;
        String text;

        vparams = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        dom = (InputDOM) d.getDOM();
        text = dom.title;
        // A non-empty title adds a label TextView above the field, using the style's margins; the
        // field itself gets no margins.
        if ((text != null) && (text.length() > 0))
        {
            tv = new TextView(mContext);
            tv.setText(text);
            tv.setTextColor(s.color);
            tv.setTextSize(s.font_size);
            tv.setPadding(10, 6, 10, 1);
            setMargin(vparams, s);
            rootView.addView(tv, vparams);
        }

        et = new EditText(mContext);
        et.setInputType(inputType);
        // The field is pre-filled with the node's value attribute.
        et.setText(dom.value);

        // A maxLength of -1 means no limit was given, and the cap falls back to 24 characters. For
        // example, maxLength 8 caps input at 8 characters, while -1 caps it at 24.
        filter = new InputFilter.LengthFilter(dom.maxLength == -1 ? 24 : dom.maxLength);
        et.setFilters(new InputFilter[]
        { filter });

        // Read-only fields stay visible but cannot take focus or show a cursor, and are drawn
        // grey. handleSubmit still reads their text back.
        if (dom.readOnly)
        {
            et.setCursorVisible(false);
            et.setFocusable(false);
            et.setFocusableInTouchMode(false);
            et.setTextColor(Color.GRAY);
        }

        vparams = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        rootView.addView(et, vparams);

        return et;
    }

    /**
     * Add tag "radio" to one button group.
     */
    private View createRaido(CWebElement d, Style s, ViewGroup rootView)
    {
        RadioButton v;
        InputDOM dom;
        RadioGroup.LayoutParams rparams;
        RadioGroup.LayoutParams vparams;
        TextView tv;
        String text;

        dom = (InputDOM) d.getDOM();

        // create radio container box
        if (mradioGroup == null)
        {
            // Runs for the first radio input only. It builds the shared group and its optional
            // label and adds them to rootView at this point; later radio buttons join the existing
            // group.
            mradioGroup = new RadioGroup(mContext);
            if (s.background_color != 0)
            {
                mradioGroup.setBackgroundColor(s.background_color);
            }
            mradioGroup.setOrientation(mRootViewLayout);
            // text_align is passed straight through as a Gravity value.
            mradioGroup.setGravity(s.text_align);

            vparams = new RadioGroup.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
            text = dom.title;
            if ((text != null) && (text.length() > 0))
            {
                tv = new TextView(mContext);
                tv.setText(text);
                tv.setTextColor(s.color);
                tv.setTextSize(s.font_size);
                tv.setPadding(10, 6, 10, 1);
                rootView.addView(tv, vparams);
            }

            rootView.addView(mradioGroup, vparams);
        }

        v = new RadioButton(mContext);
        // The button text comes from the node's content, not from its value or title.
        v.setText(((CWebInput) d).getContent());
        v.setTextColor(s.color);
        v.setTextSize(s.font_size);
        v.setOnClickListener(this);

        v.setGravity(Gravity.CENTER);
        if (s.background_color != 0)
        {
            // MULTIPLY tints the default button background with the style colour instead of
            // replacing it.
            v.getBackground().setColorFilter(s.background_color, PorterDuff.Mode.MULTIPLY);
        }

        rparams = new RadioGroup.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        mradioGroup.addView(v, rparams);
        // Because the group is exclusive, if several radio inputs are marked checked, only the
        // last one added stays checked.
        if (dom.checked)
        {
            v.setChecked(true);
        }

        return v;
    }

    /**
     * Add tag "checkbox" to one button group.
     */
    private View createCheckbox(CWebElement d, Style s, ViewGroup rootView)
    {
        CheckBox v;
        InputDOM dom;
        ViewGroup.LayoutParams vparams;
        TextView tv;
        String text;

        dom = (InputDOM) d.getDOM();

        // create checkbox container box
        if (mCheckboxContainer == null)
        {
            // Runs for the first checkbox input only; the container and optional label are added
            // to rootView here, and later checkboxes join this container.
            mCheckboxContainer = new LinearLayout(mContext);
            mCheckboxContainer.setOrientation(mRootViewLayout);
            mCheckboxContainer.setGravity(s.text_align);

            vparams = new ViewGroup.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
            text = dom.title;
            if ((text != null) && (text.length() > 0))
            {
                tv = new TextView(mContext);
                tv.setText(text);
                tv.setTextColor(s.color);
                tv.setTextSize(s.font_size);
                tv.setPadding(10, 6, 10, 1);
                rootView.addView(tv, vparams);
            }
            rootView.addView(mCheckboxContainer, vparams);
        }

        v = new CheckBox(mContext);
        v.setText(((CWebInput) d).getContent());
        v.setTextColor(s.color);
        v.setTextSize(s.font_size);
        v.setOnClickListener(this);

        v.setGravity(Gravity.CENTER);
        if (s.background_color != 0)
        {
            v.getBackground().setColorFilter(s.background_color, PorterDuff.Mode.MULTIPLY);
        }

        // Uses plain ViewGroup.LayoutParams, so no style margins apply to checkboxes.
        vparams = new ViewGroup.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        mCheckboxContainer.addView(v, vparams);
        if (dom.checked)
        {
            v.setChecked(true);
        }

        return v;
    }

    private View createButton(CWebElement d, Style s, ViewGroup rootView)
    {
        Button v;
        LinearLayout.LayoutParams vparams;
        InputDOM dom;

        // create button container box
        if ((mRootViewLayout == LinearLayout.VERTICAL) && (mButtonContainer == null))
        {
            // Only in a vertical root, and only for the first button. The centred horizontal row
            // is added to rootView here, so later buttons appear in this row wherever their inputs
            // occur in the tree.
            mButtonContainer = new LinearLayout(mContext);
            mButtonContainer.setOrientation(LinearLayout.HORIZONTAL);
            mButtonContainer.setGravity(Gravity.CENTER);
            vparams = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
            rootView.addView(mButtonContainer, vparams);
        }

        dom = (InputDOM) d.getDOM();
        v = new Button(mContext);
        // The button label is the node's value attribute.
        v.setText(dom.value);
        v.setTextColor(s.color);
        v.setTextSize(s.font_size);
        v.setOnClickListener(this);

        v.setGravity(Gravity.CENTER);
        if (s.background_image_object != null) // set
        // background
        {
            // An image background replaces the default one, and onTouch is registered to swap in
            // the active image while the button is pressed.
            v.setBackgroundDrawable(new BitmapDrawable(s.background_image_object.getImage()));
            v.setOnTouchListener(this);
        }
        else
        {
            if (s.background_color != 0)
            {
                v.getBackground().setColorFilter(s.background_color, PorterDuff.Mode.MULTIPLY);
            }
        }

        // The size comes straight from the style's width and height, and the margins also come
        // from the style.
        vparams = new LinearLayout.LayoutParams(s.width, s.height);
        setMargin(vparams, s);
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

    /**
     * Copies the four style margins onto the params; only LinearLayout params carry margins, hence
     * the parameter type.
     */
    private void setMargin(LinearLayout.LayoutParams vparams, Style s)
    {
        vparams.topMargin = s.margin_top;
        vparams.leftMargin = s.margin_left;
        vparams.bottomMargin = s.margin_bottom;
        vparams.rightMargin = s.margin_right;
        return;
    }

    /**
     * Views not in mMap are ignored. Radio and checkbox clicks also arrive here and fall to the
     * default case, since their state is read only at submit.
     */
    public void onClick(View v)
    {
        InputDOM dom;
        Component cmp = mapToComponent(v);
        if (cmp == null)
        {
            return;
        }

        CWebElement d = cmp.getDocument();
        dom = (InputDOM) d.getDOM();
        switch (dom.type)
        {
        // Reset closes the dialog without reading the views, so edits made in the dialog are not
        // written back to the nodes.
        case Attribute.RESET: // reset button
            this.dismiss();
            mRoot.repaint();

            d.onClick();
            break;
        case Attribute.SUBMIT: // submit button
            // Values are copied into the nodes before dismissing and repainting, so the repaint
            // shows the submitted state; the node's own onClick runs last.
            handleSubmit();

            this.dismiss();
            mRoot.repaint();

            d.onClick();
            break;
        default:
            break;
        }
    }

    private void handleSubmit()
    {
        Component cmp;
        EditText e;
        CheckBox cb;
        CWebInput d;
        InputDOM dom;
        RadioButton r;
        Editable sb;
        String userInput;
        Object[] node;

        if (mMap == null)
        {
            return;
        }
        // Walks mMap from the last entry to the first, writing each view's state into its input
        // node. Every node is saved and invalidated, including button nodes, whose type falls to
        // the default case.
        for (int i = mMap.size() - 1; i >= 0; i--)
        {
            node = mMap.elementAt(i);
            cmp = (Component) node[0];
            d = (CWebInput) cmp.getDocument();
            dom = (InputDOM) d.getDOM();
            userInput = null;

            switch (dom.type)
            {
            case Attribute.TEXT: // text
            case Attribute.PASSWORD: // password
            {
                // Text is stored through setValue with the other two arguments null. An empty
                // field stores an empty string, and a null Editable stores null.
                e = (EditText) node[1];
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
                break;
            }
            case Attribute.RADIOBOX: // radio
            {
                r = (RadioButton) node[1];
                // Checked states are written straight into the DOM fields rather than through
                // setValue.
                dom.checked = r.isChecked();
                break;
            }
            case Attribute.CHECKBOX: // checkbox
            {
                cb = (CheckBox) node[1];
                dom.checked = cb.isChecked();
                break;
            }
            default:
            {
                break;
            }
            }
            d.saveConent();
            cmp.invalidate();
        }
    }

    public void openSoftKeyboard()
    {
        // Defers the check by 100 ms on mHandler's thread. It then toggles the soft keyboard only
        // if the root's focused direct child is an EditText, so a keyboard that is already showing
        // would be hidden instead.
        mHandler.postDelayed(new Runnable() {
            public void run()
            {
                View vv = mRootView.getFocusedChild();
                if (vv instanceof EditText)
                {
                    InputMethodManager imm = (InputMethodManager) (mContext
                            .getSystemService(android.content.Context.INPUT_METHOD_SERVICE));
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        }, 100);
    }

    /**
     * Linear search from the end, comparing views by reference. Returns null when mMap is unset or
     * the view was never recorded, such as a label TextView or a container.
     */
    protected Component mapToComponent(View v)
    {
        Object[] node;

        if (mMap != null)
        {
            for (int i = mMap.size() - 1; i >= 0; i--)
            {
                node = mMap.elementAt(i);
                if (node[1] == v)
                {
                    return (Component) node[0];
                }
            }

            return null;
        }
        else
        {
            return null;
        }
    }

    protected void addToMap(Component cmp, View v)
    {
        Object node[];

        // Null arguments are dropped silently. Duplicates are not checked; mapToComponent's
        // backward search would return the latest pair recorded for a view.
        if ((cmp == null) || (v == null))
        {
            return;
        }
        if (mMap == null)
        {
            mMap = new Vector<Object[]>();
        }

        node = new Object[2];
        node[0] = cmp;
        node[1] = v;
        mMap.add(node);
    }

    protected int getMapSize()
    {
        return ((mMap == null) ? 0 : mMap.size());
    }

    /**
     * Shows the active background image while the button is pressed and restores
     * the normal one on release.
     */
    public boolean onTouch(View v, MotionEvent event)
    {
        // Returns false in every case, so the touch is not consumed and the button's click
        // listener still fires.
        Component cmp = mapToComponent(v);
        CWebElement doc;
        Style s;

        if (cmp == null)
        {
            return false;
        }
        doc = cmp.getDocument();
        s = doc.getStyle();

        // Only DOWN and UP change the image; a move or cancelled gesture leaves the current
        // drawable in place.
        if (event.getAction() == MotionEvent.ACTION_DOWN) // press down
        {
            if (s.active_background_image_object != null)
            {
                v.setBackgroundDrawable(new BitmapDrawable(s.active_background_image_object
                        .getImage()));
            }
        }
        else if (event.getAction() == MotionEvent.ACTION_UP)
        {
            if (s.background_image_object != null)
            {
                v.setBackgroundDrawable(new BitmapDrawable(s.background_image_object.getImage()));
            }

            // Requests a garbage collection after each release, since every press and release
            // allocates a new BitmapDrawable.
            System.gc();
        }

        return false;
    }
}
