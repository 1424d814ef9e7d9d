/*
 * Pairs a Request header with an optional ResponseBody, parsed from a DOM node's children and
 * written back as XML bytes. parse sends a child matching one table name to ResponseBody.parse and
 * one matching another to Request.parse. toBytes writes a start string, the header, the inner body
 * if present and the closing tag. Util.getFlag() is read once per call; a non-null value ends
 * output after the header and limits parsing to the first child.
 */
package pl.com.galmelix.xml.element4;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

public class Response extends XmlNodeBase {

	/**
	 * toBytes serializes this without a null check, so it has to be set before writing.
	 */
	private Request header = null;
	private ResponseBody inner = null;

	public Response() {
	}


	public Request getHeader() {
		return header;
	}

	public void setHeader(Request header) {
		this.header = header;
	}

	public ResponseBody getInner() {
		return inner;
	}

	public void setInner(ResponseBody inner) {
		this.inner = inner;
	}

	public byte[] toBytes(final String indent, final String encoding, final String name) {
		final String flag = Util.getFlag();
		final XmlWriter writer = new XmlWriter(encoding, name);
		writer.writePrefixed(indent + strings[3], valid);
		writer.writeRawBytes(header.toBytes(indent, encoding + "", name));
		// With a flag set, output ends right after the header with no closing tag.
		if (flag == null) {
			if (inner != null)
				writer.writeRawBytes(inner.toBytes(indent, encoding + "", name));
			writer.writeOpenTag(indent + strings[1]);
		}
		return writer.getOutput();
	}

	public static final String TAG_END;
	public static Response parse(final Node n, final int index) throws XmlException {
		final Response object = new Response();
		object.setNode(n);
		final String flag = Util.getFlag();
		object.setIndex(index);
		final NodeList list = n.getChildNodes();
		for (int i = 0; i < list.getLength(); i++) {
			final String localName = list.item(i).getLocalName();
			if (flag == null && localName == null)
				continue;
			// strings[0] selects the inner body, then matches is recomputed against strings[2] for
			// the header; with a flag set the strings[0] match is stored as the header instead.
			boolean matches = localName.equals(strings[0]);
			if (flag == null) {
				if (matches)
					object.setInner(ResponseBody.parse(list.item(i), index));
				matches = list.item(i).getLocalName().equals(strings[2]);
			}
			if (matches)
				object.setHeader(Request.parse(list.item(i), index));
			// With a flag set the loop stops after the first child.
			if (flag != null)
				break;
		}
		return object;
	}


	private static final String[] strings;
	// decodes the string table
	static {
		final String[] decoded = new String[4];
		int x = 0;
		String intern = "";
		int l = intern.length();
		int r = 17;
		int key = 124;
		boolean last = false;
		for (int i = -1;; ) {
			i++;
			final char[] charArray = intern.substring(i, i + r).toCharArray();
			int k = 0;
			do {
				int j;
				switch (k % 7) {
				case 0:		j = 97; break;
				case 1:		j = 53; break;
				case 2:		j = 89; break;
				case 3:		j = 50; break;
				case 4:		j = 72; break;
				case 5:		j = 25; break;
				default:		j = 78; break;
				}
				charArray[k] = (char)(charArray[k] ^ (key ^ j));
				k++;
			} while (k < charArray.length);
			decoded[x++] = new String(charArray).intern();
			i += r;
			if (i < l) {r = intern.charAt(i); continue;}
			if (last)
				break;
			// The second pass switches to chunk length 14 and key 103, where the first used 17 and
			// 124.
			intern = ""; l = intern.length(); r = 14; i = -1; key = 103; last = true;
		}
		strings = decoded;
		// TAG_END is the closing string toBytes writes after the inner body.
		TAG_END = strings[1];
	}

}
