package com.brivarel.engine.io;

import android.content.Intent;
import android.net.Uri;

import com.brivarel.engine.io.core.IOProtocol;
import com.brivarel.engine.io.core.IOResponse;
import com.brivarel.shop3135.entry.Main;
import com.brivarel.util.L;

/**
 * Browser protocol handler, browser://
 */
public class BrowserProtocol extends IOProtocol {

	/** Browser protocol - browser:// */
	public static final String HEADER = "browser://";

	public BrowserProtocol() {

	}

	/**
	 * Initializing handler
	 */
	public boolean init() {
		// 5 identifies the browser protocol type
		setType(Browser);
		return true;
	}

	/**
	 * Validate Request Format
	 */
	public boolean validateRequest(IOTask task) {
		boolean result = false;
		Object data = task.getData();
		if (data == null || !(data instanceof String)) {
			if (L.DEBUG) L.d("BrowserProtocol", "Invalid Parameters - data=" + data);
		} else {
			result = true;
			String url = (String) data;
			// Drops as many characters as HEADER has, so handleRequest later receives only the
			// address as a String.
			url = url.substring(HEADER.length());
			task.setData(url);
		}

		return result;
	}

	/**
	 * Processing Request
	 * 
	 * Returns the IOResponse carrying the result code
	 */
	public IOResponse handleRequest(IOTask task) {
		IOResponse result = null;
		try {
			result = new IOResponse();
			result.setTask(task);
			Main parent = Main.getInstance();
			if (parent != null) {
			    // When Main has no instance, nothing is opened and the response keeps the code it
			    // was created with.
			    boolean isOK = openBrowser((String) task.getData());
    			if (!isOK) result.setCode(10001, "Browser: Failed to Connect " + task.getData());
			}
		} catch (OutOfMemoryError oom) {
			if (L.ERROR) L.e("BrowserProtocol", "OOM in handling request");
			if (result != null) {
				result.setCode(10002, "Browser: " + oom.getMessage());
			}
		} catch (Exception e) {
			if (L.ERROR) L.e("BrowserProtocol", "Unknown Exception in handling request");
			if (result != null) {
				result.setCode(10001, "Browser: " + e.getMessage());
			}
		}
		return result;
	}

	/**
	 * Handling Response
	 * 
	 * Return status code
	 * 0 : Everything is ok
	 *
	 * Negative: Error occurs
	 * -1 : Unknown error
	 */
	public int handleResponse(IOResponse response) {
		// Gives 0 only for a non-null response whose code is 0; anything else stays -1.
		int result = -1;
		if (response == null) {

		} else if (response.getCode() != 0){

		} else {
			result = 0;
		}

		return result;
	}

	/**
	 * Browser requests are never retried
	 */
	public boolean retryRequest(IOTask task) {
		return false;
	}

	/**
	 * Cancel Request Connections
	 */
	public void cancelRequest(IOTask task) {

	}

	/**
	 * Finish Request  
	 */
	public void finishRequest(IOTask task) {

	}

	/** 
	 * Releasing Handler
	 */
	public boolean exit() {
		return true;
	}
	
    private boolean openBrowser(String url) {
        boolean ok = true;
        if (url == null) {
            ok = false;
        } else {
            if (!url.startsWith("http://") && !url.startsWith("https://")) {
                url = "http://" + url;
            }
            try {

                Uri uri=Uri.parse(url);
                Intent intent=new Intent(Intent.ACTION_VIEW,uri);
                // Any exception here, such as no activity handling the intent, is caught and
                // reported as false.
                Main.getInstance().startActivity(intent);
                ok = true;
            } catch (Exception e) {
                if (L.DEBUG) L.d("HandleMidlet", "openBrowser pop exception " + e);
                ok = false;
            }
        }
        return ok;
    }
}
