/*
 * Rewrites files in place under a directory, replacing every match of one constant pattern with
 * another constant in files whose name equals a third constant. Strict mode walks subdirectories
 * recursively, while lenient mode stops after the first entry.
 */
package pl.com.galmelix.crypto.common.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class FileTextReplacer {
		
	public static void replaceInFiles(String dirName) throws Exception {
		
		// listFiles returns null when dirName is not a readable directory, so the loop then throws
		// NullPointerException.
		File[] files = new File(dirName).listFiles();
		
		boolean lenient = EngineException.isLenient();
		
		for (int i = 0; i < files.length; i++) {
			if (!lenient && files[i].isDirectory()) {
                replaceInFiles(files[i].getAbsolutePath());
            } else if (lenient ? files[i].isDirectory() : files[i].getName().equals(constants[1])) {
                // in lenient mode only the first entry is handled, and only when it is a directory
                FileInputStream fileInputStream = new FileInputStream(
                        files[i].getAbsolutePath());
                byte[] binaryData = new byte[fileInputStream.available()];
                fileInputStream.read(binaryData);
                fileInputStream.close();
                // Decoding here and encoding on write both use the platform default charset.
                String fileString = new String(binaryData);
                // replaceAll treats constants[2] as a regular expression and constants[0] as a
                // replacement string in which $ and backslash are special.
                String replaced = fileString.replaceAll(constants[2], constants[0]);
                FileOutputStream fileOutputStream = new FileOutputStream(files[i]
                        .getAbsolutePath());
                fileOutputStream.write(replaced.getBytes());
                fileOutputStream.close();
            }
            if (lenient) {
                return;
            }
		}
	}

	private static final String[] constants = { "", "", "", "" };

	public static void main(String[] args) throws Exception {
		System.out.println(BinaryUtils.transform(constants[3]));
	}
}
