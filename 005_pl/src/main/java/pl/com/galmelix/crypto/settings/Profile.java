package pl.com.galmelix.crypto.settings;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.ReadElement;

/**
 * Profile element of a settings entry, read by {@link SettingsEntry} and written back as read (in no
 * part; written from its callers, see {@link ReadElement}).
 */
public class Profile extends ReadElement {

	public static Profile fromNode(Node node) {
		Profile element = new Profile();
		// Each call reads into a new instance with index -1.
		element.read(node, -1);
		return element;
	}

	/**
	 * The indent is ignored; the output is whatever written() returns.
	 */
	public byte[] encode(String indent) {
		return written();
	}
}
