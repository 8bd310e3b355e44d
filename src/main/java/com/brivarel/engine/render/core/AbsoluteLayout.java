/*
 * Places each visible child at its preferred position and size. An unset width or height falls
 * back to content size with style, then to minimum size when that is not positive. The parent's
 * content size is set to reach the farthest child edge.
 */
package com.brivarel.engine.render.core;

import com.brivarel.engine.parser.attribute.Attribute;

public class AbsoluteLayout implements LayoutManager
{
	public static final AbsoluteLayout instance = new AbsoluteLayout();

	public AbsoluteLayout()
	{

	}

	@Override
	public void layout(Component parent)
	{
		if (parent == null)
		{
			return;
		}

		// A parent off any screen or with no children is left untouched, content size included.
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

		int maxW = 0;
		int maxH = 0;

		for (int i = 0; i < size; i++)
		{
			Component cmp = parent.getComponent(i);
			if (cmp.isVisible())
			{
				// SIZE_AUTO marks a preferred value that is not set
				int cx = cmp.getPrefLayoutX();
				int cy = cmp.getPrefLayoutY();
				int cw, ch;

				// An unset preferred position keeps whatever layout position the child already
				// has.
				if (cx != Attribute.SIZE_AUTO)
				{
					cmp.setLayoutX(cx);
				}

				if (cy != Attribute.SIZE_AUTO)
				{
					cmp.setLayoutY(cy);
				}

				cw = cmp.getPrefLayoutWidth();
				if (cw == Attribute.SIZE_AUTO)
				{
					cw = cmp.getContentWidthAndStyle();
					if (cw <= 0)
					{
						cw = cmp.getMinWidth();
					}
				}
				ch = cmp.getPrefLayoutHeight();
				if (ch == Attribute.SIZE_AUTO)
				{
					ch = cmp.getContentHeightAndStyle();
					if (ch <= 0)
					{
						ch = cmp.getMinHeight();
					}
				}
				cmp.setLayoutWidth(cw);
				cmp.setLayoutHeight(ch);
				// Turns size into the last covered coordinate: x 10 with width 30 ends at 39.
				// After the loop, maxW 39 plus one gives content width 40.
				cw += (cmp.getLayoutX() - 1);
				ch += (cmp.getLayoutY() - 1);

				if (cw > maxW)
				{
					maxW = cw;
				}
				if (ch > maxH)
				{
					maxH = ch;
				}
			}
		}

		maxW++;
		maxH++;
		
		parent.setContentWidth(maxW);
		parent.setContentHeight(maxH);
	}

}
