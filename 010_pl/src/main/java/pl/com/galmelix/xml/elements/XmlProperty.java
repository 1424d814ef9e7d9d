/*
 * Models a property element with an optional value attribute, an optional ResourceElement content
 * child and an optional EmbeddedFile config child. parse reads the attribute and scans direct
 * element children, giving one child name to ResourceElement.parseResource and another to
 * EmbeddedFile.fromNode. serialize writes the element start, the value attribute when set, then
 * content and config bytes when present, and ends with elementName. The labels table and
 * elementName are set once by the static initializer, which runs before either method is used.
 */
package pl.com.galmelix.xml.elements;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.elements2.EmbeddedFile;
import pl.com.galmelix.xml.elements2.ResourceElement;

public class XmlProperty extends XmlNodeBase {
	/**
	 * XmlDocument.parse compares child names against this field, so reassigning it changes which
	 * children a document accepts as properties.
	 */
	public static String elementName;

	/**
	 * @return the config
	 */
	public EmbeddedFile getConfig() {
		return config;
	}

	/**
	 * @param config the config to set
	 */
   public void setConfig(EmbeddedFile config) {
   	this.config = config;
   }

	/**
	 * @return the value
	 */
	public String getValue() {
		return value;
	}

	/**
	 * @param value the value to set
	 */
	public void setValue(String value) {
		this.value = value;
	}

	/**
	 * @return the content
	 */
	public ResourceElement getContent() {
		return content;
	}

	/**
	 * @param content the content to set
	 */
	public void setContent(ResourceElement content) {
		this.content = content;
	}

	/**
	 * All three start as null, meaning absent; serialize skips each part that is still null.
	 */
	private String value = null;
	private ResourceElement content = null;
	private EmbeddedFile config = null;

	/**
	 * Writes content before config; parse accepts the two children in either order, so a round
	 * trip may reorder them.
	 */
	public byte[] serialize(String tabs, String endl) {
		XmlWriter w = new XmlWriter(tabs, endl);
		// first line
		w.writeIndented(elementName);

		if (value != null) {
			w.writeAttribute(labels[3], value);
		}
		w.writeBlankLine(valid);

		if (content != null) {
			w.writeRawBytes(content.loadBytes(tabs+"", endl));
		}

		if (config != null) {
			w.writeRawBytes(config.writeTo(tabs + "", endl));
		}

		// last line
		w.writeOpenTag(elementName);
		return w.getOutput();
	}

	public static XmlProperty parse(Node element)
	throws XmlException {
		try {
			XmlProperty result = new XmlProperty();
			result.setNode(element);

			NamedNodeMap attributes = element.getAttributes();

			// read attributes
			Node tmp = attributes.getNamedItem(labels[2]);
			// A missing attribute leaves value null; when present, the map is searched a second
			// time to read it.
			if (tmp != null)
				result.setValue(attributes.getNamedItem(labels[2]).getNodeValue());

			// iterate child elements
			NodeList childNodes = element.getChildNodes();

			for (int i = 0; i < childNodes.getLength(); i++) {
				if (childNodes.item(i).getLocalName() == null) {
					continue;
				}
				// A repeated child of either name replaces the earlier one, so only the last of
				// each is kept.
				if (childNodes.item(i).getLocalName().equals(labels[6])) {
					ResourceElement temp = ResourceElement.parseResource(childNodes
							   .item(i));
					result.setContent(temp);
				} else if (childNodes.item(i).getLocalName().equals(
						labels[4])) {
					result.setConfig(EmbeddedFile.fromNode(childNodes.item(i)));
				}
			}
			return result;
		} catch (Exception ex) {
			// Every failure becomes one XmlException built from labels[5], elementName and
			// labels[1]; the original exception is dropped.
			throw new XmlException(labels[5] + elementName + labels[1]);
		}
	}

	private static final String[] labels;
	static {
		// labels are read from length-prefixed parts of two XOR-encoded strings, each with its own seed
		String[] decoded = new String[7];
		int offsetP = 0;
		String code = "";
		int codeLength = "".length();
		int partLength = 10;
		int seed = 107;
		int offsetEnc = -1;
		boolean secondCode = false;
		// Same part-by-part loop as in XmlDocument, with its own seed, mask constants and starting
		// lengths.
		while (true) {
			offsetEnc++;
			char[] str = code.substring(offsetEnc, offsetEnc + partLength).toCharArray();
			int k = 0;
			do {
				int m;
				switch (k % 7) {
					case 0:
						m = 12;
						break;
					case 1:
						m = 88;
						break;
					case 2:
						m = 56;
						break;
					case 3:
						m = 125;
						break;
					case 4:
						m = 57;
						break;
					case 5:
						m = 23;
						break;
					default:
						m = 38;
						break;
				}
				str[k] = (char) (str[k] ^ (seed ^ m));
				k++;
			} while (k < str.length);
			String tmp = (new String(str)).intern();
			decoded[offsetP++] = tmp;
			offsetEnc += partLength;
			if (offsetEnc < codeLength) {
				partLength = code.charAt(offsetEnc);
			} else if (!secondCode) {
				secondCode = true;
				code = "";
				codeLength = "".length();
				partLength = 24;
				seed = 72;
				offsetEnc = -1;
			} else {
				break;
			}
		}
		labels = decoded;
		// XmlProperty's element name is labels[0].
		elementName = labels[0];
	}
}
