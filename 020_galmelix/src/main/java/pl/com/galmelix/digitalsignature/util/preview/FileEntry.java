package pl.com.galmelix.digitalsignature.util.preview;

import java.util.Date;

import pl.com.galmelix.util.ParameterValidator;

public class FileEntry
	{
		// file, or entry
		public FileEntry(ArchiveViewer v, String n)
			{
				this.owner = v;
				this.name = null;
				this.directory = false;
				this.size = 0L;
				this.modified = null;
				ParameterValidator.assertNotNull(lookupStrings[1], n);
				this.name = n;
			}

		public FileEntry(ArchiveViewer v, String n, long s, Date m)
			{
				this.owner = v;
				this.name = null;
				this.directory = false;
				this.size = 0L;
				this.modified = null;
				ParameterValidator.assertNotNull(lookupStrings[2], n);
				ParameterValidator.assertRange(lookupStrings[0], s, 0L, Long.MAX_VALUE);
				ParameterValidator.assertNotNull(lookupStrings[3], m);
				this.name = n;
				this.size = s;
				this.modified = m;
			}

		public String getName()
			{
				return this.name;
			}

		public boolean isDirectory()
			{
				return this.directory;
			}

		public long getSize()
			{
				return this.size;
			}

		public Date getModified()
			{
				return this.modified;
			}

		private String name;

		private boolean directory = false; // is it a dir

		private long size; // file size

		private Date modified; // last modified

		private static final String[] lookupStrings = decodeLookupStrings();

		// the table is packed in two encoded parts with different keys
		private static String[] decodeLookupStrings()
			{
				String[] strings = new String[4];
				int next = decode("", 4, 20, strings, 0);
				decode("", 4, 90, strings, next);
				return strings;
			}

		/**
		 * Unpacks one encoded part into target from index on and returns the
		 * next free index: each chunk follows a character holding its length
		 * (the first length is given) and every character is XOR-ed with the
		 * key and a mask chosen by its position.
		 */
		private static int decode(String packed, int firstLength, int key, String[] target, int index)
			{
				int length = firstLength;
				int position = 0;
				while (true)
					{
						char[] chars = packed.substring(position, position + length).toCharArray();
						for (int j = 0; j < chars.length; j++)
							chars[j] = (char) (chars[j] ^ (key ^ mask(j)));
						target[index++] = new String(chars).intern();
						position += length;
						if (position >= packed.length())
							return index;
						length = packed.charAt(position++);
					}
			}

		private static int mask(int position)
			{
				switch (position % 7)
					{
					case 0:
						return 45;
					case 1:
						return 45;
					case 2:
						return 84;
					case 3:
						return 91;
					case 4:
						return 102;
					case 5:
						return 66;
					default:
						return 42;
					}
			}

		final ArchiveViewer owner;
	} /*
		 * FileEntry
		 */
