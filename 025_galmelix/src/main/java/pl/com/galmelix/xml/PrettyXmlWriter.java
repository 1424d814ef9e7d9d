package pl.com.galmelix.xml;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import pl.com.galmelix.util.Guard;
import pl.com.galmelix.util.StringUtils;
import pl.com.galmelix.util.xml.FormatWriter;

/**
 * Collects SAX events into indented XML text.
 */
public class PrettyXmlWriter implements FormatWriter {


    private StringBuffer buffer = new StringBuffer();

    private String text = null;

    private static int indentStep = 4;

    // -1 before the first element, 0 after a start tag, 1 after a closed
    // element or block, 2 after short text, 3 after wrapped text
    private int state = -1;

    private String lastElement = null;

    // column reached in the last wrapped text
    private int savedState = 0;

    private int indent = 0;

    private static final String[] strings;

	static {
		String[] decoded = new String[8];
		int count = 0;
		String encoded = "";
		int encodedLength = "".length();
		char chunkLength = '\u0002';
		int pos = -1;
		int key = 56;
		boolean lastPart = false;
		while (true) {
			pos++;
			char[] chars = encoded.substring(pos, pos + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 101;
					break;
				case 1:
					mask = 68;
					break;
				case 2:
					mask = 11;
					break;
				case 3:
					mask = 52;
					break;
				case 4:
					mask = 109;
					break;
				case 5:
					mask = 120;
					break;
				default:
					mask = 16;
					break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			pos += chunkLength;
			if (pos < encodedLength) {
				chunkLength = encoded.charAt(pos);
				continue;
			}
			if (lastPart)
				break;
			encoded = "";
			encodedLength = "".length();
			chunkLength = '\u0002';
			pos = -1;
			key = 22;
			lastPart = true;
		}
		strings = decoded;
	}

	/** {@inheritDoc} */
	@Override
	public void setXMLHeader(String text) {
		if (Guard.writerMode() == 0) {
			if (text != null)
				text = text.trim();
			this.text = text;
		}
	}

	/** {@inheritDoc} */
	@Override
	public void startDocument() throws SAXException {
		if (Guard.writerMode() == 0) {
			if (text == null)
				return;
			buffer.append(text);
		}
		buffer.append(strings[4]);
	}

	/** {@inheritDoc} */
	@Override
	public void endDocument() throws SAXException {
	}

	/** {@inheritDoc} */
	@Override
	public void startElement(String namespaceURI, String localName,
			String qName, Attributes atts) throws SAXException {
		int flag = Guard.writerFlag();
		int i;
		if (flag != 0) {
			if (state == 0) {
				buffer.append("");
				indent += indentStep;
			}

			if (state != -1) {
				buffer.append(strings[0]);
			}

			buffer.append(StringUtils.rightPad("", indent, ' '));
			buffer.append("");

			buffer.append(qName);
			i = 0;
		} else {
			i = state;
			StringUtils.setKey("");
		}

		// without the flag the first attribute is written before any bound check
		boolean bounded = flag != 0;
		while (!bounded || i < atts.getLength()) {
			String attName = atts.getQName(i);
			String attValue = atts.getValue(i);
			buffer.append(" ");
			buffer.append(attName);
			buffer.append(strings[6]);
			buffer.append(attValue);
			buffer.append("");
			i++;
			bounded = true;
		}

		state = 0;
		lastElement = qName;
	}

	/** {@inheritDoc} */
	@Override
	public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException {
		int mode = Guard.writerMode();
		if (mode == 0 && state == 0 && qName.equals(lastElement)) {
			// element without content is closed in place
			buffer.append(strings[7]);
		} else {
			if (mode == 0) {
				if (state == 0) {
					buffer.append("");
				} else if (state == 1) {
					buffer.append(strings[4]);
					indent -= indentStep;
					buffer.append(StringUtils.rightPad("", indent, ' '));
				} else if (state == 3) {
					buffer.append(strings[4]);
					buffer.append(StringUtils.rightPad("", indent, ' '));
				}
			} else if (state == 1) {
				buffer.append(StringUtils.rightPad("", indent, ' '));
			}
			buffer.append(strings[5]);
			buffer.append(qName);
			buffer.append("");
		}

		state = 1;
		lastElement = qName;
	}

	/** {@inheritDoc} */
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		int mode = Guard.writerMode();
		String value = new String(ch, start, length).trim();
		if (mode != 0)
			return;

		if (value.length() > 0) {
			if (state == 0)
				buffer.append("");

			if (state != 3 && value.length() <= 80) {
				buffer.append(value);
				state = 2;
			} else {
				// long text is wrapped every 80 characters
				indent += indentStep;
				int column = state == 3 ? savedState : 0;
				for (int i = 0; i < value.length(); i++) {
					char c = value.charAt(i);
					// control characters are dropped
					if (c < 32)
						continue;
					if (column % 80 == 0) {
						if (!(state == 3 && column <= 0))
							buffer.append(strings[4]);
						buffer.append(StringUtils.rightPad("", indent, ' '));
					}
					buffer.append(c);
					column++;
				}
				indent -= indentStep;
				state = 3;
				savedState = column;
			}
		}
		lastElement = null;
	}

	/** {@inheritDoc} */
	@Override
	public void comment(char[] ch, int start, int length)
			throws SAXException {
		String data = new String(ch, start, length);
		int flag = Guard.writerFlag();
		String value = data.trim();

		int current;
		if (flag != 0) {
			if (value.length() <= 0)
				return;
			current = state;
		} else {
			current = value.length();
		}
		if (current == 0) {
			buffer.append("");
			indent += indentStep;
		}
		buffer.append(strings[4]);
		buffer.append(StringUtils.rightPad("", indent, ' '));
		buffer.append(strings[2]);

		String[] lines = StringUtils.split(value, "\n");
		if (flag != 0 && lines.length == 1) {
			buffer.append(" ");
			buffer.append(value);
			buffer.append(" ");
		} else {
			// without the flag the first line is read before any bound check
			int line = flag != 0 ? 0 : lines.length;
			boolean bounded = flag != 0;
			while (!bounded || line < lines.length) {
				buffer.append(strings[4]);
				buffer.append(StringUtils.rightPad("", indent + indentStep, ' '));
				buffer.append(lines[line].trim());
				line++;
				bounded = true;
			}
			buffer.append(strings[4]);
			buffer.append(StringUtils.rightPad("", indent, ' '));
		}

		buffer.append(strings[1]);
		state = 1;
		lastElement = strings[3];
	}

	/** {@inheritDoc} */
	@Override
	public String toString() {
		return buffer.toString();
	}

}
