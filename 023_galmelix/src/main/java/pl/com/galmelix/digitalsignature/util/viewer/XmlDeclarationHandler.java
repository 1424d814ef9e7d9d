/*
 * SAX handler that reads an encoding name from a matching processing instruction. When
 * processingInstruction sees a target equal to tokens[0] whose data contains tokens[1], it keeps
 * the text between the first two double quotes. getEncoding returns null until such an instruction
 * has been seen.
 */
package pl.com.galmelix.digitalsignature.util.viewer;

import org.xml.sax.helpers.DefaultHandler;

class XmlDeclarationHandler extends DefaultHandler {

	String encoding = null;
	final BrowserViewPanel parent;

	XmlDeclarationHandler(BrowserViewPanel parent) {
		this.parent = parent;
	}

	@Override
	public void processingInstruction(String target, String data) {
		int offset = BasePanel.getOffset();
		// The target match ignores case; qI starts as a 1/0 match flag and later holds a quote
		// index.
		int qI = target.equalsIgnoreCase(tokens[0]) ? 1 : 0;
		if (offset == 0) {
			if (qI == 0) {
				return;
			}
			int eI = data.indexOf(tokens[1]);
			// Instructions whose data lacks the second token are ignored.
			if (eI == -1) {
				return;
			}
			qI = data.indexOf('\"');
		}
		if (qI != -1) {
			String substring = data.substring(qI + 1);
			qI = substring.indexOf('\"');
			// For data a="X", qI is 2, the substring after it is X", and the encoding becomes X.
			encoding = substring.substring(0, qI);
		}
	}

	private static final String[] tokens;

	public String getEncoding() {
		return encoding;
	}

	static {
		String[] values = new String[2];
		int count = 0;
		String s = "";
		int length = s.length();
		int partLength = 14;
		int pos = -1;
		while (true) {
			pos++;
			char[] c = s.substring(pos, pos + partLength).toCharArray();
			int index = 0;
			do {
				c[index] = (char) (c[index] ^ (18 ^ (index % 7 != 0 ? index % 7 != 1 ? index % 7 != 2 ? index % 7 != 3 ? index % 7 != 4 ? index % 7 != 5 ? 53 : 62 : 3 : 117 : 60 : 22 : 23)));
				index++;
			} while (index < c.length);
			values[count++] = new String(c).intern();
			pos += partLength;
			if (pos >= length) {
				break;
			}
			partLength = s.charAt(pos);
		}
		tokens = values;
	}

}
