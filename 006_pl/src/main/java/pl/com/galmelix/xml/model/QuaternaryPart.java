package pl.com.galmelix.xml.model;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.signature3.AbstractSerializer;

/**
 * Written from its caller, {@link MessageBody}, which reads it with {@link #parse(Node)} and writes
 * it with {@link #transform(String, String)}: a text element like the body's other children. Its
 * own tag name stands in no file, so it is written back under the name it was read with.
 */
public class QuaternaryPart extends AbstractSerializer {

	public byte[] transform(String prefix, String encoding) {
		// Written under the node's local name, so a prefix it was read with is not reused; the
		// prefix argument is passed on instead.
		return serializeWith(node.getLocalName(), prefix, encoding);
	}

	public static QuaternaryPart parse(Node node) {
		QuaternaryPart part = new QuaternaryPart();
		part.setNode(node);
		// Only the first child's value becomes the header: no children gives an empty header, and
		// a first child that is an element gives null.
		Node text = node.getFirstChild();
		part.setHeader(text == null ? "" : text.getNodeValue());
		return part;
	}
}
