package com.brivarel.engine.render.core;

import com.brivarel.engine.parser.attribute.Attribute;

/**
 * Grid Layout
 */
public class GridLayout implements LayoutManager {
    /** Number of columns of cells */
    private int mColumns;
    /** Number of rows of cells */
    private int mRows;
    /** Size of horizontal gap */
    private int mHGap;
    /** Size of vertical gap */
    private int mVGap;
    /** Width of cell */
    private int mCellWidth = -1;
    /** Height of cell */
    private int mCellHeight = -1;

    /**
     * Creates Layout obejct with specified rows and columns.
     * NOTE 0 is NOT allowed to represent infinity.
     *
     * @param rows  Number of rows of cells. Must be at least 1.
     * @param columns   Number of columns of cells. Must be at least 1.
     * @param cellWidth Fixed width of each cell, or -1 to derive it from the parent.
     * @param cellHeight    Fixed height of each cell, or -1 to derive it from the parent.
     */
    public GridLayout(int rows, int columns, int hgap, int vgap, int cellWidth, int cellHeight) {
        // Rows and columns must be at least 1 since layout divides by them; gaps may be 0 but not
        // negative.
        if (rows < 1 || columns < 1 || hgap < 0 || vgap < 0) {
            throw new IllegalArgumentException("Illegal arguments on GridLayout manager");
        }
        mRows = rows;
        mColumns = columns;
        mHGap = hgap;
        mVGap = vgap;
        mCellWidth = cellWidth;
        mCellHeight = cellHeight;
    }

    /**
     * Create default layout with one row and one column
     */
    public GridLayout() {
        this(1, 1);
    }

    /**
     * Create layout with specified grid size.
     * The grid has no gap.
     *
     * @param rows  Number of rows of cells.
     * @param columns   Number of columns of cells.
     */
    public GridLayout(int rows, int columns) {
        this(rows, columns, 0, 0);
    }

    /**
     * Create layout with specific grid size.
     * The grid may have gap.
     *
     * @param rows  Number of rows of cells.
     * @param columns   Number of columns of cells.
     * @param hgap  Size of horizontal gap
     * @param vgap  Size of vertical gap
     */
    public GridLayout(int rows, int columns, int hgap, int vgap) {
        this(rows, columns, hgap, vgap, -1, -1);
    }

    /**
     * Layout items in container.
     *
     * @param parent    Parent component to hold layout
     */
    @Override
    public void layout(Component parent) {
        if (parent == null) return;
        MScreen screen = parent.getScreen();
        if (screen == null) return;

        int count = parent.countComponents();
        if (count > 0) {
            // Runs first so the parent's content size is set from its children before it is read
            // as the fallback size below.
            layoutChildren(parent);
            int pw = parent.getPrefLayoutWidth();
            // SIZE_AUTO marks a size with no preference, so the parent's content width is used
            // instead.
            if (pw == Attribute.SIZE_AUTO) pw = parent.getContentWidth();
            int ph = parent.getPrefLayoutHeight();
            if (ph == Attribute.SIZE_AUTO) ph = parent.getContentHeight();
            int slotW;
            if (mCellWidth == -1) {
                // With no fixed width, the parent width minus the gaps between columns is split
                // evenly; e.g. 300 wide, 3 columns, gap 6 gives (300 - 12) / 3 = 96. Integer
                // division drops any remainder at the right edge.
                slotW = (pw - (mHGap * (mColumns - 1))) / mColumns;
            } else {
                slotW = mCellWidth;
            }
            int slotH;
            if (mCellHeight == -1) {
                slotH = (ph - (mVGap * (mRows - 1))) / mRows;
            } else {
                slotH = mCellHeight;
            }
            final int maxId = parent.countComponents();
            for (int r = 0; r < mRows; r++) {
                for (int c = 0; c < mColumns; c++) {
                    // Children fill the grid row by row; with 3 columns, child 4 lands at row 1,
                    // column 1. Children past rows * columns are never placed.
                    int elementId = (mColumns * r) + c;
                    // Fewer children than cells leaves the rest of the row empty; outer rows still
                    // loop but break at once.
                    if (elementId >= maxId) break;
                    Component cmp = parent.getComponent(elementId);
                    // Hidden children keep their cell, so later children do not shift into it.
                    if (cmp.isVisible()) {
                        int csize = cmp.getPrefLayoutWidth();
                        if (csize == Attribute.SIZE_AUTO) { //TODO if maxContentSize < 0
                            csize = cmp.getContentWidthAndStyle();
                            if (csize <= 0) csize = cmp.getMinWidth();
                        }
                        // A child never grows past its slot, but may be narrower and is then
                        // offset by its alignment.
                        if (csize > slotW) csize = slotW;
                        cmp.setLayoutWidth(csize);
                        int offset = 0;
                        switch (cmp.getAlign()) {
                        case Attribute.ALIGN_RIGHT:
                            offset = slotW - csize;
                            break;
                        case Attribute.ALIGN_CENTER:
                            // Centres the child; for slot 96 and width 40 the offset is 28.
                            offset = (slotW - csize) >> 1;
                            break;
                        default:
                            offset = 0;
                            break;
                        }
                        // Each column starts one slot plus one gap further right; column 2 of
                        // 96-wide slots with gap 6 starts at 204 plus the offset.
                        cmp.setLayoutX((slotW + mHGap) * c + offset);

                        csize = cmp.getPrefLayoutHeight();
                        if (csize == Attribute.SIZE_AUTO) {
                            csize = cmp.getContentHeightAndStyle();
                            if (csize <= 0) csize = cmp.getMinHeight();
                        }
                        if (csize > slotH) csize = slotH;
                        cmp.setLayoutHeight(csize);
                        // offset is reused from the horizontal pass, so every branch must set it.
                        switch (cmp.getVerticalAlign()) {
                        case Attribute.ALIGN_BOTTOM:
                            offset = slotH - csize;
                            break;
                        case Attribute.ALIGN_CENTER:
                            offset = (slotH - csize) >> 1;
                            break;
                        default:
                            offset = 0;
                            break;
                        }
                        cmp.setLayoutY((slotH + mVGap) * r + offset);
                    }
                }
            }
        }
    }

    /**
     * Sets the parent's content size from the largest visible child.
     * @param parent
     */
    private void layoutChildren(Component parent) {
        // Every cell is sized to the largest visible child, so the content size is that child
        // times the grid plus the gaps; 3 columns of 50 with gap 6 give 162.
        int maxW = 0, maxH = 0;
        int count = parent.countComponents();
        Component cmp;
        for (int i = 0; i < count; i++) {
            cmp = parent.getComponent(i);
            if (cmp.isVisible()) {
                int cw = cmp.getPrefLayoutWidth();
                if (cw == Attribute.SIZE_AUTO) {
                    cw = cmp.getContentWidthAndStyle();
                    if (cmp.getContentHeight() == Attribute.SIZE_AUTO) {
                        //TODO if maxContentSize < 0
                    }
                    if (cw <= 0) cw = cmp.getMinWidth();
                }
                int ch = cmp.getPrefLayoutHeight();
                if (ch == Attribute.SIZE_AUTO) {
                    ch = cmp.getContentHeightAndStyle();
                    if (cmp.getContentHeight() == Attribute.SIZE_AUTO) {
                        // A child whose own content height has no preference adds nothing and
                        // falls back to its minimum height.
                        ch = 0;
                    }
                    if (ch <= 0) ch = cmp.getMinHeight();
                }
                if (cw > maxW) maxW = cw;
                if (ch > maxH) maxH = ch;
            }
        }
        //TODO How about big-size? Width * Column is overflow.
        parent.setContentWidth(mColumns * maxW + mHGap * (mColumns - 1));
        parent.setContentHeight(mRows * maxH + mVGap * (mRows - 1));
    }

    /**
     * Get count of rows
     */
    public int getRows() {
        return mRows;
    }

    /**
     * Get count of columns
     */
    public int getColumns() {
        return mColumns;
    }

    /**
     * Get horizontal gap size
     */
    public int getHgap() {
        return mHGap;
    }

    /**
     * Get vertical gap size
     */
    public int getVgap() {
        return mVGap;
    }

}
