package com.brivarel.engine.render.core;

import com.brivarel.engine.parser.attribute.Attribute;
import com.brivarel.util.L;

public class FlowLayout implements LayoutManager
{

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

		layoutChildren(parent);

	}

	/**
	 * Wraps children into rows no wider than the parent's preferred width, sets each row's
	 * positions, and sets the parent's content size.
	 */
	private void layoutChildren(Component parent)
	{
		int cw = 0, ch = 0, rw = 0, rh = 0;
		int rStartCmp = 0;
		int totalWidth = 0, totalHeight = 0;
		int rowLimitation = 0; // 行极限

		rowLimitation = parent.getPrefWidth();

		int size = parent.countComponents();
		for (int i = 0; i < size; i++)
		{
			Component cmp = parent.getComponent(i);
			if (!cmp.isVisible())
			{
				continue;
			}

			cw = cmp.getLayoutWidthSuggestion();
			ch = cmp.getLayoutHeightSuggestion();

			if (rowLimitation == Attribute.SIZE_AUTO)
			{// 不限制行宽
				rw += cw;
				if (ch > rh)
				{
					rh = ch;
				}
				totalWidth = rw;
				totalHeight = rh;
			}
			else
			{ // 限制行宽

				// Strictly less than: a row that would exactly reach the limit wraps. A visible last
				// child always takes the wrap branch so the final row gets laid out.
				if (rw + cw < rowLimitation && i != (size - 1))
				{ // 不换行
					rw += cw;
					if (ch > rh)
					{
						rh = ch;
					}
				}
				else
				{ // 需换行

					int rEndCmp = i;
					// A single child wider than the limit still gets a row of its own.
					if (i == rStartCmp)
					{// 行中之首
						rEndCmp = rStartCmp;
						rh = ch;
					}
					else if (i == (size - 1))
					{ // 最后一个
						if (rw + cw < rowLimitation)
						{ // 加入此行.
							rEndCmp = i;
							if (ch > rh)
							{
								rh = ch;
							}
						}
						else
						{// 不加此行
							rEndCmp = i - 1;
							// Steps back so the last child is visited again and starts a row of
							// its own.
							i--;
						}
					}
					else
					{
						rEndCmp = i - 1;
					}

					layoutPosition(parent, rStartCmp, rEndCmp, rh, totalHeight);
					rStartCmp = rEndCmp + 1;
					totalHeight += rh;
					// the current component closed the row, so the next row starts empty
					if (rEndCmp == i)
					{
						rw = 0;
						rh = 0;
					}
					else
					{
						// The current child did not fit and opens the next row, carrying its size.
						rw = cw;
						rh = ch;
					}
				}
			}
		}

		// With no width limit everything is one row, and positions are set only here, after the
		// loop.
		if (rowLimitation == Attribute.SIZE_AUTO)
		{
			// 退化为X方向boxLayout
			layoutPosition(parent, 0, size - 1, totalHeight, 0);
		}
		else
		{// 不退化 即有最右边的Z形PADDING
			// A row still open here ends in hidden children, which never closed it.
			if (rStartCmp < size)
			{
				layoutPosition(parent, rStartCmp, size - 1, rh, totalHeight);
				totalHeight += rh;
			}
			totalWidth = rowLimitation;
		}
		parent.setContentWidth(totalWidth);
		parent.setContentHeight(totalHeight);

	}

	/**
	 * Places children start to end left to right, aligning each vertically within rowHeight and
	 * offsetting by totalHeight, the top of the row.
	 */
	private void layoutPosition(Component parent, int start, int end,
			int rowHeight, int totalHeight)
	{

		int xpointer = 0;
		for (int p = start; p <= end; p++)
		{
			Component c = parent.getComponent(p);
			if (!c.isVisible())
			{
				continue;
			}

			int ch = c.getLayoutHeightSuggestion();
			c.setLayoutHeight(ch);

			int ypos = c.getPrefLayoutY();
			if (ypos == Attribute.SIZE_AUTO)
			{
				int align = c.getVerticalAlign();
				switch (align)
				{
				case Attribute.ALIGN_BOTTOM: // bottom
					ypos = rowHeight - ch;
					break;
				case Attribute.ALIGN_CENTER: // centre
					ypos = (rowHeight - ch) >> 1;
					break;
				default: // TOP
					ypos = 0;
					break;
				}
			}
			c.setLayoutY(ypos + totalHeight);

			int cw = c.getLayoutWidthSuggestion();
			c.setLayoutWidth(cw);

			c.setLayoutX(xpointer);
			xpointer += cw;
			if (L.DEBUG)
				L.d("FlowLayout", "child[" + p + "] = " + c);
		}
	}

}
