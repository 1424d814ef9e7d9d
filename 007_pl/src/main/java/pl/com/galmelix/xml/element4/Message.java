/*
 * Holds a message of up to three sections read from a DOM element and writes it back as XML bytes.
 * parse walks the element's children and hands each child whose local name matches an entry of the
 * static strings table to the matching section parser. toBytes writes a start string from that
 * table, then the sections in first, second, third order, then the closing tag. Both methods read
 * Util.getFlag() once per call and take a shorter path when it returns non-null.
 */
package pl.com.galmelix.xml.element4;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class Message extends AbstractMessage {

	/**
	 * Set by parse or setFirst; toBytes calls this section's toBytes without a null check, so it
	 * has to be set before serializing.
	 */
	private FirstSection first = null;
	private SecondSection second = null;
	private ThirdSection third = null;

	public Message() {
	}


	@Override
	public SecondSection getSecond() {
		return second;
	}

	@Override
	public void setSecond(SecondSection second) {
		this.second = second;
	}

	@Override
	public ThirdSection getThird() {
		return third;
	}

	@Override
	public void setThird(ThirdSection third) {
		this.third = third;
	}

	@Override
	public FirstSection getFirst() {
		return first;
	}

	@Override
	public void setFirst(FirstSection first) {
		this.first = first;
	}

	public byte[] toBytes(final String indent, final String encoding, final String name) {
		final String flag = Util.getFlag();
		final XmlWriter writer = new XmlWriter(encoding, name);
		writer.writePrefixed(indent + strings[0], valid);
		writer.writeRawBytes(first.toBytes(indent, encoding + "", name));
		// The second section is written only when the flag is null and a second section exists, so
		// with a flag set it is left out even when present.
		if (flag == null && second != null)
			writer.writeRawBytes(second.toBytes(indent, encoding + "", name));
		if (third != null)
			writer.writeRawBytes(third.toBytes(indent, encoding + "", name));
		writer.writeOpenTag(indent + strings[3]);
		return writer.getOutput();
	}

	public static final String TAG_END;
	/**
	 * index is passed unchanged to each section parser, so nested sections carry the same index as
	 * this message.
	 */
	public static Message parse(final Node n, final int index) throws XmlException {
		final Message object = new Message();
		final String flag = Util.getFlag();
		object.setNode(n);
		object.setIndex(index);
		final NodeList list = n.getChildNodes();
		for (int i = 0; i < list.getLength(); i++) {
			final String localName = list.item(i).getLocalName();
			// Children without a local name, such as text nodes, are skipped only while the flag
			// is null.
			if (flag == null && localName == null)
				continue;
			// matches is reused: each flag-null block acts on the current comparison, then
			// recomputes it for the next name, so one child is tested against strings[2],
			// strings[1] and strings[4] in turn; with a flag set only the strings[2] test runs and
			// a match goes to the third section.
			boolean matches = localName.equals(strings[2]);
			if (flag == null) {
				if (matches)
					object.setFirst(FirstSection.parse(list.item(i), index));
				matches = list.item(i).getLocalName().equals(strings[1]);
			}
			if (flag == null) {
				if (matches)
					object.setSecond(SecondSection.parse(list.item(i), index));
				matches = list.item(i).getLocalName().equals(strings[4]);
			}
			if (matches)
				object.setThird(ThirdSection.parse(list.item(i), index));
			// With a flag set only the first child is examined.
			if (flag != null)
				break;
		}
		return object;
	}


	private static final String[] strings;
	// decodes the string table
	static {
		final String[] decoded = new String[5];
		int x = 0;
		String intern = "";
		int l = intern.length();
		int r = 16;
		int key = 64;
		boolean last = false;
		// Each pass XORs a chunk of r chars with key combined with a seven-step cycle of
		// constants; the char after a chunk gives the next chunk's length, and when the source
		// ends a second source is read with key 71 before the loop stops.
		for (int i = -1;; ) {
			i++;
			final char[] charArray = intern.substring(i, i + r).toCharArray();
			int k = 0;
			do {
				int j;
				switch (k % 7) {
				case 0:		j = 95; break;
				case 1:		j = 10; break;
				case 2:		j = 44; break;
				case 3:		j = 43; break;
				case 4:		j = 112; break;
				case 5:		j = 63; break;
				default:		j = 4; break;
				}
				charArray[k] = (char)(charArray[k] ^ (key ^ j));
				k++;
			} while (k < charArray.length);
			decoded[x++] = new String(charArray).intern();
			i += r;
			if (i < l) {r = intern.charAt(i); continue;}
			if (last)
				break;
			intern = ""; l = intern.length(); r = 16; i = -1; key = 71; last = true;
		}
		strings = decoded;
		// TAG_END exposes the same closing string that toBytes writes last.
		TAG_END = strings[3];
	}

}
