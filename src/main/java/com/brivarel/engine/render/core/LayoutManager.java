package com.brivarel.engine.render.core;

/**
 * GUI Layout
 */
public interface LayoutManager {
    /**
     * Layout all components
     *
     * @param parent The parent of components
     */
    public void layout(Component parent);
}
