package com.brivarel.engine.io;

import android.content.Intent;
import android.net.Uri;

import com.brivarel.engine.io.core.IOProtocol;
import com.brivarel.engine.io.core.IOResponse;
import com.brivarel.shop3135.entry.Main;
import com.brivarel.util.L;

/**
 * The tel protocol, dials a number given as a tel:// uri.
 * 
 */
public class TelProtocol extends IOProtocol{

    @Override
    public boolean init() {
        setType(DIAL); 
        return true;
    }
    
    @Override
    public boolean retryRequest(IOTask request) {
    	return false;
    }
    
    @Override
    public void cancelRequest(IOTask request) {
    }

    @Override
    public void finishRequest(IOTask request) {
    }
    
    @Override
    public boolean validateRequest(IOTask request) {
        Object data = request.getData();
        boolean ret = false;
        if ((data != null) && (data instanceof String)) {
            String address = ((String) data).substring("tel://".length());	
            if (address != null && address.length() > 0) {
                request.setData(address);
                ret = true;
            } else {
                if (L.WARN) {
                    L.w("tel", "Invalid Address - data = " + data);
                }
            }
        } else {
            if (L.DEBUG) {
                L.d("TelProtocol", "Invalid Parameters - data=" + data);
            }
        }
        return ret;
    }

    @Override
    public IOResponse handleRequest(IOTask request) {
        IOResponse response = null;
        try {
            response = new IOResponse();
            response.setTask(request);
        
            String phonenum = (String) request.getData();
            // dialNumber catches its own exceptions and reports them only as false, so those
            // failures get the fixed message; the catch blocks below cover failures outside it,
            // such as the cast.
            boolean done = dialNumber(phonenum);
            if (!done) {
                response.setCode(10001, "Tel: Failed to Dial Number");
            }
        } catch (OutOfMemoryError e) {
            if (L.ERROR) {
                L.e("TelProtocol", "OOM in handling request");
            }
            if (response != null) {
                response.setCode(10002, "Tel: " +e.getMessage());
            }
        } catch (Exception e) {
            if (L.ERROR) {
                L.e("TelProtocol", "Unknown Exception in handling request");
            }
            if (response != null) {
                response.setCode(10001, "Tel: " + e.getMessage());
            }
        }
        return response;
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

	/**
	 * Adds the "tel:" scheme only when missing, so "5551234" becomes "tel:5551234" and
	 * "tel:5551234" is left as it is. ACTION_DIAL opens the dialer with the number filled in but
	 * does not place the call. The result is true only when starting the activity did not throw.
	 */
	private boolean dialNumber(String phonenum) {
		boolean done = false;
		try {
			final String prefix = "tel:";
			String telnum;
			if (!phonenum.startsWith(prefix)) {
				telnum = prefix + phonenum;
			} else {
				telnum = phonenum;
			}
			
			Uri uri = Uri.parse(telnum);
            Intent intent = new Intent(Intent.ACTION_DIAL, uri);
            
            final Main mainApp = Main.getInstance();
            mainApp.startActivity(intent);
            
            done = true;
		} catch (Exception e) {
			if (L.ERROR) {
				L.e("HandleMidlet",	"dial Number pop exception ", e);
			}
		}
		return done;
	}

	@Override
	public boolean exit() {
		return true;
	}
}
