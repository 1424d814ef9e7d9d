/*
 * Read-only description of one archive member: its path, directory flag, size and modification
 * time, plus the ArchiveTreePanel it belongs to. The constructors check their arguments through
 * ParameterValidator with texts from messages, which the static initializer fills at class load,
 * before any instance can exist.
 */
package pl.com.galmelix.digitalsignature.util.archive;

import java.util.Date;

import pl.com.galmelix.util.ParameterValidator;

public class ArchiveEntry {

	private String path;

	private boolean directory;

	private long size;

	private Date modified;

	/* package */final ArchiveTreePanel owner;

	/**
	 * Path-only form: size stays 0 and modified stays null, and only the path is checked.
	 */
	public ArchiveEntry(ArchiveTreePanel owner, String path) {
		super();

		this.owner = owner;
		this.path = null;
		this.directory = false;
		this.size = 0L;
		this.modified = null;

		ParameterValidator.assertNotEmpty(messages[0], path);

		this.path = path;
	}

	/**
	 * Each check has its own text, messages[1] to messages[3]: the path must be non-empty, size
	 * must lie in 0..Long.MAX_VALUE so negatives are rejected, and modified must be non-null;
	 * owner is stored unchecked.
	 */
	public ArchiveEntry(ArchiveTreePanel owner, String path, long size, Date modified) {
		super();

		this.owner = owner;
		this.path = null;
		this.directory = false;
		this.size = 0L;
		this.modified = null;

		ParameterValidator.assertNotEmpty(messages[1], path);
		ParameterValidator.assertRange(messages[2], size, 0L, Long.MAX_VALUE);
		ParameterValidator.assertNotNull(messages[3], modified);

		this.path = path;
		this.size = size;
		this.modified = modified;
	}

	public String getPath() {
		return path;
	}

	public boolean isDirectory() {
		return directory;
	}

	public long getSize() {
		return size;
	}

	public Date getModified() {
		return modified;
	}

	private static final String[] messages;

	static {
		String[] u = new String[4];

		// The first call fills slots from index 0 and returns the next free index, so the second
		// call appends after it instead of overwriting.
		int count = unpack("", 98, u, 0);
		unpack("", 64, u, count);

		messages = u;
	}

	/**
	 * Decodes one packed string table into target, starting at count:
	 * the first chunk has four chars, every further chunk is preceded
	 * by a char holding its length. Returns the new count.
	 */
	private static int unpack(String packed, int keyBase, String[] target, int count) {
		// Each char is XORed with keyBase ^ mask(k), and mask repeats every 7 positions, so
		// position 8 uses the same mask as position 1.
		int chunkLength = 4;
		int offset = 0;
		while (true) {
			char[] c = packed.substring(offset, offset + chunkLength).toCharArray();
			int k = 0;
			do {
				c[k] = (char) (c[k] ^ (keyBase ^ mask(k)));
			} while (++k < c.length);
			target[count++] = new String(c).intern();
			offset += chunkLength;
			if (offset >= packed.length()) {
				return count;
			}
			chunkLength = packed.charAt(offset++);
		}
	}

	private static int mask(int i) {
		switch (i % 7) {
		case 0:
			return 121;
		case 1:
			return 25;
		case 2:
			return 49;
		case 3:
			return 111;
		case 4:
			return 75;
		case 5:
			return 91;
		default:
			return 37;
		}
	}

}
