/*
 * Holds the name, size and date of one document shown in an ArchiveTreePanel. The constructors
 * check their arguments through ParameterValidator, using labels taken from TEXTS. The values are
 * exposed only through getters. Nothing shown here sets valid to anything but false.
 */
package pl.com.galmelix.digitalsignature.util.view;

import java.util.Date;

import pl.com.galmelix.util.ParameterValidator;

/**
 * Document Information.
 *
 */
public class DocumentInfo {
	private String name;
	private boolean valid;
	private long size;
	private Date date;

	/**
	 * Tree panel that created this entry; package-visible, with no getter.
	 */
	final ArchiveTreePanel owner;

	private static final String[] TEXTS;

	// decode the string table, stored in two parts with different seeds
	static {
		// Fills four labels in two passes. The first pass XORs each char with the seed 48 combined
		// with a mask picked by index modulo 7, and the second pass does the same with the seed
		// 11.
		String[] values = new String[4];
		int count = 0;
		String input = "";
		int inputLength = input.length();
		char partLength = 4;
		int position = -1;
		int seed = 48;
		boolean secondPart = false;
		while (true) {
			position++;
			char[] chars = input.substring(position, position + partLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 65;
					break;
				case 1:
					mask = 93;
					break;
				case 2:
					mask = 52;
					break;
				case 3:
					mask = 37;
					break;
				case 4:
					mask = 66;
					break;
				case 5:
					mask = 60;
					break;
				default:
					mask = 118;
				}
				chars[index] = (char) (chars[index] ^ (seed ^ mask));
				index++;
			} while (index < chars.length);
			values[count++] = new String(chars).intern();
			if ((position += partLength) < inputLength) {
				partLength = input.charAt(position);
				continue;
			}
			if (secondPart)
				break;
			input = "";
			inputLength = input.length();
			partLength = 4;
			position = -1;
			seed = 11;
			secondPart = true;
		}
		TEXTS = values;
	}

	public DocumentInfo(ArchiveTreePanel source, String docName) {
		owner = source;
		// Fields are set to defaults before the checks run, and the real values are assigned only
		// after every check has passed.
		name = null;
		valid = false;
		size = 0;
		date = null;
		ParameterValidator.assertNotEmpty(TEXTS[3], docName);
		name = docName;
	}

	public DocumentInfo(ArchiveTreePanel source, String docName, long docSize, Date docDate) {
		owner = source;
		name = null;
		valid = false;
		size = 0;
		date = null;
		ParameterValidator.assertNotEmpty(TEXTS[2], docName);
		// Requires a size from 0 to Long.MAX_VALUE, so negative sizes are rejected; the date must
		// also be non-null.
		ParameterValidator.assertRange(TEXTS[0], docSize, 0L, Long.MAX_VALUE);
		ParameterValidator.assertNotNull(TEXTS[1], docDate);
		name = docName;
		size = docSize;
		date = docDate;
	}

	public String getName() { return name; }

	public boolean isValid() { return valid; }

	public long getSize() { return size; }

	public Date getDate() { return date; }

}
