package pl.com.galmelix.cache;

import java.io.File;
import java.util.Comparator;

/**
 * Orders files so that directories come first, regular files next, and any other entry last, and
 * sorts entries of the same kind by a string key. The key is the plain file name, or in extension
 * mode a prefixed composite of extension and base name, built by sortKey and compared by
 * compareNames. Keys are compared with the supplied name comparator, or with natural String order
 * when that comparator is null.
 */
public class FileComparator implements Comparator<File> {
	/**
	 * Sort modes for sortKey; any value other than MODE_EXTENSION sorts by the plain name.
	 */
	public static final int MODE_NAME = 0;
	public static final int MODE_EXTENSION = 1;
	
	private int sortMode = MODE_NAME;
	/**
	 * When null, compareNames falls back to String.compareTo; the first two constructors install a
	 * CharOrderComparator built from EMPTY_CHARS.
	 */
	protected Comparator<String> nameComparator = null;

	/**
	 * Key prefixes: entry 0 starts keys of files with no extension and entry 1 starts keys of
	 * files with one.
	 */
	private static final String[] messages = new String[] { decode(""),
			decode("") };
	public static final char[] EMPTY_CHARS = new char[] {};

	public FileComparator() {
		nameComparator = new CharOrderComparator(EMPTY_CHARS);
	}

	public FileComparator(int sortMode) {
		this.sortMode = sortMode;
		nameComparator = new CharOrderComparator(EMPTY_CHARS);
	}
	
	public FileComparator(int sortMode, Comparator<String> nameComparator) {
		this.sortMode = sortMode;
		this.nameComparator = nameComparator;
	}

	/**
	 * Directory vs directory and file vs file compare keys; a directory against a non-directory
	 * gives -1; a file against a non-file gives 1, and so does any f1 that is neither.
	 */
	public int compare(File f1, File f2) {
		if (f1.isDirectory()) {
			if (f2.isDirectory())
				return compareNames(f1, f2);
			return -1;
		}
		if (f1.isFile()) {
			if (f2.isFile())
				return compareNames(f1, f2);
			return 1;
		} else {
			return 1;
		}
	}
	
	private int compareNames(File f1, File f2) {
		String n1 = sortKey(f1);
		String n2 = sortKey(f2);
		if (nameComparator == null)
			return n1.compareTo(n2);
		else
			return nameComparator.compare(n1, n2);
	}

	private String sortKey(File file) {
		String key = null;
		if (sortMode == MODE_EXTENSION) {
			String name = file.getName();
			// The base drops the last extension: "archive.tar.gz" gives "archive.tar", ".profile"
			// (dot at index 0) gives "", and "README" (no dot) stays "README".
			String base = name.indexOf(".") != 0 ? (name.indexOf(".") <= 0 ? name : name.substring(0, name.lastIndexOf("."))) : ("");
			String ext = FileUtils.getExtension(file);
			// The "|" separates the extension from the base, so names with the same extension
			// group together: if getExtension yields "txt" for "a.txt", the key is messages[1] +
			// "txt|a".
			key = ext == null ? messages[0].concat(String.valueOf(base))
					: messages[1].concat(String.valueOf(ext)).concat("|")
							.concat(String.valueOf(base));
		} else {
			key = file.getName();
		}
		return key;
	}

	/**
	 * XORs each char with a mask chosen by its position modulo 5, then interns the result.
	 */
	private static String decode(String str) {
		char ac[] = str.toCharArray();
		for (int i = 0; i < ac.length; i++) {
			switch (i % 5) {
			default:
				ac[i] ^= 0x15;
				break;

			case 0:
				ac[i] ^= 6;
				break;

			case 1:
				ac[i] ^= 2;
				break;

			case 2:
				ac[i] ^= 0x4a;
				break;

			case 3:
				ac[i] ^= 0x5c;
				break;
			}
		}

		return (new String(ac)).intern();
	}
}
