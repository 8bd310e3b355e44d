/*
 * Holds process-wide platform and app settings as one lazily created singleton plus many static
 * fields, which most static getters read directly. The first init call creates the instance and,
 * in order: fixes paths under external storage, reads the device id, loads saved user settings,
 * builds HTTP headers, clears the cache when the installed version changes, and builds the user
 * agent. Later init calls only rebuild the headers. User settings are one font index byte, one
 * cache index byte and a UTF client id. saveUserSettings writes them to both the record store and
 * settings.dat, and loadUserSettings maps the indices back to a font size and a cache limit.
 */
package com.brivarel.platform;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.telephony.TelephonyManager;

import com.brivarel.keystore.HandleKey;
import com.brivarel.shop3135.entry.R;
import com.brivarel.util.CryptUtil;
import com.brivarel.util.File;
import com.brivarel.util.Font;
import com.brivarel.util.GZip;
import com.brivarel.util.RMSManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Vector;

/**
 * this class includes platform setting and app setting.
 * 
 */
public class Settings {
	/**
	 * Set only by init. Before that, getInstance returns null, and getProgramRootDir,
	 * getCacheRootDir, getErrorPage and getErrorWidget dereference it and throw.
	 */
	private static Settings instance = null;
	private Context mContext = null;
	/**
	 * Stays empty until getDeviceInfo runs; it is appended to a new client id and sent as the imei
	 * header.
	 */
	private String imei = "";
	private String phonenum = "";
	/**
	 * Persisted as one byte. getDefaultSetting maps 0, 1 and 2 to small, normal and large, and any
	 * other value to small.
	 */
	public static int fontIndex;
	private String apkCache = "";
	/**
	 * Ends with a slash, so the version, download, settings and cache paths are appended to it
	 * directly.
	 */
	private String mExternalRoot = "";

	/**
	 * Read by generateClientID; it is zero unless setTimeStamp ran first.
	 */
	private static long mTimeStamp;
	private static String downloadDIR = "";
	private Hashtable<String, String> httpHeaders;
	private static String userSettingsFile = "";
	private static String domain = "";

	private static int maxIOConnections = 4;
	private static int maxNetworkRedirects = 7;
	private static int maxNetworkRetries = 3;
	private static int networkRetryDelay = 300;
	private static String rmsNamePrefix = "APHRMS";

	private static int maxIconCacheSize = 2 * 1024 * 1024;
	private static int maxIconCacheUnitCount = 1024;
	private static long maxIconDownloadTime = 2 * 1024;
	private final static String mCacheFile = "localcache/cache.properties";
	private final static long mLocalExpired = 311040000000L;

	/**
	 * Default of 10 MiB, replaced by getDefaultSetting from cacheIndex at init.
	 */
	private static int maxCacheSize = 10 * 1024 * 1024;
	private static int maxCacheUnitSize = 1024 * 1024;
	private static int maxCacheItemSize = 500;

	private static int timegap = 0;
	private static int screenWidth = 0;
	private static int screenHeight = 0;
	private static String fontsize_TC = "";
	private static String fontsize_EN = "";
	public static String DeviceType = "ANDROID";
	public static String shopVersion = "1.1.0"; //当前(初始)版本号
	public static String shopTitle = "悦淘";
	public static String shopAdd = "";
	public static String shopFamily = "BrivaRel";
	public static String shopId = "1";
	private static int customerFontSize = Font.FONT_SIZE_NORMAL;
	private static int retryDelay = 300;
	/**
	 * The default 3 reaches the default branch of getDefaultSetting, giving the 10 MiB cache
	 * limit.
	 */
	public static int cacheIndex = 3;
	private static String mUserAgent = "";
	private static String clientID = "";
	private boolean isEcrypted = true;

	private Settings() {
	}

	/**
	 * Returns null until init has run once.
	 */
	public static Settings getInstance() {
		return instance;
	}

	public static boolean init(Context mContext) {
		if (instance == null) {
			instance = new Settings();

			if (null == instance) {
				return false;
			} else {
				Settings.instance.mContext = mContext;

				// set the external root dir. This is where we would be storing
				// the version information.
				Settings.instance.mExternalRoot = Environment
						.getExternalStorageDirectory().getPath()
						+ "/Yuetao3135/";
				Settings.instance.apkCache = Settings.instance.mExternalRoot
						+ "version.dat";
				
				downloadDIR = Settings.instance.mExternalRoot + "download/";
				// set the user setting file location.
				userSettingsFile = Settings.instance.mExternalRoot
						+ "settings.dat";
				domain = "shop.example";
				// Order matters: the device id must be known before loadUserSettings may build a
				// client id from it. Loading must precede generateHeaders, which sends clientID
				// and the mapped font sizes.
				getInstance().getDeviceInfo();
				// load user setting from sd card, size, font etc
				// if settings.dat does not exist, abandon loading from the
				// sdcard.
				// as the /Brivarel3135 directory is empty.
				getInstance().loadUserSettings();

				getInstance().generateHeaders();
				getInstance().checkVersion();
				// checkVersion has just replaced shopVersion with the installed versionName, so
				// the agent reads "V" followed by version, family, shop id and device type, then
				// the fixed compatibility suffix.
				mUserAgent = "Brivarel " + "V" + getShopInfo() + " "
						+ "Mozilla/4.0 (compatible; MSIE 6.0; Profile/MIDP-2.0 Configuration/CLDC-1.0)";
				return true;
			}
		} else {
			// A repeat call rebuilds the table so that screen sizes or font settings changed since
			// the first call reach the headers.
			getInstance().generateHeaders();
			return true;
		}
	}
	
	public static void exit() {
		saveUserSettings();
	}

	/**
	 * Compares the installed versionName with the text in version.dat. A mismatch, or an empty or
	 * missing file, deletes the whole cache directory and rewrites the file. All exceptions are
	 * swallowed, so a failure just leaves the cache in place.
	 */
	private void checkVersion() {
		InputStream is = null;
		OutputStream os = null;
		try {
			shopVersion = mContext.getPackageManager().getPackageInfo(
					mContext.getPackageName(), 0).versionName;
			Object file = File.openFile(apkCache);
			is = File.openInputStream(file);

			byte[] tmp = File.readFile(is);
			String v = null;
			if (tmp != null)
				v = new String(tmp);

			// A null v, from a missing or empty file, counts as a version change.
			if (shopVersion == null || !shopVersion.equals(v)) {
				// delete the cache directory
				File.deleteDir(getCacheRootDir());
				// save the current version information.
				os = File.openOutputStream(file);
				if (os != null) {
					File.writeFile(os, shopVersion.getBytes());
					os.close();
				}
				os = null;
			}
		} catch (PackageManager.NameNotFoundException e) {
		} catch (IOException e) {
		} finally {
			try {
				if (is != null) {
					is.close();
				}
				if (os != null) {
					os.close();
				}
			} catch (IOException e) {
			}
		}
	}

	public static int getMaxIOConnections() {
		return maxIOConnections;
	}

	public static int getMaxNetworkRedirects() {
		// A value of 0 or less falls back to 7; the retry getter below accepts 0 and only replaces
		// negatives with 3.
		return maxNetworkRedirects <= 0 ? 7 : maxNetworkRedirects;
	}

	public static int getMaxNetworkRetries() {
		return maxNetworkRetries < 0 ? 3 : maxNetworkRetries;
	}

	public static String getRmsNamePrefix() {
		return rmsNamePrefix;
	}

	public static int getMaxIconCacheSize() {
		return maxIconCacheSize;
	}

	public static int getMaxIconCacheUnitCount() {
		return maxIconCacheUnitCount;
	}

	public static long getmaxIconDownloadTime() {
		return maxIconDownloadTime;
	}

	public static String getCachefile() {
		return mCacheFile;
	}

	public static long getLocalexpired() {
		return mLocalExpired;
	}

	public static int getMaxCacheUnitSize() {
		return maxCacheUnitSize;
	}

	public static void setMaxCacheUnitSize(int maxCacheUnitSize) {
		Settings.maxCacheUnitSize = maxCacheUnitSize;
	}

	public static int getMaxCacheSize() {
		return maxCacheSize;
	}

	public static void setMaxCacheSize(int maxCacheSize) {
		Settings.maxCacheSize = maxCacheSize;
	}

	public static int getMaxCacheItemSize() {
		return maxCacheItemSize;
	}

	public static String getFileUrl() {
		return downloadDIR;
	}

	public static String getProgramRootDir() {
		return instance.mExternalRoot;
	}

	public static String getCacheRootDir() {
		return instance.mExternalRoot + "cache/";
	}
	
	public static int getTimeGap() {
		return timegap;
	}

	public static int getScreenWidth() {
		return screenWidth;
	}

	public static void setScreenWidth(int screenWidth) {
		Settings.screenWidth = screenWidth;
	}

	public static int getScreenHeight() {
		return screenHeight;
	}

	public static void setScreenHeight(int screenHeight) {
		Settings.screenHeight = screenHeight;
	}

	public String getFontsize_TC() {
		return Settings.fontsize_TC;
	}

	public String getFontsize_EN() {
		return Settings.fontsize_EN;
	}

	public static void setCustomerFontSize(int defaultFontSize) {
		Settings.customerFontSize = defaultFontSize;
	}

	/**
	 * Shifts a requested size one step by the user's preference. With a large preference: small
	 * becomes normal, normal becomes large, large becomes huge. With a small preference the shift
	 * goes down one step. A normal preference, or a size with no case (huge under large, small
	 * under small), passes through unchanged. For example, with a large preference, normal returns
	 * large.
	 */
	public static int mapFontSize(int fontSize) {
		switch (Settings.customerFontSize) {
		case Font.FONT_SIZE_LARGE:
			switch (fontSize) {
			case Font.FONT_SIZE_SMALL:
				fontSize = Font.FONT_SIZE_NORMAL;
				break;
			case Font.FONT_SIZE_NORMAL:
				fontSize = Font.FONT_SIZE_LARGE;
				break;
			case Font.FONT_SIZE_LARGE:
				fontSize = Font.FONT_SIZE_HUGE;
				break;
			}
			break;
		case Font.FONT_SIZE_SMALL:
			switch (fontSize) {
			case Font.FONT_SIZE_NORMAL:
				fontSize = Font.FONT_SIZE_SMALL;
				break;
			case Font.FONT_SIZE_LARGE:
				fontSize = Font.FONT_SIZE_NORMAL;
				break;
			case Font.FONT_SIZE_HUGE:
				fontSize = Font.FONT_SIZE_LARGE;
				break;
			}
		}
		return fontSize;
	}

	// load the shopInfo from assests
	public static void initShopInfo() {
		InputStream is = null;
		try {
			Vector<String> shopInfos = null;
			is = File.getAssetsFile("oobe_info.txt");
			if(is != null){
				shopInfos = File.getProperties(is);
			}
			if (shopInfos != null) {
				int i = 0, len = shopInfos.size();
				while (i < len) {
					switch (i) {
					case 0:
						shopTitle = shopInfos.elementAt(0);
						break;
					case 1:
						shopAdd = shopInfos.elementAt(1);
						break;
					case 2:
						shopFamily = shopInfos.elementAt(2);
						break;
					case 3:
						shopId = shopInfos.elementAt(3);
						break;
					}
					++i;
				}
			}
		} catch (Exception e) {
		} finally {
			if (is != null)
				try {
					is.close();
				} catch (Exception e) {
				}
		}
	}	

	/**
	 * With the defaults this yields "1.1.0", the family, "1" and "ANDROID", separated by single
	 * spaces.
	 */
	public static String getShopInfo() {
		return shopVersion + " " + shopFamily + " " + shopId + " "
				+ DeviceType;
	}
	
	public boolean isEcrypted() {
		return isEcrypted;
	}

	public static int getNetworkRetryDelay() {
		return retryDelay;
	}

	/**
	 * A fixed limit; no field backs it.
	 */
	public static int getMaxBackStackSize() {
		return 6;
	}

	/**
	 * Reads the raw resource fully, treats its bytes as UTF-8 text, decrypts that with the page
	 * key, gunzips the result and decodes it as UTF-8. Any failure returns null.
	 */
	public static String getErrorPage() {
		String s = null;
		try {
			int fileID = R.raw.z999_home_z_errorpagedat;
			InputStream in = instance.mContext.getResources().openRawResource(
					fileID);
			byte[] src = null;
			byte[] data = new byte[4 * 1024];
			int len;
			ByteArrayOutputStream baos = new ByteArrayOutputStream();

			// Copies in 4 KiB chunks until read reports end of stream with -1.
			while ((len = in.read(data)) != -1) {
				baos.write(data, 0, len);
			}

			src = baos.toByteArray();
			in.close();
			baos.close();

			String str = new String(src, "utf-8");
			byte[] result = CryptUtil.decryptString(str, HandleKey.getPageKey());				
			result = GZip.unZip(result);
			return new String(result, "utf-8");
		} catch (Exception e) {

		}
		return s;
	}

	/**
	 * Same pipeline as getErrorPage but on the widget resource; it also returns null on any
	 * failure.
	 */
	public static String getErrorWidget() {
		String s = null;
		try {
			int fileID = R.raw.zz_zhome_z_errorwidget;
			InputStream in = instance.mContext.getResources().openRawResource(
					fileID);
			byte[] src = null;
			byte[] data = new byte[4 * 1024];
			int len;
			ByteArrayOutputStream baos = new ByteArrayOutputStream();

			while ((len = in.read(data)) != -1) {
				baos.write(data, 0, len);
			}

			src = baos.toByteArray();
			in.close();
			baos.close();
			String str = new String(src, "utf-8");
			byte[] result = CryptUtil.decryptString(str, HandleKey.getPageKey());				
			result = GZip.unZip(result);
			return new String(result, "utf-8");
		} catch (Exception e) {

		}
		return s;
	}

	/**
	 * Writes the layout loadUserSettings reads back: one byte, one byte, then writeUTF, which adds
	 * a two-byte length before the text. It is synchronized so concurrent saves do not interleave.
	 */
	public static synchronized boolean saveUserSettings() {
		DataOutputStream outputStream = null;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		if (baos != null) {
			outputStream = new DataOutputStream(baos);
			if (outputStream != null) {
				try {
					// write(int) keeps only the low 8 bits, so both indices must stay within 0 to
					// 255 to read back unchanged.
					outputStream.write(fontIndex);
					outputStream.write(cacheIndex);
					outputStream.writeUTF(clientID);
				} catch (Exception e) {
					return false;
				}
			}
			byte[] b = baos.toByteArray();
			if (baos != null) {
				try {
					baos.close();
					baos = null;
				} catch (Exception e) {
				}
			}
			// The same bytes go to the record store and then to settings.dat; loading prefers the
			// record store copy.
			RMSManager.set(RMSManager.INDEX_USERINFO, b);
			RMSManager.save(RMSManager.INDEX_USERINFO);
			// save the user setting to the sdcard.
			Object file = File.openFile(userSettingsFile);
			OutputStream os = File.openOutputStream(file);
			File.writeFile(os, b);
			try {
				os.close();
			} catch (Exception e) {
			}
		}
		try {
			outputStream.close();
			baos.close();
		} catch (Exception e) {
		}
		return true;
	}

	/**
	 * Tries the record store first and falls back to settings.dat. With no data at all, it makes a
	 * fresh client id. A truncated record (EOFException) also gets a new id but keeps any indices
	 * already read.
	 */
	private void loadUserSettings() {
		byte[] data = RMSManager.get(RMSManager.INDEX_USERINFO);
		ByteArrayInputStream bais = null;
		DataInputStream dis = null;
		try {
			if (data == null) {
				InputStream is = File.openInputStream(File.openFile(userSettingsFile));
				data = File.readFile(is);
			}
			if (data == null) {
				// nothing stored yet: a first start still gets its client id
				clientID = generateClientID();
				return;
			}
			bais = new ByteArrayInputStream(data);
			dis = new DataInputStream(bais);
			if (dis == null) return;
			
			// read() returns -1 if the byte is absent; that value lands in the default branches of
			// getDefaultSetting.
			fontIndex = dis.read();
			cacheIndex = dis.read();
			clientID = dis.readUTF();
			if (clientID == null || clientID.length() == 0) {
				clientID = generateClientID();
			}
		} catch (EOFException e) {
			clientID = generateClientID();
		} catch (Exception e) {
		} finally {
			try {
				if (bais != null)
					bais.close();
				if (dis != null)
					dis.close();
			} catch (Exception e) {
			}
			// Runs on every path, including the early return for no data, so the font size and
			// cache limit are always set from the indices.
			getDefaultSetting();
		}

	}

	private void getDefaultSetting() {
		switch (fontIndex) {
		case 0:
			customerFontSize = Font.FONT_SIZE_SMALL;
			break;
		case 1:
			customerFontSize = Font.FONT_SIZE_NORMAL;
			break;
		case 2:
			customerFontSize = Font.FONT_SIZE_LARGE;
			break;
		default:
			customerFontSize = Font.FONT_SIZE_SMALL;
			break;
		}

		switch (cacheIndex) {
		case 0:
			maxCacheSize = 1024 * 1024;
			break;
		case 1:
			maxCacheSize = 2 * 1024 * 1024;
			break;
		case 2:
			maxCacheSize = 4 * 1024 * 1024;
			break;
		default:
			maxCacheSize = 10 * 1024 * 1024;
			break;
		}
	}

	public Hashtable<String, String> getHeaders() {
		return Settings.instance.httpHeaders;
	}

	/**
	 * Pads the milliseconds since mTimeStamp with leading zeros to at least six digits (longer
	 * gaps are kept whole), puts a fresh clock reading in front and the device id after it. For
	 * example, at 5000000 with mTimeStamp 4998766 the gap is 1234, giving "5000000001234" plus the
	 * id; the second clock read may differ from the first.
	 */
	private String generateClientID() {

		long current = System.currentTimeMillis();

		String gap = String.valueOf(current - mTimeStamp);
		int len = 6 - gap.length();
		String tmp = "";
		for (int i = 0; i < len; ++i) {
			tmp = tmp + "0";
		}
		tmp = tmp + gap;
		current = System.currentTimeMillis();
		tmp = current + tmp + imei;
		return tmp;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public void setPhonenum(String phonenum) {
		this.phonenum = phonenum;
	}
	
	/**
	 * Builds a new table on each call, so entries from an earlier call are dropped. Hashtable
	 * rejects null values, which is why imei is kept non-null.
	 */
	public void generateHeaders() {
		Settings.instance.httpHeaders = new Hashtable<String, String>();
		Settings.instance.httpHeaders.put("scrwidth",
				String.valueOf(Settings.screenWidth));
		Settings.instance.httpHeaders.put("scrheight",
				String.valueOf(Settings.screenHeight));
		// Each of the three sizes is mapped through the user preference, then joined with commas;
		// both language headers get the same string.
		String fontsize = Settings.mapFontSize(25) + "," + Settings.mapFontSize(18)
				+ "," + Settings.mapFontSize(15);
		Settings.instance.httpHeaders.put("cfontSize", fontsize);
		Settings.instance.httpHeaders.put("efontSize", fontsize);
		Settings.instance.httpHeaders.put("clientid", clientID);
		Settings.instance.httpHeaders.put("imei", imei);
	}

	/**
	 * Stores the device id and line number on the singleton; nothing happens without a context.
	 */
	private void getDeviceInfo() {
		if (mContext != null) {
			TelephonyManager telephonyManager = (TelephonyManager) mContext
					.getSystemService(Context.TELEPHONY_SERVICE);

			// Get the IMEI
			String imei = telephonyManager.getDeviceId();

			// Get the phone number
			String phoneNum = telephonyManager.getLine1Number();

			Settings setting = Settings.getInstance();
			// a device with no telephony reports no id, and the id stays empty
			setting.setImei(imei == null ? "" : imei);
			setting.setPhonenum(phoneNum);
		}
	}

	public static long getTimeStamp() {
		return mTimeStamp;
	}

	public static void setTimeStamp(long time) {
		mTimeStamp = time;
	}

	public static String getDomain() {
		return domain;
	}

	public static String getUserAgent() {
		return mUserAgent;
	}

	/**
	 * Network type 0 is mobile and 1 is Wi-Fi. The result is true if either is connected, and
	 * Wi-Fi is checked only when mobile is not connected.
	 */
	public boolean checkNetworkInfo() {
		ConnectivityManager conMan = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// mobile
		// a device without that network type has no info for it
		NetworkInfo info = conMan.getNetworkInfo(0);
		NetworkInfo.State mobile = info == null ? null : info.getState();
		boolean isConnected = false;
		if (mobile == NetworkInfo.State.CONNECTED) {
			isConnected = true;
		} else {
			// wifi
			info = conMan.getNetworkInfo(1);
			NetworkInfo.State wifi = info == null ? null : info.getState();
			if (wifi == NetworkInfo.State.CONNECTED) {
				isConnected = true;
			}
		}
		return isConnected;
	}

	/**
	 * Returns the manager only while the GPS provider is enabled; otherwise callers get null.
	 */
	public LocationManager getLocationManager() {		
		LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			return locationManager;
		}
		else {
			return null;
		}
	}
	
}
