/*
 * Alert parameters that hold a message and an optional actor and URL, and always show the negative
 * button. Confirming makes the actor load the URL.
 */
package com.brivarel.engine.render.dialog;

import com.brivarel.engine.base.IEvent;
import com.brivarel.engine.base.Task;
import com.brivarel.engine.parser.node.CWebElement;

public class MMessageDialogParameters extends MAlertDialogParameters
{
    private CWebElement mActor = null;
    private String      mUrl   = "";

    public MMessageDialogParameters(CWebElement actor, String msg, String url)
    {
        if (actor != null)
        {
            mActor = actor;
        }
        if (msg != null)
        {
            this.message = msg;
        }
        if (url != null)
        {
            mUrl = url;
        }
        this.showNegativeButton = true;
    }

    @Override
    public boolean onPositiveButton()
    {
        // Fires a GET task that adds a page only when mUrl is non-empty and an actor is set.
        if ((!"".equals(mUrl)) && (mActor != null))
        {
            mActor.fireTask(new Task(mActor, mUrl, "GET", null), IEvent.OP_ADDPAGE);
        }
        return true;
    }
}
