/*
 * Represents a file location marked as local or remote, and converts it to and from text. toString
 * writes a prefix, the type word and the file's URI between delimiters. The String constructor,
 * also reached through parse, reads a text of the same shape: a prefix, a type word and a
 * location. All the literal text it uses, such as prefixes, delimiters, type words and property
 * names, comes from a string table unpacked once when the class loads. createTempFile builds a
 * unique path under a directory taken from system properties, and the int-only constructor uses
 * that path as its default file.
 */
package pl.com.galmelix.xml;

import java.io.File;
import java.net.URI;
import java.util.UUID;

import pl.com.galmelix.util.ArgChecker;
import pl.com.galmelix.util.StringUtils;

public class FileLocator {
	/**
	 * Set from entry 19 of the string table at the end of the static block.
	 */
	public static final String LOCATOR_TAG;

	public static final int TYPE_LOCAL = 0;
	public static final int TYPE_REMOTE = 1;

	/**
	 * Stays -1 until a constructor assigns it; the String constructor can return early and leave
	 * it at -1, with file still null.
	 */
	private int type = -1;
	private File file = null;

	private static final String[] STRINGS;

	// Unpacks the encoded string table, stored in two parts with separate keys.
	static {
		String[] strings = new String[21];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		// The first chunk's length is given here; each later length is the char that follows the
		// chunk before it.
		char chunkLength = '\u001c';
		int pos = -1;
		int key = 93;
		boolean lastPart = false;
		while (true) {
			pos++;
			strings[count++] = decode(packed.substring(pos, pos + chunkLength),
					key);
			if ((pos += chunkLength) < packedLength) {
				chunkLength = packed.charAt(pos);
				continue;
			}
			if (lastPart) {
				break;
			}
			// Switches to the second part, which has its own first length and key 102; lastPart
			// makes the loop stop after that part.
			packed = "";
			packedLength = "".length();
			chunkLength = '\u001e';
			pos = -1;
			key = 102;
			lastPart = true;
		}
		STRINGS = strings;
		LOCATOR_TAG = STRINGS[19];
	}

	/**
	 * XORs each char with key ^ mask, where the mask cycles through seven fixed values by
	 * position; for example, position 8 gives 8 % 7 = 1 and mask 20, so with key 93 the char is
	 * XORed with 93 ^ 20 = 73. The result is interned, so equal entries share one instance.
	 */
	private static String decode(String chunk, int key) {
		char[] chars = chunk.toCharArray();
		int index = 0;
		do {
			int mask;
			switch (index % 7) {
			case 0:
				mask = 13;
				break;
			case 1:
				mask = 20;
				break;
			case 2:
				mask = 100;
				break;
			case 3:
				mask = 75;
				break;
			case 4:
				mask = 18;
				break;
			case 5:
				mask = 41;
				break;
			default:
				mask = 58;
				break;
			}
			chars[index] = (char) (chars[index] ^ (key ^ mask));
			index++;
		} while (index < chars.length);
		return new String(chars).intern();
	}

	public FileLocator(final int type, final File file) {
		super();

		// Accepts only TYPE_LOCAL through TYPE_REMOTE; the file must be non-null.
		ArgChecker.checkRange(STRINGS[10], type, TYPE_LOCAL, TYPE_REMOTE);
		ArgChecker.checkNotNull(STRINGS[4], file);

		this.type = type;
		this.file = file;
	}

	public FileLocator(final int type) {
		super();

		ArgChecker.checkRange(STRINGS[20], type, TYPE_LOCAL, TYPE_REMOTE);

		this.type = type;
		// Only a path is built here; nothing is created on disk.
		this.file = FileLocator.defaultTempFile();
	}

	/**
	 * Creates a new file locator from its textual representation.
	 */
	public FileLocator(final String file) {
		super();

		ArgChecker.checkNotNull(STRINGS[6], file);

		try {
			String local = file.trim();

			int pos = local.indexOf(STRINGS[18]);
			int last = local.indexOf(STRINGS[2]);

			// The prefix must start the trimmed text exactly, and the second marker must appear
			// after position 0.
			if (pos != 0) {
				throw new IllegalArgumentException();
			}

			if (last <= 0) {
				throw new IllegalArgumentException();
			}

			// Moves delimiter-length chars past the start of the second marker; the type word runs
			// from there to the next delimiter.
			pos = last + STRINGS[15].length();
			last = local.indexOf(STRINGS[15], pos);

			// In these three cases the constructor returns without setting type or file.
			if (pos <= 0) {
				return;
			}

			if (last <= 0) {
				return;
			}

			if (pos >= last) {
				return;
			}

			String type = local.substring(pos, last);

			if (STRINGS[7].equals(type)) {
				this.type = FileLocator.TYPE_LOCAL;
			} else if (STRINGS[5].equals(type)) {
				this.type = FileLocator.TYPE_REMOTE;
			} else {
				throw new IllegalArgumentException();
			}

			pos = last + STRINGS[15].length();

			if (pos <= 0) {
				throw new IllegalArgumentException();
			}

			// The location runs from after the delimiter up to entry 16 and is read as a URI; new
			// File(URI) requires an absolute URI with the file scheme.
			last = local.indexOf(STRINGS[16], pos);

			String location = null;

			if (last <= 0) {
				throw new IllegalArgumentException();
			} else {
				location = local.substring(pos, last);
			}

			URI uri = new URI(location);
			this.file = new File(uri);
		} catch (Throwable e) {
			throw new IllegalArgumentException();
		}
	}

	public int getType() {
		return this.type;
	}

	public File getFile() {
		return this.file;
	}

	@Override
	public String toString() {
		String type = null;

		// An unknown type leaves the word null, and StringBuilder appends it as the text "null".
		switch (this.type) {
		case FileLocator.TYPE_LOCAL:
			type = STRINGS[9];
			break;
		case FileLocator.TYPE_REMOTE:
			type = STRINGS[17];
			break;
		default:
			break;
		}

		String file = this
				.getFile()
				.toURI()
				.toASCIIString()
				.replace("", STRINGS[8]);

		StringBuilder builder = new StringBuilder();
		builder.append(STRINGS[11]);
		builder.append(type);
		// The URI sits between two copies of delimiter 15, and entry 0 closes the text.
		builder.append(STRINGS[15]).append(file).append(STRINGS[15]);
		builder.append(STRINGS[0]);

		return builder.toString();
	}

	private static File defaultTempFile() {
		return FileLocator.createTempFile(STRINGS[12]);
	}

	/**
	 * Takes the directory from the first system property and falls back to the second; it throws
	 * RuntimeException if both are empty. A random UUID follows the prefix, or stands alone if the
	 * prefix is empty, so each call gives a distinct name, and no file is created.
	 */
	public static File createTempFile(final String prefix) {
		String dir = System.getProperty(STRINGS[1]);

		if (StringUtils.isEmpty(dir)) {
			dir = System.getProperty(STRINGS[13]);

			if (StringUtils.isEmpty(dir)) {
				throw new RuntimeException(STRINGS[14]);
			}
		}

		if (!dir.endsWith("")) {
			if (!dir.endsWith("")) {
				dir = dir + File.separator;
			}
		}

		if (StringUtils.isEmpty(prefix)) {
			return new File(dir + UUID.randomUUID().toString());
		} else {
			return new File(dir + prefix + UUID.randomUUID().toString());
		}
	}

	/**
	 * Empty input fails in the checker; text that the constructor rejects gives null instead of an
	 * exception. A locator whose constructor returned early is returned as it is.
	 */
	public static FileLocator parse(String fileLocation) {
		ArgChecker.checkNotEmpty(STRINGS[3], fileLocation);

		try {
			return new FileLocator(fileLocation);
		} catch (Exception e) {
		}

		return null;
	}
}
