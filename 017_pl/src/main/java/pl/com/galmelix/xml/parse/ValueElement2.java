package pl.com.galmelix.xml.parse;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlUtil;
import pl.com.galmelix.xml.document.AbstractValue;

public class ValueElement2 extends AbstractValue {
	public final static String elementName;

	/**
	 * Constructor with String value.
	 *
	 * @param value
	 *            String Wert.
	 */
	public ValueElement2(String value) {
		super();
		this.value = value;
	}

	public ValueElement2() {
		super();
	}

	public byte[] encode(String encoding, String newLine) {
		return this.serialize(ValueElement2.elementName, encoding, newLine);
	}

	private static final String errorMessage;

	/**
	 * Parse XML and return a Value Element.
	 *
	 * @param node
	 *            Node
	 * @throws XmlException
	 *             if the node does not carry the expected element name
	 * @return ValueElement.
	 */
	public static ValueElement2 parse(Node node) throws XmlException {

		if (node.getLocalName().equals(ValueElement2.elementName)) {
			ValueElement2 me = new ValueElement2();
			me.setNode(node);
			Node currChild = node.getChildNodes().item(0);
			if (currChild == null) {
				me.setValue("");
				return me;
			}
			me.setValue(XmlUtil.passThrough(node.getChildNodes().item(0)
					.getNodeValue()));
			return me;
		} else {
			throw new XmlException(ValueElement2.errorMessage);
		}

	}

	static {
		String name = null;
		String message = null;
		String obj = "";
		int i = -1;
		loop: while (true) {
			char[] cs = obj.toCharArray();
			int len = cs.length;
			int j = 0;
			// every character is XORed with a five-value rolling key
			do {
				cs[j] ^= j % 5 != 0 ? (j % 5 != 1 ? (j % 5 != 2 ? (j
						% 5 != 3 ? 51 : 55) : 93)
						: 21) : 27;
				j++;
			} while (j < len);
			String string = new String(cs).intern();
			switch (i) {
			case 0:
				name = string;
				break loop;
			default:
				message = string;
				obj = "";
				i = 0;
				continue;
			}
		}
		elementName = name;
		errorMessage = message;
	}

}
