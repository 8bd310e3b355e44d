package com.brivarel.engine.render.control;

import com.brivarel.engine.render.core.AbsoluteLayout;
import com.brivarel.engine.render.core.Component;
import com.brivarel.engine.render.core.GridLayout;
import com.brivarel.engine.render.core.LayoutManager;

/**
 * Cwml menu display component
 * 
 */
public class CWebMenuDisplay extends Component {

    private int mChildrenNumber = 0;

    public CWebMenuDisplay() {
        super();
    }

    @Override
    public boolean init() {
        setPrefSize(mStyle.width, mStyle.height);
        return true;
    }

    /**
     * before validate component, should check layout manager
     */
    private void initLayoutManager() {
        // A menu without children keeps its current layout manager.
        int curChildrenNumber = countComponents();
        if (curChildrenNumber == 0) {
            return;
        }
        
        LayoutManager manager = getLayoutManager();
        // A new single-row grid is built when the layout is still absolute or the child count
        // changed, so each child gets one column.
        if (manager == AbsoluteLayout.instance || mChildrenNumber != curChildrenNumber) {
            mChildrenNumber = curChildrenNumber;
            
            // now use grid layout for it's manager
            setLayoutManager(new GridLayout(1, curChildrenNumber));
        }
    }

    @Override
    public void validate() {
        // init layout manager first.
        initLayoutManager();

        // super will deal all sub components.
        super.validate();
    }
}
