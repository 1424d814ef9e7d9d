package pl.com.galmelix.xml.uri;

import pl.com.galmelix.xml.XmlNodeBase;

/**
 * The obfuscator's switch that the link element tests (written: no part holds it). Not set, it
 * reads its attributes.
 */
public class UriNodes {

	/**
	 * Private and never assigned in this class, so getNodes always returns null.
	 */
	private static XmlNodeBase[] nodes;

	public static XmlNodeBase[] getNodes() {
		return nodes;
	}
}
