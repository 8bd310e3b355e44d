package com.brivarel.engine.io;

import android.content.Intent;

import com.brivarel.engine.io.core.IOProtocol;
import com.brivarel.engine.io.core.IOResponse;
import com.brivarel.shop3135.entry.Main;
import com.brivarel.util.L;

/**
 * Compose a SMS sending action.
 *
 */
public class SmsProtocol extends IOProtocol{
	private static final String mName = "SMSProtocol";
	
	@Override
	public boolean init() {
		setType(SMS);
		return true;
	}

	
	@Override
	public boolean validateRequest(IOTask request) {
		// Non-String data throws ClassCastException here, and a string shorter than the prefix
		// throws an index exception; otherwise the result is always true.
		String urlStr = (String) request.getData();
		String address = urlStr.substring("sms://".length());	
		request.setData(address);
				
		return true;
	}

	
	@Override
	public IOResponse handleRequest(IOTask request) {
		IOResponse resp = null;
		
		try {
			// The response exists before anything can fail, so each catch block can record its
			// error code on it.
			resp = new IOResponse();
			resp.setTask(request);

			
			String address = (String)request.getData();
			String text = (String) request.getParameter();
			
			Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.putExtra("address", address);
            intent.putExtra("sms_body", text);
            intent.setType("vnd.android-dir/mms-sms");
	           
            Main.getInstance().startActivity(intent);
						
		} catch (IllegalArgumentException e) {
			if (L.ERROR) {
	            L.e(mName, "Illegal Argument in handling request");
	        }
			if (resp != null) {
	            // Code 10001 is used for bad arguments and unexpected exceptions, 10002 for out of
	            // memory.
	            resp.setCode(10001, "SMS: " +e.getMessage());
	        }
		} catch (OutOfMemoryError e) {
			if (L.ERROR) {
	            L.e(mName, "OOM in handling request");
	        }
			if (resp != null) {
	            resp.setCode(10002, "SMS: " +e.getMessage());
	        }
		} catch (Exception e) {
			if (L.ERROR) {
	            L.e(mName, "Unknown Exception in handling request");
	        }
			if (resp != null) {
	            resp.setCode(10001, "SMS: " + e.getMessage());
	        }
	    }
		
		return resp;
	}
	
	
	@Override
	public int handleResponse(IOResponse response) {
		if (response == null) {
			return -1;
		} else if (response.getCode() != 0) {
			return -1;
		} else {
			return 0;
		}
	}
}
