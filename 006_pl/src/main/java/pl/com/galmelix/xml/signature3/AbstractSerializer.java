/*
 * Base for this package's serializers. It builds element bytes through an XmlWriter and keeps a
 * header text that is written before the tag. A static string array is shared by every instance
 * and by the static helper. The header and tag are written only while that array is non-null.
 */
package pl.com.galmelix.xml.signature3;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlNodeBase2;
import pl.com.galmelix.xml.XmlWriter;

public abstract class AbstractSerializer extends XmlNodeBase2 {

	protected String header = null;

	public String getHeader() {
		return header;
	}

	public void setHeader(String header) {
		this.header = header;
	}

	boolean initialized = false;;

	/**
	 * Writes prefix with the inherited active value. Only while the shared array is set, it then
	 * writes the escaped header (when one is set) and a tag named prefix. It returns whatever the
	 * writer has gathered; serializeWithPrefix below does the same with prefix + localName.
	 */
	protected byte[] serializeWith(String prefix, String element, String ns) {
		XmlWriter encoder = new XmlWriter(element, ns);
		String[] prev = AbstractSerializer.getStrings();
		encoder.writePrefixed(prefix, active);
		if (prev != null) {
			if (header != null)
				encoder.writeEscaped(header);
			encoder.writeOpenTag(prefix);
		}
		byte[] rtn = encoder.getOutput();
		return rtn;
	}

	protected byte[] serializeWithPrefix(String prefix, String localName, String element, String ns) {
		XmlWriter encoder = new XmlWriter(element, ns);
		String[] prev = AbstractSerializer.getStrings();
		encoder.writePrefixed(prefix + localName, active);
		if (prev != null) {
			if (header != null)
				encoder.writeEscaped(header);
			encoder.writeOpenTag(prefix + localName);
		}
		byte[] rtn = encoder.getOutput();
		return rtn;
	}

	/**
	 * Returns "" for a null node only while the shared array is set; otherwise it returns the
	 * node's own value.
	 */
	public static String getNodeText(Node node) {
		String[] prev = AbstractSerializer.getStrings();
		String result = "";
		if (prev != null) {
			if (node == null)
				return result;
		}
		return node.getNodeValue();
	}

	static {
		// Runs on class load, so the array is non-null unless setStrings(null) is called later.
		// The field declaration below has no initializer, so it does not reset the array.
		if (AbstractSerializer.getStrings() == null)
			AbstractSerializer.setStrings(new String[4]);
	}

	public static void setStrings(String[] strings) {
		AbstractSerializer.strings = strings;
	}

	private static String[] strings;

	public static String[] getStrings() {
		return strings;
	}

}
