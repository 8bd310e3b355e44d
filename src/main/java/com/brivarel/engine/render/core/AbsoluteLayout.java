package com.brivarel.engine.render.core;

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
				// 80001 marks a preferred value that is not set
				int cx = cmp.getPrefLayoutX();
				int cy = cmp.getPrefLayoutY();
				int cw, ch;

				if (cx != 80001)
				{
					cmp.setLayoutX(cx);
				}

				if (cy != 80001)
				{
					cmp.setLayoutY(cy);
				}

				cw = cmp.getPrefLayoutWidth();
				if (cw == 80001)
				{
					// Falls back to the content size and, if that is zero or negative, to the
					// minimum size.
					cw = cmp.getContentWidthAndStyle();
					if (cw <= 0)
					{
						cw = cmp.getMinWidth();
					}
				}
				ch = cmp.getPrefLayoutHeight();
				if (ch == 80001)
				{
					ch = cmp.getContentHeightAndStyle();
					if (ch <= 0)
					{
						ch = cmp.getMinHeight();
					}
				}
				cmp.setLayoutWidth(cw);
				cmp.setLayoutHeight(ch);
				// The right edge is the last covered pixel, x + w - 1, e.g. x 10, w 30 gives 39;
				// the increment after the loop turns it back into a size, 40.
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
