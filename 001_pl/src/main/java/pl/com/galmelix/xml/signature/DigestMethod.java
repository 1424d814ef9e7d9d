package pl.com.galmelix.xml.signature;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.NodeBase;
import pl.com.galmelix.xml.XmlEngineException;
import pl.com.galmelix.xml.XmlWriter;

/**
 * The digest algorithm of a reference or of a policy's hash (ds:DigestMethod): its Algorithm URI.
 */
public class DigestMethod extends NodeBase {

	public static final String ELEMENT_NAME = "DigestMethod";

	private static final String ALGORITHM = "Algorithm";

	private String algorithm = null;

	public String getAlgorithmName() {
		return algorithm;
	}

	public void setAlgorithm(String algorithm) {
		this.algorithm = algorithm;
	}

	public byte[] serialize(String indent, String encoding) {
		XmlWriter writer = new XmlWriter(indent, encoding);
		// The prefix is taken from Defaults at write time, not from the parsed node, so a
		// re-written element gets the current prefix.
		writer.writeIndented(Defaults.getPrefix() + ELEMENT_NAME);
		writer.writeAttribute(ALGORITHM, algorithm);
		writer.writeCloseLine();
		return writer.getOutput();
	}

	public static DigestMethod parse(Node node) throws XmlEngineException {
		DigestMethod method = new DigestMethod();
		method.setNode(node);
		// The attribute is matched by its unqualified name; when it is absent, algorithm stays
		// null and gets no default.
		Node attribute = node.getAttributes().getNamedItem(ALGORITHM);
		if (attribute != null) {
			method.setAlgorithm(attribute.getNodeValue());
		}
		return method;
	}
}
