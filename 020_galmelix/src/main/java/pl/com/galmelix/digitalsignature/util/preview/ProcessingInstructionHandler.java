/*
 * SAX handler that pulls one quoted value out of a processing instruction while a document is
 * parsed and keeps it in href for getHref. Only instructions whose target matches the first table
 * string, ignoring case, and whose data contains the second table string are used.
 */
package pl.com.galmelix.digitalsignature.util.preview;

import org.xml.sax.helpers.DefaultHandler;

class ProcessingInstructionHandler extends DefaultHandler
	{
		private static final String[] lookupStrings = decode("", 14, 114, new String[2]);

		ProcessingInstructionHandler(WebBrowserPanel w)
			{
				super();
				this.owner = w;
			}

		@Override
		public void processingInstruction(String target, String data)
			{
				if (!target.equalsIgnoreCase(lookupStrings[0]))
					return;
				int href = data.indexOf(lookupStrings[1]);
				if (href == -1)
					return;
				// The quote search starts at the beginning of data, not at the matched text, so
				// the first quoted value anywhere in the instruction is taken.
				int left = data.indexOf('"');
				if (left == -1)
					return;
				data = data.substring(left + 1);
				href = data.indexOf('"');
				this.href = data.substring(0, href);
			}

		/**
		 * Stays null until a matching instruction is seen; each later match overwrites it.
		 */
		String href = null;

		public String getHref()
			{
				return href;
			}

		/**
		 * Unpacks the encoded string table: each chunk follows a character
		 * holding its length (the first length is given) and every character
		 * is XOR-ed with the key and a mask chosen by its position.
		 */
		private static String[] decode(String packed, int firstLength, int key, String[] target)
			{
				int index = 0;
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
							return target;
						length = packed.charAt(position++);
					}
			}

		private static int mask(int position)
			{
				switch (position % 7)
					{
					case 0:
						return 21;
					case 1:
						return 54;
					case 2:
						return 53;
					case 3:
						return 20;
					case 4:
						return 44;
					case 5:
						return 100;
					default:
						return 57;
					}
			}

		final WebBrowserPanel owner;
	} /*
		 * ProcessingInstructionHandler
		 */
