package com.brivarel.engine.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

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

    /** A task removed twice, as a cancel after its thread took it does, leaves the priorities in order. */
    @Test
    public void removingAnAbsentTaskKeepsThePriorities() {
        TaskPriorityQueue queue = new TaskPriorityQueue();
        Task high = new Task();
        high.setPriority(300);
        Task low = new Task();
        queue.addElement(high);
        queue.removeElement(high);
        // The second removal finds nothing. It must leave the queue's order as it was.
        queue.removeElement(high);
        queue.addElement(low);
        // Added after low, high with priority 300 must still come first.
        queue.addElement(high);
        assertSame(high, queue.elementAt(0));
        assertSame(low, queue.elementAt(1));
    }

    /** The renderer calls back once for a task it refuses and once for a canceled one, which it does not complete. */
    @Test
    public void renderCallsBackOncePerTask() {
        final List<Integer> heard = new ArrayList<Integer>();
        IEventHandler owner = new IEventHandler() {
            public void handleTask(int from, Task task, int op) {
                heard.add(op);
            }
        };
        // A task with no element is refused, with one callback.
        WebRender.getInstance().execute(new Task(null, null, null, null, owner));
        assertEquals(Arrays.asList(16), heard);

        CWebElement element = new CWebElement() {
            {
                setType(0);
            }
        };
        // With an element the task gets past that refusal, so the second callback comes from the
        // cancel.
        Task canceled = new Task(element, null, null, null, owner);
        canceled.cancel();
        WebRender.getInstance().execute(canceled);
        // Each task brings exactly one callback, 16 and then 22, and no more.
        assertEquals(Arrays.asList(16, 22), heard);
        assertFalse(canceled.isComplete());
    }
}
