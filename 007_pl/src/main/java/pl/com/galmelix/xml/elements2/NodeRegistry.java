package pl.com.galmelix.xml.elements2;

import pl.com.galmelix.xml.XmlNodeBase;

/**
 * The obfuscator's switch that the key-file elements test (written: no part holds it). Not set,
 * they read their values.
 */
public class NodeRegistry {

	/**
	 * Private and never assigned in this class, so getRegistry always returns null.
	 */
	private static XmlNodeBase[] registry;

	public static XmlNodeBase[] getRegistry() {
		return registry;
	}
}
