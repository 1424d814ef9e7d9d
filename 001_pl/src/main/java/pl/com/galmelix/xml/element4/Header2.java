/*
 * Holds a signature Method and Value read from a DOM element and writes them back out as XML.
 * parse walks the child nodes and fills each field from a child whose local name matches names[3]
 * or names[2]; a later matching child overwrites an earlier one. toBytes writes a prefixed opening
 * from names[1], then the method's and the value's own XML bytes, then the names[0] tag, so both
 * fields are read during serialization. The static block must fill names before TAG or either
 * method is used.
 */
package pl.com.galmelix.xml.element4;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.NodeBase;
import pl.com.galmelix.xml.XmlEngineException;
import pl.com.galmelix.xml.XmlWriter;

public class Header2 extends NodeBase {

	private pl.com.galmelix.xml.signature.Method method = null;
	private pl.com.galmelix.xml.signature.Value value = null;

	private static final String[] names;
	// decodes the length-prefixed string table, chunk by chunk
	static {
		String[] decoded = new String[4];
		int count = 0;
		String packed = "";
		int length = packed.length();
		int size = 12;
		int key = 70;
		int start = -1;
		boolean lastBlock = false;
		while (true) {
			start++;
			char[] chars = packed.substring(start, start + size).toCharArray();
			int k = 0;
			do {
				// The key is combined with a per-position mask that cycles every seven characters,
				// so equal plain chars at different positions give different results.
				chars[k] = (char) (chars[k] ^ ((char) key) ^ (char) (k % 7 == 0 ? 71 : k % 7 == 1 ? 88 : k % 7 == 2 ? 48 : k % 7 == 3 ? 97 : k % 7 == 4 ? 47 : k % 7 == 5 ? 95 : 30));
				k++;
			} while (k < chars.length);
			decoded[count++] = new String(chars).intern();
			start += size;
			if (start < length) {
				size = packed.charAt(start);
				continue;
			}
			if (lastBlock) {
				break;
			}
			// the remaining entries come from a second block with its own key
			packed = "";
			length = packed.length();
			// The second block starts over with its own first length and key, and lastBlock makes
			// the loop stop once it is used up.
			size = 16;
			key = 24;
			start = -1;
			lastBlock = true;
		}
		names = decoded;
	}

	public static final String TAG = names[0];

	public pl.com.galmelix.xml.signature.Method getMethod() {
		return method;
	}

	public void setMethod(pl.com.galmelix.xml.signature.Method method) {
		this.method = method;
	}

	public pl.com.galmelix.xml.signature.Value getValue() {
		return value;
	}

	public void setValue(pl.com.galmelix.xml.signature.Value value) {
		this.value = value;
	}

	public byte[] toBytes(String indent, String encoding, String lineEnd) {
		XmlWriter writer = new XmlWriter(encoding, lineEnd);
		// The inherited valid flag is passed together with the indented opening text.
		writer.writePrefixed(indent + names[1], valid);
		// Both method and value are dereferenced here, so parse or the setters must have set them
		// before toBytes is called.
		writer.writeRawBytes(method.toXmlBytes(encoding + "", lineEnd));
		writer.writeRawBytes(value.toXmlBytes(encoding + "", lineEnd));
		writer.writeOpenTag(indent + names[0]);
		return writer.getOutput();
	}

	public static Header2 parse(Node node, int index) throws XmlEngineException {
		Header2 result = new Header2();
		result.setNode(node);
		result.setIndex(index);
		NodeList nodeList = node.getChildNodes();
		for (int k = 0; k < nodeList.getLength(); k++) {
			String tag = nodeList.item(k).getLocalName();
			if (tag == null) {
				continue;
			}
			// The two checks are separate ifs rather than else-if, so each child is tested against
			// both names.
			if (tag.equals(names[3])) {
				// Method.parse and Value.parse receive only the node; the index is kept on the
				// Header2 alone.
				pl.com.galmelix.xml.signature.Method method = pl.com.galmelix.xml.signature.Method.parse(nodeList.item(k));
				result.setMethod(method);
			}
			if (nodeList.item(k).getLocalName().equals(names[2])) {
				pl.com.galmelix.xml.signature.Value value = pl.com.galmelix.xml.signature.Value.parse(nodeList.item(k));
				result.setValue(value);
			}
		}
		return result;
	}
}
