package pl.com.galmelix.xml.parse;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;

/**
 * Written from its caller, {@link ContainerParser}, which reads it with {@link #fromNode(Node)}
 * and writes it back with {@link #serialize(String, String)}: the element as it was read. No file
 * holds its own children or tag name, so it keeps its node and writes that.
 */
public class Info extends pl.com.galmelix.xml.NodeBase {

	public static Info fromNode(Node node) {
		Info info = new Info();
		info.setNode(node);
		return info;
	}

	/**
	 * Both arguments are ignored: the kept node is written as it stands.
	 */
	public byte[] serialize(String lineDelimiter, String tab) {
		try {
			return XmlSerializer.serializeNode(node);
		} catch (XmlException e) {
			// XmlException is checked, so it is rethrown unchecked with the cause kept.
			throw new IllegalStateException(e);
		}
	}
}
