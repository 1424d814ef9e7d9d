package pl.com.galmelix.xml.elements3;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlBase;
import pl.com.galmelix.xml.XmlWriter;

/**
 * <p>Common base of elements written as a single tag with an optional escaped header value.
 * The header and the closing tag are only written while a key is set.</p>
 */
public abstract class BaseCipher extends XmlBase {

    protected String header = null;


	private static String key;

	static {
		if (BaseCipher.getKey() == null) {
			BaseCipher.setKey(""); //$NON-NLS-1$
		}
	}

	public String getHeader() {
		return header;
	}

	public void setHeader(String header) {
		this.header = header;
	}
    
	boolean marked = false;

	protected byte[] encodeWith(String localName, String ns, String xmlns) {
		String encryptionKey = getKey();
		XmlWriter xw = new XmlWriter(ns, xmlns);

		xw.writeLine(localName, isDirty);

		if (encryptionKey != null) {
			if (header != null) {
				xw.writeEscaped(header);
			}

			xw.writeOpenTag(localName);
		}
		return xw.getOutput();
	}
	
	protected byte[] encodeWithPrefix(String prefix, String localName, String ns, String xmlns) {
		String encryptionKey = getKey();
		XmlWriter xw = new XmlWriter(ns, xmlns);

		xw.writeLine(prefix + localName, isDirty);

		if (encryptionKey != null) {
			if (header != null) {
				xw.writeEscaped(header);
			}

			xw.writeOpenTag(prefix + localName);
		}
		return xw.getOutput();
	}
	
	

	/**
	 * Returns the value of the node, or an empty string for a missing node while a key is set.
	 * 
	 * @param n
	 * @return
	 */
	public static String nodeValue(Node n) {
		return null != BaseCipher.getKey() ? (n != null ? n.getNodeValue() : "") //$NON-NLS-1$
				: n.getNodeValue();
	}

	public static void setKey(String key) {
		BaseCipher.key = key;
	}

	public static String getKey() {
		return BaseCipher.key;
	}
}

/* vim: set ts=4 sw=4: */
