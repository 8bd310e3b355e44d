package com.brivarel.engine.io;

import com.brivarel.engine.base.IEvent;
import com.brivarel.engine.io.core.IOProtocol;
import com.brivarel.engine.io.core.IOResponse;
import com.brivarel.util.L;

import java.util.Vector;

/**
 * An IO worker: it takes tasks from the queue it shares with the other workers, runs each through
 * its protocol, retrying as the protocol decides, and calls the owner back when it is done. It
 * starts itself, because IOManager only creates it.
 */
public class IOThread extends com.brivarel.engine.base.Thread {

    public IOThread(String name, Vector<Object> queue) {
        super(name, queue);
        start();
    }

    protected void mainLoop(Object obj) {
        IOTask task = (IOTask) obj;
        IOProtocol protocol = task.getProtocol();
        IOResponse response = null;
        int result = -1;
        // A protocol rewrites the data (download://, embed://, a redirect) and the type: each
        // attempt starts from the task as it was queued.
        Object data = task.getData();
        String type = task.getType();
        if (!task.isCanceled()) {
            // Repeats only while the result is negative, the task is not canceled and retryRequest
            // agrees. retryRequest may sleep on this thread.
            do {
                task.setData(data);
                task.setType(type);
                response = protocol.handleRequest(task);
                task.setResponse(response);
                result = protocol.handleResponse(response);
            } while (result < 0 && !task.isCanceled() && protocol.retryRequest(task));
        }
        if (result >= 0) {
            task.complete();
        } else if (response != null) {
            // The task takes the code and message of the last attempt.
            task.fail(response.getCode(), response.getMessage());
        } else {
            task.fail(10001, "IO: No Response");
        }
        if (L.DEBUG) L.d(getName(), "Task [" + task.getData() + "] done, " + task.getState());
        // Runs for every task and before the owner hears, so a GET answer is cached by the
        // callback.
        protocol.finishRequest(task);
        // As IOManager does, a canceled task goes back to no owner.
        if (!task.isCanceled()) {
            task.callback(IEvent.IO, IEvent.OP_COMPLETE);
        }
    }

    /**
     * Only drops the protocol's connection. The task is not marked canceled and still completes or
     * fails in mainLoop.
     */
    public void cancelCurTask() {
        Object task = getCurTask();
        if (task instanceof IOTask) {
            IOTask t = (IOTask) task;
            t.getProtocol().cancelRequest(t);
        }
    }
}
