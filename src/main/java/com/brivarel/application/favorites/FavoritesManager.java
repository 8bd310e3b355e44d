/*
 * Keeps an in-memory list of favorite items, newest first, and a hashtable from ID to item for
 * lookup, and stores them as one record through RMSManager. init must run before any instance
 * method, because it creates the shared tables and lock and then loads the stored record. exit
 * writes the tables back and drops all state. Adding, removing and clearing keep the list and the
 * index in step under one lock. get joins the content of the matching items into one wrapped
 * stream.
 */
package com.brivarel.application.favorites;

import com.brivarel.util.L;
import com.brivarel.util.RMSManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

public class FavoritesManager {
	private static final String mTag = "FavoritesManager";
	
	private static FavoritesManager mSingleton = null;
	/**
	 * Maps item ID to item. Only items with a non-empty ID get an entry, so it can hold fewer
	 * items than mItemArray.
	 */
	private static Hashtable<String, FavoriteItem> mIndexTable = null;
	/**
	 * Items in display order: index 0 is the most recently added item and the last element is the
	 * oldest.
	 */
	private static Vector<FavoriteItem> mItemArray = null;
	/**
	 * Guards both collections; the instance methods read and change them only inside blocks on
	 * this lock.
	 */
	private static Object mTablelock = null;
	
	/**
	 * Capacity cap: adding to a full list evicts the oldest item.
	 */
	private static int mMaxItemCount = 100;
	
	// trailing marker that validates stored table data
	private static final int IDENTIFICATION	= 0xFACFFCAF;
	
	private FavoritesManager() {
	}
	
	public synchronized static void init() {
		if (mSingleton == null) {
			mSingleton = new FavoritesManager();
			mIndexTable = new Hashtable<String, FavoriteItem>(mMaxItemCount);
			mItemArray = new Vector<FavoriteItem>(mMaxItemCount);
			mTablelock = new Object();
			// Runs after the collections and lock exist, because loadTables fills them.
			mSingleton.loadTables();
		}
	}
	
	public synchronized static FavoritesManager getInstance() {
		if (mSingleton == null) {
			init();
		}
		return mSingleton;
	}
	
	public static void exit() {
		if (mSingleton != null) {
			// Saves before the fields are nulled, since saveTables reads mItemArray and locks
			// mTablelock.
			mSingleton.saveTables();
			
			mIndexTable = null;
			mItemArray = null;
			mTablelock = null;
			mSingleton = null;
		}
	}
	
	/**
	 * Returns null when the list is empty or nothing matches. Otherwise it joins the content of
	 * every match in list order and wraps it in one div element; for example, items 'a' and 'b'
	 * give '<div>ab</div>'. The bytes use the platform default charset.
	 */
	public InputStream get(String category) {
		String content = "";
		synchronized (mTablelock) {
			int count = mItemArray.size();
			if (count == 0) {
				return null;
			}
			
			final boolean hitAll = matchAll(category);
			for (int i = 0; i < count; ++i) {
				FavoriteItem fitem = mItemArray.elementAt(i);
				if (hitAll || match(fitem.getCategory(), category)) {
					content += fitem.getContent();
				}
			}
		}
		
		ByteArrayInputStream ret = null;
		if (content != null && content.length() > 0) {
			content = "<div>" + content + "</div>";
			ret = new ByteArrayInputStream(content.getBytes());
		}
		return ret;
	}
	
	public boolean add(String id, String category, String content) {
		FavoriteItem fitem = new FavoriteItem();
		// Returns false without touching the tables when the item rejects its fields.
		if (!fitem.init(id, category, content)) {
			return false;
		}
		
		synchronized (mTablelock) {
			String tempID = fitem.getID();
			// Drops any existing item with the same ID first, so re-adding an ID moves it to the
			// front instead of duplicating it.
			remove(tempID);

			int count = mItemArray.size();
			// With 100 items already stored, the last (oldest) element is evicted so the list
			// stays at the cap after the insert.
			if (count >= mMaxItemCount) {
				FavoriteItem oldItem = mItemArray.lastElement();
				mItemArray.removeElement(oldItem);
				if (oldItem != null) {
					tempID = oldItem.getID();
					if (tempID != null && tempID.length() > 0) {
						mIndexTable.remove(tempID);
					}
				}

				if (L.DEBUG) {
					L.d(mTag, "removed " + oldItem);
				}
			}
			mItemArray.add(0, fitem); //add to first

			tempID = fitem.getID();
			if (tempID != null && tempID.length() > 0) {
				mIndexTable.put(tempID, fitem);
			}
		}
		
		if (L.DEBUG) {
			L.d(mTag, "added " + fitem);
		}
		return true;
	}
	
	public boolean remove(String id) {
		if (id == null || id.length() <= 0) {
			return false;
		}
		
		FavoriteItem fitem;
		synchronized (mTablelock) {
			fitem = mIndexTable.get(id);
			if (fitem != null) {
				mItemArray.removeElement(fitem);
				mIndexTable.remove(id);
			} else {
				if (L.DEBUG) {
					L.d(mTag, "failed to remove " + id + ", not found");
				}
				return false;
			}
		}
		
		if (L.DEBUG) {
			L.d(mTag, "removed " + fitem);
		}
		return true;
	}
	
	public boolean clear(String category) { //category could be null
		synchronized (mTablelock) {
			int count = mItemArray.size();
			if (count == 0) {
				return true;
			}
			
			// A null, 'all' or '*' category empties both collections at once.
			boolean hitAll = matchAll(category);
			if (hitAll) {
				mItemArray.clear();
				mIndexTable.clear();
			} else {
				int i = 0;
				// After a removal the next item shifts into slot i, so i stays put and count
				// shrinks. For example, removing slot 2 of 5 means slot 2 is checked again with
				// count 4.
				while (i < count) {
					FavoriteItem fitem = mItemArray.elementAt(i);
					if (match(fitem.getCategory(), category)) {
						mItemArray.removeElement(fitem);
						
						String fid = fitem.getID();
						if (fid != null && fid.length() > 0) {
							mIndexTable.remove(fid);
						}
						
						count--;
						continue;
					}
					i++;
				}
			}
		}
		return true;
	}
	
	/**
	 * True for null, or for 'all' or '*' ignoring case.
	 */
	private boolean matchAll(String target) {
		boolean ret = false;
		if (target == null) {
			ret = true;
		} else {
			String s = target.toLowerCase();
			if (s.equals("all") || s.equals("*")) {
				ret = true;
			}
		}
		return ret;
	}
	
	/**
	 * A null category matches only a null target; otherwise the match is exact and case-sensitive.
	 */
	private boolean match(String category, String target) {
		boolean ret = false;
		if (category == null) {
			if (target == null) {
				ret = true;
			}
		} else {
			if (category.equals(target)) {
				ret = true;
			}
		}
		return ret;
	}
	
	private boolean loadTables() {
		boolean ret = true;

		byte[] data = loadFile(5);
		if (data == null) {
			if (L.WARN) {
				L.w(mTag, "failed to load tables");
			}
			return false;
		}

		ByteArrayInputStream input = null;
		DataInputStream dataInput = null;
		try {
			input = new ByteArrayInputStream(data);
			dataInput = new DataInputStream(input);

			// Record layout: item count, then each item as FavoriteItem writes it, then the
			// four-byte marker. verifyData has already checked the marker, and it is not read
			// here.
			int count = dataInput.readInt();

			if (L.DEBUG) {
				L.d(mTag, "start parsing data table, including " + count + " units");
			}

			for (int i = 0; i < count; ++i) {
				FavoriteItem fitem = new FavoriteItem();
				// Items that fail to parse are skipped and not indexed.
				if (fitem.load(dataInput)) {
					mIndexTable.put(fitem.getID(), fitem);
					mItemArray.addElement(fitem);
					if (L.DEBUG) {
						L.d(mTag, "parsed [" + i + "] " + fitem);
					}
				} else {
					if (L.WARN) {
						L.w(mTag, "failed to parse [" + i + "] " + fitem);
					}
				}
			}

		} catch (Exception e) {
			if (L.ERROR) {
				L.e(mTag, "exception in loading data table", e);
			}

			// Any exception discards everything parsed so far, so a partly read record never stays
			// loaded.
			mIndexTable.clear();
			mItemArray.removeAllElements();

			ret = false;
		}
		finally {
			if (dataInput != null) {
				try { dataInput.close(); } catch (Exception e) {}
			}
			if (input != null) {
				try { input.close(); } catch (Exception e) {}
			}
		}

		return ret;
	}

	private byte[] loadFile(int index) {
		byte[] data = RMSManager.get(index);
		if (!verifyData(data)) {
			if (L.DEBUG) {
				L.d(mTag, "found invalid TABLE DATA in loading");
			}
			data = null;
		}
		return data;
	}

	private boolean verifyData(byte[] data) {
		boolean ret = false;

		// Reads the last four bytes as a big-endian int, the order DataOutputStream.writeInt uses;
		// for example, trailing bytes 00 00 01 02 give 0x0102. Data shorter than four bytes fails.
		if (data != null && data.length >= 4) {
			int value = 0;
			int base = data.length - 4;
			for (int i = 0; i < 4; ++i) {
				value <<= 8;
				value |= (data[base + i] & 0xff);
			}
			if (value == IDENTIFICATION) {
				ret = true;
			}
		}

		return ret;
	}
	
	private boolean saveTables() {
		boolean ret = true;
		ByteArrayOutputStream output = null;
		DataOutputStream dataOutput = null;

		if (L.DEBUG) {
			L.d(mTag, "save table, including " + mItemArray.size() + " units");
		}

		try {
			output = new ByteArrayOutputStream();
			dataOutput = new DataOutputStream(output);

			// Writes the count and the items under the lock so the count matches the items
			// written.
			synchronized (mTablelock) {
				final int count = mItemArray.size();

				dataOutput.writeInt(count);

				for (int i = 0; i < count; ++i) {
					FavoriteItem fitem = mItemArray.elementAt(i);

					if (fitem.save(dataOutput)) {
						if (L.DEBUG) {
							L.d(mTag, "saved [" + i + "] " + fitem);
						}
					} else {
						if (L.WARN) {
							L.w(mTag, "failed to save [" + i + "] " + fitem);
						}
					}
				}
			}
			
			// The marker goes last so verifyData can find it at the end of the record.
			dataOutput.writeInt(IDENTIFICATION);

			byte[] bs = output.toByteArray();
			// Stores the bytes, then asks RMSManager to persist that slot.
			RMSManager.set(RMSManager.INDEX_FAVORITES, bs);
			RMSManager.save(RMSManager.INDEX_FAVORITES);
			if (L.DEBUG) {
				L.d(mTag, "write table to file system, size = " + bs.length);
			}

		} catch (Exception e) {
			if (L.ERROR) {
				L.e(mTag, "exception in saving table", e);
			}
			ret = false;
		}
		finally {
			if (dataOutput != null) {
				try { dataOutput.close(); } catch (Exception e) {}
			}
			if (output != null) {
				try { output.close(); } catch (Exception e) {}
			}
		}

		return ret;
	}
}
