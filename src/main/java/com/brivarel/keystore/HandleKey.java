/*
 * Produces a fixed key string, assembling it on the first call and returning the cached string on
 * every later call. It fills a 20-entry byte table with digit and lowercase letter codes, turns a
 * short digit sequence into hex digits, and then goes through several groups of steps. In each
 * group it appends characters picked from the table to a buffer, copies the buffer onto the result
 * and trims the result's tail. Finally it cuts ranges out of the result, with offsets computed
 * from a ten-digit index string.
 */
package com.brivarel.keystore;

/**
 * Builds and caches the page key.
 */
public class HandleKey {

	/**
	 * Cache, null until the first getPageKey. There is no locking, so two first calls at once may
	 * both build the key, but every input is constant and both calls produce the same string.
	 */
	private static String mPageKey = null;

	public static String getPageKey() {
		if (mPageKey != null) {
			return mPageKey;
		}

		// buf is never cleared after its first reset, so each later group copies all of the
		// buffer's earlier content onto result again before the tail is trimmed.
		StringBuffer result = new StringBuffer();
		StringBuffer buf = new StringBuffer();
		StringBuffer indexId = new StringBuffer();

		// '0'..'9' followed by 'a'..'j'
		byte str[] = new byte[20];
		for (int i = 0; i < 10; i++)
			str[i] = (byte) (0x30 + i);
		for (int i = 0; i < 10; i++)
			str[i + 10] = (byte) (97 + i);
		// indexId is used only for its length of ten and for single digits read with substring in
		// the deletes at the end.
		for (int i = 0; i < 10; i++)
			indexId.append(i);

		int len = 2;
		for (int i = 0; i < len; i++)
			buf.append(i);
		buf.insert(0, 3);
		buf.insert(2, 2);

		// Runs once for each of the four characters buf holds after the two inserts. Each digit is
		// multiplied by four through the left shift, and the product is appended as lowercase hex.
		for (int i = 0; i < len << 1; i++) {
			int m = Integer.parseInt("" + buf.charAt(i)) << 2;
			result.append(Integer.toHexString(m));
		}

		buf.delete(0, buf.length());
		buf.append((char) str[str.length / 2 + 1]);
		buf.append((char) str[(str.length >> 1) / 2]);
		buf.append((char) str[str.length / 2 - 1]);
		buf.append((char) str[0]);
		buf.append((char) str[(str.length >> 1) + 7]);
		buf.append((char) str[(str.length >> 1) - 7]);
		result.append(buf.toString());
		// Every group ends by removing a few characters from the result's tail, so only part of
		// what buf adds in that group survives.
		result.delete(result.length() - 2, result.length());

		buf.append((char) str[(str.length >> 1) + 5]);
		buf.append((char) str[(str.length >> 1) + 3]);
		buf.append((char) str[(str.length >> 1) - 4]);
		buf.append((char) str[5]);
		buf.append((char) str[7]);
		buf.append((char) str[(str.length >> 1) - 4]);
		buf.append((char) str[(str.length >> 1) - 8]);
		result.append(buf.toString());
		result.delete(result.length() - 3, result.length());

		buf.append((char) str[str.length >> 1]);
		buf.append((char) str[0]);
		buf.append((char) str[1]);
		buf.append((char) str[str.length >> 1]);
		buf.append((char) str[3]);
		buf.append((char) str[(str.length >> 1) + 4]);
		// appended as a number, not as a character
		buf.append((char) str[str.length >> 1] - 3);
		result.append(buf.toString());
		result.delete(result.length() - 3, result.length());

		buf.append((char) str[8]);
		buf.append((char) str[8]);
		buf.append((char) str[1]);
		buf.append((char) str[(str.length >> 1) + 3]);
		buf.append((char) str[1]);
		buf.append((char) str[5]);
		buf.append((char) str[(str.length >> 1) + 4]);
		buf.append((char) str[0]);
		buf.append((char) str[(str.length >> 1) + 3]);
		result.append(buf.toString());
		result.delete(result.length() - 2, result.length());

		buf.append((char) str[9]);
		buf.append((char) str[8]);
		buf.append((char) str[4]);
		buf.append((char) str[3]);
		buf.append((char) str[5]);
		buf.append((char) str[14]);
		result.append(buf.toString());
		result.delete(result.length() - 1, result.length());

		buf.append((char) str[0]);
		buf.append((char) str[(str.length >> 1) + 2]);
		buf.append((char) str[8]);
		buf.append((char) str[3]);
		buf.append((char) str[16]);
		buf.append((char) str[(str.length >> 1) + 1]);
		buf.append((char) str[14]);
		buf.append((char) str[18]);
		result.append(buf.toString());
		result.delete(result.length() - 4, result.length());

		// The deletes run in sequence, and each one shifts the positions the later ones see.
		// Changing or reordering any range changes the key, and a start beyond the current length
		// makes StringBuffer.delete throw StringIndexOutOfBoundsException.
		result.delete(Integer.parseInt(indexId.toString().substring(8, 9)),
				indexId.length() + 4);
		result.delete(((indexId.length() >> 1) + 1) << 1,
				(indexId.length() >> 1) * 5);
		result.delete(Integer.parseInt(indexId.toString().substring(2, 3)) << 3,
				(indexId.length() << 2) - 2);
		result.delete((indexId.length() >> 1) * 5 - 2,
				(indexId.length() << 2) - 2);
		result.delete((indexId.length() >> 1) * 5 - 2,
				(indexId.length() << 2) - 2);
		result.delete((indexId.length() >> 1) * 5 + 3,
				Integer.parseInt(indexId.toString().substring(2, 3)) << 5);

		mPageKey = result.toString();
		return mPageKey;
	}

}
