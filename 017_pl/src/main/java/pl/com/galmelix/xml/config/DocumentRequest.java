/*
 * Builds a request from one root element holding a title attribute, an ActivationConfig filter, a
 * GroupSection and an optional SignatureResult extension, and writes it back through XmlWriter.
 * Both directions read the cache inherited from TaskBase: while it is null, children are parsed
 * and the extension and final root tag are written. When it is set, they are skipped and toBytes
 * bumps the shared XmlNodeHolder.counter that RecordRequest checks.
 */
package pl.com.galmelix.xml.config;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlNodeHolder;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.tasks.embedded.SignatureResult;
import pl.com.galmelix.xml.tasks.embedded.TaskBase;

public class DocumentRequest extends TaskBase {
	public final static String ROOT_TAG;
	private String title = null;
	private ActivationConfig filter = null;
	private GroupSection group = null;
	private final static String names[];

	// tag and attribute names are stored masked and unmasked on class load
	static {
		ROOT_TAG = unmask("");
		names = new String[] { unmask(""), unmask(""), unmask("") };
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public ActivationConfig getFilter() {
		return filter;
	}

	public void setFilter(ActivationConfig filter) {
		this.filter = filter;
	}

	public GroupSection getGroup() {
		return group;
	}

	public void setGroup(GroupSection group) {
		this.group = group;
	}

	/**
	 * Output order is root tag, title attribute, blank line, filter bytes and group bytes, then
	 * the extension and the root tag again only when the cache is null. Filter and group must be
	 * set before this call.
	 */
	public byte[] toBytes(String privateKeyStr,String encrypted) {
		int flag = TaskBase.getCache() == null ? 0 : 1;
		XmlWriter writer = new XmlWriter(privateKeyStr,encrypted);
		writer.writeIndented(ROOT_TAG);
		writer.writeAttribute(names[0], title);
		writer.writeBlankLine(modified);
		writer.writeRawBytes(filter.encrypt(privateKeyStr + "", encrypted));
		writer.writeRawBytes(group.toBytes(privateKeyStr + "",encrypted));
		if (flag == 0) {
			if (extension!=null) writer.writeRawBytes(extension.encodeToXml(privateKeyStr+ "", encrypted));
			writer.writeOpenTag(ROOT_TAG);
		}
		byte[] bytes = writer.getOutput();
		// The counter increase happens only when the cache is already set; RecordRequest.toBytes
		// sets the cache once the counter is non-zero.
		if (flag != 0) {
			XmlNodeHolder.counter++;
		}
		return bytes;
	}

	public static DocumentRequest parseDocument(Node node) throws Exception {
		int flag = TaskBase.getCache() == null ? 0 : 1;
		DocumentRequest result = new DocumentRequest();
		result.setNode(node);
		NamedNodeMap nodeMap = node.getAttributes();
		// The title attribute node is looked up first. With a non-zero state it stays as datanode,
		// so the emptiness check below looks at that attribute's children instead of the
		// element's.
		Node datanode = nodeMap.getNamedItem(names[0]);
		if (flag == 0) {
			if (datanode != null) {
				result.setTitle(nodeMap.getNamedItem(names[0]).getNodeValue());
			}
			datanode = node;
		}
		NodeList nodeList = datanode.getChildNodes();
		// a non-zero state skips the children
		if (flag == 0) {
			// There is no break, so every recognised child is stored, and a repeated child
			// replaces the earlier value.
			for (int i = 0; i < nodeList.getLength(); ++i) {
				String localName = nodeList.item(i).getLocalName();
				if (localName == null) {
					continue;
				}
				if (localName.equals(ActivationConfig.activationName)) {
					result.setFilter(ActivationConfig.parse(nodeList.item(i)));
				} else if (localName.equals(GroupSection.tag)) {
					result.setGroup(GroupSection.parseGroup(nodeList.item(i)));
				} else if (localName.equals(names[1])) {
					result.setExtension(SignatureResult.decodeResult(nodeList.item(i)));
				}
			}
		}
		if (nodeList.getLength()==0) throw new Exception(names[2]);
		return result;
	}

	/**
	 * Same scheme as the other config classes but with its own five keys: index i takes the key
	 * for i % 5, so index 6 uses key 47.
	 */
	private static String unmask(String s) {
		char[] chars = s.toCharArray();
		int i = 0;
		do {
			int key;
			switch (i % 5) {
				case 0:
					key = 42;
					break;
				case 1:
					key = 47;
					break;
				case 2:
					key = 48;
					break;
				case 3:
					key = 18;
					break;
				default:
					key = 121;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
			i++;
		} while (i < chars.length);
		return new String(chars).intern();
	}
}
