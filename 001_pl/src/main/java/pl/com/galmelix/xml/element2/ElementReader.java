package pl.com.galmelix.xml.element2;

import java.io.UnsupportedEncodingException;

import org.w3c.dom.Node;
import org.w3c.dom.ls.DOMImplementationLS;
import org.w3c.dom.ls.LSSerializer;

import pl.com.galmelix.xml.NodeBase;

/**
 * Written from its callers ({@link SignedMessage}, {@link Fragment}, {@link Document4},
 * xml.block.ElementGroup, xml.element.Message), which read it with {@link #parse(Node)} and write
 * it back with {@link #toBytes(String, String)}. No file holds its own children or tag name, so it
 * keeps the node it was read from and writes that node back as it was read.
 */
public class ElementReader extends NodeBase {

	/**
	 * Only keeps the node; nothing is serialized until toBytes runs.
	 */
	public static ElementReader parse(Node node) {
		ElementReader reader = new ElementReader();
		reader.setNode(node);
		return reader;
	}

	public byte[] toBytes(String ns, String encoding) {
		// A reader with no node writes as zero bytes instead of failing.
		if (node == null) {
			return new byte[0];
		}
		DOMImplementationLS ls = (DOMImplementationLS) node.getOwnerDocument().getImplementation()
				.getFeature("LS", "3.0");
		LSSerializer serializer = ls.createLSSerializer();
		// Without the XML prolog the bytes can be placed inside a parent element.
		serializer.getDomConfig().setParameter("xml-declaration", Boolean.FALSE);
		try {
			// The string is encoded only here, with the given encoding; ns is not used.
			return serializer.writeToString(node).getBytes(encoding);
		} catch (UnsupportedEncodingException e) {
			// An unknown encoding name becomes an unchecked error carrying that name.
			throw new IllegalArgumentException(encoding, e);
		}
	}
}
