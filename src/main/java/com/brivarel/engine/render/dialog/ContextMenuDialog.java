package com.brivarel.engine.render.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.brivarel.engine.parser.attribute.Attribute;
import com.brivarel.engine.parser.attribute.dom.DOM;
import com.brivarel.engine.parser.attribute.dom.ImageDOM;
import com.brivarel.engine.parser.attribute.style.Style;
import com.brivarel.engine.parser.node.CWebElement;
import com.brivarel.engine.render.control.CWebImageDisplay;
import com.brivarel.engine.render.control.CWebMenuDisplay;
import com.brivarel.engine.render.core.Component;
import com.brivarel.shop3135.entry.R;

import java.util.Vector;

/**
 * Builds a scrolling menu dialog from a CWebMenuDisplay tree, one clickable text row per named
 * item, and runs the item's document click when a row is tapped.
 */
public class ContextMenuDialog extends Dialog implements View.OnClickListener {
	
	protected final int MATCH_PARENT = ViewGroup.LayoutParams.FILL_PARENT;
	protected final int WRAP_CONTENT = ViewGroup.LayoutParams.WRAP_CONTENT;

	protected Context mContext;
	protected CWebMenuDisplay mRoot;
	protected ViewGroup mRootView;
	protected int mRootViewLayout;
	private ScrollView mScrollView;
	
	private Vector<Object[]> mMap;
	
	public ContextMenuDialog(Context context){
		super(context);
		
		mContext = context;
		mMap = null;
	}//end constructor
	
	public boolean init(Component root){
		
		if ((root != null)&&(root instanceof CWebMenuDisplay)){
			
			// An empty menu gives false so no blank dialog is shown.
			if (root.countComponents() == 0){
				return false;
			}//end if
			
			mRoot = (CWebMenuDisplay)root;
			
			//setup root view
			mRootView = createRootView();
			
			mScrollView = new ScrollView(mContext);
			
			//set dialog's properties
			setProperty();
			
			// Succeeds only if at least one row was created; items without a name give no rows.
			if (parseXml(mRoot, mRootView) > 0){
				return true;
			}//end if
		}//end if
		
		return false;
	}//end init
	
	protected ViewGroup createRootView(){
		LinearLayout rootView = new LinearLayout(mContext);
		Style style = mRoot.getStyle();
		
		// A zero color means unset, so the layout keeps its default background.
		if (style.background_color != 0){
			rootView.setBackgroundColor(style.background_color);
		}//end if
		
		//check menu item layout
		//default menu layout is LinearLayout.VERTICAL
		mRootViewLayout = LinearLayout.VERTICAL;
		// Layout code LAYOUT_BOX_X switches rows to a horizontal strip; any other value keeps them
		// vertical.
		if ((style != null)&&(style.layout == Attribute.LAYOUT_BOX_X)){
			mRootViewLayout = LinearLayout.HORIZONTAL;
		}//end if		
		rootView.setOrientation(mRootViewLayout);
		
		mRootView = rootView;
		
		return rootView;
	}//end createRootView
	
	/**
	 * Window features must be requested before setContentView, which is why the feature call comes
	 * first and the title and icon are set after.
	 */
	protected void setProperty() {
		Window window = this.getWindow();
		CWebElement docRoot = mRoot.getDocument();
		DOM dom = docRoot.getDOM();

		if (dom.title != null) {
			window.requestFeature(Window.FEATURE_LEFT_ICON);
		} else {
			window.requestFeature(Window.FEATURE_NO_TITLE);
		}//end if

		//add the view that contains the button
		mScrollView.addView(mRootView);
		
		this.setContentView(mScrollView);

		if (dom.title != null) {
			this.setTitle(dom.title);
			this.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON,
					android.R.drawable.ic_dialog_info);
		}//end if

		// ----------- set DialogParameters of Dialog Box ------------ */
		WindowManager.LayoutParams wparams = window.getAttributes();

		wparams.width = ViewGroup.LayoutParams.FILL_PARENT;
		wparams.height = ViewGroup.LayoutParams.WRAP_CONTENT;

		wparams.x = 0;
		wparams.y = 0;
		wparams.gravity = Gravity.CENTER_VERTICAL;
		wparams.alpha = 1.0f;
		window.setAttributes(wparams);
	}//end setProperty
	
	protected int parseXml(Component root, ViewGroup rootView) {
		Component child;
		int count = root.countComponents();
		for (int i = 0; i < count; i++){
			child = root.getComponent(i);
			
			// A non-image node becomes no row; when it has children, its image descendants are
			// added to the same flat view in tree order.
			if (!(child instanceof CWebImageDisplay)){
				//recursively parse the child node
				if (child.countComponents() > 0){
					parseXml(child, rootView); 
				}//end if			
				continue;
			}
			
			Style style = child.getStyle();
			CWebElement docNode = child.getDocument();						
			// Reaching here means the child is a CWebImageDisplay, whose document carries an
			// ImageDOM.
			ImageDOM dom = (ImageDOM)docNode.getDOM();
			
			View viewNode = createView(dom, style, rootView);
			if (viewNode != null){
				addToMap(child, viewNode);
			}//end if
		}//end for
		
		return getMapSize();
	}//end parseXml
	
	private View createView(ImageDOM dom, Style style, ViewGroup rootView){
		ViewGroup.LayoutParams vparams = new ViewGroup.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
		
		TextView command = null;
		
		if ((dom.name!=null)&&(dom.name.length()>0)){
			//only create TextView for text
			//ignore the icons for now
			command = new TextView(mContext);			
			
			command.setText(dom.name);
			command.setTextColor(style.color);
			command.setTextSize(style.font_size);
			command.setOnClickListener(this);
			
			// when onTouch event,it should be hilghted.
			command.setGravity(Gravity.CENTER);
			command.setPadding(0, 2, 0, 2);
			final Drawable bgDrawable = mContext.getResources().getDrawable(R.drawable.spinner_item);
			command.setBackgroundDrawable(bgDrawable);
			
			rootView.addView(command, vparams);			
			rootView.addView(getLine());
		}
		
		return command;
	}

	@Override
	public void onClick(View v) {
		// Looks up the tapped view; a view not from this dialog gives null and the click is
		// ignored.
		Component dotHandler = mapToComponent(v);

		if (dotHandler != null) {
			CWebElement docNode = dotHandler.getDocument();
			mRoot.repaint();
			// Dismisses before running the item's click so the action runs with the menu already
			// gone.
			this.dismiss();
			docNode.onClick();
		}//end if
	}//end onClick
	
	/**
	 * Linear search over the pairs, newest first; each entry holds the component at index 0 and
	 * its view at index 1.
	 */
	protected Component mapToComponent(View view){
		Object[] child;
		
		if (null != mMap){
			for (int i = mMap.size()-1; i>=0; i--){
				child = mMap.elementAt(i);
				
				if (child[1] == view){
					return (Component)(child[0]);
				}//end if
			}//end for
		}//end if		
		
		return null;
	}//end mapToComponent
	
	protected void addToMap(Component cmp, View view){
		if ((null != cmp)&&(null != view)){			
			if (null == mMap)
				mMap = new Vector<Object[]>();
			
			Object mapNode[] = {cmp, view};
			mMap.add(mapNode);
		}//end if
	}//end addToMap
	
	protected int getMapSize(){
		return (null == mMap) ? 0 : mMap.size();
	}//end getMapSize	
	
	/**
	 * get split View between menu items
	 * 
	 * @return
	 */
	private View getLine() {
		// set line view
		View lineView = new View(mContext);
		// A 2-pixel-high divider added after every row, including the last.
		ViewGroup.LayoutParams layout = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 2);

		lineView.setLayoutParams(layout);
		lineView.setBackgroundColor(0xff909090);
		return lineView;
	}//end getLine
}//end class
