/*
 * Lays out visible children one after another along an axis. On X_AXIS each child starts where the
 * previous one ended and is aligned vertically; any other axis stacks along y with horizontal
 * alignment. Both paths first call layoutChildren to set the parent's content size, then size and
 * place each child. An unset preferred side becomes zero if the child's content size on that side
 * is also unset, else content size with style, or minimum size when that is not positive.
 */
package com.brivarel.engine.render.core;

import com.brivarel.engine.parser.attribute.Attribute;

public class BoxLayout implements LayoutManager
{
	public static final int X_AXIS = 0;
	public static final int Y_AXIS = 1;
	private int axis;

	public BoxLayout(int axis)
	{
		this.axis = axis;
	}

	@Override
	public void layout(Component parent)
	{
		if (parent == null)
		{
			return;
		}

		MScreen screen = parent.getScreen();
		if (screen == null)
		{
			return;
		}

		int size = parent.countComponents();
		if (size <= 0)
		{
			return;
		}

		// Any axis value other than X_AXIS is treated as Y_AXIS.
		switch(axis){
		case X_AXIS:
			layoutXaxis(parent);
			break;
			
		default:
			layoutYaxis(parent);
			break;
		}
	}

	

	public int getAxis()
	{
		return axis;
	}

	/**
	 * Adds child sizes along the axis and takes the largest across it. Children 40x20 and 60x30 on
	 * the y axis give content width 60, height 50.
	 */
	private void layoutChildren(Component parent)
	{
		int maxW = 0;
		int maxH = 0;
		int cw = 0, ch = 0, tmpW = 0, tmpH = 0, totalW = 0, totalH = 0;

		int size = parent.countComponents();
		for (int i = 0; i < size; i++)
		{
			Component cmp = parent.getComponent(i);
			if (!cmp.isVisible())
			{
				continue;
			}

			// SIZE_AUTO marks a value that is not set
			cw = cmp.getPrefLayoutWidth();
			if (cw == Attribute.SIZE_AUTO)
			{
				tmpW = cmp.getContentWidthAndStyle();
				if (tmpW <= 0)
				{
					// 防止为0.
					tmpW = cmp.getMinWidth();
				}
				// An unset content width makes the child count as zero, even though tmpW was
				// computed.
				if(cmp.getContentWidth() == Attribute.SIZE_AUTO){
					cw = 0;
				}else{
					cw = tmpW;
				}
			}
			ch = cmp.getPrefLayoutHeight();
			if (ch == Attribute.SIZE_AUTO)
			{
				tmpH = cmp.getContentHeightAndStyle();
				if (tmpH <= 0)
				{
					// 防止为0.
					tmpH = cmp.getMinHeight();
				}
				
				if(cmp.getContentHeight() == Attribute.SIZE_AUTO){
					ch = 0;
				}else{
					ch = tmpH;
				}
			}
			
			if (cw > maxW)
			{
				maxW = cw;
			}
			if (ch > maxH)
			{
				maxH = ch;
			}
			totalW += cw;
			totalH += ch;
		}

		if (axis == X_AXIS)
		{// 水平
			parent.setContentWidth(totalW);
			parent.setContentHeight(maxH);
		}
		else
		{// 垂直
			parent.setContentWidth(maxW);
			parent.setContentHeight(totalH);
		}
	}

	private void layoutYaxis(Component parent)
	{
		layoutChildren(parent);
		
		int cw, ch;
		// Alignment uses the parent's preferred width, or the content width just set by
		// layoutChildren when that is unset.
		int pw = parent.getPrefWidth();
		if( pw == Attribute.SIZE_AUTO )
			pw = parent.getContentWidth();
		int ph = parent.getPrefHeight();
		if( ph == Attribute.SIZE_AUTO )
			ph = parent.getContentHeight();
		
		
		int ypointer = 0;

		int size = parent.countComponents();

		for (int i = 0; i < size; i++)
		{
			Component cmp = parent.getComponent(i);
			if (!cmp.isVisible())
			{
				continue;
			}

			cw = cmp.getPrefLayoutWidth();
			if (cw == Attribute.SIZE_AUTO)
			{
				int tmpW = cmp.getContentWidthAndStyle();
				if (tmpW <= 0)
				{
					// 防止为0.
					tmpW = cmp.getMinWidth();
				}
				
				if( cmp.getContentWidth() == Attribute.SIZE_AUTO ){
					cw = 0;
				}else{
					cw = tmpW;
				}
			}
			cmp.setLayoutWidth(cw);
			
			int xpos = cmp.getPrefLayoutX();
			if( xpos == Attribute.SIZE_AUTO ){
				int align = cmp.getAlign();
				switch(align){
				case Attribute.ALIGN_RIGHT: // right
					// x = pw - cw, which is negative when the child is wider than the parent.
					xpos = pw - cw;
					break;
				case Attribute.ALIGN_CENTER: // centre
					// Parent 100 wide and child 30 gives (100 - 30) >> 1 = 35.
					xpos = (pw - cw) >> 1;
					break;
				default: //LEFT
					xpos = 0;
					break;
				}
			}
			cmp.setLayoutX(xpos);
			
			ch = cmp.getPrefLayoutHeight();
			if (ch == Attribute.SIZE_AUTO)
			{
				int tmpH = cmp.getContentHeightAndStyle();
				if (tmpH <= 0)
				{
					// 防止为0.
					tmpH = cmp.getMinHeight();
				}
				
				if( cmp.getContentHeight() == Attribute.SIZE_AUTO){
					ch = 0;
				}else{
					ch = tmpH;
				}
			}
			cmp.setLayoutHeight(ch);
			
			
			
			
			// Children stack top to bottom with no gap; hidden ones take no space.
			cmp.setLayoutY(ypointer);
			ypointer += ch;
			
		}
	}

	private void layoutXaxis(Component parent)
	{
		layoutChildren(parent);
		
		int cw, ch;
		int pw = parent.getPrefWidth();
		// Same fallback as the y path, so layoutChildren must run first.
		if( pw == Attribute.SIZE_AUTO )
			pw = parent.getContentWidth();
		int ph = parent.getPrefHeight();
		if( ph == Attribute.SIZE_AUTO )
			ph = parent.getContentHeight();
		
		
		int xpointer = 0;

		int size = parent.countComponents();

		for (int i = 0; i < size; i++)
		{
			Component cmp = parent.getComponent(i);
			if (!cmp.isVisible())
			{
				continue;
			}

			ch = cmp.getPrefLayoutHeight();
			if (ch == Attribute.SIZE_AUTO)
			{
				int tmpH = cmp.getContentHeightAndStyle();
				if (tmpH <= 0)
				{
					// 防止为0.
					tmpH = cmp.getMinHeight();
				}
				
				if( cmp.getContentHeight() == Attribute.SIZE_AUTO){ 
					ch = 0;
				}else{
					ch = tmpH;
				}
			}
			cmp.setLayoutHeight(ch);
			
			
			int ypos = cmp.getPrefLayoutY();
			if( ypos == Attribute.SIZE_AUTO ){
				int align = cmp.getVerticalAlign();
				switch(align){
				case Attribute.ALIGN_BOTTOM: // bottom
					// Parent height 80 and child 20 gives y = 60; a preferred y skips alignment.
					ypos = ph - ch;
					break;
				case Attribute.ALIGN_CENTER: // centre
					ypos = (ph - ch) >> 1;
					break;
				default: //TOP
					ypos = 0;
					break;
				}
			}
			cmp.setLayoutY(ypos);
			
			
			
			cw = cmp.getPrefLayoutWidth();
			if (cw == Attribute.SIZE_AUTO)
			{
				int tmpW = cmp.getContentWidthAndStyle();
				if (tmpW <= 0)
				{
					// 防止为0.
					tmpW = cmp.getMinWidth();
				}
				
				if( cmp.getContentWidth() == Attribute.SIZE_AUTO ){
					cw = 0;
				}else{
					cw = tmpW;
				}
			}
			cmp.setLayoutWidth(cw);
			
			cmp.setLayoutX(xpointer);
			
			
			
			// Children run left to right with no gap, so the last right edge equals the content
			// width layoutChildren computed.
			xpointer += cw;
		}
	}

}
