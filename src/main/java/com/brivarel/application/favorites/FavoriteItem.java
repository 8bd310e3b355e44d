/*
 * Holds one favorite entry (ID, category and content) and its binary form. generateSaveInfo writes
 * the three fields as modified UTF-8 strings into mSaveInfo, save copies those bytes to a stream,
 * and load reads the same three strings back in the same order. The setters do not rebuild
 * mSaveInfo, so generateSaveInfo must run after them for save to write the new values.
 */
package com.brivarel.application.favorites;

import com.brivarel.util.L;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public class FavoriteItem {
	private static final String mTag = "FavoriteItem";
	private String mID;
	private String mContent;
	private String mCategory;

	private byte[] mSaveInfo;

	/**
	 * Content is required. A null ID or category is stored as an empty string by generateSaveInfo.
	 */
	public boolean init(String ID, String category, String content) {
		if (content == null) {
			return false;
		}

		mID = ID;
		mContent = content;
		mCategory = category;
		generateSaveInfo();

		return true;
	}

	public String getID() {
		return mID;
	}

	public void setID(String ID) {
		mID = ID;
	}

	public String getContent() {
		return mContent;
	}

	public void setContent(String content) {
		mContent = content;
	}

	public String getCategory() {
		return mCategory;
	}

	public void setCategory(String category) {
		mCategory = category;
	}

	public boolean load(DataInputStream dis) {
		try {
			mID = dis.readUTF();
			mContent = dis.readUTF();
			mCategory = dis.readUTF();

			generateSaveInfo();
		} catch (Exception e) {
			if (L.WARN) {
				L.w(mTag, "failed to load data" + e.toString());
			}
			return false;
		}

		return true;
	}

	public boolean save(DataOutputStream dos) {
		// With no serialized bytes nothing is written, and the call still reports success.
		if (mSaveInfo != null) {
			try {
				dos.write(mSaveInfo, 0, mSaveInfo.length);
			} catch (Exception e) {
				if (L.ERROR) {
					L.e(mTag, "failed to save data", e);
				}
				return false;
			}
		}

		return true;
	}

	public void generateSaveInfo() {
		ByteArrayOutputStream baos = null;
		DataOutputStream dos = null;

		// Without content no bytes are built, and mSaveInfo keeps its previous value.
		if (mContent != null) {
			try {
				baos = new ByteArrayOutputStream();
				dos = new DataOutputStream(baos);

				final String EMPTY_STRING = "";

				if (mID == null) {
					mID = EMPTY_STRING;
				}
				dos.writeUTF(mID);
				dos.writeUTF(mContent);
				if (mCategory == null) {
					mCategory = EMPTY_STRING;
				}
				dos.writeUTF(mCategory);

				mSaveInfo = baos.toByteArray();
			} catch (Exception e) {
				if (L.ERROR) {
					L.e(mTag, "failed to generate SAVE INFO", e);
				}

				mSaveInfo = null;
			} finally {
				if (dos != null) {
					try {
						dos.close();
					} catch (Exception e) {
					}
				}

				if (baos != null) {
					try {
						baos.close();
					} catch (Exception e) {
					}
				}
			}
		}
	}

	@Override
	public String toString() {
		final String divider = ", ";
		return "FavoriteItem: ID = " + mID + divider + "Category = " + mCategory + divider + "Content = " + mContent;
	}
}
