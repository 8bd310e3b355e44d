package com.brivarel.engine.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.brivarel.engine.parser.node.CWebElement;
import com.brivarel.engine.render.WebRender;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** How the engine's threads queue their tasks and call their owners back. */
@RunWith(RobolectricTestRunner.class)
public class TaskRulesTest {

    /** The renderer calls back once for a task it refuses and once for a canceled one, which it does not complete. */
    @Test
    public void renderCallsBackOncePerTask() {
        final List<Integer> heard = new ArrayList<Integer>();
        IEventHandler owner = new IEventHandler() {
            public void handleTask(int from, Task task, int op) {
                heard.add(op);
            }
        };
        WebRender.getInstance().execute(new Task(null, null, null, null, owner));
        assertEquals(Arrays.asList(16), heard);

        CWebElement element = new CWebElement() {
            {
                setType(0);
            }
        };
        Task canceled = new Task(element, null, null, null, owner);
        canceled.cancel();
        WebRender.getInstance().execute(canceled);
        assertEquals(Arrays.asList(16, 22), heard);
        assertFalse(canceled.isComplete());
    }
}
