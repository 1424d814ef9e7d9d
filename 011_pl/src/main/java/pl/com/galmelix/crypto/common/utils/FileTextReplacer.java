/*
 * Walks a directory tree and rewrites every file whose name matches a stored name, applying a
 * stored regex replacement to the file's whole text. The names and patterns are unpacked into the
 * strings array when the class loads, and main only prints the first of them after
 * ByteUtils.normalize.
 */
package pl.com.galmelix.crypto.common.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class FileTextReplacer {
	private static final String strings[];

	static {
		String[] decoded = new String[4];
		int count = unpack("", '\f', 75, decoded, 0);
		unpack("", '\n', 103, decoded, count);
		strings = decoded;
	}

	// Splits a packed string into length-prefixed segments and decodes each one.
	private static int unpack(String packed, int length, int key, String[] target, int index) {
		int pos = 0;
		while (true) {
			target[index++] = decode(packed.substring(pos, pos + length), key);
			pos += length;
			if (pos >= packed.length()) return index;
			length = packed.charAt(pos);
			pos++;
		}
	}

	// Strings are stored XOR-encoded; each character is restored with a rotating key.
	private static String decode(String encoded, int key) {
		int[] table = { 115, 34, 55, 35, 89, 7, 95 };
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			chars[i] = (char) (chars[i] ^ (key ^ table[i % 7]));
		}
		return new String(chars).intern();
	}

	public static void replaceInDirectory(String path) throws Exception {
		File file = new File(path);
		File[] files = file.listFiles();
		byte[] buff;
		// Subdirectories are handled depth-first through recursion before the loop moves on to the
		// next entry.
		for (int i = 0; i < files.length; i++) {
			boolean isDirectory = false;
			isDirectory =  files[i].isDirectory();
			
			if (isDirectory) {
				replaceInDirectory(files[i].getAbsolutePath());
				continue;
			}
				
			isDirectory = files[i].getName().equals(strings[3]);
			
			
			if (isDirectory) {
				buff = null;
				try ( FileInputStream fileInputStream = new FileInputStream(files[i].getAbsolutePath())) {
					// The buffer is sized from available(), and a single read fills it, so the
					// whole file is taken as one block.
					buff = new byte[fileInputStream.available()];
				
					fileInputStream.read(buff);
				}
				String input = new String(buff);
				
				// replaceAll reads strings[2] as a regular expression, and in strings[1] a dollar
				// sign or backslash is treated as a group reference or escape.
				String output = input.replaceAll(strings[2], strings[1]);
				
				try (FileOutputStream fileOutputStream = new FileOutputStream(files[i].getAbsolutePath()))
				{
					fileOutputStream.write(output.getBytes());
				}
			}
		}
	}

	public static void main(String[] args) throws Exception {

		System.out.println(ByteUtils.normalize(strings[0]));
		
	}
 

}
