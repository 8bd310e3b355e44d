package com.brivarel.engine.io;

import com.brivarel.engine.io.core.IOProtocol;
import com.brivarel.engine.io.core.IOResponse;
import com.brivarel.engine.parser.node.CWebDiv;
import com.brivarel.engine.parser.node.CWebImage;
import com.brivarel.engine.parser.node.CWebVideo;
import com.brivarel.shop3135.entry.Main;
import com.brivarel.util.ImageUtil;

import java.io.InputStream;

public class ResourceProtocol extends IOProtocol {

    @Override
    public boolean init() {
        setType(RESOURCE);
        return true;
    }

    @Override
    public IOResponse handleRequest(IOTask task) {
    	IOResponse response;
        String url = (String)task.getData(); // via a string like: res://...
        url = url.substring("res://".length());
        InputStream in;
        if(url.endsWith(".png"))
        	in = ImageUtil.getBitmapInputStream(url);
        else{
        // Anything not ending in ".png" must be a decimal resource id; any other name gives a
        // null response, as a missing stream does.
        int resID;
        try {
            resID = Integer.parseInt(url);
        } catch (NumberFormatException e) {
            return null;
        }
        final Main mainApp = Main.getInstance();
        in = mainApp.getResources().openRawResource(resID);
        }
        if (in == null) {
            response = null;
        } else {
        	// From here the task carries the stream, not the url, for whatever reads the response.
        	task.setData(in);
        	Object ele = task.getElement();
        	// No element gives XML, and a CWebDiv gives an image only when a parameter is set,
        	// else XML. CWebImage gives image, CWebVideo gives video, and any other element falls
        	// back to image.
        	if (ele ==null) {
        		task.setType("application/xml");
        	} else if (ele instanceof CWebDiv) {
        		if (task.getParameter() != null) {
        			task.setType("image/*");
        		} else {
        			task.setType("application/xml");
        		}
        	} else if (ele instanceof CWebImage) {
        		task.setType("image/*");
        	} else if (ele instanceof CWebVideo) {
        		task.setType("video/*");
        	} else {
        		task.setType("image/*");
        	}
            response = new IOResponse();
            response.setTask(task);
        }
        return response;
    }

    @Override
    public boolean validateRequest(IOTask task) {
        Object data = task.getData();
        return (data != null) && (data instanceof String);
    }
}
