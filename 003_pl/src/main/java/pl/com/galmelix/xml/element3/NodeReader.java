package pl.com.galmelix.xml.element3;

import java.net.URI;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

/**
 * Base of element2's digest nodes {@code SimpleNode}, {@code UriNode} and {@code SignedRequestNode}
 * (in no part; written from those subclasses and their callers): an optional URI, the digest child
 * (header) and the value child (footer). The attributes of a node that was read are written back as
 * read.
 */
public abstract class NodeReader extends XmlNodeBase {

	protected URI uri = null;
	protected DigestMethod header = null;
	protected DefaultEncryptor footer = null;

	public URI getUri() {
		return uri;
	}

	public void setUri(URI uri) {
		this.uri = uri;
	}

	public void setHeader(DigestMethod header) {
		this.header = header;
	}

	public void setEncryptor(DefaultEncryptor footer) {
		this.footer = footer;
	}

	public abstract byte[] buildPayload(String prefix, String namespace, String encoding);

	/**
	 * Delegates to the subclass's three-argument form.
	 */
	public byte[] encode(String prefix, String namespace, String encoding) {
		return buildPayload(prefix, namespace, encoding);
	}

	protected byte[] buildPayload(String prefix, String name, String namespace, String encoding) {
		XmlWriter writer = new XmlWriter(namespace, encoding);
		writer.writeIndented(prefix + name);
		// A node built in code has no source node, so attributes are copied only from a node that
		// was read, in map order.
		NamedNodeMap attributes = node == null ? null : node.getAttributes();
		for (int i = 0; attributes != null && i < attributes.getLength(); i++) {
			writer.writeAttribute(attributes.item(i).getNodeName(), attributes.item(i).getNodeValue());
		}
		writer.writeBlankLine(valid);
		// The digest child is written before the value child; swapping these blocks changes the
		// output order.
		if (header != null) {
			// computeDigest returns the child's bytes as read; nothing is hashed here.
			writer.writeRawBytes(header.computeDigest(prefix, namespace + "", encoding));
		}
		if (footer != null) {
			writer.writeRawBytes(footer.buildPayload(prefix, namespace + "", encoding));
		}
		writer.writeOpenTag(prefix + name);
		return writer.getOutput();
	}
}
