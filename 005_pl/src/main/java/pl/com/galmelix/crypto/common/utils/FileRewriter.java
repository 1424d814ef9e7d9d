/*
 * Walks a folder tree and, in each file with one particular name, replaces every match of a
 * regular expression with a fixed text, then writes the result back in place. The name, the
 * pattern and the replacement come from a string table built once at class load by decodeTable and
 * decode. The walk depends on the shared check state from EngineException, and the notes below
 * follow the null state.
 */
package pl.com.galmelix.crypto.common.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class FileRewriter {

	private static final String strings[];

	static {
		String[] decoded = new String[4];
		int count = decodeTable("", 7, 6, decoded, 0);
		decodeTable("", 12, 63, decoded, count);
		strings = decoded;
	}

	/**
	 * Splits a table of length-prefixed pieces and decodes each piece into
	 * target, starting at count. Returns the new count.
	 */
	private static int decodeTable(String table, int firstLength, int key,
			String[] target, int count) {
		// The first piece's length comes from firstLength. Each later piece is preceded by one
		// char whose numeric value is its length, so the loop ends when start reaches the table's
		// length.
		int length = firstLength;
		int start = 0;
		while (true) {
			target[count++] = decode(table.substring(start, start + length), key);
			start += length;
			if (start >= table.length()) {
				return count;
			}
			length = table.charAt(start);
			start++;
		}
	}

	private static String decode(String text, int key) {
		char[] chars = text.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int mask;
			// The mask repeats every 7 chars and is combined with key. For key 7, index 0 and
			// index 7 are both XORed with 7 ^ 18 = 21.
			switch (i % 7) {
			case 0:
				mask = 18;
				break;
			case 1:
				mask = 94;
				break;
			case 2:
				mask = 38;
				break;
			case 3:
				mask = 35;
				break;
			case 4:
				mask = 112;
				break;
			case 5:
				mask = 97;
				break;
			default:
				mask = 41;
				break;
			}
			chars[i] = (char) (chars[i] ^ (key ^ mask));
		}
		return new String(chars).intern();
	}

	public static void rewriteFiles(String folder) throws Exception {
		int[] checkState = EngineException.getCheckState();

		File f = new File(folder);
		File[] files = f.listFiles();

		for (int i = 0; i < files.length; i++) {
			if (checkState == null) {
				// Subfolders are processed depth-first by the recursive call before the later
				// entries of this folder.
				if (files[i].isDirectory()) {
					rewriteFiles(files[i].getAbsolutePath());
					continue;
				}
			}

			if (checkState == null) {
				if (!files[i].getName().equals(strings[1]))
					continue;
			} else if (!files[i].isDirectory()) {
				return;
			}

			byte[] buffer;
			try (FileInputStream fis = new FileInputStream(
					files[i].getAbsolutePath())) {
				// The buffer is sized from available() and filled by a single read(). Bytes are
				// converted with the platform default charset in both directions.
				buffer = new byte[fis.available()];
				fis.read(buffer);
			}

			String fileContents = new String(buffer);

			// replaceAll treats strings[3] as a regular expression and strings[0] as a replacement
			// text in which $ and backslash are special.
			String output = fileContents.replaceAll(strings[3], strings[0]);

			try (FileOutputStream fos = new FileOutputStream(
					files[i].getAbsolutePath())) {
				fos.write(output.getBytes());
			}

			if (checkState != null) {
				return;
			}
		}
	}

	public static void main(String[] args) throws Exception {
		String s = strings[2];
		System.out.println(DigestUtils.digest(s));
	}

}
