/*
 * Holds the name, size and modification date of one archive entry, for the viewer's file tree.
 * Each constructor checks its arguments through ParameterValidator before assigning any field, and
 * labels each argument with a name from the strings table. The static block builds that table from
 * two encoded strings.
 */
package pl.com.galmelix.digitalsignature.util.viewer;

import java.util.Date;

import pl.com.galmelix.util.ParameterValidator;

public class FileEntry {

	private String name = null;
	private boolean folder = false;
	private long size = 0;
	private Date modified = null;
	final ArchiveViewPanel owner;

	/**
	 * 
	 * @param name
	 */
	public FileEntry(ArchiveViewPanel owner, String name) {
		this.owner = owner;
		// With only a name, size stays 0 and modified stays null.
		ParameterValidator.assertNotEmpty(strings[1], name);
		this.name = name;
	}

	/**
	 * 
	 * @param name
	 * @param size
	 * @param modified
	 */
	public FileEntry(ArchiveViewPanel owner, String name, long size,
		Date modified) {
		this.owner = owner;
		ParameterValidator.assertNotEmpty(strings[2], name);
		// Size must lie between 0 and Long.MAX_VALUE, so a negative size is rejected.
		ParameterValidator.assertRange(strings[0], size, 0L,
			Long.MAX_VALUE);
		ParameterValidator.assertNotNull(strings[3], modified);
		this.name = name;
		this.size = size;
		this.modified = modified;
	}

	/**
	 * 
	 * @return String
	 */
	public String getName() {
		return name;
	}

	/**
	 * 
	 * @return boolean
	 */
	public boolean isFolder() {
		// Nothing in this class sets folder, so every instance reports false, and FileTreeBuilder
		// stores each entry's last path segment as a leaf.
		return folder;
	}

	/**
	 * 
	 * @return long
	 */
	public long getSize() {
		return size;
	}

	/**
	 * 
	 * @return Date
	 */
	public Date getModified() {
		return modified;
	}

	private static final String[] strings;

	static {
		String[] values = new String[4];
		int count = 0;
		String s = "";
		int length = s.length();
		int partLength = 4;
		int pos = -1;
		// The XOR key for the first string; the second string uses 7.
		int key = 112;
		boolean secondPart = false;
		while (true) {
			pos++;
			char[] c = s.substring(pos, pos + partLength).toCharArray();
			int index = 0;
			do {
				c[index] = (char) (c[index] ^ (key ^ (index % 7 != 0 ? index % 7 != 1 ? index % 7 != 2 ? index % 7 != 3 ? index % 7 != 4 ? index % 7 != 5 ? 49 : 24 : 121 : 57 : 77 : 110 : 11)));
				index++;
			} while (index < c.length);
			values[count++] = new String(c).intern();
			pos += partLength;
			if (pos < length) {
				partLength = s.charAt(pos);
			} else if (!secondPart) {
				// the remaining values come from a second string with another key
				s = "";
				length = s.length();
				partLength = 4;
				pos = -1;
				key = 7;
				secondPart = true;
			} else {
				break;
			}
		}
		strings = values;
	}

}
