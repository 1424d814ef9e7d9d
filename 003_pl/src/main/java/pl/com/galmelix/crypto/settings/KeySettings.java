package pl.com.galmelix.crypto.settings;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.ReadElement;

/**
 * Settings element read by {@link KeyInfoSetting} and kept as read (in no part; written from its
 * caller, see {@link ReadElement}).
 */
public class KeySettings extends ReadElement {

	public static KeySettings parse(Node node) {
		KeySettings element = new KeySettings();
		// Reads with index -1, as this parse method takes no position.
		element.read(node, -1);
		return element;
	}
}
