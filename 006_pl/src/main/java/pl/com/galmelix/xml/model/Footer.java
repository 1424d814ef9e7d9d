package pl.com.galmelix.xml.model;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.signature3.AbstractSerializer;

/**
 * Written from its caller, {@link Article}, which reads it with {@link #parse(Node)} and writes it
 * with {@link #encode(String, String)}: a text element like the article's header
 * ({@link ElementCodec}). Its own tag name stands in no file, so it is written back under the name
 * it was read with.
 */
public class Footer extends AbstractSerializer {

	public byte[] encode(String prefix, String encoding) {
		// Written under the node's local name, so a prefix it was read with is not reused; the
		// prefix argument is passed on instead.
		return serializeWith(node.getLocalName(), prefix, encoding);
	}

	public static Footer parse(Node node) {
		Footer footer = new Footer();
		footer.setNode(node);
		// Only the first child's value is kept; with no children the header is empty, and a first
		// child that is an element gives a null value.
		Node text = node.getFirstChild();
		footer.setHeader(text == null ? "" : text.getNodeValue());
		return footer;
	}
}
