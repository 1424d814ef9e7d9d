/*
 * Wraps an element's text: parse accepts a node matching the text tag and stores its first child's
 * value, else throws XmlEngineException.
 */
package pl.com.galmelix.xml.parse;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlEngineException;

public class Text {
	private String value;
	public static final String LABEL;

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

	public static Text parse(Node item) throws Exception {
		if (item.getLocalName().equals(keys[2])) {
			Text text = new Text();
			// Only the first child node is read; for an element holding plain text, that child is
			// the text node.
			text.setValue(item.getChildNodes().item(0).getNodeValue());
			return text;
		}

		throw new XmlEngineException(keys[0]);
	}

	private static final String INVALID_NODE_MESSAGE = "kln".substring(0, 3);
	private static final String LABEL_VALUE = "r)'i".substring(0, 4);
	private static final String TEXT_TAG = "m-kx}|>w".substring(0, 7);
	private static final String[] keys = new String[] {INVALID_NODE_MESSAGE, LABEL_VALUE, TEXT_TAG};

	// assigned once the key table is initialised
	static {
		// This is set here, after keys exists, since static initialisers run top to bottom.
		LABEL = keys[1];
	}
}
