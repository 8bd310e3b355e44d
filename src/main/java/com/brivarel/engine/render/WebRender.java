package com.brivarel.engine.render;

import com.brivarel.engine.base.IEvent;
import com.brivarel.engine.base.Task;
import com.brivarel.engine.parser.node.CWebElement;
import com.brivarel.engine.render.core.AnimationManager;
import com.brivarel.engine.render.core.Component;
import com.brivarel.engine.render.core.ScreenManager;
import com.brivarel.engine.render.dialog.MMessageDialogParameters;
import com.brivarel.util.C;
import com.brivarel.util.L;
import com.brivarel.util.OOM;

public class WebRender{
	private static WebRender 	mSingleton 	= null;

	private WebRender(){
	}
	
	public synchronized static void init(){
		if(mSingleton == null){
			mSingleton = new WebRender();
	    	AnimationManager.init();
    	}
    }
    
    public static synchronized WebRender getInstance() {
    	if(mSingleton == null){
    		WebRender.init();
    	}
		return mSingleton;
	}
	
	public static void exit(){
		AnimationManager.exit();
		mSingleton = null;
	}
    
	public void execute(Task task){
		if(L.DEBUG) L.d("WebRender", "Received Render Task: element=" + task.getElement() 
					  + ", data=" + task.getData() + ", parameter=" + task.getParameter());
		// Every path below ends in the finally block; it sends the completion or failure
		// callback unless an early return has already sent one.
		boolean reported = false;
		try{		
			// Confirm and setting tasks only ask for a dialog or a screen; the page stays as it is.
			if(handleDefaultBehaviors(task)){
				/* abnormal action has been handled */
				task.complete();
				this.doCallBack(task, IEvent.OP_COMPLETE);
				reported = true;
				return;
			}
			
			if(task.getElement() == null){
				if(L.WARN) L.w("WebRender", "Received invalid task: element = NULL, param = "+task.getParameter());
				task.fail(-1, "RENDER: Received invalid render task");
				this.doCallBack(task, IEvent.OP_EXCEPTION);
				reported = true;
				return;
			}
			
			if(! (task.getElement() instanceof CWebElement)){
				if(L.WARN) L.w("WebRender", "Received invalid task: NOT from web element, param = "+task.getParameter());
				task.fail(-1, "RENDER: Received invalid render task");
				this.doCallBack(task, IEvent.OP_EXCEPTION);
				reported = true;
				return;
			}
	
			CWebElement e = (CWebElement)task.getElement();
			if(e.getType() == CWebElement.NOTHING){
				if(L.WARN) L.w("WebRender", "Received invalid task: from web element with invalid type ("+task.getType()+")");
				task.fail(-1, "RENDER: Received invalid render task");
				this.doCallBack(task, IEvent.OP_EXCEPTION);
				reported = true;
				return;
			}
			
			// A canceled task gets OP_COMPLETE without start(), and is not marked complete.
			if (task.isCanceled()) {
				this.doCallBack(task, IEvent.OP_COMPLETE);
				reported = true;
				return;
			}
			
			task.start();
			
			// An element that already has a display is refreshed in place; only an element without
			// one gets a new display built, initialised and attached.
			Component display = (Component)e.getDisplay();
			if(display!=null){
				/* Already has display node */
				display.refresh(task.getData(), task.getParameter());
			} else {
				/* Create display node and attach it to document node */
				display = (Component)e.createDisplay();
				// A null display is not marked failed, so the finally block completes the task and
				// reports OP_COMPLETE.
				if(display==null) return;
				
				display.setDocument(e);
				display.setStyle(e.getStyle());
				// A display that fails init is never stored on the element or added to the parent,
				// so the next task for this element tries to create it again.
				if(!display.init()){
					if(L.WARN) L.w("WebRender", "Failed to init display node: type ("+task.getType()+")");
					task.fail(-1, "RENDER: Failed to init display node");
					return;
				}
				
				// The display is stored before attaching, so a missing parent display only logs a
				// warning and leaves this node unattached.
				e.setDisplay(display);
				CWebElement ep = e.getParent();
				if (ep != null) {
					Component dp = (Component)ep.getDisplay();
					if(dp!=null){
						dp.add(display);
					} else {
						if(L.WARN) L.w("WebRender", "Failed to register: UI element: type = "+e.getType());
					}
				}
			}
		} catch(Exception x){
			task.fail(-1, "Unkown Exception in Handling UI Component ["+task.getType()+"]: "+x.getMessage());
		} catch(OutOfMemoryError oomx){
			OOM.collectMemory();
			task.fail(-1, "OOM in Handling UI Component ["+task.getType()+"]: "+oomx.getMessage());
		} finally {
			if(!reported && task.isFailed()){
				this.doCallBack(task, IEvent.OP_EXCEPTION);
			} else if(!reported){
				task.complete();
				this.doCallBack(task, IEvent.OP_COMPLETE);
			}				
		}		
	}
	
	/**
	 * Callbacks go out with source RENDER; OP_EXCEPTION marks failure and OP_COMPLETE marks
	 * completion.
	 */
	private void doCallBack(Task task, int operation){
		if(task!=null){
			task.callback(IEvent.RENDER, operation);
		}
	}

	/**
	 * C.CONFIRM shows the confirmation dialog of the message in the data, whose OK loads the URL
	 * for the page; C.SETTING opens the settings screen. Returns true for both.
	 */
	private boolean handleDefaultBehaviors(Task task) {
		boolean result = false;

		Object param = task.getParameter();
		Object data = task.getData();
		if(param != null && param instanceof Integer) {
			switch (((Integer)param).intValue()) {
			case C.CONFIRM:
				String[] confirm = (String[])data;
				ScreenManager.postMessage(ScreenManager.POPUP_ALERT,
						new MMessageDialogParameters((CWebElement)task.getElement(), confirm[0], confirm[1]));
				result = true;
				break;
			case C.SETTING:
				ScreenManager.postMessage(ScreenManager.POPUP_SET);
				result = true;
				break;
			}
		}
		return result;
	}
}
