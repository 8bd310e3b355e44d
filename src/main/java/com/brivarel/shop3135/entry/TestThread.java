/*
 * Builds trees of render components for the engine's screen manager and keeps a background loop
 * running. Each startTest method creates a new container, stores it in root, posts it with a
 * CREATE_MSCREEN message, and then adds children to it. So the children are attached to a tree the
 * screen manager already holds. run builds the page scene once, then loops about once a second
 * until setRunning(false), each pass waking a thread blocked in sync().
 */
package com.brivarel.shop3135.entry;

import android.os.Handler;
import android.util.Log;

import com.brivarel.engine.render.control.CWebPageDisplay;
import com.brivarel.engine.render.control.CWebSectionDisplay;
import com.brivarel.engine.render.control.test.AnimationComponent;
import com.brivarel.engine.render.control.test.ColorComponent;
import com.brivarel.engine.render.control.test.ContainerComponent;
import com.brivarel.engine.render.control.test.RandComponent;
import com.brivarel.engine.render.control.test.RandSizeComponent;
import com.brivarel.engine.render.core.BoxLayout;
import com.brivarel.engine.render.core.Component;
import com.brivarel.engine.render.core.GridLayout;
import com.brivarel.engine.render.core.ScreenManager;

public class TestThread extends Thread {
    /**
     * Root of the most recently built scene; each startTest method replaces it with a new one
     * before posting it.
     */
    private Component root;
    
    /**
     * Monitor shared by sync() and the loop in run(); sync waits on it and the loop notifies it,
     * so both must use this same object.
     */
    private Object mSyncLock = null;
    /**
     * Volatile so that a setRunning(false) call from another thread is seen by the loop in run()
     * on its next check.
     */
    private volatile boolean mIsRunning = true;

    /**
     * Only creates the lock; the handler argument is not stored.
     */
    public TestThread(Handler appHandler) {
        mSyncLock = new Object();
    }

    public void setRunning(boolean isRunning) {
        this.mIsRunning = isRunning;
    }
    /**
     * Blocks the caller until the run loop's next notify, which comes about once a second while
     * the loop runs. An interrupt ends the wait early and is swallowed. Once the loop has ended,
     * nothing in this class notifies the lock again.
     */
    public void sync() {
        synchronized (mSyncLock) {
            try {
                mSyncLock.wait();
            } catch (InterruptedException e) {
            }
        }
    }

    /**
     * Sizes the root at 400x500 and places one 300x300 container at offset 50,50 inside it.
     */
    private void startTestAxis() {
        root = new ContainerComponent();
        root.setPrefWidth(400);
        root.setPrefHeight(500);
        ScreenManager.postMessage(ScreenManager.CREATE_MSCREEN, root);

        Component div1 = new ContainerComponent();
        div1.setPrefX(50);
        div1.setPrefY(50);
        div1.setPrefWidth(300);
        div1.setPrefHeight(300);
        root.add(div1);
    }

    /**
     * Mixes two kinds of placement: div1 positions nested containers and components by explicit
     * coordinates, while div2 has no explicit size and gets a 2x2 GridLayout. A progress popup
     * with a page-loading message is posted only after the whole tree is built.
     */
    private void startTestAllLayout() {
        root = new ContainerComponent();
        ScreenManager.postMessage(ScreenManager.CREATE_MSCREEN, root);

        Component div1 = new ContainerComponent();
        div1.setPrefX(3);
        div1.setPrefY(3);
        div1.setPrefWidth(400);
        div1.setPrefHeight(300);
        root.add(div1);

        Component div2 = new ContainerComponent();
        div2.setPrefX(6);
        div2.setPrefY(310);
        root.add(div2);

        Component div1_1 = new ContainerComponent();
        div1_1.setPrefX(10);
        div1_1.setPrefY(10);
        div1_1.setPrefWidth(150);
        div1_1.setPrefHeight(100);
        div1.add(div1_1);

        Component div1_2 = new ContainerComponent();
        div1_2.setPrefX(20);
        div1_2.setPrefY(120);
        div1.add(div1_2);

        Component cmp1_1_1 = new AnimationComponent();
        cmp1_1_1.setPrefX(10);
        cmp1_1_1.setPrefY(10);
        cmp1_1_1.setPrefWidth(60);
        cmp1_1_1.setPrefHeight(40);
        div1_1.add(cmp1_1_1);

        Component cmp1_2_1 = new AnimationComponent();
        cmp1_2_1.setPrefX(10);
        cmp1_2_1.setPrefY(10);
        cmp1_2_1.setPrefWidth(60);
        cmp1_2_1.setPrefHeight(40);
        div1_2.add(cmp1_2_1);

        Component cmp1_2_2 = new RandSizeComponent();
        cmp1_2_2.setPrefX(80);
        cmp1_2_2.setPrefY(55);
        cmp1_2_2.setPrefWidth(60);
        cmp1_2_2.setPrefHeight(30);
        div1_2.add(cmp1_2_2);

        // Two rows by two columns gives four RandSizeComponent children, each preferring 80x40.
        int rows = 2, cols = 2;
        GridLayout layoutMgr = new GridLayout(rows, cols, 5, 5);
        div2.setLayoutManager(layoutMgr);
        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < cols; col++) {
                Component cmp = new RandSizeComponent();
                cmp.setPrefWidth(80);
                cmp.setPrefHeight(40);
                div2.add(cmp);
            }
        }
        ScreenManager.postMessage(ScreenManager.POPUP_PROGRESS, "正在装载页面");
    }
    
    /**
     * Fills one 480x690 section with ten 80x40 colour components that have no explicit positions,
     * so their placement is left to the section.
     */
    private void startTestSection() {
        root = new ContainerComponent();
        ScreenManager.postMessage(ScreenManager.CREATE_MSCREEN, root);

        Component section1 = new CWebSectionDisplay();
        // init() is called on the section before it is sized and before children are added; the
        // other section and page scenes keep this same order.
        section1.init();
        section1.setPrefX(0);
        section1.setPrefY(0);
        section1.setPrefWidth(480);
        section1.setPrefHeight(690);
        root.add(section1);

        int rows = 10;
        for (int i = 0; i < rows; i++) {
            Component cmp = new ColorComponent();
            cmp.setPrefWidth(80);
            cmp.setPrefHeight(40);
            section1.add(cmp);
        }
    }
    /**
     * Same layout as startTestSection, but with 60 components of height 100, a combined preferred
     * height of 60*100 = 6000 against the section's 690.
     */
    private void startTestSectionScroll(){
        root = new ContainerComponent();
        ScreenManager.postMessage(ScreenManager.CREATE_MSCREEN, root);

        Component section1 = new CWebSectionDisplay();
        section1.init();
        section1.setPrefX(0);
        section1.setPrefY(0);
        section1.setPrefWidth(480);
        section1.setPrefHeight(690);
        root.add(section1);

        int rows = 60;
        for (int i = 0; i < rows; i++) {
            Component cmp = new ColorComponent();
            cmp.setPrefWidth(80);
            cmp.setPrefHeight(100);
            section1.add(cmp);
        }
    }
    /**
     * Nests five sections in a page, each holding 50 colour components of 80x80, for 250 leaves.
     * No sizes or positions are set on the page or the sections.
     */
    private void startTestPage() {
        root = new ContainerComponent();
        ScreenManager.postMessage(ScreenManager.CREATE_MSCREEN, root);

        Component page = new CWebPageDisplay();
        page.init();
        root.add(page);

        int cols = 5;
        for (int j = 0; j < cols; j++) {
            Component section = new CWebSectionDisplay();
            section.init();
            page.add(section);
            
            int rows = 50;
            for (int i = 0; i < rows; i++) {
                Component cmp = new ColorComponent();
                cmp.setPrefWidth(80);
                cmp.setPrefHeight(80);
                section.add(cmp);
            }
        }
    }

    /**
     * div1 stacks ten 80x40 components using the Y box layout, and div2, placed below it at y 310,
     * lines up five components using the X box layout.
     */
    private void startTestBoxLayout() {
        root = new ContainerComponent();
        ScreenManager.postMessage(ScreenManager.CREATE_MSCREEN, root);

        int rows = 10, cols = 5;
        // 0 lays out along X, 1 along Y
        BoxLayout XlayoutMgr = new BoxLayout(0);
        BoxLayout YlayoutMgr = new BoxLayout(1);

        Component div1 = new ContainerComponent();
        div1.setPrefX(3);
        div1.setPrefY(3);
        div1.setPrefWidth(400);
        div1.setPrefHeight(300);
        div1.setLayoutManager(YlayoutMgr);
        root.add(div1);

        Component div2 = new ContainerComponent();
        div2.setPrefX(6);
        div2.setPrefY(310);
        div2.setLayoutManager(XlayoutMgr);
        root.add(div2);

        for (int i = 0; i < rows; i++) {
            Component cmp = new RandSizeComponent();
            cmp.setPrefWidth(80);
            cmp.setPrefHeight(40);
            div1.add(cmp);
        }

        for (int i = 0; i < cols; i++) {
            Component cmp = new RandSizeComponent();
            cmp.setPrefWidth(80);
            cmp.setPrefHeight(40);
            div2.add(cmp);
        }
    }

    /**
     * The grid is installed on the root itself, so all 10*5 = 50 children are placed by it. Only
     * cells where row+col equals 10 get a RandSizeComponent. With rows 0..9 and cols 0..4 these
     * are (6,4), (7,3), (8,2) and (9,1), four cells.
     */
    private void startTestGridLayout() {
        root = new ContainerComponent();
        ScreenManager.postMessage(ScreenManager.CREATE_MSCREEN, root);

        int rows = 10, cols = 5;
        GridLayout layoutMgr = new GridLayout(rows, cols, 5, 5);
        root.setLayoutManager(layoutMgr);
        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < cols; col++) {
                Component cmp;
                if (row + col != 10) {
                    cmp = new RandComponent();
                } else {
                    cmp = new RandSizeComponent();
                }
                cmp.setPrefWidth(80);
                cmp.setPrefHeight(40);
                root.add(cmp);
            }
        }
    }

    /**
     * Same nested absolute tree as startTestAllLayout. Here div2 has a fixed 100x100 size, no
     * layout manager and no children, and no progress popup is posted.
     */
    private void startTestAbsoluteLayout() {
        root = new ContainerComponent();
        root.setPrefWidth(400);
        root.setPrefHeight(500);
        ScreenManager.postMessage(ScreenManager.CREATE_MSCREEN, root);

        Component div1 = new ContainerComponent();
        div1.setPrefX(3);
        div1.setPrefY(3);
        div1.setPrefWidth(400);
        div1.setPrefHeight(300);
        root.add(div1);

        Component div2 = new ContainerComponent();
        div2.setPrefX(6);
        div2.setPrefY(310);
        div2.setPrefWidth(100);
        div2.setPrefHeight(100);
        root.add(div2);

        Component div1_1 = new ContainerComponent();
        div1_1.setPrefX(10);
        div1_1.setPrefY(10);
        div1_1.setPrefWidth(150);
        div1_1.setPrefHeight(100);
        div1.add(div1_1);

        Component div1_2 = new ContainerComponent();
        div1_2.setPrefX(20);
        div1_2.setPrefY(120);
        div1.add(div1_2);

        Component cmp1_1_1 = new AnimationComponent();
        cmp1_1_1.setPrefX(10);
        cmp1_1_1.setPrefY(10);
        cmp1_1_1.setPrefWidth(60);
        cmp1_1_1.setPrefHeight(40);
        div1_1.add(cmp1_1_1);

        Component cmp1_2_1 = new AnimationComponent();
        cmp1_2_1.setPrefX(10);
        cmp1_2_1.setPrefY(10);
        cmp1_2_1.setPrefWidth(60);
        cmp1_2_1.setPrefHeight(40);
        div1_2.add(cmp1_2_1);

        Component cmp1_2_2 = new RandSizeComponent();
        cmp1_2_2.setPrefX(80);
        cmp1_2_2.setPrefY(55);
        cmp1_2_2.setPrefWidth(60);
        cmp1_2_2.setPrefHeight(30);
        div1_2.add(cmp1_2_2);
    }

    private void startTestAnimation() {
        // A plain Component rather than a container serves as the root here, placed at the origin.
        root = new Component();
        root.setPrefX(0);
        root.setPrefY(0);
        ScreenManager.postMessage(ScreenManager.CREATE_MSCREEN, root);

        // Two animation components are placed at (160,80) and (240,400), and each is logged with
        // its toString after being added.
        Component cmp = new AnimationComponent();
        cmp.setPrefX(160);
        cmp.setPrefY(80);
        cmp.setPrefWidth(80);
        cmp.setPrefHeight(40);
        root.add(cmp);
        Log.d("TestThread", "Created Component = " + cmp.toString());

        Component cmp1 = new AnimationComponent();
        cmp1.setPrefX(240);
        cmp1.setPrefY(400);
        cmp1.setPrefWidth(80);
        cmp1.setPrefHeight(40);
        root.add(cmp1);
        Log.d("TestThread", "Created Component = " + cmp1.toString());
    }

    /**
     * Tiles the screen by absolute coordinates: 17 rows by 6 columns of 80x40 cells at (col*80,
     * row*40), covering 480x680. The cells where row+col equals 10 are (5,5), (6,4), (7,3), (8,2),
     * (9,1) and (10,0). Since animated stays false, all six of them get an AnimationComponent and
     * the other 96 get a RandComponent.
     */
    private void startTestBase() {
        root = new Component();
        root.setPrefX(0);
        root.setPrefY(0);
        ScreenManager.postMessage(ScreenManager.CREATE_MSCREEN, root);

        boolean animated = false;
        for (int row = 0; row < 17; row++) {
            for (int col = 0; col < 6; col++) {
                Component cmp;
                if (row + col != 10) {
                    cmp = new RandComponent();
                } else {
                    if (!animated) {
                        cmp = new AnimationComponent();
                    } else {
                        cmp = new RandComponent();
                    }
                }
                cmp.setPrefX(col * 80);
                cmp.setPrefY(row * 40);
                cmp.setPrefWidth(80);
                cmp.setPrefHeight(40);
                root.add(cmp);
            }
        }
    }
    /**
     * Runs on the calling thread and blocks it for about 9 seconds. It posts the screen, waits 2
     * s, posts an alert, waits 2 s, shows the progress popup, waits 5 s, then dismisses it. An
     * interrupted sleep just ends that pause early, and the next message is still posted.
     */
    public void startTestScreen(){
        root = new ContainerComponent();
        root.setPrefWidth(400);
        root.setPrefHeight(500);
        ScreenManager.postMessage(ScreenManager.CREATE_MSCREEN, root);
        
        try {
            sleep(2000);
        } catch (InterruptedException e1) {
        }
        
        ScreenManager.postMessage(ScreenManager.POPUP_ALERT);

        try {
            sleep(2000);
        } catch (InterruptedException e1) {
        }
        ScreenManager.postMessage(ScreenManager.POPUP_PROGRESS, "正在装载页面");
        
        try {
            sleep(5000);
        } catch (InterruptedException e1) {
        }
        ScreenManager.postMessage(ScreenManager.DISMISS_PROGRESS);
        
    }
    /**
     * Places two 200x200 colour components in the same column, at y 100 and y 400, leaving a
     * 100-pixel gap between them.
     */
    public void startTestInput(){
        root = new ContainerComponent();
        ScreenManager.postMessage(ScreenManager.CREATE_MSCREEN, root);
        
        Component cmp1 = new ColorComponent();
        cmp1.setPrefX(100);
        cmp1.setPrefY(100);
        cmp1.setPrefWidth(200);
        cmp1.setPrefHeight(200);
        root.add(cmp1);
        
        Component cmp2 = new ColorComponent();
        cmp2.setPrefX(100);
        cmp2.setPrefY(400);
        cmp2.setPrefWidth(200);
        cmp2.setPrefHeight(200);
        root.add(cmp2);
    }
    

    @Override
    public void run() {
        // Only the page scene is built, once, before the loop starts.
        startTestPage();
        int counter = 0;
        while (mIsRunning) {
            try {
                synchronized (mSyncLock) {
                    // notify wakes at most one thread waiting in sync() on each pass; a thread
                    // that calls sync() after this point waits for the next pass.
                    mSyncLock.notify();
                }
                // Paces the loop to roughly one pass per second; an interrupt cuts the sleep short
                // and the loop checks mIsRunning again at once.
                sleep(1000);

                counter += 20;
            } catch (InterruptedException e) {
            }
        }

        // Thread.run only delegates to a Runnable target, and this thread is created without one,
        // so this returns immediately and the thread ends.
        super.run();
    }

}
