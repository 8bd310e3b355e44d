/*
 * Builds a navigation dialog from a component tree. The root is a ScrollView holding one vertical
 * LinearLayout. Each div component that has children adds an optional title, a flow layout filled
 * recursively with its children, and a 15-pixel spacer. Each text component becomes a TextView
 * that is registered in the component map, so a click can be traced back to its component. A touch
 * shows a pressed background, and a click closes the dialog and forwards the click to the
 * component's document element.
 */
package com.brivarel.engine.render.dialog;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.brivarel.engine.parser.attribute.Attribute;
import com.brivarel.engine.parser.attribute.dom.DOM;
import com.brivarel.engine.parser.attribute.style.Style;
import com.brivarel.engine.parser.node.CWebElement;
import com.brivarel.engine.parser.node.CWebText;
import com.brivarel.engine.render.control.CWebDivDisplay;
import com.brivarel.engine.render.control.CWebTextDisplay;
import com.brivarel.engine.render.core.Component;
import com.brivarel.shop3135.entry.R;

public class MNavigationDialog extends MFormDialog implements OnTouchListener,
		OnClickListener {
	public MNavigationDialog(Context context) {
		super(context);

	}

	/**
	 * Reads the base class's mRoot, so mRoot must already be set when this runs. A
	 * background_color of 0 counts as unset and leaves the ScrollView's default background.
	 */
	@Override
	protected ViewGroup createRootView() {
		// 滚动视图作根，内容超出时可以滚动
		ScrollView rootView = new ScrollView(mContext);
		// 根节点颜色
		Style style = mRoot.getStyle();
		if (style.background_color != 0) {
			rootView.setBackgroundColor(style.background_color);
		}
		return rootView;
	}

	/**
	 * A ScrollView accepts only one direct child, so every generated view goes into a single
	 * vertical LinearLayout, and the page can only grow downward.
	 */
	@Override
	protected int parseXml(Component root, ViewGroup rootView) {
		// 所有节点都基于垂直布局，只会单边增长
		ViewGroup contentRootView = createLinearLayout(rootView);
		return parseXmlContent(root, contentRootView);
	}

	/**
	 * Recursive: a div's children are added to the div's own flow layout. Nested calls ignore the
	 * return value; the top-level call returns the map size after the whole tree has been added.
	 */
	private int parseXmlContent(Component root, ViewGroup rootView) {
		// 遍历所有的组件
		for (int i = 0; i < root.countComponents(); i++) {
			Component child = root.getComponent(i);

			Style style = child.getStyle();

			CWebElement docNode = child.getDocument();
			// A div with no child components adds nothing, not even its spacer.
			if (child instanceof CWebDivDisplay) {// Component Display
				// 有孩子的组件才需要显示
				if (child.countComponents() > 0) {
					ViewGroup newRootView = createDivView(docNode.getDOM(),
							style, rootView);
					if (newRootView != null) {
						// 查看里面的孩子，添加到新产生的 rootView 中
						parseXmlContent(child, newRootView);
					}
					// 组件之间加入默认的间隔
					addSapce(rootView, 15, style);
				}
			} else if (child instanceof CWebTextDisplay) {// Text Display
				// The cast assumes a text display's document is always a CWebText; any other node
				// type throws ClassCastException here.
				View viewNode = createTextView((CWebText) docNode, style,
						rootView);
				// Every text view is mapped, focusable or not, so getMapSize counts non-clickable
				// text too.
				addToMap(child, viewNode);
			}
		}

		// 返回需要点击的控件个数
		return getMapSize();
	}

	/**
	 * 用垂直的基本布局将所有的组件包起来
	 */
	private ViewGroup createLinearLayout(ViewGroup rootView) {
		// A color of 0 is fully transparent, so the ScrollView's background shows through.
		LinearLayout childGroup = new LinearLayout(mContext);
		// 设置背景颜色
		childGroup.setBackgroundColor(0);
		// 设置方向，垂直
		childGroup.setOrientation(LinearLayout.VERTICAL);
		// 设置排列方式
		childGroup.setGravity(Gravity.LEFT);
		// 设置大小，宽为全屏，高为自适应
		ViewGroup.LayoutParams vparams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// 将Group添加到 rootView中
		rootView.addView(childGroup, vparams);

		return childGroup;
	}

	/**
	 * The title is added only for a non-empty dom.title. It takes the full width and is followed
	 * by a spacer, and the returned flow layout is appended after both.
	 */
	private ViewGroup createDivView(DOM dom, Style style, ViewGroup rootView) {
		ViewGroup.LayoutParams vparams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		// 显示标题
		String title = dom.title;
		if (title != null && title.length() > 0) {
			TextView titleView = new TextView(mContext);
			titleView.setText(title);

			// 获取左右
			setTextGravity(titleView, style.text_align);

			// 设置颜色
			titleView.setTextColor(style.color);
			// 设置字体大小
			titleView.setTextSize(style.font_size);
			// 这里只是简单实现，没有实现字体风格和内容行间距和字间距
			// 背景图片的处理
			if (style.background_image_object != null) {
				titleView
						.setBackgroundDrawable(new BitmapDrawable(
								style.background_image_object.getImage()));
			}

			// 设置标题的填充
			titleView.setPadding(10, 2, 10, 2);// title 的填充是固定的

			rootView.addView(titleView, vparams);

			// 为标题和下面的链接添加间隔
			addSapce(rootView, 15, style);
		}

		return createFlowLayout(style, rootView);
	}

	/**
	 * The height is a raw pixel value from the LayoutParams; 15 gives a 15-pixel band in the
	 * style's background color.
	 */
	private void addSapce(ViewGroup rootView, int height, Style style) {
		// 宽度为全屏
		ViewGroup.LayoutParams vparams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, height);

		LinearLayout linear = new LinearLayout(mContext);
		// 间隔使用所设置的背景颜色
		linear.setBackgroundColor(style.background_color);

		rootView.addView(linear, vparams);
	}

	/**
	 * Only right and center change the gravity; every other textAlign value keeps the TextView's
	 * default alignment.
	 */
	private void setTextGravity(TextView titleView, int textAlign) {
		switch (textAlign) {
		case Attribute.ALIGN_RIGHT:
			titleView.setGravity(Gravity.RIGHT);
			break;
		case Attribute.ALIGN_CENTER:
			titleView.setGravity(Gravity.CENTER);
			break;
		}
	}

	/**
	 * WRAP_CONTENT width lets several links sit side by side in the parent flow layout. Only
	 * focusable nodes get listeners, so other text neither highlights nor closes the dialog.
	 */
	private View createTextView(CWebText docNode, Style style, ViewGroup rootView) {
		ViewGroup.LayoutParams vparams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		TextView textView = new TextView(mContext);
		textView.setPadding(10, 2, 10, 2);// 用像素来处理
		textView.setText(docNode.getContent());
		textView.setTextColor(style.color);
		textView.setTextSize(style.font_size);
		// 这里只是简单实现，没有实现字体风格和内容行间距和字间距

		// 设置事件绑定
		if (docNode.isFocusable()) {
			textView.setOnClickListener(this);
			textView.setOnTouchListener(this);
		}

		rootView.addView(textView, vparams);

		return textView;
	}

	/**
	 * Like the root view, a background_color of 0 is skipped here.
	 */
	private ViewGroup createFlowLayout(Style style, ViewGroup rootView) {
		// 流式布局
		FlowLayout childGroup = new FlowLayout(mContext);
		// 设置背景颜色
		if (style.background_color != 0) {
			childGroup.setBackgroundColor(style.background_color);
		}
		// 设置大小，宽为全屏，高为自适应
		ViewGroup.LayoutParams vparams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// 将Group添加到 rootView中
		rootView.addView(childGroup, vparams);

		return childGroup;
	}

	@Override
	// 对所有的View处理，负责按钮点击背景显示
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {

			v.setBackgroundResource(R.drawable.textview_pressed);
		}
		if (event.getAction() == MotionEvent.ACTION_UP) {
			v.setBackgroundColor(0);
		}

		return false;
	}

	@Override
	// 对所有text View处理，绑定click事件
	public void onClick(View v) {
		Component hitTarget = mapToComponent(v);
		if (hitTarget != null) {
			this.dismiss();

			CWebElement docNode = hitTarget.getDocument();
			docNode.onClick();
		}

	}
}
