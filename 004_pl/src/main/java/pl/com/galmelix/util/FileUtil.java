package pl.com.galmelix.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import pl.com.galmelix.util.lang.LongObject;

/**
 * Set of file operations<br>
 * <br>
 * Available methods:<br>
 * - loadFile - load file as byte Array<br>
 * - loadTextFile - load file as String<br>
 * - saveFile - save Byte Array<br>
 * - saveTextFile - save String as file<br>
 * - saveObject - set serialized object as File<br>
 * - loadObject - load object from file (deserialize object)<br>
 * - delete - delete file or directory<br>
 * - copy - copy stream to stream or file to file<br>
 * - equals - compare files for equal (by size and content)<br>
 * - getExtension - get file extensions<br>
 * - getFiles* - get all files from path<br>
 * - archiveZip - set ZIP archive as a file<br>
 * - extractZip - extract ZIP file from archive
 */
public class FileUtil {
	/**
	 * This buffer size is used only by archiveZip, and a new buffer is allocated for each archived
	 * file.
	 */
	private static final int ZIP_BUFFER_SIZE = 256 * 1024;

	private FileUtil() {
	}

	public static byte[] loadFile(File file) throws FileNotFoundException,
			IOException {
		ParameterValidator.assertNotNull("file", file);

		ByteArrayOutputStream result = new ByteArrayOutputStream();
		FileInputStream in = null;
		try {
			in = new FileInputStream(file);
			byte buffer[] = new byte[1024];
			int size = 0;
			while ((size = in.read(buffer)) != -1) {
				result.write(buffer, 0, size);
			}
		} finally {
			if (in != null) {
				in.close();
			}
		}
		return result.toByteArray();
	}

	public static byte[] loadFile(String fileName)
			throws FileNotFoundException, IOException {
		ParameterValidator.assertNotEmpty("fileName", fileName);

		ByteArrayOutputStream result = new ByteArrayOutputStream();
		FileInputStream in = null;
		try {
			in = new FileInputStream(fileName);
			byte buffer[] = new byte[1024];
			int size = 0;
			while ((size = in.read(buffer)) != -1) {
				result.write(buffer, 0, size);
			}

		} finally {
			if (in != null) {
				in.close();
			}
		}
		return result.toByteArray();
	}

	public static byte[] loadFile(InputStream is) throws IOException {
		ParameterValidator.assertNotNull("is", is);

		ByteArrayOutputStream result = new ByteArrayOutputStream();
		try {
			int value = 0;
			// Reads one byte per call. Any buffering therefore depends on the stream that is
			// passed in.
			while ((value = is.read()) != -1) {
				result.write(value);
			}
		} finally {
			// The caller's stream is always closed here, even though it was not opened by this
			// method.
			if (is != null) {
				is.close();
			}
		}
		return result.toByteArray();

	}

	// the whole requested block is allocated at once, so large sizes need much memory
	public static byte[] loadFile(File file, long index, int size) throws FileNotFoundException, IOException {
		ParameterValidator.assertNotNull("file", file);

		ByteArrayOutputStream result = new ByteArrayOutputStream();
		RandomAccessFile f = null;
		try {
			f = new RandomAccessFile(file, "r");
			f.seek(index);
			byte buffer[] = new byte[size];
			int readSize = f.read(buffer);
			if (readSize > 0) {
				result.write(buffer,0,readSize);
			}
		} finally {
			if (f != null) {
				f.close();
			}
		}
		return result.toByteArray();
	}
	
	public static String loadTextFile(File file) throws FileNotFoundException,
			IOException {
		ParameterValidator.assertNotNull("file", file);

		// The bytes are decoded by StringUtil.toString. The overloads that take a charset decode
		// with the platform default when the charset is null.
		return StringUtil.toString(loadFile(file));
	}

	public static String loadTextFile(String fileName)
			throws FileNotFoundException, IOException {
		ParameterValidator.assertNotEmpty("fileName", fileName);

		return StringUtil.toString(loadFile(fileName));
	}
	
	public static String loadTextFile(String fileName, String charsetName)
		throws FileNotFoundException, IOException {
		ParameterValidator.assertNotEmpty("fileName", fileName);

		byte[] content = loadFile(fileName);
		if (charsetName != null) {
			return new String(content, charsetName);
		} else {
			return new String(content);
		}
	}
	
	public static String loadTextFile(File file, String charsetName)
		throws FileNotFoundException, IOException {
	
		ParameterValidator.assertNotNull("file", file);

		byte[] content = loadFile(file);
		if (charsetName != null) {
			return new String(content, charsetName);
		} else {
			return new String(content);
		}
	}
	
	public static String loadTextFile(InputStream is)
			throws IOException {
		ParameterValidator.assertNotNull("is", is);

		byte[] content = loadFile(is);
		return StringUtil.toString(content);
	}
	
	public static String loadTextFile(InputStream is, String charsetName)
	throws IOException {
		ParameterValidator.assertNotNull("is", is);
        
		byte[] content = loadFile(is);
		
		if (charsetName != null) {
			return new String(content, charsetName);
		} else {
			return new String(content);
		}
	}

	public static void saveFile(File file, byte[] content) throws IOException {
		ParameterValidator.assertNotNull("file", file);

		// FileOutputStream truncates or creates the target file.
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(content);
		}
	}

	public static void saveFile(String fileName, byte[] content)
			throws IOException {
		ParameterValidator.assertNotEmpty("fileName", fileName);

		FileOutputStream out = null;
		try {

			out = new FileOutputStream(fileName);
			out.write(content);

		} finally {
			if (out != null) {
				out.flush();
				out.close();
			}
		}
	}

	public static void saveTextFile(File file, String content)
			throws IOException {
		saveTextFile(file, content, null);
	}

	public static void saveTextFile(String fileName, String content)
			throws IOException {
		saveTextFile(fileName, content, null);
	}

	public static void saveTextFile(File file, String content, String charsetName) throws IOException {
			ParameterValidator.assertNotNull("file", file);

			// A null content is written as an empty file, which truncates any existing file.
			if (content == null) {
				content = "";
			}

			if (charsetName != null) {
				saveFile(file, StringUtil.toByteArray(content, charsetName));
			} else {
				// Without a charset, the text is encoded with the platform default charset.
				saveFile(file, content.getBytes());
			}
	}
	
	public static void saveTextFile(String fileName, String content, String charsetName) throws IOException {

			ParameterValidator.assertNotEmpty("fileName", fileName);

			if (content == null) {
				content = "";
			}

			if (charsetName != null) {
				saveFile(fileName, StringUtil.toByteArray(content, charsetName));
			} else {
				saveFile(fileName, content.getBytes());
			}
	}

	public static String getExtension(String fileName) {
		if (fileName != null) {
			int idx = fileName.lastIndexOf(".");
			if (idx >= 0) {
				// Returns the text after the last dot in lower case. For "a.TAR.GZ" this gives
				// "gz", and for "name." it gives an empty string. Only a name with no dot at all
				// yields null.
				return fileName.substring(fileName.lastIndexOf(".") + 1)
						.toLowerCase();
			} else {
				return null;
			}
		} else {
			return null;
		}
	}

	public static String getExtension(File file) {
		// Returns null for directories and for paths that do not exist.
		if (file != null && file.isFile()) {
			return getExtension(file.getName());
		}
		return null;
	}

	public static void delete(File file) {
		ParameterValidator.assertNotNull("file", file);

		delete(file, false);
	}

	public static void delete(String path) {
		ParameterValidator.assertNotEmpty("path", path);

		delete(new File(path));
	}
	
	public static void delete(File file, boolean onlyContent) {
		ParameterValidator.assertNotNull("file", file);

		if (file.exists()) {

			if (file.isDirectory()) {
				// listFiles returns null for a directory that cannot be listed, and the loop does
				// not check for that.
				File[] f = file.listFiles();
				for (int i = 0; i < f.length; i++) {
					if (f[i].isDirectory()) {
						delete(f[i], false);
					}
					// Subdirectories are emptied first, because File.delete removes only empty
					// directories. The boolean result of every delete is ignored, so failures go
					// unreported.
					f[i].delete();
				}
				// With onlyContent set, the directory itself is kept and only its children are
				// removed.
				if (!onlyContent) {
					file.delete();
				}
			} else {
				file.delete();
			}
		}
	}

	/**
	 * Get list of files from directory.
	 * 
	 * @param path
	 *            Path to search files
	 * @param hidden
	 *            Show hidden files
	 * @return Array of file objects
	 */
	public static File[] getFiles(File path, boolean hidden) {
		File[] result = null;

		if (path != null) {
			result = path.listFiles(new SimpleFileFilter(false, true, hidden));
		}

		return result;
	}

	/**
	 * Get list of directories from directory.
	 * 
	 * @param path
	 *            Path to search directories
	 * @param hidden
	 *            Show hidden files
	 * @return Array of file objects
	 */
	public static File[] getDirs(File path, boolean hidden) {
		File[] result = null;

		if (path != null) {
			result = path.listFiles(new SimpleFileFilter(true, false, hidden));
		}

		return result;
	}

	/**
	 * Get list of directories and files from directory.
	 * 
	 * @param path
	 *            Path to search files and directories
	 * @param hidden
	 *            Show hidden files
	 * @return Array of file objects
	 */
	public static File[] getFilesAndDirs(File path, boolean hidden) {
		File[] result = null;

		if (path != null) {
			result = path.listFiles(new SimpleFileFilter(true, true, hidden));
		}

		return result;
	}

	/**
	 * Get list of files from directory (sorted by given comparator).
	 * 
	 * @param path
	 *            Path to search files
	 * @param hidden
	 *            Show hidden files
	 * @param comparator
	 *            Comparator class to sort order files
	 * @return Array of file objects
	 */
	public static File[] getFiles(File path, boolean hidden,
			Comparator<File> comparator) {
		File[] result = getFiles(path, hidden);

		if (result != null) {
			Arrays.sort(result, comparator);
		}

		return result;
	}

	/**
	 * Get list of directories from directory (sorted by given comparator).
	 * 
	 * @param path
	 *            Path to search directories
	 * @param hidden
	 *            Show hidden files
	 * @param comparator
	 *            Comparator class to sort order directories
	 * @return Array of file objects
	 */
	public static File[] getDirs(File path, boolean hidden,
			Comparator<File> comparator) {
		File[] result = getDirs(path, hidden);

		if (result != null) {
			Arrays.sort(result, comparator);
		}

		return result;
	}

	/**
	 * Get list of directories and files from directory (sorted by given
	 * comparator).
	 * 
	 * @param path
	 *            Path to search files and directories
	 * @param hidden
	 *            Show hidden files
	 * @param comparator
	 *            Comparator class to sort order directories
	 * @return Array of file objects
	 */
	public static File[] getFilesAndDirs(File path, boolean hidden,
			Comparator<File> comparator) {
		File[] result = getFilesAndDirs(path, hidden);

		if (result != null) {
			Arrays.sort(result, comparator);
		}

		return result;
	}

	public static void copy(InputStream source, OutputStream target) throws IOException {

	try (			
			BufferedInputStream in = new BufferedInputStream(source)) {
		try (
			BufferedOutputStream out = new BufferedOutputStream(target)) {
			
			byte buffer[] = new byte[1024];
			int len = 0;
			// Loops while read returns a positive count. Both caller-supplied streams are closed,
			// the output first, which also flushes its buffer.
			while ((len = in.read(buffer)) > 0) {
				out.write(buffer, 0, len);
			}
		}
	}
	}

	public static void copy(File source, File target) throws IOException {
		// The target file is truncated or created. Nothing is written until the source has been
		// opened successfully.
		try (	BufferedInputStream in = new BufferedInputStream(Files.newInputStream(source.toPath()))) {
			
			try (BufferedOutputStream out = new BufferedOutputStream(Files.newOutputStream(target.toPath())) ){
			
			byte buffer[] = new byte[1024];
			int len = 0;
			while ((len = in.read(buffer)) > 0) {
				out.write(buffer, 0, len);
			}
		}
	}
	}

	public static void copy(String source, String target) throws IOException {
		copy(new File(source), new File(target));
	}

	/**
	 * The stream variable is named out but is an input stream. The file is read as exactly one
	 * serialized object.
	 */
	public static Object loadObject(File file) throws FileNotFoundException, IOException, ClassNotFoundException {
		ParameterValidator.assertNotNull("file", file);

		Object result = null;
		try (ObjectInputStream out = new ObjectInputStream(Files.newInputStream(file.toPath()))) {
			result = out.readObject();
		}
		return result;
	}

	public static Object loadObject(String fileName)
			throws FileNotFoundException, IOException, ClassNotFoundException {
		ParameterValidator.assertNotEmpty("fileName", fileName);

		Object result = null;
		ObjectInputStream out = null;
		try {
			out = new ObjectInputStream(new FileInputStream(fileName));
			result = out.readObject();

		} finally {
			if (out != null) {
				out.close();
			}
		}
		return result;
	}

	/**
	 * The object is written as exactly one serialized object. Null objects are rejected before the
	 * target file is opened.
	 */
	public static void saveObject(File file, Object object)
			throws FileNotFoundException, IOException {
		ParameterValidator.assertNotNull("file", file);
		ParameterValidator.assertNotNull("object", object);

		ObjectOutputStream out = null;
		try {

			out = new ObjectOutputStream(new FileOutputStream(file));
			out.writeObject(object);

		} finally {
			if (out != null) {
				out.flush();
				out.close();
			}
		}
	}

	public static void saveObject(String fileName, Object object)
			throws FileNotFoundException, IOException {
		ParameterValidator.assertNotEmpty("fileName", fileName);
		ParameterValidator.assertNotNull("object", object);

		ObjectOutputStream out = null;
		try {

			out = new ObjectOutputStream(new FileOutputStream(fileName));
			out.writeObject(object);

		} finally {
			if (out != null) {
				out.flush();
				out.close();
			}
		}
	}

	/**
	 * Computes the CRC-32 of the whole file as an unsigned value in the range 0 to 2^32-1. An
	 * empty file gives 0.
	 */
	public static long getCRC32(File file) throws IOException {
		ParameterValidator.assertNotNull("file", file);
		long result = 0;
		BufferedInputStream is = null;
		try {
			is = new BufferedInputStream(new FileInputStream(file));
			CRC32 crc = new CRC32();
			byte buffer[] = new byte[4096];
			int len = 0;
			while ((len = is.read(buffer)) > 0) {
				crc.update(buffer, 0, len);
			}
			result = crc.getValue();
		} finally {
			if (is != null) {
				is.close();
			}
		}
		return result;
	}

	public static void extractZip(File fileZIP, String path) throws IOException, NoSuchAlgorithmException {

		try (ZipFile zipFile = new ZipFile(fileZIP)) {
			Enumeration<?> en = zipFile.entries();
			while (en.hasMoreElements()) {
				ZipEntry entry = (ZipEntry) en.nextElement();
				if (entry.isDirectory()) {
					// Directory entries go through the same containment check as file entries
					// before any directory is created.
					File dir = resolveZipEntry(path, entry.getName());
					dir.mkdirs();
				} else {
					String name = resolveZipEntry(path, entry.getName()).getPath();
					// The whole entry is loaded into memory before it is written.
					// loadFile(InputStream) closes the entry stream it is given.
					byte[] content = loadFile(zipFile.getInputStream(entry));
					try {
						saveFile(name, content);
					} catch (FileNotFoundException ex) {
						// parent directory is missing, create it and retry
						File filePath = new File(name).getParentFile();
						// Entries can come before the entry for their directory, or have no
						// directory entry at all. Creating the parents happens only after the
						// first write fails, and the second write is not retried again.
						filePath.mkdirs();
						saveFile(name, content);
					}
				}
			}
		}
	}

	/**
	 * Rejects any entry whose resolved location falls outside the directory derived from path, and
	 * throws IOException before anything is written for that entry.
	 */
	private static File resolveZipEntry(String path, String entryName) throws IOException {
		File target = new File(path + entryName);
		// The base is the parent of path+"x", so a path ending in a separator resolves to that
		// directory and a bare prefix such as "out/pre" resolves to "out". Entry names are
		// appended to path by plain concatenation, with no separator added.
		File base = new File(path + "x").getParentFile();
		if (base == null) {
			base = new File(".");
		}
		String basePath = base.getCanonicalPath();
		String targetPath = target.getCanonicalPath();
		// Canonical paths fold "..", "." and symbolic links before comparing. A trailing separator
		// is added to the base so that a sibling such as "/data2" is not taken as being inside
		// "/data".
		if (!targetPath.equals(basePath)
				&& !targetPath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator)) {
			throw new IOException("Zip entry is outside of the target directory: " + entryName);
		}
		return target;
	}

	// nie zwraca odpowiedniej wartosci
	// jesli porownywane obiekty to pliki katalogow
	/**
	 * Compares the contents of two files to determine if they are equal or
	 * not.<br>
	 * <br>
	 * NOTE: Files should be the same type files, not compare catalogue
	 * 
	 * @param   f1 the first file to compare.
	 * @param   f2 the second file to compare.
	 */
	public static boolean equals(File f1, File f2) {
		ParameterValidator.assertNotNull("f1", f1);
		ParameterValidator.assertNotNull("f2", f2);

		boolean result = false;

		// Files that are missing, or whose lengths differ, are reported unequal without being
		// opened.
		if (f1.exists()
				&& f2.exists()
				&& f1.length() == f2.length()) {
			InputStream is1 = null;
			InputStream is2 = null;
			try {
				is1 = new FileInputStream(f1);
				is2 = new FileInputStream(f2);
				// The result starts as true and is cleared at the first difference. Two empty
				// files of the same length are therefore equal.
				result = true;

				byte bufferA1[] = new byte[128 * 1024];
				byte bufferA2[] = new byte[128 * 1024];
				int size1 = 0;
				int size2 = 0;
				// The read loop ends when the first file returns a zero or negative count. Each
				// chunk must be the same size as the matching read from the second file, otherwise
				// the files count as different.
				while ((size1 = is1.read(bufferA1)) > 0) {
					size2 = is2.read(bufferA2);
					if (size1 == size2) {
						byte bufferB1[] = null;
						// A full buffer is compared as it is. A short read is first cut to size1
						// bytes, so stale bytes left from an earlier read do not affect the
						// result.
						if (size1 == bufferA1.length) {
							bufferB1 = bufferA1;
						} else {
							bufferB1 = ByteArrayUtil.getArray(bufferA1, 0, size1);
						}

						byte bufferB2[] = null;
						if (size2 == bufferA2.length) {
							bufferB2 = bufferA2;
						} else {
							bufferB2 = ByteArrayUtil.getArray(bufferA2, 0, size2);
						}

						if (!ByteArrayUtil.equals(bufferB1, bufferB2)) {
							result = false;
							break;
						}
					} else {
						result = false;
						break;
					}
				}

			} catch (Exception ex) {
				// files that cannot be read are treated as not equal
				result = false;
			} finally {
				if (is1 != null) {
					try {
						is1.close();
					} catch (IOException ex) {
					}
				}
				if (is2 != null) {
					try {
						is2.close();
					} catch (IOException ex) {
					}
				}
			}
		}

		return result;
	}

	public static void archiveZip(File fileZIP, File sourcePath) throws IOException {
		archiveZip(fileZIP, sourcePath, false);
	}
	
	public static void archiveZip(File fileZIP, File sourcePath, boolean onlyContent) throws IOException {
		ParameterValidator.assertNotNull("fileZIP", fileZIP);
		ParameterValidator.assertNotNull("sourcePath", sourcePath);

		ArrayList<String> fileList = new ArrayList<>();
		LongObject dataSize = new LongObject(0L);

		// The list is collected fully before the archive is opened. Only regular files are listed,
		// so empty directories do not appear in the archive.
		readFileListToArchive(sourcePath, fileList, dataSize);
		try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(fileZIP.toPath())) ) {

			String root = sourcePath.getName();
			for (int i = 0; i < fileList.size(); i++) {
				String file = fileList.get(i);
				String entryName = null;
				if (onlyContent) {
					// Strips the absolute source prefix, so "/a/src/x/y.txt" under "/a/src"
					// becomes "/x/y.txt". Backslashes are turned into the '/' separator used by
					// ZIP.
					entryName = file.substring(sourcePath.getAbsolutePath().length()).replace('\\', '/');
				} else {
					// Keeps the source directory's own name plus its leading separator. For
					// "/a/src/x/y.txt" the cut starts at 6-3-1=2, which gives "/src/x/y.txt".
					entryName = file.substring(sourcePath.getAbsolutePath().length() - root.length() - 1).replace('\\', '/');
				}
				ZipEntry entry = new ZipEntry(entryName);
				File f = new File(file);

				out.putNextEntry(entry);

				try (BufferedInputStream in = new BufferedInputStream(new FileInputStream(f))) {
					byte buffer[] = new byte[ZIP_BUFFER_SIZE];
					int len = 0;
					while ((len = in.read(buffer)) > 0) {
						out.write(buffer, 0, len);
					}
				}
			}


		}
	}

	/**
	 * Recurses depth first, adding absolute file paths and summing their lengths into dataSize. A
	 * null listFiles result, such as an unreadable directory, is skipped silently.
	 */
	private static void readFileListToArchive(File dir, List<String> resultList, LongObject dataSize) {

		File[] fileList = dir.listFiles();
		for (int i = 0; fileList != null && i < fileList.length; i++) {
			File f = fileList[i];
			if (f.isDirectory()) {
				readFileListToArchive(f, resultList, dataSize);
			} else {
				String fileName = f.getAbsolutePath();
				resultList.add(fileName);
				dataSize.value += f.length();
			}
		}
	}

}
