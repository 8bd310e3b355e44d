/*
 * Sizes a blank display node: a line break spans the screen width and is one font line high, while
 * any other blank takes its style's width and height; refreshes change nothing.
 */
package com.brivarel.engine.render.control;

import com.brivarel.engine.parser.node.CWebBlank;
import com.brivarel.engine.render.core.Component;
import com.brivarel.platform.Settings;
import com.brivarel.util.Font;

public class CWebBlankDisplay extends Component {
	private Font 			mFont = null;
		
	public boolean init(){
		if(((CWebBlank)mDocument).isBR()){
			mFont = new Font();
			mFont.set(mStyle);

			setPrefWidth(Settings.getScreenWidth());
			mFont.bind(getPaint());
			setPrefHeight(mFont.getHeight());
		} else {
			setPrefSize(mStyle.width, mStyle.height);
		}
		return true;
	}

	public void refresh(Object data, Object param){
		/* do nothing currently */
	}
}
