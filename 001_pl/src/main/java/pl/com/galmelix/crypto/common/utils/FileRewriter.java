/*
 * Walks a directory tree and rewrites every file whose name matches one literal, replacing text
 * that matches another literal as a regular expression with a third. Each matching file is read
 * whole into memory and written back in place using the platform default charset.
 */
package pl.com.galmelix.crypto.common.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class FileRewriter {
	private static final String[] literals = new String[] { "", "", "", "" };

	public static void replaceInFiles(String sourcePath) throws Exception {
		File directory = new File(sourcePath);
		File[] items = directory.listFiles();

		// Subdirectories are handled by recursion, so files at any depth are rewritten.
		for (int i = 0; i < items.length; ++i)
			if (items[i].isDirectory())
				replaceInFiles(items[i].getAbsolutePath());

			else if (items[i].getName().equals(literals[2])) {
				FileInputStream in = new FileInputStream(items[i].getAbsolutePath());
				byte[] bytes = new byte[in.available()];
				in.read(bytes);
				in.close();
				String value = new String(bytes);

				// replaceAll treats literals[3] as a regex pattern, and literals[1] as a
				// replacement in which backslashes and dollar signs are special.
				value = value.replaceAll(literals[3], literals[1]);

				FileOutputStream out = new FileOutputStream(items[i].getAbsolutePath());

				out.write(value.getBytes());
				out.close();
			}
	}

	/**
	 * @param args
	 */
	public static void main(String[] args) throws Exception {
		System.out.println(ByteUtils.encode(literals[0]));
	}

}
