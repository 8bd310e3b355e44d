package com.brivarel.engine.io.httpcache;

import com.brivarel.engine.io.IOTask;
import com.brivarel.engine.io.core.IOEncoder;
import com.brivarel.engine.io.core.IOProtocol;
import com.brivarel.platform.Settings;
import com.brivarel.util.File;
import com.brivarel.util.L;
import com.brivarel.util.RMSManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class HttpCache {
	
	private static final String mTag = "HttpCache";
	
	private static HttpCache mSingleton = null;
	
	private static final Object cachelock = new Object();
	
	/** cache statistics */
	private static long mHits;
	private static long mMisses;
	
	/** cache data hashtable - URL => HttpCacheObject (key data) */
	private static Hashtable<String, HttpCacheObject> mCache;
	/**
	 * cache data container vector
	 * pop = discard; push on front = touch
	 * */
	private static Vector<String> mStamps;
	/**
	 * container for embedded resource
	 * the content of this vector shall be SAVED with tables
	 * and shall LAST for a LONG TIME
	 * */
	private static Vector<String> mLocalRes;
	
	/** max cutoff   for cache unit  size */
	private static int mMaxSingleFileSize = 1048576;
	/** max allowed for overall cache size */
	private static int mMaxTotalFileSize = 0;
	/** max allowed for overall cache items */
	private static int mMaxFileCount = 100;
	
	/** current total size of all cached files */
	private static int mTotalFileSize = 0;
	
	/** local directory setting */
	private static String mCacheDir;
	
	/**
	 * 32bit checksum tag, will be added at as the LAST DWORD of buffer
	 * may be used to verify data consistence in subsequent operation
	 **/
	private static final int IDENTIFICATION = 0xFACEECAF;	
	
	private HttpCache() {
	}
	
	public static final synchronized HttpCache getInstance() {
		if (mSingleton == null) {
			if (!init()) {
				if (L.ERROR) {
					L.e(mTag, "Failed to init itself");
				}
			}
		}
		return mSingleton;
	}
	
	/** this method is SYNCHRONIZED 
	 * return true if cache singleton initiation is successful */
	public synchronized static boolean init() {
		boolean flag = false;
		if (mSingleton != null) {
			flag = true;
		} else try {
			// allocate memory space for data storage
			// actual space allocation will automatically increase
			mSingleton = new HttpCache();
			
			mSingleton.validateDirectory();
			
			mHits = 0;
			mMisses = 0;
			mTotalFileSize = 0;
			
			mMaxFileCount = Settings.getMaxCacheItemSize();
			mMaxTotalFileSize = Settings.getMaxCacheSize();
			mMaxSingleFileSize = Settings.getMaxCacheUnitSize();
			
			mCache = new Hashtable<String, HttpCacheObject>(mMaxFileCount);
			mStamps = new Vector<String>(mMaxFileCount);
			mLocalRes = new Vector<String>();
			
			mSingleton.loadTables();
			
			mSingleton.validateTables();
			
			mSingleton.getLocalCache();
			
			if (mCache == null || mStamps == null) {
				flag = false;
			} else {
				flag = true;
			}
		} catch (Exception e) {
			flag = false;
		}
		return flag;
	}
	
	/**
	 * Seeds embedded resources from the assets only when no table was restored. The property list
	 * is read as pairs (resource name, URL), so a trailing unpaired element is ignored.
	 */
	private void getLocalCache() {
		if(mCache.isEmpty()){
			InputStream is = File.getAssetsFile(Settings.getCachefile());
			if (is != null) {
				Vector<String> localCacheVector =File.getProperties(is);
				if (localCacheVector != null) {
					try {
						for (int i = 0; i < localCacheVector.size() >> 1; i++) {
							String res = localCacheVector.elementAt(i * 2);
							String url = localCacheVector.elementAt(i * 2 + 1);
							if (url != null && res != null) {
								addLocalCache(url, res);
							}
						}
					} catch (Exception e) {
					} finally {
						if (is != null) {
							try {
								is.close();
							} catch (Exception e) {
							}
						}
					}
				}
			}
		}
	}

	private void addLocalCache(String url, String res) {
		InputStream in = File.getAssetsFile("localcache/" + res);
		byte[] bs = File.readFile(in);
		if (in != null) {
			try {
				in.close();
			} catch (Exception e) {
			}
		}

		if (bs != null) {
			HttpCacheObject cacheObj = new HttpCacheObject(url);
			cacheObj.setCompressType(0);
			cacheObj.setContentLength(bs.length);
			cacheObj.setContentType("image/*");
			cacheObj.setData(bs);
			cacheObj.setEncoded(false);
			// Bundled assets expire a fixed interval after each start-up.
			long expireTime = System.currentTimeMillis()
					+ Settings.getLocalexpired();
			cacheObj.setExpireTime(expireTime);

			addEmbedResource(url, cacheObj);
		}
	}

	/** save the cache tables when the application is paused */
	public synchronized static void onPause() {
		if (mSingleton != null) {
			mSingleton.saveTables();
		}
	}
	
	private void validateDirectory() {
		String dir = Settings.getProgramRootDir();
		int result = File.createDir(dir);
		if (result == 0) {
			mCacheDir = dir + "cache/";
			result = File.createDir(mCacheDir);
			if (result != 0) {
				if (L.ERROR) {
					L.e(mTag, "failed to create CACHE dir " + mCacheDir);
				}
			}
		} else {
			if (L.ERROR) {
				L.e(mTag, "failed to create ROOT dir " + dir);
			}
		}
	}

	/**
	 * Run after loadTables so that table entries and files on disk agree in both directions.
	 * Entries whose file is missing are removed, and files no entry refers to are deleted. Keys
	 * are full paths, mCacheDir plus the name, because getFileName() is compared against them.
	 */
	private void validateTables() {
		// generate list of all files in directory
		String[] files = File.listDir(mCacheDir);
		// If the directory cannot be listed, the whole cache is cleared rather than trusting the
		// loaded tables.
		if (files == null) {
			clear();
			return;
		}
		// build a table to locate those files by names
		Hashtable<String, Integer> filetable = new Hashtable<String, Integer>();
		for (int i = 0; i < files.length; i++) {
			Integer index = new Integer(i);
			filetable.put(mCacheDir + files[i], index);
		}
		// match tables and find invalid entries
		Enumeration<String> keys = mCache.keys();
		while (keys.hasMoreElements()) {
			String key = keys.nextElement();
			HttpCacheObject hco = mCache.get(key);
			String fname = hco.getFileName();
			if (fname == null || filetable.containsKey(fname) == false) {
				// the file associated with the entry does not exist
				if (L.INFO) {
					L.i(mTag, "removed invalid cache object: " + hco);
				}
				hco.deleteFile();
				remove(hco);
			} else {
				// the file is ok
				// remove it from the table
				Integer index = filetable.get(fname);
				// Nulling the slot marks the file as in use, so the cleanup loop below skips it.
				files[index.intValue()] = null;
			}
		}
		// delete all others
		for (int j = 0; j < files.length; j++) {
			String f = files[j];
			if (f != null) {
				f = mCacheDir + f;
				if (L.INFO) {
					L.i(mTag, "deleted unused cache file: " + f);
				}
				File.deleteFile(f);
			}
		}
	}

	/** release the cache tables and the singleton */
	public static void exit() {
		if (mSingleton != null) {
			mCache = null;
			mStamps = null;
			mLocalRes = null;
			mSingleton = null;
		}
	}

	/** return true if cache matches,
	 * load data if array is given
	 * return false if miss, or failed to load data */
	public boolean check(IOTask task) {
		boolean flag;
		String url = (String)task.getData();
		HttpCacheObject hco = get(url);
		if (hco == null || hco.isExpired()) {
			flag = false;
		} else {
			// A cached file that cannot be read drops its entry so later lookups miss cleanly.
			byte[] buf = hco.loadFile();
			if (buf == null) {
				remove(hco);
				if (L.DEBUG) {
					L.d(mTag, "failed to load cached data for " + url);
				}
				flag = false;
			} else {
				if (L.DEBUG) {
					L.d(mTag, "loaded cache data directly for " + url +
								", size = " + buf.length + " " + buf[0]);
				}
				IOProtocol proc = task.getProtocol();
				if (proc != null && proc.isEncoderEnabled()) {
					IOEncoder encoder = proc.getEncoder();
					// now task.data is a byte array
					task.setData(buf);
					task.setEncoded(hco.isEncoded());
					task.setCompressType(hco.getCompressType());
					if (encoder.decode(task)) {
						// and task.data is an InputStream after decode
						// do nothing here
					} else {
						remove(hco);
						if (L.DEBUG) {
							L.d(mTag, "failed to decode data from " + url);
						}
						// recover url and return false
						task.setData(url);
						return false;
					}
				} else {
					// task.data was a String url,
					// so just set it as an InputStream now
					task.setData(new ByteArrayInputStream(buf));
				}
				task.setType(hco.getContentType());
				flag = true;
			}
		}
		return flag;
	}
	
	/** return the cache object corresponding to the url */
	public HttpCacheObject get(String url) {
		if (url == null) {
			return null;
		}
		HttpCacheObject hco = null;
		synchronized (cachelock) {
			hco = mCache.get(url);
			if (hco != null) {
				mHits ++;
				touch(url);
				if (L.DEBUG) {
					L.d(mTag, "hit " + hco);
				}
			} else {
				mMisses ++;
				if (L.DEBUG) {
					L.d(mTag, "miss " + url);
				}
			}
		}
		return hco;
	}
	
	/** add an ordinary cache unit */
	public void add(String url, HttpCacheObject hco) {
		add(url, hco, mStamps);
	}
	
	/** add an "embedded resource" which LAST for a long time */
	public void addEmbedResource(String url, HttpCacheObject hco) {
		add(url, hco, mLocalRes);
	}

	private void add(String url, HttpCacheObject hco, Vector<String> stamps) {
		if (url == null || hco == null || mCache == null) {
			// nothing to be done here
		} else {
			int dataLen = hco.getContentLength();
			// add precondition check here
			// and avoid synchronized block as long as possible
			if (dataLen > mMaxSingleFileSize) {
				if (L.DEBUG) {
					L.d(mTag, "failed to add " + hco + ", size too large");
				}
			} else if (hco.saveFile() == false) {
				if (L.DEBUG) {
					L.d(mTag, "failed to add " + hco + ", failed to save");
				}
			} else {
				synchronized (cachelock) {
					HttpCacheObject oldHco = mCache.get(url);
					if (oldHco != null) {
						// replace an existing one
						mCache.remove(url);
						mCache.put(url, hco);
						touch(url);
					} else {
						if (stamps == null || stamps == mStamps) {
							// discard least recently used data if needed
							while (mTotalFileSize + dataLen >= mMaxTotalFileSize || 
									mCache.size() >= mMaxFileCount) {
								int freed = discard();
								// discard() returns 0 when the popped URL had no table entry, and
								// a negative value when nothing is left to pop. In both cases the
								// add is abandoned, which keeps the loop from running forever.
								if (freed <= 0) {
									if (L.DEBUG) {
										L.d(mTag, "failed to add " + hco + ", no free space");
									}
									return;
								}
								// modify above totalFileSize and add elements
								mTotalFileSize -= freed;
							}
							mTotalFileSize += hco.getContentLength();
							mStamps.insertElementAt(url, 0);
						} else {
							stamps.insertElementAt(url, 0);
							hco.setUrl(url);
						}
						mCache.put(url, hco);
						if (L.DEBUG) {
							L.d(mTag, "add " + hco);
						}
					}
					hco.generateSaveInfo();
				}
			}
		}
	}

	/**
	 * remove a cache unit, either from memory or disk file system
	 * and return true if success
	 */
	public boolean remove(HttpCacheObject hco) {
		boolean flag;
		if (hco == null) {
			flag = false;
		} else {
			synchronized (cachelock) {
				String key = hco.getUrl();
				if (key == null) {
					flag = false;
				} else {
					// The key lives in only one of the two vectors, so mLocalRes is searched only
					// when mStamps did not hold it. Only an ordinary entry counts in the size budget.
					if (mStamps.removeElement(key) == false) {
						mLocalRes.removeElement(key);
					} else if (mCache.containsKey(key)) {
						mTotalFileSize -= mCache.get(key).getContentLength();
					}
					if (mCache.remove(key) == null) {
						if (L.DEBUG) {
							L.d(mTag, "failed to remove " + hco);
						}
						flag = false;
					} else {
						if (L.DEBUG) {
							L.d(mTag, "remove " + hco);
						}
						flag = true;
					}
				}
			}
		}
		return flag;
	}
	
	/** clear all cache data in memory & file system */
	public boolean clear() {
		long time = System.currentTimeMillis();
		String cachePath = mCacheDir;
		// delete all files contained in cache directory
		synchronized (cachelock) {
			// The directory is deleted and recreated so that later saves find it present.
			File.deleteDir(cachePath);
			File.createDir(cachePath);

			// clear statistics data and tables
			if (mCache != null) {
				mCache.clear();
			}
			if (mStamps != null) {
				mStamps.clear();
			}
			if (mLocalRes != null) {
				mLocalRes.clear();
			}
			mHits = 0;
			mMisses = 0;
			mTotalFileSize = 0;
		}
		time = System.currentTimeMillis() - time;
		if (L.DEBUG) {
			// Integer division, so a clear that takes under a second reports 0.
			L.d(mTag, "clear all data & files, cost " + (time / 1000) + " seconds");
		}
		return true;
	}
	
	/**
	 * discard the least recently used item of the cache
	 * return<br/>
	 * -1 : cache not initialized, or no more item to be discarded<br/>
	 * -2 : the last item is null<br/>
	 * otherwise, return content length of discarded item
	 */
	private int discard() {
		int contentLen = 0;
		if (mStamps == null || mCache == null) {
			return -1;
		} else if (mStamps.size() <= 0) {
			return -1;
		}

		String url;
		HttpCacheObject hco = null;
		url = mStamps.lastElement();
		if (url == null) {
			return -2;
		} else {
			mStamps.removeElement(url);
			if (mCache.containsKey(url)) {
				hco = mCache.get(url);
				mCache.remove(url);
				if (L.DEBUG) {
					L.d(mTag, "discard " + hco);
				}
			}
		}
		if (hco != null) {
			contentLen = hco.getContentLength();
		}
		return contentLen;
	}
	
	/** migrate the cache object to front of the table; an embedded resource is not in it */
	private void touch(String url) {
		if (mStamps.removeElement(url)) {
			mStamps.insertElementAt(url, 0);
		}
		if (L.DEBUG) {
			L.d(mTag, "touch " + url);
		}
	}
	
	public long getHits() {
		return mHits;
	}
	
	public long getMisses() {
		return mMisses;
	}
	
	public void showStatistics() {
		if (mCache == null) {
			if (L.INFO) {
				L.i(mTag, "cache not initialized");
			}
		} else {
			if (L.INFO) {
				L.i(mTag, "cache statistics: Hit = " + mHits
						+ ", Miss = " + mMisses
						+ ", Units = " + mCache.size());
			}
		}
	}
	
	/**
	 * Slot 1 holds the current table and slot 2 a backup. A table that passes verification in slot
	 * 1 is copied into slot 2, so the backup always mirrors the last good primary. Slot 2 is read
	 * only when slot 1 is missing or fails the check.
	 */
	private boolean loadTables() {
		boolean flag = true;
		// first load from file system
		byte[] data = loadFile(RMSManager.INDEX_CACHE);
		if (data != null) {
			if (L.DEBUG) {
				L.d(mTag, "cache table loaded; backup them");
			}
			RMSManager.set(RMSManager.INDEX_CACHE_BACKUP, data);
			RMSManager.save(RMSManager.INDEX_CACHE_BACKUP);
		} else {
			// load backup if current is invalid
			if (L.WARN) {
				L.w(mTag, "failed to load cache table; restore backup");
			}
			data = loadFile(RMSManager.INDEX_CACHE_BACKUP);
			if (data == null) {
				if (L.ERROR) {
					L.e(mTag, "failed to load backup; return");
				}
				return false;
			}
		}
		ByteArrayInputStream bais = null;
		DataInputStream dis = null;
		try {
			bais = new ByteArrayInputStream(data);
			dis = new DataInputStream(bais);
			// Layout written by saveTables: an int count, that many ordinary objects, an int
			// count, that many embedded resources, then the four-byte tag. The two sections must
			// be read in this order.
			int count = dis.readInt();
			if (L.DEBUG) {
				L.d(mTag, "start parsing cache table, including " + count + " units");
			}
			for (int i = 0; i < count; i++) {
				// read each HttpCacheObject
				HttpCacheObject hco = new HttpCacheObject();
				if (hco.load(dis)) {
					mCache.put(hco.getUrl(), hco);
					mStamps.addElement(hco.getUrl());
					// Only ordinary entries add to mTotalFileSize. Embedded resources are left out
					// of the size budget, matching add().
					mTotalFileSize += hco.getContentLength();
					if (L.DEBUG) {
						L.d(mTag, "parsed [" + i + "] " + hco);
					}
				} else {
					if (L.WARN) {
						L.w(mTag, "failed to parse [" + i + "] " + hco);
					}
				}
			}
			// continue to read embedded resources
			count = dis.readInt();
			if (L.DEBUG) {
				L.d(mTag, "start parsing embedded resources, including " + count + " units");
			}
			for (int i = 0; i < count; i++) {
				// read each HttpCacheObject
				HttpCacheObject hco = new HttpCacheObject();
				if (hco.load(dis)) {
					mCache.put(hco.getUrl(), hco);
					mLocalRes.addElement(hco.getUrl());
					if (L.DEBUG) {
						L.d(mTag, "parsed [" + i + "] " + hco);
					}
				} else {
					if (L.WARN) {
						L.w(mTag, "failed to parse [" + i + "] " + hco);
					}
				}
			}
		} catch (Exception e) {
			if (L.ERROR) {
				L.e(mTag, "exception in loading cache table", e);
			}
			flag = false;
			// clear all data
			mCache.clear();
			mLocalRes.removeAllElements();
			mStamps.removeAllElements();
		} finally {
			if (dis != null) {
				try {
					dis.close();
				} catch (Exception e) {
					// nothing can be done here
				}
			}
			if (bais != null) {
				try {
					bais.close();
				} catch (Exception e) {
					// nothing can be done here
				}
			}
		}
		return flag;
	}

	private byte[] loadFile(int tag) {
		byte[] data = RMSManager.get(tag);
		// check checksum value
		if (verifyData(data) == false) {
			if (L.DEBUG) {
				L.d(mTag, "found invalid TABLE DATA in loading");
			}
			data = null;
		}
		return data;
	}
	
	/**
	 * Reads the last four bytes as a big-endian int, the same layout DataOutputStream.writeInt
	 * uses in saveTables, and accepts the data only when they equal IDENTIFICATION. Arrays shorter
	 * than four bytes cannot hold the tag and are rejected.
	 */
	private boolean verifyData(byte[] data) {
		if (data == null || data.length < 4) {
			return false;
		}
		int checksum = 0;
		int len = data.length;
		for (int i = 0; i < 4; i++) {
			checksum <<= 8;
			checksum |= (data[len - 4 + i] & 0xFF);
		}
		return (checksum == IDENTIFICATION);
	}
	
	/**
	 * Writes the layout that loadTables expects. Changing the order or the tag here makes every
	 * saved table fail verification on the next load.
	 */
	private boolean saveTables() {
		boolean flag = true;
		
		ByteArrayOutputStream baos = null;
		DataOutputStream dos = null;
		try {
			baos = new ByteArrayOutputStream();
			dos = new DataOutputStream(baos);
			synchronized (cachelock) {
				int count = mStamps.size();
				if (L.DEBUG) {
					L.d(mTag, "save cache table, including " + count + " units");
				}
				dos.writeInt(count);
				for (int i = 0; i < count; i++) {
					String key = mStamps.elementAt(i);
					HttpCacheObject hco = mCache.get(key);
					if (hco.save(dos)) {
						if (L.DEBUG) {
							L.d(mTag, "saved [" + i + "] " + hco);
						}
					} else {
						if (L.WARN) {
							L.w(mTag, "failed to save [" + i + "] " + hco);
						}
					}
				}
				// continue to write embedded resources
				count = mLocalRes.size();
				if (L.DEBUG) {
					L.d(mTag, "save embedded resources, including " + count + " units");
				}
				dos.writeInt(count);
				for (int i = 0; i < count; i++) {
					String key = mLocalRes.elementAt(i);
					HttpCacheObject hco = mCache.get(key);
					if (hco.save(dos)) {
						if (L.DEBUG) {
							L.d(mTag, "saved [" + i + "] " + hco);
						}
					} else {
						if (L.WARN) {
							L.w(mTag, "failed to save [" + i + "] " + hco);
						}
					}
				}
			}
			// add checksum as the LAST DWORD
			dos.writeInt(IDENTIFICATION);
			// save table data to file system
			byte[] data = baos.toByteArray();
			RMSManager.set(RMSManager.INDEX_CACHE, data);
			RMSManager.save(RMSManager.INDEX_CACHE);
			if (L.DEBUG) {
				L.d(mTag, "write tables to file system, size = " + data.length);
			}
		} catch (Exception e) {
			if (L.ERROR) {
				L.e(mTag, "exception in saving tables", e);
			}
			flag = false;
		} finally {
			if (dos != null) {
				try {
					dos.close();
				} catch (Exception e) {
					// nothing can be done here
				}
			}
			if (baos != null) {
				try {
					baos.close();
				} catch (Exception e) {
					// nothing can be done here
				}
			}
		}		
		
		return flag;
	}
}
