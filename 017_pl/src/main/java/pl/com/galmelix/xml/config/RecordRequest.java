/*
 * Builds a record request from a root element holding a title attribute, a ChannelSection,
 * SignatureToCreate options and an optional SignatureResult extension, and writes it back through
 * XmlWriter. The inherited TaskBase cache gates child parsing and the trailing output as in
 * DocumentRequest. After writing, toBytes sets that cache whenever XmlNodeHolder.counter is
 * non-zero, so later parse and toBytes calls on these request classes take the reduced path.
 */
package pl.com.galmelix.xml.config;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlNodeHolder;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.tasks.embedded.SignatureResult;
import pl.com.galmelix.xml.tasks.embedded.TaskBase;
import pl.com.galmelix.xml.tasks.SignatureToCreate;

public class RecordRequest extends TaskBase {
	public final static String ROOT_TAG;
	private String title = null;
	private ChannelSection section = null;
	private SignatureToCreate options = null;
	private final static String names[];

	// tag and attribute names are stored masked and unmasked on class load
	static {
		ROOT_TAG = unmask("");
		names = new String[] { unmask(""), unmask(""), unmask(""), unmask("") };
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String value) {
		this.title = value;
	}

	public SignatureToCreate getOptions() {
		return options;
	}

	public void setOptions(SignatureToCreate value) {
		this.options = value;
	}

	public ChannelSection getSection() {
		return section;
	}

	public void setSection(ChannelSection value) {
		this.section = value;
	}

	/**
	 * Writes the section before the options, and the extension and final root tag only when the
	 * cache is null. Section and options must be set before this call.
	 */
	public byte[] toBytes(String privateKeyStr,String signer) {
		int flag = TaskBase.getCache() == null ? 0 : 1;
		XmlWriter writer = new XmlWriter(privateKeyStr,signer);
		writer.writeIndented(ROOT_TAG);
		writer.writeAttribute(names[0], title);
		writer.writeBlankLine(modified);
		writer.writeRawBytes(section.toBytes(privateKeyStr + "", signer));
		writer.writeRawBytes(options.encodeXML(privateKeyStr + "",signer));
		if (flag == 0) {
			if (extension!=null) writer.writeRawBytes(extension.encodeToXml(privateKeyStr + "", signer));
			writer.writeOpenTag(ROOT_TAG);
		}
		byte[] bytes = writer.getOutput();
		// A non-zero counter replaces the cache with a new array sized flag + 1. For example, a
		// null cache gives flag 0, so new String[1]; a set cache gives new String[2]. Either way
		// the cache is non-null afterwards.
		if (XmlNodeHolder.counter != 0) {
			flag++;
			TaskBase.setCache(new String[flag]);
		}
		return bytes;
	}

	public static RecordRequest parseRecord(Node node) throws Exception {
		int flag = TaskBase.getCache() == null ? 0 : 1;
		RecordRequest result = new RecordRequest();
		result.setNode(node);
		NamedNodeMap nodeMap = node.getAttributes();
		// Under a non-zero state the attribute node stays as datanode, and only its children feed
		// the emptiness check.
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
			// Children are matched against ChannelSection.tag, names[3] and names[1] in that order
			// without breaking, so repeated children overwrite earlier ones and unknown names are
			// ignored.
			for (int i = 0; i < nodeList.getLength(); ++i) {
				String localName = nodeList.item(i).getLocalName();
				if (localName == null) {
					continue;
				}
				if (localName.equals(ChannelSection.tag)) {
					result.setSection(ChannelSection.parseSection(nodeList.item(i)));
				} else if (localName.equals(names[3])) {
					result.setOptions(SignatureToCreate.decode(nodeList.item(i)));
				} else if (localName.equals(names[1])) {
					result.setExtension(SignatureResult.decodeResult(nodeList.item(i)));
				}
			}
		}
		// Reached in both states: a datanode with no child nodes rejects the whole record.
		if (nodeList.getLength()==0) throw new Exception(names[2]);
		return result;
	}

	/**
	 * XORs char i with the key for i % 5, so the five keys repeat; for example, i = 9 uses key 19.
	 * The string is interned, so equal names share one instance.
	 */
	private static String unmask(String s) {
		char[] chars = s.toCharArray();
		int i = 0;
		do {
			int key;
			switch (i % 5) {
				case 0:
					key = 82;
					break;
				case 1:
					key = 46;
					break;
				case 2:
					key = 4;
					break;
				case 3:
					key = 10;
					break;
				default:
					key = 19;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
			i++;
		} while (i < chars.length);
		return new String(chars).intern();
	}
}
