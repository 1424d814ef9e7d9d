/*
 * SAX handler that pulls a quoted value out of a processing instruction. When the target matches
 * texts[0] ignoring case and the data contains texts[1], the text between the first two double
 * quotes of the data becomes href. getHref returns it after parsing, and each later matching
 * instruction overwrites it.
 */
package pl.com.galmelix.digitalsignature.util.archive;

import org.xml.sax.helpers.DefaultHandler;

class HrefHandler extends DefaultHandler {

	/* package */String href = null;

	/* package */HrefHandler(BrowserViewer panel) {
		owner = panel;
	}

	@Override
	public void processingInstruction(String target, String data) {

		if (!DigitalSignaturePanel.isInitialized()
				|| target.equalsIgnoreCase(texts[0])) {

			int href = DigitalSignaturePanel.isInitialized() ? data.indexOf(texts[1]) : 0;

			if (!DigitalSignaturePanel.isInitialized()
					|| href != -1) {

				// The quote search starts at the beginning of data, not after texts[1]. Example:
				// data x="abc" gives remainder abc", dot 3 and href "abc".
				int blank = DigitalSignaturePanel.isInitialized() ? data.indexOf('"') : 0;

				if (blank != -1) {

					String remainder = data.substring(blank + 1);

					int dot = remainder.indexOf('"');

					this.href = remainder.substring(0, dot);

				}
			}
		}

	}

	public String getHref() {
		return href;
	}

	private static final String[] texts;

	static {
		texts = unpack("", 14, new String[2]);
	}

	/**
	 * Decodes the packed string table: the first chunk has the given length,
	 * every further chunk is preceded by a char holding its length.
	 */
	private static String[] unpack(String packed, int chunkLength, String[] target) {
		int count = 0;
		int offset = 0;
		while (true) {
			char[] c = packed.substring(offset, offset + chunkLength).toCharArray();
			int i = 0;
			do {
				c[i] = (char) (c[i] ^ (60 ^ mask(i)));
			} while (++i < c.length);
			target[count++] = new String(c).intern();
			offset += chunkLength;
			if (offset >= packed.length()) {
				return target;
			}
			chunkLength = packed.charAt(offset++);
		}
	}

	private static int mask(int i) {
		switch (i % 7) {
		case 0:
			return 10;
		case 1:
			return 58;
		case 2:
			return 48;
		case 3:
			return 3;
		case 4:
			return 78;
		case 5:
			return 111;
		default:
			return 110;
		}
	}

	/* package */final BrowserViewer owner;

}
