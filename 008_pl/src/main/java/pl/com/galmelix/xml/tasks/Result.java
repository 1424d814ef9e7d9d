package pl.com.galmelix.xml.tasks;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.DomSerializer;
import pl.com.galmelix.xml.model2.XmlElementBase;

/**
 * Result element with a "code" attribute and a text value.
 */
@SuppressWarnings("unchecked")
public class Result extends XmlElementBase {
	// Class members

	public static final String elementName;

	private String code;

	// Constructors

	/**
	 * Constructor for an empty element.
	 */
	public Result() {
	}

	/**
	 * Result constructor.
	 */
	public Result(String description, int code) {
		this.value = description;
		this.code = Integer.toString(code);
	}

	/**
	 * Get attribute "code".
	 *
	 * @return the value of the attribute
	 */
	public String getCode() {
		return code;
	}

	/**
	 * Set attribute "code".
	 */
	public void setCode(String value) {
		this.code = value;
	}

	/**
	 * XML serializer method for Result.
	 * @return the encoded XML bytes
	 */
	public byte[] encodeXML(String prefix, String targetNameSpace) {
		int data_dependency = DataObject.getState();

		XmlWriter out = new XmlWriter(prefix, targetNameSpace);
		// element start element tag
		out.writePrefixed(labels[0]);
		String content = this.code;
		if (data_dependency != 0) {
			// attribute code
			if (this.code != null)
				out.writeAttribute(labels[2], this.code);
			out.writeEmptyLine(dirty);
			content = value;
		}
		// element value
		if (content != null)
			out.writeEscaped(value);
		// element end element tag
		out.writeElement(elementName);
		return out.toByteArray();
	}

	private static final String[] labels;

	/**
	 * XML parser method for Result.
	 */
	@SuppressWarnings("unused")
	public static Result decode(Node node) throws XmlException {
		int data_dependency = DataObject.getFlag();
	
		if (node.getLocalName().equals(labels[3])) {
			// create and initialize new Result
			Result out = new Result();
			out.setNode(node);
			// quickly scan for attributes
			NamedNodeMap attributes = node.getAttributes();
			Node codeNode = attributes.getNamedItem(labels[1]);
			Node parent;
			if (data_dependency != 0) {
				parent = codeNode;
			} else {
				if (codeNode != null)
					out.setCode(attributes.getNamedItem(labels[1]).getNodeValue());
				parent = node;
			}
			// get first element child
			Node node2 = parent.getChildNodes().item(0);
			if (node2 != null && data_dependency == 0)
				out.setValue(DomSerializer.identity(node2.getNodeValue()));
			else
				out.setValue("");

			// normal return
			return out;

		} else
			throw new XmlException(labels[4]);
	}

	// decodes the label table
	static {
		String[] data = new String[5];
		int count = 0;

		String raw_data = "";
		int len = "".length();
		char ch = 6;
		int i = -1;
		int seed = 53;
		boolean lastPart = false;
		while (true) {
			i++;
			char[] chars = raw_data.substring(i, i + ch).toCharArray();
			int d1 = 0;
			do {
				int mask;
				switch (d1 % 7) {
				case 0: 			mask = 0x1b;
					break;
				case 1: 			mask = 0x9;
					break;
				case 2: 			mask = 0x4d;
					break;
				case 3: 			mask = 0x76;
					break;
				case 4: 			mask = 0x78;
					break;
				case 5: 			mask = 0x56;
					break;
				default: 			mask = 0x73;
					break;
				}
				chars[d1] = (char) (chars[d1] ^ (seed ^ mask));
				d1++;
			} while (d1 < chars.length);
			data[count++] = new String(chars).intern();
			if ((i += ch) < len) {
				ch = raw_data.charAt(i);
				continue;
			}
			if (lastPart)
				break;
			lastPart = true;
			raw_data = "";
			len = "".length();
			ch = 6;
			i = -1;
			seed = 117;
		}
		labels = data;
		
		elementName = labels[3];
		
	}

}
