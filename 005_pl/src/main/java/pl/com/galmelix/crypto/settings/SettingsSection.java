package pl.com.galmelix.crypto.settings;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.ReadElement;

/**
 * Element read by its parent and written back as read (in no part; written from its callers, see
 * {@link ReadElement}).
 */
public class SettingsSection extends ReadElement {
	public static SettingsSection parse(Node node) {
		SettingsSection element = new SettingsSection();
		// Each call reads into a new instance with index -1, as Profile.fromNode does.
		element.read(node, -1);
		return element;
	}
}
