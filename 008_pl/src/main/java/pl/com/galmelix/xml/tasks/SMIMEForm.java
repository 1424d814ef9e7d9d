/*
 * Models an element that carries one text value, usually set by the constructor. Decoding accepts
 * a node only when its local name matches a label. It reads the first child's value through
 * DomSerializer.identity when DataObject.getFlag() returns zero and stores an empty string
 * otherwise. Encoding hands a label to buildSignedElement, and the static initializer builds the
 * labels once.
 */
package pl.com.galmelix.xml.tasks;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.DomSerializer;
import pl.com.galmelix.xml.model2.XmlElementBase;

/**
 * SMIMEForm element with a text value.
 */
@SuppressWarnings("unchecked")
public class SMIMEForm extends XmlElementBase {
	// Class members

	public static final String elementName;

	/**
	 * Filled only by the static initializer: index 0 is the name decode expects, index 1 is used
	 * by encodeXML and as elementName, and index 2 is the decode error message.
	 */
	private static final String[] labels;

	// Constructors

	/**
	 * SMIMEForm constructor.
	 */
	public SMIMEForm(String pemData) {
		this.value = pemData;
	}

	/**
	 * Constructor for an empty element.
	 */
	public SMIMEForm() {
	}

	public byte[] encodeXML(String prefix, String targetNameSpace) {
		return buildSignedElement(labels[1], prefix, targetNameSpace);
	}

	/**
	 * XML parser method for SMIMEForm.
	 */
	@SuppressWarnings("unused")
	public static SMIMEForm decode(Node node) throws XmlException {
		int data_dependency = DataObject.getFlag();
	
		if (node.getLocalName().equals(labels[0])) {
			// create and initialize new SMIMEForm
			SMIMEForm out = new SMIMEForm();
			out.setNode(node);
			// get first element child
			Node node2 = node.getChildNodes().item(0);
			// The first child of any node type supplies the value, and a nonzero flag forces the
			// empty string.
			if (node2 != null && data_dependency == 0)
				out.setValue(DomSerializer.identity(node2.getNodeValue()));
			else
				out.setValue("");

			// normal return
			return out;

		} else
			throw new XmlException(labels[2]);
	}

	// decodes the label table
	static {
		String[] data = new String[3];
		int count = 0;

		String raw_data = "";
		int len = "".length();
		char ch = 9;
		int i = -1;
		int seed = 55;
		while (true) {
			i++;
			char[] chars = raw_data.substring(i, i + ch).toCharArray();
			int d1 = 0;
			do {
				int mask;
				switch (d1 % 7) {
				case 0: 			mask = 0x2;
					break;
				case 1: 			mask = 0x78;
					break;
				case 2: 			mask = 0x3d;
					break;
				case 3: 			mask = 0x33;
					break;
				case 4: 			mask = 0x3d;
					break;
				case 5: 			mask = 0x74;
					break;
				default: 			mask = 0x65;
					break;
				}
				// Each character is XORed with the seed combined with one of seven masks chosen by
				// its position modulo 7.
				chars[d1] = (char) (chars[d1] ^ (seed ^ mask));
				d1++;
			} while (d1 < chars.length);
			data[count++] = new String(chars).intern();
			if ((i += ch) < len) {
				ch = raw_data.charAt(i);
				continue;
			}
			break;
		}
		labels = data;
		
		elementName = labels[1];
		
	}

}
